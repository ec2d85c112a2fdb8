/*
 * Multi-level sensor variant that inherits all behaviour unchanged from the no-specific plug.
 */
package com.valnofen.zw.device.plugs.multilevelsensor;

import com.valnofen.local.device.zw.IZwSpecificDevicePlugTag;

@IZwSpecificDevicePlugTag(basic = 0,
        generic = 33,
        specific = 1,
        specificType = 533)
public class ZwDevRouteMultiLevelSensor extends ZwDevMultiLevelSensorNoSpecificPlug {
}
