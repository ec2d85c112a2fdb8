/*
 * Turns incoming device commands into door/window open/close reports for the device tagged with
 * the annotation's identifiers. After base setup, onInitAll adds configuration, basic and
 * association controls. onDealedDeviceCommand reports a basic set from the basic control's value
 * and hands all other commands to the base class.
 */
package com.valnofen.zw.device.plugs.binarysensor;

import android.util.Log;

import com.valnofen.json.action.ZwDoorWindowOpenCloseReportAction;
import com.valnofen.local.device.zw.IZwManuFactoryDevicePlugTag;
import com.valnofen.local.device.zw.commands.ZwAssociationCmdCmdCtrlV1;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwBasicCmdCtrl;
import com.valnofen.local.device.zw.commands.ZwConfigurationCmdCtrlV1;

import java.util.List;

//Fibaro door & window sensor for US
@IZwManuFactoryDevicePlugTag(
		manufactoryId = 271,
		productId = 8192,
		productType = 1792,
		specificType = 513
		)
public class ZwFibaroDoorWindowSensor_US_FGK101 extends ZwDevRoutingBinarySensorPlug {
	
	    //basic command
	    private ZwBasicCmdCtrl mZwBasicCmdCtrl = new ZwBasicCmdCtrl();
	    private ZwConfigurationCmdCtrlV1 mConfigurationCmdCtrlV1 = new ZwConfigurationCmdCtrlV1();
	    protected ZwAssociationCmdCmdCtrlV1 mZwAssociationCmdCmdCtrlV1 = new ZwAssociationCmdCmdCtrlV1();
	    
		/**
		 * Left empty, so nothing extra happens on creation.
		 */
		@Override
		protected void onCreate(boolean isNewDevice) {
			
		}

		@Override
		protected void onInitAll() {
			// Base initialisation runs before this model's three controls are added.
			super.onInitAll();
			addCommandControl(mConfigurationCmdCtrlV1);
			addCommandControl(mZwBasicCmdCtrl);
			addCommandControl(mZwAssociationCmdCmdCtrlV1);
	      }
		  
	      /**
	       * Contributes no actions; the base class's list is returned unchanged.
	       */
	      @Override
	      public List<String> getPlugActionList() {
	      	return super.getPlugActionList();
	      }
	      
	      @Override
	      protected boolean onDealedDeviceCommand(byte cmdId, byte cmdMth, ZwBaseCmdControl ctrl) {
	      	// Only a basic set sets this true, so every other command, including other basic
	      	// methods, reaches the base class.
	      	boolean isDone = false;
	        switch(cmdId) {
		       case ZwBasicCmdCtrl.COMMAND_ID: // basic command class
		          switch(cmdMth) {
		               case ZwBasicCmdCtrl.BASIC_SET: // basic set
		            	    // Read from the control registered in onInitAll, not from the ctrl
		            	    // argument.
		            	    int value = mZwBasicCmdCtrl.getSetValue();
		            	    Log.v("door alarm "+value,"door alarm");
		            	    ZwDoorWindowOpenCloseReportAction action = new ZwDoorWindowOpenCloseReportAction();
		            	    // Zero means status 0 and any nonzero value means status 1, so 1 and
		            	    // 255 both report 1.
		            	    if (value==0) {
		            	    	action.setStatus(0);	
		            	    } else {
		            	    	action.setStatus(1);
		            	    }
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
