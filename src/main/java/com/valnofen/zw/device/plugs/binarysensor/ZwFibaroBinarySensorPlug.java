/*
 * Binary sensor plug that also drives a switch. onInitAll registers switch, multi-channel,
 * multi-sensor, binary sensor, basic and association controls, and onCreate sets one association.
 * onDoAction maps status requests and switch on and off actions to device commands.
 * onDealedDeviceCommand turns basic sets and binary sensor reports into sensor alarm report
 * actions. It extends the no-specific plug directly, so the routing plug's wake-up and battery
 * handling does not apply here.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.json.action.ZwSensorStatusRequestAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwBinarySensorCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBinarySwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiChannelCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;

import java.util.HashMap;
import java.util.List;

/**
 * Shares manufacturer, product id and product type with ZwFibaroBinarySensor_FGBS001 and differs
 * only in specificType (541 here, 517 there).
 */
@IZwManuFactoryDevicePlugTag(manufactoryId = 0x010F, productId = 0x1002, productType = 0x0501, specificType = 541)
public class ZwFibaroBinarySensorPlug extends ZwDevBinarySensorNoSpecificPlug {

    protected ZwMultiChannelCmdCtrl mMultiChannelCmdCtrl = new ZwMultiChannelCmdCtrl();
	private ZwBasicCmdCtrl mBasicCmdCtrl = new ZwBasicCmdCtrl();
    private ZwBinarySwitchCmdCtrlV1 mBinarySwitchCmdCtrlV1 = new ZwBinarySwitchCmdCtrlV1();
    private ZwBinarySensorCmdCtrlV1 mBinarySensorCmdCtrlV1 = new ZwBinarySensorCmdCtrlV1();
	private ZwMultiSensorCmdCtrl mMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();
	protected ZwAssociationCmdCmdCtrlV1 mAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
	
	@Override
	protected void onInitAll() {
		// Calls super first so the parent's controls stay registered before the six added here.
		super.onInitAll();
        addCommandControl(mBinarySwitchCmdCtrlV1);
		addCommandControl(mMultiChannelCmdCtrl);
		addCommandControl(mMultiSensorCmdCtrl);
		addCommandControl(mBinarySensorCmdCtrlV1);
		addCommandControl(mBasicCmdCtrl);
		addCommandControl(mAssociationCmdCmdCtrlV1);
	}

	@Override
	protected void onCreate(boolean isNewDevice) {
		byte source = (byte)0x02;
		// Sends one association setup with source 0x02 when the device is created, with
		// sendDirectly false.
		mAssociationCmdCmdCtrlV1.setAssociation(source,0x01);
		sendCommand(mAssociationCmdCmdCtrlV1, false);
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		boolean ret = true;

		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

		if (ZwSensorStatusRequestAction.ACTION_NAME.equals(name))
		{
        	mZwBinarySensorCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
        	// The status request is handled by RequestCurrentSensorStatus after the original
        	// action has been attached.
        	ret = RequestCurrentSensorStatus();
        }
		else if (ZwSwitchOffAction.ACTION_NAME.equals(name))
        {
            // Close is sent first, then a status request; only the request's result is returned,
            // so a failed close is not reported in ret.
            binarySwitchClose();
            ret = binarySwitchRequestStatus();
        }
        else if (ZwSwitchOnAction.ACTION_NAME.equals(name))
        {
            // Same order for on: open, then read back the state.
            binarySwitchOpen();
            ret = binarySwitchRequestStatus();
        }
		else {
			ret = super.onDoAction(name, action);
		}
		return ret;
	}

	/**
	 * Each switch helper loads the shared switch control and sends it with the one-argument
	 * sendCommand.
	 */
	public boolean binarySwitchOpen() {
		mBinarySwitchCmdCtrlV1.open();
        return sendCommand(mBinarySwitchCmdCtrlV1);
	}
	
	public boolean binarySwitchClose() {
		mBinarySwitchCmdCtrlV1.close();
        return sendCommand(mBinarySwitchCmdCtrlV1);
	}
	
	public boolean binarySwitchRequestStatus() {
		mBinarySwitchCmdCtrlV1.requestStatus();
        return sendCommand(mBinarySwitchCmdCtrlV1);
	}
	
	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {//设备是否报警等状态
		boolean isDone = false;
		// Basic sets and binary sensor reports both produce a ZwSensorAlarmReportAction holding
		// the raw value, so the core sees one action type from either source.
		switch (cmdId) {
		case ZwBasicCmdCtrl.COMMAND_ID:
			if (cmdMth == ZwBasicCmdCtrl.BASIC_SET) {
				int motionStatus = mBasicCmdCtrl.getSetValue();
				
				ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
				action.setValue(motionStatus);
				sendAction(action);

				isDone = true;
			}
			break;
		case ZwBinarySensorCmdCtrlV1.COMMAND_ID:
			if (cmdMth == ZwBinarySensorCmdCtrlV1.SENSOR_BINARY_REPORT) {
				int motionStatus = mZwBinarySensorCmdCtrlV1.getReportValue();
				
				ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
				action.setValue(motionStatus);
				sendAction(action);

				isDone = true;
			}
		default:
			break;
		}

		// Commands not matched above fall back to the no-specific plug.
		if(!isDone){
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}
		
		return isDone;
	}

	@Override
	public List<String> getPlugActionList() {
		// Returns the parent's list unchanged.
		List<String> retList = super.getPlugActionList();
		return retList;
	}
}
