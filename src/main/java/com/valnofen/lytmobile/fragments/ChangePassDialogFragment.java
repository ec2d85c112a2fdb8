/*
 * Collects the current and new password, checks them locally, then runs the change on a background
 * task and reports the outcome to the host activity. newInstance stores the title and a tag in
 * static fields; the tag, LOCAL_PASS or MASTER_PASS, selects which password command SendCmd runs.
 * The OK handler validates in order. First the current password must be non-empty and equal to the
 * stored installation password. Then the new entries must be present and equal. Only then does it
 * close the dialog and start SendCmd. On success onPostExecute notifies the listener and updates
 * the stored password.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class ChangePassDialogFragment extends DialogFragment 
{
	public static final String FragmentTAG = ChangePassDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	public static final String MASTER_PASS = "master_pass";
	public static final String LOCAL_PASS = "local_pass";

	/**
	 * Static and set in onAttach from the host activity, which must implement the interface or
	 * attaching throws ClassCastException.
	 */
	private static OnChangePwdFinishListener mListener ;

	private static String mDialogTitle = "";
	private static String mDialogTag = ""; //ogni fragment ha il suo tag: per riconoscerlo quando è necessario
	/**
	 * Filled by the OK handler and read later by SendCmd, both in the background and in
	 * onPostExecute, so they must be set before the task starts.
	 */
	private String oldpwdStr = "";
	private String newpwdStr = "";
	private String newpwdAgainStr = "";

	// Container Activity must implement this interface
	public interface OnChangePwdFinishListener {
		/**
		 * result is true when the password command reported success; dialogTag is the tag passed
		 * to newInstance.
		 */
		public void OnChangePwdFinish(boolean result, String dialogTag);
	}

	/**
	 * Return new instance of this class
	 */
	public static ChangePassDialogFragment newInstance(String dialogTitle, String dialogTag ) {
		ChangePassDialogFragment fragmentInstance = new ChangePassDialogFragment();

		mDialogTitle = dialogTitle;
		mDialogTag = dialogTag;

		return fragmentInstance;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mListener = (OnChangePwdFinishListener ) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement Listener");
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		View wholeView = inflater.inflate(R.layout.lyt_change_pwd, null); // custom view for dialog

		TextView old_pwd_title = (TextView) wholeView.findViewById(R.id.textOldPwd);
		old_pwd_title.setText(getString(R.string.admin_pwd));

		final EditText oldPwdEdit = (EditText) wholeView.findViewById(R.id.editTextOldPwd);
		final EditText newPwdEdit = (EditText) wholeView.findViewById(R.id.editTextNewPwd);
		final EditText newPwdAgainEdit = (EditText) wholeView.findViewById(R.id.editTextNewPwdAgain);
		
		CheckBox showPwdChb = (CheckBox) wholeView.findViewById(R.id.show_password);
		showPwdChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches all three fields between plain and masked text together.
                if (isChecked) {
                	oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                	newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                	newPwdAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                	oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                	newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                	newPwdAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setTitle(mDialogTitle)
		.setCustomView(wholeView)
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setPositiveButton(R.string.ok, null)
		.setNegativeButton(R.string.cancel, null)
		;
		
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		// The positive button gets its handler in onShow, so a failed check leaves the dialog
		// open; it closes only after every check passes.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) 
			{
				Button SaveBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);

				SaveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						oldpwdStr = oldPwdEdit.getText().toString().trim();
						newpwdStr = newPwdEdit.getText().toString().trim();
						// Values are trimmed, so leading or trailing spaces never become part of
						// the compared or sent password.
						newpwdAgainStr = newPwdAgainEdit.getText().toString().trim();

						if(TextUtils.isEmpty(oldpwdStr))
						{
							oldPwdEdit.setError(getActivity().getString(R.string.error));
						}
						else if(!oldpwdStr.equals(ApplicationContext.CurrentImpiantiObj.getImpiantiPassword()))
						{
							oldPwdEdit.setError(getActivity().getString(R.string.error_wrong_password));
						}
						else
						{
							oldPwdEdit.setError(null);

							// Errors here only when both fields are empty; if just one is empty,
							// the equality check below reports a mismatch instead. Example: new
							// "abc", again "" gives notMatch.
							if(TextUtils.isEmpty(newpwdStr)&&TextUtils.isEmpty(newpwdAgainStr))
							{
								newPwdAgainEdit.setError(getActivity().getString(R.string.error));
							}
							else if(!newpwdStr.equals(newpwdAgainStr))
							{
								newPwdAgainEdit.setError(getActivity().getString(R.string.notMatch));
							}
							else
							{
								newPwdAgainEdit.setError(null);

								// With no listener set, the dialog stays open and no command is
								// sent.
								if (mListener != null) {
									dialog.dismiss();
									// send command 
									new SendCmd().execute();
								}

							}
						}
					}
				});
			}
		});

		return dialog;
	}

	private class SendCmd extends AsyncTask<Void, String, Void> 
	{
		private AlertDialog progDialog;
		private boolean result = false;

		protected void onPreExecute() {
			// Requires the host activity to be a LYTBasicActivityWithoutSlidingMenu, which
			// supplies the shared progress dialog; it is made non-cancelable so the user waits for
			// the command.
			LYTBasicActivityWithoutSlidingMenu basicActivity = (LYTBasicActivityWithoutSlidingMenu) getActivity();
			progDialog = basicActivity.getProgressDialog();
			progDialog.setCancelable(false);
			progDialog.setMessage(getString(R.string.sending_command));
			progDialog.show();
		}

		@Override
		protected Void doInBackground(final Void... params) 
		{
			// Any other tag leaves result false, so the listener is told the change failed.
			if(mDialogTag.equals(LOCAL_PASS))
			{
				result  = ApplicationContext.pManagerMobile.changeLocalPassword(oldpwdStr, newpwdStr);
			}
			else if(mDialogTag.equals(MASTER_PASS))
			{
				result  = ApplicationContext.pManagerMobile.changeMasterPassword(oldpwdStr, newpwdStr);
			}
			return null;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(final Void unused) {
			if (progDialog.isShowing()) {
				progDialog.dismiss();
			}

			// The stored password changes only on success and only when a listener is set, which
			// keeps later local checks in line with the new password.
			if (mListener != null) {
				mListener.OnChangePwdFinish(result, mDialogTag);
				if(result)
					ApplicationContext.CurrentImpiantiObj.setImpiantiPassword(newpwdStr);
			}

		}
	}


}
