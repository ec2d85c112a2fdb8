/*
 * Runs a modal dialog that removes a Hue device through the controller and reports progress while
 * it runs. onCreateDialog builds the view and immediately starts the SendCmd background task. That
 * task reads the current status and sends a start request unless a removal is already under way.
 * It then polls the status once a second, pushing percentages to the progress bar until the state
 * reaches IDLE or REMOVE_DONE, and onPostExecute turns the outcome into UI changes and a call to
 * the hosting activity's HueRemoveDialogOnDismissListener. InRemovingProcess is shared between the
 * polling thread and onDismiss so that dismissal can wait for the loop to leave.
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
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.protocol.commands.learningcontrol.HueRemoveControl;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class HueRemoveDialogFragment extends DialogFragment {
    public static final String ArgumentsTag = "ArgumentsTag";
    public static final String FragmentTAG = HueRemoveDialogFragment.class.getSimpleName();

    /**
     * Static, so every newInstance call overwrites these for all instances; onCreateDialog reads
     * whatever the most recent call stored.
     */
    private static String mDialogTag = "";
    private static String mDialogTitle = "";
    private Toast toast;
    private ProgressBar pCircle;
    private ProgressBar pBar;
    private TextView txtMsg;
    private Button StopStartBtn;
    private AlertDialog mDialog;
    private HueRemoveDialogOnDismissListener mListener;
    /**
     * Volatile because the background loop writes it while onDismiss reads it on another thread.
     */
    private volatile boolean InRemovingProcess = false;
    private SendCmd mSendCmdTask;
    private LYT_ZBDeviceObj targetDeviceObj;

    /**
     * Static command selector: SendCmdTask stores the requested command, and doInBackground
     * switches it to ASKING_STATE_CMD once removal is running, which is also what lets
     * onProgressUpdate move the bar.
     */
    private static int CMD = -1;
    private static final int START_REMOVING_CMD = 0;
    private static final int ASKING_STATE_CMD = 1;

    public interface HueRemoveDialogOnDismissListener {
        void HueRemoveDialogOnDismiss(LYT_ZBDeviceObj deviceObj);
    }


    /**
     * The title and tag go into static fields rather than an arguments Bundle.
     */
    public static HueRemoveDialogFragment newInstance(String dialogTitle, String dialogTag) {
        HueRemoveDialogFragment fragmentInstance = new HueRemoveDialogFragment();
        mDialogTag = dialogTag;
        mDialogTitle = dialogTitle;
        return fragmentInstance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement the dismiss listener; otherwise attaching fails
            // with a ClassCastException naming the activity.
            mListener = (HueRemoveDialogOnDismissListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement Listener");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels the polling task and then blocks the calling thread in 100 ms steps until the
        // loop clears InRemovingProcess, so dismissal can wait up to about one poll cycle.
        if (mSendCmdTask != null) {
            mSendCmdTask.cancel(true);
            while (InRemovingProcess) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
        super.onDismiss(dialog);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        toast = Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT);
        targetDeviceObj=null;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View wholeView = inflater.inflate(R.layout.lyt_zw_learningmode_dialog, null);
        txtMsg = (TextView) wholeView.findViewById(R.id.textMsg);
        pBar = (ProgressBar) wholeView.findViewById(R.id.progressBar);
        pCircle = (ProgressBar) wholeView.findViewById(R.id.progressCircle);
        StopStartBtn = (Button) wholeView.findViewById(R.id.stop_btn);
        StopStartBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by comparing the button's current label with the string
                // resources, so the label set in onPreExecute or onPostExecute decides what a
                // click does.
                if (StopStartBtn.getText().equals(getString(R.string.start))) {
                    // False means a task is still pending or running, so no new task was started
                    // and only the error toast is shown.
                    if (!SendCmdTask(START_REMOVING_CMD)) {
                        toast.setText(R.string.error);
                        toast.show();
                    }
                } else if (StopStartBtn.getText().equals(getString(R.string.stop))) {
                    //nothing to do while the removal is running
                }
            }
        });

        FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
        builder.setTitle(mDialogTitle)
                .setDividerColor(FlavorsGlobalValues.DialogColor).setTitleColor(FlavorsGlobalValues.DialogColor);
        builder.setCustomView(wholeView);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false); //only by back key

        // Only a back-key release that was not canceled dismisses the dialog, and that dismissal
        // runs onDismiss, which stops the polling task.
        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (!event.isCanceled()) {
                        dialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Removal starts as soon as the dialog is built; the result is ignored because the freshly
        // created fragment has no task yet.
        SendCmdTask(START_REMOVING_CMD);
        return mDialog;
    }

    /**
     * Starts a new SendCmd only when there is none or the previous one has FINISHED, so two
     * polling loops never run at once. The button stays hidden until onPostExecute shows it again.
     */
    private boolean SendCmdTask(int cmd) {
        boolean retVal = false;
        if (mSendCmdTask == null || mSendCmdTask.getStatus() == AsyncTask.Status.FINISHED) {
            StopStartBtn.setVisibility(View.INVISIBLE);
            retVal = true;
            CMD = cmd;
            mSendCmdTask = new SendCmd();
            mSendCmdTask.execute();
        }
        return retVal;
    }

    private class SendCmd extends AsyncTask<Void, Integer, Void> {
        private static final int process_stopped = 0;
        private static final int process_success = 1;
        private static final int process_failed = 2;
        /**
         * Stays -1 if no outcome is recorded, which falls to the default case in onPostExecute and
         * leaves the dialog as it is.
         */
        private int ProcessDoneState = -1;
        private String RemovingProcessMsg = "";

        /**
         * Runs on the UI thread before doInBackground and resets the flag, the target and the text
         * colour left by a previous red failure message.
         */
        @Override
        protected void onPreExecute() {
            pCircle.setVisibility(View.VISIBLE);
            InRemovingProcess = false;
            targetDeviceObj=null;
            txtMsg.setTextColor(Color.BLACK);
            StopStartBtn.setText(R.string.stop);
            setCancelable(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            int percentage = -1;
            boolean BackgroundProcessIsOn;
            // A null initial status ends the task as failed without sending a start request or
            // polling.
            HueRemoveControl.HueGetStatusResponse InitStatus = ApplicationContext.pManagerMobile.getHueRemoveStatus();

            boolean start_result = false;
            if (InitStatus == null) {
                RemovingProcessMsg =   getString(R.string.error);
                ProcessDoneState = process_failed;
            } else {
                //if already in removing, set start_result to true to avoid sending start command again
                if (InitStatus.getStatus().equals(HueRemoveControl.EHueRemoveControlState.REMOVING)) {
                    start_result = true;
                }

                //if start_result not true, send remove command
                if (!start_result) {
                    // Only START_REMOVING_CMD sends the start request; any other value leaves
                    // start_result false and ends in the failed branch below.
                    if (CMD == START_REMOVING_CMD) {
                        start_result = ApplicationContext.pManagerMobile.startHueRemoving();
                    } else {
                        start_result = false;
                    }
                }

                if (start_result) {
                    BackgroundProcessIsOn = true;
                    pBar.setMax(100);
                    // Switching to polling mode here lets the inner branches run and lets
                    // onProgressUpdate apply percentages to the bar.
                    CMD = ASKING_STATE_CMD;
                    // The loop exits when a status sets BackgroundProcessIsOn false or when
                    // onDismiss cancels the task; cancel(true) interrupts the sleep below, and
                    // that interruption is swallowed so the condition is rechecked at once.
                    while (BackgroundProcessIsOn && !mSendCmdTask.isCancelled()) {
                        if (CMD == ASKING_STATE_CMD) {
                            // Set on every pass so that onDismiss keeps waiting until the loop has
                            // actually exited.
                            InRemovingProcess = true;
                            HueRemoveControl.HueGetStatusResponse status = ApplicationContext.pManagerMobile.getHueRemoveStatus();

                            // The flag is cleared here because this early return skips the reset
                            // after the loop.
                            if (status == null) {
                                RemovingProcessMsg = getString(R.string.learning_failed);
                                ProcessDoneState = process_failed;
                                InRemovingProcess = false;
                                return null;
                            } else if (CMD == ASKING_STATE_CMD) {
                                Log.i("ttt", "zb removing: " + status.getStatus().toString());
                                RemovingProcessMsg = getString(R.string.hue_reset_in_progress);;
                                switch (status.getStatus()) {
                                    case IDLE:
                                        BackgroundProcessIsOn = false;
                                        ProcessDoneState = process_stopped;
                                        break;
                                    case REMOVING:
                                        percentage = status.getPercentage();
                                        // A reported 0 is published as 1, while any other value
                                        // such as 40 is published unchanged.
                                        if (percentage == 0) {
                                            percentage = 1;
                                        }
                                        //at 66% switch to the pairing message
                                        if (percentage == 66) {
                                            RemovingProcessMsg = getString(R.string.hue_pairing_in_progress);
                                        }
                                        publishProgress(percentage);
                                        Log.i("ttt", "dex hue removing: " + status.getPercentage() + "%");
                                        break;
                                    // Fills the bar to 100 and stops the loop; isRemove_done()
                                    // decides between success and failure, and execution then runs
                                    // into the default case, which only breaks.
                                    case REMOVE_DONE:
                                        RemovingProcessMsg = getString(R.string.hue_pairing_in_progress);
                                        publishProgress(100);
                                        BackgroundProcessIsOn = false;
                                        if (status.isRemove_done()) {
                                            ProcessDoneState = process_success;
                                        } else {
                                            ProcessDoneState = process_failed;
                                        }
                                    default:
                                        break;
                                }
                                try {
                                    // Sets the one-second polling interval, which is also roughly
                                    // how long onDismiss may have to wait.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }

                            }
                        }
                    }
                } else {
                    RemovingProcessMsg = "process_failed";
                    ProcessDoneState = process_failed;
                }
                // Cleared on every normal exit so that a waiting onDismiss can return.
                InRemovingProcess = false;
            }//end else
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The message is refreshed on every update, while the bar only moves in polling mode.
            txtMsg.setText(RemovingProcessMsg);
            if (CMD == ASKING_STATE_CMD) {
                pBar.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips all UI changes once the task was cancelled by dismissal.
            if (!isCancelled()) {
                StopStartBtn.setVisibility(View.VISIBLE);
                switch (ProcessDoneState) {
                    // Stopped and failed share one path: the bar is reset, the button becomes
                    // Start so a click can retry, outside touches may close the dialog, and the
                    // listener receives null.
                    case process_stopped:
                    case process_failed:
                        pBar.setProgress(0);
                        pCircle.setVisibility(View.INVISIBLE);
                        StopStartBtn.setText(R.string.start);
                        txtMsg.setTextColor(Color.RED);
                        txtMsg.setText(getString(R.string.hue_reset_not_found));
                        mDialog.setCanceledOnTouchOutside(true);
                        mListener.HueRemoveDialogOnDismiss(null);

                        break;
                    case process_success:
                        toast.setText(R.string.hue_reset_success);
                        toast.show();
                        // Dismissing runs onDismiss, which cancels the finished task;
                        // InRemovingProcess is already false, so it returns without waiting.
                        mDialog.dismiss();
                        mListener.HueRemoveDialogOnDismiss(targetDeviceObj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
