package com.valnofen.lyt.zwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.capabilitycommand.LytCapabilityCommand;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.ZWaveLearningControl;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.stubs.zwave.ZwaveControllerChip;
import com.valnofen.stubs.zwave.ZwaveNode;

import java.util.concurrent.Callable;

import org.json.JSONArray;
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
	public void anIncludedDimmerIsSwitchedOnAndSetToALevel() throws Exception {
		// an Aeon micro illuminator G2 (manufacturer 0x0086, product type 0x0003, product 0x0013)
		final ZwaveNode node = new ZwaveNode(0x04, 0x11, 0x04, 0x0086, 0x0003, 0x0013, 0x26, 0x27, 0x72);
		final LYT_ZWDeviceObj device = HubTestSupport.include(phone, node);
		assertEquals(ConstantValueLYT.LYT_ENTITY_TYPE.MICRO_ILLUMINATOR_G2, device.getLYTDeviceType());

		assertTrue(phone.switchOn(device));
		HubTestSupport.waitFor("the dimmer to go on", new Callable<Boolean>() {
			public Boolean call() {
				return node.isOn();
			}
		});
		// the level, as the phone's dimmer buttons send it: the device's SET_VALUE with one value
		LYT_CapabilityObj level = null;
		for (LYT_CapabilityObj c : device.getCapabilities().getOutputCapabilities())
			if (c.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_VALUE)
				level = new LYT_CapabilityObj(c);
		level.setCapabilityValues(new JSONArray().put(40));
		assertTrue(phone.capabilityCoomand(LytCapabilityCommand.ECapabilityCommandType.ZWAVE, device.getID(), level));
		HubTestSupport.waitFor("the dimmer at level 40", new Callable<Boolean>() {
			public Boolean call() {
				return node.getLevel() == 40;
			}
		});
		HubTestSupport.waitFor("the device to show level 40", new Callable<Boolean>() {
			public Boolean call() {
				return phone.getZWDeviceObj(device.getID()).getDimmerVal() == 40;
			}
		});
	}

	@Test
	public void anIncludedSwitchIsExcludedFromThePhone() throws Exception {
		final ZwaveNode node = new ZwaveNode(0x04, 0x10, 0x01, 0x0000, 0x0001, 0x0003, 0x25, 0x27, 0x72);
		final LYT_ZWDeviceObj device = HubTestSupport.include(phone, node);

		assertTrue(phone.startZWaveLearningRemoveMode());
		HubTestSupport.waitFor("the removal to be reported", new Callable<Boolean>() {
			public Boolean call() {
				if (ZwaveControllerChip.getInstance().isIncluded(node))
					node.pressButton();
				LytCommandLearningControl.ZwaveGetStatusResponse status = phone.getZWaveLearningModeStatus();
				return status != null && status.eZwaveStatus == ZWaveLearningControl.EZwaveStateMachine.NODE_STATUS_DONE_REMOVE;
			}
		});
		assertEquals(0, node.getNodeId());
		assertNull("the excluded device is still on the hub", phone.getZWDeviceObj(device.getID()));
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
