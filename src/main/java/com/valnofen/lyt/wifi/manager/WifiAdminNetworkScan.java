package com.valnofen.lyt.wifi.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.wifi.WifiNetworkScanner;
import com.valnofen.lyt.wifi.database.wifiDbController;

import it.torrinor.uiusage.UiUsageBroadcastReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Initiates a network scan using wifi
 */
public class WifiAdminNetworkScan {

	private Context mContext = null;
	private WifiManager mWifiManager;

	private List<ScanResult> mWifiList = new ArrayList<ScanResult>();

	private boolean scanResultReady = false;
	private WifiReceiver mWifiReceiver;

	private static WifiAdminNetworkScan sInstance;

	protected WifiAdminNetworkScan() {
		mContext = LytApplication.getAppContext();
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * @return instance of the networking manager
	 */
	protected static synchronized WifiAdminNetworkScan getInstance() {
		if (sInstance == null) {
			sInstance = new WifiAdminNetworkScan();
		}
		return sInstance;
	}

	/**
	 * Initiates a network scan using wifi
	 */
	public void performNetworkScan() {
		// If Wifi AP is turned on. turned it off.
		if (isWifiApOn()) {
			closeWifiAP();
		}
		// Register a broadcast receiver for scanning
		registerReceiverOfWifi();

		// Start scanning
		startScan();

		// wait for scanResult
		int tout = 0;
		while (!getScanResultReadyFlag()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			// Give up after about 20s
			if (tout > 40) {
				break;
			}

			tout++;
		}

		// UnRegister the receiver
		unRegisterReceiverOfWifi();
	}

	/**
	 * returns true if the wifi hotspot is turned on false if not
	 * 
	 * @return
	 */
	public boolean isWifiApOn() {
		return isWifiApEnabled(mWifiManager);
	}

	/**
	 * Called when need to close the wifi hotspot mode
	 */
	public void closeWifiAP() {
		closeWifiAp(mWifiManager);
	}

	private void registerReceiverOfWifi() {
		mWifiReceiver = new WifiReceiver();

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mContext.registerReceiver(mWifiReceiver, intentFilter);
	}

	private void unRegisterReceiverOfWifi() {
		try {

			WifiNetworkScanner.scan_finished();

			mContext.unregisterReceiver(mWifiReceiver);

		} catch (Exception ignored) {
		}
	}

	/**
	 * Turns off the Wifi AP
	 * 
	 * @param wifiManager
	 */
	private void closeWifiAp(WifiManager wifiManager) {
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
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * @param wifiManager
	 * @return true if wifi AP is enabled
	 */
	private boolean isWifiApEnabled(WifiManager wifiManager) {
		try {
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifiManager);
		} catch (Exception ignored) {
		}
		return false;
	}

	// *************************************************** Scanning Start

	private void startScan() {
		setScanResultReadyFlag(false);
		openWifi();
		// start scan
		MyLog.v("start scan", "wifi br");
		mWifiManager.startScan();
	}

	/**
	 * @return - true if a scan in complete.
	 */
	public boolean getScanResultReadyFlag() {
		return scanResultReady;
	}

	/**
	 * @param Flag true once the scan results are available
	 */
	private void setScanResultReadyFlag(boolean Flag) {
		scanResultReady = Flag;
	}

	/**
	 * Turns on wifi if off
	 */
	private void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}

	}

	/**
	 * @return list of wifi results.
	 */
	public List<ScanResult> getWifiList() {
		synchronized (mWifiList) {
			return mWifiList;
		}
	}

	/**
	 * Wifi receiver handles the on post recall after a network scan is completed.
	 * Ui-usage checked.
	 */
	protected class WifiReceiver extends UiUsageBroadcastReceiver {

		WifiReceiver() {
			super("WifiAdminNetworkScan_WifiReceiver");
		}

		@Override
		public void onReceiveUiCheck(Context context, Intent intent) {

			try {
				if (intent.getAction()
						.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					synchronized (mWifiList) {
						mWifiList = mWifiManager.getScanResults();
						WifiNetworkScanner.scan_finished();

						wifiDbController wDbController = wifiDbController
								.getInstance();
						LYT_WifiDataObj wData = wDbController.getWifiData();
						WifiAdmin wAdmin = WifiAdmin.getIstance();

						// Activate web server if enabled
						if (LytGlobalValues.webserver_enabled) {
							LytApplication.executeInterfaceAPEleps();
						}
						// Else- activate Wifi AP
						else if (wData.isHotspot_mode()) {
							String LytName = ServerDatadbController
									.getInstance().GetLYT_Name();

							String APpassword = "12345678";
							// startWifiAp waits up to 15 s for the hotspot, so it runs off the
							// receiver's main thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									wAdmin.startWifiAp(LytName, APpassword, 1);
								}
							}).start();
						}
						if (mWifiList != null) {
							MyLog.d("SCANDEX",
									"Scan number: " + mWifiList.size());
							for (ScanResult result : mWifiList) {
								MyLog.d("SCANDEX", result.SSID);
							}
							MyLog.d("SCANDEX", "*****************");
						}
					}
					setScanResultReadyFlag(true);
				}
			} catch (Exception ignored) {
			}

		}

	}

	// *************************************************** Scanning End

}
