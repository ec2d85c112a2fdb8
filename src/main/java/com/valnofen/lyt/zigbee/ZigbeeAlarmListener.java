/*
 * Creates per-sensor listeners for ZigBee IAS zone commands and turns their two alarm bits into
 * sensor events. addListener builds an AlarmListener bound to a stored device id and keeps it in a
 * list. alarmed1 marks the sensor as alive and records the first bit. alarmed2 records the second
 * bit, generates ALLARME if either bit is set or RIPOSO if both are clear, then saves the combined
 * on/off state.
 */
package com.valnofen.lyt.zigbee;

import com.bralerex.netcommand.zb.ZBZoneIASCmds;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.zigbee.database.ZBdbController;

import java.util.ArrayList;

public class ZigbeeAlarmListener  {

	private static ZigbeeAlarmListener instance;
	
	/**
	 * Holds every listener created; nothing in this class removes entries.
	 */
	private ArrayList<AlarmListener> allist=new ArrayList<AlarmListener>();
	
	private ZigbeeAlarmListener(){}
	
	public synchronized static ZigbeeAlarmListener getInstance(){
		if (instance==null){
			instance=new ZigbeeAlarmListener();
		}
		
		return instance;
	}
	/**
	 * A repeated id gets a separate listener with its own alarm bits.
	 */
	public synchronized  AlarmListener addListener(int id){
		AlarmListener rVal = new AlarmListener(id);
		allist.add(rVal);
		return rVal;
	}
	
	public class AlarmListener implements ZBZoneIASCmds.ZBZoneIASListener {

		int id;
		
		boolean alarm1;
		boolean alarm2;
		
		AlarmListener(int id){this.id=id;}
		
		@Override
		public void alarmed1(boolean set_param, boolean is_detect, int device_id) {

				// The device is looked up by the id given at creation; the device_id argument is
				// not used.
				LYT_ZBDeviceObj zbdev=ZBdbController.getInstance().getZbDevInDb(id);

				if (zbdev!=null){
					
					// intanto notifichiamo il sensore vivo
					SensorDisconnectionHandler.getInstance().sensorCommunication(zbdev, Event_V2_Generator.callerType.ZIGBEE, zbdev.getLYTDeviceType());
					
					MyLog.v("zigbee", "Dex received alarm1 from sensor " + id + " " + is_detect);
					alarm1 = is_detect;				
				}
			
		}


		@Override
		public void alarmed2(boolean set_param, boolean is_detect, int id) {
			
			LYT_ZBDeviceObj zbdev=ZBdbController.getInstance().getZbDevInDb(this.id);

			if (zbdev!=null){
				
				MyLog.v("zigbee", "Dex received alarm2 from sensor " + this.id + " " + is_detect);
				alarm2 = is_detect;				
			} else { return; }

			// Example: alarm1 true from an earlier alarmed1 and alarm2 false here gives ALLARME
			// and a saved state of true; alarm1 stays false until alarmed1 first reports a
			// detection.
			if (alarm1 == false && alarm2 == false) {
				
				Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbdev, LYT_EventObj_V2.TipoEvento.RIPOSO);
				
			} else {
						
				Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zbdev, LYT_EventObj_V2.TipoEvento.ALLARME);		
			}
			
			ZBdbController.getInstance().set_Last_Saved_ON_OFF_state(this.id, alarm1 || alarm2);
			
		}

		@Override
		public void lowBattery(int id) {}

		@Override
		public void tampered(boolean set_param, int id) {
			// Tamper reports are only logged; no event is generated and no state changes.
			MyLog.v("zigbee", "Dex received tamper from sensor " + this.id + " " + set_param);			
		}

		@Override
		public void trouble(int id) {}

		@Override
		public void acFault(int id) {}

		@Override
		public void other(int attributeMask, int id) {}
		
	}
	
}
