package com.valnofen.lyt.zwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.stubs.zwave.ZwaveControllerChip;
import com.valnofen.stubs.zwave.ZwaveNode;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** The hub's Z-Wave controller (stand-in chip ZwaveControllerChip) includes devices and drives them. */
public class ZwaveHubTest extends HubTest {

	private LytProtocolMobile phone;

	@Before
	public void logIn() throws Exception {
		phone = hub.login();
	}

	@Test
	public void anIncludedSwitchIsSwitchedOn() throws Exception {
		// a binary power switch (generic 0x10, specific 0x01) of no known product
		final ZwaveNode node = new ZwaveNode(0x04, 0x10, 0x01, 0x0000, 0x0001, 0x0001, 0x25, 0x27, 0x72);
		final LYT_ZWDeviceObj device = HubTestSupport.include(phone, node);
		assertEquals(ConstantValueLYT.LYT_ENTITY_TYPE.GENERIC_SWITCH, device.getLYTDeviceType());

		assertTrue(phone.switchOn(device));
		HubTestSupport.waitFor("the switch to go on", new Callable<Boolean>() {
			public Boolean call() {
				return node.isOn();
			}
		});
		assertEquals(1, phone.getZWDeviceObj(device.getID()).getState());
	}

	@Test
	public void aSensorReportUpdatesItsDevice() throws Exception {
		// an Everspring motion detector: manufacturer 0x0060, product type 0x0001, product 0x0002
		final ZwaveNode node = new ZwaveNode(0x04, 0x20, 0x01, 0x0060, 0x0001, 0x0002, 0x30, 0x72, 0x85);
		final LYT_ZWDeviceObj device = HubTestSupport.include(phone, node);
		assertEquals(ConstantValueLYT.LYT_ENTITY_TYPE.MOTION_DETECTOR, device.getLYTDeviceType());
		assertEquals(0, phone.getZWDeviceObj(device.getID()).getState());

		node.setSensorDetected(true);
		HubTestSupport.waitFor("the detection to reach the device", new Callable<Boolean>() {
			public Boolean call() {
				return phone.getZWDeviceObj(device.getID()).getState() == 1;
			}
		});
	}

	@Test
	public void aSecureSwitchIsKeyedAndSwitchedOnThroughS0() throws Exception {
		// a binary power switch that lists Security (0x98) and supports Switch Binary only inside S0
		final ZwaveNode node = new ZwaveNode(0x04, 0x10, 0x01, 0x0000, 0x0001, 0x0001,
				new int[] { 0x25, 0x27 }, 0x72, 0x98);
		final LYT_ZWDeviceObj device = HubTestSupport.include(phone, node);
		assertTrue("the network key exchange did not complete", node.hasNetworkKey());
		assertEquals(ConstantValueLYT.LYT_ENTITY_TYPE.GENERIC_SWITCH, device.getLYTDeviceType());

		assertTrue(phone.switchOn(device));
		HubTestSupport.waitFor("the secure switch to go on", new Callable<Boolean>() {
			public Boolean call() {
				return node.isOn();
			}
		});
		HubTestSupport.waitFor("the device to show the switch on", new Callable<Boolean>() {
			public Boolean call() {
				return phone.getZWDeviceObj(device.getID()).getState() == 1;
			}
		});

		// the secure queue keeps flowing after a multi-frame (0xC1) exchange
		assertTrue(phone.switchOff(device));
		HubTestSupport.waitFor("the secure switch to go off", new Callable<Boolean>() {
			public Boolean call() {
				return !node.isOn();
			}
		});
	}
}
