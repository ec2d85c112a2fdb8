/*
 * Keeps the descriptor from the native capacitive-key open and passes on/off values to it; any
 * open result of 0 or below counts as a failure.
 */
package com.valnofen.lyt.led;

import com.torrinor.jni.JNI;

public class LytCapacitiveKeys {
	static int INVALUED_VALUE = -1000;
	static int LED_FILE_IS_NOT_OPEN = 0;
	static int OPEN_LED_FILE_SUCESS = 1;
	static int OPEN_LED_FILE_FAILED = 2;

	static int fd = INVALUED_VALUE;

	public static int openCapacitiveKeys() {
		fd = JNI.openCapacitorKey();
		return (fd > 0) ? OPEN_LED_FILE_SUCESS : OPEN_LED_FILE_FAILED;
	}

	public static void capacitiveKeysOnoff(int onoff) {
		JNI.setCapacitorKeyLedOnOff(fd, onoff);
	}


}
