/*
 * Forwards each android.util.Log level (v, d, i, w, e), with or without a Throwable, only while
 * LytGlobalValues.debug is true. When the flag is false, every call returns without logging
 * anything.
 */
package com.valnofen.lyt.utilities;

import android.util.Log;

import com.valnofen.lyt.flavors.LytGlobalValues;

public class MyLog {

	public static  void v (String tag, String msg)
	{
		// The flag is read on every call, so changing it while running takes effect from the next
		// message.
		if(LytGlobalValues.debug == true)
			Log.v(tag, msg);

	}
	
	public static  void v (String tag, String msg, Throwable throwable)
	{
		if(LytGlobalValues.debug)
			Log.v(tag, msg, throwable);
	}
	
	public static  void d (String tag, String msg)
	{
		if(LytGlobalValues.debug)
			Log.d(tag, msg);
	}
	
	public static  void d (String tag, String msg, Throwable throwable)
	{
		if(LytGlobalValues.debug)
			Log.d(tag, msg, throwable);
	}
	
	public static  void i (String tag, String msg)
	{
		if(LytGlobalValues.debug == true)
			Log.i(tag, msg);
	}
	
	public static  void i (String tag, String msg, Throwable throwable)
	{
		if(LytGlobalValues.debug)
			Log.i(tag, msg, throwable);
	}
	
	public static  void w (String tag, String msg)
	{
		if(LytGlobalValues.debug)
			Log.w(tag, msg);

	}
	
	public static  void w (String tag, String msg, Throwable throwable)
	{
		if(LytGlobalValues.debug)
			Log.w(tag, msg, throwable);
	}
	
	public static  void e (String tag, String msg)
	{
		if(LytGlobalValues.debug)
			Log.e(tag, msg);
	}
	
	public static  void e (String tag, String msg, Throwable throwable)
	{
		if(LytGlobalValues.debug)
			Log.e(tag, msg, throwable);
	}
	
}
