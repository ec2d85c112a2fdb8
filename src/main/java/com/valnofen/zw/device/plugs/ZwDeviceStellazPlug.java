/*
 * Binds a remote device plug to one manufacturer/product tag and registers a single wake-up
 * command control with it. Every other hook does nothing, and the action list is null, so this
 * plug turns no report or action into anything.
 */
package com.valnofen.zw.device.plugs;

import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV2;

import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 0x0148, productId = 1, productType = 1, specificType = 0x00010008)
public class ZwDeviceStellazPlug extends ZwBaseRemoteDevicePlug {

	public static final int SENSOR_TYPE_HUMIDITY = 5;
	public static final int SENSOR_TYPE_TEMPERATURE = 1;
	/**
	 * Created along with the instance so that onInitAll registers this same object.
	 */
	private ZwWakeUpCmdCtrlV2 mWakeUpCmdCtrlV2	 = new ZwWakeUpCmdCtrlV2();
	
	@Override
	protected void onInitAll() {
		this.addCommandControl(mWakeUpCmdCtrlV2);
	}

	@Override
	protected void onCreate(boolean isNewDevice) {
	}

	@Override
	protected boolean onDealedDeviceCommand(byte classId, byte commandId, ZwBaseCmdControl cmdControl) {
		return false;
	}

	@Override
	public List<String> getPlugActionList() {
		return null;
	}

	@Override
	public void onWakeupNotification() {
		
	}

	@Override
	protected void onNotSupportedCommand() {

	}

}
