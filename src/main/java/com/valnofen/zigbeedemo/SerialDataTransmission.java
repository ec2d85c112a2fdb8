package com.valnofen.zigbeedemo;

public class SerialDataTransmission {
	
	static {
		System.loadLibrary("serial-data-transmission");
	}
	
	// Performs a serial port select
	// Returns the serial port descriptor
	public native static int openSerial();
	
	// Performs a serial close
	// Returns the code for success (0) or -1 if there was an error
	public native static byte closeSerial(int serialPortFd);
	
	// Writes some data to the serial port
	// Returns the write code from the serial port. 0 for success, a specific error code oterhwise.
	public native static byte serialSendData(int serialPortFd, byte buffer[], int dataLength);
	
	// Reads data from the serial port.
	// Returns the read code from the serial port. 0 for success, a specic error code otherwise.
	// Auxiliary function to send the length (as bufferRead[0]) of the data read
	public native static byte serialReceiveData(int serialPortFd, byte buffer[], int dataLength);
	
	// Returns 0 if the serial port is not ready for reading from
	// Returns 1 if the serial port is ready for reading from
	public native static byte isReadReady(int serialPortFd, int msWaitTime);
	
	// Returns 0 if the serial port is not ready for writing to
	// Returns 1 if the serial port is ready for writing to
	public native static byte isWriteReady(int serialPortFd, int msWaitTime);

}
