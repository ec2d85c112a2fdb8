/*
 * Logs the weather parser's debug messages and exceptions through MyLog, behind a public static
 * switch that callers can turn off.
 */
package com.valnofen.alyt.oweathermaplib;

class OWMLog {
	public static final String TAG = "Open Weather Map";
	public static boolean isDebuggable = true;

	public static void setDebuggable(boolean debuggable) {
		OWMLog.isDebuggable = debuggable;
	}

	public static void d(String tag, String message) {
		if (isDebuggable) { 
			MyLog.d(tag, message);
		}
	}

	public static void d(String message) {
		if (isDebuggable) { 
			MyLog.d(TAG, message);
		}
	}

	/**
	 * The exception's class name becomes the tag, and passing the throwable also logs its stack
	 * trace.
	 */
	public static void printStack(Exception e) {
		if (isDebuggable) 
			MyLog.e(e.getClass().getName(), e.getMessage(), e);
	}
}
