package com.valnofen.lyt.led;

//AlytJniLedControl is a class for led control on 3G hub

public class AlytJniLedControl {
	
	public static int openLytRgbLedjava() {
		return openLytRgbLed();
	}

	/**
	 * Passes the descriptor returned by openLytRgbLedjava; a negative result means the write
	 * failed.
	 */
	public static int setRgbLedjava(int fd, byte whichLed, byte brightness) {
		return setRgbLed(fd,whichLed,brightness);
	}
	
	public static int closeLEDjava(){
		return closeRgbLed(); 
	}

	// native method interface
	static native int openLytRgbLed();

	static native int setRgbLed(int fd, byte whichLed, byte brightness);
	
	static native int closeRgbLed(); 
	
	// library loading
	static {
		// The native "led" library is loaded once when this class is first used, before any native
		// method can be called.
		System.loadLibrary("led");
	}
}
