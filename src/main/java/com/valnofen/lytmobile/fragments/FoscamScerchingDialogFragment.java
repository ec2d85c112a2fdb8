/*
 * Runs a device learning session from a dialog and hands the list of devices it finds to the host
 * activity. onCreateDialog builds the view and at once calls SendCmdTask with the start command,
 * which launches a SendCmd background task. That task checks that the device status is IDLE and
 * starts learning. It then polls the status once a second, until SEARCH_DONE, cancellation, or
 * until the button or back key sets CMD to STOP_CMD. CMD and InLearningProcess are shared between
 * the UI thread and that loop. onPostExecute either dismisses the dialog and notifies the
 * listener, or leaves the dialog open so the user can start again.
 */
package com.valnofen.lytmobile.fragments;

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

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.protocol.commands.learningcontrol.FoscamLearningControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;

public class FoscamScerchingDialogFragment extends DialogFragment {

	public static final String FragmentTAG = FoscamScerchingDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";

	private AlertDialog mDialog;

	private TextView txtMsg;
	private ProgressBar progressBar;

	private Button StopStartBtn;
	/**
	 * Set true by the polling loop and cleared when it stops; the back key uses it to choose
	 * between sending stop and dismissing.
	 */
	private boolean InLearningProcess = false;
	
	private Toast toast;

	private onFoscamLearningDialogOnDismissListener mListener;

	/**
	 * Static, so the most recent newInstance call sets the title for every instance built
	 * afterwards.
	 */
	private static String mDialogTitle = "";

	private static final int START_LEARNING_CMD = 0;
	private static final int ASKING_STATE_CMD = 2;
	private static final int STOP_CMD = 3;

	/**
	 * Static and written by SendCmdTask on the UI thread, while the background loop reads it on
	 * each pass to decide whether to keep polling, stop or leave.
	 */
	private static int CMD = -1;
	
	private SendCmd mSendCmdTask;

	private ArrayList<LYT_FoscamObj> targetDeviceObjList;


	public interface onFoscamLearningDialogOnDismissListener 
	{
		public void onFoscamLearningDialogOnDismiss(ArrayList<LYT_FoscamObj> targetDeviceObjList) ;
	}







	/**
	 * Constructor
	 */
	public FoscamScerchingDialogFragment() {}

	public static FoscamScerchingDialogFragment newInstance(String dialogTitle) 
	{	
		FoscamScerchingDialogFragment fragmentInstance = new FoscamScerchingDialogFragment();
		mDialogTitle = dialogTitle;	
		return fragmentInstance;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try 
		{
			// The host activity must implement the listener; otherwise the cast failure is
			// rethrown with the activity's name.
			mListener = (onFoscamLearningDialogOnDismissListener) activity;
		} 
		catch (ClassCastException e) 
		{
			throw new ClassCastException(activity.toString()
					+ "must implement Listener");
		}
	}

	
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{		
		super.onDismiss(dialog);
	}

	@Override
	public void onDestroy()
	{
		// Cancelling makes the polling loop see isCancelled and break, and makes onPostExecute
		// skip all UI work.
		if(mSendCmdTask != null)
		{
			mSendCmdTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		
		// A single Toast is reused; its text is replaced before each show.
		toast = Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT);
		targetDeviceObjList = null;

		LayoutInflater inflater = LayoutInflater.from(getActivity());		
		View wholeView = inflater.inflate(R.layout.lyt_fascam_learning_dialog, null);


		txtMsg = (TextView) wholeView.findViewById(R.id.textMsg);
		progressBar = (ProgressBar) wholeView.findViewById(R.id.progressBar);
		StopStartBtn = (Button) wholeView.findViewById(R.id.stop_btn);

		StopStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{	
			// The button label picks the action: onPreExecute sets "stop" while a task runs, and
			// onPostExecute sets "start" after a failure or a stop.
			if ( StopStartBtn.getText().equals( getString(R.string.start) ) )
			{	
				
					if (!SendCmdTask(START_LEARNING_CMD)) 
					{
						toast.setText(R.string.error);				
						toast.show();	
					}
				}
				else if ( StopStartBtn.getText().equals( getString(R.string.stop) ) )
				{
					if (!SendCmdTask(STOP_CMD)) 
					{
						toast.setText(R.string.error);				
						toast.show();
					}
				}
			}
		});



		FlavorDialogBuilder builder =  new FlavorDialogBuilder(getActivity());
		builder.setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(FlavorsGlobalValues.DialogColor)
		.setTitle(mDialogTitle)        	 
		.setCustomTitle(wholeView);

		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// Acting only on a key-up that was not cancelled makes one press trigger once;
				// returning true keeps the default back handling from closing the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) 
				{	
					if(InLearningProcess)
					{
						SendCmdTask(STOP_CMD);
					}
					else
					{
						// When nothing is learning, the dialog closes only once the task has
						// finished, so back is ignored during the first status and start calls.
						if(mSendCmdTask.getStatus() == AsyncTask.Status.FINISHED)
						{
							dialog.dismiss();
						}
					}
					return true;
				}
				return false;
			}
		});


		SendCmdTask(START_LEARNING_CMD);

		return mDialog;
	}

	
	
	/**
	 * STOP_CMD never starts a task; it only changes CMD for the running loop to notice. Other
	 * commands start a new SendCmd only when none exists or the last one has finished, and they
	 * return false while one is still running, which makes the click handler show the error toast.
	 */
	private boolean SendCmdTask(int cmd) 
	{
		boolean retVal = false;
		
		if(cmd == STOP_CMD) 	
		{
			txtMsg.setText(getString(R.string.stopping));
			CMD = cmd;
			retVal = true;
		}
		else if(mSendCmdTask == null || mSendCmdTask.getStatus() == AsyncTask.Status.FINISHED)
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

		private String LearningProcessMsg = "";

		private static final int process_stopped = 0;
		private static final int process_success = 1;
		private static final int process_failed = 2;

		/**
		 * This stays -1 when the loop exits on cancellation or on an unexpected CMD, and -1
		 * matches no case in onPostExecute.
		 */
		private int ProcessDoneState = -1; 


		@Override
		protected void onPreExecute() 
		{
			progressBar.setVisibility(View.VISIBLE);				
			InLearningProcess = false;  
			targetDeviceObjList = null;

			txtMsg.setTextColor(Color.BLACK);
			txtMsg.setText(R.string.in_waiting);
			StopStartBtn.setText(R.string.stop);

		}

		
		
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			boolean backgroundTaskIsRunning;
	
				// A null status means no reply, so the task fails before it ever tries to start.
				LytCommandLearningControl.FoscamGetStatusResponse InitStatus = ApplicationContext.pManagerMobile.getFoscamLearningModeStatus();
			
				if(InitStatus == null)
				{
					LearningProcessMsg = getString(R.string.error);
					ProcessDoneState = process_failed;	
				}
				else
				{
					// Learning starts only from IDLE; otherwise the message appends the current
					// state, for example "... (SEARCHING)".
					if(InitStatus.eFoscamControl != FoscamLearningControl.EFoscamLearningControlState.IDLE)
					{
						LearningProcessMsg = getString(R.string.process_failed) + " (" + InitStatus.eFoscamControl.toString() + ")";
						ProcessDoneState = process_failed;
					}
					else
					{
						boolean start_result = false;
								
						// Only START_LEARNING_CMD calls start; any other CMD leaves start_result
						// false, so the task is reported as failed.
						if(CMD == START_LEARNING_CMD)
						{
							start_result = ApplicationContext.pManagerMobile.startFoscamLearningMode();
						}
												
						if(start_result == true)
						{
							backgroundTaskIsRunning = true;
							// From here on, CMD == STOP_CMD, set by SendCmdTask, stops learning;
							// polling also ends on cancellation, SEARCH_DONE or any other CMD value.
							CMD = ASKING_STATE_CMD;
							LytCommandLearningControl.FoscamGetStatusResponse status = null;

							
							while(backgroundTaskIsRunning == true)
							{
								if(mSendCmdTask.isCancelled())
								{
									break;
								}
								
								if(CMD == ASKING_STATE_CMD)
								{
									InLearningProcess = true;

									status = ApplicationContext.pManagerMobile.getFoscamLearningModeStatus();
									
									if(status == null)
									{
										LearningProcessMsg = getString(R.string.learning_failed);
										ProcessDoneState = process_failed;
										return null;
									}									
									
									// CMD is checked again after the blocking status call, because
									// stop may have been requested during it; in that case the
									// next pass takes the stop branch.
									if(CMD == ASKING_STATE_CMD)
									{										
										Log.i("ttt", "foscam in learning: " + status.eFoscamControl.toString());										
										LearningProcessMsg = status.eFoscamControl.getString(getResources());	
										
										// Other states only update the message, which is shown at
										// the next SEARCHING publish or in onPostExecute.
										switch(status.eFoscamControl)
										{
										case SEARCHING:
											publishProgress(0);									
											break;
											
										case SEARCH_DONE:
											backgroundTaskIsRunning = false;
											targetDeviceObjList = status.discoveryList;
											ProcessDoneState = process_success;
											break;
										}
										
										try 
										{
											// This one-second sleep is the polling interval; it
											// also runs once after SEARCH_DONE before the loop
											// ends.
											Thread.sleep(1000);
										} 
										catch (InterruptedException e) 
										{
											e.printStackTrace();
										}
									}
								}						
								else if(CMD != STOP_CMD)
								{
									break;
								}
								else
								{	
									LearningProcessMsg = getString(R.string.stopping);		
									publishProgress(0);
									
									InLearningProcess = false;
									// Whether or not the stop call succeeds, the loop ends, with
									// the outcome set to stopped or failed.
									if(ApplicationContext.pManagerMobile.stopFoscamLearningMode())
									{
										Log.i("ttt", "foscam learning stopped");
										LearningProcessMsg = getString(R.string.process_stopped);
										ProcessDoneState = process_stopped;
										break;
									}
									else
									{
										Log.i("ttt", "foscam learning stop failed");
										LearningProcessMsg = getString(R.string.error);
										ProcessDoneState = process_failed;
										break;
									}								
								}							
							}
						}
						else
						{
							LearningProcessMsg = getString(R.string.process_failed);	
							ProcessDoneState = process_failed;	
						}
						
						// Clearing the flag lets the back key dismiss the dialog once the task has
						// finished.
						InLearningProcess = false;
					}
				}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);	
			// The published value is ignored; the text is whatever message the background thread
			// wrote last.
			txtMsg.setText(LearningProcessMsg);
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			if(!isCancelled())
			{
				switch(ProcessDoneState)
				{
				case process_success:

					mDialog.dismiss();
					
					// An empty or null list after SEARCH_DONE only shows the no-devices toast, and
					// the listener is not called.
					if(targetDeviceObjList != null && targetDeviceObjList.size() > 0)			              
					{
						toast.setText(R.string.success);				
						toast.show();
						mListener.onFoscamLearningDialogOnDismiss(targetDeviceObjList);
					}
					else 
					{
						toast.setText(R.string.no_available_devices);				
						toast.show();
					}
					break;

				case process_failed:
				case process_stopped:
					// On failure or stop the dialog stays open with a red message and a "start"
					// button for a retry, and a touch outside now closes it.
					progressBar.setVisibility(View.INVISIBLE);
					txtMsg.setTextColor(Color.RED);
					StopStartBtn.setText(R.string.start);
					txtMsg.setText(LearningProcessMsg);
					mDialog.setCanceledOnTouchOutside(true);
					break;
				}
			}
		}
	}

}
