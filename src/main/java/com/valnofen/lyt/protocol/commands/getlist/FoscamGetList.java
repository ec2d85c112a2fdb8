/*
 * Lists the stored Foscam cameras for a protocol reply. getFoscamList reads them from the Foscam
 * database controller and asks RecImageController, by the FOSCAM entity type and each camera's ID,
 * whether that camera is recording. It stores the answer on the camera, then serialises every
 * camera for the protocol version given at construction into the instance container under the
 * Foscam device type.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.interfaces.FoscamInterface;
import com.valnofen.lyt.storageImageNew.RecImageController;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;
import java.util.List;

public class FoscamGetList implements FoscamInterface {

    private DeviceContainer container = new DeviceContainer();
    private LytProtocol.EProtocolVersion version;

    public FoscamGetList(LytProtocol.EProtocolVersion version) {
        this.version = version;
    }

    private void putListInContainer(List<LYT_FoscamObj> list) {
        for (LYT_FoscamObj Foscam : list) {
            container.putDeviceInList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_FOSCAM, Foscam.ToJsonObj(version));
        }
    }

    @Override
    public DeviceContainer getFoscamList() {

        FoscamDBController foscamDb = FoscamDBController.getInstance();
        ArrayList<LYT_FoscamObj> Foscams = foscamDb.getFoscams();
        ArrayList<LYT_FoscamObj> retFosc = new ArrayList<>();
        // No stored cameras means no recording lookups and a container without Foscam entries.
        if (Foscams.isEmpty() == false && Foscams.size() != 0) {
            for (LYT_FoscamObj f : Foscams) {
                // The recording state must be written before putListInContainer, because ToJsonObj
                // serialises the object as it stands at that point.
                if (RecImageController.getInstance().isCamRecording(ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM, f.getID()))
                    f.setRecording(true);
                else
                    f.setRecording(false);
                retFosc.add(f);
            }
            putListInContainer(retFosc);
        }
        return container;
    }
}
