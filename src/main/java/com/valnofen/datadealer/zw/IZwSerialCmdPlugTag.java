package com.valnofen.datadealer.zw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Must be kept at runtime, because the frame plug finds serial plugs by reading this annotation
 * through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
/**
 * 添加版本说明：标注 IZwSerialCommandPlug类 实现类 的说明，是否需要自动加载注册标记和名称标记
 * 
 */
public @interface IZwSerialCmdPlugTag {
	
	/**
	 * 用于标注 IZwSerialCommandPlug 实现类的名称
	 * @return 返回字符串，标注 IZwSerialCommandPlug 实现类的名称
	 */
	public String name();
}
