/*
 * Immutable holder of one Wi-Fi reading: connection state, link speed, signal strength, SSID, MAC
 * address and IP address, as filled in by createObjWifiFromJSON from a reply's CMD_INFO object.
 * The values are set only in the constructor and read through getters.
 */
package com.valnofen.lyt.protocol.commands.status;

public class WifiStatus
{
	private boolean isConnected;
	private int linkSpeed;
	private int signalStrenght;
	private String ssid;
	private String macAddress;
	private String ipAddress;
	
	public WifiStatus(boolean wifi_is_connected,
			int link_speed,
			int signal_strength,
			String ssid,
			String macAddress,
			String ipAddress)
	{
		this.isConnected = wifi_is_connected;
		this.linkSpeed = link_speed;
		this.signalStrenght = signal_strength;
		this.ssid = ssid;
		this.macAddress = macAddress;
		this.ipAddress = ipAddress;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public int getLinkSpeed() {
		return linkSpeed;
	}

	public int getSignalStrenght() {
		return signalStrenght;
	}

	public String getSsid() {
		return ssid;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getIPAddress() {
		return ipAddress;
	}
}
