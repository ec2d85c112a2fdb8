/*
 * Declares native serial-port calls whose JNI library is picked once, when the class loads: one
 * library below Jelly Bean, the other from Jelly Bean on. openSerial returns the descriptor that
 * the other calls take.
 */
package com.valnofen.MazeDomotics;

import android.os.Build;

public class SerialDataTransmission {
	
	static {  
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			System.loadLibrary("serial-data-transmission");
		} else {
			System.loadLibrary("serial-data-transmission-alyt");
		}
	}

    public native static int openSerial(String com);

    public native static byte closeSerial(int fd);

    public native static byte serialReceiveData(int fd, byte[] data, int nBuf);

    public native static byte serialSendData(int fd, byte[] data, int nBuf);
    
    public native static byte isWriteReady(int fd, int ms);
    
    public native static byte isReadReady( int fd, int ms); 
}
