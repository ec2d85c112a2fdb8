/*
 * Runs one Z-Wave add or remove learning session inside a dialog. On creation it starts a
 * background task. The task checks that the controller is not already adding or removing, starts
 * the requested mode, then polls the status once a second and maps each status to a progress step
 * and a message. The Start/Stop button and the Back key both go through SendCmdTask, which either
 * launches a new task or sets the static CMD that the running loop reads on its next pass. On
 * success the dialog closes and the host activity gets the device and mode. On a stop or failure
 * the dialog stays open with a red message and a Start button.
 */
package com.torrinor.lytmobile.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinor.lytmobile.R;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.ZWaveLearningControl;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class ZwLearingModeDialogFragment extends DialogFragment {

	/**
	 * These three are static and are written by newInstance rather than stored in the fragment's
	 * arguments, so every instance reads the values from the most recent newInstance call.
	 */
	private static String mDialogTag = "";
	private static String mDialogTitle = "";
	private static int mMode = -1;
	
	public static final int ADD_MODE =0;
	public static final int REMOVE_MODE =1;
	
	private static final int START_LEARNING_CMD=0 ;
	private static final int START_REMOVING_CMD=1;
	private static final int ASKING_STATE_CMD=2;
	private static final int STOP_LEARNING_CMD=3;
	private static final int STOP_REMOVING_CMD=4;
	
	/**
	 * Shared between the UI thread, which writes it in SendCmdTask, and the background loop, which
	 * reads it on each pass; it holds a start command until the start call succeeds, then
	 * ASKING_STATE_CMD while polling, then a stop command once one is requested.
	 */
	private static int CMD = -1;
	
	private Context mContext;
	private AlertDialog mDialog;
	private Button StopStartBtn;
	private ProgressBar pBar ,pCircle;
	private TextView txtMsg;
	private Toast toast;
	private LYT_ZWDeviceObj targetDeviceObj;
	/**
	 * True only while the background loop is polling; the Back key handler uses it to choose
	 * between requesting a stop and closing the dialog.
	 */
	private boolean InLearningProcess = false;
	
	public static final String FragmentTAG = ZwLearingModeDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	
	private ZwLearningDialogOnDismissListener mListener;
	private SendCmd mSendCmdTask;
	
	private boolean LearningOrRemoving;
	
	/**
	 * The title, mode and tag go into static fields, so they apply to whichever instance creates
	 * its dialog next.
	 */
	public static ZwLearingModeDialogFragment newInstance(String dialogTitle, int mode, String dialogTag){
		ZwLearingModeDialogFragment fragmentInstance = new ZwLearingModeDialogFragment();
		mDialogTag = dialogTag;
		mDialogTitle = dialogTitle;
		mMode = mode;
		return fragmentInstance;
	}
	
	public interface ZwLearningDialogOnDismissListener{
		void onDismissingFragment();
		void ZwLearningDialogOnDismiss(LYT_ZWDeviceObj conDeviceObj, int Mode);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// The host activity must implement ZwLearningDialogOnDismissListener; any other
			// activity makes attaching fail with a ClassCastException.
			this.mListener = (ZwLearningDialogOnDismissListener)activity;
			mContext = activity;
		}catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement Listener");
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Every dismissal reaches the host through onDismissingFragment, including the one made
		// after a successful session.
		this.mListener.onDismissingFragment();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// One Toast is created here and reused, with new text set each time, for both error and
		// success messages.
		toast = Toast.makeText(this.getActivity(), R.string.error, Toast.LENGTH_SHORT);
		
		targetDeviceObj = null;
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View wholeView = inflater.inflate(R.layout.lyt_zw_learningmode_dialog, null);
		
		txtMsg = (TextView) wholeView.findViewById(R.id.textMsg);
		pBar = (ProgressBar) wholeView.findViewById(R.id.progressBar);
		pCircle = (ProgressBar) wholeView.findViewById(R.id.progressCircle);
		StopStartBtn = (Button) wholeView.findViewById(R.id.stop_btn);
		StopStartBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// These literals are used only when the fragment is detached; otherwise the
				// localized strings replace them so they can be compared with the button label.
				String start = "start";
				String stop = "stop";
				
				if(isAdded() && mContext != null){
					start = mContext.getString(R.string.start);
					stop = mContext.getString(R.string.stop);
				}
				
				// The button label acts as the session state: onPreExecute sets it to stop when a
				// task begins, and onPostExecute sets it back to start after a stop or failure.
				if(StopStartBtn.getText().equals(start)){
					
					int cmd = 0;
					
					if(mMode==ADD_MODE){
						cmd = START_LEARNING_CMD;
					}else if(mMode== REMOVE_MODE){
						cmd = START_REMOVING_CMD;
					}
					
					// A start returns false while an earlier task has not finished, which shows
					// the error toast instead of starting a second task.
					if(!SendCmdTask(cmd)){
						toast.setText(R.string.error);
						toast.show();
					}
					
				}else if(StopStartBtn.getText().equals(stop)){
					
					int cmd = 0;
					
					if(mMode==ADD_MODE){
						cmd = STOP_LEARNING_CMD;
					}else if(mMode== REMOVE_MODE){
						cmd = STOP_REMOVING_CMD;
					}
					
					if(!SendCmdTask(cmd)){
						toast.setText(R.string.error);
						toast.show();
					}
					
				}
			}
		});
		
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		
		builder.setTitle(mDialogTitle).
		setDividerColor(FlavorsGlobalValues.DialogColor).
		setTitleColor(FlavorsGlobalValues.DialogColor);
			
		builder.setCustomView(wholeView);
		
		mDialog = builder.create();
		
		// Outside touches cannot close the dialog during a session; onPostExecute turns this back
		// on after a stop or failure.
		mDialog.setCanceledOnTouchOutside(false);
		
		mDialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(android.content.DialogInterface dialog, int keyCode,
					KeyEvent event) {
				
				// Only a completed key-up of Back is handled, and returning true consumes it so
				// the dialog's default cancel never runs here.
				if ((keyCode ==  KeyEvent.KEYCODE_BACK )
						&& (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled())
				{
					
					// While polling, Back asks the loop to stop the mode. Otherwise it closes the
					// dialog only once the task has finished, so a task still waiting on the start
					// call keeps the dialog open.
					if(InLearningProcess){
					
						if(mMode==ADD_MODE){
							SendCmdTask(STOP_LEARNING_CMD);
						}else if(mMode== REMOVE_MODE){
							SendCmdTask(STOP_REMOVING_CMD);
						}
						
					}else{
						if(mSendCmdTask.getStatus() == Status.FINISHED){
							dialog.dismiss();
						}
					}
					
					return true;
				}
				
				return false;
			}
		});
		
		if(mMode==ADD_MODE){
			
			// The maximums match the final progress steps: STATUS_DONE publishes 5 in add mode and
			// NODE_STATUS_DONE_REMOVE publishes 3 in remove mode, so success fills the bar.
			pBar.setMax(5);
			SendCmdTask(START_LEARNING_CMD);
			
		}else if(mMode==REMOVE_MODE){
			
			pBar.setMax(3);
			SendCmdTask(START_REMOVING_CMD);
		}
		
		return mDialog;
	}
	
	/**
	 * Stop commands never start a task; they only set CMD and always return true. Start commands
	 * launch a new SendCmd only when none exists or the last one has finished, and return false
	 * otherwise.
	 */
	private boolean SendCmdTask(int cmd){
		
		boolean retVal = false;
		
		if(cmd == STOP_LEARNING_CMD || cmd == STOP_REMOVING_CMD){
			
			// the running task picks up the stop command on its next loop pass
			txtMsg.setText(getActivity().getString(R.string.stopping));
			// If no task is running, this value just sits in CMD until the next start overwrites
			// it.
			CMD = cmd;
			retVal = true;
			
		}else if(mSendCmdTask == null || mSendCmdTask.getStatus() == Status.FINISHED){
			
			retVal = true;
			CMD = cmd;
			mSendCmdTask = new SendCmd();
			mSendCmdTask.execute();
		}
		
		return retVal;
	}
	
	private class SendCmd extends AsyncTask<Void, Integer, Void>{

		/**
		 * ProcessDoneState starts at -1, which matches no case in onPostExecute, so a path that
		 * never sets it leaves the UI unchanged.
		 */
		private static final int process_stopped =0 ;
		private static final int process_success = 1;
		private static final int process_failed = 2;
		private int ProcessDoneState = -1;
		
		String error = "error";
		String zw_taken = "zw_taken";
		String learning_failed = "learning_failed";
		String learning_in_progress = "learning_in_progress";
		String click_button = "";
		String process_stop = "process_stopped";
		
		private String LearningProcessMsg = "";
		
		@Override
		protected void onPreExecute() {
			
			pCircle.setVisibility(View.VISIBLE);
			InLearningProcess = false;
			targetDeviceObj = null;
			txtMsg.setTextColor(Color.BLACK);
			StopStartBtn.setText(R.string.stop);
			// Cancelable is turned on when every task starts.
			setCancelable(true);
			
			if(isAdded() && mContext != null){
				error = mContext.getString(R.string.error);
				zw_taken = mContext.getString(R.string.zw_taken);
				learning_failed = mContext.getString(R.string.learning_failed);
				learning_in_progress = mContext.getString(R.string.learning_in_progress);
				click_button = mContext.getString(R.string.learn_procedure);
				process_stop = mContext.getString(R.string.process_stopped);
			}
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			LytCommandLearningControl.ZwaveGetStatusResponse status;
			// This first status call must show the controller idle before any start; a null reply
			// or an ADDING or REMOVING state ends the task as failed without starting anything.
			LytCommandLearningControl.ZwaveGetStatusResponse InitStatus = ApplicationContext.pManagerMobile.getZWaveLearningModeStatus();
			
			if(InitStatus == null){
				
				LearningProcessMsg = error;
				ProcessDoneState = process_failed;
				
			}else if(InitStatus.eZwaveControl == ZWaveLearningControl.EZWaveLearningControlState.ADDING ||
					 InitStatus.eZwaveControl == ZWaveLearningControl.EZWaveLearningControlState.REMOVING){
				
				// zw_taken is used as a format string, with the controller's current state name
				// filled into its placeholder.
				LearningProcessMsg = String.format(zw_taken, InitStatus.eZwaveControl.toString());
				ProcessDoneState = process_failed;
			}
			else{
				
				boolean backgroundTaskIsRunning = true;
	        	boolean start_result = false;
				boolean res;
			
				if(CMD == START_LEARNING_CMD){
					start_result = ApplicationContext.pManagerMobile.startZWaveLearningAddMode();
				}else if(CMD == START_REMOVING_CMD){
					start_result = ApplicationContext.pManagerMobile.startZWaveLearningRemoveMode();
				}
			
				if(start_result)
				{
					// From here each loop pass polls the status until a terminal status is seen or
					// the UI thread replaces CMD with a stop command.
					CMD = ASKING_STATE_CMD;
					
					// poll the learning state once a second until it ends or a stop is requested
					while(backgroundTaskIsRunning && !mSendCmdTask.isCancelled())
					{
						if(CMD == ASKING_STATE_CMD){
						
							InLearningProcess = true;
							status = ApplicationContext.pManagerMobile.getZWaveLearningModeStatus();
				    		
				    		if(status == null){
				    			
				    			LearningProcessMsg = learning_failed;
				    			ProcessDoneState = process_failed;
				    			InLearningProcess = false;
				    			return null;
				    			
				    		}else if(CMD == ASKING_STATE_CMD){
				    		
				    			Log.i("ttt", "zw in learning: " + status.eZwaveStatus.toString());
				    			// The message is reset on each pass, so the click_button
				    			// instruction appended for READY or READY_REMOVE shows only while
				    			// that status lasts.
				    			LearningProcessMsg = learning_in_progress;
				    			
					    		switch(status.eZwaveStatus){
					    		
					    			case IDLE:
					    				LearningProcessMsg = process_stop;
					    				backgroundTaskIsRunning = false;
					    				ProcessDoneState = process_stopped;
					    				break;
					    			case STARTING:
					    				// The number passed to publishProgress is the step on the
					    				// bar, e.g. READY in add mode shows 1 of 5 and NODE_FOUND
					    				// shows 2 of 5.
					    				publishProgress(0);
					    				break;
					    			case READY:
					    				LearningProcessMsg += click_button;
					    				publishProgress(1);
					    				break;
					    			case NODE_FOUND:
					    				publishProgress(2);
					    				break;
					    			case ADDING_SLAVE:
					    				publishProgress(3);
					    				break;
					    			case PROTOCOL_DONE:
					    				publishProgress(4);
					    				break;
					    			case STATUS_DONE:
					    				publishProgress(5);
					    				backgroundTaskIsRunning = false;
					    				targetDeviceObj = status.device;
					    				ProcessDoneState = process_success;
					    				break;
					    			case STATUS_FAILED:
					    				LearningProcessMsg = learning_failed;
					    				backgroundTaskIsRunning = false;
					    				ProcessDoneState = process_failed;
					    				break;
					    				
					    			case STARTING_REMOVE:
					    				publishProgress(0);
					    				break;
					    			case READY_REMOVE:
					    				LearningProcessMsg += click_button;
					    				publishProgress(1);
					    				break;
					    			case NODE_FOUND_REMOVE:
					    				publishProgress(2);
					    				break;
					    			case NODE_STATUS_DONE_REMOVE:
					    				publishProgress(3);
					    				backgroundTaskIsRunning = false;
					    				targetDeviceObj = status.device;
					    				ProcessDoneState = process_success;
					    				break;
					    			case NODE_STATUS_FAILED_REMOVE:
					    				LearningProcessMsg = learning_failed;
					    				backgroundTaskIsRunning = false;
					    				ProcessDoneState = process_failed;
					    				break;
					    				
					    			// Any other status leaves the in-progress message set but
					    			// publishes no progress, so the screen keeps its previous text
					    			// and bar.
					    			default:
					    				break;
					    		}

					    		// Interruption of the one-second wait is ignored, and the loop
					    		// just polls again.
					    		try {											
					    			Thread.sleep(1000);								
					    		} catch (InterruptedException e) {	
					    		}
				    		}
						}else if(CMD==STOP_LEARNING_CMD || CMD==STOP_REMOVING_CMD){
							
							// Clearing backgroundTaskIsRunning makes this the last pass whatever
							// the stop call returns.
							LearningProcessMsg = getActivity().getString(R.string.stopping);
							publishProgress(0);
							backgroundTaskIsRunning = false;
							
							InLearningProcess = false;
							
							if(CMD==STOP_LEARNING_CMD){
								res = ApplicationContext.pManagerMobile.stopZWaveLearningAddMode();
							}else{
								res = ApplicationContext.pManagerMobile.stopZWaveLearningRemoveMode();
							}
							
							if(res){
								Log.i("ttt", "zw learning stopped");
								LearningProcessMsg = process_stop;
								publishProgress(0);
								ProcessDoneState = process_stopped;
				    			return null;
							}else{
								Log.i("ttt", "zw learning stop failed");
								LearningProcessMsg = learning_failed;
								publishProgress(0);
								ProcessDoneState = process_failed;
							}
						}
					}
				}else{
					
					// Reached when the start call returned false, or when CMD was not a start
					// command at the time of the check.
					LearningProcessMsg = getActivity().getString(R.string.learning_failed);
					ProcessDoneState = process_failed;
				}
				
				InLearningProcess = false;
			}
			
	        return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
			txtMsg.setText(LearningProcessMsg);
			
			// The bar moves only while polling; the stop branch publishes 0 with CMD still holding
			// a stop command, so those updates change only the text.
			if(CMD == ASKING_STATE_CMD){
				pBar.setProgress(values[0]);
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
		
			// A cancelled task leaves the dialog as it is.
			if(!isCancelled()){
			
				switch(ProcessDoneState){
				
					case process_stopped:
					case process_failed:

						// The stop and failure cases share one reset: empty bar, spinner hidden,
						// Start label, red message, and outside touches allowed again.
						pBar.setProgress(0);
						pCircle.setVisibility(View.INVISIBLE);
						StopStartBtn.setText(R.string.start);
						txtMsg.setTextColor(Color.RED);
						txtMsg.setText(LearningProcessMsg);
						mDialog.setCanceledOnTouchOutside(true);
						break;
						
					case process_success:
						
						toast.setText(R.string.success);
						toast.show();
						// Dismissing first triggers onDismiss, so the host receives
						// onDismissingFragment before ZwLearningDialogOnDismiss hands it the
						// device taken from the last status.
						mDialog.dismiss();
						mListener.ZwLearningDialogOnDismiss(targetDeviceObj, mMode);
						break;
				}
			}
		}
	}
}
