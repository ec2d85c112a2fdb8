/*
 * Power-switch plug that reports both energy, through the meter control, and power in watts,
 * through the multilevel sensor control. Watt and energy actions set the original action as extra
 * info, request a reading and send the control. The device's meter and sensor reports are turned
 * into energy and watt actions. On first creation it writes configuration parameter 101 with the
 * report-type bit mask and parameter 111 with the interval, then requests the current level. Both
 * configuration setters reuse one configuration control, so each overwrites what the other last
 * set.
 */
package com.valnofen.zw.device.plugs.multilevelswitch;

import android.util.Log;

import com.valnofen.json.action.ZwGetEnergyAction;
import com.valnofen.json.action.ZwGetWattAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMeterCmdCtrlV2;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId=0x0086,productId=0x0008,productType=0x0003,specificType=0x01F8)
public class ZwDeviceSmiPlug extends ZwDevMultiLevelPowerSwitchPlug{
	/**
	 * Single-bit flags that can be OR-ed together; for example, ENERGY|MSRC_WATT is 0x08|0x02 =
	 * 0x0A.
	 */
	public static final byte REPORT_MSRC_WATT=0x02;
	public static final byte REPORT_MRC_WATT=0x04;//测量电功率瓦特
	public static final byte REPORT_MRC_ENERGY=0x08;//测量电能耗
	/**
	 * Configuration parameter numbers written by setReportG1 and setG1IntervalTime.
	 */
	private static final byte GROUP1_NUMBER=101;
	private static final byte GROUP1_INTERVAL_TIME_NUMBER=111;
	private static final int DEFAULT_INTERVAL_TIME=60;
	private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 =new ZwConfigurationCmdCtrlV1();
	private ZwMeterCmdCtrlV2 mMeterCmdCtrlV2=new ZwMeterCmdCtrlV2();
	private ZwMultiSensorCmdCtrl mMultiSensorCmdCtrl=new ZwMultiSensorCmdCtrl();
	@Override
	protected boolean onDealedDeviceCommand(byte commandClassId,byte commandMethod,ZwBaseCmdControl dealedCmdCtrl){
		switch(commandClassId){
			case 0x32:{//电表
				if(commandMethod==0x02){//设备上报了电表数据
					ZwMeterCmdCtrlV2.MeterNode cur_sensor=mMeterCmdCtrlV2.findCurrentMeterNode();
					if(cur_sensor!=null){
						Log.i("ttt","smi energy: "+cur_sensor.getValue());
						ZwGetEnergyAction energyAction=new ZwGetEnergyAction();
						energyAction.addParamerter("energy_value",cur_sensor.getValue());
						sendAction(energyAction);
					}
				}
			}break;
			case 0x31:{//多级传感器
				if(commandMethod==0x05){//设备上报了传感器数据
					ZwMultiSensorCmdCtrl.SensorNode cur_sensor=mMultiSensorCmdCtrl.findCurrentSensorNode();
					if(cur_sensor!=null){
						Log.i("ttt","smi watt: "+cur_sensor.getValue());
						ZwGetWattAction energyAction=new ZwGetWattAction();
						energyAction.addParamerter("watt_value",cur_sensor.getValue());
						sendAction(energyAction);
					}
				}
			}break;
		}
		// Every command reaches the parent, including meter and sensor reports that were already
		// turned into actions here.
		return super.onDealedDeviceCommand(commandClassId, commandMethod, dealedCmdCtrl);
	}
	@Override
	protected void onInitAll(){
		super.onInitAll();
		addCommandControl(mConfigurationCmdCtrlV1);
		addCommandControl(mMeterCmdCtrlV2);
		addCommandControl(mMultiSensorCmdCtrl);
	}
	@Override
	protected void onCreate(boolean needInitialize) {
		
		if(needInitialize){//若需要初始化，一般为设备第一次添加，应在此主动获取传感器当前值
			// Writes mask 0x0A to parameter 101. The next call overwrites the shared configuration
			// control, so each setter sends its command before the next one sets new values.
			setReportG1((byte)(ZwDeviceSmiPlug.REPORT_MRC_ENERGY|ZwDeviceSmiPlug.REPORT_MSRC_WATT),true);//设置G1照组要上报的设备状态
			setG1IntervalTime(DEFAULT_INTERVAL_TIME, true);//每60秒上报
			super.multiSwitchRequestCurrentLevel();//主动获取当前的level
		}
	}
	
	@Override
	protected boolean onDoAction(String actionName, ZwJsonAction action) {
		HashMap<String,Object>OriginalZwJsonActionMap=new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		// Checked before energy; any other name, including on and off, falls to the parent.
		if(ZwGetWattAction.ACTION_NAME.equals(actionName)){
			return getWatt(OriginalZwJsonActionMap);
		}else if(ZwGetEnergyAction.ACTION_NAME.equals(actionName)){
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
		retList.add("GET_WATT");//加入获取功率数据的指令
		retList.add("AUTO_REPORT_ENERGY");//加入修改电能周期发送的指令
		retList.add("AUTO_REPORT_WATT");//加入修改功率周期发送的指令
		return retList;
	}

	/**
	 * The public overload sends with false as isDirectly, while onCreate uses the protected form
	 * with true.
	 */
	public boolean setReportG1(byte rpttype){
		///////////////////////////////////////////////////////
		//设置分组1上报什么
		///////////////////////////////////////////////////////
		return setReportG1(rpttype,false);
	}
	protected boolean setReportG1(byte rpttype,boolean isDirectly){
		/////////////////////////////////////////////////
		//设置分组1上报什么
		/////////////////////////////////////////////////
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_NUMBER,(byte)0, (byte)0, (byte)0,rpttype);
		return sendCommand(mConfigurationCmdCtrlV1,isDirectly);
	}
	public boolean setG1IntervalTime(int time){
		return setG1IntervalTime(time,false);
	}
	protected boolean setG1IntervalTime(int time,boolean isDirectly){
		// Needs at least four bytes from ByteUtils.getBytes, and they are passed from index 3 down
		// to index 0.
		byte[] buffer=ByteUtils.getBytes(time);
		mConfigurationCmdCtrlV1.setConfigurationCmd(GROUP1_INTERVAL_TIME_NUMBER,buffer[3],buffer[2], buffer[1],buffer[0]);
		return sendCommand(mConfigurationCmdCtrlV1,isDirectly);
	}
	public boolean getWatt(HashMap<String, Object> extraInfo) {//用于获取功率的命令
		mMultiSensorCmdCtrl.setExtraInfo(extraInfo);
		mMultiSensorCmdCtrl.requestSensorInfo();
		// Sent with true as the second argument, as getEnergy does.
		return sendCommand(mMultiSensorCmdCtrl,true);
	}
	public boolean getEnergy(HashMap<String, Object> extraInfo) {//用于获取能耗的命令
		mMeterCmdCtrlV2.setExtraInfo(extraInfo);
		mMeterCmdCtrlV2.requestMeterInfo();
		return sendCommand(mMeterCmdCtrlV2,true);
	}
}
