/*
 * Device plug for an alarm sensor that configures the node when it is created, turns incoming JSON
 * action names into outgoing Z-Wave commands, and turns the device's reports into JSON actions.
 * Each field holds one command controller. onInitAll registers them so that incoming frames are
 * parsed into them. onCreate and onDoAction reuse the same instances: they prepare a request on a
 * controller and then send it. onDealedDeviceCommand reads the parsed report back out of the
 * matching controller and emits an action through sendAction. Anything it leaves unhandled goes to
 * the superclass.
 */
package com.valnofen.zw.device.plugs.alarmsensor;

import android.util.Log;

import com.valnofen.json.action.ZwAlarmSoundStatusAction;
import com.valnofen.json.action.ZwBatteryGetAction;
import com.valnofen.json.action.ZwBatterySendAction;
import com.valnofen.json.action.ZwConfigurationGetAction;
import com.valnofen.json.action.ZwGetAlarmStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.json.action.ZwWakeUpIntervalGetAction;
import com.valnofen.json.action.ZwWakeUpIntervalSendAction;
import com.valnofen.json.action.ZwWakeUpIntervalSetAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAlarmCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAlarmCmdCtrlV2;
import com.valnofen.local.device.zw.commands.ZwAlarmSensorCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCtrlV2;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwBatteryCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiChannelCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwMultiSensorCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV1;
import com.valnofen.objects.ZwUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The annotation carries the manufacturer, product and type identifiers that this plug is tagged
 * with.
 */
@IZwManuFactoryDevicePlugTag(manufactoryId=0x010F, productId =0x1002, productType=0x0C02, specificType=0x0206 )
public class ZwFibaroSomkeSensor_FGSS001V2 extends ZwAlarmSensorNoSpecificPlug {

	 	/**
	 	 * Each controller keeps the last request prepared on it and the last report parsed into
	 	 * it. A controller must also be added in onInitAll, or reports for its command class will
	 	 * not reach it.
	 	 */
	 	protected ZwAlarmSensorCmdCtrlV1 mZwAlarmSensorCmdCtrlV1 = new ZwAlarmSensorCmdCtrlV1();
	    protected ZwMultiSensorCmdCtrl mZwMultiSensorCmdCtrl = new ZwMultiSensorCmdCtrl();
	    protected ZwAssociationCmdCtrlV2 mZwAssociationCmdCtrlV2 = new ZwAssociationCmdCtrlV2();
	    protected ZwMultiChannelCmdCtrl mZwMultiChannelCmdCtrl = new ZwMultiChannelCmdCtrl();
	    protected ZwWakeUpCmdCtrlV1 mZwWakeUpCmdCtrlV1 = new ZwWakeUpCmdCtrlV1();
	    protected ZwBatteryCmdCtrlV1 mZwBatteryCmdCtrlV1 = new ZwBatteryCmdCtrlV1();
	    protected ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
	    protected ZwConfigurationCmdCtrlV1 mConfigurationCmd = new ZwConfigurationCmdCtrlV1();
	    protected ZwAlarmCmdCtrlV2 mZwAlarmCmdCtrlV2 = new ZwAlarmCmdCtrlV2();
    
	 
	    /**
	     * Runs the association step first and then three configuration writes. All of them are
	     * sent with a false second argument, while the action handlers pass true.
	     */
	    protected void onCreate(boolean isNewDevice) {
	    	
	    	// Association adds the local controller's node to the device's association group, so
	    	// the device sends its unsolicited reports there.
	    	mZwAssociationCmdCtrlV2.setAssociation(ZwUtils.ZW_LOCAL_ASSOCIATION_GROUP_ID, ZwUtils.ZW_LOCAL_DEVICE_NODE_ID);
	    	sendCommand(mZwAssociationCmdCtrlV2, false);
	    	
	    	// The same configuration controller is reused for all three writes. Each
	    	// setConfigurationCmd replaces the pending frame, so it must be sent before the next
	    	// one is prepared.
	    	mConfigurationCmd.setConfigurationCmd((byte)0x05, (byte)0xFF);
	    	sendCommand(mConfigurationCmd, false);
	    	// The bytes after the parameter number are the value bytes. This call therefore
	    	// carries a two-byte value, where the previous call carried one byte.
	    	mConfigurationCmd.setConfigurationCmd((byte)0x0A, (byte)0X00, (byte)0X14);
	    	sendCommand(mConfigurationCmd, false);
	    	mConfigurationCmd.setConfigurationCmd((byte)0X01, (byte)0X00, (byte)0X04);
	    	sendCommand(mConfigurationCmd, false);
	    }
	    

	    /**
	     * Calls the superclass first so that its controllers are registered, then adds this plug's
	     * own.
	     */
	    protected void onInitAll() {
	        super.onInitAll();
	        addCommandControl(mZwMultiSensorCmdCtrl);
	        addCommandControl(mZwAlarmSensorCmdCtrlV1);
	        addCommandControl(mZwAssociationCmdCtrlV2);
	        addCommandControl(mZwMultiChannelCmdCtrl);
	        addCommandControl(mZwWakeUpCmdCtrlV1);
	        addCommandControl(mZwBatteryCmdCtrlV1);
	        addCommandControl(mZwBasicCmdCtrl);
	        addCommandControl(mConfigurationCmd);
	        addCommandControl(mZwAlarmCmdCtrlV2);
	    }
	    
	    /**
	     * Prepares an alarm-sensor get on the shared controller and returns sendCommand's result.
	     * bSend is forwarded unchanged as the second argument to sendCommand.
	     */
	    public boolean requestAlarmStatus(boolean bSend) {
	        mZwAlarmSensorCmdCtrlV1.requestAlarmSensorStatus((byte) 1);
	        return sendCommand(mZwAlarmSensorCmdCtrlV1, bSend);
	    }
	    
	    public boolean requestBatteryStatus(boolean bSend) {
	        mZwBatteryCmdCtrlV1.requestBatteryStatus();
	        return sendCommand(mZwBatteryCmdCtrlV1, bSend);
	    }
	    
	    /**
	     * Dispatches on the action name. The map holds the originating JSON action keyed by
	     * ZwJsonAction's simple name and is attached only in the two wake-up branches. An
	     * unrecognised name returns false without consulting the superclass.
	     */
	    protected boolean onDoAction(String action, ZwJsonAction json) {
	        boolean ret = false;
	        HashMap<String, Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
	        OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), json);
	        if (ZwBatteryGetAction.ACTION_NAME.equals(action)) {
	            ret = requestBatteryStatus(true);
	        } else if (ZwGetAlarmStatusAction.ACTION_NAME.equals(action)) {
	            ret = requestAlarmStatus(true);
	        } else if(ZwWakeUpIntervalGetAction.ACTION_NAME.equals(action)) {
	        	mZwWakeUpCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
	        	mZwWakeUpCmdCtrlV1.requestWakeUpInterval();
	        	ret = sendCommand(mZwWakeUpCmdCtrlV1);
	        } else if(ZwWakeUpIntervalSetAction.ACTION_NAME.equals(action)) {
	        	mZwWakeUpCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
	        	// The unboxing cast throws NullPointerException if p_seconds is missing, and
	        	// ClassCastException if it is not an Integer.
	        	int seconds = (Integer) json.getParameter("p_seconds");
	        	mZwWakeUpCmdCtrlV1.setWakeUpInterval(seconds);
	        	// The set is followed at once by a get, so the device reports the interval it
	        	// actually stored. That report is what the WAKE_UP_INTERVAL_REPORT case turns into
	        	// an action. This branch returns true whatever the two sends return.
	        	sendCommand(mZwWakeUpCmdCtrlV1);
	        	mZwWakeUpCmdCtrlV1.requestWakeUpInterval();
	        	sendCommand(mZwWakeUpCmdCtrlV1);
	        	ret = true;
	        } else if(ZwConfigurationGetAction.ACTION_NAME.equals(action)) {
	            int parameter = (Integer) json.getParameter("p_parameter");
	            // The parameter number is narrowed to a byte, so a value such as 300 is sent as
	            // 44.
	            mConfigurationCmd.requestConfigurationCmd((byte)parameter);
	            ret = sendCommand(mConfigurationCmd, true);
	        }
	        return ret;
	    }
	    
	    /**
	     * cmd is the command class and mth is the command within it. The method returns true once
	     * an action has been emitted; otherwise super.onDealedDeviceCommand decides the result.
	     */
	    protected boolean onDealedDeviceCommand(byte cmd, byte mth, ZwBaseCmdControl ctrl) {
	        boolean isDone = false;
	        switch (cmd) {
	            case ZwBatteryCmdCtrlV1.COMMAND_ID:
	                if (mth == ZwBatteryCmdCtrlV1.BATTERY_REPORT) {
	                    int btVal = mZwBatteryCmdCtrlV1.getBatteryStatus();
	                    Log.v("zwave", "battery " + btVal);
	                    ZwBatterySendAction batSend = new ZwBatterySendAction();
	                    batSend.setValue(btVal);
	                    sendAction(batSend);
	                    isDone = true;
	                }
	                
	            case ZwAlarmSensorCmdCtrlV1.COMMAND_ID:
	            	if( mth == ZwAlarmSensorCmdCtrlV1.SENSOR_ALARM_REPORT) {
	            		// The sensor state comes from the node that the controller stored when it
	            		// parsed the report, not from the frame bytes.
	            		int value = mZwAlarmSensorCmdCtrlV1.findCurSensorNode().getSensorState();
	            		Log.v("zwave","zwaveZwAlarmSensorCmdCtrlV1 smoke");
	            		ZwSensorAlarmReportAction senAction = new ZwSensorAlarmReportAction();
	            		senAction.setValue(value);
	            		sendAction(senAction); 
	            		isDone = true;
	            	}
	            	break;	
	                
	            case ZwWakeUpCmdCtrlV1.COMMAND_ID:
	            	if(mth == ZwWakeUpCmdCtrlV1.WAKE_UP_INTERVAL_REPORT) {
	            		int wakeUpinterval = mZwWakeUpCmdCtrlV1.getTimeInterval();
	                    ZwWakeUpIntervalSendAction wakeUpIntervalSendAction = new ZwWakeUpIntervalSendAction();
	                    wakeUpIntervalSendAction.setTime(wakeUpinterval);
	                    sendAction(wakeUpIntervalSendAction);
	                    isDone = true;
	            	}
	            	break;
	            	
	            case ZwBasicCmdCtrl.COMMAND_ID:
	            		if(mth == ZwBasicCmdCtrl.BASIC_SET ) {
	            			ZwAlarmSoundStatusAction senAction = new ZwAlarmSoundStatusAction();
	            			int value = mZwBasicCmdCtrl.getSetValue();
	                        // The Basic value is reduced to two statuses: 0 stays 0, and any other
	                        // value, for example 0x63, becomes 255.
	                        if (value == 0) {
	                            senAction.setStatus(0);
	                        } else {
	                            senAction.setStatus(255);
	                        }
	                        sendAction(senAction);
	                        isDone = true;
	            		}
	            			
	            break;
    
	            case ZwAlarmCmdCtrlV1.COMMAND_ID:
	        		
	        		if(mth == ZwAlarmCmdCtrlV1.ALARM_REPORT) {
	        			ZwAlarmSoundStatusAction senAction2 = new ZwAlarmSoundStatusAction();
	        			// The alarm event is read from the V2 controller's current alarm node. A
	        			// nonzero event maps to status 255 and zero maps to 0.
	        			int alarmValue = mZwAlarmCmdCtrlV2.findCurAlarmNode().getZwAlarmEvent();
	        			boolean isSound = alarmValue != 0;
	        			if (!isSound) {
	        				senAction2.setStatus(0);
	        			} else {
	        				senAction2.setStatus(255);
	        			}
	        				
	        			sendAction(senAction2);
	                    isDone = true;	
	        			
	        		}
	        	break;   			

	            default:
	                break;
	        }
	        // The superclass sees only commands that no case above turned into an action.
	        if (!isDone) {
	            isDone = super.onDealedDeviceCommand(cmd, mth, ctrl);
	        }
	        return isDone;
	    }
	    
	    @Override
	    public List<String> getPlugActionList() {
	        List<String> retList = new ArrayList<String>();
	        retList.add("GET_BATTERY");
	        retList.add("GET_ALARM_STATUS");
	        retList.add("GET_TEMPERATURE");
	        return retList;
	    }
	    
	    


}
