/*
 * Records debug lines for the cc1110 radio link when logging is switched on. Each message goes to
 * MyLog under the fixed tag, and the first 150 lines are also appended to the public rslog string,
 * with byte arrays shown as hex.
 */
package com.valnofen.lyt.radiosecurity;

import com.valnofen.lyt.utilities.MyLog;

public class RadioSecurityLogger {
	private static final String RADIOLOG = "cc1110";
	private static boolean logActive = false;
	private static int linecount = 0;
	public static String rslog = "";
	
	public static void setLogActive(boolean active) {
		logActive = active;
	}
	
	public static void log(String slog) {
		if (slog != null) {
			if (logActive) {
				MyLog.d(RADIOLOG, RADIOLOG + " " + slog);
				// linecount is never decreased, so after 150 lines rslog stops growing while MyLog
				// output continues.
				if (linecount < 150) {
					linecount++;
					rslog += RADIOLOG + " " + slog + "\n";
				}
			}
		}
	}

	public static void log(String slog, byte[] bytes) {
		if (slog != null) {
			if (logActive) {
				MyLog.d(RADIOLOG, RADIOLOG + " " + slog + " bytes: " + bytesToHex(bytes));
				if (linecount < 150) {
					linecount++;
					rslog += RADIOLOG + " " + slog + " bytes: " + bytesToHex(bytes) + "\n";
				}
			}
		}
	}

    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	private static String bytesToHex(byte[] bytes) {
	    // Three characters per byte, two hex digits and a space: {0x0A, 0xFF} becomes "0A FF "
	    // with a trailing space.
	    char[] hexChars = new char[bytes.length * 3];
	    int v;
	    for ( int j = 0; j < bytes.length; j++ ) {
	        v = bytes[j] & 0xFF;
	        hexChars[j * 3] = hexArray[v >>> 4];
	        hexChars[j * 3 + 1] = hexArray[v & 0x0F];
	        hexChars[j * 3 + 2] = ' ';
	    }
	    return new String(hexChars);
	}
}
