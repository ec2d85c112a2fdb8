/*
 * Constants shared by the eleps protocol code: tag names, keys into the private settings file that
 * Utility opens, time units in milliseconds, weather codes with their not-available sentinels,
 * widget and sensor keys, and broadcast action strings. Most members are compile-time constants,
 * but lastWeatherUpdate and SETTINGS_TEMP_UNIT are mutable statics visible across the package.
 * Hub_States turns stored integer codes back into a state and falls back to UNREGISTERED for any
 * unknown code.
 */
package com.valnofen.lyt.protocol.eleps;

public class ElepsConstants {
	
	public static final String ELEPS_CODE = "eleps_code";
	
	public static final String TAG_HUB_ID = "hub.id";
	public static final String TAG_NO_WEATHER_ELEMENT = "noweather";
	public static final char CELSIUS = '\u2103';
	public static final char FAHRENHEIT = '\u2109';
	public static final String TAG_WEATHER_ELEMENT = "weather";
	public static final String TAG_TEMP = "temp";
	public static final String TAG_MAIN_ICON = "icon";
	public static final String TAG_RIGHT_FORECAST = "right_forecast";
	public static final String TAG_RIGHT_TEMP = "temp.r";
	public static final String TAG_RIGHT_ICON = "icon.r";
	public static final String TAG_RIGHT_DATE = "date.r";
	public static final String TAG_LEFT_FORECAST = "left_forecast";
	public static final String TAG_LEFT_TEMP = "temp.l";
	public static final String TAG_LEFT_ICON = "icon.l";
	public static final String TAG_LEFT_DATE = "date.l";
	
	public static final String TAG_WIFI_NAME = "wifi.name";
	public static final String TAG_WIFI_PASSWORD = "wifi.pwd";
	public static final String TAG_QRCODE = "qr_code";
	public static final String TAG_WIDGET_TEMP = "widget_temp";
	public static final String TAG_WIDGET_HUMI = "qr_code";
	public static final String TAG_SIM_NUMBER = "hub.sim";
	
	public static final String TAG_LOCATION = "location";
	public static final String TAG_HUB_VERSION = "hub.v";
	
	/**
	 * Name of the SharedPreferences file that Utility.getSettings opens in private mode; every
	 * SETTINGS_* key below is stored there, so renaming it leaves previously saved values behind
	 * in the old file.
	 */
	public static final String ELEPS_SETTINGS_FILENAME = "SETTINGS";
	
	/**
	 * Upper end of the 0-100 scale that MediaUtility.setAlarmVolume accepts; a value outside 0 to
	 * this bound is still saved but does not change the stream volume.
	 */
	public static final int	MAX_VOLUME = 100;
	
	// Some time constants
    public static final int SECOND = 1000;
    /**
     * SECOND is 1000, so these are milliseconds: MINUTE is 60,000 and HOUR is 3,600,000, both well
     * within int range.
     */
    public static final int MINUTE = SECOND * 60;
    public static final int HOUR = MINUTE * 60;
    
    public static final int QUARTERHOUR = MINUTE * 15;
    
	/**
	 * BrightnessUtility scales a 0-100 percentage onto this with integer division, so 50 gives
	 * 50*255/100 = 127, and getBrightnessLevel returns this value when nothing has been saved.
	 */
	public static final int BRIGHTNESS_MAX_LEVEL = 255;
	
	/**
	 * MediaUtility appends this directly to the external storage path and then a file name to it,
	 * so it needs both the leading and the trailing slash.
	 */
	public static final String ELEPS_MEDIA_DIRECTORY = "/aaatest/";
	
	/**
	 * Lies outside every valid latitude and longitude, so it cannot be mistaken for a real
	 * coordinate.
	 */
	public static final float COORDINATE_NOT_VALID = -360.0f;
	
	/**
	 * Condition indexes run from 0 to 8; the shared -999 sentinel below marks a missing condition,
	 * temperature or humidity.
	 */
	public static final int WEATHER_CONDITION_CLEAR_SKY = 0;
	public static final int WEATHER_CONDITION_FEW_CLOUDS = 1;
	public static final int WEATHER_CONDITION_SCATTERED_CLOUDS = 2;
	public static final int WEATHER_CONDITION_BROKEN_CLOUDS = 3;
	public static final int WEATHER_CONDITION_SHOWER_RAIN = 4;	
	public static final int WEATHER_CONDITION_RAIN = 5;
	public static final int WEATHER_CONDITION_THUNDERSTORM = 6;	
	public static final int WEATHER_CONDITION_SNOW = 7;
	public static final int WEATHER_CONDITION_MIST = 8;
	public static final int WEATHER_CONDITION_NOT_AVAILABLE = -999;
	public static final int WEATHER_TEMPERATURE_NOT_AVAILABLE = -999;
	public static final int WEATHER_HUMIDITY_NOT_AVAILABLE = -999;
	
	public static final int WEATHER_TYPE_TODAY = 0;
	public static final int WEATHER_TYPE_TOMORROW = 1;
	public static final int WEATHER_TYPE_DAY_AFTER_TOMORROW = 2;
	
	/**
	 * Not final: a package-wide mutable value that stays 0 until some code records an update.
	 */
	protected static long lastWeatherUpdate = 0; // last time weather was successfully updated
	
	/**
	 * Also not final despite its constant-style name; it starts as the same character as CELSIUS,
	 * held as a String.
	 */
	protected static String SETTINGS_TEMP_UNIT = "\u2103";
	
	// ------- Settings enums and constants ----------
	
	public static final String SETTINGS_REGISTERED_STATE = "registered_state";
	/**
	 * Keys written through Utility's put helpers: NetworkUtility stores SETTINGS_INTERNET,
	 * MediaUtility stores SETTINGS_VOLUME and BrightnessUtility stores SETTINGS_BRIGHTNESS.
	 */
	public static final String SETTINGS_INTERNET = "internet";
	public static final String SETTINGS_SIM = "sim";
	public static final String SETTINGS_LOCATION = "location";
	public static final String SETTINGS_WEATHER = "weather";
	public static final String SETTINGS_WEATHER_CITY_ID = "city_id";
	public static final String SETTINGS_WEATHER_CITY_NAME = "city_name";
	public static final String SETTINGS_VOLUME = "volume";
	public static final String SETTINGS_BRIGHTNESS = "brightness";
	
	public static final String PARAM_WOEID_JSON_CITY_ID = "id";
	public static final String PARAM_WOEID_JSON_CITY_NAME = "name";
	
	public static final String SETTINGS_WEATHER_ENABLED = "enabled";
	public static final String SETTINGS_WEATHER_DATA = "data";
	public static final String SETTINGS_WEATHER_DATA_TYPE = "type";
	public static final String SETTINGS_WEATHER_DATA_TEMPERATURE = "temperature";
	public static final String SETTINGS_WEATHER_DATA_CONDITION = "condition";			
	
	public static final String SETTINGS_HUMIDITY = "humidity";
	public static final String SETTINGS_TEMP = "temperature";
	
	public static final String SETTINGS_LOCATION_LAT = "lat";
	public static final String SETTINGS_LOCATION_LON = "lon";
	
	public static final String WIDGET_TAG = "widget";
	public static final String WIDGET_ENABLED = "enabled";
	public static final String WIDGET_TYPE = "type";
	public static final String WIDGET_DATA = "data";
	
	public static final String WIDGET_SENSOR_ID = "sensor_id";
	public static final String WIDGET_SENSOR_TYPE = "sensor_type";
	public static final int WIDGET_TYPE_ZIGBEE = 0;
	public static final int WIDGET_TYPE_ZWAVE = 1;
	
	public static final String WIDGET_CITY_ID = "city_id";
	public static final String WIDGET_CITY_NAME = "city_name";
	
	// Widget "Sensor status" tags
	public static final String SENSOR_STATUS_TAG = "sensor_status";
	public static final String SENSOR_OK = "ok";
	public static final String SENSOR_DISCONNECTED = "disconnected";
	public static final String SENSOR_REMOVED = "removed";
	// Widget "Button" tag
	public static final String GUI_BUTTON_TAG = "button";
	// Broadcasts
	public static final String ACTION_SEND_WEATHER = "com.valnofen.lyt.protocol.SEND_WEATHER";
	public static final String ACTION_SEND_LOCATION = "com.valnofen.lyt.protocol.SEND_LOCATION";
	public static final String ACTION_SEND_LAT_LON_LOCATION = "com.valnofen.lyt.protocol.SEND_LAT_LON_LOCATION";
	public static final String ACTION_WEATHER_ERROR = "com.valnofen.lyt.protocol.ACTION_WEATHER_ERROR";
	public static final String ACTION_PROGRESS_UPDATE = "com.valnofen.lyt.protocol.PROGRESS_UPDATE";
	
	/**
	 * Each code is stored explicitly through the constructor rather than taken from ordinal(), so
	 * reordering the constants does not change the codes that getCode returns.
	 */
	public enum Hub_States{
		   REGISTERED(0),
		   UNREGISTERED(1),
		   ROUTER(2);

		   private int code; 
		   private Hub_States(int c) {
		      code = c;
		   }

		   /**
		    * Linear search over values(); a code with no match, such as 5, yields UNREGISTERED, so
		    * this never returns null.
		    */
		   public static Hub_States getState(int c){
			   Hub_States[] states = Hub_States.values();
			   for(Hub_States state : states){
				   if(state.getCode() == c){
					   return state;
				   }
			   }
			   return UNREGISTERED;
		   }
		
		   public int getCode() {
		     return this.code;
		   }
	}

}
