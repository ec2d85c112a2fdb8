package com.valnofen.lyt.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.objects.entities.LYT_WifiNetworkObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;

import org.junit.Test;

/** The Wi-Fi settings set from the phone are the ones the hub gives back. */
public class WifiSettingsTest extends HubTest {

	@Test
	public void wifiSettingsAreSetAndReadBack() throws Exception {
		LytProtocolMobile phone = hub.login();
		LYT_WifiNetworkObj network = new LYT_WifiNetworkObj("HomeNet", -40, LYT_WifiNetworkObj.encryptionType.WPA.GetdbCode(), "s3cretPassword");
		assertTrue(phone.setwifiprog(new LYT_WifiDataObj("10.1.2.30", 24, "10.1.2.1", "10.1.2.2", "10.1.2.3", network, false, false, false)));

		LYT_WifiDataObj read = phone.getWifiProg();
		assertEquals("HomeNet", read.getNetwork().getSsid());
		assertEquals(LYT_WifiNetworkObj.encryptionType.WPA.GetdbCode(), read.getNetwork().getProtection_type());
		assertFalse(read.isUse_dhcp());
		assertEquals("10.1.2.30", read.getIp_address());
		assertEquals(24, read.getSubnet_mask());
		assertEquals("10.1.2.1", read.getGateway());
		assertEquals("10.1.2.2", read.getDns_server());
	}
}
