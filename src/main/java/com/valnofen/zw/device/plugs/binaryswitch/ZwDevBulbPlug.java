/*
 * Reuses the power-switch plug's behavior unchanged, selected for a device by its manufacturer
 * annotation.
 */
package com.valnofen.zw.device.plugs.binaryswitch;

import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;

@IZwManuFactoryDevicePlugTag(
	manufactoryId = 0x0060,
	productId = 0x0001,
	productType = 0x0004,
	specificType = 0x01FA
)
public class ZwDevBulbPlug extends ZwDevBinaryPowerSwitchPlug {

}
