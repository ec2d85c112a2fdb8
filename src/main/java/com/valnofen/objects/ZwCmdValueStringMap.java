/*
 * Maps one command-class byte to its constant name as text, for display or logging. The single
 * static method holds no state and needs no setup: the caller passes a byte and gets back either
 * the matching name or the placeholder text "null", so the result is never a null reference.
 */
package com.valnofen.objects;

/**
 * Has no fields, and getString uses only a local variable, so concurrent calls need no locking and
 * no instance is ever needed.
 */
public class ZwCmdValueStringMap {

	/**
	 * Finds the name with one switch over constant labels. Supporting a new code means adding one
	 * case line, and a duplicate label would not compile.
	 */
	public static String getString(byte by)
	{
		// Default for any code with no case: the four-letter string "null", not a null reference.
		// Callers can print or concatenate it without a null check, but must test equals("null")
		// to detect an unknown code.
		String cmd = "null";
		// The mask widens the signed byte to the range 0..255. Without it, (byte)0xEF is -17 and
		// could never match case 0xEF (239). With it, -17 & 0xff gives 239, which selects
		// COMMAND_CLASS_MARK.
		switch (by & 0xff)
		{
		// Labels run in ascending order. Codes 0x01 through 0x1F have no label and fall back to
		// "null".
		case 0x00: cmd= "COMMAND_CLASS_NO_OPERATION"; break;
		case 0x20: cmd= "COMMAND_CLASS_BASIC"; break;  
		case 0x21: cmd= "COMMAND_CLASS_CONTROLLER_REPLICATION"; break;  
		case 0x22: cmd= "COMMAND_CLASS_APPLICATION_STATUS"; break;  
		case 0x23: cmd= "COMMAND_CLASS_ZIP_SERVICES"; break;  
		case 0x24: cmd= "COMMAND_CLASS_SECURITY_PANEL_MODE"; break;  
		case 0x25: cmd= "COMMAND_CLASS_SWITCH_BINARY"; break;  
		case 0x26: cmd= "COMMAND_CLASS_SWITCH_MULTILEVEL"; break;  
		case 0x27: cmd= "COMMAND_CLASS_SWITCH_ALL"; break;  
		case 0x28: cmd= "COMMAND_CLASS_SWITCH_TOGGLE_BINARY"; break; 
		case 0x29: cmd= "COMMAND_CLASS_SWITCH_TOGGLE_MULTILEVEL"; break;  
		case 0x2A: cmd= "COMMAND_CLASS_CHIMNEY_FAN"; break;  
		case 0x2B: cmd= "COMMAND_CLASS_SCENE_ACTIVATION"; break;  
		case 0x2C: cmd= "COMMAND_CLASS_SCENE_ACTUATOR_CONF"; break;  
		case 0x2D: cmd= "COMMAND_CLASS_SCENE_CONTROLLER_CONF"; break;  
		case 0x2E: cmd= "COMMAND_CLASS_SECURITY_PANEL_ZONE"; break;  
		case 0x2F: cmd= "COMMAND_CLASS_SECURITY_PANEL_ZONE_SENSOR"; break;  
		case 0x30: cmd= "COMMAND_CLASS_SENSOR_BINARY"; break;  
		case 0x31: cmd= "COMMAND_CLASS_SENSOR_MULTILEVEL"; break;  
		case 0x32: cmd= "COMMAND_CLASS_METER"; break;  
		case 0x33: cmd= "COMMAND_CLASS_NETWORK_MANAGEMENT_INFO"; break;  
		case 0x34: cmd= "COMMAND_CLASS_NETWORK_MANAGEMENT_PRI_CTRL"; break;  
		case 0x35: cmd= "COMMAND_CLASS_METER_PULSE"; break;  
		case 0x36: cmd= "COMMAND_CLASS_BASIC_TARIFF_INFO"; break;  
		case 0x37: cmd= "COMMAND_CLASS_HRV_STATUS"; break;  
		case 0x38: cmd= "COMMAND_CLASS_THERMOSTAT_HEATING"; break;  
		case 0x39: cmd= "COMMAND_CLASS_HRV_CONTROL"; break;  
		case 0x3A: cmd= "COMMAND_CLASS_DCP_CONFIG"; break;  
		case 0x3B: cmd= "COMMAND_CLASS_DCP_MONITOR"; break;  
		case 0x3C: cmd= "COMMAND_CLASS_METER_TBL_CONFIG"; break;  
		case 0x3D: cmd= "COMMAND_CLASS_METER_TBL_MONITOR"; break;  
		case 0x3E: cmd= "COMMAND_CLASS_METER_TBL_PUSH"; break;  
		case 0x3F: cmd= "COMMAND_CLASS_PREPAYMENT"; break;  
		case 0x40: cmd= "COMMAND_CLASS_THERMOSTAT_MODE"; break;  
		case 0x41: cmd= "COMMAND_CLASS_PREPAYMENT_ENCAPSULATION"; break;  
		case 0x42: cmd= "COMMAND_CLASS_THERMOSTAT_OPERATING_STATE"; break;  
		case 0x43: cmd= "COMMAND_CLASS_THERMOSTAT_SETPOINT"; break;  
		case 0x44: cmd= "COMMAND_CLASS_THERMOSTAT_FAN_MODE"; break;  
		case 0x45: cmd= "COMMAND_CLASS_THERMOSTAT_FAN_STATE"; break;  
		case 0x46: cmd= "COMMAND_CLASS_CLIMATE_CONTROL_SCHEDULE"; break;  
		case 0x47: cmd= "COMMAND_CLASS_THERMOSTAT_SETBACK"; break;  
		case 0x48: cmd= "COMMAND_CLASS_RATE_TBL_CONFIG"; break;  
		case 0x49: cmd= "COMMAND_CLASS_RATE_TBL_MONITOR"; break;  
		case 0x4A: cmd= "COMMAND_CLASS_TARIFF_CONFIG"; break;  
		case 0x4B: cmd= "COMMAND_CLASS_TARIFF_TBL_MONITOR"; break;  
		case 0x4C: cmd= "COMMAND_CLASS_DOOR_LOCK_LOGGING"; break;  
		case 0x4D: cmd= "COMMAND_CLASS_NETWORK_MANAGEMENT_NODE"; break;  
		case 0x4E: cmd= "COMMAND_CLASS_SCHEDULE_ENTRY_LOCK"; break;  
		case 0x4F: cmd= "COMMAND_CLASS_ZIP_6LOWPAN"; break;  
		case 0x50: cmd= "COMMAND_CLASS_BASIC_WINDOW_COVERING"; break;  
		case 0x51: cmd= "COMMAND_CLASS_MTP_WINDOW_COVERING"; break;  
		case 0x52: cmd= "COMMAND_CLASS_NETWORK_MANAGEMENT_LIST"; break;  
		// The labels jump from 0x52 to 0x60, so 0x53 through 0x5F return "null". The same holds
		// for 0x61, 0x64 through 0x6F, 0x74, 0x78, 0x79, 0x7E and 0x7F.
		case 0x60: cmd= "COMMAND_CLASS_MULTI_CHANNEL_V2"; break;  
		case 0x62: cmd= "COMMAND_CLASS_DOOR_LOCK"; break;  
		case 0x63: cmd= "COMMAND_CLASS_USER_CODE"; break;  
		case 0x70: cmd= "COMMAND_CLASS_CONFIGURATION"; break;  
		case 0x71: cmd= "COMMAND_CLASS_ALARM"; break;  
		case 0x72: cmd= "COMMAND_CLASS_MANUFACTURER_SPECIFIC"; break;  
		case 0x73: cmd= "COMMAND_CLASS_POWERLEVEL"; break; 
		case 0x75: cmd= "COMMAND_CLASS_PROTECTION"; break;  
		case 0x76: cmd= "COMMAND_CLASS_LOCK"; break;  
		case 0x77: cmd= "COMMAND_CLASS_NODE_NAMING"; break;  
		case 0x7A: cmd= "COMMAND_CLASS_FIRMWARE_UPDATE_MD"; break;  
		case 0x7B: cmd= "COMMAND_CLASS_GROUPING_NAME"; break;  
		case 0x7C: cmd= "COMMAND_CLASS_REMOTE_ASSOCIATION_ACTIVATE"; break;  
		case 0x7D: cmd= "COMMAND_CLASS_REMOTE_ASSOCIATION"; break;  
		// Codes from 0x80 up are negative as Java bytes, so these labels rely on the mask above.
		// 0x83 and 0x8D have no entry.
		case 0x80: cmd= "COMMAND_CLASS_BATTERY"; break;  
		case 0x81: cmd= "COMMAND_CLASS_CLOCK"; break;  
		case 0x82: cmd= "COMMAND_CLASS_HAIL"; break;     
		case 0x84: cmd= "COMMAND_CLASS_WAKE_UP"; break;     
		case 0x85: cmd= "COMMAND_CLASS_ASSOCIATION"; break;     
		case 0x86: cmd= "COMMAND_CLASS_VERSION"; break;     
		case 0x87: cmd= "COMMAND_CLASS_INDICATOR"; break;     
		case 0x88: cmd= "COMMAND_CLASS_PROPRIETARY"; break;     
		case 0x89: cmd= "COMMAND_CLASS_LANGUAGE"; break;  
		case 0x8A: cmd= "COMMAND_CLASS_TIME"; break;  
		case 0x8B: cmd= "COMMAND_CLASS_TIME_PARAMETERS"; break;  
		case 0x8C: cmd= "COMMAND_CLASS_GEOGRAPHIC_LOCATION"; break;  
		case 0x8E: cmd= "COMMAND_CLASS_MULTI_INSTANCE_ASSOCIATION"; break;  
		case 0x8F: cmd= "COMMAND_CLASS_MULTI_CMD"; break;  
		case 0x90: cmd= "COMMAND_CLASS_ENERGY_PRODUCTION"; break;  
		case 0x91: cmd= "COMMAND_CLASS_MANUFACTURER_PROPRIETARY"; break;  
		case 0x92: cmd= "COMMAND_CLASS_SCREEN_MD"; break;  
		case 0x93: cmd= "COMMAND_CLASS_SCREEN_ATTRIBUTES"; break;  
		case 0x94: cmd= "COMMAND_CLASS_SIMPLE_AV_CONTROL"; break;  
		case 0x95: cmd= "COMMAND_CLASS_AV_CONTENT_DIRECTORY_MD"; break;  
		case 0x96: cmd= "COMMAND_CLASS_AV_RENDERER_STATUS"; break;  
		case 0x97: cmd= "COMMAND_CLASS_AV_CONTENT_SEARCH_MD"; break;  
		case 0x98: cmd= "COMMAND_CLASS_SECURITY"; break;  
		case 0x99: cmd= "COMMAND_CLASS_AV_TAGGING_MD"; break;  
		case 0x9A: cmd= "COMMAND_CLASS_IP_CONFIGURATION"; break;  
		case 0x9B: cmd= "COMMAND_CLASS_ASSOCIATION_COMMAND_CONFIGURATION"; break;  
		case 0x9C: cmd= "COMMAND_CLASS_SENSOR_ALARM"; break;  
		case 0x9D: cmd= "COMMAND_CLASS_SILENCE_ALARM"; break;  
		case 0x9E: cmd= "COMMAND_CLASS_SENSOR_CONFIGURATION"; break;  
		// Codes 0x9F through 0xEE and 0xF1 through 0xFF have no label and yield "null".
		case 0xEF: cmd= "COMMAND_CLASS_MARK"; break;  
		case 0xF0: cmd= "COMMAND_CLASS_NON_INTEROPERABLE"; break;
		}
		// Every case ends in break, so at most one assignment runs before this return.
		return cmd;
	}
}
