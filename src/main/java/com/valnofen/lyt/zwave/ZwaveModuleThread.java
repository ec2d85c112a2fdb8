/*
 * Polls the Z-Wave module once a minute for energy and wattage readings from every
 * smart-energy-switch and wall-plug device stored in the Z-Wave database. The run loop sleeps
 * first and then queries, so each cycle is a one-minute wait followed by a pass over the devices.
 * stopRunning only sets a flag that the loop checks between cycles. Replies go to a listener whose
 * callback does nothing.
 */
package com.valnofen.lyt.zwave;

import com.valnofen.json.action.ZwGetEnergyAction;
import com.valnofen.json.action.ZwGetWattAction;
import com.valnofen.lyt.central.dispatcher.ResultListener;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.ArrayList;

public class ZwaveModuleThread extends Thread {
	
	/**
	 * 1 * 1000 * 60 = 60,000 ms, the one-minute gap before each poll.
	 */
	private final int TIMEOUT = 1*1000*60;
	private boolean stopThread = false;
	
	public ZwaveModuleThread() {
		super();
		super.setName("ZwaveModuleThread");
	}
	
	@Override
	public void run() {
		super.run();
		while(!stopThread){
			try {
				// The sleep comes before the query, so the first poll runs one minute after the
				// thread starts.
				sleep(TIMEOUT);
				GetState();
			} catch (InterruptedException e) {
				// An interrupt only skips the poll for this cycle; the loop keeps going unless
				// stopThread has been set.
				e.printStackTrace();
			}
		}
	}
	
	private ResultListener lis = new ResultListener() {
		
		@Override
		public void verifyAction(LYT_ActionSuperObj actionToTheThread) {
			
		}
	};
	
	private void GetState(){
		ZWdbController zwdc = ZWdbController.getInstance();
		
		ArrayList<LYT_ZWDeviceObj> zw = zwdc.getGroupZwDevInDb(ConstantValueLYT.LYT_ENTITY_TYPE.SMART_ENERGY_SWITCH.type_code);
		// Both device types are merged into one list so a single pass covers them; each device
		// then gets two requests.
		zw.addAll(zwdc.getGroupZwDevInDb(ConstantValueLYT.LYT_ENTITY_TYPE.WALL_PLUG.type_code));
		
		for (LYT_ZWDeviceObj lyt_ZWDeviceObj : zw) {
			//Get actual state of the node
			ZwGetEnergyAction action = new ZwGetEnergyAction();
			action.setDevId(lyt_ZWDeviceObj.getID());
			LYT_ZwaveModule.getIstance().feedAction(action, lis);
			MyLog.i("ZwaveModuleThread", "ZwGetEnergyAction sent");
			
			ZwGetWattAction wattAction = new ZwGetWattAction();
			wattAction.setDevId(lyt_ZWDeviceObj.getID());
			LYT_ZwaveModule.getIstance().feedAction(wattAction, lis);
			MyLog.i("ZwaveModuleThread", "ZwGetWattAction sent");
		}
		
	}
	
	public void stopRunning(){
		//Stop the thread and exit
		stopThread = true;
	}
}
