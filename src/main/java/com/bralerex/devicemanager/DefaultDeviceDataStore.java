/*
 * Implements IDeviceDataStore on one private SharedPreferences file, storing each byte array as a
 * Base64 string under a key made of a prefix and the int identifiers joined by "-". Device blobs
 * use the "device" prefix and net commands the "NetCmd" prefix, so the two kinds never share a
 * key. Writes use commit and pass its result back wherever the interface returns boolean. Reads
 * give null for a missing key or text that does not decode. Backup, restore and path queries do
 * nothing and return 0, false or null.
 */
package com.bralerex.devicemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.util.Date;

/**
 * 设备默认的存储过程，直接存储在SharedPreference里面
 * 
 */
public class DefaultDeviceDataStore implements IDeviceDataStore {

	private SharedPreferences mSharedPreferences;

	private static final String TYPE = "GB2312";

	public DefaultDeviceDataStore(Context context) {
		mSharedPreferences = context.getSharedPreferences("Devices.sh",
				Context.MODE_PRIVATE);
	}

	@Override
	public void update() {

	}

	/**
	 * Example: createName("NetCmd", 2, 7, 1, 4) gives "NetCmd-2-7-1-4". The separator keeps
	 * "device-1-23" and "device-12-3" apart, and a negative value gives a doubled dash, as in
	 * "device--1-3".
	 */
	private String createName(String fileName, int... args) {
		StringBuilder nStr = new StringBuilder(fileName);
		for (int a : args) {
			nStr.append("-");
			nStr.append(a);
		}
		return nStr.toString();
	}

	private String createDeviceName(int type, int deviceDsc) {
		return createName("device", type, deviceDsc);
	}

	private byte[] stringToBytes(String str) {
		if (str != null) {
			// Base64.decode throws IllegalArgumentException on malformed text. That exception is
			// swallowed here, so the caller just gets null.
			try {
				return Base64.decode(str.getBytes(), Base64.DEFAULT);
			} catch (Exception e) {
			}
		}
		return null;
	}

	private String bytesToString(byte[] str) {
		// With DEFAULT flags the output is wrapped into lines, and the DEFAULT decode in
		// stringToBytes accepts that wrapping.
		return Base64.encodeToString(str, Base64.DEFAULT);
	}

	@Override
	public boolean storeDevice(int deviceType, int deviceDsc, byte[] deviceData) {
		String str = bytesToString(deviceData);
		if (str != null) {
			return mSharedPreferences
					.edit()
					.putString(createDeviceName(deviceType, deviceDsc), str)
					.commit();
		} else {
			return false;
		}
	}

	@Override
	public boolean devicesDataBackup(String path) {
		return false;
	}

	@Override
	public int restoreFromBackup(String dirName) {
		// not support
		return 0;
	}

	@Override
	public int deleteBackup(String dirName) {
		// not support
		return 0;
	}

	@Override
	public boolean deleteAllBackups() {
		// not support
		return false;
	}

	@Override
	public boolean deleteDevice(int deviceType, int deviceDsc) {
		return mSharedPreferences
				.edit()
				.remove(createDeviceName(deviceType, deviceDsc))
				.commit();
	}

	@Override
	public byte[] readDevice(int deviceType, int deviceDsc) {
		String str = mSharedPreferences.getString(
				createDeviceName(deviceType, deviceDsc), null);
		return stringToBytes(str);
	}

	private String createNetCommandName(int deviceType, int deviceDsc,
			int comandDsc, int methodDsc) {
		return createName("NetCmd", deviceType, deviceDsc, comandDsc, methodDsc);
	}

	@Override
	public void storeDeviceNetCommand(int deviceType, int deviceDsc,
			int comandDsc, int methodDsc, byte[] cmdData) {
		String str;
		if ((str = bytesToString(cmdData)) != null) {
			mSharedPreferences
					.edit()
					.putString(
							createNetCommandName(deviceType, deviceDsc,
									comandDsc, methodDsc), str).commit();
		}
	}

	@Override
	public byte[] readDeviceNetCommand(int deviceType, int deviceDsc,
			int comandDsc, int methodDsc) {
		String str;
		str = mSharedPreferences.getString(
				createNetCommandName(deviceType, deviceDsc, comandDsc,
						methodDsc), null);
		return stringToBytes(str);
	}

	@Override
	public File[] getRestoreFiles() {
		// not support
		return null;
	}

	@Override
	public Date getLastStoreDate(String backupDirName) {
		// not support
		return null;
	}

	@Override
	public String getBackupDirPath() {
		// not support
		return null;
	}

	@Override
	public String getDatabaseDirPath() {
		// not support
		return null;
	}

	@Override
	public String getSharedPreferencePath() {
		// not support
		return null;
	}
}
