package com.valnofen.lyt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnofen.lyt.event.database.EventController_V2;
import com.valnofen.lyt.event.database.EventSender;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.LytLocalHttpServer;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.password.database.passwordDbController;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.ZWaveLearningControl;
import com.valnofen.lyt.protocol.commands.serverregistration.ServerRegistrationControl;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdate;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdateRom;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.scenario.database.database;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.stubs.zwave.ZwaveControllerChip;
import com.valnofen.stubs.zwave.ZwaveNode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the hub (LytCentralService) in a Robolectric test with @Config(application =
 * LytApplication.class), serving on 127.0.0.1 on a free port, and gives phone-side protocols
 * logged in to it over loopback. The hub's local password is reset to its default at start, and it
 * starts with no scenarios and no cloud registration of an earlier test; at stop, the events it has
 * not sent are dropped.
 */
public class HubTestSupport {

	public static final String LOCALHOST = "127.0.0.1";

	private ServiceController<LytCentralService> service;
	private int port;

	/** Starts the hub with its HTTP server on a free port. */
	public static HubTestSupport start() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return start(port);
	}

	/** Starts the hub with its HTTP server on the given port. */
	public static HubTestSupport start(int port) {
		System.setProperty("lyt.hosts", LOCALHOST);
		HubTestSupport hub = new HubTestSupport();
		hub.port = port;
		System.setProperty(LytLocalHttpServer.PORT_PROPERTY, String.valueOf(hub.port));
		// the scenario store (its cache and its database handle) is a singleton that outlives the
		// test's application: kept, it would hand the scenarios of an earlier test's hub on to this one
		forget(ScenarioDBController.class, "myInstance");
		forget(database.class, "myInstance");
		// so are the cloud data (code, owner, servers) and the registration state kept from them
		forget(com.valnofen.lyt.serverdata.database.database.class, "mInstance");
		forget(ServerDatadbController.class, "controller");
		forget(ServerRegistrationControl.class, "istance");
		// and the firmware and ROM updates that the cloud of an earlier test gave
		set(CheckUpdate.class, "UPDATE_AVAILABLE", false);
		CheckUpdateRom.setStatus(null);
		hub.service = Robolectric.buildService(LytCentralService.class).create();
		passwordDbController.getInstance().setLocalPassword(defaultPassword());
		return hub;
	}

	/** Drops the singleton kept in the static field, so that the hub makes it anew for this test. */
	private static void forget(Class<?> cls, String field) {
		set(cls, field, null);
	}

	private static void set(Class<?> cls, String field, Object value) {
		try {
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String defaultPassword() {
		return LYT_Utilities.getDefaultPassword();
	}

	public int getPort() {
		return port;
	}

	/** Phone-side protocol logged in with the hub's default password. */
	public LytProtocolMobile login() throws LytException {
		return login(defaultPassword());
	}

	/** Phone-side protocol logged in with the given password; LytException if refused. */
	public LytProtocolMobile login(String password) throws LytException {
		ApplicationContext.CurrentImpiantiObj = new LYTMobileImpiantiObj("hub", LOCALHOST, port, password,
				LYTMobileImpiantiObj.DUMMY_USERNAME, LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_LOCAL.typeID, "1",
				LYTMobileImpiantiObj.DUMMY_EXTRA_INFO, LYTMobileImpiantiObj.DUMMY_MAC_ADDR);
		return LytProtocol.getProtocolMobile(LOCALHOST, port, "local", null);
	}

	/** Waits, up to 30 s, until the condition holds; fails the test if it does not. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/**
	 * Registers the hub on the cloud account from the phone, as the settings screen's "Register"
	 * does, and gives the hub's registration status once the registration has ended.
	 */
	public ServerRegistrationControl.ServerStatus register(String user, String password) throws Exception {
		final LytProtocolMobile phone = login();
		assertTrue(phone.registerLytOnServer(user, password));
		final ServerRegistrationControl.ServerStatus[] status = new ServerRegistrationControl.ServerStatus[1];
		waitFor("the end of the registration", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				status[0] = phone.getServerRegistrationStatus();
				return status[0].controllerStatus == ServerRegistrationControl.ERegistrationActionStatus.IDLE;
			}
		});
		return status[0];
	}

	/** Learning from the phone; the node's button is pressed until it is in the network and the hub reports the device learnt. */
	public static LYT_ZWDeviceObj include(LytProtocolMobile phone, ZwaveNode node) throws Exception {
		assertTrue(phone.startZWaveLearningAddMode());
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (!ZwaveControllerChip.getInstance().isIncluded(node))
				node.pressButton();
			LytCommandLearningControl.ZwaveGetStatusResponse status = phone.getZWaveLearningModeStatus();
			if (status != null && status.eZwaveStatus == ZWaveLearningControl.EZwaveStateMachine.STATUS_DONE) {
				assertTrue(status.device != null);
				return status.device;
			}
			Thread.sleep(500);
		}
		fail("the device was not learnt");
		return null;
	}

	/** A ZigBee device at the address, put in as the hub's learning does it. */
	public static LYT_ZBDeviceObj zigbeeDevice(int address, LYT_ENTITY_TYPE type) {
		long id = ZBdbController.getInstance().addNewZBDeviceToDB(address, type.type_code, 0x00124B0000000000L + address);
		return ZBdbController.getInstance().getZbDevInDb((int) id);
	}

	/** The device's capability that runs the action. */
	public static LYT_CapabilityObj output(LYT_ZBDeviceObj dev, int actionId) {
		for (LYT_CapabilityObj c : dev.getCapabilities().getCapabilitiesArray())
			if (LYT_CapabilityObj.OUTPUT.equals(c.getIO()) && c.getActionID() == actionId)
				return c;
		throw new AssertionError("no output " + actionId);
	}

	/** A scenario that switches the plug on and off, saved from the phone as its scenario screen saves it; returns it as the hub keeps it. */
	public static LYT_ScenarioObj plugScenario(LytProtocolMobile phone, String name, LYT_ZBDeviceObj plug) throws Exception {
		LYT_ScenarioObj scenario = new LYT_ScenarioObj();
		scenario.setDescription(name);
		scenario.addAction(plug.getID(), plug.getLYTDeviceType().type_code, plug.getProtocolType(),
				output(plug, LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION.action_code),
				output(plug, LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.DEACTIVATION.action_code), "plug");
		assertTrue(phone.addScenarioObj(scenario));
		for (LYT_ScenarioObj s : ScenarioDBController.getInstance().getScenaries())
			if (name.equals(s.getDescription()))
				return s;
		throw new AssertionError("no scenario " + name);
	}

	/** Stops the hub and starts it again, as after a power cut: its databases stay, its queue of events to send is lost. */
	public void restart() {
		service.destroy();
		dropQueuedEvents();
		service = Robolectric.buildService(LytCentralService.class).create();
	}

	public void stop() {
		service.destroy();
		dropQueuedEvents();
		// the event database outlives the test too: a later hub's start would queue these again
		for (LYT_EventObj_V2 unsent : EventController_V2.getInstance().get_event_to_send())
			EventController_V2.getInstance().setEventSent(unsent);
	}

	/**
	 * The event queue is a singleton that outlives the test: the events this hub has not sent (it
	 * knows no cloud) would go to the cloud of a later test.
	 */
	private static void dropQueuedEvents() {
		try {
			Field f = EventSender.class.getDeclaredField("eventSendList");
			f.setAccessible(true);
			List<?> unsent = (List<?>) f.get(EventSender.getInstance());
			synchronized (unsent) {
				unsent.clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
