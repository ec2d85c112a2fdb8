package com.torrinor.jni;

import com.valnofen.zigbeedemo.SimHubBoard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Stands in for the native "CapactiveJNI" library of com.torrinor.jni.JNI (the leds of the hub's
 * capacitive keys): the calls go to the simulated board, SimHubBoard.
 */
@DoNotInstrument
@Implements(JNI.class)
public class ShadowJNI {

	/** no native library to load */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int openCapacitorKey() {
		return SimHubBoard.get().openKeys();
	}

	@Implementation
	protected static int setCapacitorKeyLedOnOff(int whichLed, int micSec) {
		return SimHubBoard.get().setKeyLeds(micSec);
	}
}
