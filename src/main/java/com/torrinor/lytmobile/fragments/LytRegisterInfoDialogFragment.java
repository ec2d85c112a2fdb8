/*
 * Shows a registration-info text and can cancel the registration from a button inside the custom
 * view. The button is shown and wired only when FlavorsGlobalValues.CancelRegistrationEnabled is
 * set. Clicking it closes the dialog and starts SendCmd. SendCmd either deregisters or unlinks the
 * hub, depending on LytGlobalValues.default_server, and reports the outcome to the host through
 * OnCancelRegisterLytFinishListener. The host must implement that interface and be a
 * LYTBasicActivityWithoutSlidingMenu, since onPreExecute casts to it.
 */
package com.torrinor.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocolserver.LytProtocolServerMobile;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.obj.LYT_MobileRemotAccount;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

public class LytRegisterInfoDialogFragment extends DialogFragment
{
	public static final String ArgumentsTag = "ArgumentsTag";
	public static final String FragmentTAG = LytRegisterInfoDialogFragment.class.getSimpleName();

	/**
	 * Static and protected, so every instance shows the title, tag and text passed to the most
	 * recent newInstance call.
	 */
	protected static String mDialogTitle = "";
	protected static String mDialogTag = "";
	protected static String mRegInfo = "";

	public static LytRegisterInfoDialogFragment newInstance(String dialogTitle, String regInfo, String dialogTag)
	{
		LytRegisterInfoDialogFragment fragmentInstance = new LytRegisterInfoDialogFragment();
		mDialogTitle = dialogTitle;
		mDialogTag = dialogTag;
		mRegInfo = regInfo;

		return fragmentInstance;
	}

	/**
	 * Interface to let Activity's Classes who will use this fragment dialog
	 * implement the methods to do the appropriate work
	 */
	public interface OnCancelRegisterLytFinishListener
	{
		public void OnCancelRegisterLytFinish(boolean result, String dialogTag);
	}

	// Reference of OnCancelRegisterLytFinishListener interface.
	private static OnCancelRegisterLytFinishListener mListener = null;

	/**
	 * Stores the host in the static mListener and throws ClassCastException during attach if it
	 * lacks OnCancelRegisterLytFinishListener.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// This makes sure that the container activity has implemented the
		// callback interface. If not, it throws an exception
		try
		{
			mListener = (OnCancelRegisterLytFinishListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + "must implement Listener");
		}
	}

	/**
	 * Filled only inside SendCmd from the saved account; if that account is incomplete they stay
	 * empty when the server object is built.
	 */
	private String usernameStr = "";
	private String pwdStr = "";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View wholeView = inflater.inflate(R.layout.lyt_reg_info, null);

		TextView infoTextView = (TextView) wholeView.findViewById(R.id.regInfo);
		infoTextView.setText(mRegInfo);

		final Button cancelRegBtn = (Button) wholeView.findViewById(R.id.cancel_reg_btn);

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle).setDividerColor(FlavorsGlobalValues.DialogColor)
				.setTitleColor(FlavorsGlobalValues.DialogColor).setCustomView(wholeView)
				.setNegativeButton(R.string.cancel, null);

		// Only a negative button is set, so the cancel-registration button in the layout is the
		// only control that starts background work.
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		if (FlavorsGlobalValues.CancelRegistrationEnabled)
		{
			cancelRegBtn.setVisibility(View.VISIBLE);

			cancelRegBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					new SendCmd().execute();
				}
			});
		}
		else
		{
			// The listener is cleared as well as the button hidden, so the cancel path cannot run
			// with the flag off.
			cancelRegBtn.setVisibility(View.GONE);
			cancelRegBtn.setOnClickListener(null);
		}

		return dialog;

	}

	private class SendCmd extends AsyncTask<Void, String, Void>
	{
		private AlertDialog progDialog;
		private boolean result = false;

		/**
		 * The cast requires the host to be a LYTBasicActivityWithoutSlidingMenu; its progress
		 * dialog is made non-cancelable until onPostExecute.
		 */
		@Override
		protected void onPreExecute()
		{
			// Get the activity loaded on the screen
			LYTBasicActivityWithoutSlidingMenu basicActivity = (LYTBasicActivityWithoutSlidingMenu) getActivity();
			progDialog = basicActivity.getProgressDialog();
			progDialog.setCancelable(false);
			progDialog.setMessage(getString(R.string.sending_command));
			progDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// ALYT deregisters through pManagerMobile; other servers unlink the hub sHubCodeId
			// with a new LytProtocolServerMobile built from the saved credentials.
			if (LytGlobalValues.default_server.equals(LytGlobalValues.EDefaultServer.ALYT))
			{
				result = ApplicationContext.pManagerMobile.deregisterLytOnServer();
			}
			else
			{
				try
				{
					
					LYT_MobileRemotAccount accountInfo = LYT_MobileUtilities.readAccount(LytApplication.getAppContext());
					if (accountInfo.isAccountInfoComplete())
					{
						usernameStr = accountInfo.getUserName();
						pwdStr = accountInfo.getPwd();
					}
					
					LYTApplicationContext.pManagerServerMobile = new LytProtocolServerMobile(usernameStr, pwdStr, null);
					result = ApplicationContext.pManagerServerMobile.unLinkHub(ApplicationContext.sHubCodeId);
				}
				catch (Exception e)
				{
					// Exceptions are logged only, leaving result false for the listener.
					MyLog.d("SERVER", e.getMessage(), e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			// Dismisses only if the dialog is still showing; the listener then receives the result
			// together with the static tag.
			if (progDialog.isShowing())
			{
				progDialog.dismiss();
			}

			if (mListener != null)
			{
				mListener.OnCancelRegisterLytFinish(result, mDialogTag);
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
