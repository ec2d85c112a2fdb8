/*
 * Runs a firmware update as soon as the dialog is built and shows its progress until it ends. A
 * SendCmd task sends the start command, then polls the update status every 500 ms and publishes
 * the download percentage to the progress bar. On finishing, it shows a success or error toast,
 * reports the result to the host's FirmwareUpdateDialogOnDismissListener and dismisses the dialog.
 * The static CMD field switches from the start command to status polling. InWorkingProcess is true
 * while polling and, together with the task status, decides whether the back key may close the
 * dialog.
 */
package com.torrinor.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinor.lytmobile.R;
import com.valnofen.lyt.protocol.commands.update.DownloadState;
import com.valnofen.lyt.protocolserver.commands.central.DownloadFirmware;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class FirmwareUpdateDialogFragment extends DialogFragment
{

	public static final String FragmentTAG = FirmwareUpdateDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";

	private TextView txtMsg;

	private ProgressBar pBar, pCircle;

	private Button StopStartBtn;

	/**
	 * boolean for success
	 */
	private boolean SUCCESS = false;

	/**
	 * boolean if we are in working process
	 */
	private boolean InWorkingProcess = false;

	private static final int FIRMWARE_UPDATE_CMD = 0;
	private static final int ASKING_STATE_CMD = 1;

	/**
	 * These are static, so they are shared by every instance, and each newInstance call replaces
	 * them before the next onCreateDialog reads the title.
	 */
	private static String mDialogTag = "",  mDialogTitle = "";

	private AlertDialog mDialog;
	/**
	 * CMD is shared and is -1 until SendCmdTask sets it. doInBackground moves it to
	 * ASKING_STATE_CMD once the start command succeeds.
	 */
	private static int CMD = -1;

	private Toast toast;
	private FirmwareUpdateDialogOnDismissListener mListener;
	private SendCmd mSendCmdTask;

	public interface FirmwareUpdateDialogOnDismissListener
	{
		public void DialogOnDismiss(boolean isSuccess);
	}

	public static FirmwareUpdateDialogFragment newInstance(String dialogTitle, String dialogTag)
	{
		FirmwareUpdateDialogFragment fragmentInstance = new FirmwareUpdateDialogFragment();

		mDialogTag = dialogTag;
		mDialogTitle = dialogTitle;

		return fragmentInstance;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (FirmwareUpdateDialogOnDismissListener)activity;
		} catch(ClassCastException e)
		{
			// The exception is rethrown with the activity's description, so a host that lacks the
			// listener fails as soon as it attaches.
			throw new ClassCastException(activity.toString() + "must implement Listener");
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A single Toast is created here and reused, with its text replaced by the result in
		// onPostExecute.
		toast = Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View wholeView = inflater.inflate(R.layout.lyt_zw_learningmode_dialog, null);

		txtMsg = (TextView)wholeView.findViewById(R.id.textMsg);
		pBar = (ProgressBar)wholeView.findViewById(R.id.progressBar);
		pCircle = (ProgressBar)wholeView.findViewById(R.id.progressCircle);

		StopStartBtn = (Button)wholeView.findViewById(R.id.stop_btn);
		StopStartBtn.setVisibility(View.INVISIBLE);

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());

		builder.setTitle(mDialogTitle)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setTitleColor(FlavorsGlobalValues.DialogColor);

		builder.setCustomView(wholeView);

		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);

		mDialog.setOnKeyListener(new Dialog.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Only a completed back press (key up, not cancelled) is handled, and it is always
				// consumed, so the default cancel never runs. It dismisses only when polling is
				// not active and the task has finished.
				if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled())
				{
					if((!InWorkingProcess) && (mSendCmdTask.getStatus() == AsyncTask.Status.FINISHED))
					{
						dialog.dismiss();
					}
					return true;
				}
				return false;
			}
		});

		// The update starts immediately, so mSendCmdTask is non-null by the time the key listener
		// above can read it.
		SendCmdTask(FIRMWARE_UPDATE_CMD);

		return mDialog;
	}

	/**
	 * Starts the command task if none is running
	 * @param cmd - command to run
	 * @return true if the task was started
	 */
	private boolean SendCmdTask(int cmd)
	{
		boolean retVal = false;
		// Returns false and starts nothing while the current task is still pending or running.
		if((mSendCmdTask == null) || (mSendCmdTask.getStatus() == AsyncTask.Status.FINISHED))
		{
			retVal = true;
			CMD = cmd;
			mSendCmdTask = new SendCmd();
			mSendCmdTask.execute();
		}
		return retVal;
	}

	private class SendCmd extends AsyncTask<Void, Integer, Void>
	{
		private static final int process_stopped = 0;
		private static final int process_success = 1;
		private static final int process_failed = 2;
		/**
		 * A value of -1 means no outcome was set. The switch in onPostExecute then matches no case
		 * and shows no toast.
		 */
		private int ProcessDoneState = -1;
		private String UpdateProcessMsg = "Downloading file. Please wait...";
		private int progress;

		@Override
		protected void onPreExecute()
		{
			pBar.setMax(100);
			// This is false while the start command is in progress and becomes true only when
			// polling begins.
			InWorkingProcess = false;
			txtMsg.setTextColor(Color.BLACK);
			StopStartBtn.setText(R.string.stop);
			setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			boolean backgroundTaskIsRunning = true;
			boolean start_result = false;

			if(CMD == FIRMWARE_UPDATE_CMD)
			{
				// For any other CMD value, start_result stays false and the task takes the failure
				// branch below.
				start_result = ApplicationContext.pManagerMobile.firmwareUpdate();
			}

			if(start_result)
			{
				CMD = ASKING_STATE_CMD;
				// Local copy, so a new dialog resetting the static CMD does not stop this task's polling.
				final int taskCmd = ASKING_STATE_CMD;

				while(backgroundTaskIsRunning && !mSendCmdTask.isCancelled())
				{
					// Poll the download status every half second
					if(taskCmd == ASKING_STATE_CMD)
					{
						InWorkingProcess = true;

						try
						{
							Thread.sleep(500);
						} catch(InterruptedException e)
						{
						}

						DownloadState status = ApplicationContext.pManagerMobile.getFirmwareUpdateStatus();

						// A missing status or an ERROR status ends the task at once. The message
						// comes from the status detail, or is "Update Failed" when there is no
						// status.
						if( (status == null) || (status.getStatus().equals(DownloadFirmware.DownloadFirmwareStatus.ERROR.name())))
						{
							if(status != null)
							{
								UpdateProcessMsg = status.getDetail();
							}
							else
							{
								UpdateProcessMsg = "Update Failed";
							}
							ProcessDoneState = process_failed;
							SUCCESS = false;
							return null;
						}
						else
						{
							if(status.getStatus().equals(DownloadFirmware.DownloadFirmwareStatus.DOWNLOADING.name()))
							{
								Log.i("ttt", "updating: " + status.getDetail());
								UpdateProcessMsg=status.getDetail()+"%";
								// During download, the detail is read as a whole percentage. For
								// example, "42" gives the message "42%" and puts the bar at 42 of
								// its maximum of 100.
								progress = Integer.valueOf(status.getDetail());
								if (status.getStatus().equals(DownloadFirmware.DownloadFirmwareStatus.DONE.name()))
								{
									publishProgress(100);
									backgroundTaskIsRunning = false;
									ProcessDoneState = process_success;
									SUCCESS = true;
								}else
								{
									publishProgress(progress);
								}
							}else if (status.getStatus().equals(DownloadFirmware.DownloadFirmwareStatus.DONE.name()))
							{
								backgroundTaskIsRunning = false;
								ProcessDoneState = process_success;
								SUCCESS = true;
							}
						}
					}
				}
			}
			else
			{
				UpdateProcessMsg = "process_failed";
				ProcessDoneState = process_failed;
			}
			InWorkingProcess = false;
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);

			txtMsg.setText(UpdateProcessMsg);

			// CMD is already ASKING_STATE_CMD before the first publish, so every update from the
			// polling loop moves the bar.
			if(CMD == ASKING_STATE_CMD)
			{
				pBar.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if(!isCancelled())
			{
				switch(ProcessDoneState)
				{
					case process_stopped:
					case process_failed:
						toast.setText(R.string.error);
						toast.show();
						break;
					case process_success:
						toast.setText(R.string.success);
						toast.show();
						break;
				}

				// The listener receives true only after a DONE status was seen. After that, the
				// dialog closes itself.
				mListener.DialogOnDismiss(SUCCESS);
				mDialog.dismiss();
			}
		}
	}
}
