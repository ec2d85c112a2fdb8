/*
 * Registers another motion sensor variant under its own device ids and inherits all of its
 * behaviour unchanged from ZwFibaroMotionDetectorPlug.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.zw.device.plugs.multilevelsensor.ZwFibaroMotionDetectorPlug;

@IZwManuFactoryDevicePlugTag(manufactoryId = 271, productId = 8193, productType=2048, specificType = 0x0205)
public class ZwFibaroMotionSensor_US_FGMS001 extends ZwFibaroMotionDetectorPlug
{
}
