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
import com.valnofen.lyt.radiosecurity.database.RSDatabase;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.storageImage.history.HistoryRecDBController;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

/**
 * 
 *this class initializes the database controllers after an unlink.
 */
public class DbControllerInizializatorAfterUnlink {

	/**this method initializes the device related database controllers.
	 * this is synchronized so that concurrent calls can't overlap.
	 * it differs from {@link DbControllerInitializator#initAllDatabases() initAllDatabases()} because 
	 * password, scenario, server data, special days, wifi and user databases are kept.
	 */
	public static synchronized void initAllDatabases(){
		
		// Only device-related stores are reset here. Password, scenario, server data, special
		// days, wifi, UID-independent user data and protocol-server notifications are left as they
		// were.
		RuleDBController.initData();
		ZWdbController.initData();
		UIDDBController.initData();
		ZBdbController.initData();
		OnBoardDevicedbController.initData();
		FoscamDBController.initData();	
		DLinkDBController.initData();
		DropcamDBController.initData();
		HistoryRecDBController.initData();
		DeviceHistoryControllerV2.initData();
		RSDatabase.getInstance().initData();
		LedeDbController.getInstance().clear();
		
		// Notifications and events are reset last, after every device store has been cleared.
		NotificationController.initData();
		EventController_V2.initData();

	}
}
