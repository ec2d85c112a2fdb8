package com.torrinor.lytmobile.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.torrinor.lytmobile.PhoneHubTest;
import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;
import com.valnofen.lyt.infraRed.RemoteControlTest;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lytmobile.activities.RemoteControlSetup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The remote control screens from the device list: an air conditioner's IR remote sends its keys
 * to the hub's IR blaster, and a key of the hub's own keys is bound to a scenario.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlScreensTest extends PhoneHubTest {

	@Test
	public void thePowerKeyOfAnAirConditionersRemoteReachesTheIrBlaster() throws Exception {
		final RemoteControlTest.IrdaStandIn irda = RemoteControlTest.IrdaStandIn.register("Sony/aircondition/Codeset3/0", "38000,343,171,21,21");
		try {
			openRemote(LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION).findViewById(R.id.onoff).performClick();
			PhoneUser.waitFor("the code at the IR blaster", () -> !irda.sent.isEmpty());
			assertEquals(Arrays.asList("38000,343,171,21,21"), irda.sent);
		} finally {
			RemoteControlTest.IrdaStandIn.codes().clear();
		}
	}

	@Test
	public void aTvRemoteOpensFromItsRow() throws Exception {
		openRemote(LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_TV);
	}

	/** A Sony remote of the type, saved on the hub and opened from its row in the device list. */
	private Activity openRemote(LytCommandSendIR.ESendIrDeviceType type) throws Exception {
		assertTrue(hub.login().saveRemoteControl(new LYT_RemoteControlObj(0, type,
				LytCommandSendIR.ESendIrBrand.BRAND_SONY, LytCommandSendIR.ESendIrCodeSet.CODESET_3)));

		Activity devices = PhoneMenu.enterHub(USER, PASSWORD, hub);
		// the row's arrow opens the remote
		PhoneMenu.deviceRow(devices, d -> d instanceof LYT_RemoteControlObj).findViewById(R.id.battery_level).performClick();
		Activity remote = PhoneUser.startNext();
		assertTrue(remote instanceof IrRemoteControlActivity);
		return remote;
	}

	@Test
	public void aKeyOfTheHubIsBoundToAScenario() throws Exception {
		LYT_ScenarioObj scenario = HubTestSupport.plugScenario(hub.login(), "Notte",
				HubTestSupport.zigbeeDevice(0x300, LYT_ENTITY_TYPE.BITRON_PLUG_902010_25));

		Activity devices = PhoneMenu.enterHub(USER, PASSWORD, hub);
		PhoneMenu.deviceRow(devices, d -> d instanceof LYT_OnBoardDeviceObj
				&& ((LYT_OnBoardDeviceObj) d).getLYTDeviceType() == LYT_ENTITY_TYPE.CAPACITIVE_KEYS).findViewById(R.id.dynamic_area).performClick();
		final RemoteControlSetup setup = (RemoteControlSetup) PhoneUser.startNext();
		final ListView keys = (ListView) setup.findViewById(R.id.remote_control_element_listView);
		PhoneUser.waitFor("the keys", () -> keys.getAdapter() != null && keys.getAdapter().getCount() > 1);
		// the first key's "+": the scenario
		keys.getAdapter().getView(0, null, keys).findViewById(R.id.click_layout).performClick();
		PhoneUser.choose(setup, "Notte");
		PhoneUser.waitFor("the scenario on the first key", () -> "Notte".equals(((TextView) keys.getAdapter().getView(0, null, keys)
				.findViewById(R.id.singledescription)).getText().toString()));
		setup.findViewById(R.id.save).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneUser.waitFor("the screen closed", setup::isFinishing);

		LYT_DomoticaDevObj.RemoteProg.KeyAction bound = null;
		for (Object o : hub.login().getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL)
				.getGlobalArrayList())
			if (o instanceof LYT_OnBoardDeviceObj && ((LYT_OnBoardDeviceObj) o).getLYTDeviceType() == LYT_ENTITY_TYPE.CAPACITIVE_KEYS)
				bound = ((LYT_OnBoardDeviceObj) o).getRemoteProg().getAction(0);
		assertEquals(scenario.getID(), ((LYT_DomoticaDevObj.RemoteProg.KeyActionScenario) bound).getScenarioId());
	}
}
