package com.valnofen.lyt.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

/**
 * Il valore letto di una caratteristica GATT come testo: le stringhe standard come testo, il
 * livello della batteria in percento, il battito come numero, tutto il resto in esadecimale.
 */
public class SampleGattAttributes {

	private static final UUID BATTERY_LEVEL = uuid(0x2A19);
	private static final UUID HEART_RATE_MEASUREMENT = uuid(0x2A37);
	private static final UUID[] STRINGS = {
		uuid(0x2A00), uuid(0x2A24), uuid(0x2A25), uuid(0x2A26), uuid(0x2A27), uuid(0x2A28), uuid(0x2A29)
	};

	private static UUID uuid(int shortUuid) {
		return UUID.fromString(String.format(Locale.US, "%08x-0000-1000-8000-00805f9b34fb", shortUuid));
	}

	public static String lookup(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null)
			return null;
		byte[] data = characteristic.getValue();
		if (data == null || data.length == 0)
			return "";
		UUID uuid = characteristic.getUuid();
		if (BATTERY_LEVEL.equals(uuid))
			return (data[0] & 0xff) + "%";
		if (HEART_RATE_MEASUREMENT.equals(uuid)) {
			// bit 0 dei flag: battito su 16 bit invece che su 8
			if ((data[0] & 0x01) != 0 && data.length >= 3)
				return String.valueOf((data[1] & 0xff) | ((data[2] & 0xff) << 8));
			if (data.length >= 2)
				return String.valueOf(data[1] & 0xff);
		}
		for (UUID s : STRINGS)
			if (s.equals(uuid))
				return new String(data, Charset.forName("UTF-8"));
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (byte b : data)
			sb.append(String.format(Locale.US, "%02X ", b));
		return sb.toString().trim();
	}
}
