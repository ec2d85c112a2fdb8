/*
 * RUNTIME retention lets the four int values manufactoryId, productType, productId and
 * specificType be read by reflection at run time, and the TYPE target limits the tag to type
 * declarations.
 */
package com.valnofen.local.device.zw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ZWave通用插件注解标记，使用此注解后，使用到的ZwRemoteDevicePlug会自动加载进协议栈。
 * 
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IZwManuFactoryDevicePlugTag {
	int manufactoryId();

	int productType();

	int productId();

	int specificType();

}
