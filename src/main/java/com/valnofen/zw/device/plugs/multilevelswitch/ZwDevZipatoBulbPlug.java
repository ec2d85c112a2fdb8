/*
 * Drives a dimmable colour bulb. On and off actions go through the inherited multiSwitchLevel and
 * multiSwitchClose with the original action wrapped in a map. Each then registers a timer whose
 * expiry requests the current level, so the device's real state is read back, and device
 * state-update notifications trigger the same timer. The colour action packs five channel bytes
 * into the colour control and sends it. In the other direction, a multilevel report becomes an on
 * action with its level or an off action, and a colour report becomes a colour report action.
 */
package com.valnofen.zw.device.plugs.multilevelswitch;

import com.valnofen.json.action.ZwGetDevOnOffStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwRGBledColorReportAction;
import com.valnofen.json.action.ZwSetRGBledColorPlug;
import com.valnofen.json.action.ZwSwitchOffAction;
import com.valnofen.json.action.ZwSwitchOnAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.commands.ZwAllSwitchCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwColorControlCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiChannelCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwMultiSwitchCmdCtrlV1;
import com.valnofen.utils.ByteUtils;

import java.util.HashMap;

@IZwManuFactoryDevicePlugTag(manufactoryId=0x0131,productId=0x0002,productType=0x0002,specificType=0x021b)
public class ZwDevZipatoBulbPlug extends ZwDevMultiLevelSwitchNoSpecificPlug{
	protected ZwAllSwitchCmdCtrlV1 mAllSwitchCmdCtrlV1=new ZwAllSwitchCmdCtrlV1();
	protected ZwMultiChannelCmdCtrl mZwMultiChannelCmdCtrl=new ZwMultiChannelCmdCtrl();
	protected ZwColorControlCmdCtrlV1 mZwColorControlCmdCtrlV1=new ZwColorControlCmdCtrlV1();
	@Override
	protected void onInitAll() {
		super.onInitAll();
		addCommandControl(mAllSwitchCmdCtrlV1);
		addCommandControl(mZwMultiChannelCmdCtrl);
		addCommandControl(mZwColorControlCmdCtrlV1);
	}

	//状态改变后，延迟请求当前亮度
	private void multiSwitchRequestStatusAfterStatusChanged()
	{
		// The level request is made in beDead, when the node expires, not at the moment the node
		// is added.
		addTimeNode(new TimeNodeManager.TimeNode() {
			
			@Override
			protected void beDead() {
				multiSwitchRequestCurrentLevel();
			}
			
			@Override
			protected void beBorn() {
				
			}
		});
	}
	@Override
	public void onDeviceStateUpdateNotification(byte state) {
		multiSwitchRequestStatusAfterStatusChanged();
	}
	
	@Override
	protected boolean onDoAction(String actionName, ZwJsonAction action) {
		// Starts true, so the on, off and status branches return true whatever the send helpers
		// return.
		boolean retValue=true;
		// The action is stored under the key "ZwJsonAction" and handed to the send helpers as
		// extra info.
		HashMap<String,Object>OriginalZwJsonActionMap=new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		if (ZwSwitchOnAction.ACTION_NAME.equals(actionName)) {//开关事件
			Integer level= (Integer) action.getParameter("p_level");
			// A missing p_level requests level 99. A present value must be an Integer, or the cast
			// throws.
			if(level==null)multiSwitchLevel(99,OriginalZwJsonActionMap);
			else multiSwitchLevel(level,OriginalZwJsonActionMap);
			multiSwitchRequestStatusAfterStatusChanged();
		}else if (ZwSwitchOffAction.ACTION_NAME.equals(actionName)) {//开关事件
			multiSwitchClose(OriginalZwJsonActionMap);
			multiSwitchRequestStatusAfterStatusChanged();
		}else if(ZwGetDevOnOffStatusAction.ACTION_NAME.equals(actionName)){
			multiSwitchRequestCurrentLevel(OriginalZwJsonActionMap);
		}else if(ZwSetRGBledColorPlug.ACTION_NAME.equals(actionName)){
			// Each parameter must be stored as a Byte, because casting an Object to byte unboxes
			// only a Byte. An Integer throws ClassCastException, and a missing parameter throws
			// NullPointerException.
			byte r = (byte) action.getParameter("p_r");
			byte g = (byte) action.getParameter("p_g");
			byte b = (byte) action.getParameter("p_b");
			byte ww = (byte) action.getParameter("p_warm");
			byte cw = (byte) action.getParameter("p_cold");
			mZwColorControlCmdCtrlV1.setColor(ww, cw,r,g,b);
			sendCommand(mZwColorControlCmdCtrlV1);
			// Returns false after sending, the same value an unrecognised action name gets.
			retValue=false;
		}else{
			retValue=false;
		}
		return retValue;
	}
	
	protected boolean onDealedDeviceCommand(byte commandClassId,byte commandMethod,ZwBaseCmdControl dealedCmdCtrl)
	{
		boolean retValue=false;
		switch(commandClassId){
		case 0x26:{//多级开关
			if(commandMethod==0x03){//多级开关状态上报
				int value=ByteUtils.getInteger(((ZwMultiSwitchCmdCtrlV1)dealedCmdCtrl).getCurrentLevel());
				if(value!=0){
					ZwSwitchOnAction switchOnAction=new ZwSwitchOnAction();//开关事件
					switchOnAction.setLevel(value);
					sendAction(switchOnAction);
				}else{
					ZwSwitchOffAction switchOffAction=new ZwSwitchOffAction();//关闭事件
					sendAction(switchOffAction);
				}
				retValue=true;//代表该命令处理了
			}
		}break;
		case 0x33:{//颜色控制
			if(commandMethod==0x04){//颜色上报
				mZwColorControlCmdCtrlV1.getColor().getColorId();
				// Reads from the registered colour control field rather than from dealedCmdCtrl.
				// retValue stays false here, so the parent still receives the colour report after
				// this action is sent.
				byte value=mZwColorControlCmdCtrlV1.getColor().getValue();
				ZwRGBledColorReportAction mZwRGBledColorReportAction=new ZwRGBledColorReportAction();
				mZwRGBledColorReportAction.setValue(value);
				sendAction(mZwRGBledColorReportAction);
			}
		}break;
		}
		if(retValue==false)retValue=super.onDealedDeviceCommand(commandClassId, commandMethod, dealedCmdCtrl);
		return retValue;
	}
}
