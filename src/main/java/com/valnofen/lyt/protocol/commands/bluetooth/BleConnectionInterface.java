/*
 * Callbacks a connection worker uses to report state changes and each characteristic read.
 */
package com.valnofen.lyt.protocol.commands.bluetooth;

import com.valnofen.lyt.utilities.BluetoothCharacteristic;

public interface BleConnectionInterface {

    void onStateChanged(BleConnectionControl.EBleConnectionControlState state);

    void onCharacteristicRead(BluetoothCharacteristic cha);
}
