package com.valnofen.lyt.zwave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.ZWaveLearningControl;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.stubs.zwave.ZwaveControllerChip;
import com.valnofen.stubs.zwave.ZwaveNode;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hub's Z-Wave controller (stand-in chip ZwaveControllerChip) includes devices and drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class ZwaveHubTest {

	private HubTestSupport hub;
	private LytProtocolMobile phone;

	@Before
	public void startHub() throws Exception {
		hub = HubTestSupport.start();
		phone = hub.login();
	}

	@After
	public void stopHub() {
		hub.stop();
	}

	@Test
	public void anIncludedSwitchIsSwitchedOn() throws Exception {
		// a binary power switch (generic 0x10, specific 0x01) of no known product
		final ZwaveNode node = new ZwaveNode(0x04, 0x10, 0x01, 0x0000, 0x0001, 0x0001, 0x25, 0x27, 0x72);
		final LYT_ZWDeviceObj device = include(node);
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
		final LYT_ZWDeviceObj device = include(node);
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
		final LYT_ZWDeviceObj device = include(node);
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

	/** Learning from the phone; the node's button is pressed until it is in the network and the hub reports the device learnt. */
	private LYT_ZWDeviceObj include(ZwaveNode node) throws Exception {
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
}
