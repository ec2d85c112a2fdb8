package com.valnofen.lyt.capacitivekeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj.RemoteProg.KeyActionScenario.KASInnerAction;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.zigbeedemo.SimHubBoard;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The hub's capacitive keys, read from the stand-in board: a key programmed from the phone with a
 * scenario runs it when the key and then DOWN are pressed.
 */
public class CapacitiveKeysTest extends HubTest {

	private static final int KEY_DOWN = 0x01, KEY_OUTER_LEFT = 0x03;

	private LytProtocolMobile phone;

	@Before
	public void logIn() throws Exception {
		phone = hub.login();
	}

	@Test
	public void theScenarioOfAKeyRunsWhenTheKeyIsConfirmedByDown() throws Exception {
		LYT_ZBDeviceObj plug = HubTestSupport.zigbeeDevice(0x300, LYT_ENTITY_TYPE.BITRON_PLUG_902010_25);
		HubTestSupport.plugScenario(phone, "keys", plug);

		// the phone binds the outer left key (key 0) to the scenario, as RemoteControlSetup does
		LYT_OnBoardDeviceObj keys = null;
		for (Object o : phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE,
				LytCommandGetList.EGetListFilter.FILTER_ALL).getGlobalArrayList())
			if (o instanceof LYT_OnBoardDeviceObj && ((LYT_OnBoardDeviceObj) o).getLYTDeviceType() == LYT_ENTITY_TYPE.CAPACITIVE_KEYS)
				keys = (LYT_OnBoardDeviceObj) o;
		assertTrue("the keys on the device list", keys != null);
		keys.getRemoteProg().setScenarioAction(0, scenario("keys").getID(), KASInnerAction.TOGGLE);
		assertTrue(phone.setOnBoardDeviceObj(keys));

		SimHubBoard.pressKeys(KEY_OUTER_LEFT);
		Thread.sleep(1000);
		assertFalse(scenario("keys").isActivated());

		SimHubBoard.pressKeys(KEY_DOWN);
		for (int i = 0; i < 50 && onEvents(plug) < 1; i++)
			Thread.sleep(200);
		assertEquals(1, onEvents(plug));
		assertTrue(scenario("keys").isActivated());
	}

	private LYT_ScenarioObj scenario(String name) throws Exception {
		for (Object o : phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_SCENARIO,
				LytCommandGetList.EGetListFilter.FILTER_ALL).getGlobalArrayList()) {
			LYT_ScenarioObj s = new LYT_ScenarioObj((JSONObject) o);
			if (name.equals(s.getDescription()))
				return s;
		}
		throw new AssertionError("no scenario " + name);
	}

	private int onEvents(LYT_ZBDeviceObj dev) {
		int n = 0;
		for (LYT_EventObj_V2 e : phone.getEventList(500))
			if (e.getTipo() == LYT_EventObj_V2.TipoEvento.ON_EVENT.GetCode() && e.getIdDevice() == dev.getID()
					&& e.getGeneratore() == dev.getLYTDeviceType().type_code)
				n++;
		return n;
	}
}
