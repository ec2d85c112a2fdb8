package com.valnofen.lyt.utilities;

import android.util.Log;

/**
 * Logger of a class: prints through android.util.Log, tagged with the simple name of the caller's
 * class (the class given, or the class of the object given).
 */
public class LYT_Log {

	private final String tag;
	private final String prefix;

	public LYT_Log(Object caller) {
		this(caller instanceof Class ? (Class<?>) caller : caller.getClass(), null);
	}

	/** prefix is put before every message printed. */
	public LYT_Log(Class<?> caller, String prefix) {
		String name = caller.getSimpleName();
		this.tag = name.length() > 0 ? name : caller.getName();
		this.prefix = prefix;
	}

	public void print(String msg) {
		Log.d(tag, prefix == null ? String.valueOf(msg) : prefix + " " + msg);
	}
}
