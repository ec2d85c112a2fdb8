package com.valnofen.lyt.protocol.interfaces;

import com.valnofen.lyt.utilities.DeviceContainer;

/**
 * Source of the Foscam cameras known to the LYT.
 */
public interface FoscamInterface {
    DeviceContainer getFoscamList();

}
