package it.takeoff.netatmo.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.capabilitycommand.LytCapabilityCommand;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.DeviceContainer;
import com.valnofen.stubs.netatmo.NetatmoServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A Netatmo thermostat of the linked account is in the hub's device list and is set from the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class NetatmoHubTest {

	private static final String USER = "casa@example.com";
	private static final String PASSWORD = "pw-netatmo";

	private NetatmoServer netatmo;
	private NetatmoServer.Module module;
	private HubTestSupport hub;

	@Before
	public void start() throws Exception {
		netatmo = NetatmoServer.start(true);
		netatmo.addAccount(USER, PASSWORD);
		module = netatmo.addThermostat(USER, "70:ee:50:00:00:01", "Casa", "04:00:00:00:00:01", "Soggiorno", 20.5);
		hub = HubTestSupport.start();
	}

	@After
	public void stop() {
		hub.stop();
		netatmo.stop();
	}

	@Test
	public void aThermostatIsListedAndItsSetPointReachesNetatmo() throws Exception {
		// a wrong password links no account; the right one links it on the hub
		assertFalse(NetatmoManager.login(USER, "not-" + PASSWORD));
		assertTrue(NetatmoManager.login(USER, PASSWORD));
		LytProtocolMobile phone = hub.login();
		// a set point waits for Netatmo's answer and reads the thermostats again
		phone.setTimeout(60000);

		LYT_ExternalModuleDevice thermostat = null;
		long end = System.currentTimeMillis() + 30000;
		while (thermostat == null) {
			if (System.currentTimeMillis() > end)
				fail("the Netatmo thermostat is not in the device list");
			Thread.sleep(500);
			for (Object o : devices(phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL),
					LytCommandGetList.EGetListDeviceType.TYPE_DEV_TERMOSTATICHEAD)) {
				if (o instanceof LYT_ExternalModuleDevice
						&& NetatmoManager.getModuleName().equals(((LYT_ExternalModuleDevice) o).getModuleInfo()))
					thermostat = (LYT_ExternalModuleDevice) o;
			}
		}

		// manual, 22.5 degrees for 60 minutes, as the thermostat dialog sends it
		LYT_CapabilityObj modes = null;
		for (LYT_CapabilityObj c : thermostat.getCapabilities().getCapabilities()) {
			if (c.geteValueName() == LYT_CapabilityObj.EValueName.MODES)
				modes = c;
		}
		modes.setCapabilityValues(new JSONArray().put("manual:22.5-60"));
		LytCapabilityCommand.ECapabilityCommandType.EXTERNAL_DEVICE.setModuleInfo(NetatmoManager.getModuleName());
		assertTrue(phone.capabilityCoomand(LytCapabilityCommand.ECapabilityCommandType.EXTERNAL_DEVICE, thermostat.getID(), modes));

		assertEquals("manual", module.getSetpointMode());
		assertEquals(22.5, module.getSetpointTemp(), 0.01);
		long inAnHour = System.currentTimeMillis() / 1000 + 3600;
		assertTrue(Math.abs(module.getSetpointEndtime() - inAnHour) < 120);
	}

	private static ArrayList<Object> devices(DeviceContainer list, LytCommandGetList.EGetListDeviceType type) {
		ArrayList<Object> devices = list != null ? list.getDeviceArrayList(type) : null;
		return devices != null ? devices : new ArrayList<Object>();
	}
}
