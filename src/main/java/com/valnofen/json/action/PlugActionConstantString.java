/*
 * String command codes grouped by device feature. Each constant's value is exactly its own
 * identifier, so a code received as text matches its constant by plain string equality; for
 * example, the text "MOVE_UP" equals MOVE_UP.
 */
package com.valnofen.json.action;

public class PlugActionConstantString {
	public static final String SET_ON_OFF_STATUS                =  "SET_ON_OFF_STATUS";
	public static final String GET_ON_OFF_STATUS                =  "GET_ON_OFF_STATUS";

	/**
	 * Reading codes for climate sensors; the AUTO_REPORT_ code differs from the GET_ codes only by
	 * its prefix, so match the whole string and not a suffix.
	 */
	public static final String GET_TEMPERATURE                  =  "GET_TEMPERATURE";
	public static final String GET_HUMIDITY                     =  "GET_HUMIDITY";
	public static final String GET_ALARM_STATUS                 =  "GET_ALARM_STATUS";
	public static final String AUTO_REPORT_TEMPERATURE_HUMIDITY =  "AUTO_REPORT_TEMPERATURE_HUMIDITY";
	
	public static final String GET_BATTERY                      =  "GET_BATTERY";
	
	/**
	 * Three movement codes: up, down and stop.
	 */
	public static final String MOVE_UP                          =  "MOVE_UP";
	public static final String MOVE_DOWN                        =  "MOVE_DOWN";
	public static final String MOVE_STOP                        =  "MOVE_STOP";

	public static final String SET_GET_TEMPERATURE              =  "SET_GET_TEMPERATURE";
	public static final String SET_GET_CLOCK                    =  "SET_GET_CLOCK";
	public static final String SET_GET_WAKEUP_TIME              =  "SET_GET_WAKEUP_TIME";
	/**
	 * Energy and watt each have a GET_ code and an AUTO_REPORT_ code, spelled the same way as the
	 * temperature and humidity pair above.
	 */
	public static final String GET_ENERGY                       =  "GET_ENERGY";
	public static final String GET_WATT                         =  "GET_WATT";
	public static final String AUTO_REPORT_WATT                 =  "AUTO_REPORT_WATT";
	public static final String AUTO_REPORT_ENERGY               =  "AUTO_REPORT_ENERGY";
}
