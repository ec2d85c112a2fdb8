/*
 * Reports open/close state for the device tagged with the annotation's identifiers, accepting both
 * alarm-class reports and basic sets. Alarm commands read the current node of the alarm control
 * and send a sensor alarm action for type 6 only. Basic sets read the basic control's value and
 * send a door/window status action. onInitAll registers all four controls after base setup, and
 * unhandled commands fall back to the base class.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import android.util.Log;

import com.valnofen.json.action.ZwDoorWindowOpenCloseReportAction;
import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAlarmCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwAlarmCmdCtrlV2;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;

import java.util.List;

@IZwManuFactoryDevicePlugTag(
		manufactoryId = 271 /*Fibaro */,
		productId = 4096  /*id 0x1000 */,
		productType = 1794,
		specificType = 513
		)
public class ZwFibaroDoorWindowSensorPlug3 extends ZwDevRoutingBinarySensorPlug {
	
    //basic command
    private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
    private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
    protected ZwAssociationCmdCmdCtrlV1 mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
    /**
     * The node read in the alarm branch comes from this V2 control, even though the case label
     * uses the V1 command id.
     */
    private ZwAlarmCmdCtrlV2 alarmCmdV2 = new ZwAlarmCmdCtrlV2();
    
	/**
	 * Empty, so no extra work is done on creation.
	 */
	@Override
	protected void onCreate(boolean isNewDevice) {
		
	}

	@Override
	protected void onInitAll() {
		super.onInitAll();
		addCommandControl(mConfigurationCmdCtrlV1);
		addCommandControl(mZwBasicCmdCtrl);
		addCommandControl(mZwAssociationCmdCmdCtrlV1);
		addCommandControl(alarmCmdV2);
      }
	  
      @Override
      public List<String> getPlugActionList() {
      	// Adds no actions; the base class's list is returned as is.
      	return super.getPlugActionList();
      }
      
      @Override
      protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
      	boolean isDone = false;
        switch(cmdId) {
        
	        // Marked handled for every alarm-class command, whether or not a node exists or its
	        // type is 6, so these commands never reach the base class.
	        case ZwAlarmCmdCtrlV1.COMMAND_ID: // alarm command class
	        {
	        	ZwAlarmCmdCtrlV2.AlarmNode an = alarmCmdV2.findCurAlarmNode();
	        	if(an!=null) {
	        		Log.d("Dexzwave","ZwAlarmCmdCtrlV2 fibaro door/win alarm Event " + an.getZwAlarmEvent() + " alrm type " + an.getZwAlarmType());
	        
	        		// Any other alarm type is logged but sends nothing.
	        		if(an.getZwAlarmType()==6 /* Fibaro door sensor sends the  alarm type  6 if the alarm is  open close event*/) {
			    
	        			ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
	        			// Event 0x16 maps to value 1, and any other type-6 event, such as 0x17,
	        			// maps to 0.
	        			action.setValue(an.getZwAlarmEvent()==0x16 /* Fibaro door sensor sends 22 if the alarm is open*/ ? 1 : 0);
	        			sendAction(action);
	        		}
	        	}
		        	
		        isDone = true;
		        break;	
	        }
		       case ZwBasicCmdCtrl.COMMAND_ID: // basic command class
		          switch(cmdMth) {
		               case ZwBasicCmdCtrl.BASIC_SET: // basic set
		            	    
		            	    // Taken from the registered basic control rather than the ctrl
		            	    // argument; 0 gives status 0, and 1 or 255 gives status 1.
		            	    int value = mZwBasicCmdCtrl.getSetValue();
		            	    
		            	    Log.v("door alarm "+value,"door alarm");
		            	    
		            	    ZwDoorWindowOpenCloseReportAction action = new ZwDoorWindowOpenCloseReportAction();
		            	    if (value==0) {
		            	    	action.setStatus(0);	
		            	    } else {
		            	    	action.setStatus(1);
		            	    }
		            	    
		            	    sendAction(action);
		            	  
		        	        isDone = true;
						        // Leaves the inner switch only; the next break leaves the outer
						        // one with isDone still false for non-set basic methods.
						        break;
		          }
	           break;
        } //switch
        
        // Unhandled basic methods and every other command class go to the base class.
        if (!isDone)
            isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl); 
        
        return isDone;
}


      
}
