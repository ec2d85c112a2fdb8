/*
 * Implements ISerialDataTransmission by passing each call and its arguments straight to the
 * matching static method of SerialDataTransmission and returning that method's result unchanged.
 */
package com.bralerex.dataworker;

import com.valnofen.zigbeedemo.SerialDataTransmission;

class SerialPortDataTransmission implements ISerialDataTransmission {

    @Override
    public int openSerial() {
        return SerialDataTransmission.openSerial();
    }

    @Override
    public byte serialSendData(int fd, byte[] bufferWrite, int bufferLen) {
        return SerialDataTransmission.serialSendData(fd, bufferWrite, bufferLen);
    }

    @Override
    public byte serialReceiveData(int fd, byte[] bufferRead, int n) {
        return SerialDataTransmission.serialReceiveData(fd, bufferRead, n);
    }

    @Override
    public byte closeSerial(int fd) {
        return SerialDataTransmission.closeSerial(fd);
    }
}
