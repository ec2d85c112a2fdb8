/*
 * Runs a dialog that drives an RS learning session, adding or removing a device through
 * ApplicationContext.pManagerMobile. Creating the dialog starts a SendCmd background task at once.
 * The task reads the current learning status, sends the start call, then polls the status about
 * once a second and maps each reported state to a progress step and a message. Stop requests from
 * the button or the back key start no new task: they only write the shared CMD field, which the
 * polling loop reads on its next pass to send the stop call. When the task ends, a stop or failure
 * leaves the dialog open with a red message and a Start button, while success dismisses it and
 * passes the device and mode to the hosting activity.
 */
package com.torrinor.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class RsLearningModeDialogFragment extends DialogFragment {

	/**
	 * Values for mMode. They choose between the add and remove calls, the progress bar maximum and
	 * which stop command is sent.
	 */
	public static final int ADD_MODE = 0;
	public static final int REMOVE_MODE = 1;
	
	/**
	 * Values stored in CMD. The button and back-key handlers write start or stop commands, and
	 * only the background task sets ASKING_STATE_CMD, once a start call succeeds.
	 */
	private static final int START_LEARNING_CMD = 0;
	private static final int START_REMOVING_CMD = 1;
	private static final int ASKING_STATE_CMD = 2;
	private static final int STOP_LEARNING_CMD = 3;
	private static final int STOP_REMOVING_CMD = 4;
	
	private static String mDialogTitle ="";
	
	public static final String ArgumentsTag = "ArgumentsTag";	
	public static final String FragmentTAG = RsLearningModeDialogFragment.class.getSimpleName();
	
	private AlertDialog mDialog;
    private TextView txtMsg;    
    private Button StopStartBtn;
    private ProgressBar pBar;
    private ProgressBar pCircle;
    private Context mContext;
    
    /**
     * Status read by doInBackground before any start call; onCreateDialog sets it back to null for
     * each new dialog.
     */
    private static LytCommandLearningControl.RsGetStatusResponse InitStatus = null;
    
    private static boolean mRemote;
    
    /**
     * Static and written only by newInstance, so the most recent newInstance call sets the mode
     * for every instance of this class.
     */
    private static int mMode = -1;
    /**
     * Holds a start command before a task runs, ASKING_STATE_CMD while the task polls, and a stop
     * command once SendCmdTask records one to end the loop.
     */
    private static int CMD = -1;
    
    private SendCmd mSendCmdTask;    
    private boolean LearningOrRemoving;
    private Toast toast;
    
    private RsLearningDialogOnDismissListener mListener;
    
    private LYT_RSDeviceObj targetDeviceObj;
    
    private static String mDialogTag = "";
    
    /**
     * True while the background loop is polling; the back key checks it to choose between sending
     * a stop and dismissing.
     */
    private boolean InLearningProcess = false;
    
    public interface RsLearningDialogOnDismissListener{

    	public void onDismissingFragment();
    	
		public void RsLearningDialogOnDismiss(LYT_RSDeviceObj deviceObj, int mode);
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {        	
        	// An activity that does not implement the listener makes the cast fail, and the
        	// exception is rethrown with a message.
        	mListener = (RsLearningDialogOnDismissListener) activity;
        	mContext = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement Listener");
        }
	}
	
	/**
	 * Settings go into static fields rather than fragment arguments; the parameters shadow those
	 * fields, so the class name is needed to reach them.
	 */
	public static RsLearningModeDialogFragment newInstance(String dialogTitle, int mMode, String mDialogTag, boolean mRemote){
		
		RsLearningModeDialogFragment fragmentInstance = new RsLearningModeDialogFragment();
		
		RsLearningModeDialogFragment.mDialogTag = mDialogTag;
		RsLearningModeDialogFragment.mDialogTitle = dialogTitle;
		RsLearningModeDialogFragment.mMode = mMode;
		RsLearningModeDialogFragment.mRemote = mRemote;
	
		return fragmentInstance;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, including the success path in onPostExecute.
		mListener.onDismissingFragment();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Clears result state left over from an earlier dialog, since InitStatus is static.
		InitStatus = null;
		// One Toast is reused for error and success messages, so a later setText and show updates
		// the same toast.
		toast = Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT);
		targetDeviceObj = null;
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View wholeView = inflater.inflate(R.layout.lyt_zw_learningmode_dialog, null);
        
        txtMsg = (TextView) wholeView.findViewById(R.id.textMsg);
        pBar = (ProgressBar) wholeView.findViewById(R.id.progressBar);
        pCircle = (ProgressBar) wholeView.findViewById(R.id.progressCircle);
        StopStartBtn = (Button) wholeView.findViewById(R.id.stop_btn);
        
        
        StopStartBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
	        	String start = "start";
	        	String stop = "stop";
	        	
				// The literals "start" and "stop" are compared only when the fragment is not added
				// or has no context; otherwise the localized labels are used.
				if(isAdded() && mContext != null) {
					start = mContext.getString(R.string.start);
					stop = mContext.getString(R.string.stop);
				}
				
				// The button's current label picks the action: onPreExecute sets it to Stop and
				// onPostExecute sets Start after a stop or failure.
				if(StopStartBtn.getText().equals(start)){
					int cmd = START_LEARNING_CMD;
					if(mMode == RsLearningModeDialogFragment.ADD_MODE){
						cmd = START_LEARNING_CMD;
					}else if(mMode == RsLearningModeDialogFragment.REMOVE_MODE){
						cmd = START_REMOVING_CMD;
					}
					// SendCmdTask returns false while a previous task has not finished, so a Start
					// press during a run only shows the error toast.
					if(!SendCmdTask(cmd)){
						toast.setText(R.string.error);
						toast.show();
					}
				}else if(StopStartBtn.getText().equals(stop)){
					int cmd = START_LEARNING_CMD;
					if(mMode == RsLearningModeDialogFragment.ADD_MODE){
						cmd = STOP_LEARNING_CMD;
					}else if(mMode == RsLearningModeDialogFragment.REMOVE_MODE){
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
           builder.setTitle(mDialogTitle)
	        .setDividerColor(FlavorsGlobalValues.DialogColor)
	        .setTitleColor(FlavorsGlobalValues.DialogColor);

		builder.setCustomView(wholeView);
		
    	mDialog = builder.create();
        // Outside touches are ignored while working; onPostExecute allows them again after a stop
        // or failure.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
		        // Consumes the release of an uncanceled back press, so the dialog's own back
		        // handling does not run. While polling it sends a stop, and otherwise it dismisses
		        // only once the task has finished, so a back press during a start or stop call
		        // does nothing.
		        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled())) {
		        	if (InLearningProcess){
		        		if(mMode == RsLearningModeDialogFragment.ADD_MODE){
		        			SendCmdTask(STOP_LEARNING_CMD);
		        		}else if(mMode == RsLearningModeDialogFragment.REMOVE_MODE){
		        			SendCmdTask(STOP_REMOVING_CMD);
		        		}		        		
		        	}else{
		        		if(mSendCmdTask.getStatus() == AsyncTask.Status.FINISHED)
		        			dialog.dismiss();
		        	}
		            return true;
		         }		    
		        return false;
			}         
        });
        
        // Each maximum matches the last step published for that mode: add ends at 5 (STATUS_DONE
        // or IDLE), remove ends at 3 (NODE_STATUS_DONE_REMOVE).
        if(mMode == RsLearningModeDialogFragment.ADD_MODE){
        	pBar.setMax(5);
        	SendCmdTask(START_LEARNING_CMD);
        }else  if(mMode == RsLearningModeDialogFragment.REMOVE_MODE){
        	pBar.setMax(3);
        	SendCmdTask(START_REMOVING_CMD);
        }
		
		return mDialog;
		
	}
	

	/**
	 * Returns true when a stop is recorded or a new task is launched. Returns false, dropping cmd,
	 * when the previous task is still running.
	 */
	private boolean SendCmdTask(int cmd){
		boolean retVal = false;
		
		// stop commands are picked up by the running task's polling loop
		if(cmd == STOP_LEARNING_CMD || cmd == STOP_REMOVING_CMD){
			// A stop runs no call here; it only sets CMD, which the polling loop in doInBackground
			// turns into the stop call.
			txtMsg.setText(getActivity().getString(R.string.stopping));
			CMD = cmd;
			return true;
		}
		
		// An AsyncTask instance can execute only once, so every run gets a new SendCmd.
		if(mSendCmdTask == null || mSendCmdTask.getStatus() == AsyncTask.Status.FINISHED){
			retVal = true;
			CMD = cmd;
			mSendCmdTask = new SendCmd();
			mSendCmdTask.execute(new Void[0]);
		}
		return retVal;		
	}
	
	 private class SendCmd extends AsyncTask<Void, Integer, Void> {

		 	/**
		 	 * Fallback texts, replaced in onPreExecute by localized strings when the fragment is
		 	 * attached.
		 	 */
		 	String error = "error";
		 	String rs_taken = "rs_taken";
		 	String learning_failed = "learning_failed";
		 	String learning_in_progress = "learning_in_progress";
		 	String click_button = "";
		 	String process_stop = "process_stopped";
		 	private String LearningProcessMsg = "";
		 	
		 	/**
		 	 * Outcome codes in ProcessDoneState for onPostExecute. The initial -1 matches no case,
		 	 * so an outcome left unset changes nothing on screen.
		 	 */
		 	private static final int process_stopped = 0;
		 	private static final int process_success = 1;
		 	private static final int process_failed = 2;
		 	
		 	private int ProcessDoneState = -1;		 	
		 	
		 	@Override
		 	protected void onPreExecute() {

		 		// Runs on the UI thread before doInBackground. It shows the spinner, switches the
		 		// button to Stop and clears the previous result.
		 		pCircle.setVisibility(View.VISIBLE);	
		 		InLearningProcess = false;
		 		targetDeviceObj = null;
		 		
		 		txtMsg.setTextColor(Color.BLACK);
		 		
		 		StopStartBtn.setText(R.string.stop);
		 		
		 		setCancelable(true);
		 		
		 		if(isAdded() && mContext != null) {
		 			error = mContext.getString(R.string.error);
		 			rs_taken = mContext.getString(R.string.zw_taken);
		 			learning_failed = mContext.getString(R.string.learning_failed);
		 			learning_in_progress = mContext.getString(R.string.learning_in_progress);
		 			click_button = mContext.getString(R.string.learn_procedure);
		 			process_stop = mContext.getString(R.string.process_stopped);
		 		}
		 	}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				
				boolean backgroundTaskIsRunning = true;
				boolean start_result = false;
				
				// Checks the state first, so that no start call is sent while the panel already
				// reports ADDING or REMOVING.
				InitStatus = ApplicationContext.pManagerMobile.getRsLearningModeStatus();
				
				if(InitStatus == null){
					LearningProcessMsg = error;
					ProcessDoneState = process_failed;
					return null;
				}
				
				if(!InitStatus.eRsControl.equals(LytCommandLearningControl.ERsLearningControlState.ADDING)
						&& !InitStatus.eRsControl.equals(LytCommandLearningControl.ERsLearningControlState.REMOVING)){
					
					if(CMD == START_LEARNING_CMD){				
						start_result = ApplicationContext.pManagerMobile.startRsLearningAddMode(mRemote);
					}else if(CMD == START_REMOVING_CMD){
						start_result = ApplicationContext.pManagerMobile.startRsLearningRemoveMode();
					}
					
				} else {
					// rs_taken is used as a format string, with the current control state's name
					// as its argument.
					LearningProcessMsg = String.format(rs_taken, InitStatus.eRsControl.toString());
					ProcessDoneState = process_failed;
					return null;
				}
				
				// start_result stays false if the start call fails or CMD held no start command.
				// The loop is then skipped and no outcome is set.
				if(start_result){
					CMD = ASKING_STATE_CMD;
					// Ends on a terminal status, after a stop request or when the task is
					// cancelled.
					while(backgroundTaskIsRunning && !mSendCmdTask.isCancelled()){
						if(CMD == ASKING_STATE_CMD){
							
							InLearningProcess = true;
							
							LytCommandLearningControl.RsGetStatusResponse status = ApplicationContext.pManagerMobile.getRsLearningModeStatus();
							if(status == null){
								LearningProcessMsg = learning_failed;
								ProcessDoneState = process_failed;
								InLearningProcess = false;
								return null;
							}
							// CMD is checked again after the status call because a stop may have
							// arrived while the call was running. In that case this status is not
							// shown, the sleep is skipped and the next pass takes the stop branch.
							if(CMD == ASKING_STATE_CMD){
								Log.i("ttt", "rs in learning: " + status.eRsStatus.toString());
								LearningProcessMsg = learning_in_progress;
								
								 // Each status maps to a progress step. In add mode, STARTING
								 // gives 0, READY gives 1 with the button instruction appended,
								 // ADDING_CONTROLLER gives 3, PROTOCOL_DONE gives 4, and
								 // STATUS_DONE or IDLE gives 5 and ends the loop with success and
								 // the device from the status.
								 switch(status.eRsStatus){
									case ADDING_CONTROLLER:
										publishProgress(3);
										status.eRsStatus = LytCommandLearningControl.ERsStateMachine.STATUS_DONE;
										break;
									case PROTOCOL_DONE:
										publishProgress(4);
										break;
									case READY:
										LearningProcessMsg += click_button;
										publishProgress(1);
										break;
									case STARTING:
										publishProgress(0);
										break;
									case STATUS_DONE:
										publishProgress(5);
										backgroundTaskIsRunning = false;
										targetDeviceObj = status.device;
										status.eRsControl = LytCommandLearningControl.ERsLearningControlState.IDLE;
										status.eRsStatus = LytCommandLearningControl.ERsStateMachine.IDLE;
										ProcessDoneState = process_success;
										break;
									case STATUS_FAILED:
										LearningProcessMsg = learning_failed;
										ProcessDoneState = process_failed;
										backgroundTaskIsRunning = false;
										break;
									case IDLE:
										publishProgress(5);
										backgroundTaskIsRunning = false;
										targetDeviceObj = status.device;
										status.eRsControl = LytCommandLearningControl.ERsLearningControlState.IDLE;
										status.eRsStatus = LytCommandLearningControl.ERsStateMachine.IDLE;
										ProcessDoneState = process_success;
										break;
									case STARTING_REMOVE:
										publishProgress(0);
										break;
									case READY_REMOVE:
										LearningProcessMsg += click_button;
										publishProgress(1);
										break;
									case NODE_STATUS_FAILED_REMOVE:
										LearningProcessMsg = learning_failed;
										ProcessDoneState = process_failed;
										backgroundTaskIsRunning = false;
										break;
									case NODE_STATUS_DONE_REMOVE:
										// Remove mode ends at step 3, the pBar maximum set for
										// REMOVE_MODE.
										publishProgress(3);
										backgroundTaskIsRunning = false;
										targetDeviceObj = status.device;
										ProcessDoneState = process_success;
										break;
									case NODE_FOUND_REMOVE:
										publishProgress(2);
										break;
									}
								
								// One-second gap between polls; an interrupt only shortens the
								// wait.
								try {
		    						Thread.sleep(1000);	    						
			    				} catch (InterruptedException e) {
			    					
			    				}
							}
						}else if(CMD == STOP_LEARNING_CMD || CMD == STOP_REMOVING_CMD){
							
							LearningProcessMsg = getActivity().getString(R.string.stopping);
							publishProgress(0);
							// The loop ends after this pass whatever the stop call returns. A
							// failed stop falls through to the final return with process_failed.
							backgroundTaskIsRunning = false;
							InLearningProcess = false;
							
							boolean res;
							
							if(CMD == STOP_LEARNING_CMD){
								res = ApplicationContext.pManagerMobile.stopRsLearningAddMode();
							}else{
								res = ApplicationContext.pManagerMobile.stopRsLearningRemoveMode();
							}
							
							if(res){
								Log.i("ttt", "rs learning stopped");
								LearningProcessMsg = process_stop;
								publishProgress(0);
								ProcessDoneState = process_stopped;
								return null;
							}else{
								Log.i("ttt", "rs learning stop failed");
								LearningProcessMsg = learning_failed;
								publishProgress(0);
								ProcessDoneState = process_failed;
							}    					
						}
					}
				}
				InLearningProcess = false;		
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				txtMsg.setText(LearningProcessMsg);
				if(CMD == ASKING_STATE_CMD)
					pBar.setProgress(values[0]);
			}
			
			@Override
			protected void onPostExecute(Void result) {
												
				if(isCancelled())
					return;
				
				switch (ProcessDoneState) {
					
				/*
				 * STOPPED OR FAILED
				 */
				case process_stopped:
				case process_failed:					
					pBar.setProgress(0);
					pCircle.setVisibility(View.INVISIBLE);
					StopStartBtn.setText(R.string.start);
					txtMsg.setTextColor(Color.RED);
					txtMsg.setText(LearningProcessMsg);
					
					// Once idle, an outside touch can close the dialog, and the Start label lets
					// the button handler start a new run.
					mDialog.setCanceledOnTouchOutside(true);
					break;
					
				/*
				 * SUCCESS
				 */
				case process_success:
					toast.setText(R.string.success);
					toast.show();
					mDialog.dismiss();
					// Hands the device taken from the final status, together with the mode, to the
					// hosting activity.
					mListener.RsLearningDialogOnDismiss(targetDeviceObj, mMode);
					break;
				}				
			}		 
	 }

}
