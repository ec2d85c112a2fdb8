package com.valnofen.lyt.zigbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bralerex.devicemanager.LocalDevice;
import com.bralerex.devices.zb_devices.ZBManuDevice;
import com.dratara.android.service.LocalDeviceService;
import com.dratara.utils.ByteUtils;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.learningcontrol.HueRemoveControl;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.zigbeedemo.SimHubBoard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hub's ZigBee coordinator (stand-in board SimHubBoard) comes up, learns a lamp and drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class ZigbeeHubTest {

	private static final int HUE_ENDPOINT = 0x0B;
	/** the request for the coordinator's address and its devices, the start's last step before "ready" */
	private static final byte[] READY_STEP = { 0x04, 0x25, 0x01, 0x00, 0x00, 0x01, 0x00 };

	private HubTestSupport hub;
	private LytProtocolMobile phone;

	@Before
	public void startHub() throws Exception {
		hub = HubTestSupport.start();
		startLocalDeviceService();
		phone = hub.login();
		HubTestSupport.waitFor("the coordinator to come up", new Callable<Boolean>() {
			public Boolean call() {
				return SimHubBoard.get().isCoordinatorUp() && hubAskedReadyStep();
			}
		});
	}

	@After
	public void stopHub() {
		hub.stop();
	}

	@Test
	public void theCoordinatorComesUp() throws Exception {
		HubTestSupport.waitFor("the hub to know the coordinator", new Callable<Boolean>() {
			public Boolean call() {
				return LocalDevice.getInstance().getZBIeeeAddr() == SimHubBoard.COORDINATOR_IEEE;
			}
		});
	}

	@Test
	public void aLearntLampIsSwitchedOnFromThePhone() throws Exception {
		final SimHubBoard.Device lamp = hueLamp(0x5A01, 0x0017880100005A01L, 0);
		final LYT_ZBDeviceObj device = learn(lamp);
		assertEquals(ConstantValueLYT.LYT_ENTITY_TYPE.LED_LIGHT_BULBS, device.getLYTDeviceType());

		assertTrue(phone.switchOn(device));
		HubTestSupport.waitFor("the On command at the lamp", new Callable<Boolean>() {
			public Boolean call() {
				return lamp.received.contains("0006:01");
			}
		});
		HubTestSupport.waitFor("the lamp's state on the list", new Callable<Boolean>() {
			public Boolean call() {
				return listed(device.getID()).getState() == 1;
			}
		});
	}

	@Test
	public void aReportFromTheLampChangesItsState() throws Exception {
		SimHubBoard.Device lamp = hueLamp(0x5A02, 0x0017880100005A02L, 1);
		final LYT_ZBDeviceObj device = learn(lamp);
		assertEquals(0, listed(device.getID()).getState());

		SimHubBoard.get().report(lamp, HUE_ENDPOINT, 0x0006, 0x0000);
		HubTestSupport.waitFor("the reported state on the list", new Callable<Boolean>() {
			public Boolean call() {
				return listed(device.getID()).getState() == 1;
			}
		});
	}

	@Test
	public void aLampsColourAndLevelAreSetFromThePhone() throws Exception {
		final SimHubBoard.Device lamp = hueLamp(0x5A03, 0x0017880100005A03L, 0);
		LYT_ZBDeviceObj device = learn(lamp);

		// the colour picker's choice, as the phone sends it: the device's SET_COLOR_RGB with red, green, blue
		LYT_CapabilityObj colour = null;
		for (LYT_CapabilityObj c : device.getCapabilities().getOutputCapabilities())
			if (c.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_COLOR_RGB)
				colour = new LYT_CapabilityObj(c);
		colour.setCapabilityValues(RGBCapability.getRGBJsonArray(0, 128, 0));
		assertTrue(phone.setRGBColor(device, colour));
		// green at half brightness: hue 120 degrees (85 of 254), full saturation (254), level 127
		HubTestSupport.waitFor("the lamp's hue, saturation and level", new Callable<Boolean>() {
			public Boolean call() {
				return lamp.getAttribute(HUE_ENDPOINT, 0x0300, 0x0000) == 85 && lamp.getAttribute(HUE_ENDPOINT, 0x0300, 0x0001) == 254
						&& lamp.getAttribute(HUE_ENDPOINT, 0x0008, 0x0000) == 127;
			}
		});
		assertEquals(1, lamp.getAttribute(HUE_ENDPOINT, 0x0006, 0x0000));
	}

	@Test
	public void aLearntLampIsRemovedFromThePhone() throws Exception {
		final SimHubBoard.Device lamp = hueLamp(0x5A04, 0x0017880100005A04L, 0);
		final LYT_ZBDeviceObj device = learn(lamp);

		assertTrue(phone.deleteEntity(device));
		HubTestSupport.waitFor("the lamp to leave the network", new Callable<Boolean>() {
			public Boolean call() {
				return SimHubBoard.get().getDevice(lamp.nwk) == null;
			}
		});
		assertNull(find(zigbeeDevices(), device.getID()));
	}

	@Test
	public void aTouchlinkLampIsResetAndJoins() throws Exception {
		final SimHubBoard.Device lamp = hueLamp(0x5A05, 0x0017880100005A05L, 0);
		SimHubBoard.get().addTouchlinkLamp(lamp, 15);
		final int before = zigbeeDevices().size();

		assertTrue(phone.startHueRemoving());
		final HueRemoveControl.HueGetStatusResponse[] status = new HueRemoveControl.HueGetStatusResponse[1];
		HubTestSupport.waitFor("the touchlink reset to end", new Callable<Boolean>() {
			public Boolean call() {
				status[0] = phone.getHueRemoveStatus();
				return status[0] != null && status[0].getStatus() == HueRemoveControl.EHueRemoveControlState.REMOVE_DONE;
			}
		});
		assertTrue("the lamp was not reset and paired", status[0].isRemove_done());
		assertEquals(lamp, SimHubBoard.get().getDevice(lamp.nwk));
		assertEquals(before + 1, zigbeeDevices().size());
	}

	@Test
	public void aSirenIsSoundedFromThePhone() throws Exception {
		// a Bitron siren: endpoint 1, IAS warning device, in clusters basic, identify, IAS zone, IAS warning
		final SimHubBoard.Device siren = stored(0x5B01, 0x000D6F0000005B01L, ZBManuDevice.BITRONHOME_90201029, 0x01, 0x0403,
				0x0000, 0x0003, 0x0500, 0x0502);
		LYT_ZBDeviceObj device = learn(siren);
		assertEquals(ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_SIREN_902010_29, device.getLYTDeviceType());

		assertTrue(phone.switchOn(device));
		HubTestSupport.waitFor("the start warning at the siren", new Callable<Boolean>() {
			public Boolean call() {
				return siren.received.contains("0502:00");
			}
		});
	}

	/**
	 * A hue lamp with on/off state onOff. The hub knows a device by its record in the device store,
	 * since the model id table (ZBManuDeviceInfo) names no model.
	 */
	private SimHubBoard.Device hueLamp(int nwk, long ieee, int onOff) {
		// endpoint 0x0B: in clusters basic, on/off, level, colour
		return stored(nwk, ieee, ZBManuDevice.PHILIPS_HUE, HUE_ENDPOINT, 0x0102, 0x0000, 0x0006, 0x0008, 0x0300)
				.attribute(HUE_ENDPOINT, 0x0006, 0x0000, 0x10, onOff);
	}

	/** A device of the given manufacturer's model, with one endpoint of these in clusters, in the device store. */
	private SimHubBoard.Device stored(int nwk, long ieee, int manuType, int ep, int deviceId, int... clusters) {
		byte[] record = new byte[21];
		System.arraycopy(ByteUtils.getBytes(nwk), 0, record, 0, 4);
		System.arraycopy(ByteUtils.getBytes((int) ieee), 0, record, 4, 4);
		System.arraycopy(ByteUtils.getBytes((int) (ieee >> 32)), 0, record, 8, 4);
		System.arraycopy(ByteUtils.getBytes(0x100B), 0, record, 12, 4);
		System.arraycopy(ByteUtils.getBytes(manuType), 0, record, 16, 4);
		record[20] = (byte) ep;
		LocalDevice.getInstance().getDeviceDataStroe().storeDevice(3, nwk, record);
		byte[] eps = new byte[2 + 2 * clusters.length];
		eps[0] = (byte) (2 * clusters.length);
		for (int i = 0; i < clusters.length; i++) {
			eps[2 + 2 * i] = (byte) clusters[i];
			eps[3 + 2 * i] = (byte) (clusters[i] >> 8);
		}
		LocalDevice.getInstance().getDeviceDataStroe().storeDevice(3, (nwk << 16) | ep, eps);
		return new SimHubBoard.Device(nwk, ieee).endpoint(ep, 0x0104, deviceId, clusters, new int[0]);
	}

	/** Learning from the phone while the lamp joins; the new device of the phone's list. */
	private LYT_ZBDeviceObj learn(SimHubBoard.Device lamp) throws Exception {
		final List<LYT_ZBDeviceObj> before = zigbeeDevices();
		assertTrue(phone.startZWaveLearningAddMode());
		SimHubBoard.get().join(lamp);
		HubTestSupport.waitFor("the lamp to be stored", new Callable<Boolean>() {
			public Boolean call() {
				return zigbeeDevices().size() > before.size();
			}
		});
		for (LYT_ZBDeviceObj d : zigbeeDevices())
			if (find(before, d.getID()) == null)
				return d;
		return null;
	}

	private LYT_ZBDeviceObj listed(int id) {
		LYT_ZBDeviceObj d = find(zigbeeDevices(), id);
		assertTrue("device " + id + " listed", d != null);
		return d;
	}

	private static LYT_ZBDeviceObj find(List<LYT_ZBDeviceObj> devices, int id) {
		for (LYT_ZBDeviceObj d : devices)
			if (d.getID() == id)
				return d;
		return null;
	}

	/** the ZigBee devices of get_list */
	private List<LYT_ZBDeviceObj> zigbeeDevices() {
		List<LYT_ZBDeviceObj> list = new ArrayList<LYT_ZBDeviceObj>();
		for (Object o : phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE,
				LytCommandGetList.EGetListFilter.FILTER_ALL).getGlobalArrayList())
			if (o instanceof LYT_ZBDeviceObj)
				list.add((LYT_ZBDeviceObj) o);
		return list;
	}

	/** Does what the system does with the hub's startService: creates the ZigBee service. */
	private static void startLocalDeviceService() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (i.getComponent() != null && LocalDeviceService.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(LocalDeviceService.class, i).create();
				return;
			}
		}
		fail("the hub did not start LocalDeviceService");
	}

	private static boolean hubAskedReadyStep() {
		for (byte[] f : SimHubBoard.get().sentByHub)
			if (Arrays.equals(f, READY_STEP))
				return true;
		return false;
	}
}
