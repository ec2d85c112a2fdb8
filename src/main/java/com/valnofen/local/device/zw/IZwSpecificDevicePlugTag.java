/*
 * Runtime-readable type annotation like the manufacturer tag, but keyed by the int fields basic,
 * generic, specific and specificType.
 */
package com.valnofen.local.device.zw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ZWave设备特定插件注解标记，使用此注解后，使用到的ZwRemoteDevicePlug会自动加载进协议栈。
 * 
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IZwSpecificDevicePlugTag {
	int basic();

	int generic();

	int specific();

	int specificType();

}
