package com.valnofen.lyt.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListDeviceType;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** The phone splits the hub's device list into rule inputs and outputs by the rule filter of each type. */
public class DeviceContainerTest {

	private static LYT_ZWDeviceObj device(LYT_ENTITY_TYPE type) {
		LYT_ZWDeviceObj d = new LYT_ZWDeviceObj();
		d.setLYTDeviceType(type);
		return d;
	}

	@Test
	public void inputsAndOutputsFollowTheRuleFilterOfTheType() {
		LYT_ZWDeviceObj sensor = device(LYT_ENTITY_TYPE.TEMPERATURE_HUMIDITY);   // input
		LYT_ZWDeviceObj shutter = device(LYT_ENTITY_TYPE.MICRO_MOTOR_CONTROLLER); // output
		LYT_ZWDeviceObj plug = device(LYT_ENTITY_TYPE.PLUG_IN_ON_OFF_MODULE);     // input and output
		JSONObject rule = new JSONObject();                                        // no entity type

		DeviceContainer dc = new DeviceContainer();
		dc.putDeviceInList(EGetListDeviceType.TYPE_DEV_TEMPERATURE_HUMIDITY, sensor);
		dc.putDeviceInList(EGetListDeviceType.TYPE_DEV_MICRO_MOTOR_CONTROLLOR, shutter);
		dc.putDeviceInList(EGetListDeviceType.TYPE_DEV_SWITCH, plug);
		dc.putDeviceInList(EGetListDeviceType.TYPE_RULE, rule);

		assertEquals(Arrays.<Object>asList(sensor, plug), dc.getInputArrayList());
		assertEquals(Arrays.<Object>asList(shutter, plug), dc.getOutputArrayList());
		assertEquals(Arrays.<Object>asList(sensor, shutter, plug, rule), dc.getGlobalArrayList());
		assertEquals(Arrays.<Object>asList(plug), dc.getDeviceArrayList(EGetListDeviceType.TYPE_DEV_SWITCH));
		assertNull(dc.getDeviceArrayList(EGetListDeviceType.TYPE_DEV_DIMMER));
	}
}
