/*
 * Handles the flood sensor tagged with the annotation's identifiers on top of the generic
 * alarm-sensor plug, using one alarm control added in onInitAll. onDoAction turns a
 * get-alarm-status request into an alarm status command sent through that control.
 * onDealedDeviceCommand turns alarm reports into sensor alarm actions. Commands of any other
 * class, and unsupported commands, also send an alive action.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import com.valnofen.json.action.ZwGetAlarmStatusAction;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.json.action.ZwSensorAlive;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAlarmCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.zw.device.plugs.alarmsensor.ZwAlarmSensorNoSpecificPlug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@IZwManuFactoryDevicePlugTag(
		manufactoryId = 271,
		productId = 4098,
		productType = 2817,
		specificType = 516
		)
public class ZwFibaroFloodSensor_FGFS101 extends ZwAlarmSensorNoSpecificPlug{

    /**
     * Shared by the request path in onDoAction and the report path in onDealedDeviceCommand.
     */
    protected ZwAlarmCmdCtrlV1 mZwAlarmCmdCtrlV1 =  new  ZwAlarmCmdCtrlV1();
    
	@Override
	protected void onCreate(boolean isNewDevice) {
		
	}
	@Override
	protected void onInitAll() {
		super.onInitAll();
		addCommandControl(mZwAlarmCmdCtrlV1);
      }
      
      @Override
      protected boolean onDoAction(String name,ZwJsonAction action) {
      	boolean isDone = false;
      	// The originating action is stored under its simple class name key, ZwJsonAction, and
      	// attached as extra info before the request is sent.
      	HashMap<String,Object> OriginalZwJsonActionMap = new HashMap<String, Object>();
      	OriginalZwJsonActionMap.put(ZwJsonAction.class.getSimpleName(), action);
            // Any other action name leaves isDone false and is not passed to the base class's
            // onDoAction.
            if(ZwGetAlarmStatusAction.ACTION_NAME.equals(name)) {
	            mZwAlarmCmdCtrlV1.setExtraInfo(OriginalZwJsonActionMap);
	            mZwAlarmCmdCtrlV1.requestAlarmStatus((byte) 3);
	            // The result is whatever sendCommand returns for the prepared control.
	            isDone = sendCommand(mZwAlarmCmdCtrlV1);
            }
            
    	return isDone;
    }
      
      @Override
      protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
      	boolean isDone = false;
        switch(cmdId) {
           case ZwAlarmCmdCtrlV1.COMMAND_ID: { // alarm command class
	           switch(cmdMth) {
	             // Only method 5 is handled; other alarm-class methods leave isDone false and go
	             // to the base class.
	             case 5/*Alarm_Report*/:{
	            	    ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
	            	    int type = mZwAlarmCmdCtrlV1.findCurAlarmNode().getAlarmType();
	            	    int level = mZwAlarmCmdCtrlV1.findCurAlarmNode().getLevel();
	            	    // Type 5 sets value 1 and type 0 sets value 0; for any other type, for
	            	    // example 3, setValue is never called, yet the action is still sent.
	            	    if (type == 5)
	            	    {
	            	    	action.setValue(1);
	            	    }else if (type==0)
	            	    {
	            	    	action.setValue(0);
	            	    }
	            	    sendAction(action);
	        	        isDone = true;
	            	    break;
	             }
	           }
	           break;
           }
           // Any non-alarm command first sends an alive action, then, since isDone stays false, is
           // also passed to the base class.
           default: {
        	   ZwSensorAlive action = new ZwSensorAlive();
        	   sendAction(action);
           }	
        } //switch
        
        if (!isDone)
            isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl); 
        
        return isDone;
  }
	  

		  @Override
		  public List<String> getPlugActionList() {
		        // Returns a new list holding only this entry, without the base class's actions.
		        List<String> retList = new ArrayList<String>();
		        retList.add("GET_ALARM_STATUS");
		  	   return retList;
		  }
		  
		  @Override
		  protected void onNotSupportedCommand() {
			  // Base handling runs first, then an alive action is sent.
			  super.onNotSupportedCommand();
	        	ZwSensorAlive action = new ZwSensorAlive();
	        	   sendAction(action);
		  }
}
