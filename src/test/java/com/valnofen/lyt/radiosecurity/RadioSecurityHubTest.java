package com.valnofen.lyt.radiosecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.ZWaveLearningControl;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.stubs.radiosecurity.Cc1110RadioDevice;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** The hub's radio-security chip (stand-in Cc1110Chip) learns a PIR sensor, whose detection raises the alarm, and a remote. */
public class RadioSecurityHubTest extends HubTest {

	private LytProtocolMobile phone;

	@Before
	public void logInWhenTheChipIsSetUp() throws Exception {
		phone = hub.login();
		// the chip is set up (firmware check, reset, version, frequencies, device lists) first
		long end = System.currentTimeMillis() + 60000;
		while (RSStateMachineRunnable.sStatusReadOnly != RadioSecurityController.RADIO_STATE_MACHINE.IDLE) {
			if (System.currentTimeMillis() > end)
				fail("the radio-security chip was not set up");
			Thread.sleep(200);
		}
	}

	@Test
	public void aLearntPirRaisesTheAlarm() throws Exception {
		Cc1110RadioDevice pir = new Cc1110RadioDevice(0x12A5C3, Cc1110RadioDevice.TYPE_PIR);
		assertTrue(phone.startZWaveLearningAddMode());
		long end = System.currentTimeMillis() + 30000;
		LytCommandLearningControl.ZwaveGetStatusResponse status = null;
		while (status == null || status.eZwaveStatus != ZWaveLearningControl.EZwaveStateMachine.STATUS_DONE) {
			if (System.currentTimeMillis() > end)
				fail("the PIR was not learnt");
			pir.pressLearnButton();
			Thread.sleep(500);
			status = phone.getZWaveLearningModeStatus();
		}
		// the first free slot of the sensor list
		LYT_RSDeviceObj device = phone.getRSDeviceObj(0);
		assertEquals(ConstantValueLYT.LYT_ENTITY_TYPE.RS_PIR, device.getLYTDeviceType());
		assertEquals(0, device.getState());

		pir.setAlarm(true);
		end = System.currentTimeMillis() + 10000;
		while (phone.getRSDeviceObj(0).getState() != 1) {
			if (System.currentTimeMillis() > end)
				fail("the PIR's detection did not raise the alarm");
			Thread.sleep(200);
		}
	}

	@Test
	public void aRemoteIsLearntFromThePhone() throws Exception {
		final Cc1110RadioDevice remote = new Cc1110RadioDevice(0x12B001, Cc1110RadioDevice.TYPE_REMOTE);
		// the phone's learning of a remote (RsLearningModeDialogFragment with its remote choice)
		assertTrue(phone.startRsLearningAddMode(true));
		HubTestSupport.waitFor("the remote on the device list", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				remote.pressLearnButton();
				Thread.sleep(300);
				return remotes() == 1;
			}
		});
		assertTrue(phone.stopRsLearningAddMode());
	}

	private int remotes() {
		int n = 0;
		for (Object o : phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE,
				LytCommandGetList.EGetListFilter.FILTER_ALL).getGlobalArrayList())
			if (o instanceof LYT_RSDeviceObj && ((LYT_RSDeviceObj) o).getLYTDeviceType() == ConstantValueLYT.LYT_ENTITY_TYPE.RS_REMOTE)
				n++;
		return n;
	}
}
