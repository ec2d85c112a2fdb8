package com.valnofen.lyt.utilities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class LYT_UtilitiesTest {

	/** A stored rule that switches the device devId of protocolType. */
	private static int saveRule(String name, int devId, int protocolType) throws Exception {
		LYT_CapabilityObj on = new LYT_CapabilityObj(LYT_CapabilityObj.OUTPUT, LYT_CapabilityObj.ECapabilityName.SIMPLE);
		on.setSimpleDescription(LYT_ZW_ACTION_TYPE.ACTIVATION, LYT_ZW_ACTION_TYPE.ACTIVATION.stateString);
		LYT_RuleObj r = new LYT_RuleObj(0, name, LYT_RuleObj.ACTIVATED_ALWAYS, false, false);
		r.addThenDevice(devId, protocolType, LYT_ENTITY_TYPE.PLUG_IN_ON_OFF_MODULE.type_code, on, name, -1, null);
		int id = (int) RuleDBController.getInstance().saveNewRule(r.ToJsonObj(EProtocolVersion.getRecentVersion()));
		assertTrue(id > 0);
		return id;
	}

	@Test
	public void deviceRemovedPurgesTheRulesThatNameTheDevice() throws Exception {
		int zwave7 = saveRule("zwave 7", 7, 1);
		int zwave8 = saveRule("zwave 8", 8, 1);
		int zigbee7 = saveRule("zigbee 7", 7, 2);

		LYT_Utilities.deviceRemoved(7, 1);

		assertNull(RuleDBController.getInstance().getRule(zwave7));
		assertNotNull(RuleDBController.getInstance().getRule(zwave8));
		assertNotNull(RuleDBController.getInstance().getRule(zigbee7));
	}
}
