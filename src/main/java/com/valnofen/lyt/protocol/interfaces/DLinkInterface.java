package com.valnofen.lyt.protocol.interfaces;

import com.valnofen.lyt.utilities.DeviceContainer;

/**
 * Source of the D-Link cameras known to the LYT.
 */
public interface DLinkInterface {
    DeviceContainer getDLinkList();

}
