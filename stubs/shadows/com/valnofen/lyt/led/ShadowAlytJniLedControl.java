package com.valnofen.lyt.led;

import com.valnofen.zigbeedemo.SimHubBoard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Stands in for the native "led" library of com.valnofen.lyt.led.AlytJniLedControl (the hub's RGB
 * led driver): register writes go to the simulated board, SimHubBoard.
 */
@DoNotInstrument
@Implements(AlytJniLedControl.class)
public class ShadowAlytJniLedControl {

	/** no native library to load */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int openLytRgbLed() {
		return SimHubBoard.get().openLed();
	}

	@Implementation
	protected static int setRgbLed(int fd, byte whichLed, byte brightness) {
		return SimHubBoard.get().setLed(whichLed, brightness);
	}

	@Implementation
	protected static int closeRgbLed() {
		return 0;
	}
}
