/*
 * Adapts one motion detector, tagged with the manufacturer, product, type and specific-type ids
 * above, to the plug framework. onInitAll registers its command controls, and onCreate pushes an
 * association, a wake-up interval and configuration parameters to the device. onDoAction turns
 * incoming JSON actions into outgoing commands. Device reports arrive in onDealedDeviceCommand,
 * which maps basic, alarm, battery and multilevel sensor reports to outgoing actions and hands
 * anything it leaves unhandled to the parent class. Wake-up notifications trigger a battery status
 * request.
 */
package com.valnofen.zw.device.plugs.multilevelsensor;

import com.valnofen.json.action.ZwBatterySendAction;
import com.valnofen.json.action.ZwConfigurationGetAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwLuminanceReceivedAction;
import com.valnofen.json.action.ZwMultiSensorGetAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.json.action.ZwTamperAlarmReportAction;
import com.valnofen.json.action.ZwTemperatureValReceivedAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAlarmSensorCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwBatteryCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiCommandCtrl;
import com.valnofen.local.device.zw.commands.ZwMultiLevelSensorV7;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV2;
import com.valnofen.utils.ByteUtils;

import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId= 0x010F, productId= 0x1001, productType= 0x0800, specificType= 0x021F)
public class ZwFibaroMotionDetectorPlug extends ZwDevMultiLevelSensorNoSpecificPlug
{
	private String TAG = "ZwFibaroMotionDetectorPlug";
	
	/**
	 * Configuration parameter numbers, each cast to a byte when sent, so they stay within 0..255;
	 * for example 0x3c is 60 and 0x18 is 24.
	 */
	private static int PARAM_TEMP_THRESHOLD 						= 	0x003c;
	private static int PARAM_TEMP_MEASURING_INTERVAL 				= 	0x003e;
	private static int PARAM_TEMP_REPORT_INTERVAL					= 	0x0040;
	private static int PARAM_ILLUMINATION_THRESHOLD 				=	0x0028;
	private static int PARAM_ILLUMINATION_REPORT_INTERVAL 			=	0x002a;
	private static int PARAM_TAMPER_MODE 							= 	0x0018;
	
	/**
	 * Values written in onCreate: the wake-up interval is 12*60*60 = 43200, and the two 60*60
	 * intervals are 3600.
	 */
	private static int VALUE_WAKE_UP_INTERVAL 						= 	12*60*60;
	private static int VALUE_TEMP_THRESHOLD 						= 	10;
	private static int VALUE_TEMP_MEASURING_INTERVAL 				= 	60*60;
	private static int VALUE_TEMP_REPORT_INTERVAL 					= 	0;
	private static int VALUE_ILLUMINATION_THRESHOLD 				= 	200;
	private static int VALUE_ILLUMINATION_REPORT_INTERVAL 			= 	60*60;
	private static int VALUE_TAMPER_MODE 							= 	0x00;
	
	/**
	 * One configuration control is shared by onCreate, onDoAction and getConfiguration, so each
	 * set or request on it is sent before the next one overwrites it.
	 */
	private ZwConfigurationCmdCtrlV1 		mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
	protected ZwAlarmSensorCmdCtrlV1		mZwAlarmSensorCmdCtrlV1 = new ZwAlarmSensorCmdCtrlV1();
	private ZwBasicCmdCtrl					mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
	protected ZwAssociationCmdCtrlV1 		mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCtrlV1();
	protected ZwWakeUpCmdCtrlV2			mZwWakeUpCmdCtrlV2 = new ZwWakeUpCmdCtrlV2();
	protected ZwMultiCommandCtrl 			mZwMultiCommandCtrl = new ZwMultiCommandCtrl();
	protected ZwMultiLevelSensorV7 			mZwMultiLevelSensorV7 = new ZwMultiLevelSensorV7();
	protected ZwBatteryCmdCtrlV1 			mZwBatteryCmdCtrlV1 = new ZwBatteryCmdCtrlV1();
	
	@Override
	protected void onInitAll() 
	{
		// The parent's setup runs first, and these eight controls are then registered alongside
		// whatever it adds.
		super.onInitAll();
		
		addCommandControl(mConfigurationCmdCtrlV1);
		addCommandControl(mZwAlarmSensorCmdCtrlV1);
		addCommandControl(mZwBasicCmdCtrl);
		addCommandControl(mZwAssociationCmdCmdCtrlV1);
		addCommandControl(mZwWakeUpCmdCtrlV2);
		addCommandControl(mZwMultiCommandCtrl);
		addCommandControl(mZwMultiLevelSensorV7);
		addCommandControl(mZwBatteryCmdCtrlV1);
		
	}
	@Override
	protected void onCreate(boolean isNewDevice) 
	{
	
		// The association is set and sent before any configuration parameter.
		mZwAssociationCmdCmdCtrlV1.setAssociation(0x02, 0x01);
		sendCommand(mZwAssociationCmdCmdCtrlV1,false);
	
		// Tamper mode is written with the one-value form of setConfigurationCmd, unlike the
		// two-byte parameters below.
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_TAMPER_MODE,(byte)VALUE_TAMPER_MODE);
		sendCommand(mConfigurationCmdCtrlV1,true);
		
		mZwWakeUpCmdCtrlV2.setWakeUpInterval(VALUE_WAKE_UP_INTERVAL);
		sendCommand(mZwWakeUpCmdCtrlV2);
		
		// ByteUtils.getBytes turns each int into a byte array, and only elements 1 and 0 are used,
		// index 1 first, as the parameter's two value bytes.
		byte[] tempThresholdInBytes = ByteUtils.getBytes(VALUE_TEMP_THRESHOLD);
		byte[] tempMeasuringInterval = ByteUtils.getBytes(VALUE_TEMP_MEASURING_INTERVAL);
		byte[] tempReportInterval = ByteUtils.getBytes(VALUE_TEMP_REPORT_INTERVAL);
		byte[] illuminationThresholdInBytes = ByteUtils.getBytes(VALUE_ILLUMINATION_THRESHOLD);
		byte[] illuminationReportInterval = ByteUtils.getBytes(VALUE_ILLUMINATION_REPORT_INTERVAL);
		
		// Each parameter is set and sent at once, because the next setConfigurationCmd call reuses
		// the same control.
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_TEMP_THRESHOLD,tempThresholdInBytes[1],tempThresholdInBytes[0]);
		sendCommand(mConfigurationCmdCtrlV1);
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_TEMP_MEASURING_INTERVAL,tempMeasuringInterval[1],tempMeasuringInterval[0]);
		sendCommand(mConfigurationCmdCtrlV1);
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_TEMP_REPORT_INTERVAL,tempReportInterval[1],tempReportInterval[0]);
		sendCommand(mConfigurationCmdCtrlV1);
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_ILLUMINATION_THRESHOLD,illuminationThresholdInBytes[1],illuminationThresholdInBytes[0]);
		sendCommand(mConfigurationCmdCtrlV1);
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_ILLUMINATION_REPORT_INTERVAL,illuminationReportInterval[1],illuminationReportInterval[0]);
		sendCommand(mConfigurationCmdCtrlV1);
		
	}

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action)
	{
		// The incoming action is put in a map under the key "ZwJsonAction", its class's simple
		// name, and attached to the multi-sensor control as extra info.
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		
		boolean sendCommand = false;
		
		// p_parameter must be an Integer, and a missing value fails with a NullPointerException on
		// unboxing. The number is truncated to a byte, so 300 becomes 44.
		if (ZwConfigurationGetAction.ACTION_NAME.equals(name))
		{
			int parameter = (Integer)action.getParameter("p_parameter");
			
			mConfigurationCmdCtrlV1.requestConfigurationCmd((byte) parameter);
			
			sendCommand = sendCommand(mConfigurationCmdCtrlV1, true);
		}
		else
		{
			// Luminance and temperature each request sensor info and the current level for that
			// type, and the multi-sensor control is sent for any p_type. Every non-configuration
			// action, this one included, then goes to the parent, whose result is returned.
			if (ZwMultiSensorGetAction.ACTION_NAME.equals(name))
			{
				mZwMultiSensorCmdCtrl.setExtraInfo(OriginalZwJsonActionMap);
				
				int type = (Integer)action.getParameter("p_type");
				if(type == ZwMultiSensorGetAction.LUMINANCE){
					mZwMultiSensorCmdCtrl.requestSensorInfo();
					multiSensorRequestCurrentLevel((byte)ZwMultiSensorGetAction.LUMINANCE);
				}
				if(type == ZwMultiSensorGetAction.TEMPERATURE){
					mZwMultiSensorCmdCtrl.requestSensorInfo();
					multiSensorRequestCurrentLevel((byte)ZwMultiSensorGetAction.TEMPERATURE);
				}
				sendCommand(mZwMultiSensorCmdCtrl);
			}
			
			sendCommand = super.onDoAction(name, action);
		}
		
		return sendCommand;
	}
	
	@Override
	protected boolean onDealedDeviceCommand(byte cmdId,byte cmdMth, ZwBaseCmdControl ctrl) 
	{
		boolean isDone = false;
		
		// cmdId and cmdMth are signed bytes, so command classes above 0x7F are matched through
		// byte casts: (byte)0x9C is -100 and (byte)0xFFFFFF80 is -128.
		switch(cmdId)
		{
			
			case (byte)0x20 ://32 ZwBasic
				if(cmdMth == (byte)0x01) // current values
				{					
					// The value held by the basic control becomes a sensor alarm report action.
					int value = mZwBasicCmdCtrl.getSetValue();
					//Report SensorAlarm
					ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
					action.setValue(value);
					sendAction(action);				
					
					isDone = true;
				}	
			case (byte)0x9C ://-100 ZwSetAlarmReport
				if(cmdMth == (byte)0x02) // current values
				{					
					// For alarm report method 0x02, the current sensor node's state is forwarded
					// as a tamper alarm action.
					int value = mZwAlarmSensorCmdCtrlV1.findCurSensorNode().getSensorState();
					//Report TamperAlarm
					ZwTamperAlarmReportAction action = new ZwTamperAlarmReportAction();
					action.setValue(value);
					sendAction(action);				
					
					isDone = true;
				}	
				break;	
			case (byte)0xFFFFFF80 : //128 ZwSayBatteryStatus
				if(cmdMth == (byte)0x03) // current values
				{	
					// For battery method 0x03, the battery control's status is forwarded as a
					// battery action.
					int value = mZwBatteryCmdCtrlV1.getBatteryStatus();
					//Report BatteryStatus
					ZwBatterySendAction action = new ZwBatterySendAction();
					action.setValue(value);
					sendAction(action);					
					
					isDone = true;
				}
			case (byte)0x31: //49 ZwSetMultiSensor
				if(cmdMth == (byte)0x05) // current values
				{
					// The current node's type selects a temperature or luminance action carrying
					// its value. A null node or any other type sends nothing but still marks the
					// report as handled.
					ZwMultiSensorCmdCtrl.SensorNode node = mZwMultiLevelSensorV7.findCurrentSensorNode();
					if(node != null){
						switch(node.getType()){
						case ZwMultiSensorCmdCtrl.SENSOR_TYPE_TEMPERATURE : // temperature
							//Report Temperature
							ZwTemperatureValReceivedAction temperatureAction = new ZwTemperatureValReceivedAction(node.getValue());
							sendAction(temperatureAction);	
							break;
						case ZwMultiSensorCmdCtrl.SENSOR_TYPE_LUMINANCE : // luminance
							//Report Luminance
							ZwLuminanceReceivedAction luminanceAction = new ZwLuminanceReceivedAction(node.getValue());
							sendAction(luminanceAction);
							break;
						}
					}
					isDone = true;
				}
				break;

		}
		
		// Only commands not marked done above reach the parent handler.
		if(!isDone)
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl); 
		
		return isDone;
	}
	
	@Override
	public List<String> getPlugActionList() 
	{
		// Returns the parent's list unchanged.
		List<String> retList = super.getPlugActionList();	
		return retList;
	}

	/**
	 * Prepares a battery request on the battery control and returns whatever sendCommand reports.
	 */
	public boolean RequestBatteryStatus() 
	{
		mZwBatteryCmdCtrlV1.requestBatteryStatus();
		return sendCommand(mZwBatteryCmdCtrlV1);
	}	

	
	@Override
	public void onWakeupNotification() 
	{
		//Request Battery status 
		RequestBatteryStatus();
	}
	
	/**
	 * Sends read requests, one after another on the shared configuration control, for the five
	 * two-byte parameters written in onCreate. The calling thread is blocked for about 400 ms by
	 * the two pauses.
	 */
	public void getConfiguration(){
		
		//Temperature Threshold
		mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)PARAM_TEMP_THRESHOLD);
		sendCommand(mConfigurationCmdCtrlV1);
		threadSleep(200);
		//Temperature Measuring Interval
		mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)PARAM_TEMP_MEASURING_INTERVAL);
		sendCommand(mConfigurationCmdCtrlV1);
		threadSleep(200);
		//Temperature Report Interval
		mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)PARAM_TEMP_REPORT_INTERVAL);
		sendCommand(mConfigurationCmdCtrlV1);
		//Illumination Threshold
		mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)PARAM_ILLUMINATION_THRESHOLD);
		sendCommand(mConfigurationCmdCtrlV1);
		//Illumination Report Interval
		mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)PARAM_ILLUMINATION_REPORT_INTERVAL);
		sendCommand(mConfigurationCmdCtrlV1);
		
	}
    /**
     * Pauses the calling thread for time milliseconds; an interruption ends the pause early and is
     * printed rather than passed on.
     */
    private void threadSleep(int time)
    {
    	try{
    		Thread.sleep(time);
    	}catch(InterruptedException e){
    		e.printStackTrace();
    	}
    }

}
