package com.valnofen.lyt.protocolserver.notificationutilis;

import android.util.Log;

import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocolserver.LytProtocolServer;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.protocolserver.commands.central.CloudNotificationV3;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpPost;

/**
 * Class that manages the thread of remoteNotification.
 */
public class NotificationThreadRunnable implements Runnable {

    /**
     * Id given to each new notification; the send loop resets it to 0 whenever the stack is empty,
     * so ids restart from 0.
     */
    private int counter = 0;

    private NotificationStack notificationStack;

    /**
     * Thread running the send loop, set when run() starts.
     */
    private volatile Thread senderThread;

    public NotificationThreadRunnable() {
        notificationStack = new NotificationStack();
    }

    private void wakeSender() {
        Thread sender = senderThread;
        if (sender != null && sender != Thread.currentThread()) {
            sender.interrupt();
        }
    }

    /**
     * Adds notification data to be sent to the server.
     */
    public boolean addNotification(String currentDateTimeString, String currentTimeZone, int ruleid,
                                   String rulename, NotificationObjv3 notificationv3) {
        // The current counter value becomes the notification id, which is also the database
        // primary key.
        CloudNotificationV3 notificationObj = new CloudNotificationV3(currentDateTimeString, currentTimeZone, ruleid,
                rulename, notificationv3, counter);
        counter += 1;

        // Add the new notification to the stack

        boolean retVal = notificationStack.add(notificationObj);

        // This interrupts the sender thread, so it wakes the send loop from its sleep.
        wakeSender();
        return retVal;
    }

    /**
     * Adds a notification stamped with the current time (in seconds) and the default time zone.
     */
    public boolean addNotification(int ruleid, String rulename, NotificationObjv3 notificationv3) {
        // If reading the time fails, the notification is stored with empty timestamp and time
        // zone.
        String currentTimeStamp = "";
        String currentTimeZone = "";

        try {
            // Milliseconds divided by 1000 gives seconds, e.g. 1700000000123 becomes "1700000000".
            currentTimeStamp = "" + (new Date().getTime() / 1000);
            currentTimeZone = TimeZone.getDefault().getID();

        } catch (Exception e) {
            Log.d("NOTIFICATION_ERROR", e.getMessage());
        }

        CloudNotificationV3 notificationObj = new CloudNotificationV3(currentTimeStamp, currentTimeZone, ruleid,
                rulename, notificationv3, counter);
        counter += 1;

        // Add the new notification to the stack

        boolean retVal = notificationStack.add(notificationObj);

        wakeSender();

        return retVal;
    }

    /**
     * Removes the notification from both the stack and the database.
     */
    public boolean removeNotification(CloudNotificationV3 object) {

        // Remove the remoteNotification from the stack
        return notificationStack.remove(object);
    }


    /**
     * Reloads the stored notifications, then keeps sending the pending ones to the server.
     */
    @Override
    public void run() {
        senderThread = Thread.currentThread();

        // Stored rows are read and the table cleared first, then each is re-added with a fresh id
        // and written again.
        HttpPost post = new HttpPost();

        ArrayList<CloudNotificationV3> notifications = notificationStack.controller.fetchDataAtStart();
        addNotificationsAtStart(notifications);

        // Main loop: manages a notification (if it exists) and then
        // puts the thread in sleep.
        while (true) {
            // Notifications are sent in order; the head stays in place until its send succeeds, so
            // a failing notification is retried every 3 seconds and blocks the ones after it.
            CloudNotificationV3 notificationObj = notificationStack.get();

            if (notificationObj != null) {

                // There is a remoteNotification to be sent
                try {
                    String centralCodeID = ServerDatadbController.getInstance().GetCodeID();
                    LytProtocolServerCentral sc = new LytProtocolServerCentral(centralCodeID);

                    notificationObj.setNotification();
                    post = notificationObj.getPostObj(LytProtocolServer.SERVER_LINK);

                    sc.sendPostRequest(post);
                    // Removed only after sendPostRequest returns without a LytException.
                    removeNotification(notificationObj);
                } catch (LytException e) {
                    MyLog.d("Notification thread", e.getMessage());
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException ee) {
                    }
                }


            } else {
                // There aren't any notifications and reset the
                // notification's counter
                counter = 0;

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
            }
        }

    }

    /**
     * Each notification is re-added through addNotification, which assigns a new counter id and
     * inserts a new database row.
     */
    public void addNotificationsAtStart(ArrayList<CloudNotificationV3> notifications) {
        for (CloudNotificationV3 not : notifications) {
            addNotification(not.currentDateTimeString, not.currentTimeZoneString, not.ruleid, not.rulename, not.notificationv3);
        }
    }
}
