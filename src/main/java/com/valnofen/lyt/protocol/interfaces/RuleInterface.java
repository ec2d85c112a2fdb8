package com.valnofen.lyt.protocol.interfaces;

import com.valnofen.lyt.utilities.DeviceContainer;

/**
 * Source of the rules stored on the LYT.
 */
public interface RuleInterface {
    DeviceContainer getRuleList();

}
