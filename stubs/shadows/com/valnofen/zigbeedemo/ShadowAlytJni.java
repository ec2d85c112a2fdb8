package com.valnofen.zigbeedemo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Stands in for the native library of com.valnofen.zigbeedemo.AlytJni (SPI and GPIO of the ZigBee
 * coprocessor, the capacitive keys): the calls go to the simulated board, SimHubBoard.
 */
@DoNotInstrument
@Implements(AlytJni.class)
public class ShadowAlytJni {

	/** no native library to load */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int openSpi() {
		return SimHubBoard.get().openSpi();
	}

	@Implementation
	protected static int openSpiSrdy() {
		return SimHubBoard.get().openSpiSrdy();
	}

	@Implementation
	protected static int closeSpi(int fp) {
		return SimHubBoard.get().closeSpi(fp);
	}

	@Implementation
	protected static int spiWriteRead(int usrFd, byte[] wbuf, byte[] rbuf, int len) {
		return SimHubBoard.get().spiWriteRead(usrFd, wbuf, rbuf, len);
	}

	@Implementation
	protected static int readSpiSrdy(int usrFd) {
		return SimHubBoard.get().readSpiSrdy(usrFd);
	}

	@Implementation
	protected static int setGPIO(int gpio_value) {
		return SimHubBoard.get().setGPIO(gpio_value);
	}

	@Implementation
	protected static int openCapacitorKey() {
		return SimHubBoard.get().openKeys();
	}

	@Implementation
	protected static int closeCapacitorKey() {
		return SimHubBoard.get().closeKeys();
	}

	@Implementation
	protected static int readCapacitorKey(int usrpowerFlag, byte[] framebyte, int usrlen) {
		return SimHubBoard.get().readKeys(usrpowerFlag, framebyte, usrlen);
	}
}
