/*
 * Handles a routing binary sensor node whose Basic Set messages become door or window open/close
 * reports. onInitAll adds the Basic, alarm and association controls after the inherited ones, and
 * onCreate sends nothing to the node. A Basic Set becomes a report with status 0 for a zero value
 * and 1 otherwise. Every other command, including a Basic command with another method, goes to the
 * superclass.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import android.util.Log;

import com.valnofen.json.action.ZwDoorWindowOpenCloseReportAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAlarmCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;

import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 349, productId = 0x6521, productType =0x2303  , specificType = 0x0217)
public class ZwNieDoorWindowSensorPlug extends ZwDevRoutingBinarySensorPlug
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
		// Passes every action straight to the superclass.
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
					Log.v("door alarm " + value, "door alarm");
					
					ZwDoorWindowOpenCloseReportAction action = new ZwDoorWindowOpenCloseReportAction();
					// Only 0x00 gives status 0. Any non-zero value, such as 0xFF or 0x01, gives
					// status 1.
					if(value == 0x00)
					{
						action.setStatus(0);
					}
					else
					{
						action.setStatus(1);
					}					
					
					this.sendAction(action);
					isDone = true;
				}
				break;

				
		}
		
		// Commands not handled above fall through to the superclass dispatcher, and its result is
		// returned.
		if( !isDone)
		{
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}
		
		return isDone;		
	}
}
