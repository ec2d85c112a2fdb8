/*
 * Adds energy metering to a scene multilevel switch plug. A GET_ENERGY action stores the original
 * action as extra info on the meter control, asks it for meter data and sends it. The device's
 * meter report then comes back through onDealedDeviceCommand, which reads the current meter node
 * and emits an energy action with its value. Other actions and command classes go to the parent,
 * and a first-time creation asks the device for its current level.
 */
package com.valnofen.zw.device.plugs.multilevelswitch;

import android.util.Log;

import com.valnofen.json.action.ZwGetEnergyAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId=0x0086,productId=0x0013,productType=0x0003,specificType=0x01FD)
public class ZwDeviceSmiG2Plug extends ZwDevSceneMultiLevelSwitchPlug{
	public static final byte REPORT_MSRC_WATT=0x02;
	public static final byte REPORT_MRC_WATT=0x04;//测量电功率瓦特
	public static final byte REPORT_MRC_ENERGY=0x08;//测量电能耗
	private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 =new ZwConfigurationCmdCtrlV1();
	private ZwMeterCmdCtrlV2 mMeterCmdCtrlV2=new ZwMeterCmdCtrlV2();
	@Override
	protected boolean onDealedDeviceCommand(byte commandClassId,byte commandMethod,ZwBaseCmdControl dealedCmdCtrl){
		boolean retValue=false;
		switch(commandClassId){
			case 0x32:{//电表
				if(commandMethod==0x02){//设备上报了电表数据
					// Null when there is no current meter node, in which case no energy action is
					// sent.
					ZwMeterCmdCtrlV2.MeterNode cur_sensor=mMeterCmdCtrlV2.findCurrentMeterNode();
					if(cur_sensor!=null){
						Log.i("ttt","smiG2 energy: "+cur_sensor.getValue());

						ZwGetEnergyAction energyAction=new ZwGetEnergyAction();
						energyAction.addParamerter("energy_value",cur_sensor.getValue());
						sendAction(energyAction);
					}
				}
				// Set for every meter-class command, including methods other than 0x02 and a null
				// node, so the parent never sees class 0x32.
				retValue=true;//代表该命令处理了
			}break;
		}
		if(retValue==false)retValue=super.onDealedDeviceCommand(commandClassId, commandMethod, dealedCmdCtrl);
		return retValue;
	}
	@Override
	protected void onInitAll(){
		super.onInitAll();
		addCommandControl(mConfigurationCmdCtrlV1);
		addCommandControl(mMeterCmdCtrlV2);
	}
	@Override
	protected void onCreate(boolean needInitialize) {
		if(needInitialize){//若需要初始化，一般为设备第一次添加，应在此主动多级开关同步状态
			super.multiSwitchRequestCurrentLevel();//主动获取当前的level
		}
	}
	
	@Override
	protected boolean onDoAction(String actionName, ZwJsonAction action) {
		HashMap<String,Object>OriginalZwJsonActionMap=new HashMap<String, Object>();
		// The key is the simple class name "ZwJsonAction", and getEnergy attaches this map to the
		// meter control.
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		if(ZwGetEnergyAction.ACTION_NAME.equals(actionName)){
			return getEnergy(OriginalZwJsonActionMap);
		}else{
			return super.onDoAction(actionName, action);
		}
	}

	@Override
	public  List<String> getPlugActionList()
	{
		List<String> retList=new ArrayList<String>();
		retList.add("SET_ON_OFF_STATUS");//加入系列设置开关命令
		retList.add("GET_ON_OFF_STATUS");//加入系列获取开关状态命令
		retList.add("GET_ENERGY");//加入获取电能数据的指令
		return retList;
	}

	public boolean getEnergy(HashMap<String, Object> extraInfo) {//用于获取能耗的命令
		// Extra info is set before the request is built, and the command is sent with true as its
		// second argument.
		mMeterCmdCtrlV2.setExtraInfo(extraInfo);
		mMeterCmdCtrlV2.requestMeterInfo();
		return sendCommand(mMeterCmdCtrlV2,true);
	}
}
