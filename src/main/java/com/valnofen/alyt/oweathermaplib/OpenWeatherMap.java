package com.valnofen.alyt.oweathermaplib;

import android.content.Context;

import com.valnofen.lyt.utilities.LytHosts;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client del servizio Open Weather Map: ogni richiesta (per nome della localita', per id della
 * citta' o per coordinate) legge su un thread proprio il tempo attuale e la previsione giornaliera,
 * riempie un WeatherInfo con OWMJsonParser (domani e dopodomani nelle due ForecastInfo) e lo passa
 * a OWMInfoListener. Gli errori di collegamento vanno a onFailConnection, quelli di parsing a
 * onFailParsing dell'OWMExceptionListener impostato.
 * (Sostituisce la classe della libreria Open Weather Map, che nessun registro distribuisce.)
 */
public class OpenWeatherMap {

	/** Indirizzo del servizio; letto attraverso LytHosts. */
	public static final String OWM_BASE_URL = "http://api.openweathermap.org/data/2.5/";
	public static final String APPID = "YOUR_APPID";
	/** Giorni della previsione giornaliera: oggi, domani, dopodomani. */
	private static final int FORECAST_DAYS = 3;

	private static OpenWeatherMap instance = null;

	private int connectionTimeout;
	private int readTimeout;
	private OWMExceptionListener mExceptionListener = null;

	private OpenWeatherMap(int connectionTimeout, int readTimeout) {
		this.connectionTimeout = connectionTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * L'istanza unica; i tempi (ms) di collegamento e di lettura sono quelli dell'ultima chiamata.
	 */
	public synchronized static OpenWeatherMap getInstance(int connectionTimeout, int readTimeout) {
		if (instance == null) {
			instance = new OpenWeatherMap(connectionTimeout, readTimeout);
		}
		instance.connectionTimeout = connectionTimeout;
		instance.readTimeout = readTimeout;
		return instance;
	}

	public void setExceptionListener(OWMExceptionListener listener) {
		mExceptionListener = listener;
	}

	public void queryOWMWeatherByPlaceName(Context context, String placeName, OWMInfoListener listener) {
		query(context, "q=" + encode(placeName), listener);
	}

	/** Per id della citta' del servizio. */
	public void queryOWMWeatherByWOEID(Context context, String cityId, OWMInfoListener listener) {
		query(context, "id=" + encode(cityId), listener);
	}

	public void queryOWMWeatherByLocation(Context context, String lat, String lon, OWMInfoListener listener) {
		query(context, "lat=" + encode(lat) + "&lon=" + encode(lon), listener);
	}

	private void query(final Context context, final String where, final OWMInfoListener listener) {
		Thread t = new Thread("OpenWeatherMap query") {
			@Override
			public void run() {
				JSONObject weather;
				JSONObject forecast;
				try {
					weather = get("weather?" + where);
					forecast = get("forecast/daily?" + where + "&cnt=" + FORECAST_DAYS);
				} catch (JSONException e) {
					OWMLog.printStack(e);
					if (mExceptionListener != null)
						mExceptionListener.onFailParsing(e);
					return;
				} catch (Exception e) {
					OWMLog.printStack(e);
					if (mExceptionListener != null)
						mExceptionListener.onFailConnection(e);
					return;
				}
				OWMJsonParser parser = new OWMJsonParser(mExceptionListener);
				WeatherInfo weatherInfo = parser.parseWeatherInfo(context, weather);
				if (weatherInfo == null)
					return;
				parser.parseForecastInfo(weatherInfo.getmForecastInfo1(), forecast, 1);
				parser.parseForecastInfo(weatherInfo.getmForecastInfo2(), forecast, 2);
				if (listener != null)
					listener.gotWeatherInfo(weatherInfo);
			}
		};
		t.start();
	}

	private JSONObject get(String pathAndQuery) throws Exception {
		URL url = new URL(LytHosts.url(OWM_BASE_URL + pathAndQuery + "&units=metric&APPID=" + APPID));
		OWMLog.d("GET " + url);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(connectionTimeout);
		connection.setReadTimeout(readTimeout);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + code + " from " + url);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line);
			reader.close();
			return new JSONObject(sb.toString());
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
