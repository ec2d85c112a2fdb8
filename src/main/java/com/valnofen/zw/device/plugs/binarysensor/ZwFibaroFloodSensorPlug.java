/*
 * Reports flood alarms for the device tagged with the annotation's identifiers. onInitAll adds
 * configuration, basic, association and multi-channel controls after base setup. Only a basic set
 * is handled here, by forwarding its value as a sensor alarm action. Every other command,
 * including multi-channel ones, is left to the base class. Another plug subclasses this without
 * changes, so edits here apply to it as well.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import android.util.Log;

import com.valnofen.json.action.ZwSensorAlarmReportAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwMultiChannelCmdCtrl;

import java.util.List;

@IZwManuFactoryDevicePlugTag(
		manufactoryId = 271,
		productId = 4097,
		productType = 2816,
		specificType = 516
		)
public class ZwFibaroFloodSensorPlug extends ZwDevRoutingBinarySensorPlug {
	
    //basic command
    private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
    private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
    protected ZwAssociationCmdCmdCtrlV1 mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
    /**
     * Its commands are not matched in onDealedDeviceCommand, so they go to the base handler.
     */
    protected ZwMultiChannelCmdCtrl mZwMultiChannelCmdCtrl = new ZwMultiChannelCmdCtrl();
    
	/**
	 * Empty, so creation adds nothing here.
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
		addCommandControl(mZwMultiChannelCmdCtrl);
      }
	  
      @Override
      public List<String> getPlugActionList() {
      	// Adds no actions of its own.
      	return super.getPlugActionList();
      }
      
      @Override
      protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
      	// Stays false unless a basic set arrives, which sends everything else to the base class.
      	boolean isDone = false;
        switch(cmdId) {
	       case ZwBasicCmdCtrl.COMMAND_ID: // basic command class
	          switch(cmdMth) {
	               case ZwBasicCmdCtrl.BASIC_SET: // basic set
	            	    
	            	    // Read from the registered basic control, not the ctrl argument.
	            	    int value = mZwBasicCmdCtrl.getSetValue();
	            	    
	            	    Log.v("flood detector alarm "+value,"flood detector alarm");
	            	    
	            	    ZwSensorAlarmReportAction action = new ZwSensorAlarmReportAction();
	            	    // The raw value is passed through without mapping, so a device sending 255
	            	    // reports 255 rather than 1.
	            	    action.setValue(value);
	            	    
	            	    sendAction(action);
	            	  
	        	        isDone = true;
				        break;
	          }
	           // Reached for non-set basic methods, with isDone still false.
	           break;
        } //switch
        
        if (!isDone)
            isDone = super.onDealedDeviceCommand(cmdId, cmdMth, ctrl); 
        
        return isDone;
}
      
      
}
