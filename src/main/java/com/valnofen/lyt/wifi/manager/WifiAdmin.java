/*
 * Controls the device's wifi radio and its hotspot through a lazily created singleton bound to the
 * application context. Hotspot state is read and changed through WifiManager methods looked up by
 * name with reflection, and any failure there is swallowed, so checks read as false and switches
 * do nothing. Joining a network turns the hotspot off and wifi on before adding and connecting.
 * Starting a hotspot turns wifi off first, then blocks the caller until a MyTimerCheck sees the
 * hotspot up or gives up. Scanning and scan results are delegated to WifiAdminNetworkScan once
 * wifi is switched on.
 */
package com.valnofen.lyt.wifi.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.MyLog;

import java.lang.reflect.Method;
import java.util.List;

/**
 * WifiAdmin handles all low level wifi connectivity for wifi networks. 
 */
public class WifiAdmin {

	protected static final String TAG = "WifiAdmin";

	/**
	 * Distinct security type codes accepted by addNetwork; any other value is logged and rejected
	 * without touching the radio.
	 */
	public static final int TYPE_NO_PASSWD = 0x11;
	public static final int TYPE_WEP = 0x12;
	public static final int TYPE_WPA = 0x13;

	private Context mContext = null;
	private WifiManager mWifiManager;

	private static WifiAdmin sInstance = null;

	private WifiAdmin() {
		mContext = LytApplication.getAppContext();
		// The WifiManager is fetched once here and shared by every method of the singleton.
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * @return instance of the networking manager
	 */
	public static synchronized WifiAdmin getIstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (sInstance == null) {
			sInstance = new WifiAdmin();
		}
		return sInstance;
	}

	/**
	 * @return true if the wifi hotspot is turned on
	 */
	public boolean isWifiApOn() {
		return isWifiApEnabled(mWifiManager);
	}

	/**
	 * Initiates a network scan using wifi
	 */
	public void performNetworkScan() {
		// Wifi is switched on before the scan is requested, since scanning needs the radio
		// enabled.
		openWifi();
		WifiAdminNetworkScan.getInstance().performNetworkScan();
	}

	/**
	 * Turns off the hotspot, enables wifi, adds the given network and
	 * connects to it.
	 */
	public void addNetwork(String ssid, String passwd, int type,
			String IpAssign, String Ip, int maskLength, String gateway,
			String dns1, String dns2) {
		// Every string must be non-null and the SSID non-empty, but an empty password is accepted.
		if (ssid == null || passwd == null || ssid.equals("")
				|| IpAssign == null || Ip == null || gateway == null
				|| dns1 == null || dns2 == null) {
			MyLog.e(TAG, "addNetwork() ## nullpointer error!");
		} else {
			if (type == TYPE_NO_PASSWD || type == TYPE_WEP || type == TYPE_WPA) {
				// The hotspot is turned off first so the radio can run in client mode when wifi is
				// switched on.
				closeWifiAP();

				openWifi();
				// Wait for the wifi enabling
				try {
					// A fixed delay gives setWifiEnabled time to take effect before the
					// configuration is added; an interrupt just ends the wait early.
					Thread.sleep(6000);
				} catch (InterruptedException e) {
				}

				WifiConfiguration wcg = WifiAdminWifi.createWifiInfo(
						mWifiManager, ssid, passwd, type, IpAssign, Ip,
						maskLength, gateway, dns1, dns2);

				// The returned network id is ignored; the network is found again by searching the
				// configured list below.
				mWifiManager.addNetwork(wcg);
				List<WifiConfiguration> lst = mWifiManager
						.getConfiguredNetworks();
				// getConfiguredNetworks can return null, for example while wifi is still off, and
				// then there is nothing to connect to.
				if (lst == null) {
					MyLog.e(TAG, "addNetwork() ## configured networks unavailable");
					return;
				}

				for (WifiConfiguration wc : lst) {
					// Configured SSIDs are stored wrapped in double quotes, so an ssid of MyNet is
					// matched against "MyNet" in quotes; the first match wins.
					if (wc.SSID != null && wc.SSID.equals("\"" + ssid + "\"")) {
						mWifiManager.disconnect();
						// Passing true disables every other configured network, and reconnect then
						// makes the device associate with this one.
						mWifiManager.enableNetwork(wc.networkId, true);
						mWifiManager.reconnect();
						break;
					}
				}
			} else {
				MyLog.e(TAG, "addNetwork() ## unknown type = " + type);
			}
		}
	}

	/**
	 * @return the result of a wifi network scan
	 */
	public List<ScanResult> getWifiList() {
		return WifiAdminNetworkScan.getInstance().getWifiList();
	}

	/**
	 * Start Wifi Access Point, checking every second (at most 15 times)
	 * until it succeeds
	 * 
	 * @param mSSID
	 * @param mPasswd
	 * @param wifi_channel
	 */
	public void startWifiAp(String mSSID, String mPasswd, int wifi_channel) {
		closeWifi();

		// The done flag is the only link between the timer callbacks and this thread: it is set on
		// success and on timeout, and the loop at the end of the method polls it.
		MyTimerCheck timerCheck = new MyTimerCheck() {
			boolean done = false;

			@Override
			public void doTimerCheckWork() {
				if (isWifiApEnabled(mWifiManager)) {
					MyLog.v(TAG, "Wifi AP enabled success!");
					done = true;
					exit();
				} else {
					MyLog.v(TAG, "Wifi APenabled failed!");
				}
			}

			@Override
			public void doTimeOutWork() {
				done = true;
				exit();
			}

			@Override
			public boolean apConfigDone() {
				return done;
			}
		};

		// start timeout per 1000ms, max 15 times until the hotspot is enabled
		timerCheck.start(15, 1000);
		try {
			// If setWifiApEnabled is missing or the call throws, the exception is swallowed and
			// only the timer's timeout releases the wait below.
			Method m = mWifiManager.getClass().getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);

			WifiConfiguration netConfig = new WifiConfiguration();

			// Channels outside 1 to 11 fall back to 1, so 13 or 0 becomes 1 while 6 is kept.
			if (wifi_channel < 1 || wifi_channel > 11)
				wifi_channel = 1;

			netConfig.apChannel = wifi_channel;
			netConfig.SSID = mSSID;
			// The passphrase is stored exactly as given, without added quotes.
			netConfig.preSharedKey = mPasswd;
			netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN); // RSN
			netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA); // WPA
			netConfig.allowedKeyManagement.set(4);
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

			Object[] args = new Object[] { netConfig, true };
			m.invoke(mWifiManager, args);
		} catch (Exception ignored) {
		}
		// Blocks the caller, polling every 250 ms, until a timer callback sets done on success or
		// timeout.
		while (!timerCheck.apConfigDone()) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {

			}
		}
	}

	/**
	 * Start an open Wifi Access Point, checking every second (at most 15
	 * times) until it succeeds
	 * 
	 * @param mSSID
	 * @param wifi_channel
	 */
	public void startWifiAp(String mSSID, int wifi_channel) {
		// Same flow as the passphrase overload, except that the configuration carries no key.
		closeWifi();

		MyTimerCheck timerCheck = new MyTimerCheck() {
			boolean done = false;

			@Override
			public void doTimerCheckWork() {
				if (isWifiApEnabled(mWifiManager)) {
					// Stop this timer
					MyLog.v(TAG, "Wifi AP enabled success!");
					done = true;
					exit();
				} else {
					MyLog.v(TAG, "Wifi APenabled failed!");
				}
			}

			@Override
			public void doTimeOutWork() {
				done = true;
				exit();
			}

			@Override
			public boolean apConfigDone() {
				return done;
			}
		};

		// start timeout per 1000ms, max 15 times until the hotspot is enabled
		timerCheck.start(15, 1000);
		try {
			Method m = mWifiManager.getClass().getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);

			WifiConfiguration netConfig = new WifiConfiguration();

			if (wifi_channel < 1 || wifi_channel > 11)
				wifi_channel = 1;

			netConfig.apChannel = wifi_channel;
			netConfig.SSID = mSSID;
			// A null preSharedKey together with KeyMgmt.NONE below makes the hotspot open.
			netConfig.preSharedKey = null;
			netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN); // RSN
			netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA); // WPA
			netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE); // KeyMgmt.NONE = 0
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

			Object[] args = new Object[] { netConfig, true };
			m.invoke(mWifiManager, args);
		} catch (Exception ignored) {
		}
		// Same blocking wait as the passphrase overload.
		while (!timerCheck.apConfigDone()) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {

			}
		}
	}

	/**
	 * Called when need to close the wifi hotspot mode
	 */
	public void closeWifiAP() {
		closeWifiAp(mWifiManager);
	}

	/**
	 * Turn off the hotspot
	 * 
	 * @param wifiManager
	 */
	private void closeWifiAp(WifiManager wifiManager) {
		// Acts only while the hotspot reports enabled; it reads the current hotspot configuration
		// and passes it back with false to switch the hotspot off.
		if (isWifiApEnabled(wifiManager)) {
			try {
				Method method = wifiManager.getClass().getMethod(
						"getWifiApConfiguration");
				method.setAccessible(true);

				WifiConfiguration config = (WifiConfiguration) method
						.invoke(wifiManager);

				Method method2 = wifiManager.getClass().getMethod(
						"setWifiApEnabled", WifiConfiguration.class,
						boolean.class);
				method2.invoke(wifiManager, config, false);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Open and enable wifi
	 */
	private void openWifi() {
		// Checked first so a radio that is already on is not asked to switch on again.
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * Turn off and disables wifi
	 */
	private void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * returns true if the wifi hotspot is enabled false if not
	 * 
	 * @param wifiManager
	 * @return
	 */
	private boolean isWifiApEnabled(WifiManager wifiManager) {
		try {
			// The method is looked up by name on each call; a reflection failure or a null result,
			// which fails on unboxing, makes the method return false.
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifiManager);
		} catch (Exception ignored) {
		}
		return false;
	}

}
