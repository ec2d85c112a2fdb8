/*
 * Mirrors the v, d, i, w and e overloads of android.util.Log and forwards each call to Log only
 * while the static flag is set; OWMLog sends its output through here.
 */
package com.valnofen.alyt.oweathermaplib;

import android.util.Log;

public class MyLog {
	
	/**
	 * The flag is private, starts true and no method in the class assigns it, so every call
	 * reaches Log.
	 */
	private static boolean mEnabled = true;

	public static void v(String tag, String msg) {
		if(mEnabled)
			Log.v(tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		if(mEnabled)
			Log.v(tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		if(mEnabled)
			Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if(mEnabled)
			Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if(mEnabled)
			Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if(mEnabled)
			Log.i(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		if(mEnabled)
			Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if(mEnabled)
			Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if(mEnabled)
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if(mEnabled)
			Log.e(tag, msg, tr);
	}

}
