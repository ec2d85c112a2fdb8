package com.valnofen.zw.device.plugs.binarysensor;

import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;

//Fibaro flood sensor for US
@IZwManuFactoryDevicePlugTag(
		manufactoryId = 271,
		productId = 8193,
		productType = 2816,
		specificType = 516
		)
public class ZwFibaroFloodSensor_US_FGFS101 extends ZwFibaroFloodSensorPlug {

}
