/*
 * Binary sensor plug like ZwFibaroBinarySensorPlug, plus a configuration control. onCreate sets
 * one association with source 0x01 and then writes four configuration parameters, each sent
 * directly. onDoAction handles the status request itself and passes switch on, switch off and
 * every other name to the parent. Basic sets and binary sensor reports are logged and forwarded as
 * sensor alarm report actions. The binary switch helpers load the shared switch control and send
 * it.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import android.util.Log;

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
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiChannelCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;

import java.util.HashMap;
import java.util.List;

/**
 * Same manufacturer, product id and product type as ZwFibaroBinarySensorPlug, but specificType
 * 517.
 */
@IZwManuFactoryDevicePlugTag(manufactoryId = 0x010F, productId = 0x1002, productType = 0x0501, specificType = 517)
public class ZwFibaroBinarySensor_FGBS001 extends ZwDevBinarySensorNoSpecificPlug {

    protected ZwMultiChannelCmdCtrl mMultiChannelCmdCtrl = new ZwMultiChannelCmdCtrl();
	protected ZwBasicCmdCtrl mBasicCmdCtrl = new ZwBasicCmdCtrl();
    protected ZwBinarySwitchCmdCtrlV1 mBinarySwitchCmdCtrlV1 = new ZwBinarySwitchCmdCtrlV1();
    private ZwBinarySensorCmdCtrlV1 mBinarySensorCmdCtrlV1 = new ZwBinarySensorCmdCtrlV1();
	private ZwMultiSensorCmdCtrl mMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();
	protected ZwAssociationCmdCmdCtrlV1 mAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
	protected ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
	
	@Override
	protected void onInitAll() {
		// The parent's controls are registered first; this override adds seven of its own, the
		// last being the configuration control.
		super.onInitAll();
        addCommandControl(mBinarySwitchCmdCtrlV1);
		addCommandControl(mMultiChannelCmdCtrl);
		addCommandControl(mMultiSensorCmdCtrl);
		addCommandControl(mBinarySensorCmdCtrlV1);
		addCommandControl(mBasicCmdCtrl);
		addCommandControl(mAssociationCmdCmdCtrlV1);
		addCommandControl(mConfigurationCmdCtrlV1);
	}

	@Override
	protected void onCreate(boolean isNewDevice) {
		// This association uses source 0x01, where ZwFibaroBinarySensorPlug uses 0x02.
		byte source = (byte)0x01;
		mAssociationCmdCmdCtrlV1.setAssociation(source,0x01);
		sendCommand(mAssociationCmdCmdCtrlV1, false);
		
		// The first write uses the three-argument form with an explicit size byte of 0x00; the
		// later writes use the two-argument form.
		byte parameterNumber = (byte) 0x01;
		byte size = (byte) 0x00;
		byte value = (byte) 0x0A;
		mConfigurationCmdCtrlV1.setConfigurationCmd(parameterNumber, size, value);
		// Each write reloads the one configuration control and is sent before the next one changes
		// it, so set and send must stay paired per parameter.
		sendCommand(mConfigurationCmdCtrlV1, true);
		// Next parameters are 0x03, 0x05 and 0x0D with values 0x03, 0xFF and 0x01.
		parameterNumber = (byte) 0x03;
		value = (byte) 0x03;
		mConfigurationCmdCtrlV1.setConfigurationCmd(parameterNumber, value);
		sendCommand(mConfigurationCmdCtrlV1, true);
		parameterNumber = (byte) 0x05;
		// (byte)0xFF is -1 as a signed Java byte; the cast keeps the bit pattern 0xFF.
		value = (byte) 0xFF;
		mConfigurationCmdCtrlV1.setConfigurationCmd(parameterNumber, value);
		sendCommand(mConfigurationCmdCtrlV1, true);
		parameterNumber = (byte) 0x0D;
		value = (byte) 0x01;
		mConfigurationCmdCtrlV1.setConfigurationCmd(parameterNumber, value);
		sendCommand(mConfigurationCmdCtrlV1, true);
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		boolean ret = true;

		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);

		if (ZwSensorStatusRequestAction.ACTION_NAME.equals(name))
		{
        	mZwBinarySensorCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
        	// The original action is attached before the request so the request carries it.
        	ret = RequestCurrentSensorStatus();
        }
		else if (ZwSwitchOffAction.ACTION_NAME.equals(name))
        {
			// Switch off and on take the same path as unknown names: the parent's onDoAction.
			ret = super.onDoAction(name, action);
        }
        else if (ZwSwitchOnAction.ACTION_NAME.equals(name))
        {           
        	ret = super.onDoAction(name, action);
        }
		else {
			ret = super.onDoAction(name, action);
		}
		return ret;
	}

	/**
	 * Each helper loads the shared switch control and sends it with the one-argument sendCommand.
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
		// Basic sets and binary sensor reports are each logged with their value under the tag
		// "zwave" before being forwarded as ZwSensorAlarmReportAction.
		switch (cmdId) {
		case ZwBasicCmdCtrl.COMMAND_ID:
			if (cmdMth == ZwBasicCmdCtrl.BASIC_SET) {
				int motionStatus = mBasicCmdCtrl.getSetValue();
				Log.v("zwave", "BASIC_SET" + motionStatus);
				ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
				action.setValue(motionStatus);
				sendAction(action);

				isDone = true;
			}
			break;
		case ZwBinarySensorCmdCtrlV1.COMMAND_ID:
			if (cmdMth == ZwBinarySensorCmdCtrlV1.SENSOR_BINARY_REPORT) {
				int motionStatus = mZwBinarySensorCmdCtrlV1.getReportValue();
				Log.v("zwave", "SENSOR_BINARY_REPORT" + motionStatus);
				ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
				action.setValue(motionStatus);
				sendAction(action);

				isDone = true;
			}
		default:
			break;
		}

		// Commands not matched above are handled by the no-specific plug.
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
