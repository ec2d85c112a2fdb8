/*
 * Stand-in for the hub's native GPIO library (com.torrinor.xl.ndk): the GPIO device and its pins.
 * The pins that reach the CC1110's debug (ICP) port on the 4G board (88 reset, 89 data, 90 clock)
 * go to the chip stand-in com.valnofen.stubs.radiosecurity.Cc1110Chip; the other pins only keep
 * their direction and level.
 */
package com.torrinor.xl.ndk;

import com.valnofen.stubs.radiosecurity.Cc1110Chip;

public class LytGpioControl {

	private static final int GPIO_DEV_FD = 9;

	public static int OpenGpioDev() {
		return GPIO_DEV_FD;
	}

	public static int SetGpioDir(int fd, int pin, int dir) {
		if (fd != GPIO_DEV_FD) {
			return -1;
		}
		Cc1110Chip.getInstance().setPinDirection(pin, dir != 0);
		return 0;
	}

	public static int SetGpioVal(int fd, int pin, int val) {
		if (fd != GPIO_DEV_FD) {
			return -1;
		}
		Cc1110Chip.getInstance().setPinValue(pin, val != 0);
		return 0;
	}

	public static int GetGpioInVal(int fd, int pin) {
		if (fd != GPIO_DEV_FD) {
			return -1;
		}
		return Cc1110Chip.getInstance().getPinValue(pin);
	}
}
