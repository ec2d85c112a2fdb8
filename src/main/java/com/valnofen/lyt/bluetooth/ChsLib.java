package com.valnofen.lyt.bluetooth;

import java.util.HashMap;
import java.util.Locale;

/**
 * Nomi delle caratteristiche GATT standard (Bluetooth SIG), per UUID a 128 bit.
 */
public class ChsLib {

	private static final String BASE_UUID = "-0000-1000-8000-00805f9b34fb";

	private static final HashMap<String, String> characteristics = new HashMap<String, String>();

	static {
		put(0x2A00, "Device Name");
		put(0x2A01, "Appearance");
		put(0x2A04, "Peripheral Preferred Connection Parameters");
		put(0x2A05, "Service Changed");
		put(0x2A19, "Battery Level");
		put(0x2A1C, "Temperature Measurement");
		put(0x2A23, "System ID");
		put(0x2A24, "Model Number String");
		put(0x2A25, "Serial Number String");
		put(0x2A26, "Firmware Revision String");
		put(0x2A27, "Hardware Revision String");
		put(0x2A28, "Software Revision String");
		put(0x2A29, "Manufacturer Name String");
		put(0x2A2A, "IEEE 11073-20601 Regulatory Certification Data List");
		put(0x2A35, "Blood Pressure Measurement");
		put(0x2A37, "Heart Rate Measurement");
		put(0x2A38, "Body Sensor Location");
		put(0x2A49, "Blood Pressure Feature");
		put(0x2A50, "PnP ID");
		put(0x2A6E, "Temperature");
		put(0x2A6F, "Humidity");
	}

	private static void put(int shortUuid, String name) {
		characteristics.put(String.format(Locale.US, "%08x", shortUuid) + BASE_UUID, name);
	}

	/**
	 * Il nome della caratteristica, o l'UUID stesso se non e' tra quelle standard note.
	 */
	public static String getCharacteristicName(String uuid) {
		if (uuid == null)
			return null;
		String name = characteristics.get(uuid.toLowerCase(Locale.US));
		return (name == null) ? uuid : name;
	}
}
