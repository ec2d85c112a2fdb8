package com.valnofen.lyt.infraRed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.objects.entities.LYT_InfraRedObj;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** An infrared remote control saved from the phone is in the hub's device list; its keys reach the IR blaster. */
public class RemoteControlTest extends HubTest {

	@Test
	public void aSavedRemoteControlIsListed() throws Exception {
		LytProtocolMobile phone = hub.login();
		assertTrue(phone.saveRemoteControl(new LYT_RemoteControlObj(0, LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION,
				LytCommandSendIR.ESendIrBrand.BRAND_SONY, LytCommandSendIR.ESendIrCodeSet.CODESET_3)));

		ArrayList<Object> list = phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL)
				.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_IR_REMOTE_CONTROL);
		boolean found = false;
		for (Object o : list) {
			LYT_RemoteControlObj rc = (LYT_RemoteControlObj) o;
			found |= rc.getDeviceType() == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION
					&& rc.getBrand() == LytCommandSendIR.ESendIrBrand.BRAND_SONY
					&& rc.getCodeset() == LytCommandSendIR.ESendIrCodeSet.CODESET_3;
		}
		assertTrue(found);
	}

	/** Stands in for the hub's "irda" system service (the IR blaster): keeps the codes written to it. */
	public static class IrdaStandIn {
		public final List<String> sent = new CopyOnWriteArrayList<String>();

		public void write_irsend(String code) {
			sent.add(code);
		}

		/**
		 * A stand-in set as the system's "irda" service, with the one code of the key a test sends (the
		 * project has no IR code table); codes() is cleared once the test is done.
		 */
		public static IrdaStandIn register(String key, String code) throws Exception {
			codes().put(key, code);
			IrdaStandIn irda = new IrdaStandIn();
			shadowOf(RuntimeEnvironment.getApplication()).setSystemService("irda", irda);
			return irda;
		}

		@SuppressWarnings("unchecked")
		public static Map<String, String> codes() throws Exception {
			Field f = IrDataStorange.class.getDeclaredField("codes");
			f.setAccessible(true);
			return (Map<String, String>) f.get(null);
		}
	}

	@Test
	public void aKeyOfASavedRemoteControlReachesTheIrBlaster() throws Exception {
		IrdaStandIn irda = IrdaStandIn.register("Sony/aircondition/Codeset3/0", "38000,343,171,21,21");
		try {
			LytProtocolMobile phone = hub.login();
			LYT_RemoteControlObj rc = new LYT_RemoteControlObj(0, LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION,
					LytCommandSendIR.ESendIrBrand.BRAND_SONY, LytCommandSendIR.ESendIrCodeSet.CODESET_3);
			assertTrue(phone.saveRemoteControl(rc));

			assertTrue(phone.sendIr(new LYT_InfraRedObj(rc.getDeviceType(), rc.getBrand(), rc.getCodeset(),
					LytCommandSendIR.ESendIrAirCodes.CODE_AIR_POWER)));
			// a key with no code: the hub says no and sends nothing
			assertFalse(phone.sendIr(new LYT_InfraRedObj(rc.getDeviceType(), rc.getBrand(), rc.getCodeset(),
					LytCommandSendIR.ESendIrAirCodes.CODE_AIR_COOL)));
			assertEquals(Arrays.asList("38000,343,171,21,21"), irda.sent);
		} finally {
			IrdaStandIn.codes().clear();
		}
	}
}
