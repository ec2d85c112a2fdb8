package com.valnofen.lyt.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.objects.entities.DateObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.SpecialDaysObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.setstate.LytCommandSetState;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.zigbee.ZigbeeAlarmListener;

import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Rules and scenarios on the hub started by LytCentralService, programmed by the phone. The
 * ZigBee door sensor and plug are put in the device database as the ZigBee learning does, and
 * the sensor reports through the IAS zone listener the ZigBee stack calls.
 */
public class RuleEngineTest extends HubTest {

	private static int nextAddress = 0x100;

	private LytProtocolMobile phone;

	@Before
	public void logIn() throws Exception {
		phone = hub.login();
	}

	@Test
	public void aRuleFiresOnTheSensorReportAndNotBefore() throws Exception {
		LYT_ZBDeviceObj sensor = zbDevice(LYT_ENTITY_TYPE.BITRON_MAGNETIC_902010_21);
		LYT_ZBDeviceObj plug = zbDevice(LYT_ENTITY_TYPE.BITRON_PLUG_902010_25);
		addRule("door opens", LYT_RuleObj.ACTIVATED_ALWAYS, sensor, plug, null);

		Thread.sleep(2000);
		assertEquals(0, ruleFired("door opens"));
		assertEquals(0, events(plug, LYT_EventObj_V2.TipoEvento.ON_EVENT));

		ZigbeeAlarmListener.AlarmListener zone = ZigbeeAlarmListener.getInstance().addListener(sensor.getID());
		open(zone, true);

		waitUntilFired("door opens", 1);
		waitUntil(plug, LYT_EventObj_V2.TipoEvento.ON_EVENT, 1);
		// the report of the sensor is in the event list too
		assertEquals(1, events(sensor, LYT_EventObj_V2.TipoEvento.ALLARME));
	}

	@Test
	public void aRuleOutsideItsTimeBandOrOnASpecialDayDoesNotFire() throws Exception {
		LYT_ZBDeviceObj sensor = zbDevice(LYT_ENTITY_TYPE.BITRON_MAGNETIC_902010_21);
		LYT_ZBDeviceObj plug = zbDevice(LYT_ENTITY_TYPE.BITRON_PLUG_902010_25);
		boolean[][] specialDaysOnly = new boolean[8][24];
		boolean[][] workingDaysOnly = new boolean[8][24];
		for (int h = 0; h < 24; h++) {
			specialDaysOnly[7][h] = true;
			for (int d = 0; d < 7; d++)
				workingDaysOnly[d][h] = true;
		}
		addRule("holidays", LYT_RuleObj.ACTIVATED_TIME_BAND, sensor, plug, specialDaysOnly);
		addRule("working days", LYT_RuleObj.ACTIVATED_TIME_BAND, sensor, plug, workingDaysOnly);
		addRule("always", LYT_RuleObj.ACTIVATED_ALWAYS, sensor, plug, null);
		Thread.sleep(2000);

		ZigbeeAlarmListener.AlarmListener zone = ZigbeeAlarmListener.getInstance().addListener(sensor.getID());
		open(zone, true);
		waitUntilFired("always", 1);
		waitUntilFired("working days", 1);
		Thread.sleep(1000);
		assertEquals(0, ruleFired("holidays"));

		// today becomes a special day
		Calendar now = Calendar.getInstance();
		LinkedList<DateObj> days = new LinkedList<DateObj>();
		days.add(new DateObj("test", now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)));
		assertTrue(phone.setSpecialDaysObj(new SpecialDaysObj(days).toJsonArray()));

		open(zone, false);
		Thread.sleep(1500);
		open(zone, true);
		waitUntilFired("always", 2);
		waitUntilFired("holidays", 1);
		Thread.sleep(1000);
		assertEquals(1, ruleFired("working days"));
	}

	@Test
	public void aScenarioRunsItsActions() throws Exception {
		LYT_ZBDeviceObj plug = zbDevice(LYT_ENTITY_TYPE.BITRON_PLUG_902010_25);
		HubTestSupport.plugScenario(phone, "evening", plug);

		int id = -1;
		for (Object o : phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_SCENARIO,
				LytCommandGetList.EGetListFilter.FILTER_ALL).getGlobalArrayList()) {
			LYT_ScenarioObj s = new LYT_ScenarioObj((JSONObject) o);
			if ("evening".equals(s.getDescription()))
				id = s.getID();
		}
		assertTrue(phone.setState(LytCommandSetState.ESetStateCategory.CATEGORY_SCENARIO, LytCommandSetState.ESetState.ACTIVATION, id));
		waitUntil(plug, LYT_EventObj_V2.TipoEvento.ON_EVENT, 1);
	}

	// ---------------------------------------------------------------------------------------

	private LYT_ZBDeviceObj zbDevice(LYT_ENTITY_TYPE type) {
		return HubTestSupport.zigbeeDevice(nextAddress++, type);
	}

	/** "if the sensor opens, switch the plug on" */
	private void addRule(String name, int activation, LYT_ZBDeviceObj sensor, LYT_ZBDeviceObj plug, boolean[][] calendar) throws Exception {
		LYT_RuleObj rule = new LYT_RuleObj(0, name, activation, true, true);
		if (calendar != null)
			rule.setCalendar(calendar);
		assertTrue(rule.addIfDevice(sensor.getID(), sensor.getProtocolType(), sensor.getLYTDeviceType().type_code,
				input(sensor, LYT_ZBDeviceObj.DeviceState.ALARM.stateString), "door"));
		assertTrue(rule.addThenDevice(plug.getID(), plug.getProtocolType(), plug.getLYTDeviceType().type_code,
				HubTestSupport.output(plug, LYT_ZBDeviceObj.LYT_ZB_ACTION_TYPE.ACTIVATION.action_code), "plug", -1, null));
		assertTrue(phone.addRuleObj(rule));
	}

	private LYT_CapabilityObj input(LYT_ZBDeviceObj dev, String state) {
		for (LYT_CapabilityObj c : dev.getCapabilities().getCapabilitiesArray())
			if (LYT_CapabilityObj.INPUT.equals(c.getIO()) && state.equals(c.getDescription(LanguageUtilities.Languages.DEFAULT)))
				return c;
		throw new AssertionError("no input " + state);
	}

	/** The IAS zone report of a door sensor: alarm 1 is the contact. */
	private void open(ZigbeeAlarmListener.AlarmListener zone, boolean open) {
		zone.alarmed1(false, open, 1);
		zone.alarmed2(false, false, 1);
	}

	private int ruleFired(String name) {
		int n = 0;
		for (LYT_EventObj_V2 e : phone.getEventList(500))
			if (e.getTipo() == LYT_EventObj_V2.TipoEvento.RULE_ACTIVATION.GetCode() && name.equals(e.getGeneratorDescrption()))
				n++;
		return n;
	}

	private int events(LYT_ZBDeviceObj dev, LYT_EventObj_V2.TipoEvento type) {
		int n = 0;
		for (LYT_EventObj_V2 e : phone.getEventList(500))
			if (e.getTipo() == type.GetCode() && e.getIdDevice() == dev.getID() && e.getGeneratore() == dev.getLYTDeviceType().type_code)
				n++;
		return n;
	}

	private void waitUntilFired(String name, int times) throws InterruptedException {
		for (int i = 0; i < 50 && ruleFired(name) < times; i++)
			Thread.sleep(200);
		assertEquals(name, times, ruleFired(name));
	}

	private void waitUntil(LYT_ZBDeviceObj dev, LYT_EventObj_V2.TipoEvento type, int times) throws InterruptedException {
		for (int i = 0; i < 50 && events(dev, type) < times; i++)
			Thread.sleep(200);
		assertEquals(type.name(), times, events(dev, type));
	}
}
