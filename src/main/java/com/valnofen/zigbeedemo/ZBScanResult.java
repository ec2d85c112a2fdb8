package com.valnofen.zigbeedemo;

import android.util.Log;

public class ZBScanResult implements LytZigbeeHelper.OnScanListener {

	@Override
	public void onReceivedScanResult(int event, int channl) {
		switch (event) {
		case LytZigbeeHelper4G.START_SCAN:
			Log.v("start scan", "zigbee sam");
			break;
		case LytZigbeeHelper4G.SCAN_CHANNEL_NUM:
			Log.v("scan channel " + channl, "zigbee sam");
			break;
		case LytZigbeeHelper4G.FIND_LIGHTLINK_DEVICE:
			Log.v("find device", "zigbee sam");
			break;
		case LytZigbeeHelper4G.DEVICE_IS_ALREADY_FACTORY_NEW:
			Log.v("device is already factory new , not need send reset command", "zigbee sam");
			break;
		case LytZigbeeHelper4G.RESET_DONE:
			Log.v("reset done", "zigbee sam");
			break;
		case LytZigbeeHelper4G.SEND_RESET_COMMAND:
			Log.v("send reset command to device", "zigbee sam");
			break;
		case LytZigbeeHelper4G.SCAN_FINISH_BUT_CAN_NOT_FIND_ANY_DEVICE:
			Log.v("start all channel but can not find device", "zigbee sam");
			break;
		}

	}

}
