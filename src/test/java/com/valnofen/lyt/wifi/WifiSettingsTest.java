package com.valnofen.lyt.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.objects.entities.LYT_WifiNetworkObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.status.WifiStatus;

import java.net.InetAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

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

	/** The phone has the hub scan, waits while the hub says it is scanning, then lists what the radio saw. */
	@Test
	public void aScanFromThePhoneListsTheNetworksTheRadioSees() throws Exception {
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
				ShadowScanResult.newInstance("Office", "00:11:22:33:44:66", "[WPA2-EAP-CCMP][ESS]", -70, 2437)));
		final LytProtocolMobile phone = hub.login();
		// out of hotspot mode, the hub does not try to bring its access point up after the scan
		LYT_WifiNetworkObj network = new LYT_WifiNetworkObj("HomeNet", -40, LYT_WifiNetworkObj.encryptionType.WPA.GetdbCode(), "s3cretPassword");
		assertTrue(phone.setwifiprog(new LYT_WifiDataObj("10.1.2.30", 24, "10.1.2.1", "10.1.2.2", "10.1.2.3", network, false, false, false)));

		assertTrue(phone.doNetworkScan());
		assertTrue(phone.getNetworkScanStatus().in_progress);
		HubTestSupport.waitFor("the end of the scan", new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idle();
				return !phone.getNetworkScanStatus().in_progress;
			}
		});
		ArrayList<Object> networks = phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_WIFI_NETWORKS, LytCommandGetList.EGetListFilter.FILTER_ALL)
				.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_WIFI_NETWORK);
		assertEquals(1, networks.size()); // the EAP network is not offered
		LYT_WifiNetworkObj seen = new LYT_WifiNetworkObj((JSONObject) networks.get(0));
		assertEquals("HomeNet", seen.getSsid());
		assertEquals(LYT_WifiNetworkObj.encryptionType.WPA.GetdbCode(), seen.getProtection_type());
		assertEquals(-40, seen.getSignal_level());
	}

	/** In hotspot mode the hub brings its access point back after a scan, and its main thread goes on meanwhile. */
	@Test
	public void aScanInHotspotModeLeavesTheMainThreadFree() throws Exception {
		final LytProtocolMobile phone = hub.login();
		LYT_WifiNetworkObj network = new LYT_WifiNetworkObj("HomeNet", -40, LYT_WifiNetworkObj.encryptionType.WPA.GetdbCode(), "s3cretPassword");
		assertTrue(phone.setwifiprog(new LYT_WifiDataObj("10.1.2.30", 24, "10.1.2.1", "10.1.2.2", "10.1.2.3", network, false, true, false)));

		assertTrue(phone.doNetworkScan());
		long start = System.currentTimeMillis();
		HubTestSupport.waitFor("the end of the scan", new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idle();
				return !phone.getNetworkScanStatus().in_progress;
			}
		});
		assertTrue("the main thread waited for the access point", System.currentTimeMillis() - start < 10000);
	}

	/** The Wi-Fi link that the radio reports is the network status the phone shows. */
	@Test
	public void theWifiLinkTheRadioReportsIsShownOnThePhone() throws Exception {
		WifiInfo link = ShadowWifiInfo.newInstance();
		shadowOf(link).setInetAddress(InetAddress.getByName("10.1.2.30"));
		shadowOf(link).setRssi(-55);
		shadowOf(link).setLinkSpeed(72);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(link);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		shadowOf(Looper.getMainLooper()).idle();

		WifiStatus status = hub.login().getWifiStatus();
		assertTrue(status.isConnected());
		assertEquals("10.1.2.30", status.getIPAddress());
		assertEquals(-55, status.getSignalStrenght());
		assertEquals(72, status.getLinkSpeed());
	}
}
