/*
 * Shows the SIM's mobile-data and roaming switches and the default APN, and talks to APNController
 * through Android messaging. Requests go to the controller's Handler with replyTo set to this
 * activity's Messenger, and replies arrive on messageHandler. Each request shows a non-cancelable
 * progress dialog, which the next reply dismisses. Status is fetched in onCreate and again on each
 * resume after a pause. Toggles send SET_STATUS only once a SIM has been detected, and the
 * controller is sent SHUTDOWN when the activity is finishing. Ignore flags stop toggles changed by
 * the code from being sent back as user commands.
 */
package com.torrinor.lytmobile.lytsetting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.fragments.SimpleMsgAlertDialogFragment;

public class MobileNetworksActivity extends LYTBasicActivityWithSlidingMenu
{

    ToggleButton datiTB;
    ToggleButton roamingTB;
    RelativeLayout apnLayout;
    /**
     * updateStatus sets these flags just before it flips a button from code. The button's listener
     * then consumes and clears the flag instead of sending a command that merely echoes the
     * controller's state.
     */
    boolean ignoreChangeDatiTB = false;
    boolean ignoreChangeRoamingTB = false;
    private Handler apnControllerHandler = null;
    private AlertDialog progressDialog = null;
    /**
     * Set only by a GET_STATUS reply. Until the first reply it is false, so toggle changes show
     * the no-SIM dialog and APN taps do nothing.
     */
    private boolean simDetected = false;

    /**
     * Set on pause and never cleared. The onResume that follows onCreate does not send a second
     * GET_STATUS, but every resume after a pause does.
     */
    private boolean mustRefresh  = false;

    /**
     * True between onSaveInstanceState and the next onResume, while dialog fragments cannot be
     * shown.
     */
    private boolean stateSaved = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_mobile_networks_activity_layout);
        APNController apnController = APNController.getInstance();

        setTitle(LYTApplicationContext.CurrentImpiantiObj.getImpiantiName());
        setSubtitle(R.string.settings);

        datiTB = (ToggleButton) findViewById(R.id.mobile_networks_on_off_network_tb);
        roamingTB = (ToggleButton) findViewById(R.id.mobile_networks_on_off_roaming_tb);
        apnLayout = (RelativeLayout) findViewById(R.id.mobile_networks_apn_layout_id);

        datiTB.setOnCheckedChangeListener(datiTBChangeListener);
        roamingTB.setOnCheckedChangeListener(roamingTBChangeListener);
        apnLayout.setOnClickListener(apnsOnAPNClickListener);

        int actionBarSize = ApplicationContext.obtainActionBarHeight();
        LinearLayout ll = (LinearLayout) findViewById(R.id.mobile_networks_activity_layout_id);
        ll.setPadding(0,actionBarSize,0,0);

        // This one Handler receives every request, including the final SHUTDOWN.
        apnControllerHandler = apnController.getHandler();
        this.sendGetMobileStatus();
    }

    @Override
    protected void onResume()
    {
    	// Cleared before a refresh can be sent, so that its reply is allowed to show dialogs
    	// again.
    	stateSaved = false;
    	if (mustRefresh) {
    		this.sendGetMobileStatus();
    	}
    	
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
    	mustRefresh = true;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // Only a real finish shuts the controller down. A recreation after a configuration change
        // keeps it running.
        if(this.isFinishing())
        {
            this.shutdownAPNController();
        }
        super.onDestroy();
    }

    private void sendGetMobileStatus()
    {
        // 1: ask the controller for the current mobile status
        Message message = Message.obtain(apnControllerHandler, APNController.GET_STATUS);
        // Without replyTo the controller would have no Messenger to answer on, and the progress
        // dialog would never be dismissed.
        message.replyTo = messenger;

        this.sendAPNControllerMessage(message);
    }

    private void sendSetMobileStatus(String task, boolean status)
    {
        if(this.simDetected)
        {
            Bundle data = new Bundle();
            // 2: perform the listed mobile set operations
            Message message = Message.obtain(apnControllerHandler, APNController.SET_STATUS);
            message.replyTo = messenger;

            // For example, switching roaming on sends {MOBILE_ROAMING_ON: true,
            // MOBILE_SET_OPERATIONS: ["MOBILE_ROAMING_ON"]}. The value is keyed by the task name,
            // and the array names the single operation to apply.
            data.putBoolean(task, status);
            data.putStringArray("MOBILE_SET_OPERATIONS", new String[]{task});

            message.setData(data);

            this.sendAPNControllerMessage(message);
        }
        else
        {
            this.showNoSimDetectedDialog();
        }
    }

    private void showErrorConnectionDialog()
    {

    	DialogFragment msgAlertDialog = SimpleMsgAlertDialogFragment.newInstance("", this.getString(R.string.error_connection),
                this.getString(R.string.ok), this.getString(R.string.cancel),null,null,null,"");
        msgAlertDialog.setCancelable(false);
        msgAlertDialog.show(getSupportFragmentManager(), "CONNECTION_ERROR");
    }

    private void showNoSimDetectedDialog()
    {
    	DialogFragment msgAlertDialog = SimpleMsgAlertDialogFragment.newInstance(
        			this.getString(R.string.apn_sim_dialog_title), this.getString(R.string.apn_sim_dialog_no_sim),
        			this.getString(R.string.ok), this.getString(R.string.cancel),null,null,null,"");
        msgAlertDialog.setCancelable(false);
        msgAlertDialog.show(getSupportFragmentManager(), "NO_SIM_CARD_DIALOG");

    }

    private void sendAPNControllerMessage(Message message)
    {
        // The dialog is kept in a field so the reply handler can dismiss it. A second request
        // before a reply replaces this reference.
        progressDialog = this.getProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.getString(R.string.sending_command));
        progressDialog.show();
        apnControllerHandler.sendMessage(message);
    }

    private void shutdownAPNController()
    {
        // 255: shut the controller down
        Message message = Message.obtain(apnControllerHandler, APNController.SHUTDOWN);
        apnControllerHandler.sendMessage(message);
    }

    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any reply, whatever its what code, ends the wait, so the dialog is closed before the
            // reply is examined.
            if(progressDialog != null)
            {
                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }

            switch(msg.what)
            {
                // 1: reply carrying the mobile status
                case APNController.GET_STATUS:
                    Bundle extras = msg.getData();
                    if(extras != null)
                    {
                        // A missing key reads as false and is treated as no SIM.
                        simDetected = extras.getBoolean("MOBILE_SIM_DETECTED");
                        if(simDetected)
                        {
                            boolean status = extras.getBoolean("MOBILE_NETWORK_ON", false);
                            updateStatus("MOBILE_NETWORK_ON", status);

                            status = extras.getBoolean("MOBILE_ROAMING_ON", false);
                            updateStatus("MOBILE_ROAMING_ON", status);

                            updateDefaultAPNInfo(extras.getString("APN_NAME"), extras.getString("APN_APN"));
                        }
                        else if(!stateSaved)
                        {
                            showNoSimDetectedDialog();
                        }
                    }
                    break;

                // Every what value other than GET_STATUS leads to the connection-error dialog.
                default:
                    if(!stateSaved)
                    {
                        showErrorConnectionDialog();
                    }
                    break;
            }
        }
    };

    /**
     * This is declared after messageHandler so that the Handler already exists when the Messenger
     * is built during field initialisation.
     */
    private Messenger messenger = new Messenger(messageHandler);


    private CompoundButton.OnCheckedChangeListener datiTBChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if(ignoreChangeDatiTB)
            {
                ignoreChangeDatiTB = false;
            }
            else
            {
                sendSetMobileStatus("MOBILE_NETWORK_ON", isChecked);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener roamingTBChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if(ignoreChangeRoamingTB)
            {
                ignoreChangeRoamingTB = false;
            }
            else
            {
                sendSetMobileStatus("MOBILE_ROAMING_ON", isChecked);
            }
        }
    };


    private View.OnClickListener apnsOnAPNClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Without a detected SIM, taps on the APN row are ignored.
            if(simDetected)
            {
                Intent intent = new Intent(getApplicationContext(), APNDisplayListActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * The XOR is true only when the button disagrees with the reported state. For example, actual
     * true and checked false sets the flag, and setChecked(true) fires the listener, which clears
     * the flag and sends nothing. When the two already agree, setChecked is not called and the
     * flag stays false, so the next real user change is sent.
     */
    public void updateStatus(String task, Boolean actualStatus)
    {
    	
        if ( !this.isFinishing() )
        {
            if(task.equals("MOBILE_NETWORK_ON"))
            {
                boolean checked = datiTB.isChecked();
                ignoreChangeDatiTB = actualStatus ^ checked;
                if(ignoreChangeDatiTB)
                {
                    datiTB.setChecked(actualStatus);
                }
            }
            else if(task.equals("MOBILE_ROAMING_ON"))
            {
                boolean checked = roamingTB.isChecked();
                ignoreChangeRoamingTB = actualStatus ^ checked;
                if(ignoreChangeRoamingTB)
                {
                    roamingTB.setChecked(actualStatus);
                }
            }
        }
    }

    /**
     * Missing APN_NAME or APN_APN keys give null, which is passed straight to setText.
     */
    private void updateDefaultAPNInfo(String defaultAPNName, String defaultAPNApn)
    {
        ((TextView) apnLayout.findViewById(R.id.mobile_networks_default_apn_name)).setText(defaultAPNName);
        ((TextView) apnLayout.findViewById(R.id.mobile_networks_default_apn_apn)).setText(defaultAPNApn);
    }

}
