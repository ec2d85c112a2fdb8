/*
 * Serial port operations keyed by an int descriptor: open, close, and sending or receiving byte
 * buffers.
 */
package com.bralerex.dataworker;

public interface ISerialDataTransmission {
    public byte serialSendData(int fd, byte[] bufferWrite, int bufferLen);
    public byte serialReceiveData(int fd, byte[] bufferRead, int n);
    public int openSerial();
    public byte closeSerial(int fd);
}
