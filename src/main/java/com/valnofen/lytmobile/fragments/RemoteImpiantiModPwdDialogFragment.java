/*
 * Shows a dialog for changing or clearing the stored password of an impianti object. newInstance
 * keeps the object, the listener and a tag in static fields. onCreate closes the fragment when the
 * object is missing, and onCreateDialog builds the form from it. Pressing OK writes the typed
 * password back into the same object, or an empty string when saving is unchecked, then passes the
 * object and the tag to the listener.
 */
package com.valnofen.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class RemoteImpiantiModPwdDialogFragment extends DialogFragment {
	public static final String FragmentTAG = RemoteImpiantiModPwdDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag	= "ArgumentsTag";
	/**
	 * These are static, so all instances share them and each newInstance call replaces the
	 * previous values.
	 */
	private static String mDiaTag;
	private static LYTMobileImpiantiObj theLYTMobileImpiantiObj;
	private static ModifyRemoteImpiantiPwdListener mListener = null;

	public RemoteImpiantiModPwdDialogFragment() {
		//Empty Constructor
	}

	public interface ModifyRemoteImpiantiPwdListener {
		public void OnModifyRemoteImpiantiPwd(LYTMobileImpiantiObj impianti, String TagDialog);
	}

	public static RemoteImpiantiModPwdDialogFragment newInstance (LYTMobileImpiantiObj impiantiObj, ModifyRemoteImpiantiPwdListener l, String diaTag) {
		RemoteImpiantiModPwdDialogFragment mRemoteImpiantiModPwdDialogFragment = new RemoteImpiantiModPwdDialogFragment();
		theLYTMobileImpiantiObj = impiantiObj;
		mDiaTag	= diaTag;
		mListener = l;
		return mRemoteImpiantiModPwdDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system after the process ended: the static state that
		// newInstance set is gone, so the dialog closes instead of being built.
		if (theLYTMobileImpiantiObj == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View wholeView = inflater.inflate(R.layout.lyt_mobile_login_dialog, null);

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		// The title and the prefilled password both come from the object set by newInstance.
		builder.setTitle(theLYTMobileImpiantiObj.getImpiantiName())
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setCustomView(wholeView)
		.setPositiveButton(R.string.ok, null)
		.setNegativeButton(R.string.cancel, null)
		.setIcon(R.drawable.alert_icon);
		final AlertDialog mAlterDialog = builder.create();
		mAlterDialog.setCanceledOnTouchOutside(true);

		final EditText pwdText = (EditText) wholeView.findViewById(R.id.pass_edit);
		pwdText.setText( theLYTMobileImpiantiObj.getImpiantiPassword() );

		final CheckBox showPassChk = (CheckBox) wholeView.findViewById(R.id.showPassChk);
		showPassChk.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				// Switching the transformation method resets the cursor, so it is moved back to
				// the end of the text.
				pwdText.setSelection(pwdText.getText().length());
			}
		});

		final CheckBox savePassChk = (CheckBox) wholeView.findViewById(R.id.savePassChk);
		// Saving starts checked; its listener does nothing, and the state is read only when OK is
		// pressed.
		savePassChk.setChecked(true);
		savePassChk.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

		// OK gets its own click listener once the dialog is shown, replacing the default one that
		// closes the dialog on any tap, so a rejected entry can keep it open.
		mAlterDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {

				Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// $$$ Hide keyboard
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mAlterDialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						// $$$ Take String in the EditText
						String currentPassWord = pwdText.getText().toString().trim();

						// A password of only spaces is trimmed to empty and rejected the same way;
						// the dialog stays open with an error on the field.
						if(savePassChk.isChecked()){

							// $$$ Verify that there is a string. Otherwise return error
							if (currentPassWord.length() == 0) {
								pwdText.setError(getString(R.string.error));
								return;
							}
							else
								pwdText.setError(null);

							// The object passed to newInstance is changed in place, so any holder
							// of that reference sees the new password.
							theLYTMobileImpiantiObj.setImpiantiPassword(currentPassWord);
						}
						else{
							// An unchecked save box clears the stored password instead of keeping
							// the typed one.
							theLYTMobileImpiantiObj.setImpiantiPassword("");
						}


						// $$$ Dismiss the window and notify the listener
						dialog.dismiss();
						// The listener is optional; when newInstance got null, the change is kept
						// only in the object.
						if(mListener != null) 
							mListener.OnModifyRemoteImpiantiPwd(theLYTMobileImpiantiObj, mDiaTag);
					}
				});
			}
		});

		return mAlterDialog;
	}
}
