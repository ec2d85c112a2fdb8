/*
 * Holds string constants for Netatmo measurement type keys and for the time scales used in measure
 * requests. TYPE_TEMP and TYPE_TEMPERATURE are different strings, lowercase "temperature" and
 * capitalized "Temperature", so they are not interchangeable as keys.
 */
package it.takeoff.netatmo.com.netatmo_api_android.api.model;

public class Params {
    //Types de mesure
    public static final String TYPE_MAX_TEMP = "max_temp";
    public static final String TYPE_MIN_TEMP = "min_temp";
    public static final String TYPE_TEMP = "temperature";
    public static final String TYPE_SET_POINT = "setpoint_temp";
    public static final String TYPE_TEMPERATURE = "Temperature";
    public static final String TYPE_CO2 = "CO2";
    public static final String TYPE_HUMIDITY = "Humidity";
    public static final String TYPE_PRESSURE = "Pressure";
    public static final String TYPE_NOISE = "Noise";
    public static final String TYPE_RAIN = "Rain";
    /**
     * The rain sums use snake_case keys, unlike the CamelCase rain, wind and gust keys.
     */
    public static final String TYPE_RAIN_SUM_1 = "sum_rain_1";
    public static final String TYPE_RAIN_SUM_24 = "sum_rain_24";
    public static final String TYPE_WIND_STRENGTH = "WindStrength";
    public static final String TYPE_WIND_ANGLE = "WindAngle";
    public static final String TYPE_GUST_STRENGTH = "GustStrength";
    public static final String TYPE_GUST_ANGLE = "GustAngle";

    //Scale values
    public static final String SCALE_MAX = "max";
    /**
     * Scale strings combine a count with a unit, apart from "max".
     */
    public static final String SCALE_THIRTY_MINUTES = "30min";
    public static final String SCALE_ONE_DAY = "1day";
    public static final String SCALE_THREE_HOURS = "3hours";
    public static final String SCALE_ONE_WEEK = "1week";
    public static final String SCALE_ONE_MONTH = "1month";
}
