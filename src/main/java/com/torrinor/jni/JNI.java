package com.torrinor.jni;

public class JNI {
	public static final int CAPACTIVE_LED_OFF = 0xA0;
	public static final int CAPACTIVE_LED_ON  = 0xA1;	
	public native static  int openCapacitorKey();
	
	public native static  int closeCapacitorKey(int whichLed);//0xA0(LED off) OR 0xA1(LED on)

	public native static  int setCapacitorKeyLedOnOff(int whichLed , int micSec);// 0xA0(LED off) OR 0xA1(LED on)
	
	static {
		// Loads the native library when the class is first used, before any of the native methods
		// can be called.
		System.loadLibrary("CapactiveJNI");
	}
	
	
}
