/*
 * Shows a dialog where the user types a guest name, looks it up on the server, and confirms it.
 * The search button starts a SendCmd task. That task checks that the device is online and then
 * calls searchGuest with the hub code id. When the search returns OK, onPostExecute stores the
 * name in requestUsername. The positive button passes that name to the host activity's callback
 * and closes the dialog. Any edit clears requestUsername and cancels a running search. The
 * callback and activity are kept in static fields: newInstance and onAttach set them, and onDetach
 * clears them.
 */
package com.torrinor.lytmobile.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocolserver.commands.mobile.MobileGuest;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

@SuppressLint("InflateParams") public class AddGuestDialogFragment extends DialogFragment
{
	/**
	 * Contains the calling class name
	 */
	private String callingLog = "AddGuestUser";

	/**
	 * Progress bar for sending Guest user search command 
	 */
	private ProgressBar progressBar;
	
	/**
	 * EditText View for user name
	 */
	private EditText searchGuestET;
	
	/**
	 * Search button for the sending command to look for the user
	 */
	private Button searchGuestBtn;

	/**
	 * TextView for messages
	 */
	private TextView txtMsg;
	
	/**
	 * SendCmd async task
	 */
	private SendCmd mSendCmdTask;

	/**
	 * FragmentTag
	 */
	public static final String FragmentTag = "Add User";

	/**
	 * The class alert dialog
	 */
	@SuppressWarnings("all")
	private AlertDialog alertDialog;
	
	/**
	 * User name for guest request
	 */
	private String requestUsername = null;


	/**
	 * Dialog fragment instance
	 */
	private static AddGuestDialogFragment dialog;
	
	/**
	 * interface for dialog result
	 */
	public interface OnActionButtonClick
	{
		/**
		 * Positive button callback
		 * @param username - the user name that was found
		 */
		public void onPositiveButtonClick(String username);
	}

	/**
	 * Object which contain interface methods
	 */
	private static OnActionButtonClick onActionButtonClick = null;

	/**
	 * Dialog call activity
	 */
	private static Activity callActivity;

	/**
	 * Will call in any case that we want to show this dialog
	 * @param activity - must implement OnActionButtonClick
	 * @return Dialog instance
	 */
	public static AddGuestDialogFragment newInstance(Activity activity)
	{
		// Each call replaces the shared static instance. The cast throws ClassCastException if the
		// activity does not implement OnActionButtonClick.
		dialog = new AddGuestDialogFragment();

		onActionButtonClick = (OnActionButtonClick) activity;

		callActivity = activity;

		return dialog;
	}

	/****************************************** Override Method************************************/
	@Override public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The callback and activity are set again here because a fragment re-created by the system
		// is attached without newInstance being called.
		onActionButtonClick = (OnActionButtonClick) activity;
		callActivity = activity;
	}

	@Override public void onDetach()
	{
		super.onDetach();
		// Both fields are cleared on detach, so the positive click and the task's onPreExecute
		// need the fragment to be attached while they run.
		onActionButtonClick = null;
		callActivity = null;
	}

	@Override  public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());

		View mainView = inflater.inflate(R.layout.lyt_add_guest_dialog, null);
		searchGuestET = (EditText)mainView.findViewById(R.id.search_guest_et);
		searchGuestBtn = (Button)mainView.findViewById(R.id.search_guest_btn);
		progressBar = (ProgressBar)mainView.findViewById(R.id.progressBar);
		txtMsg = (TextView)mainView.findViewById(R.id.textMsg);

		progressBar.setVisibility(ProgressBar.GONE);
		txtMsg.setVisibility(View.GONE);

		builder.setTitle(getResources().getString(R.string.add_guest))
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.hideMessageView()
		.setCustomView(mainView)
		.setPositiveButton(getResources().getString(R.string.add), null)
		.setNegativeButton(getResources().getString(R.string.cancel), null);

		// Both buttons get null listeners from the builder. The positive button's real handler is
		// installed in onShow, because the button only exists once the dialog is shown.
		alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(final DialogInterface dialog)
			{
				((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
				((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// The click does nothing until requestUsername is set, which happens only
						// after an OK search that no later edit has cleared. So a name is passed
						// on only once it has been found.
						if(requestUsername != null) {
							onActionButtonClick.onPositiveButtonClick(requestUsername);
							dialog.dismiss();
						}
					}
				});
			}
		});

		searchGuestBtn.setText("");
		searchGuestBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Further taps are blocked until the task's onPostExecute or an edit to the text
				// makes the button clickable again.
				searchGuestBtn.setClickable(false);
				mSendCmdTask = new SendCmd();
				mSendCmdTask.execute();
			}
		});
		
		searchGuestET.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				searchGuestBtn.setClickable(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				searchGuestBtn.setClickable(true);
				// Any change to the text makes an earlier search result stale. The stored name is
				// therefore dropped and the text colour is reset from green or orange to black.
				requestUsername = null;
				searchGuestET.setTextColor(getResources().getColor(R.color.black));
				if(mSendCmdTask != null)
				{
					// cancel(true) may interrupt the worker thread and returns true only if the
					// task could still be cancelled, so the log line marks a real cancellation.
					// The message and progress views are hidden either way.
					if(mSendCmdTask.cancel(true))
					{
						Log.d(callingLog, "cancel task true");
					}
					txtMsg.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				searchGuestBtn.setClickable(true);

			}
		});

		return alertDialog;
	}


	/*****************************************  Thread section *************************************/
	/**
	 * aSyncTask for sending search user command
	 */
	@SuppressLint("SetTextI18n") private class SendCmd extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * result stays null unless searchGuest returns, and fail becomes true only when it throws
		 * LytException. If the device is offline, neither is set, so none of the branches in
		 * onPostExecute matches.
		 */
		MobileGuest.EGuestResult result = null;
		boolean fail = false;
		String username = null;
		Context appContext = null;

		@Override
		protected void onPreExecute()
		{
			// The application context is taken on the UI thread, so the online check in the
			// background works from a saved context rather than the static activity.
			appContext = callActivity.getApplicationContext();
			progressBar.setVisibility(ProgressBar.VISIBLE);
			txtMsg.setVisibility(View.VISIBLE);
			txtMsg.setTextColor(Color.BLACK);
			txtMsg.setText(R.string.search);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if (LYT_MobileUtilities.isDeviceOnline(appContext))
			{
				try
				{
					// The name is read on the worker thread and kept by the task; it becomes what
					// the positive button passes on only when the search returns OK.
					username = searchGuestET.getText().toString();
					result = LYTApplicationContext.pManagerServerMobile.searchGuest(ApplicationContext.sHubCodeId, username);
				} catch (LytException e)
				{
					Log.d(callingLog, e.getMessage());
					fail = true;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			searchGuestBtn.setClickable(true);
			if (isCancelled())
			{
				txtMsg.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				requestUsername = null;
			}else if (this.result == MobileGuest.EGuestResult.OK)
			{
				// The stored name is the text the task read before its search. After an edit,
				// beforeTextChanged clears requestUsername again.
				requestUsername = username;
				txtMsg.setText(R.string.found);
				progressBar.setVisibility(ProgressBar.GONE);
				searchGuestET.setTextColor(getResources().getColor(R.color.green_light));
				// Success colours the name green and re-enables the positive button. NO and
				// failure colour it orange and clear the name.
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
			}else if (this.result == MobileGuest.EGuestResult.NO)
			{
				txtMsg.setText(R.string.not_existing_user);
				progressBar.setVisibility(ProgressBar.GONE);
				searchGuestET.setTextColor(getResources().getColor(R.color.orange_light));
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
				requestUsername = null;
			}
			else if (fail)
			{
				txtMsg.setText(R.string.error);
				progressBar.setVisibility(ProgressBar.GONE);
				searchGuestET.setTextColor(getResources().getColor(R.color.orange_light));
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
				requestUsername = null;
			}
		}
	}
}
