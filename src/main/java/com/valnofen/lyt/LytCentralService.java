package com.valnofen.lyt;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dratara.android.service.LocalDeviceService;
import com.lanrotix.codelab.demo.NestController;
import com.valnofen.lyt.Device_History.codev2.DeviceHistoryCloud;
import com.valnofen.lyt.Device_History.codev2.DeviceHistoryReporter;
import com.valnofen.lyt.alarm.AlarmHandler;
import com.valnofen.lyt.capacitivekeys.database.DatabaseOnBoardDevices;
import com.valnofen.lyt.event.database.EventController_V2;
import com.valnofen.lyt.event.database.EventDateControllerThread;
import com.valnofen.lyt.event.database.EventSender;
import com.valnofen.lyt.foscam.streaming.LiveManager;
import com.valnofen.lyt.localserver.connection.incoming.discovery.LytDiscoveryServer;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.LytLocalHttpServer;
import com.valnofen.lyt.notifications.NotificationController;
import com.valnofen.lyt.notifications.system.SystemNotificationsController;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.password.database.passwordDbController;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolSession;
import com.valnofen.lyt.protocol.eleps.WeatherUtility;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.protocolserver.commands.central.CentalServerPollingvEleps;
import com.valnofen.lyt.protocolserver.commands.central.CentralServerPolling;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdate;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdateRom;
import com.valnofen.lyt.radiosecurity.RadioSecurityController;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.rule.engine.RuleEngineController;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.sensordisconnection.SensorDisconnectionHandler;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.serverdata.database.ServerListHandler;
import com.valnofen.lyt.user.database.UserListDBController;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lyt.utilities.SdCardChecker;
import com.valnofen.lyt.wifi.database.wifiDbController;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.LYT_ZwaveModule;
import com.valnofen.lyt.zwave.ZwaveModuleThread;
import com.valnofen.lyt.zwave.database.ZWdbController;
import com.valnofen.zigbeedemo.CapacitorKeyReader;

import java.util.ArrayList;
import java.util.Arrays;

import it.takeoff.netatmo.devices.NetatmoManager;
import it.torrinor.hardware.AlytHardware;

/**
 * Avvio dell'hub: registra i receiver di LytApplication, crea i database, le sessioni e il
 * protocollo centrale, poi il server HTTP locale (quello che chiama il telefono) e la risposta alla
 * ricerca UDP. onDestroy ferma tutto.
 */
public class LytCentralService extends Service {

	private LYT_Log log = new LYT_Log(LytCentralService.class);

	private LytLocalHttpServer httpServer;
	private LytDiscoveryServer discoveryServer;
	private ZwaveModuleThread zwaveModuleThread;
	/** the radio-security chip is started once per process */
	private static Thread radioSecurityStart;
	private volatile boolean cloudPollingOn;
	private Thread cloudPolling;

	@Override
	public void onCreate() {
		super.onCreate();
		AlytHardware.hwVersion = AlytHardware.EHardwareVersion.HUB_4G;
		LytApplication app = (LytApplication) getApplication();
		app.registerConnectivityChanges();
		app.registerToBatteryUpdateInfo();
		app.registerDateChange();
		LytApplication.setStartTime();

		// database
		passwordDbController.getInstance();
		ServerDatadbController.getInstance();
		// no server list yet (a fresh hub): the flavour's default server, until the downloader gives a list
		if (ServerDatadbController.getInstance().GetAvailableServer().isEmpty())
			ServerListHandler.getInstance().init_elements(new ArrayList<String>(Arrays.asList(ServerDatadbController.getInstance().get_default())));
		wifiDbController.getInstance();
		UserListDBController.getInstance();
		RuleDBController.getInstance();
		ScenarioDBController.getInstance();
		NotificationController.getInstance();
		EventController_V2.getInstance();
		// the events not sent before the hub stopped go to the cloud too
		for (LYT_EventObj_V2 unsent : EventController_V2.getInstance().get_event_to_send())
			EventSender.getInstance().addEvent(unsent);
		ZWdbController.getInstance();
		ZBdbController.getInstance();
		DatabaseOnBoardDevices.getInstance().init();
		// the UTC time that events fall back to when the clock is unset
		EventDateControllerThread.getInstance();

		LytProtocolSession.getInstance();
		LytProtocol.getProtocolCentral();

		// device stacks: ZigBee, Z-Wave, radio security and its alarms
		startService(new Intent(this, LocalDeviceService.class));
		CapacitorKeyReader.start();
		LYT_ZwaveModule.getIstance();
		zwaveModuleThread = new ZwaveModuleThread();
		zwaveModuleThread.start();
		if (radioSecurityStart == null) {
			final RadioSecurityController radioSecurity = RadioSecurityController.getInstance();
			radioSecurityStart = new Thread(new Runnable() {
				public void run() {
					radioSecurity.start(getApplicationContext());
				}
			}, "RadioSecurityStart");
			radioSecurityStart.start();
		}
		AlarmHandler.getInstance().startCheckAlarm();

		try {
			httpServer = new LytLocalHttpServer();
			httpServer.start();
			CentralServerPolling.setServInterface(httpServer);
			CentalServerPollingvEleps.setServInterface(httpServer);

			discoveryServer = new LytDiscoveryServer(httpServer.getListeningPort());
			discoveryServer.start();
		} catch (Exception e) {
			log.print("local server not started: " + e.getMessage());
		}

		// cameras' live images; with the SD card in, SdCardChecker starts ImagesAutoDelete
		LiveManager.getIstance();
		SdCardChecker.getInstance();
		// external modules and the clock's weather
		NetatmoManager.getInstance();
		NestController.getInstance();
		WeatherUtility.getInstance().updateWeatherPeriodically();
		// events, notifications, history and rules
		EventSender.getInstance();
		SystemNotificationsController.getInstance();
		SensorDisconnectionHandler.getInstance();
		DeviceHistoryReporter.getInstance();
		RuleEngineController.getInstance();

		// cloud: polling of the commands that the cloud relays to this hub, the firmware checks asked
		// for, and the history uploads once the hub has its code
		cloudPollingOn = true;
		cloudPolling = new Thread("cloud polling") {
			@Override
			public void run() {
				LytProtocolServerCentral cloud = null;
				String cloudCode = null;
				int tout = CentalServerPollingvEleps.getDefaultCommunicationTimeoutInMilliseconds();
				while (cloudPollingOn) {
					try {
						String code = ServerDatadbController.getInstance().GetCodeID();
						if (code.equals("0"))
							throw new LytException("hub not registered");
						if (cloud == null || !code.equals(cloudCode)) {
							cloud = new LytProtocolServerCentral(code, null);
							cloudCode = code;
							DeviceHistoryCloud.getInstance(code);
						}
						if (CheckUpdate.checkFwUpdateNow()) {
							String version = LYT_Utilities.getAppVersionName(getApplicationContext());
							cloud.checkUpdate(version);
							CheckUpdateRom.setStatus(cloud.checkRomUpdate(version, Build.DISPLAY));
						}
						LytProtocolServerCentral.PollingElepsResult r = cloud.pollingvEleps(10000, tout + 10000);
						tout = r.mNextCommTimeout;
						if (!r.mRegistered)
							Thread.sleep(tout);
					} catch (LytException e) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException ie) {
						}
					} catch (InterruptedException e) {
					}
				}
			}
		};
		cloudPolling.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		cloudPollingOn = false;
		if (cloudPolling != null)
			cloudPolling.interrupt();
		if (zwaveModuleThread != null)
			zwaveModuleThread.stopRunning();
		CapacitorKeyReader.stop();
		if (discoveryServer != null)
			discoveryServer.stop();
		if (httpServer != null)
			httpServer.stop();
		LytApplication app = (LytApplication) getApplication();
		app.unregisterReceiver(app.connectivityStatusReceiver);
		app.unregisterReceiver(app.batteryLevelReceiver);
		app.unregisterReceiver(app.chargeInfoReceiver);
		app.unregisterReceiver(app.dataChangedReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
