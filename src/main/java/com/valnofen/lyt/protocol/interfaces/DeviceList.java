package com.valnofen.lyt.protocol.interfaces;

import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListFilter;
import com.valnofen.lyt.utilities.DeviceContainer;

/**
 * Source of the devices of one stack (Z-Wave, ZigBee, on-board, radio security, BLE, external module), filtered by input/output.
 */
public interface DeviceList {
    DeviceContainer getDeviceList(EGetListFilter eFilter);

}
