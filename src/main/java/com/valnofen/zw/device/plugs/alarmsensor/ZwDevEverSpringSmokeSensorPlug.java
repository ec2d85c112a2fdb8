/*
 * Adds only a manufacturer/product tag on top of the routing smoke-sensor plug; all command
 * controls, actions and report handling come from that parent class.
 */
package com.valnofen.zw.device.plugs.alarmsensor;

import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x0060, productId = 0x0001, productType= 0x000D, specificType = 0x0206)
public class ZwDevEverSpringSmokeSensorPlug extends ZwDevRoutingSmokeSensorPlug {
	public ZwDevEverSpringSmokeSensorPlug() {
		super();
	}
}
