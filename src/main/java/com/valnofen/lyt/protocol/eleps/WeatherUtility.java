/*
 * Keeps a single shared source of weather data for the weather widget: it asks the OpenWeatherMap
 * library for weather by city id, stores the converted result and broadcasts a SEND_WEATHER intent
 * after each success or failure. A background thread checks once a second whether an update is
 * due. An update is due one hour after the last one, at once when forced, after a user request if
 * 15 minutes have passed, or when 30 seconds pass without a reply. When the widget has no city id,
 * a location query to a weather service resolves one and saves it into the widget first. Results
 * become an ElepsWeatherInfo, which formats signed, rounded temperatures and maps icon codes to
 * image levels.
 */
package com.valnofen.lyt.protocol.eleps;

import android.content.Intent;

import com.valnofen.alyt.oweathermaplib.ForecastInfo;
import com.valnofen.alyt.oweathermaplib.OWMExceptionListener;
import com.valnofen.alyt.oweathermaplib.OWMInfoListener;
import com.valnofen.alyt.oweathermaplib.OpenWeatherMap;
import com.valnofen.alyt.oweathermaplib.WeatherInfo;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.utilities.LytHosts;
import com.valnofen.lyt.utilities.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherUtility extends Utility
                            implements OWMInfoListener, OWMExceptionListener {
	private static final String TAG = WeatherUtility.class.getSimpleName();
	/**
	 * Passed through LytHosts.url before use in executeLocationQuery and requested with no query
	 * string, so the service itself picks the city.
	 */
	public static final String URL_WEATHER_UTILITY = "http://weather-api.example/api/v1/cities/auto";

    private OpenWeatherMap OpenWeatherMapInstance;
	
	private boolean mWeatherLoaded = false;
	private boolean mWeatherError = false;
	/**
	 * Time of the last successful gotWeatherInfo in epoch milliseconds; the update thread compares
	 * it with its lastPerformedUpdate to detect a missing reply.
	 */
	private long lastWeatherGot = 0;
	
	private ElepsWeatherInfo lastWeatherInfo = null;
	private static WeatherUtility instance = null;
	/**
	 * Non-null only while periodic updates run; user and forced requests return false when it is
	 * null.
	 */
	private WeatherUpdateThread wu = null;
	
	
	private WeatherUtility() {
		
	}
	
	/**
	 * Repeated calls do nothing while a thread exists, so at most one updater is started per
	 * start/stop cycle.
	 */
	public synchronized void updateWeatherPeriodically() {
		if (wu == null) {
			wu = new WeatherUpdateThread();
			wu.start();
		}
	}
	
	/**
	 * The interrupt makes the thread's next or current sleep throw, which ends its loop; the flags
	 * are reset so isWeatherLoaded reports false until a new result arrives.
	 */
	public void stopUpdatingWeatherPeriodically() {
		if (wu != null) {
			wu.interrupt();
		}
		wu = null;
		
		mWeatherLoaded = false;
		mWeatherError = false;
	}
	
	/**
	 * True only when the thread runs and more than 15 minutes have passed since its last update;
	 * the thread acts on it within about a second.
	 */
	public boolean userRequestsWeatherUpdate() {
		boolean bRet = false;
		if (wu != null) {
			bRet = wu.userWeatherUpdateRequest();
		}
		return bRet;
	}
	
	/**
	 * True whenever the thread exists; the update itself happens at the thread's next one-second
	 * check.
	 */
	public boolean forceWeatherUpdate() {
		boolean bRet = false;
		if (wu != null) {
			wu.forceWeatherUpdateNow();
			bRet = true;
		}
		return bRet;
	}
	
	public synchronized static WeatherUtility getInstance() {
		if (instance != null) {
			return instance;
		}
		
		instance = new WeatherUtility();
		return instance;
	}	
	
	/**
	 * Created on first use with both library arguments set to 5000; registering this object as the
	 * exception listener routes library failures to the onFail methods.
	 */
	private OpenWeatherMap getOpenWeatherMapInstance() {

		if (OpenWeatherMapInstance == null){
			
			OpenWeatherMapInstance = OpenWeatherMap.getInstance(5000, 5000);
			OpenWeatherMapInstance.setExceptionListener(this);
		}
		
		return OpenWeatherMapInstance;
	}
	
	/**
	 * Each query passes this object as the info listener, so results arrive asynchronously in
	 * gotWeatherInfo.
	 */
	public void updateWeatherByPlaceName(String placeName){
	    getOpenWeatherMapInstance().queryOWMWeatherByPlaceName(LytApplication.getAppContext(), placeName, this);
	}

    public void updateWeatherByCityID(String cityId){
        getOpenWeatherMapInstance().queryOWMWeatherByWOEID(LytApplication.getAppContext(), cityId, this);
    }

    public void updateWeatherByLocation(String lat, String lon){
        getOpenWeatherMapInstance().queryOWMWeatherByLocation(LytApplication.getAppContext(), lat, lon, this);
    }
	
	public String getTemperatureUnit() {
		return ElepsConstants.SETTINGS_TEMP_UNIT;
	}
	
	/**
	 * Only the string forms of FAHRENHEIT or CELSIUS are accepted; any other value leaves the
	 * shared setting unchanged and returns false.
	 */
	public boolean setTemperatureUnit(String temperatureUnit) {
		if (temperatureUnit.equals(String.valueOf(ElepsConstants.FAHRENHEIT)) || temperatureUnit.equals(String.valueOf(ElepsConstants.CELSIUS))) {
			ElepsConstants.SETTINGS_TEMP_UNIT = temperatureUnit;
			return true;
		}
		
		return false;
	}
	
	public boolean isWeatherLoaded() {
		return mWeatherLoaded;
	}
	
	public boolean isWeatherError() {
		return mWeatherError;
	}
	
	public ElepsWeatherInfo getLastWeatherInfo () {
        return lastWeatherInfo;
    }

    @Override
    public void gotWeatherInfo(final WeatherInfo wi) {
        // Reads forecast entries 0 and 1 as tomorrow and the day after; if the list is shorter,
        // the exception skips storing, so lastWeatherGot stays old and the thread retries after 30
        // seconds, though earlier widget calls may already have been applied.
        try {

            WidgetUtility.WeatherWidget ww = WidgetUtility.getWeatherWidget();
            ww.setCityID(wi.getmCityId());
            // Today's weather id arrives as a string and is parsed to int, while the forecast ids
            // are passed to GetYahooId as they come.
            ww.setWeather(ElepsConstants.WEATHER_TYPE_TODAY, wi.getmTemperature().intValue(),
                    Utility.GetYahooId(Integer.parseInt(wi.getmWeatherId())));
            ww.setWeather(ElepsConstants.WEATHER_TYPE_TOMORROW, wi.getMforecastInfoList().get(0).getmTemperature().intValue(),
                    Utility.GetYahooId(wi.getMforecastInfoList().get(0).getmWeatherId()));
            ww.setWeather(ElepsConstants.WEATHER_TYPE_DAY_AFTER_TOMORROW, wi.getMforecastInfoList().get(1).getmTemperature().intValue(),
                    Utility.GetYahooId(wi.getMforecastInfoList().get(1).getmWeatherId()));

            ElepsWeatherInfo ewi = new ElepsWeatherInfo();
            // The city name is read back from the widget after setCityID rather than taken from
            // the library result.
            ewi.cityName = ww.getCityName();
            ewi.todayTemp = wi.getmTemperature();
            ewi.todayIcon = wi.getmIcon();
            ewi.tomorrowMinTemp = wi.getMforecastInfoList().get(0).getmMinTemperature();
            ewi.tomorrowMaxTemp = wi.getMforecastInfoList().get(0).getmMaxTemperature();
            ewi.tomorrowIcon = wi.getMforecastInfoList().get(0).getmIcon();
            ewi.dayAfterTomorrowMinTemp = wi.getMforecastInfoList().get(1).getmMinTemperature();
            ewi.dayAfterTomorrowMaxTemp = wi.getMforecastInfoList().get(1).getmMaxTemperature();
            ewi.dayAfterTomorrowIcon = wi.getMforecastInfoList().get(1).getmIcon();

            lastWeatherInfo = ewi;
            mWeatherLoaded = true;
            mWeatherError = false;

            lastWeatherGot = new Date().getTime();
            MyLog.v(TAG, "gotWeatherInfo");

            sendBroadcastUpdate();

        } catch (Exception ex) {
            MyLog.d(TAG, "gotWeatherInfo Exception: " + ex.getMessage());
            sendBroadcastUpdate();
        }
    }

    /**
     * Not static, so its formatters can call the enclosing instance's getTemperatureUnit.
     */
    public class ElepsWeatherInfo {
        private String cityName;

        private double todayTemp;
        private String todayIcon;

        private double tomorrowMinTemp;
        private double tomorrowMaxTemp;
        private String tomorrowIcon;

        private double dayAfterTomorrowMinTemp;
        private double dayAfterTomorrowMaxTemp;
        private String dayAfterTomorrowIcon;

        /**
         * Image levels returned by getImageLevel; the numbers do not follow the declaration order.
         */
        public final static int WEATHER_THUNDERSTORMS = 0;
        public final static int WEATHER_RAIN_SNOW = 1;
        public final static int WEATHER_DRIZZLE = 2;
        public final static int WEATHER_SHOWERS = 3;
        public final static int WEATHER_SNOW = 4;
        public final static int WEATHER_FOGGY = 5;
        public final static int WEATHER_SMOKY = 6;
        public final static int WEATHER_WINDY = 7;
        public final static int WEATHER_SUNNY = 12;
        public final static int WEATHER_NIGHT = 11;
        public final static int WEATHER_PARTLY_CLOUDY = 10;
        public final static int WEATHER_CLOUDY = 8;
        public final static int WEATHER_CLOUDY_NIGHT = 9;
        public final static int WEATHER_ISOLATED_THUNDERSTORMS = 13;
        public final static int WEATHER_SCATTERED_SHOWERS = 14;

        public String getCityName() {
            return cityName;
        }

        /**
         * Only today's string carries the unit; for example, 21.6 rounds to 22 and gives "+22"
         * followed by the unit.
         */
        public String getTodayTemperature() {
            return getTempSign(todayTemp) + Math.round(todayTemp) + getTemperatureUnit();

        }

        public int getTodayImageLevel() {
            return getImageLevel(todayIcon);
        }

        public String getTomorromMinTemp() {
            return getTempSign(tomorrowMinTemp) + Math.round(tomorrowMinTemp);
        }

        public String getTomorromMaxTemp() {
            return getTempSign(tomorrowMaxTemp) + Math.round(tomorrowMaxTemp);
        }

        public int getTomorrowImageLevel() {
            return getImageLevel(tomorrowIcon);
        }

        public String getDayAfterTomorrowMinTemp() {
            return getTempSign(dayAfterTomorrowMinTemp) + Math.round(dayAfterTomorrowMinTemp);
        }

        public String getDayAfterTomorrowMaxTemp() {
            return getTempSign(dayAfterTomorrowMaxTemp) + Math.round(dayAfterTomorrowMaxTemp);
        }

        public int getDayAfterTomorrowImageLevel() {
            return getImageLevel(dayAfterTomorrowIcon);
        }

        /**
         * Zero counts as positive, so 0.0 gives "+0"; negatives get no prefix because the rounded
         * number has its own minus, and -0.4 rounds to 0 and shows as "0".
         */
        private String getTempSign(double temperature) {
            String string = "";
            if (temperature >= 0.) {
                string = "+";
            }
            return string;
        }

        /**
         * Maps OpenWeatherMap icon codes, which end in d for day or n for night, to levels; for
         * example, "04n" gives WEATHER_CLOUDY (8). Unknown codes are logged and give 0, the same
         * value as WEATHER_THUNDERSTORMS.
         */
        private int getImageLevel(String iconId) {
            int level = 0;
            if (iconId.equals("01d")) {
                level = WEATHER_SUNNY;
            }else if (iconId.equals("01n")){
                level = WEATHER_NIGHT;
            }else if (iconId.equals("02d")) {
                level = WEATHER_PARTLY_CLOUDY;
            }else if (iconId.equals("02n")){
                level = WEATHER_CLOUDY_NIGHT;
            }else if (iconId.equals("03d") || iconId.equals("03n")|| iconId.equals("04d")|| iconId.equals("04n")){
                level = WEATHER_CLOUDY;
            }else if (iconId.equals("10n") || iconId.equals("09d") || iconId.equals("09n")) {
                level = WEATHER_SHOWERS;
            }else if (iconId.equals("10d")) {
                level = WEATHER_SCATTERED_SHOWERS;
            }else if (iconId.equals("11d") || iconId.equals("11n")){
                level = WEATHER_THUNDERSTORMS;
            }else if (iconId.equals("13d") || iconId.equals("13n")) {
                level = WEATHER_SNOW;
            }else if (iconId.equals("50d") || iconId.equals("50n")){
                level = WEATHER_FOGGY;
            }else {
                MyLog.i(TAG, "Didin't found image level. IconId = " + iconId);
            }
            return level;
        }
    }
	
	/**
	 * The intent carries no extras; receivers read the state through isWeatherLoaded,
	 * isWeatherError and getLastWeatherInfo.
	 */
	public void sendBroadcastUpdate(){
		Intent gotTheWeather = new Intent();
		gotTheWeather.setAction("com.valnofen.lyt.protocol.SEND_WEATHER");
		LytApplication.getAppContext().sendBroadcast(gotTheWeather);
	}

    @Override
    public void onFailConnection(Exception ex) {
        MyLog.e(TAG, "onFailConnection" + ex.getMessage());
        mWeatherError = true;
        sendBroadcastUpdate();
    }

    @Override
    public void onFailParsing(Exception ex) {
        MyLog.e(TAG, "onFailParsing" + ex.getMessage());
        mWeatherError = true;
        sendBroadcastUpdate();
    }

    @Override
    public void onFailFindLocation(Exception ex) {
        MyLog.e(TAG, "onFailFindLocation" + ex.getMessage());
        mWeatherError = true;
        sendBroadcastUpdate();
    }
	
	/**
	 * Polls every second instead of sleeping until the due time, so a reset of
	 * dateWhenToPerformUpdate takes effect within about a second.
	 */
	private class WeatherUpdateThread extends Thread {
		
		private final static int ONE_SECOND = 1000;
		private final static int ONE_HOUR = 60 * 60 * ONE_SECOND;
		private final static int ONE_MINUTE = 60 * ONE_SECOND;
		private final static int USER_TOUT = 15 * ONE_MINUTE;
		/**
		 * 0.5 × 60000 gives 30000 ms.
		 */
		private final static int UPDATE_TIMEOUT = (int) (.5f * ONE_MINUTE);
		
		/**
		 * Starting at 0 makes the first check due immediately.
		 */
		private long dateWhenToPerformUpdate = 0;
		private long lastPerformedUpdate;
		
		WeatherUpdateThread() {
			setName("WeatherUtility - timedWeatherUpdater");
		}
		
		
		@Override
		public void run() {

			while(true)
			{
				// lastPerformedUpdate is recorded even when performWeatherUpdate sends no request,
				// so the 30-second timeout in mustPerformWeatherUpdate then retries roughly every
				// 30 seconds until a reply arrives.
				if (mustPerformWeatherUpdate()) {
					performWeatherUpdate();
					lastPerformedUpdate = new Date().getTime();
					setNextWeatherCheck(ONE_HOUR);
				}
				
				try { 
					Thread.sleep(ONE_SECOND);
				} catch (InterruptedException e) { //terminated
					MyLog.d(TAG, "WeatherUpdateThread has been interrupted!");
					break;
				}
			}
		}
			
		/**
		 * Runs on the updater thread, so the blocking HTTP call inside findLocationId does not
		 * touch the caller.
		 */
		private void performWeatherUpdate() {
			MyLog.d(TAG, "performWeatherUpdate");
			
			WidgetUtility.WeatherWidget ww = WidgetUtility.WeatherWidget.getInstance();
			
			String mCityId = ww.getCityID();

            if (mCityId == null){
                mCityId = findLocationId();
            }


            // No request is sent when the widget is disabled or no city id could be resolved.
            if ( mCityId != null && ww.isEnabled()) {
                WeatherUtility.getInstance().updateWeatherByCityID(mCityId);
			}
		}
		
		void forceWeatherUpdateNow() {
			dateWhenToPerformUpdate = 0;
		}
		
		boolean userWeatherUpdateRequest() {
			boolean bRet = false;
			
			long now = new Date().getTime();
			// For example, if the last update was 20 minutes ago, the request is accepted; at 10
			// minutes it is refused. lastPerformedUpdate starts at 0, so the first request is
			// always accepted.
			if( (lastPerformedUpdate+USER_TOUT) < now) {
				dateWhenToPerformUpdate = 0;
				bRet = true;
			}
			
			MyLog.d(TAG, "userWeatherUpdateRequest: " + bRet);
			return bRet;
		}
		
		private void setNextWeatherCheck(long delayMillis) {
			dateWhenToPerformUpdate = new Date().getTime() + delayMillis;
		}
		
		/**
		 * Either condition triggers an update. The second one covers a request sent over 30
		 * seconds ago with no successful reply since then, and failure callbacks do not set
		 * lastWeatherGot, so failures are retried the same way.
		 */
		private boolean mustPerformWeatherUpdate() {
			boolean bRet = false;
			long now = new Date().getTime();
			
			if (dateWhenToPerformUpdate < now) {
				bRet = true;
			}
			
			if (lastWeatherGot < lastPerformedUpdate) {
				if ((now - lastPerformedUpdate) > UPDATE_TIMEOUT) {
					bRet = true;
				}
			}
			
			return bRet;
		}
	}

    /**
     * Returns the parsed response body, or null on a non-200 status or on any exception, which is
     * only logged.
     */
    private JSONObject executeLocationQuery() {
        URL url;
        String BASE_URL = LytHosts.url(URL_WEATHER_UTILITY);
        String queryString = "";


        OutputStream outputStream = null;
        BufferedReader bufferedReader = null;

        JSONObject jsonObject = null;
        try {

            url = new URL(BASE_URL + queryString);

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            int responseCode = httpURLConnection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                MyLog.e("WEATHER ERROR CODE", "" + responseCode);
                return null;
            }

            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

            StringBuilder stringBuilder = new StringBuilder();

            String output;
            // Lines are joined without separators, which keeps valid JSON intact.
            while ((output = bufferedReader.readLine()) != null) {
                stringBuilder.append(output);
            }

            jsonObject = new JSONObject(stringBuilder.toString());

        } catch (Exception ex) {
            MyLog.e(TAG, ex.getMessage(), ex);
        } finally {

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // Ignored
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // Ignored
                }
            }
        }
        return jsonObject;
    }

    /**
     * Expects {"status":"OK","data":{"id","name"}} or {"status":"ERROR","error":{"message"}}. On
     * success the city is saved into the widget, so later updates use the stored id. If reading
     * the name throws after the id was read, the id is still returned but the widget is not saved.
     */
    protected String findLocationId() {
        boolean error = true;

        String errorMsg = null;
        String id = null;
        String cityName = null;


        JSONObject jsonObject = executeLocationQuery();

        try {
            if (jsonObject != null) {
                // A status other than OK or ERROR leaves error true, with no message to log.
                if (jsonObject.getString("status").equals("OK")) {
                    error = false;
                    id = jsonObject.getJSONObject("data").getString("id");
                    cityName = jsonObject.getJSONObject("data").getString("name");
                } else if (jsonObject.getString("status").equals("ERROR")) {
                    errorMsg = jsonObject.getJSONObject("error").getString("message");
                }
            }

            if (error) {
                MyLog.e(TAG, "error getting location");
                if (errorMsg != null) {
                    MyLog.e(TAG, errorMsg);
                }
            } else {


                // Builds the shape the widget's fromJSONObject reads, enabled and with the
                // resolved city, before saveChanges stores it.
                JSONObject JSONParam = new JSONObject();
                JSONParam.put("type", "weather");
                JSONParam.put("enabled", "true");
                JSONParam.put("city_id", id);
                JSONParam.put("city_name", cityName);
                WidgetUtility.getWeatherWidget().fromJSONObject(JSONParam, "weather");

                WidgetUtility.getWeatherWidget().saveChanges();

                MyLog.i(TAG, "cityName = " + cityName);
            }
        } catch (JSONException e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
        return id;


    }

}
