/*
 * Declares a single query, getWifiList, whose result comes back as a DeviceContainer.
 */
package com.valnofen.lyt.protocol;

import com.valnofen.lyt.utilities.DeviceContainer;

public interface WifiNetworkInterface {
    DeviceContainer getWifiList();

}
