/*
 * Lists guest users from the user-list database controller, adding each user's own JSON to a
 * container under the user type. A null or empty list yields a container with no user entries. No
 * protocol version is involved, because toJson takes none.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.protocolserver.commands.central.GuestList;
import com.valnofen.lyt.user.database.UserListDBController;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;
import java.util.List;

public class GuestUsersGetList {

    private DeviceContainer container = new DeviceContainer();

    private void putListInContainer(List<GuestList.GuestUser> list) {
        for (GuestList.GuestUser guser : list) {
            container.putDeviceInList(LytCommandGetList.EGetListDeviceType.TYPE_USER, guser.toJson());
        }
    }

    public DeviceContainer getGuestUsersList() {
        ArrayList<GuestList.GuestUser> gusers = UserListDBController.getInstance().getUserList();
        // The null check lets a missing list return the container as is instead of failing on
        // isEmpty.
        if (gusers != null) {
            if (gusers.isEmpty() == false && gusers.size() != 0) {
                putListInContainer(gusers);
            }
        }
        return container;
    }
}
