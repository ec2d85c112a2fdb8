/*
 * Handles a routing binary sensor node whose Basic Set messages become sensor alarm reports.
 * onInitAll adds the Basic, alarm and association controls after the inherited ones, and onCreate
 * sends nothing to the node. An incoming Basic Set value is reduced to 0 or 1 and sent as a
 * ZwSensorAlarmReportAction, while other commands are left to the superclass. The
 * alarm-clean-delay action logs a message and reads p_parameter into a local before it continues
 * to the superclass like every other action.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import android.util.Log;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.json.action.ZwSetAlarmCleanDelayAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAlarmCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;

import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 134, productId = 0x0004, productType =0x0002  , specificType = 0x0218)
public class ZwNieOldPIRSensorPlug extends ZwDevRoutingBinarySensorPlug
{
	private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
	
	protected ZwAssociationCmdCmdCtrlV1 mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
	
	protected ZwAlarmCmdCtrlV1 mZwAlarmCmdCtrlV1 = new ZwAlarmCmdCtrlV1();
	
	@Override 
	protected void onInitAll() {
		super.onInitAll();
		
		addCommandControl(this.mZwBasicCmdCtrl);		
		addCommandControl(this.mZwAlarmCmdCtrlV1);
		addCommandControl(this.mZwAssociationCmdCmdCtrlV1);
	}


	/**
	 * Left empty, so creating the node sends it no configuration or association commands.
	 */
	@Override
	protected void onCreate(boolean isNewDevice) {
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		
		
		
		if(ZwSetAlarmCleanDelayAction.ACTION_NAME.equals(name))
		{
			Log.v("set alarm clean", "set alarm clean");
			// Unboxing requires p_parameter to be present and an Integer. The action then
			// continues to the superclass below.
			int time = (Integer)action.getParameter("p_parameter");
			
		}
		
		return super.onDoAction(name, action);
	}
	
	@Override
	public List<String> getPlugActionList() {
		List<String> actions = super.getPlugActionList();
		
		return actions;
	}

	
	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
		boolean isDone = false;
		switch(cmdId)
		{
			case ZwBasicCmdCtrl.COMMAND_ID: // basic
				if (cmdMth == ZwBasicCmdCtrl.BASIC_SET) {
					int value = this.mZwBasicCmdCtrl.getSetValue();
					Log.v("nie pir alarm " + value, "jdoe nie pir alarm");
					
					ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
					// Only 0x00 reports 0. Every other level, such as 0xFF, reports 0x01.
					if(value == 0x00)
					{
						action.setValue(0x00);
					}
					else
					{
						action.setValue(0x01);
					}
					
					this.sendAction(action);
					isDone = true;
				}
				break;
				
		}
		
		// Commands not handled above, including Basic commands other than Set, go to the
		// superclass dispatcher, and its result is returned.
		if( !isDone)
		{
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}
		
		return isDone;		
	}
}
