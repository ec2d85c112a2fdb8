/*
 * Lists notifications from the notification controller for a given date, adding each one's JSON to
 * a container under the notification type. Here ToJsonObj takes no protocol version, and the
 * container is shared by every call on one instance.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.notifications.LYT_NotificationObj;
import com.valnofen.lyt.notifications.NotificationController;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationGetList {

    private DeviceContainer container = new DeviceContainer();


    private void putListInContainer(List<LYT_NotificationObj> list) {
        for (LYT_NotificationObj notification : list) {
            container.putDeviceInList(LytCommandGetList.EGetListDeviceType.TYPE_NOTIFICATION, notification.ToJsonObj());
        }
    }

    public DeviceContainer getNotificationList(Date d) {

        NotificationController nc = NotificationController.getInstance();
        // How the date selects notifications is decided inside getNotifications.
        ArrayList<LYT_NotificationObj> notifications = nc.getNotifications(d);
        // When nothing is returned, the container comes back with no notification entries.
        if (notifications.isEmpty() == false && notifications.size() != 0) {

            putListInContainer(notifications);
        }

        return container;
    }
}
