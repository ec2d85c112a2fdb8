/*
 * Drives one dimmer model through the multilevel switch plug base. onInitAll adds four more
 * controls, and onCreate sends a single association. onDoAction maps on, off and status actions to
 * multilevel switch calls, and onDealedDeviceCommand turns level reports back into on or off
 * actions. Anything not handled here goes to the parent class.
 */
package com.valnofen.zw.device.plugs.multilevelswitch;

import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAllSwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCtrlV2;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiSwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fibaro的调光器
 * @ClassName: ZwDevFibaroDimmer_FGD211
 */
@IZwManuFactoryDevicePlugTag
(
	manufactoryId = 0x010F, productId = 0x0107
	, productType = 0x0100, specificType = 0x0210
)
public class ZwDevFibaroDimmer_FGD211 extends ZwDevMultiLevelSwitchNoSpecificPlug
{
	protected ZwAllSwitchCmdCtrlV1 mAllSwitchCmdCtrlV1 
														= new ZwAllSwitchCmdCtrlV1();
	
	protected ZwAssociationCmdCtrlV2 mZwAssociationCmdCtrlV2 
														= new ZwAssociationCmdCtrlV2();
	
	protected ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 
														= new ZwConfigurationCmdCtrlV1();
	protected ZwBasicCmdCtrl				mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
	
	// Returns a fresh list of three fixed names and does not include the parent's actions.
	@Override 
	public List<String> getPlugActionList()
	{
		List<String> retList = new ArrayList<String>();
		retList.add("MOVE_UP");
		retList.add("MOVE_DOWN");
		retList.add("MOVE_STOP");
		return retList;
	}

	// Wake-up notifications are ignored for this device.
	@Override
	public void onWakeupNotification() 
	{
	}	

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action)
	{
		// The action is wrapped under the key "ZwJsonAction" and passed with the status request.
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		
		// The three handled names return true without checking whether a command went out; only
		// other names take the parent's result.
		boolean result = true;		
		if (ZwSwitchOnAction.ACTION_NAME.equals(name) == true) // 上(open)
		{
			multiSwitchOpen();
		}
		else if (ZwSwitchOffAction.ACTION_NAME.equals(name) == true) // 下(close)
		{
			multiSwitchClose();
		}
		else if (ZwGetDevOnOffStatusAction.ACTION_NAME.equals(name) == true) // Get Status
		{
			multiSwitchRequestCurrentLevel(OriginalZwJsonActionMap);
		}
		else
			result = super.onDoAction(name, action);

		return result;
	}

	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl)
	{
		boolean isDone = false;
		
		switch(cmdId)
		{
		// ctrl must be a ZwMultiSwitchCmdCtrlV1, or the cast throws ClassCastException. A level of
		// 0 yields a switch-off action, and any other level, such as 50, yields a switch-on action
		// carrying 50.
		case 0x26: // multilevel switch
			if (cmdMth == 0x03) // report
			{				
				int level = ByteUtils.getInteger(((ZwMultiSwitchCmdCtrlV1)ctrl).getCurrentLevel());
				if (level != 0)
				{
					ZwSwitchOnAction d_action = new ZwSwitchOnAction();					
					d_action.setLevel(level);
					sendAction(d_action);
				}
				else
				{
					ZwSwitchOffAction d_action = new ZwSwitchOffAction();
					sendAction(d_action);					
				}	
			
				isDone = true;
			}
			
		break;
		}
		
		// Reports other than a multilevel switch report fall through to the parent.
		if(!isDone)
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		
		return isDone;
	}
	
	@Override
	protected void onInitAll() 
	{
		// The parent registers its controls before these four are added.
		super.onInitAll();
		
		addCommandControl(mAllSwitchCmdCtrlV1);
		
		addCommandControl(mZwAssociationCmdCtrlV2);
		
		addCommandControl(mConfigurationCmdCtrlV1);
		
		addCommandControl(mZwBasicCmdCtrl);
	}

	@Override
	protected void onCreate(boolean isNewDevice) 
	{		
		// The association is the only setup sent when the device is created.
		mZwAssociationCmdCtrlV2.setAssociation(0x01, 0x01);
		sendCommand(mZwAssociationCmdCtrlV2, true);
		
	}
}
