package com.valnofen.lyt.protocol.interfaces;

import com.valnofen.lyt.utilities.DeviceContainer;

/**
 * Source of the Bluetooth devices known to the LYT.
 */
public interface BluetoothInterface {
    DeviceContainer getBluetoothList();

}
