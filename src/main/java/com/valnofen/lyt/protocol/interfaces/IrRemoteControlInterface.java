package com.valnofen.lyt.protocol.interfaces;

import com.valnofen.lyt.utilities.DeviceContainer;

/**
 * Source of the infrared remote controls known to the LYT.
 */
public interface IrRemoteControlInterface {
    DeviceContainer getIrRemoteControlList();

}
