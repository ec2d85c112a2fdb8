/*
 * Keeps one shared controller that restarts the Bluetooth adapter and then runs Bluetooth LE scans
 * over and over. Each advertisement goes to the reporter registered under the advertised device
 * name. getInstance builds the object and starts its worker thread, and that thread runs
 * controller. controller waits for the Z-Wave learning state to be ADDING before each scan. The
 * name-to-reporter map is locked on itself, because registrations and scan callbacks come from
 * different threads.
 */
package com.valnofen.lyt.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.iplant.IPlantController_v2;
import com.valnofen.lyt.lede.LedeController;
import com.valnofen.lyt.protocol.commands.learningcontrol.ZWaveLearningControl;
import com.valnofen.lyt.utilities.MyLog;

import java.util.HashMap;

public class AlytBleController {
	private static AlytBleController sInstance;
	private BluetoothAdapter mBluetoothAdapter;

	private static final String TAG = "BleDebug_AlytBleController";

	private Runnable mControllerRunnable = new Runnable() {
		public void run() {
			controller();
		}
	};

	private HashMap<String, BleDeviceReporter> mReportMap = new HashMap<String, BleDeviceReporter>();
	private Thread mBleControllerThread = new Thread(mControllerRunnable);

	private AlytBleController() {
		BluetoothManager bluetoothManager = (BluetoothManager) LytApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}
	
	/**
	 * Synchronized so that first calls made at the same time create one instance and start the
	 * worker thread once; starting the same Thread twice would throw.
	 */
	public static synchronized AlytBleController getInstance() {
		if (sInstance == null) {
			sInstance = new AlytBleController();
			sInstance.mBleControllerThread.start();
		}

		return sInstance;
	}
	
	public interface BleDeviceReporter {
		public void reportBleDevice(String deviceName, String deviceAddress, byte[] scanRecord);
	}
	
	//** public method
	public void registerForDevice(String deviceName, BleDeviceReporter reporter) {
		if ((deviceName == null) || (reporter == null))
			return;
		
		synchronized (mReportMap) {
			// A later registration under the same name replaces the earlier reporter.
			mReportMap.put(deviceName, reporter);
		}
	}
	
	public BluetoothDevice getRemoteDevice(String mac) {
		synchronized (sInstance) {
			return mBluetoothAdapter.getRemoteDevice(mac);
		}
	}
	
	//** private method
	private void controller() {		
		// Turning the adapter off and then on restarts it. Both calls return before the change
		// finishes, which is why each is followed by a 3-second wait.
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
		waitfor(3000);
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		waitfor(3000);

		LedeController.getInstance();
		IPlantController_v2.getInstance();

		BluetoothAdapter.LeScanCallback cb;		
		for (;;) {
			try {
				cb = new BluetoothAdapter.LeScanCallback() {
					public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
						String device_name = device.getName();
						String device_mac_address = device.getAddress();
						
						MyLog.d(TAG, "LeScanCallback");
						MyLog.d(TAG, "device name: " + device_name);
						MyLog.d(TAG, "device address: " + device_mac_address);
						
						if ((device_name == null) || (device_mac_address == null))
							return;
						BleDeviceReporter reporter = null;
						synchronized(mReportMap) {
							// Matching is by exact advertised name, so devices that advertise no
							// name are dropped by the check above.
							reporter = mReportMap.get(device_name);
						}
						
						if (reporter != null) {
							MyLog.d(TAG, device_name + "_" + device_mac_address + " new device, reporting...");
							try {
								// Exceptions from a reporter are discarded so that one failing
								// reporter cannot abort the scan callback.
								reporter.reportBleDevice(device_name, device_mac_address, scanRecord);
							} catch (Exception e) {
							}
						} else {
							MyLog.d(TAG, device_name + " not recognized, ignored.");
						}

					}
				};
				// Waits one second first; the loop below then polls every 2 s until pairing mode
				// is active.
				for (int i = 0; i < 1; i++) {
					waitfor(1000);
					if (ZWaveLearningControl.getInstance().getControlState() == ZWaveLearningControl.EZWaveLearningControlState.ADDING) {
						break;
					}
				}
				while (ZWaveLearningControl.getInstance().getControlState() != ZWaveLearningControl.EZWaveLearningControlState.ADDING) {
					MyLog.d("LeScanCallback", "wait pairing mode.");
					waitfor(2000);
				}				
				
				MyLog.d("LeScanCallback", "LeScanCallback START");

				// Each cycle is a 10-second scan followed by a 10-second pause.
				mBluetoothAdapter.startLeScan(cb);
				waitfor(10000);

				MyLog.d("LeScanCallback", "LeScanCallback STOP");
				
				mBluetoothAdapter.stopLeScan(cb);
				//** wait for 10s
				MyLog.d("LeScanCallback", "wait 10s.");
				waitfor(10000);
			} catch (Exception e) {
				// An exception restarts the cycle after 5 s instead of ending the worker thread.
				waitfor(5000);
			}
		}
	}
	
	/**
	 * An interrupt only ends the sleep early and is swallowed.
	 */
	private void waitfor(long milli) {
		try {
			Thread.sleep(milli);
		} catch (InterruptedException e) {
		}		
	}
}
