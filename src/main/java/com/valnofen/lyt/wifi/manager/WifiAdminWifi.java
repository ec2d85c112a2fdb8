package com.valnofen.lyt.wifi.manager;

import android.net.InetAddresses;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.valnofen.lyt.utilities.MyLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the WifiConfiguration of a station network for WifiAdmin.addNetwork: the security of the
 * given type and, when IpAssign is "STATIC", the static address, prefix, gateway and DNS.
 */
public class WifiAdminWifi {

	private static final String TAG = "WifiAdminWifi";
	public static final String IP_ASSIGN_STATIC = "STATIC";

	/**
	 * An older configuration of the same SSID is removed first. An address that is not numeric
	 * leaves the network on DHCP.
	 */
	public static WifiConfiguration createWifiInfo(WifiManager wifiManager, String ssid, String passwd, int type,
			String IpAssign, String ip, int maskLength, String gateway, String dns1, String dns2) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";

		List<WifiConfiguration> existing = wifiManager.getConfiguredNetworks();
		if (existing != null) {
			for (WifiConfiguration wc : existing) {
				if (config.SSID.equals(wc.SSID)) {
					wifiManager.removeNetwork(wc.networkId);
				}
			}
		}

		switch (type) {
		case WifiAdmin.TYPE_NO_PASSWD:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WifiAdmin.TYPE_WEP:
			config.wepKeys[0] = "\"" + passwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WifiAdmin.TYPE_WPA:
			config.preSharedKey = "\"" + passwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		default:
			break;
		}

		if (IP_ASSIGN_STATIC.equals(IpAssign)) {
			try {
				List<InetAddress> dns = new ArrayList<InetAddress>();
				dns.add(InetAddresses.parseNumericAddress(dns1));
				dns.add(InetAddresses.parseNumericAddress(dns2));
				StaticIpConfiguration staticIp = new StaticIpConfiguration.Builder()
						.setIpAddress(new LinkAddress(InetAddresses.parseNumericAddress(ip), maskLength))
						.setGateway(InetAddresses.parseNumericAddress(gateway))
						.setDnsServers(dns)
						.build();
				IpConfiguration ipConfig = new IpConfiguration();
				ipConfig.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
				ipConfig.setStaticIpConfiguration(staticIp);
				config.setIpConfiguration(ipConfig);
			} catch (IllegalArgumentException e) {
				MyLog.e(TAG, "static ip not set: " + e.toString());
			}
		}
		return config;
	}
}
