package com.valnofen.lyt.protocol.interfaces;

import com.valnofen.lyt.utilities.DeviceContainer;

/**
 * Source of the scenarios stored on the LYT.
 */
public interface ScenarioInterface {
    DeviceContainer getScenarioList();

}
