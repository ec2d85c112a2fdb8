package com.valnofen.lyt.protocol.interfaces;

import com.valnofen.lyt.utilities.DeviceContainer;

/**
 * Source of the Dropcam cameras known to the LYT.
 */
public interface DropcamInterface {
    DeviceContainer getDropcamList();

}
