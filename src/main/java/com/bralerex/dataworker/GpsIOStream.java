/*
 * Holds the single open link to the radio and routes reads and writes by PORT_TYPE. On SPI, writes
 * go to the Zigbee helper and reads return nothing; otherwise both go through
 * ISerialDataTransmission on a descriptor. getInstance creates and opens the link, and recycle
 * closes it and drops it, so the next getInstance opens a new one.
 */
package com.bralerex.dataworker;

import com.dratara.utils.ByteUtils;
import com.dratara.utils.ProtocolUtils;
import com.valnofen.zigbeedemo.LytZigbeeHelper;

class GpsIOStream {
	
	/**
	 * Shared with the frame packers and the receiver, which choose their layouts by it; open sets
	 * it and close resets it to PORT_TYPE_NULL.
	 */
	static int PORT_TYPE = GPSMCUService.PORT_TYPE_SPI;

	private boolean isOpen = false;
	private int mSerialPortFd;
	private ISerialDataTransmission mDataTransmission;
	private static GpsIOStream mStream;
	private int mPortType;
	static final byte[] MCU_CLOSE_ZB = {(byte) 0x21, (byte) 0x03, (byte) 0x48, (byte) 0x01, (byte) 0xFD};
	static final byte[] MCU_CLOSE_ZW = {(byte) 0x21, (byte) 0x03, (byte) 0x48, (byte) 0x01, (byte) 0xFE};
	static final byte[] MCU_OPEN_ZW = {(byte) 0x21, (byte) 0x03, (byte) 0x38, (byte) 0x01, (byte) 0x01};
	static final byte[] MCU_OPEN_ZB = {(byte) 0x21, (byte) 0x03, (byte) 0x38, (byte) 0x01, (byte) 0x02};
	static final byte[] MCU_GET_SERIAL_INFO = {(byte) 0x21, (byte) 0x02, (byte) 0x18, (byte) 0x01};
	static final byte[] MCU_GET_BAUD_INFO = {(byte) 0x21, (byte) 0x02, (byte) 0x18, (byte) 0x02};
	static final byte[] MCU_CHANGE_BAUT = {(byte) 0x21, (byte) 0x06, (byte) 0x48, (byte) 0x02, (byte) 0xF0, (byte) 0x38, (byte) 0x02, (byte) 0x0E};

	private LytZigbeeHelper mHelper;
	
	private static synchronized void setInstance(){
		if(mStream == null){
			mStream = new GpsIOStream();
			mStream.open();
		}
	}
	
	public static GpsIOStream getInstance(){
		if(mStream == null){
			setInstance();
		}
		return mStream;
	}
	
	private GpsIOStream(){
		mHelper = LytZigbeeHelper.getInstance();
	}
	
	private void initMCU(){
		write(MCU_OPEN_ZB);
		write(MCU_OPEN_ZW);
		write(MCU_CHANGE_BAUT);
	}
	
	private void initSpi(){
		
	}

	public void setOnHelperListner(LytZigbeeHelper.OnHelperListener listener){
		mHelper.setOnHelperListener(listener);
	}

	public void open () {
		// mPortType is always set to SPI here, so only the helper branch runs, and a second open
		// does nothing while isOpen holds.
		mPortType = GPSMCUService.PORT_TYPE_SPI;
		if (!isOpen && mPortType == GPSMCUService.PORT_TYPE_SPI) {
			isOpen = true;
			PORT_TYPE = mPortType;
			mHelper.init();
			initSpi();
		}
	}

	public int getPortType(){
		return mPortType;
	}
	
    public void close() {
		if (isOpen) {
			if(mPortType == GPSMCUService.PORT_TYPE_SPI){
				mHelper.recycle();
			}else{
				write(MCU_CLOSE_ZB);
				write(MCU_CLOSE_ZW);
				mDataTransmission.closeSerial(mSerialPortFd);
			}
		}
		PORT_TYPE = GPSMCUService.PORT_TYPE_NULL;
		isOpen = false;
    }

    /**
     * Returns -1 when the link is closed or the buffer is null, and 0 on SPI without reading.
     * Otherwise it returns the transport's byte result as an integer.
     */
    public int read(byte[] readBytes) {
    	if(isOpen && readBytes != null){
			switch (PORT_TYPE) {
			case GPSMCUService.PORT_TYPE_SPI:
				break;
			default:
				return ByteUtils.getInteger(mDataTransmission.serialReceiveData(mSerialPortFd, readBytes, readBytes.length));
			}
    	}else{
    		return -1;
    	}

		return 0;
    }

    public void write(byte[] datas) {
    	if(isOpen && datas != null){
			print("write: ", datas);
			if(PORT_TYPE == GPSMCUService.PORT_TYPE_SPI){
				// Keeps bytes 3 through length minus 2, dropping three leading bytes and the last
				// one, so a 9-byte frame sends 5 bytes. The input needs at least four bytes.
				byte[] subDatas = new byte[datas.length - 4];
				System.arraycopy(datas, 3, subDatas, 0, subDatas.length);
				mHelper.writeData(subDatas);
			}else{
				mDataTransmission.serialSendData(mSerialPortFd, datas, datas.length);
			}
    	}
    }
    
    public void recycle(){
    	close();
    	mStream = null;
    }
    
    public static void print(String str, byte ...datas) {
    	ProtocolUtils.DEBUG_BYTE_HEX("GpsIOStream",str, datas);
    }
    
}
