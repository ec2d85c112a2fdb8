/*
 * Drives the door lock command class (id 0x62). The request methods build outgoing packets through
 * the inherited setPacket, and incoming frames arrive through onParserCommand, which decodes only
 * the operation report. A decoded report overwrites the mode, the door-number array, the three
 * status flags and the two timeout fields. The getters return those values unchanged until the
 * next report arrives. Before any report has been parsed, the fields hold Java defaults: mode 0, a
 * null array, false flags and zero timeouts.
 */
package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

public class ZwDoorLockCmdCtrlV1 extends ZwBaseCmdControl{

	public static final byte COMMAND_ID = 0x62;
	
	public static final byte DOOR_LOCK_VERSION = 1;
	
	/**
	 * Values sent as the mode byte of an operation set; openDoor uses 0x00 and closeDoor uses
	 * 0xFF.
	 */
	public static final byte DOOR_LOCK_OPERATION_SET_DOOR_UNSECURED = 0x00;
	public static final byte DOOR_LOCK_OPERATION_SET_DOOR_UNSECURED_FOR_INSIDE_DOOR_HANDLES = 0x10;
	public static final byte DOOR_LOCK_OPERATION_SET_DOOR_UNSECURED_FOR_OUTSIDE_DOOR_HANDLES = 0x20;
	public static final byte DOOR_LOCK_OPERATION_SET_DOOR_UNSECURED_FOR_INSIDE_DOOR_HANDLES_WITH_TIMEOUT = 0x11;
	public static final byte DOOR_LOCK_OPERATION_SET_DOOR_UNSECURED_FOR_OUTSIDE_DOOR_HANDLES_WITH_TIMEOUT = 0x21;
	public static final byte DOOR_LOCK_OPERATION_SET_DOOR_UNSECURED_WITH_TIMEOUT = 0x01;
	public static final byte DOOR_LOCK_OPERATION_SET_DOOR_SECURED = (byte) 0xFF;
	
	public static final byte DOOR_LOCK_OPERATION_REPORT_DOOR_UNSECURED = 0x00;
	public static final byte DOOR_LOCK_OPERATION_REPORT_DOOR_UNSECURED_FOR_INSIDE_DOOR_HANDLES = 0x10;
	public static final byte DOOR_LOCK_OPERATION_REPORT_DOOR_UNSECURED_FOR_OUTSIDE_DOOR_HANDLES = 0x20;
	public static final byte DOOR_LOCK_OPERATION_REPORT_DOOR_UNSECURED_FOR_INSIDE_DOOR_HANDLES_WITH_TIMEOUT = 0x11;
	public static final byte DOOR_LOCK_OPERATION_REPORT_DOOR_UNSECURED_FOR_OUTSIDE_DOOR_HANDLES_WITH_TIMEOUT = 0x21;
	public static final byte DOOR_LOCK_OPERATION_REPORT_DOOR_UNSECURED_WITH_TIMEOUT = 0x01;
	public static final byte DOOR_LOCK_OPERATION_REPORT_DOOR_SECURED = (byte) 0xFF;
	/**
	 * The properties byte holds the inside handles in the low nibble and the outside handles in
	 * the high nibble; for example, 0x31 gives inside 0x1 and outside (0x31 & 0xF0) >> 4 = 0x3.
	 */
	public static final byte DOOR_LOCK_OPERATION_REPORT_PROPERTIES1_INSIDE_DOOR_HANDLES_MODE_MASK = 0x0f;
	public static final byte DOOR_LOCK_OPERATION_REPORT_PROPERTIES1_OUTSIDE_DOOR_HANDLES_MODE_SHIFT = 0x04;
	public static final byte DOOR_LOCK_OPERATION_REPORT_PROPERTIES1_OUTSIDE_DOOR_HANDLES_MODE_MASK = (byte) 0xF0;
	
	public static final byte DOOR_LOCK_CONFIGURATION_SET_CONSTANT_OPERATION = 0x01;
	public static final byte DOOR_LOCK_CONFIGURATION_SET_TIMED_OPERATION = 0x02;
	public static final byte DOOR_LOCK_CONFIGURATION_SET_PROPERTIES1_OUTSIDE_DOOR_HANDLES_STATE_MASK = (byte) 0xF0;
	public static final byte DOOR_LOCK_CONFIGURATION_SET_PROPERTIES1_OUTSIDE_DOOR_HANDLES_STATE_SHIFT = 0x04;
	public static final byte DOOR_LOCK_CONFIGURATION_SET_PROPERTIES1_INSIDE_DOOR_HANDLES_STATE_MASK = 0x0f;
	
	public static final byte DOOR_LOCK_CONFIGURATION_REPORT_CONSTANT_OPERATION = 0x01;
	public static final byte DOOR_LOCK_CONFIGURATION_REPORT_TIMED_OPERATION = 0x02;
	public static final byte DOOR_LOCK_CONFIGURATION_REPORT_PROPERTIES1_OUTSIDE_DOOR_HANDLES_STATE_MASK = (byte) 0xF0;
	public static final byte DOOR_LOCK_CONFIGURATION_REPORT_PROPERTIES1_OUTSIDE_DOOR_HANDLES_STATE_SHIFT = 0x04;
	public static final byte DOOR_LOCK_CONFIGURATION_REPORT_PROPERTIES1_INSIDE_DOOR_HANDLES_STATE_MASK = 0x0f;

	public static final byte DOOR_LOCK_OPERATION_GET = 0x02;
	public static final byte DOOR_LOCK_OPERATION_SET = 0x01;
	public static final byte DOOR_LOCK_CONFIGURATION_SET = 0x04;
	public static final byte DOOR_LOCK_CONFIGURATION_GET = 0x05;
	
	public static final byte DOOR_LOCK_OPERATION_REPORT = 0x03;
	public static final byte DOOR_LOCK_CONFIGURATION_REPORT = 0x06;

	private byte currentLockMode;
	private int[] activeDoorNumbers;
	private boolean isOpened;
	private boolean isBoltLocked;
	private boolean isLatchOpened;
	private int timeOutMinutes;
	private int timeOutSeconds;
	
	public ZwDoorLockCmdCtrlV1() {
		super(COMMAND_ID);
	}
	
	/**
	 * Sends an operation get with no payload; the answer comes back as an operation report through
	 * onParserCommand, so the getters stay stale until that report has been parsed.
	 */
	public void requestState() {
		setPacket(DOOR_LOCK_OPERATION_GET);
	}


	/**
	 * Puts the raw mode byte after the set method id with no range check, so callers pass one of
	 * the SET constants above.
	 */
	public void setDoorLockOperation(byte mode) {
		setPacket(DOOR_LOCK_OPERATION_SET, mode);
	}	
	
	/**
	 * Splits the status byte into positions 0, 1 and 2 with ByteUtils.isBitMask; the bolt flag is
	 * inverted, so it is true only when position 1 is not set.
	 */
	private void checkDoorStatus(byte status) {
		int s = ByteUtils.getInteger(status);
		isOpened = ByteUtils.isBitMask(status, 0);
		isBoltLocked = !ByteUtils.isBitMask(s, 1);
		isLatchOpened = ByteUtils.isBitMask(s, 2);
	}

	public byte getCurrentLockModel() {
		return currentLockMode;
	}
	
	public int[] getActiveDoorNumbers() {
		return activeDoorNumbers;
	}
	
	public boolean isDoorOpened() {
		return isOpened;
	}
	
	public boolean isBoltLocked() {
		return isBoltLocked;
	}
	
	public boolean isLatchOpened() {
		return isLatchOpened;
	}

	@Override
	protected boolean onParserCommand(int version, byte method, byte[] data) {
		boolean isHandled = true;
		switch (method) {
		case DOOR_LOCK_OPERATION_REPORT:
			currentLockMode = data[0];
			// The door-number array is derived from the second byte through
			// ByteUtils.getBitIndexes and replaces the previous array; it is not merged with it.
			activeDoorNumbers = ByteUtils.getBitIndexes(ByteUtils.getInteger(data[1]));
			checkDoorStatus(data[2]);
			timeOutMinutes = ByteUtils.getInteger(data[3]);
			timeOutSeconds = ByteUtils.getInteger(data[4]);
			break;
		default:
			isHandled = false;
			break;
		}
		return isHandled;
	}
	
	public void openDoor() {
		setDoorLockOperation(DOOR_LOCK_OPERATION_SET_DOOR_UNSECURED);
	}
	
	public void closeDoor() {
		setDoorLockOperation(DOOR_LOCK_OPERATION_SET_DOOR_SECURED);
	}

	public int getTimeOutMinutes() {
		return timeOutMinutes;
	}
	
	public int getTimeOutSeconds() {
		return timeOutSeconds;
	}
}
