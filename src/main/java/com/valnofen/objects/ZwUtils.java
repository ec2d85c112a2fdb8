/*
 * Collects named byte and int codes for command classes, generic and specific device types, serial
 * frame markers, header offsets and basic device types, plus one static routine that computes an
 * XOR checksum over a byte array. The constants are plain values with no lookup or grouping logic,
 * so callers compare raw bytes against them directly. The checksum routine is the only executable
 * code. It works either on a full frame that carries a leading and a trailing byte, or on bare
 * payload bytes with a length byte folded in through ByteUtils.getByte.
 */
package com.valnofen.objects;

import com.valnofen.utils.ByteUtils;

/**
 * Holds only static members and keeps no state beyond final constants, so every member is used
 * without creating an instance.
 */
public class ZwUtils {
	/**
	 * Command-class codes follow. Several names share one value (a base name and its _V2 or _V3
	 * form), so a received byte cannot tell those names apart. Two constants with equal values
	 * also cannot both appear as case labels in one switch without a compile error.
	 */
	public static final byte ZW_COMMAND_CLASS_BASIC = (byte) 0x20;

	public static final byte ZW_COMMAND_CLASS_CONTROLLER_REPLICATION = (byte) 0x21;

	public static final byte ZW_COMMAND_CLASS_APPLICATION_STATUS = (byte) 0x22;

	public static final byte ZW_COMMAND_CLASS_ZIP_SERVICES = (byte) 0x23;

	public static final byte ZW_COMMAND_CLASS_SECURITY_PANEL_MODE = (byte) 0x24;

	public static final byte ZW_COMMAND_CLASS_SWITCH_BINARY = (byte) 0x25;

	public static final byte ZW_COMMAND_CLASS_SWITCH_MULTILEVEL = (byte) 0x26;

	public static final byte ZW_COMMAND_CLASS_SWITCH_ALL = (byte) 0x27;

	public static final byte ZW_COMMAND_CLASS_SWITCH_TOGGLE_BINARY = (byte) 0x28;

	public static final byte ZW_COMMAND_CLASS_SWITCH_TOGGLE_MULTILEVEL = (byte) 0x29;

	public static final byte ZW_COMMAND_CLASS_CHIMNEY_FAN = (byte) 0x2A;

	public static final byte ZW_COMMAND_CLASS_SCENE_ACTIVATION = (byte) 0x2B;

	public static final byte ZW_COMMAND_CLASS_SCENE_ACTUATOR_CONF = (byte) 0x2C;

	public static final byte ZW_COMMAND_CLASS_SCENE_CONTROLLER_CONF = (byte) 0x2D;

	public static final byte ZW_COMMAND_CLASS_SECURITY_PANEL_ZONE = (byte) 0x2E;

	public static final byte ZW_COMMAND_CLASS_SECURITY_PANEL_ZONE_SENSOR = (byte) 0x2F;

	public static final byte ZW_COMMAND_CLASS_SENSOR_BINARY = (byte) 0x30;

	public static final byte ZW_COMMAND_CLASS_SENSOR_MULTILEVEL = (byte) 0x31;

	public static final byte ZW_COMMAND_CLASS_METER = (byte) 0x32;

	public static final byte ZW_COMMAND_CLASS_METER_PULSE = (byte) 0x35;

	public static final byte ZW_COMMAND_CLASS_BASIC_TARIFF_INFO = (byte) 0x36;

	public static final byte ZW_COMMAND_CLASS_HRV_STATUS = (byte) 0x37;

	public static final byte ZW_COMMAND_CLASS_THERMOSTAT_HEATING = (byte) 0x38;

	public static final byte ZW_COMMAND_CLASS_HRV_CONTROL = (byte) 0x39;

	public static final byte ZW_COMMAND_CLASS_DCP_CONFIG = (byte) 0x3A;

	public static final byte ZW_COMMAND_CLASS_DCP_MONITOR = (byte) 0x3B;

	public static final byte ZW_COMMAND_CLASS_METER_TBL_CONFIG = (byte) 0x3C;

	public static final byte ZW_COMMAND_CLASS_METER_TBL_MONITOR = (byte) 0x3D;

	public static final byte ZW_COMMAND_CLASS_METER_TBL_PUSH = (byte) 0x3E;

	public static final byte ZW_COMMAND_CLASS_PREPAYMENT = (byte) 0x3F;

	public static final byte ZW_COMMAND_CLASS_THERMOSTAT_MODE = (byte) 0x40;

	public static final byte ZW_COMMAND_CLASS_PREPAYMENT_ENCAPSULATION = (byte) 0x41;

	public static final byte ZW_COMMAND_CLASS_THERMOSTAT_OPERATING_STATE = (byte) 0x42;

	public static final byte ZW_COMMAND_CLASS_THERMOSTAT_SETPOINT = (byte) 0x43;

	public static final byte ZW_COMMAND_CLASS_THERMOSTAT_FAN_MODE = (byte) 0x44;

	public static final byte ZW_COMMAND_CLASS_THERMOSTAT_FAN_STATE = (byte) 0x45;

	public static final byte ZW_COMMAND_CLASS_CLIMATE_CONTROL_SCHEDULE = (byte) 0x46;

	public static final byte ZW_COMMAND_CLASS_THERMOSTAT_SETBACK = (byte) 0x47;

	public static final byte ZW_COMMAND_CLASS_RATE_TBL_CONFIG = (byte) 0x48;

	public static final byte ZW_COMMAND_CLASS_RATE_TBL_MONITOR = (byte) 0x49;

	public static final byte ZW_COMMAND_CLASS_TARIFF_CONFIG = (byte) 0x4A;

	public static final byte ZW_COMMAND_CLASS_TARIFF_TBL_MONITOR = (byte) 0x4B;

	public static final byte ZW_COMMAND_CLASS_DOOR_LOCK_LOGGING = (byte) 0x4C;

	public static final byte ZW_COMMAND_CLASS_NETWORK_MANAGEMENT_NODE = (byte) 0x4D;

	public static final byte ZW_COMMAND_CLASS_SCHEDULE_ENTRY_LOCK_V2 = (byte) 0x4E;

	public static final byte ZW_COMMAND_CLASS_ZIP_6LOWPAN = (byte) 0x4F;

	/**
	 * These lack the (byte) cast because their values fit in a signed byte. Values of 0x80 and up
	 * need the cast and become negative in Java, so 0x91 is stored as -111.
	 */
	public static final byte ZW_COMMAND_CLASS_BASIC_WINDOW_COVERING = 0x50;

	public static final byte ZW_COMMAND_CLASS_MTP_WINDOW_COVERING = 0x51;

	public static final byte ZW_COMMAND_CLASS_NETWORK_MANAGEMENT_LIST = 0x52;

	/**
	 * Values in this run are not in ascending order: 0x34 is declared after 0x52 and before 0x33.
	 * Searching the list by name is more reliable than scanning it by value.
	 */
	public static final byte ZW_COMMAND_CLASS_NETWORK_MANAGEMENT_PRI_CTRL = 0x34;

	public static final byte ZW_COMMAND_CLASS_NETWORK_MANAGEMENT_INFO = 0x33;

	public static final byte ZW_COMMAND_CLASS_DOOR_LOCK = (byte) 0x62;

	public static final byte ZW_COMMAND_CLASS_USER_CODE = (byte) 0x63;

	/**
	 * Because this byte is negative (-111), comparing it with an int read as unsigned, such as a
	 * value masked with & 0xFF, fails unless the constant is masked too.
	 */
	public static final byte ZW_COMMAND_CLASS_MANUFACTURER_PROPRIETARY = (byte) 0x91;

	public static final byte ZW_COMMAND_CLASS_SCREEN_ATTRIBUTES = (byte) 0x93;

	public static final byte ZW_COMMAND_CLASS_SIMPLE_AV_CONTROL = (byte) 0x94;

	public static final byte ZW_COMMAND_CLASS_WAKE_UP_V2 = (byte) 0x84;

	public static final byte ZW_COMMAND_CLASS_INDICATOR = (byte) 0x87;

	public static final byte ZW_COMMAND_CLASS_MULTI_INSTANCE_ASSOCIATION = (byte) 0x8E;

	public static final byte ZW_COMMAND_CLASS_ASSOCIATION_COMMAND_CONFIGURATION = (byte) 0x9B;

	public static final byte ZW_COMMAND_CLASS_ASSOCIATION = (byte) 0x85;

	/**
	 * Holds the same value as ZW_COMMAND_CLASS_ASSOCIATION. Likewise WAKE_UP and WAKE_UP_V2 both
	 * hold 0x84, and TIME and TIME_V2 both hold 0x8A.
	 */
	public static final byte ZW_COMMAND_CLASS_ASSOCIATION_V2 = (byte) 0x85;

	public static final byte ZW_COMMAND_CLASS_VERSION = (byte) 0x86;

	public static final byte ZW_COMMAND_CLASS_GROUPING_NAME = (byte) 0x7B;

	public static final byte ZW_COMMAND_CLASS_REMOTE_ASSOCIATION_ACTIVATE = (byte) 0x7C;

	public static final byte ZW_COMMAND_CLASS_REMOTE_ASSOCIATION = (byte) 0x7D;

	public static final byte ZW_COMMAND_CLASS_BATTERY = (byte) 0x80;

	public static final byte ZW_COMMAND_CLASS_CLOCK = (byte) 0x81;

	public static final byte ZW_COMMAND_CLASS_HAIL = (byte) 0x82;

	public static final byte ZW_COMMAND_CLASS_MULTI_INSTANCE = (byte) 0x60;

	public static final byte ZW_COMMAND_CLASS_LANGUAGE = (byte) 0x89;

	public static final byte ZW_COMMAND_CLASS_TIME = (byte) 0x8A;

	public static final byte ZW_COMMAND_CLASS_TIME_V2 = (byte) 0x8A;

	public static final byte ZW_COMMAND_CLASS_SECURITY = (byte) 0x98;

	public static final byte ZW_COMMAND_CLASS_IP_CONFIGURATION = (byte) 0x9A;

	/**
	 * Equal to ZW_COMMAND_CLASS_MULTI_INSTANCE (0x60). The association variant below equals
	 * ZW_COMMAND_CLASS_MULTI_INSTANCE_ASSOCIATION (0x8E); the hex case differs but the values
	 * match.
	 */
	public static final byte ZW_COMMAND_CLASS_MULTI_CHANNEL_V2 = (byte) 0x60;

	public static final byte ZW_COMMAND_CLASS_MULTI_CHANNEL_ASSOCIATION_V2 = (byte) 0x8e;

	public static final byte ZW_COMMAND_CLASS_AV_CONTENT_SEARCH_MD = (byte) 0x97;

	public static final byte ZW_COMMAND_CLASS_AV_RENDERER_STATUS = (byte) 0x96;

	public static final byte ZW_COMMAND_CLASS_AV_TAGGING_MD = (byte) 0x99;

	public static final byte ZW_COMMAND_CLASS_AV_CONTENT_DIRECTORY_MD = (byte) 0x95;

	public static final byte ZW_COMMAND_CLASS_SCREEN_MD = (byte) 0x92;

	public static final byte ZW_COMMAND_CLASS_SCREEN_MD_V2 = (byte) 0x92;

	public static final byte ZW_COMMAND_CLASS_SCREEN_ATTRIBUTES_V2 = (byte) 0x93;

	public static final byte ZW_COMMAND_CLASS_ENERGY_PRODUCTION = (byte) 0x90;

	public static final byte ZW_COMMAND_CLASS_POWERLEVEL = (byte) 0x73;

	public static final byte ZW_COMMAND_CLASS_FIRMWARE_UPDATE_MD = (byte) 0x7a;

	public static final byte ZW_COMMAND_CLASS_FIRMWARE_UPDATE_MD_V2 = (byte) 0x7a;

	public static final byte ZW_COMMAND_CLASS_NODE_NAMING = (byte) 0x77;

	/**
	 * Typed int rather than byte, unlike the command-class codes around it, so mixing it with them
	 * in arithmetic promotes both to int.
	 */
	public static final int ZW_LOCAL_ASSOCIATION_GROUP_ID = 1;

	public static final byte ZW_COMMAND_CLASS_PROPRIETARY = (byte) 0x88;

	public static final byte ZW_COMMAND_CLASS_MARK = (byte) 0xef;

	public static final byte ZW_COMMAND_CLASS_NON_INTEROPERABLE = (byte) 0xf0;

	/**
	 * This zero shares its value with ZW_UNKNOWN_VERSION and ZW_SPECIFIC_TYPE_NOT_USED, so a zero
	 * byte matches all three names.
	 */
	public static final byte ZW_COMMAND_CLASS_NO_OPERATION = (byte) 0;

	public static final byte ZW_COMMAND_CLASS_WAKE_UP = (byte) 0x84;

	public static final byte ZW_COMMAND_CLASS_GEOGRAPHIC_LOCATION = (byte) 0x8c;

	public static final byte ZW_COMMAND_CLASS_TIME_PARAMETERS = (byte) 0x8b;

	public static final byte ZW_COMMAND_CLASS_MULTI_CMD = (byte) 0x8F;

	public static final byte ZW_COMMAND_CLASS_ALARM = (byte) 0x71;

	public static final byte ZW_COMMAND_CLASS_ALARM_V2 = (byte) 0x71;

	public static final byte ZW_COMMAND_CLASS_CONFIGURATION = (byte) 0x70;

	public static final byte ZW_COMMAND_CLASS_CONFIGURATION_V2 = (byte) 0x70;

	public static final byte ZW_COMMAND_CLASS_MANUFACTURER_SPECIFIC = (byte) 0x72;

	public static final byte ZW_COMMAND_CLASS_PROTECTION = (byte) 0x75;

	public static final byte ZW_COMMAND_CLASS_PROTECTION_V2 = (byte) 0x75;

	public static final byte ZW_COMMAND_CLASS_LOCK = (byte) 0x76;

	public static final byte ZW_COMMAND_CLASS_SCHEDULE_ENTRY_LOCK = (byte) 0x4e;

	public static final byte ZW_COMMAND_CLASS_SILENCE_ALARM = (byte) 0x9D;

	public static final byte ZW_COMMAND_CLASS_SENSOR_CONFIGURATION = (byte) 0x9e;

	public static final byte ZW_COMMAND_CLASS_SENSOR_ALARM = (byte) 0x9C;

	public static final byte ZW_COMMAND_CLASS_SENSOR_MULTILEVEL_V2 = (byte) 0x31;

	public static final byte ZW_COMMAND_CLASS_SENSOR_MULTILEVEL_V3 = (byte) 0x31;

	public static final byte ZW_COMMAND_CLASS_METER_V2 = (byte) 0x32;

	public static final byte ZW_COMMAND_CLASS_METER_V3 = (byte) 0x32;

	public static final byte ZW_COMMAND_CLASS_THERMOSTAT_MODE_V2 = (byte) 0x40;

	public static final byte ZW_COMMAND_CLASS_THERMOSTAT_SETPOINT_V2 = (byte) 0x43;

	public static final byte ZW_COMMAND_CLASS_SWITCH_MULTILEVEL_V2 = (byte) 0x26;

	public static final byte ZW_COMMAND_CLASS_SWITCH_MULTILEVEL_V3 = (byte) 0x26;

	public static final byte ZW_UNKNOWN_VERSION = 0;

	/**
	 * Generic device-type codes. Their values overlap with the command classes: 0x20
	 * (SENSOR_BINARY) equals ZW_COMMAND_CLASS_BASIC and 0x31 equals
	 * ZW_COMMAND_CLASS_SENSOR_MULTILEVEL. A byte must be known to sit in a device-type position
	 * before it is compared here.
	 */
	public static final byte ZW_GENERIC_TYPE_GENERIC_CONTROLLER = 0x01;

	public static final byte ZW_GENERIC_TYPE_STATIC_CONTROLLER = 0x02;

	public static final byte ZW_GENERIC_TYPE_AV_CONTROL_POINT = 0x03;

	public static final byte ZW_GENERIC_TYPE_DISPLAY = 0x04;

	/**
	 * With the cast, 0xFF is stored as -1, so it equals (byte) -1 but not the int 255.
	 */
	public static final byte ZW_GENERIC_TYPE_NON_INTEROPERABLE = (byte) 0xFF;

	public static final byte ZW_GENERIC_TYPE_WINDOW_COVERING = 0x09;

	public static final byte ZW_GENERIC_TYPE_REPEATER_SLAVE = 0x0F;

	public static final byte ZW_GENERIC_TYPE_SWITCH_BINARY = 0x10;

	public static final byte ZW_GENERIC_TYPE_SWITCH_MULTILEVEL = 0x11;

	public static final byte ZW_GENERIC_TYPE_SWITCH_REMOTE = 0x12;

	public static final byte ZW_GENERIC_TYPE_SWITCH_TOGGLE = 0x13;

	public static final byte ZW_GENERIC_TYPE_ZIP_GATEWAY = 0x14;

	public static final byte ZW_GENERIC_TYPE_ZIP_NODE = 0x15;

	public static final byte ZW_GENERIC_TYPE_VENTILATION = 0x16;

	public static final byte ZW_GENERIC_TYPE_SECURITY_PANEL = 0x17;

	public static final byte ZW_GENERIC_TYPE_THERMOSTAT = 0x08;

	public static final byte ZW_GENERIC_TYPE_SENSOR_ALARM = (byte) 0xA1;

	public static final byte ZW_GENERIC_TYPE_SEMI_INTEROPERABLE = 0x50;

	public static final byte ZW_GENERIC_TYPE_METER_PULSE = 0x30;

	public static final byte ZW_GENERIC_TYPE_ENTRY_CONTROL = 0x40;

	public static final byte ZW_GENERIC_TYPE_METER = 0x31;

	public static final byte ZW_GENERIC_TYPE_SENSOR_MULTILEVEL = 0x21;

	public static final byte ZW_GENERIC_TYPE_SENSOR_BINARY = 0x20;

	/**
	 * Not Used = 0x00
	 */
	public static final byte ZW_SPECIFIC_TYPE_NOT_USED = 0x00;

	/**
	 * Binary Power Switch = 0x01
	 */
	public static final byte ZW_SPECIFIC_TYPE_POWER_SWITCH_BINARY = 0x01;

	/**
	 * Multilevel Power Switch = 0x01
	 */
	public static final byte ZW_SPECIFIC_TYPE_POWER_SWITCH_MULTILEVEL = 0x01;

	/**
	 * Binary Scene Switch = 0x03
	 */
	public static final byte ZW_SPECIFIC_TYPE_SCENE_SWITCH_BINARY = 0x03;

	/**
	 * Multilevel Scene Switch = 0x04
	 */
	public static final byte ZW_SPECIFIC_TYPE_SCENE_SWITCH_MULTILEVEL = 0x04;

	/**
	 * Door Lock = 0x01
	 */
	public static final byte ZW_SPECIFIC_TYPE_DOOR_LOCK = 0x01;

	/**
	 * Private Advanced security door Lock = 0x02
	 */
	public static final byte ZW_SPECIFIC_TYPE_ADVANCED_DOOR_LOCK = 0x02;

	/**
	 * Secure Keypad Door Lock = 0x03
	 */
	public static final byte ZW_SPECIFIC_TYPE_SECURE_KEYPAD_DOOR_LOCK = 0x03;

	/**
	 * Generic repeating device = 0x01
	 */
	public static final byte ZW_SPECIFIC_TYPE_REPEATER_SLAVE = 0x01;

	/**
	 * PC Controller = 0x01
	 */
	public static final byte ZW_SPECIFIC_TYPE_PC_CONTROLLER = 0x01;

	/**
	 * Scene Controller = 0x02
	 */
	public static final byte ZW_SPECIFIC_TYPE_SCENE_CONTROLLER = 0x02;

	/**
	 * Installer Static Controller = 0x03
	 */
	public static final byte ZW_SPECIFIC_TYPE_STATIC_INSTALLER_TOOL = 0x03;

	/**
	 * Specific-type codes repeat heavily, with 0x01 alone used by many names, so a specific byte
	 * on its own picks no single constant. No code here pairs it with a generic type.
	 */
	public static final byte ZW_SPECIFIC_TYPE_ENERGY_PRODUCTION = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_ADV_ENERGY_CONTROL = 0x02;

	public static final byte ZW_SPECIFIC_TYPE_SETBACK_SCHEDULE_THERMOSTAT = 0x03;

	public static final byte ZW_SPECIFIC_TYPE_SETPOINT_THERMOSTAT = 0x04;

	public static final byte ZW_SPECIFIC_TYPE_SETBACK_THERMOSTAT = 0x05;

	public static final byte ZW_SPECIFIC_TYPE_SIMPLE_METER = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_SIMPLE_WINDOW_COVERING = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_THERMOSTAT_HEATING = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_THERMOSTAT_GENERAL = 0x02;

	public static final byte ZW_SPECIFIC_TYPE_ROUTING_SENSOR_BINARY = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_ROUTING_SENSOR_MULTILEVEL = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_PORTABLE_INSTALLER_TOOL = 0x03;

	public static final byte ZW_SPECIFIC_TYPE_MOTOR_MULTIPOSITION = 0x03;

	public static final byte ZW_SPECIFIC_TYPE_CLASS_A_MOTOR_CONTROL = 0x05;

	public static final byte ZW_SPECIFIC_TYPE_CLASS_B_MOTOR_CONTROL = 0x06;

	public static final byte ZW_SPECIFIC_TYPE_CLASS_C_MOTOR_CONTROL = 0x07;

	public static final byte ZW_SPECIFIC_TYPE_CHIMNEY_FAN = 0x02;

	public static final byte ZW_SPECIFIC_TYPE_THERMOSTAT_GENERAL_V2 = 0x06;

	public static final byte ZW_SPECIFIC_TYPE_PORTABLE_REMOTE_CONTROLLER = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_PORTABLE_SCENE_CONTROLLER = 0x02;

	public static final byte ZW_SPECIFIC_TYPE_DOORBELL = 0x12;

	public static final byte ZW_SPECIFIC_TYPE_SATELLITE_RECEIVER = 0x04;

	/**
	 * Unlike the command-class _V2 names, which repeat the base value, this _V2 form has a
	 * different value from SATELLITE_RECEIVER (0x11 against 0x04).
	 */
	public static final byte ZW_SPECIFIC_TYPE_SATELLITE_RECEIVER_V2 = 0x11;

	public static final byte ZW_SPECIFIC_TYPE_ZONED_SECURITY_PANEL = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_SIMPLE_DISPLAY = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_SWITCH_REMOTE_BINARY = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_SWITCH_REMOTE_MULTILEVEL = 0x02;

	public static final byte ZW_SPECIFIC_TYPE_SWITCH_REMOTE_TOGGLE_BINARY = 0x03;

	public static final byte ZW_SPECIFIC_TYPE_SWITCH_REMOTE_TOGGLE_MULTILEVEL = 0x04;

	public static final byte ZW_SPECIFIC_TYPE_SWITCH_TOGGLE_BINARY = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_SWITCH_TOGGLE_MULTILEVEL = 0x02;

	// Routing Sensors
	public static final byte ZW_SPECIFIC_TYPE_ROUTING_ALARM_SENSOR = 0x02;

	/**
	 * Alarm and smoke sensor codes cover 0x01 to 0x0a but are declared out of order; 0x01 is
	 * BASIC_ROUTING_ALARM_SENSOR, further down.
	 */
	public static final byte ZW_SPECIFIC_TYPE_ZENSOR_NET_ALARM_SENSOR = 0x04;

	public static final byte ZW_SPECIFIC_TYPE_ADV_ZENSOR_NET_ALARM_SENSOR = 0x05;

	public static final byte ZW_SPECIFIC_TYPE_BASIC_ROUTING_ALARM_SENSOR = 0x01;

	public static final byte ZW_SPECIFIC_TYPE_BASIC_ZENSOR_NET_ALARM_SENSOR = 0x03;

	public static final byte ZW_SPECIFIC_TYPE_ZENSOR_NET_SMOKE_SENSOR = 0x09;

	public static final byte ZW_SPECIFIC_TYPE_ADV_ZENSOR_NET_SMOKE_SENSOR = 0x0a;

	public static final byte ZW_SPECIFIC_TYPE_BASIC_ZENSOR_NET_SMOKE_SENSOR = 0x08;

	public static final byte ZW_SPECIFIC_TYPE_ROUTING_SMOKE_SENSOR = 0x07;

	public static final byte ZW_SPECIFIC_TYPE_BASIC_ROUTING_SMOKE_SENSOR = 0x06;

	// Specific Device Class HRV
	public static final byte ZW_SPECIFIC_TYPE_RESIDENTIAL_HRV = 0x01;

	// Specific Device Class Zip Node

	public static final byte ZW_SPECIFIC_TYPE_ZIP_TUN_NODE = 0x01;
	// Specific Device Class Zip Gateway

	public static final byte ZW_SPECIFIC_TYPE_ZIP_TUN_GATEWAY = 0x01;

	/**
	 * Shares 0x02 with ZIP_ADV_GATEWAY, just as ZIP_TUN_NODE and ZIP_TUN_GATEWAY share 0x01.
	 */
	public static final byte ZW_SPECIFIC_TYPE_ZIP_ADV_NODE = 0x02;
	// Specific Device Class Zip Adv Gateway = 0x02

	public static final byte ZW_SPECIFIC_TYPE_ZIP_ADV_GATEWAY = 0x02;

	/**
	 * Offsets into a serial command array: index 0 holds the command type and index 1 the command
	 * id.
	 */
	public static final int SERIAL_COMMAND_COMMAND_TYPE_INDEX = 0;
	public static final int SERIAL_COMMAND_COMMAND_ID_INDEX = 1;
	/**
	 * Equals the count of those two header positions, so the body of a command starts at index 2.
	 */
	public static final int SERIAL_COMMAND_HEAD_SIZE = 2;

	/**
	 * Codes named for the header's type position.
	 */
	public static final byte COMMAND_HEAD_TYPE_REQ = 0;
	public static final byte COMMAND_HEAD_TYPE_RES = 1;

	/**
	 * Boolean results carried as single bytes, 0 for false and 1 for true.
	 */
	public static final byte SERIAL_COMMAND_RETVAL_FALSE = 0;
	public static final byte SERIAL_COMMAND_RETVAL_TRUE = 1;
	/**
	 * This value and the two below are named under the manufacturer-specific group. Only the names
	 * tie them to ZW_COMMAND_CLASS_MANUFACTURER_SPECIFIC (0x72).
	 */
	public static final byte ZW_MANUFACTURER_SPECIFIC_VERSION = 0x01;
	public static final byte ZW_MANUFACTURER_SPECIFIC_GET = 0x04;
	public static final byte ZW_MANUFACTURER_SPECIFIC_REPORT = 0x05;

	/**
	 * Frame marker bytes. SOF is 1, which matches ZW_LOCAL_DEVICE_NODE_ID and
	 * ZW_BASIC_TYPE_CONTROLLER, so a lone 1 byte means nothing without its position in the stream.
	 */
	public static final byte FRAME_TYPE_ZWAVE_ACK = 6;
	public static final byte FRAME_TYPE_ZWAVE_NAK = 21;
	public static final byte FRAME_TYPE_ZWAVE_CAN = 24;
	public static final byte FRAME_TYPE_ZWAVE_SOF = 1;

	/**
	 * Typed byte, while ZW_LOCAL_ASSOCIATION_GROUP_ID is an int, though both equal 1.
	 */
	public static final byte ZW_LOCAL_DEVICE_NODE_ID = 1;

	/**
	 * Basic type codes 1 to 4; SLAVE (3) is declared after ROUTING_SLAVE (4).
	 */
	public static final byte ZW_BASIC_TYPE_CONTROLLER = 1;
	public static final byte ZW_BASIC_TYPE_STATIC_CONTROLLER = 2;
	public static final byte ZW_BASIC_TYPE_ROUTING_SLAVE = 4;
	public static final byte ZW_BASIC_TYPE_SLAVE = 3;
	
	/**
	 * Returns an XOR checksum seeded with 0xFF. When isContainHead is true, the array is read as a
	 * whole frame: index 0 and the last index are skipped, and indices 1 to length-2 are folded
	 * in. Otherwise datas is treated as payload only: the byte ByteUtils.getByte returns for
	 * datas.length + 1 is folded in first, then every payload byte. A null array throws
	 * NullPointerException at datas.length in either branch.
	 */
	public static byte getSOFChecksum(byte[] datas, boolean isContainHead) {
		// Seeding with 0xFF instead of 0 means that when no bytes are folded in, or all folded
		// bytes cancel out, the result is 0xFF (-1 as a signed byte) rather than zero.
		byte cs = (byte) 0xff;
		// The two branches give the same result when the byte at index 1 of the framed array
		// equals what getByte returns for the payload length plus one, and the bytes after it, up
		// to but not including the last index, equal the payload.
		if(isContainHead){
			
			// len is one below the array length, which keeps the last element out, and i starts at
			// 1, which keeps the first out. For {0x01, 0x03, 0x00, 0x15, 0x00} the loop folds
			// 0x03, 0x00 and 0x15: 0xFF ^ 0x03 = 0xFC, ^ 0x00 = 0xFC, ^ 0x15 = 0xE9. Arrays of
			// length 0, 1 or 2 run no iterations and return 0xFF.
			for (int i = 1,len=datas.length-1; i < len; i++) {
				cs ^= datas[i];
			 }
		}else{
			// The value passed is the payload size plus one, so a two-byte payload passes 3. Its
			// result is XORed in like any data byte, and because XOR does not depend on order it
			// could equally be folded in last.
			byte len = ByteUtils.getByte(datas.length + 1);
			cs ^= len;

			// An empty payload leaves only the seed and the length byte, so the result is 0xFF XOR
			// getByte(1).
			for (byte v : datas) {
				cs ^= v;
			}
		}
		
		// The result is a signed byte: a checksum of 0xE9 comes back as -23, so mask it with &
		// 0xFF before comparing it with an unsigned int.
		return cs;
	}
	
	
	
}
