/*
 * Answers a Bluetooth list request. It reads the stored BLE devices from the Bluetooth database
 * controller and adds each one, serialised for the protocol version given at construction, to a
 * container under the Bluetooth device type. The container belongs to the instance, and each call
 * returns it.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.bluetooth.database.BluetoothDbController;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.interfaces.BluetoothInterface;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;
import java.util.List;

public class BluetoothGetList implements BluetoothInterface {

    private DeviceContainer container = new DeviceContainer();
    private LytProtocol.EProtocolVersion version;

    public BluetoothGetList(LytProtocol.EProtocolVersion version) {
        this.version = version;
    }

    @Override
    public DeviceContainer getBluetoothList() {

        BluetoothDbController bdb = BluetoothDbController.getInstance();
        ArrayList<LYT_BluetoothObj> bles = bdb.getBleDevices();
        // An empty result skips filling, so the returned container has no Bluetooth entries.
        if (bles.isEmpty() == false && bles.size() != 0)
            putListInContainer(bles);

        return container;
    }

    private void putListInContainer(List<LYT_BluetoothObj> list) {
        // Entries keep the order in which the database controller returned them.
        for (LYT_BluetoothObj bluetooth : list) {
            container.putDeviceInList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_BLUETOOTH, bluetooth.ToJsonObj(version));
        }
    }
}
