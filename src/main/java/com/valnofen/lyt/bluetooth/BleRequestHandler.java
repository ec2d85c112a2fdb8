package com.valnofen.lyt.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_BleDeviceObj;
import com.valnofen.lyt.utilities.MyLog;

import java.util.List;

/**
 * Una sessione GATT verso un dispositivo BLE alla volta: connessione, scoperta dei servizi e
 * lettura delle caratteristiche. I risultati arrivano in modo asincrono all'interfaccia data in
 * initialize.
 */
public class BleRequestHandler {

	private static final String TAG = "BleRequestHandler";

	/**
	 * Gli stati della macchina a stati di una sessione (BleConnectionDataThread).
	 */
	public enum EBleRequestControlState {
		START,
		WAIT,
		INIT_DONE,
		INIT_ERROR,
		DEVICE_CONNECTED,
		DEVICE_DISCONNETTED,
		SERVICE_DISCOVERED,
		READ_SERVICE,
		READ_CHARACTERISTICS,
		REQUEST_DONE,
		REQUEST_ERROR,
		SESSION_EXPIRED
	}

	private static BleRequestHandler instance;

	private BluetoothAdapter mBluetoothAdapter;
	private String mAddress;
	private BluetoothGatt mBluetoothGatt;
	private BleRequestHandlerInterface mCallback;

	private BleRequestHandler() {
	}

	public static synchronized BleRequestHandler getInstance() {
		if (instance == null) {
			instance = new BleRequestHandler();
		}
		return instance;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			BleRequestHandlerInterface cb = mCallback;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				MyLog.d(TAG, "Connected to GATT server, starting service discovery");
				if (cb != null)
					cb.onDeviceConnected();
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				MyLog.d(TAG, "Disconnected from GATT server");
				if (cb != null)
					cb.onDeviceDisconnected();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BleRequestHandlerInterface cb = mCallback;
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (cb != null)
					cb.onDiscoveredSerice();
			} else {
				MyLog.d(TAG, "onServicesDiscovered received: " + status);
				if (cb != null)
					cb.onConnectionError();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			BleRequestHandlerInterface cb = mCallback;
			if (status == BluetoothGatt.GATT_SUCCESS && cb != null)
				cb.onCharachteristicRead(characteristic);
		}
	};

	/**
	 * Prepara la sessione per il dispositivo: INIT_DONE, o INIT_ERROR se non c'e' la radio o
	 * l'indirizzo non e' valido.
	 */
	public synchronized EBleRequestControlState initialize(LYT_BleDeviceObj device, BleRequestHandlerInterface callback) {
		if (device == null || !BluetoothAdapter.checkBluetoothAddress(device.getDeviceAddress())) {
			MyLog.e(TAG, "Wrong device address");
			return EBleRequestControlState.INIT_ERROR;
		}
		if (mBluetoothAdapter == null) {
			BluetoothManager bluetoothManager = (BluetoothManager) LytApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager != null)
				mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				MyLog.e(TAG, "Unable to obtain a BluetoothAdapter");
				return EBleRequestControlState.INIT_ERROR;
			}
		}
		mAddress = device.getDeviceAddress();
		mCallback = callback;
		return EBleRequestControlState.INIT_DONE;
	}

	/**
	 * Avvia la connessione; l'esito arriva a onDeviceConnected/onDeviceDisconnected.
	 */
	public synchronized void connect() {
		if (mBluetoothAdapter == null || mAddress == null) {
			MyLog.e(TAG, "BluetoothAdapter not initialized");
			if (mCallback != null)
				mCallback.onConnectionError();
			return;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mAddress);
		mBluetoothGatt = device.connectGatt(LytApplication.getAppContext(), false, mGattCallback);
		if (mBluetoothGatt == null && mCallback != null)
			mCallback.onConnectionError();
	}

	public synchronized void disconnect() {
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	public synchronized void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * I servizi scoperti, null se non c'e' una sessione.
	 */
	public synchronized List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;
		return mBluetoothGatt.getServices();
	}

	/**
	 * Chiede la lettura; il valore arriva a onCharachteristicRead.
	 */
	public synchronized void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null && characteristic != null)
			mBluetoothGatt.readCharacteristic(characteristic);
	}
}
