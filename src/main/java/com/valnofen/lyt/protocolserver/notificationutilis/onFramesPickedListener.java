package com.valnofen.lyt.protocolserver.notificationutilis;

import com.valnofen.lyt.protocolserver.commands.central.CloudNotificationV3;

import java.util.ArrayList;

/**
 * Callback invoked when frames have been picked for a notification.
 */
public abstract class onFramesPickedListener {

    //notification the picked frames belong to
    CloudNotificationV3 cloudNotificationV3;

    /**
     * Keeps the notification so the subclass can reach it when the frames are ready.
     */
    public onFramesPickedListener(CloudNotificationV3 notificationObj) {
        cloudNotificationV3 = notificationObj;
    }

    //on picking task is completed:
    public abstract void onFramesPicked(ArrayList<String> namePaths);
}
