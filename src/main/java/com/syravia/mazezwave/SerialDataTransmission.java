/*
 * Static JNI bindings, loaded from the native library when the class initializes, that open,
 * close, write and read a serial port through an int descriptor.
 */
package com.syravia.mazezwave;

public class SerialDataTransmission {

    static {
        System.loadLibrary("serial-data-transmission2");
    }

    public static native int openSerial();

    public static native byte closeSerial(int fd);

    public static native byte serialSendData(int fd, byte[] send, int sendSize);

    public static native byte serialReceiveData(int fd, byte[] receive, int receiveSize);

}
