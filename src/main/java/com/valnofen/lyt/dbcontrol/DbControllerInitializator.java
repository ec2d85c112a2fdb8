/*
 * Wipes the app's stored data by calling each listed controller's static initData in turn, then
 * initData on the RSDatabase singleton and clear on the LedeDbController singleton, and afterwards
 * removes the saved wifi MAC from preferences. For the D-Link store, initData deletes the whole
 * DB_lyt_dlink.db file through the application context.
 */
package com.valnofen.lyt.dbcontrol;

import com.valnofen.lyt.Device_History.codev2.DeviceHistoryControllerV2;
import com.valnofen.lyt.capacitivekeys.database.OnBoardDevicedbController;
import com.valnofen.lyt.dlink.database.DLinkDBController;
import com.valnofen.lyt.dropcam.database.DropcamDBController;
import com.valnofen.lyt.event.database.EventController_V2;
import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.notifications.NotificationController;
import com.valnofen.lyt.password.database.passwordDbController;
import com.valnofen.lyt.protocolserver.notificationutilis.database.notificationDBcontroller;
import com.valnofen.lyt.radiosecurity.database.RSDatabase;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.specialdays.database.specialDaysDbController;
import com.valnofen.lyt.storageImage.history.HistoryRecDBController;
import com.valnofen.lyt.user.database.UserListDBController;
import com.valnofen.lyt.utilities.IpUtils;
import com.valnofen.lyt.wifi.database.wifiDbController;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

/**
 *this class initializes all database controllers.
 */
public class DbControllerInitializator {
	
	/**this method initializes all database controllers.
	 * this is synchronized so that concurrent calls can't overlap.
	 */
	public static synchronized void initAllDatabases(){
		// The calls run one after another on the calling thread, so an exception thrown by any of
		// them stops the sequence and leaves every later store untouched.
		NotificationController.initData();
		EventController_V2.initData();
		passwordDbController.initData();
		RuleDBController.initData();
		ScenarioDBController.initData();
		ServerDatadbController.initData();
		specialDaysDbController.initData();
		wifiDbController.initData();
		ZWdbController.initData();
		UIDDBController.initData();
		ZBdbController.initData(); 
		OnBoardDevicedbController.initData();
		FoscamDBController.initData();
		// DLinkDBController.initData only deletes the file; the D-Link database helper keeps its
		// cached singleton and its static connection field as they were.
		DLinkDBController.initData();
		DropcamDBController.initData();
		UserListDBController.initData();
		notificationDBcontroller.initData();
		HistoryRecDBController.initData();
		DeviceHistoryControllerV2.initData();
		RSDatabase.getInstance().initData();
		LedeDbController.getInstance().clear();
		
		
		try{
			// Any exception raised while clearing the stored wifi MAC is caught and dropped, so it
			// does not leave the method from this step.
			IpUtils.deleteWifiMacFromPrefs();
		}catch (Exception e){
			
		}
		String x = null;
		x.length();

	}

}
