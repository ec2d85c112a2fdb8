/*
 * Polls the battery every five seconds on a background thread, which the first getInstance call
 * starts. It queues an SNPower notification on SystemNotificationsController when the charging
 * status flips, or when the level changes to a value below the low threshold. The starting state
 * is queued once, before the first wait.
 */
package com.valnofen.lyt.notifications.system;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocolserver.commands.central.SystemNotification;

public class SNPowerController {
	
	private static SNPowerController sInstance = null;
	/**
	 * A level change is reported only when the new reading is below this value: with a baseline of
	 * 15, a reading of 9 is sent and a reading of 12 is not.
	 */
	private static final int BATTERY_LOW_THRESHOLD = 10;
	
	private SNPowerController(){
		
	}
	
	private Thread mSNPowerThread = new Thread (new Runnable() {
		
		@Override
		public void run() {
			
			boolean send_update = false;
			
			boolean last_charging_status;
			int last_battery_level;
			last_charging_status = LytApplication.BatteryInfo.isCharging();
			last_battery_level = LytApplication.BatteryInfo.getBattery_level();
			// Forces the first pass to queue the starting readings before any sleep happens.
			send_update = true;
			
			while(true){
				
				if(send_update){
					SystemNotificationsController.getInstance().addSystemNotification
						(new SystemNotification.SNPower(last_battery_level, last_charging_status));
				}
				
				try {				
					Thread.sleep(5000);					
				} catch (Exception e) {
					
				}
				
				// check
				send_update = false;
				int battery_level = LytApplication.BatteryInfo.getBattery_level();
				boolean charging_status = LytApplication.BatteryInfo.isCharging();
			
				if(battery_level != last_battery_level){
					if(battery_level < BATTERY_LOW_THRESHOLD){
						send_update = true;
					}
				}
				
				if(charging_status != last_charging_status)
					send_update = true;
				
				// if we have to do something set new values
				if(send_update){
					// The baseline moves only when an update is sent. So after a drop from 15 to
					// 12 the baseline stays 15, and a later reading of 9 is still compared against
					// 15.
					last_battery_level = battery_level;
					last_charging_status = charging_status;
				}
			}			
		}
	});
	
	/**
	 * Synchronized so that only one instance and one polling thread are created; the thread is
	 * started right after construction.
	 */
	public static synchronized SNPowerController getInstance(){
		
		if(sInstance == null){
			sInstance = new SNPowerController();
			sInstance.mSNPowerThread.start();
		}
		
		return sInstance;		
	}

}
