/*
 * Shows a credentials dialog, prefilled from the saved account when it is complete, and on OK
 * registers with the server in the background. The OK handler checks that the trimmed username and
 * password are non-empty, stores them in instance fields, closes the dialog and starts SendCmd.
 * SendCmd picks a registration path from LytGlobalValues.default_server. After a successful call
 * it polls the registration status, then passes the result and the dialog tag to the hosting
 * activity through OnRegisterLytFinishListener. The host must implement that interface and be a
 * LYTBasicActivityWithSlidingMenu, because both are cast from the activity.
 */
package com.torrinor.lytmobile.fragments;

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

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocol.commands.serverregistration.ServerRegistrationControl;
import com.valnofen.lyt.protocolserver.LytProtocolServerMobile;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.obj.LYT_MobileRemotAccount;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

public class LytRegisterDialogFragment extends DialogFragment
{
	public static final String ArgumentsTag = "ArgumentsTag";
	public static final String FragmentTAG = LytRegisterDialogFragment.class.getSimpleName();

	/**
	 * Static, so every instance reads the title and tag from the most recent newInstance call
	 * rather than from per-fragment arguments.
	 */
	private static String mDialogTitle = "";
	private static String mDialogTag = "";

	public static LytRegisterDialogFragment newInstance(String dialogTitle, String dialogTag)
	{
		LytRegisterDialogFragment fragmentInstance = new LytRegisterDialogFragment();
		mDialogTitle = dialogTitle;
		mDialogTag = dialogTag;

		return fragmentInstance;
	}

	/**
	 * Interface to let Activity's Classes who will use this fragment dialog
	 * implement the methods to do the appropriate work
	 */
	public interface OnRegisterLytFinishListener
	{
		public void OnRegisterLytFinish(boolean result, String dialogTag);
	}

	// Reference of OnRegisterLytFinishListener interface.
	private static OnRegisterLytFinishListener mListener = null;

	/**
	 * Stores the host activity in the static mListener and fails at attach time with a
	 * ClassCastException if the host does not implement OnRegisterLytFinishListener.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// This makes sure that the container activity has implemented the
		// callback interface. If not, it throws an exception
		try
		{
			mListener = (OnRegisterLytFinishListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + "must implement Listener");
		}
	}

	/**
	 * Set by the OK click handler on the UI thread, then read by SendCmd.doInBackground, so they
	 * must be assigned before execute() is called.
	 */
	private String usernameStr = "";
	private String pwdStr = "";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View wholeView = inflater.inflate(R.layout.lyt_register_dialog, null);
		final EditText usernameEdit = (EditText) wholeView.findViewById(R.id.editTextUsername);
		final EditText pwdEdit = (EditText) wholeView.findViewById(R.id.editTextPassword);
		final CheckBox showPwdCbx = (CheckBox) wholeView.findViewById(R.id.show_password);
		
		// Prefill the fields with the saved account information
		LYT_MobileRemotAccount accountInfo = LYT_MobileUtilities.readAccount(LytApplication.getAppContext());
		// The fields are left empty when the saved account is incomplete.
		if(accountInfo.isAccountInfoComplete())
		{
			usernameEdit.setText(accountInfo.getUserName());
			pwdEdit.setText(accountInfo.getPwd());
		}

		showPwdCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

				/*
				 * Keep the cursor at the end of the password
				 */
				pwdEdit.setSelection(pwdEdit.getText().length());
			}
		});

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle).setDividerColor(FlavorsGlobalValues.DialogColor)
				.setTitleColor(FlavorsGlobalValues.DialogColor).setCustomView(wholeView).setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancel, null);

		final AlertDialog mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(true);
		// The OK click handler is replaced only once the dialog is shown, because the builder's
		// default handler would close the dialog even when validation fails.
		mDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(final DialogInterface dialog)
			{
				Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Values are trimmed, so input of only spaces counts as empty and is
						// rejected below.
						usernameStr = usernameEdit.getText().toString().trim();
						pwdStr = pwdEdit.getText().toString().trim();
						// Only one error is flagged per tap: the password is checked only after
						// the username passes.
						if (TextUtils.isEmpty(usernameStr))
						{
							usernameEdit.setError(getActivity().getString(R.string.error));
						}
						else
						{
							usernameEdit.setError(null);
							if (TextUtils.isEmpty(pwdStr))
							{
								pwdEdit.setError(getActivity().getString(R.string.error));
							}
							else
							{
								pwdEdit.setError(null);
								// With no listener attached, a valid tap does nothing and the
								// dialog stays open.
								if (mListener != null)
								{
									dialog.dismiss();
									new SendCmd().execute();
								}
							}
						}
					}
				});
			}
		});

		return mDialog;

	}

	/**
	 * Runs the registration off the UI thread; result is written in doInBackground and read in
	 * onPostExecute.
	 */
	private class SendCmd extends AsyncTask<Void, String, Void>
	{
		private AlertDialog progDialog;
		private boolean result = false;

		/**
		 * The progress dialog comes from the host activity and is made non-cancelable, so it stays
		 * up until onPostExecute closes it.
		 */
		@Override
		protected void onPreExecute()
		{
			// Get the activity loaded on the screen
			LYTBasicActivityWithSlidingMenu basicActivity = (LYTBasicActivityWithSlidingMenu) getActivity();
			progDialog = basicActivity.getProgressDialog();
			progDialog.setCancelable(false);
			progDialog.setMessage(getString(R.string.sending_command));
			progDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The ALYT default server registers through pManagerMobile; every other server builds
			// a LytProtocolServerMobile from the entered credentials and links the hub identified
			// by sHubCodeId.
			if (LytGlobalValues.default_server.equals(LytGlobalValues.EDefaultServer.ALYT))
			{
				/*
				 * Register to the server
				 */
				result = ApplicationContext.pManagerMobile.registerLytOnServer(usernameStr, pwdStr);
			}
			else
			{
				try
				{
					LYTApplicationContext.pManagerServerMobile = new LytProtocolServerMobile(usernameStr, pwdStr, null);
					result = ApplicationContext.pManagerServerMobile.linkHub(ApplicationContext.sHubCodeId);
				}
				catch (Exception e)
				{
					// Any exception is only logged, which leaves result false.
					MyLog.d("SERVER", e.getMessage(), e);
				}
			}

			/*
			 * Check the registration status
			 */
			if (result)
			{
				// The status is polled up to 10 times, sleeping 500 ms after each non-REGISTERED
				// answer, so at most about 5000 ms of waiting. The loop does not change result, so
				// the listener still gets true if all 10 checks fail.
				boolean registered = false;
				for (int i = 0; i < 10 && !registered; i++)
				{
					ServerRegistrationControl.ServerStatus regstatus = ApplicationContext.pManagerMobile.getServerRegistrationStatus();

					switch (regstatus.registrationStatus)
					{
					case REGISTERED:
						registered = true;
						break;
					case NOT_REGISTERED:
					default:
						try
						{
							Thread.sleep(500);
						}
						catch (InterruptedException e)
						{
						}
						break;
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			// Dismisses only if the dialog is still showing, then reports to the listener on the
			// UI thread.
			if (progDialog.isShowing())
			{
				progDialog.dismiss();
			}

			if (mListener != null)
			{
				mListener.OnRegisterLytFinish(result, mDialogTag);
			}
		}

		@Override
		protected void onCancelled()
		{
			/*
			 * Not used
			 */
		}

	}
}
