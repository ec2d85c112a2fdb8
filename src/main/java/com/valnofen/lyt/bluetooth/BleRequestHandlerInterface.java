package com.valnofen.lyt.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Gli eventi della sessione GATT che BleRequestHandler passa a chi l'ha inizializzato.
 */
public interface BleRequestHandlerInterface {

	public void onDeviceConnected();

	public void onDeviceDisconnected();

	public void onConnectionError();

	public void onDiscoveredSerice();

	public void onCharachteristicRead(BluetoothGattCharacteristic characteristic);
}
