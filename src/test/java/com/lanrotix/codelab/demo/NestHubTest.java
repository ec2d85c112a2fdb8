package com.lanrotix.codelab.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.capabilitycommand.LytCapabilityCommand;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.DeviceContainer;
import com.valnofen.stubs.nest.NestServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Nest devices of the linked account are in the hub's device list and the thermostat is set from the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class NestHubTest {

	private NestServer nest;
	private NestServer.Thermostat thermostat;
	private HubTestSupport hub;

	@Before
	public void start() throws Exception {
		nest = NestServer.start(true);
		String token = nest.addAccount("Casa");
		thermostat = nest.addThermostat(token, "nest-therm-1", "Soggiorno", 19.5);
		nest.addSmokeCoAlarm(token, "nest-protect-1", "Cucina");
		// the account linked earlier
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(NestController.KEY_ACCESS_TOKEN, token).commit();
		hub = HubTestSupport.start();
	}

	@After
	public void stop() {
		hub.stop();
		nest.stop();
	}

	@Test
	public void theDevicesAreListedAndTheSetPointReachesNest() throws Exception {
		LytProtocolMobile phone = hub.login();

		LYT_ExternalModuleDevice device = null;
		int alarms = 0;
		long end = System.currentTimeMillis() + 30000;
		while (device == null) {
			if (System.currentTimeMillis() > end)
				fail("the Nest thermostat is not in the device list");
			Thread.sleep(500);
			DeviceContainer list = phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL);
			for (Object o : devices(list, LytCommandGetList.EGetListDeviceType.TYPE_DEV_TERMOSTATICHEAD)) {
				if (o instanceof LYT_ExternalModuleDevice && NestController.getModuleName().equals(((LYT_ExternalModuleDevice) o).getModuleInfo()))
					device = (LYT_ExternalModuleDevice) o;
			}
			alarms = 0;
			for (Object o : devices(list, LytCommandGetList.EGetListDeviceType.TYPE_DEV_SMOKE_DETECTOR)) {
				if (o instanceof LYT_ExternalModuleDevice && NestController.getModuleName().equals(((LYT_ExternalModuleDevice) o).getModuleInfo()))
					alarms++;
			}
		}
		// the smoke side and the CO side of the alarm
		assertEquals(2, alarms);

		// heat at 22 degrees, as the Nest thermostat dialog sends it
		LYT_CapabilityObj modes = null;
		for (LYT_CapabilityObj c : device.getCapabilities().getCapabilities()) {
			if (c.geteValueName() == LYT_CapabilityObj.EValueName.MODES)
				modes = c;
		}
		modes.setCapabilityValues(new JSONArray().put("heat:22.0"));
		LytCapabilityCommand.ECapabilityCommandType.EXTERNAL_DEVICE.setModuleInfo(NestController.getModuleName());
		assertTrue(phone.capabilityCoomand(LytCapabilityCommand.ECapabilityCommandType.EXTERNAL_DEVICE, device.getID(), modes));

		assertEquals("heat", thermostat.getHvacMode());
		assertEquals(22.0, thermostat.getTargetC(), 0.01);
	}

	private static ArrayList<Object> devices(DeviceContainer list, LytCommandGetList.EGetListDeviceType type) {
		ArrayList<Object> devices = list != null ? list.getDeviceArrayList(type) : null;
		return devices != null ? devices : new ArrayList<Object>();
	}
}
