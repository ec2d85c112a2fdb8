/*
 * Lists the stored D-Link cameras for a protocol reply and marks each one with whether the
 * recording controller reports it as recording. getDLinkList reads the cameras and sets each
 * recording flag from RecImageController, using the DLINK entity type and the camera ID. It then
 * serialises them all for the protocol version given at construction into a container under the
 * D-Link device type.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.dlink.database.DLinkDBController;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.interfaces.DLinkInterface;
import com.valnofen.lyt.storageImageNew.RecImageController;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;
import java.util.List;

public class DLinkGetList implements DLinkInterface {
    private DeviceContainer container = new DeviceContainer();
    private LytProtocol.EProtocolVersion version;

    public DLinkGetList(LytProtocol.EProtocolVersion version) {
        this.version = version;
    }

    private void putListInContainer(List<LYT_DLinkObj> list) {
        for (LYT_DLinkObj dlink : list) {
            container.putDeviceInList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_DLINK, dlink.ToJsonObj(version));
        }
    }

    @Override
    public DeviceContainer getDLinkList() {
        DLinkDBController dlinkDb = DLinkDBController.getInstance();
        ArrayList<LYT_DLinkObj> dlink = dlinkDb.getDlink();
        ArrayList<LYT_DLinkObj> retDlink = new ArrayList<>();
        // With no cameras stored, the container comes back without D-Link entries.
        if (dlink.isEmpty() == false && dlink.size() != 0) {
            for (LYT_DLinkObj d : dlink) {
                // The flag is set on the object the database controller returned, before
                // serialisation, so ToJsonObj sees the current state. The else branch clears any
                // earlier true value.
                if (RecImageController.getInstance().isCamRecording(ConstantValueLYT.LYT_ENTITY_TYPE.DLINK, d.getID()))
                    d.setRecording(true);
                else
                    d.setRecording(false);
                retDlink.add(d);
            }
            putListInContainer(retDlink);
        }

        return container;
    }

}
