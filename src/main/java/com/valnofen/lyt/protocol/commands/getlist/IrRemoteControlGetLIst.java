/*
 * Lists the stored infrared remote controls for a protocol reply. getIrRemoteControlList reads
 * them from the remote-control database controller and, when there are any, adds each one to a
 * container under the IR remote-control type, serialised for the protocol version given at
 * construction. The container lives with the instance and is returned by every call.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.infraRed.database.RemoteControlDbController;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.interfaces.IrRemoteControlInterface;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;
import java.util.List;

public class IrRemoteControlGetLIst implements IrRemoteControlInterface {
    private DeviceContainer container = new DeviceContainer();
    private LytProtocol.EProtocolVersion version;

    public IrRemoteControlGetLIst(LytProtocol.EProtocolVersion version) {
        this.version = version;
    }

    @Override
    public DeviceContainer getIrRemoteControlList() {

        RemoteControlDbController rcdb = RemoteControlDbController.getInstance();
        ArrayList<LYT_RemoteControlObj> remoteControls = rcdb.getRemoteControllers();

        // An empty result returns the container without remote-control entries.
        if (remoteControls.isEmpty() == false && remoteControls.size() != 0) {

            putListInContainer(remoteControls);
        }

        return container;
    }

    private void putListInContainer(List<LYT_RemoteControlObj> list) {
        // Entries keep the order in which the controller returned them.
        for (LYT_RemoteControlObj rc : list) {
            container.putDeviceInList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_IR_REMOTE_CONTROL, rc.ToJsonObj(version));
        }
    }
}
