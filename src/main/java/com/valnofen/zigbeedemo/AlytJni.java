/*
 * Loads a native library chosen by the hardware version when the class initialises, and declares
 * static native entry points for serial, SPI, GPIO, RGB LED and capacitive key access, each
 * returning an int.
 */
package com.valnofen.zigbeedemo;

import it.torrinor.hardware.AlytHardware;

public class AlytJni {
	
   // static
    static {
    	// Runs once, on first use of the class, before any native method here can be called.
    	switch(AlytHardware.hwVersion) {
		case HUB_3G:
			System.loadLibrary("alytjni_2");
			break;
		case HUB_4G:
			System.loadLibrary("alytjni_4G_debug");
			break;
		// Any other hardware version loads no library, so calling any native method here then
		// throws UnsatisfiedLinkError.
		default:
			break;
		}
    }
    
    // init
    static native int openSerial(String path);
    
	static native int openLytRgbLed();    
    static native int closeRgbLed();
    
    static native int openSpi();
    static native int openSpiSrdy();
    
    static native int openCapacitorKey();
    static native int closeCapacitorKey();
    
    // close
    static native int closeSerial(int fp);
    
    static native int closeSpi(int fp);
    static native int closeSpiSrdy(int fp);

    // ReadKey
    static native int readCapacitorKey(int usrpowerFlag, byte[] framebyte, int usrlen);
    // writeKey
    static native int SetCapacitorKeyLedOnOff(int usrledidx, int usrOnOffType);
    
    // Test function
    static native int testfunction(String usrTty, String usrSetting);

    // read
    static native int serialReceiveData(int usrFd, byte[] frameBytes, int data_size);

    static native int spiWriteRead(int usrFd, byte[] wbuf, byte[] rbuf, int len);
    
    static native int readSpiSrdy(int usrFd);
    
    static native int setGPIO(int gpio_value);
    static native int setRgbLed(int usrLedid, byte usrLedOnOff, byte usrLedColor);
    // write
    static native int serialSendData(int usrFd, byte[] frameBytes, int data_size);
}
