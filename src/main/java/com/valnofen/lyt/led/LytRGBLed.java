package com.valnofen.lyt.led;

import com.valnofen.lyt.flavors.LytGlobalValues;

/**
 * LytRGBLed
 * this class calls the native led functions through 'AlytJniLedControl'
 * contains methods and constants to communicate with JNI class
 */
public class LytRGBLed {
	static int INVALUED_VALUE = -1000;
	static int LED_FILE_IS_NOT_OPEN = 0;
	static int OPEN_LED_FILE_SUCESS = 1;
	static int OPEN_LED_FILE_FAILED = 2;
	static int SET_RGB_LED_FAILED = 3;
	static int SET_RGB_LED_SUCESS = 4;

	static int fd = INVALUED_VALUE;

	public static int openLed() {
		// A failed open stores the non-positive result in fd, which then no longer equals
		// INVALUED_VALUE, so later writes still go to native code.
		fd = AlytJniLedControl.openLytRgbLedjava();
		return (fd > 0) ? OPEN_LED_FILE_SUCESS : OPEN_LED_FILE_FAILED;
	}
	
	public static int initLed() {
		int ret = SET_RGB_LED_SUCESS;
		if (fd == INVALUED_VALUE) {
			ret = LED_FILE_IS_NOT_OPEN;
		} else {
			// Writes 0 to register 0 and then 63 to register 1 before any color is set.
			if (AlytJniLedControl.setRgbLedjava(fd, (byte) 0, (byte) 0) < 0)
				ret = SET_RGB_LED_FAILED;
			else if (AlytJniLedControl.setRgbLedjava(fd, (byte) 1, (byte) 63) < 0)
				ret = SET_RGB_LED_FAILED;
		}
		return ret;
	}
	
	/** set a single led color
	 *
	 * @param ledIndex the led to accend (0-3)
	 * @param r the first color component
	 * @param g the green color
	 * @param b the last color component
	 * @return <b>SET_RGB_LED_SUCESS</b> if the value was write correctly
	 *         <b>SET_RGB_LED_FAILED</b> if a write failed
	 *         <b>LED_FILE_IS_NOT_OPEN</b> if the leds were not open
	 */
	public static int setLedColor(byte ledIndex, byte r, byte g, byte b) {

		int ret = SET_RGB_LED_SUCESS;

		if (fd == INVALUED_VALUE) {
			ret = LED_FILE_IS_NOT_OPEN;
		} else {
			if(ledIndex==0)
			{
				// Each led has its own channel registers: led 0 uses 2,3,4; led 1 uses 5,6,7; led
				// 2 uses 8,9,12; led 3 uses 13,14,15.
				if(AlytJniLedControl.setRgbLedjava(fd,(byte)(0+2),r) < 0)
					ret = SET_RGB_LED_FAILED;
				else if(AlytJniLedControl.setRgbLedjava(fd,(byte)(0+3),g) < 0)
					ret = SET_RGB_LED_FAILED;
				else if(AlytJniLedControl.setRgbLedjava(fd,(byte)(0+4),b) < 0)
					ret = SET_RGB_LED_FAILED;
			}
			else if(ledIndex==1)
			{
				if(AlytJniLedControl.setRgbLedjava(fd,(byte)(4+1),r) < 0)
					ret = SET_RGB_LED_FAILED;
				else if(AlytJniLedControl.setRgbLedjava(fd,(byte)(4+2),g) < 0)
					ret = SET_RGB_LED_FAILED;
				else if(AlytJniLedControl.setRgbLedjava(fd,(byte)(4+3),b) < 0)
					ret = SET_RGB_LED_FAILED;
			}
			else if(ledIndex==2)
			{
				// When led_two_enabled is off, led 2 is skipped and SET_RGB_LED_SUCESS is still
				// returned.
				if(LytGlobalValues.led_two_enabled)
				{
					if(AlytJniLedControl.setRgbLedjava(fd,(byte)(8+0),r) < 0)
						ret = SET_RGB_LED_FAILED;
					else if(AlytJniLedControl.setRgbLedjava(fd,(byte)(8+1),g) < 0)
						ret = SET_RGB_LED_FAILED;
					else if(AlytJniLedControl.setRgbLedjava(fd,(byte)(8+4),b) < 0)
						ret = SET_RGB_LED_FAILED;
				}
			}
			else if(ledIndex==3)
			{
				if(AlytJniLedControl.setRgbLedjava(fd,(byte)(12+1),r) < 0)
					ret = SET_RGB_LED_FAILED;
				else if(AlytJniLedControl.setRgbLedjava(fd,(byte)(12+2),g) < 0)
					ret = SET_RGB_LED_FAILED;
				else if(AlytJniLedControl.setRgbLedjava(fd,(byte)(12+3),b) < 0)
					ret = SET_RGB_LED_FAILED;
			}
		}

		return ret;
	}

	public static void setAllLedColor(int r, int g, int b){
		// Passes b, g, r into the r, g, b parameters, so callers' red lands on each led's third
		// register; results are ignored.
		setLedColor((byte) 0, (byte) b, (byte) g, (byte) r);
		setLedColor((byte) 1, (byte) b, (byte) g, (byte) r);
		setLedColor((byte) 2, (byte) b, (byte) g, (byte) r);
		setLedColor((byte) 3, (byte) b, (byte) g, (byte) r);
	}
	
	public static int closeLed() {
		int ret = SET_RGB_LED_SUCESS;
		if (fd == INVALUED_VALUE)
		{
			ret = LED_FILE_IS_NOT_OPEN;
		}
		else { //deactivate led managing circuit
			// fd is reset and the device closed only if both shutdown writes succeed; on failure
			// fd stays set.
			if (AlytJniLedControl.setRgbLedjava(fd, (byte) 0, (byte) ((0<<0x7)|0x1)) < 0)
				ret = SET_RGB_LED_FAILED;
			else if (AlytJniLedControl.setRgbLedjava(fd, (byte) 1, (byte) (0x0)) < 0)
				ret = SET_RGB_LED_FAILED;
			else {
				fd = INVALUED_VALUE;
				AlytJniLedControl.closeLEDjava();
			}
		}
		return ret;
	}
}
