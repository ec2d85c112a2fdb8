/*
 * Reads every characteristic of every stored device whose Bluetooth type is 2, one device after
 * another, on its own thread, and saves each value to the database. refresh loads and filters the
 * devices, sets the shared static state to BUSY, and runs stateMachine for each device.
 * stateMachine polls the volatile state field in a loop. BleRequestHandler callbacks and a
 * main-looper timer change that field, and read results come back through onCharachteristicRead.
 * The loop ends when it finishes, fails, or the static state stops being BUSY.
 */
package com.valnofen.lyt.bluetooh;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.bluetooh.database.BluetoothDbController;
import com.valnofen.lyt.objects.entities.LYT_BleDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * automatically fetch data from the ble devices
 * 
 */

public class BleRefreshDataThread extends Thread implements BleRequestHandlerInterface {

	private static final String TAG = "BLE_Refresh_Data_Thread";
	// used for expiring the session if something goes wrong
	private Handler handler;

	private Context mCtx;
	private BleRequestHandler mHandler;
	/**
	 * Written from callbacks and the timer runnable on other threads and read by the polling loop,
	 * so it is volatile to make each change visible to the loop.
	 */
	private volatile BleRequestHandler.EBleRequestControlState state;
	// number of reconnection for every device
	private int reconnectioncount;
	// the current deviceID
	private int mDeviceID;
	// storage for the ble devices
	private ArrayList<LYT_BluetoothObj> mBleDevices;

	/**
	 * Shared by all instances through the static getter and setter; stateMachine keeps running
	 * only while this is BUSY, so setting any other value stops the refresh.
	 */
	private static volatile EBleRequestGlobalState mState;


	public enum EBleRequestGlobalState {
		IDLE("idle"), BUSY("busy"), SCAN_MODE("scan");
		String label;

		EBleRequestGlobalState(String label) {
			this.label = label;
		}

		/**
		 * Returns a new String holding the label, so callers never get the enum's own field.
		 */
		String getString() {
			return new String(label);
		}

		/**
		 * Only BUSY gets its own resource text; IDLE and SCAN_MODE both map to the start text.
		 */
		public String getString(Resources res) {
			String text;
			switch (this) {
			case BUSY:
				text = res.getString(R.string.busy);
				break;
			default:
				text = res.getString(R.string.start);
				break;
			}
			return new String(text);
		}

		/**
		 * Matches the label exactly and returns null when no constant has it.
		 */
		static EBleRequestGlobalState fromString(String label) {
			EBleRequestGlobalState e;
			EBleRequestGlobalState rVal = null;
			for (EBleRequestGlobalState state : EBleRequestGlobalState.values()) {
				e = state;
				if (e.label.compareTo(label) == 0) {
					rVal = e;
					break;
				}
			}
			return (rVal);
		}
	}

	public BleRefreshDataThread() {
		super.setName("BleRefreshData");
	}

	@Override
	public void run() {
		// The thread was created without a Runnable, so this call does nothing.
		super.run();
		// Must be set before refresh, because saveDataintoDb reads mCtx for the fallback
		// characteristic name.
		mCtx = LytApplication.getAppContext();
		refresh();
	}

	private void refresh() {
		BluetoothDbController bdb = BluetoothDbController.getInstance();
		mBleDevices = bdb.getBleDevices();
		LYT_BleDeviceObj tmp;
		ArrayList<LYT_BleDeviceObj> mlist = new ArrayList<LYT_BleDeviceObj>();
		for (LYT_BluetoothObj mb : mBleDevices) {
			// only keep ble devices
			try {
				// If the constructor throws, that entry is skipped and the loop goes on with the
				// next device.
				tmp = new LYT_BleDeviceObj(mb.getDescription(), mb.getDeviceAddress(), mb.getID(), mb.getBluetoothType());
				if (tmp.getBluetoothType() == 2)
					mlist.add(tmp);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Set before the device loop, because stateMachine returns at once unless the state is
		// BUSY.
		setRefreshDataState(EBleRequestGlobalState.BUSY);
		for (LYT_BleDeviceObj b : mlist) {
			// Set before each session so that saved characteristics are filed under the device
			// being read.
			mDeviceID = b.getID();
			stateMachine(b);
		}
		// Cancels any pending timer so it cannot mark a later session expired after the refresh
		// has ended.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		// Resets to IDLE only if still BUSY, so a SCAN_MODE set by another caller is kept.
		if (mState == EBleRequestGlobalState.BUSY)
			setRefreshDataState(EBleRequestGlobalState.IDLE);
	}

	/**
	 * Connects to the device and reads all its services and characteristics,
	 * running while the global state is busy.
	 * 
	 * @param device
	 */
	private void stateMachine(LYT_BleDeviceObj device) {
		mHandler = BleRequestHandler.getInstance();
		state = BleRequestHandler.EBleRequestControlState.START;
		// Shared by disconnect and expiry retries and decremented on each one; retries go on while
		// it is zero or more, so 4, 3, 2, 1, 0 allow five retries and the sixth failure exits.
		reconnectioncount = 4;
		List<BluetoothGattService> gattServices;
		LinkedList<BluetoothGattService> remainingServices = null;
		LinkedList<BluetoothGattCharacteristic> gattCharacteristics = null;

		// There is no sleep in WAIT, so the loop spins until a callback or the timer changes
		// state.
		while (mState == EBleRequestGlobalState.BUSY) {
			switch (state) {
			case START:
				MyLog.d(TAG, "Start Session");
				state = mHandler.initialize(device, this);
				break;
			case INIT_DONE:
				MyLog.d(TAG, "Init Done");
				// WAIT is set before connect so a fast DEVICE_CONNECTED callback is not
				// overwritten afterward.
				state = BleRequestHandler.EBleRequestControlState.WAIT;
				// initialize session countdown
				sessionExpired();
				// go connecting
				mHandler.connect();
				break;
			case WAIT:
				// switch to scan mode after connection
				if (mState == EBleRequestGlobalState.SCAN_MODE) {
					mHandler.disconnect();
					mHandler.close();
					// exit procedure
					return;
				}
				break;
			case DEVICE_CONNECTED:
				MyLog.d(TAG, "device connect");
				// Goes back to waiting, now for the service discovery callback.
				state = BleRequestHandler.EBleRequestControlState.WAIT;
				break;
			case SERVICE_DISCOVERED:
				MyLog.d(TAG, "Service Discovered");
				state = BleRequestHandler.EBleRequestControlState.WAIT;
				// If no service list comes back, the machine stays in WAIT until the timer marks
				// the session expired.
				gattServices = mHandler.getSupportedGattServices();
				if (gattServices != null) {
					remainingServices = new LinkedList<>(gattServices);
					state = BleRequestHandler.EBleRequestControlState.READ_SERVICE;
				}
				break;
			case READ_SERVICE:
				// Services are taken one at a time; once the list is empty the session completes.
				if (!remainingServices.isEmpty()) {
					BluetoothGattService service = remainingServices.pop();
					List<BluetoothGattCharacteristic> arrChars = service.getCharacteristics();
					gattCharacteristics = new LinkedList<>(arrChars);
					state = BleRequestHandler.EBleRequestControlState.READ_CHARACTERISTICS;
					MyLog.d(TAG, "Read Service");

				} else {
					state = BleRequestHandler.EBleRequestControlState.REQUEST_DONE;
				}
				break;
			case READ_CHARACTERISTICS:
				// Each read is sent 400 ms apart and its value comes back through
				// onCharachteristicRead; five characteristics take 5 × 400 + 200 = 2200 ms per
				// service.
				while (!gattCharacteristics.isEmpty()) {
					if (mState == EBleRequestGlobalState.SCAN_MODE) {
						state = BleRequestHandler.EBleRequestControlState.REQUEST_ERROR;
					}
					MyLog.d(TAG, "Read Characteristics");
					mHandler.readCharacteristic(gattCharacteristics.pop());
					try {
						sleep(400);
					} catch (InterruptedException e) {
					}
				}
				// little delay (for sure)
				try {
					sleep(200);
				} catch (InterruptedException e) {
				}
				// Returns to READ_SERVICE to take the next service.
				state = BleRequestHandler.EBleRequestControlState.READ_SERVICE;
				break;
			case REQUEST_DONE:
				MyLog.d(TAG, "Request Done");
				mHandler.disconnect();
				mHandler.close();
				// exit procedure
				return;
			case INIT_ERROR:
				MyLog.d(TAG, "Initi Error");
				// Initialization is retried with no limit and without using reconnectioncount.
				state = mHandler.initialize(device, this);
				break;
			case DEVICE_DISCONNETTED:
				MyLog.d(TAG, "Device Disconnected");
				if (reconnectioncount < 0) {
					// exit procedure
					state = BleRequestHandler.EBleRequestControlState.REQUEST_ERROR;
				} else {
					// Before the retry, the old connection is released; INIT_DONE then re-arms the
					// timer and connects again.
					mHandler.disconnect();
					mHandler.close();
					reconnectioncount--;
					state = BleRequestHandler.EBleRequestControlState.INIT_DONE;
				}
				break;
			case SESSION_EXPIRED:
				if (reconnectioncount < 0) {
					// exit procedure
					MyLog.d(TAG, "Session expired");
					mHandler.disconnect();
					mHandler.close();
					return;
				} else {
					MyLog.d(TAG, "Session expired, trying reconnection");
					mHandler.disconnect();
					mHandler.close();
					// Unlike a disconnect, expiry restarts from START, so the handler is
					// initialized again before connecting.
					state = BleRequestHandler.EBleRequestControlState.START;
					reconnectioncount--;
				}
				break;
			case REQUEST_ERROR:
				MyLog.d(TAG, "Request Error");
				mHandler.disconnect();
				mHandler.close();
				// exit procedure
				return;
			default:
				break;
			}
		}
		// exit procedure
		mHandler.disconnect();
		mHandler.close();
	}

	/**
	 * @return the mState
	 */
	public static EBleRequestGlobalState getRefreshDataState() {
		return mState;
	}

	/**
	 * @param refreshDataState
	 *
	 */
	public static void setRefreshDataState(EBleRequestGlobalState refreshDataState) {
		mState = refreshDataState;
	}

	/**
	 * @param characteristic
	 */
	@SuppressLint("NewApi")
	protected void saveDataintoDb(BluetoothGattCharacteristic characteristic) {
		// Used as the name when the characteristic's UUID has no known lookup entry.
		final String unknownCharaString = mCtx.getString(R.string.unknown_characteristic);
		final BluetoothDbController bdb = BluetoothDbController.getInstance();
		MyLog.d(TAG, "Characteristics read, trying to save in db");
		// Stores the value under the current device's ID with the BLE device entity type code; a
		// failed save is only logged.
		if (bdb.saveBleCharacteristicInDB(mDeviceID, ConstantValueLYT.LYT_ENTITY_TYPE.BLE_DEV.type_code,
				SampleGattAttributes.lookup(characteristic.getUuid().toString(), unknownCharaString),
				SampleGattAttributes.lookup(characteristic))) {
			MyLog.d(TAG, "Characteristics read, save in db");
		} else {
			MyLog.d(TAG, "Characteristics read, error saving in db");
		}

	}

	/**
	 * timer used for the connection session
	 */
	private void sessionExpired() {

		// The timer runs on the main looper, not on this thread, and fires after 12000 ms (12 s).
		// If the machine is still in WAIT, it marks the session expired. Otherwise it re-arms
		// itself while the global state is busy.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		// Posted on the main looper, so the runnable runs on the UI thread, not this one.
		handler = new Handler(mCtx.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Only a session still stuck in WAIT counts as stalled; any other state means
				// progress is being made.
				if (state == BleRequestHandler.EBleRequestControlState.WAIT){
					state = BleRequestHandler.EBleRequestControlState.SESSION_EXPIRED;
				}
				else if (mState == EBleRequestGlobalState.BUSY){
					// reset timer
					sessionExpired();
				}
			}

		}, 12000);
	}

	/**
	 * Callbacks overwrite state whatever its current value; the polling loop picks up the change
	 * on its next pass.
	 */
	@Override
	public void onDeviceConnected() {
		// state machine
		state = BleRequestHandler.EBleRequestControlState.DEVICE_CONNECTED;
	}

	@Override
	public void onDeviceDisconnected() {
		// state machine
		state = BleRequestHandler.EBleRequestControlState.DEVICE_DISCONNETTED;
	}

	/**
	 * A connection error changes no state, so the session waits until the timer expires it.
	 */
	@Override
	public void onConnectionError() {
	}

	@Override
	public void onDiscoveredSerice() {
		// state machine
		state = BleRequestHandler.EBleRequestControlState.SERVICE_DISCOVERED;
	}

	/**
	 * Save happens on the callback's thread, using the mDeviceID of the device now being read.
	 */
	@Override
	public void onCharachteristicRead(BluetoothGattCharacteristic characteristic) {
		// storage in db
		saveDataintoDb(characteristic);
	}

}
