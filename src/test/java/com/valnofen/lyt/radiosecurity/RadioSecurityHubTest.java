package com.valnofen.lyt.radiosecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.ZWaveLearningControl;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.stubs.radiosecurity.Cc1110RadioDevice;

import org.junit.Test;

/** The hub's radio-security chip (stand-in Cc1110Chip) learns a PIR sensor, whose detection raises the alarm. */
public class RadioSecurityHubTest extends HubTest {

	@Test
	public void aLearntPirRaisesTheAlarm() throws Exception {
		LytProtocolMobile phone = hub.login();
		// the chip is set up (firmware check, reset, version, frequencies, device lists) first
		long end = System.currentTimeMillis() + 60000;
		while (RSStateMachineRunnable.sStatusReadOnly != RadioSecurityController.RADIO_STATE_MACHINE.IDLE) {
			if (System.currentTimeMillis() > end)
				fail("the radio-security chip was not set up");
			Thread.sleep(200);
		}

		Cc1110RadioDevice pir = new Cc1110RadioDevice(0x12A5C3, Cc1110RadioDevice.TYPE_PIR);
		assertTrue(phone.startZWaveLearningAddMode());
		end = System.currentTimeMillis() + 30000;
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
}
