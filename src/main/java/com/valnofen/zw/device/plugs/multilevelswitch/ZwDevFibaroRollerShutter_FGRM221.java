/*
 * Controls one roller shutter model. Direction actions start the motor one way or the other,
 * optionally with a timed stop, and a stop action halts it. Level reports from the device come
 * back as on or off actions. A sequence counter, shared by onDoAction and the stop timers and
 * guarded by the object's monitor, lets a later movement cancel an earlier timer's stop.
 */
package com.valnofen.zw.device.plugs.multilevelswitch;

import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwMotorControllerADirectionAction;
import com.valnofen.json.action.ZwMotorControllerBDirectionAction;
import com.valnofen.json.action.ZwMotorControllerStopAction;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwMultiSwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag
	(
		manufactoryId = 0x010F, productId = 0x0107
		, productType = 0x0300, specificType = 0x01FF
	)
public class ZwDevFibaroRollerShutter_FGRM221 extends ZwDevMultiLevelSwitchNoSpecificPlug
{
	// Incremented by each direction action; a timer keeps the value from when it was scheduled and
	// stops the motor only if the value still matches.
	private int mMoveSeq = 0;

	@Override
	protected void onInitAll() {
		super.onInitAll();
	}
	
	@Override
	protected synchronized boolean onDoAction(String name, ZwJsonAction action)
	{	

		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		
		boolean sendCommand = false;
		// Direction A calls close() and direction B calls open() on the same control. The counter
		// is bumped before DelayStop so the timer captures this movement's number. For example, A
		// with 3000 ms sets it to 1, then B after 1000 ms sets it to 2, so at 3000 ms the first
		// timer sees 1 != 2 and does nothing.
		if (ZwMotorControllerADirectionAction.ACTION_NAME.equals(name) == true)
		{
			mMultiSwitchCmdCtrlV1.close();
			mMoveSeq++;
			// optional timed stop after the given duration
			Object druation = action.getParameter("action_duration_millsec");
			if (druation !=null){
				DelayStop((Integer)druation);
			}		
			
			sendCommand = sendCommand(mMultiSwitchCmdCtrlV1);
		}
		else if (ZwMotorControllerBDirectionAction.ACTION_NAME.equals(name) == true)
		{
			mMultiSwitchCmdCtrlV1.open();
			mMoveSeq++;
			// optional timed stop after the given duration
			Object druation = action.getParameter("action_duration_millsec");
			if (druation !=null){
				DelayStop((Integer)druation);
			}
			sendCommand = sendCommand(mMultiSwitchCmdCtrlV1);
		}
		else if (ZwMotorControllerStopAction.ACTION_NAME.equals(name) == true)
		{
			mMultiSwitchCmdCtrlV1.stopLeveChange();
			sendCommand = sendCommand(mMultiSwitchCmdCtrlV1);
		}	
		
		// Unknown action names return false and are not passed to the parent.
		return sendCommand;
	}

	// Schedules a stop after timeMills milliseconds. A timer whose movement has since been
	// replaced by a later movement does nothing.
	private void DelayStop(int timeMills){
		// Captured here and compared in beDead against the counter's value at expiry.
		final int seq = mMoveSeq;
		addTimeNode(new TimeNodeManager.TimeNode() {
			@Override
			protected void beBorn()
			{
			}
			
			@Override
			protected void beDead()
			{
				// Locks the same monitor as onDoAction, so checking the counter and sending the
				// stop cannot interleave with a new movement.
				synchronized (ZwDevFibaroRollerShutter_FGRM221.this) {
					if (seq != mMoveSeq)
						return;
					mMultiSwitchCmdCtrlV1.stopLeveChange();
					sendCommand(mMultiSwitchCmdCtrlV1);
				}
			}
		},timeMills);
	}
	
	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl)
	{
		boolean isDone = false;
		switch(cmdId)
		{
		// ctrl must be a ZwMultiSwitchCmdCtrlV1. A level of 0 becomes a switch-off action, and any
		// other level becomes a switch-on action carrying that level.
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
		
		if(!isDone)
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		
		return isDone;
	}
	
	@Override
	public List<String> getPlugActionList() 
	{
		// A fresh fixed list; the parent's actions are not included.
		List<String> retList = new ArrayList<String>();
		retList.add("MOVE_UP");
		retList.add("MOVE_DOWN");
		retList.add("MOVE_STOP");
		return retList;
	}

}
