/*
 * Backs a gas detector on endpoint 1 whose control is built in the constructor and set up by
 * prepare or any endpoint addition. The static parser decodes one fixed 23-byte frame into four
 * readings and broadcasts each through the local messages controller, keyed by device id, without
 * needing an instance.
 */
package com.bralerex.devices.zb_devices;

import android.util.Log;

import com.dratara.android.netcmd.zbcontrol.ZBYiFangGasDetectorCmdControl;
import com.dratara.utils.ByteUtils;
import com.valnofen.zigbeedemo.ZigbeeLocalMessagesController;

public class ZbYifangGasDetector extends ZBManuDevice {
	private static final byte EP_ID = 1;
    private ZBYiFangGasDetectorCmdControl mYiFangGasDetectorCtl;
	protected ZbYifangGasDetector(ZB_RemoteDevice parent) {
		super(parent);
		onCreateControl(parent);
	}
    private void onCreateControl(ZB_RemoteDevice parent){
    	mYiFangGasDetectorCtl = new ZBYiFangGasDetectorCmdControl(parent, EP_ID);
    }
    private void onInitControl(){
    	mYiFangGasDetectorCtl.setCommand();
    }
	@Override
	public void onEndpointAdded(ZBEndpoint ep) {
		onInitControl();
	}
	
	@Override
	protected void prepare(boolean isInitDevice) {
        onInitControl();
	}
	public ZBYiFangGasDetectorCmdControl getYiFangGasDetectorControl(){
		return mYiFangGasDetectorCtl;
	}
	/**
	 * Accepts only frames of exactly 23 bytes whose byte 2 equals 10. Temperature and humidity
	 * come from two-byte values divided by 100, while carbon dioxide and VOC are raw two-byte
	 * values. Null input, other shapes or any exception return false.
	 */
	public static boolean parseIncomingReportFrame(int deviceId, byte[] zcl_frame){
		boolean bRet = false;
		if(zcl_frame != null){
			try{
				if(zcl_frame.length ==  23 && zcl_frame[2] == 10){
					float val = (float)(ByteUtils.getInteger(zcl_frame[6], zcl_frame[7])) / 100.0f;
					// Readings strictly between -2 and 0 are snapped: -1.5 becomes -2.0, -0.5
					// becomes 0.0, and -1.0 itself becomes 0.0.
					if(val > -2.0f && val < 0.0f){
						val = (val < -1.0f) ? -2.0f : 0.0f;
					}
					Log.d("zigbee", "ZbYifangGasDetector ZBTemperatureCfgCmds TEMP: " + val);
					ZigbeeLocalMessagesController.getInstance().sendTempValReceiveBroadcast(deviceId, (val));
					
					val = (float)(ByteUtils.getInteger(zcl_frame[11], zcl_frame[12])) / 100.0f;
					Log.d("zigbee", "ZbYifangGasDetector ZBTemperatureCfgCmds HUM: " + val);
					ZigbeeLocalMessagesController.getInstance().sendHumValReceiveBroadcast(deviceId, (val));
					
					val = ByteUtils.getInteger(zcl_frame[16], zcl_frame[17]);
					Log.d("zigbee", "ZbYifangGasDetector ZBTemperatureCfgCmds CO2: " + val);
					ZigbeeLocalMessagesController.getInstance().sendCO2ValReceiveBroadcast(deviceId, (val));
					
					val = ByteUtils.getInteger(zcl_frame[21], zcl_frame[22]);
					Log.d("zigbee", "ZbYifangGasDetector ZBTemperatureCfgCmds VOC: " + val);
					ZigbeeLocalMessagesController.getInstance().sendVOCValReceiveBroadcast(deviceId, (val));
					
					// If an exception strikes after some broadcasts, those broadcasts have already
					// gone out even though the method returns false.
					bRet = true;
				}
			}catch(Exception ex){
				bRet = false;
			}
		}
		return bRet;
	}	
}
