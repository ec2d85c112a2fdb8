/*
 * Lists the stored Dropcam cameras for a protocol reply. Before serialising, it sets each camera's
 * recording flag from what RecImageController reports for the DROPCAM entity type and that
 * camera's ID. The flagged cameras are serialised for the protocol version given at construction
 * and added to the instance container under the Dropcam device type.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.dropcam.database.DropcamDBController;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.interfaces.DropcamInterface;
import com.valnofen.lyt.storageImageNew.RecImageController;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;
import java.util.List;

public class DropcamGetList implements DropcamInterface {
    private DeviceContainer container = new DeviceContainer();
    private LytProtocol.EProtocolVersion version;

    public DropcamGetList(LytProtocol.EProtocolVersion version) {
        this.version = version;
    }

    private void putListInContainer(List<LYT_DropcamObj> list) {
        for (LYT_DropcamObj dropcam : list) {
            container.putDeviceInList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_DROPCAM, dropcam.ToJsonObj(version));
        }
    }

    @Override
    public DeviceContainer getDropcamList() {
        DropcamDBController dropcamDb = DropcamDBController.getInstance();
        ArrayList<LYT_DropcamObj> dropcam = dropcamDb.getDropcam();
        ArrayList<LYT_DropcamObj> retDrop = new ArrayList<>();
        // An empty camera list returns the container with no Dropcam entries and makes no
        // recording lookups.
        if (dropcam.isEmpty() == false && dropcam.size() != 0) {
            for (LYT_DropcamObj d : dropcam) {
                // Both branches write the flag, so a camera that stopped recording is reported
                // false rather than keeping an earlier true.
                if (RecImageController.getInstance().isCamRecording(ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM, d.getID()))
                    d.setRecording(true);
                else
                    d.setRecording(false);
                retDrop.add(d);
            }
            putListInContainer(retDrop);
        }

        return container;
    }
}
