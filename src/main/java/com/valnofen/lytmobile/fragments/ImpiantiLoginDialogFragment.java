/*
 * Asks for the password of one installation, prefilled from the object, with options to show the
 * password and to save it. newInstance stores the object, listener and tag in static fields that
 * onCreateDialog and the OK handler read. The OK handler first checks that the device is online,
 * then rejects an empty password. On success it hides the keyboard, dismisses the dialog and
 * passes the typed password and the save-password choice to the listener. The object itself is
 * left unchanged.
 */
package com.valnofen.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

public class ImpiantiLoginDialogFragment extends DialogFragment {

	public static final String FragmentTAG = ImpiantiLoginDialogFragment.class
			.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	private static LYTMobileImpiantiObj theLYTMobileImpiantiObj = null;
	private static OnImpiantiLoginListener mListener = null;
	private static String mDiaTag = null;
	/**
	 * Built once per dialog creation and shown each time OK is pressed while offline.
	 */
	private Toast toast;

	/**
	 * Unlike the edit dialog, no listener method is called here, so a null listener is tolerated;
	 * the OK handler checks it before use.
	 */
	public static ImpiantiLoginDialogFragment newInstance(
			LYTMobileImpiantiObj aLYTMobileImpiantiObj,
			OnImpiantiLoginListener listener, String dialogTag) {

		ImpiantiLoginDialogFragment fragmentInstance = new ImpiantiLoginDialogFragment();
		theLYTMobileImpiantiObj = aLYTMobileImpiantiObj;
		mDiaTag = dialogTag;
		mListener = listener;

		return fragmentInstance;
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

		toast = Toast.makeText(getActivity(), R.string.no_network,
				Toast.LENGTH_SHORT);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View wholeView = inflater.inflate(R.layout.lyt_mobile_login_dialog,
				null);
		final FlavorDialogBuilder alterDialogBuilder = new FlavorDialogBuilder(
				getActivity());

		alterDialogBuilder.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setTitle(theLYTMobileImpiantiObj.getImpiantiName())
		.setCustomView(wholeView).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, null);
		final AlertDialog mAlterDialog = alterDialogBuilder.create();
		mAlterDialog.setCanceledOnTouchOutside(true);
		final EditText pwdText = (EditText) wholeView
				.findViewById(R.id.pass_edit);
		pwdText.setText(theLYTMobileImpiantiObj.getImpiantiPassword());
		CheckBox showPassChk = (CheckBox) wholeView
				.findViewById(R.id.showPassChk);
		showPassChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pwdText.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					pwdText.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				pwdText.setSelection(pwdText.getText().length());
			}
		});
		
		final CheckBox savePassChk = (CheckBox) wholeView
				.findViewById(R.id.savePassChk);
        // Save-password starts checked on every build; its state is only read when OK succeeds.
        savePassChk.setChecked(true);
		savePassChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});

		// The OK click is replaced after show so the dialog stays open while offline or when the
		// password is empty.
		mAlterDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				Button okayButton = ((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_POSITIVE);

				okayButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

                        // The network check comes before validation, so while offline only the
                        // toast appears and the field shows no error.
                        if (LYT_MobileUtilities.isDeviceOnline(getActivity())) {
                            String currentPassWord = pwdText.getText()
                                    .toString().trim();
                            // The text is trimmed first, so a password of only spaces counts as
                            // empty.
                            if (TextUtils.isEmpty(currentPassWord)) {
                                pwdText.setError(getActivity().getString(
                                        R.string.error));
                            } else {
                                pwdText.setError(null);
                                // The keyboard is hidden through the focused view's window token
                                // before dismissing, while that window still exists.
                                InputMethodManager imm = (InputMethodManager) getActivity()
                                        .getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mAlterDialog
                                        .getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                dialog.dismiss();

                                if (mListener != null) {
                                    // Passes the trimmed password and the checkbox state along
                                    // with the unchanged object and the dialog tag.
                                    mListener.OnImpiantiLogin(
                                            theLYTMobileImpiantiObj,
                                            savePassChk.isChecked(),
                                            currentPassWord, mDiaTag);
                                }

                            }
                        } else {
                            toast.show();
                        }

                    }
				});

			}
		});

		return mAlterDialog;
	}

	public static interface OnImpiantiLoginListener {
		public void OnImpiantiLogin(LYTMobileImpiantiObj action,
				boolean savePwd, String psw, String dialogTag);
	}

}
