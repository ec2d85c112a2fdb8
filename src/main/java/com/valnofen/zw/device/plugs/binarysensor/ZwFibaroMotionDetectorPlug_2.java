/*
 * Drives one motion-sensing node type: it registers command controls, pushes a fixed configuration
 * when the node is created, turns incoming reports into JSON actions, and serves a few JSON
 * requests. onInitAll registers the controls that the node's messages are matched against.
 * onCreate then sends, in order, the association, tamper mode, wake-up interval and five threshold
 * or interval settings, all through one shared configuration control. Incoming device commands
 * reach onDealedDeviceCommand, which reads the parsed value back from a control and emits an
 * action, handing anything not marked done to the superclass. Each wake-up notification triggers a
 * battery request, and its report comes back through the same dispatcher.
 */
package com.valnofen.zw.device.plugs.binarysensor;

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
import com.valnofen.zw.device.plugs.multilevelsensor.ZwDevMultiLevelSensorNoSpecificPlug;

import it.torrinor.messages.DebugMessages;

import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(manufactoryId = 271, productId = 4097, productType=2049, specificType = 0x021f)
public class ZwFibaroMotionDetectorPlug_2 extends ZwDevMultiLevelSensorNoSpecificPlug
{
	
	/**
	 * Configuration parameter numbers. Each is cast to a byte when sent, which keeps its value
	 * here because all of them are below 128.
	 */
	private static int PARAM_TEMP_THRESHOLD = 60;
	private static int PARAM_TEMP_MEASURING_INTERVAL = 62;
	private static int PARAM_TEMP_REPORT_INTERVAL = 64;
	private static int PARAM_ILLUMINATION_THRESHOLD = 40;
	private static int PARAM_ILLUMINATION_REPORT_INTERVAL = 42;
	private static int PARAM_TAMPER_MODE = 24;
	
	
	/**
	 * Wake-up interval in seconds: 43200 / 3600 = 12 hours.
	 */
	private static int VALUE_WAKE_UP_INTERVAL = 43200;
	
	/**
	 * Values that onCreate writes to the parameters above. Each is split into two bytes before
	 * sending, except VALUE_TAMPER_MODE, which goes out as a single byte.
	 */
	private static int VALUE_TEMP_THRESHOLD = 10;
	private static int VALUE_TEMP_MEASURING_INTERVAL = 3600;
	private static int VALUE_TEMP_REPORT_INTERVAL = 0;
	private static int VALUE_ILLUMINATION_THRESHOLD = 200;
	private static int VALUE_ILLUMINATION_REPORT_INTERVAL = 3600;
	private static int VALUE_TAMPER_MODE = 0;
	
	
	
	private String TAG = ZwFibaroMotionDetectorPlug_2.class.getSimpleName();
	
	/**
	 * Every configuration write and read in this class shares this one control, so each request is
	 * set up immediately before its own send, and the next set reuses the same object.
	 */
	private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1=new ZwConfigurationCmdCtrlV1();
	
	protected ZwAlarmSensorCmdCtrlV1 mZwAlarmSensorCmdCtrlV1 = new ZwAlarmSensorCmdCtrlV1();
	
	private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
	
	protected ZwAssociationCmdCtrlV1 mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCtrlV1();
	
	protected ZwWakeUpCmdCtrlV2 mZwWakeUpCmdCtrlV2 = new ZwWakeUpCmdCtrlV2();
	
	protected ZwMultiCommandCtrl mZwMultiCommandCtrl = new ZwMultiCommandCtrl();
	
	protected ZwMultiLevelSensorV7 mZwMultiLevelSensorV7 = new ZwMultiLevelSensorV7();
	
	protected ZwBatteryCmdCtrlV1 mZwBatteryCmdCtrlV1 = new ZwBatteryCmdCtrlV1();
	
	@Override 
	protected void onInitAll() {
		// The superclass runs first, so the inherited controls are registered before the ones
		// added below.
		super.onInitAll();
		
		addCommandControl(this.mConfigurationCmdCtrlV1);
		addCommandControl(this.mZwAlarmSensorCmdCtrlV1);
		addCommandControl(this.mZwBasicCmdCtrl);
		addCommandControl(this.mZwAssociationCmdCmdCtrlV1);
		addCommandControl(this.mZwWakeUpCmdCtrlV2);		
		addCommandControl(this.mZwMultiCommandCtrl);
		addCommandControl(this.mZwMultiLevelSensorV7);
		addCommandControl(this.mZwBatteryCmdCtrlV1);
	}
	
	@Override
	protected void onCreate(boolean isNewDevice) 
	{	
		//1.设置关联组
		this.mZwAssociationCmdCmdCtrlV1.setAssociation(2, 1);
		this.sendCommand(this.mZwAssociationCmdCmdCtrlV1, false);
		
		// 2. 设置Tamper Mode
		this.mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_TAMPER_MODE, (byte)VALUE_TAMPER_MODE);
		// Tamper mode uses the one-byte overload, unlike the two-byte writes for the threshold and
		// interval parameters below.
		this.sendCommand(this.mConfigurationCmdCtrlV1, true);
		
		
		
		// 3.设置wake up 时间间隔, 12小时
		this.mZwWakeUpCmdCtrlV2.setWakeUpInterval(VALUE_WAKE_UP_INTERVAL);
		this.sendCommand(this.mZwWakeUpCmdCtrlV2);
		
		// Only entries 1 and 0 of each array are used below, passed in that order as the two bytes
		// of the parameter value. A value therefore has to fit in those two positions; 3600, for
		// example, needs both bytes, and which half sits at which index depends on
		// ByteUtils.getBytes.
		byte[] tempThresholdInBytes = ByteUtils.getBytes(VALUE_TEMP_THRESHOLD);
		byte[] tempMeasuringInterval = ByteUtils.getBytes(VALUE_TEMP_MEASURING_INTERVAL); // 3600秒
		byte[] tempReportInterval = ByteUtils.getBytes(VALUE_TEMP_REPORT_INTERVAL);
		
		byte[] illuminationThresholdInBytes = ByteUtils.getBytes(VALUE_ILLUMINATION_THRESHOLD);
		byte[] illuminationReportInterval = ByteUtils.getBytes(VALUE_ILLUMINATION_REPORT_INTERVAL); // 照度报告时间间隔为3600秒		
		
		
		// 4. 设置温度 threshold
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_TEMP_THRESHOLD, tempThresholdInBytes[1], tempThresholdInBytes[0]);
		this.sendCommand(this.mConfigurationCmdCtrlV1);		
		
		// 5. 设置temp measuring interval
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_TEMP_MEASURING_INTERVAL, tempMeasuringInterval[1], tempMeasuringInterval[0]);
		this.sendCommand(this.mConfigurationCmdCtrlV1);	
		
		// 6. 设置temp report interval
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_TEMP_REPORT_INTERVAL, tempReportInterval[1], tempReportInterval[0]);
		this.sendCommand(this.mConfigurationCmdCtrlV1);	
		
		// 7. 设置照度 threshold
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_ILLUMINATION_THRESHOLD, illuminationThresholdInBytes[1], illuminationThresholdInBytes[0]);
		this.sendCommand(this.mConfigurationCmdCtrlV1);	
		
		
		//8.设置照度报告时间间隔
		mConfigurationCmdCtrlV1.setConfigurationCmd((byte)PARAM_ILLUMINATION_REPORT_INTERVAL, illuminationReportInterval[1], illuminationReportInterval[0]);
		this.sendCommand(this.mConfigurationCmdCtrlV1);	
	}
	

	@Override
	protected boolean onDoAction(String name, ZwJsonAction action) {
		
		// Wraps the incoming action in a map keyed by the simple name of ZwJsonAction. It is
		// attached to the multi-sensor control as extra info when a sensor reading is requested.
		HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
		
		OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
		
		boolean isDealed;
		
		if(ZwConfigurationGetAction.ACTION_NAME.equals(name))
		{
			// Unboxing requires p_parameter to be present and an Integer. The byte cast keeps only
			// the low 8 bits, so 200 would become -56.
			int p = (Integer)action.getParameter("p_parameter");
			
			this.mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)p);
			
			// A configuration read is handled entirely here. The superclass is not consulted, and
			// the send result becomes the return value.
			isDealed = this.sendCommand(this.mConfigurationCmdCtrlV1, true);
		}
		else
		{
			if(ZwMultiSensorGetAction.ACTION_NAME.equals(name))
			{
				this.mZwMultiSensorCmdCtrl.setExtraInfo(OriginalZwJsonActionMap);
				
				// Only the luminance and temperature types queue a request. Any other type adds
				// nothing before the send below.
				int type = (Integer)action.getParameter("p_type");
				
				if(type == ZwMultiSensorGetAction.LUMINANCE)
				{
					this.mZwMultiSensorCmdCtrl.requestSensorInfo();
					this.multiSensorRequestCurrentLevel((byte)ZwMultiSensorGetAction.LUMINANCE);
				}
				
				if(type == ZwMultiSensorGetAction.TEMPERATURE)
				{
					this.mZwMultiSensorCmdCtrl.requestSensorInfo();					
					this.multiSensorRequestCurrentLevel((byte)ZwMultiSensorGetAction.TEMPERATURE);
				}						
				this.sendCommand(this.mZwMultiSensorCmdCtrl);
			}
			
			// Every action name except the configuration read reaches the superclass, including a
			// multi-sensor get already handled above, and the superclass result is returned.
			isDealed = super.onDoAction(name, action);
		}
		
		return isDealed;
	}
	
	@Override
	protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
		// isDone decides whether the superclass dispatcher also runs. It stays false for command
		// ids or methods that no case below accepts.
		boolean isDone = false;
		switch(cmdId)
		{
			case ZwBatteryCmdCtrlV1.COMMAND_ID: // battery
				if (cmdMth == ZwBatteryCmdCtrlV1.BATTERY_REPORT) 
				{
					int batteryStatus = this.mZwBatteryCmdCtrlV1.getBatteryStatus();
					
					ZwBatterySendAction action = new ZwBatterySendAction();
					
					action.setValue(batteryStatus);
					
					this.sendAction(action);
					
					isDone = true;
 				}
			case ZwMultiSensorCmdCtrl.COMMAND_ID: // multilevel sensor
				if( cmdMth == ZwMultiSensorCmdCtrl.SENSOR_MULTILEVEL_REPORT)
				{
					// The current node is read from the multilevel sensor V7 control. A null node
					// or an unlisted sensor type sends no action, but the report still counts as
					// handled.
					ZwMultiSensorCmdCtrl.SensorNode node = this.mZwMultiLevelSensorV7.findCurrentSensorNode();
					if(node != null)
					{
						switch(node.getType())
						{
							
							case ZwMultiSensorCmdCtrl.SENSOR_TYPE_TEMPERATURE: // temperature
								ZwTemperatureValReceivedAction temperatureAction = new ZwTemperatureValReceivedAction(node.getValue());
								this.sendAction(temperatureAction);
								break;
							case ZwMultiSensorCmdCtrl.SENSOR_TYPE_LUMINANCE: // luminance
								ZwLuminanceReceivedAction luminanceAction = new ZwLuminanceReceivedAction(node.getValue());
								this.sendAction(luminanceAction);
								break;
							default:
								break;
						
						}
					}
										
					isDone = true;
				}
				break;
			case ZwBasicCmdCtrl.COMMAND_ID: // basic
				if (cmdMth == ZwBasicCmdCtrl.BASIC_SET) 
				{
					// The Basic Set value is forwarded unchanged as a sensor alarm value.
					int value = this.mZwBasicCmdCtrl.getSetValue();
					
					ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
					
					action.setValue(value);
					
					this.sendAction(action);
					isDone = true;
				}
			case ZwAlarmSensorCmdCtrlV1.COMMAND_ID: // alarm sensor
				if(cmdMth == ZwAlarmSensorCmdCtrlV1.SENSOR_ALARM_REPORT)
				{
					// The value is the sensor state of the alarm control's current node. It is
					// written to the debug log and then sent as a tamper alarm.
					int value = this.mZwAlarmSensorCmdCtrlV1.findCurSensorNode().getSensorState();
					
					DebugMessages.getInstance().addMessage("[RUNNING] - " + "Alarm: " + value);
					
					ZwTamperAlarmReportAction action = new ZwTamperAlarmReportAction();
					
					action.setValue(value);
					
					this.sendAction(action);
					isDone = true;
				}
				break;
			
				
		}
		
		// Only commands not marked done reach the superclass, so a report handled here is not
		// processed a second time.
		if( !isDone)
		{
			isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl);
		}
		
		return isDone;
	}
	
	@Override
	public List<String> getPlugActionList() {
		// Returns the inherited action list without adding any entries.
		List<String> actions = super.getPlugActionList();
		
		return actions;
	}
	
	
	/**
	 * Returns what sendCommand reports for the battery request. The reply is handled by the
	 * battery case of onDealedDeviceCommand.
	 */
	public boolean RequestBatteryStatus()
	{		
		this.mZwBatteryCmdCtrlV1.requestBatteryStatus();		
		return this.sendCommand(this.mZwBatteryCmdCtrlV1);
	}
	@Override
	public void onWakeupNotification() {
		this.RequestBatteryStatus();
	}
	
	/**
	 * Requests five configuration parameters one after another through the shared control and
	 * collects no replies. The two pauses after the first and second requests block the caller for
	 * about 400 ms.
	 */
	public void getConfiguration()
	{
		// 1. 获取温度threshold的配置值
		this.mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)ZwFibaroMotionDetectorPlug_2.PARAM_TEMP_THRESHOLD);
		this.sendCommand(this.mConfigurationCmdCtrlV1);
		
		threadSleep(200);
		
		// 2. 获取temp measuring interval的配置值
		this.mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)ZwFibaroMotionDetectorPlug_2.PARAM_TEMP_MEASURING_INTERVAL);
		this.sendCommand(this.mConfigurationCmdCtrlV1);	
				
		threadSleep(200);
		
		// 3. 获取temp report
		this.mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)ZwFibaroMotionDetectorPlug_2.PARAM_TEMP_REPORT_INTERVAL);
		this.sendCommand(this.mConfigurationCmdCtrlV1);
		
		// 4. 获取照度threshold
		this.mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)ZwFibaroMotionDetectorPlug_2.PARAM_ILLUMINATION_THRESHOLD);
		this.sendCommand(this.mConfigurationCmdCtrlV1);
		
		// 5. 获取照度报告时间间隔
		this.mConfigurationCmdCtrlV1.requestConfigurationCmd((byte)ZwFibaroMotionDetectorPlug_2.PARAM_ILLUMINATION_REPORT_INTERVAL);
		this.sendCommand(this.mConfigurationCmdCtrlV1);
	}
	
	/**
	 * Pauses the calling thread for the given number of milliseconds. An interruption ends the
	 * pause early; the stack trace is printed and the method returns normally.
	 */
	private void threadSleep(int time)
	{
		try {   
             Thread.sleep(time);   
         } catch (InterruptedException e) {   
             e.printStackTrace();   
         }   
	}
		

}
