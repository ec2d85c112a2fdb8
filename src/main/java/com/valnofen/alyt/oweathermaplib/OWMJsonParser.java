/*
 * Turns OpenWeatherMap-style JSON objects into WeatherInfo and ForecastInfo values.
 * parseWeatherInfo runs createWeatherInfo1 and then createWeatherInfo2 on one object.
 * parseForecastInfo copies a single entry of a daily list. parse5DaysForecastInfo reuses
 * createWeatherInfo2 on every list entry and then condenses the entries into two day summaries.
 * Every public parse method catches its own failures, logs them through OWMLog and reports them to
 * the optional listener.
 */
package com.valnofen.alyt.oweathermaplib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OWMJsonParser {
	
	/**
	 * The listener is optional; when it is null, parse failures are only logged.
	 */
	private OWMExceptionListener mExceptionListener = null;

	public OWMJsonParser(OWMExceptionListener listener) {
		mExceptionListener = listener;
	}
	
	public OWMJsonParser() {
	}

	/**
	 * Any exception from either pass is logged and reported, and it makes the method return null
	 * instead of a partly filled object. The context argument is never read.
	 */
	public WeatherInfo parseWeatherInfo(Context context, JSONObject jObj) {

		WeatherInfo weatherInfo = new WeatherInfo();
		try {
			weatherInfo = createWeatherInfo1(jObj, weatherInfo);
			weatherInfo = createWeatherInfo2(jObj, weatherInfo);

		} catch (Exception e) {
			OWMLog.printStack(e);
			if(mExceptionListener != null)
				mExceptionListener.onFailParsing(e);
			weatherInfo = null;
		}

		return weatherInfo;
	}

	public WeatherInfo createWeatherInfo1(JSONObject jObj,
			WeatherInfo weatherInfo) throws JSONException {
		// isNull is true both for a missing key and for a JSON null. An absent field therefore
		// leaves the value unchanged instead of throwing.
		if (!jObj.isNull("id")) {
			weatherInfo.setmCityId(jObj.getString("id"));
		}

		if (!jObj.isNull("name")) {
			weatherInfo.setmCityName(jObj.getString("name"));
		}

		if (!jObj.isNull("coord")) {
			JSONObject coordObj = jObj.getJSONObject("coord");

			if (!coordObj.isNull("lat"))
				weatherInfo.setmLatitudine(coordObj.getDouble("lat"));
			if (!coordObj.isNull("lon"))
				weatherInfo.setmLongitudine(coordObj.getDouble("lon"));
		}

		OWMLog.d(weatherInfo.toString());

		return weatherInfo;
	}

	public WeatherInfo createWeatherInfo2(JSONObject jObj,
			WeatherInfo weatherInfo) throws JSONException {
		// Only the first element of the weather array is read. An empty array throws
		// JSONException, which parseWeatherInfo turns into a null result.
		if (!jObj.isNull("weather")) {
			JSONObject weatherObj = jObj.getJSONArray("weather")
					.getJSONObject(0);

			if (!weatherObj.isNull("id")) {
				weatherInfo.setmWeatherId(weatherObj.getString("id"));
			}

			if (!weatherObj.isNull("main")) {
				weatherInfo.setmMain(weatherObj.getString("main"));
			}

			if (!weatherObj.isNull("description")) {
				weatherInfo.setmDescription(weatherObj.getString("description"));
			}

			if (!weatherObj.isNull("icon")) {
				weatherInfo.setIcon(weatherObj.getString("icon"));
			}
		}

		if (!jObj.isNull("main")) {
			JSONObject objMain = jObj.getJSONObject("main");

			if (!objMain.isNull("temp")) {
				weatherInfo.setmTemperature(objMain.getDouble("temp"));
			}

			if (!objMain.isNull("pressure")) {
				// Pressure and humidity are kept as strings; getString turns a numeric 1013 into
				// "1013".
				weatherInfo.setmPressure(objMain.getString("pressure"));
			}

			if (!objMain.isNull("humidity")) {
				weatherInfo.setmHumidity(objMain.getString("humidity"));
			}

			if (!objMain.isNull("temp_min")) {
				weatherInfo.setmMinTemperature(objMain.getDouble("temp_min"));
			}

			if (!objMain.isNull("temp_max")) {
				weatherInfo.setmMaxTemperature(objMain.getDouble("temp_max"));
			}
		}

		if (!jObj.isNull("wind")) {
			JSONObject objWind = jObj.getJSONObject("wind");

			if (!objWind.isNull("deg")) {
				weatherInfo.setmDegrees(objWind.getDouble("deg"));
			}

			if (!objWind.isNull("speed")) {
				weatherInfo.setmSpeed(objWind.getDouble("speed"));
			}
		}

		if (!jObj.isNull("clouds")) {
			// Only this block swallows its own errors. A clouds value that is not an object, or an
			// all value that cannot be read as an int, leaves cloudiness unset without failing the
			// whole parse.
			try {
				JSONObject objClouds = jObj.getJSONObject("clouds");
				if (!objClouds.isNull("all")) {
					weatherInfo.setmCloudiness(objClouds.getInt("all"));
				}
			} catch (Exception e) {
			}
		}

		if (!jObj.isNull("dt")) {
			weatherInfo.setmDataTime(jObj.getString("dt"));
		}

		if (!jObj.isNull("dt_txt")) {
			weatherInfo.setmDataTimeText(jObj.getString("dt_txt"));
		}

		OWMLog.d(weatherInfo.toString());

		return weatherInfo;
	}

	/**
	 * Fills the caller's object from the list entry at index. An out-of-range index or a badly
	 * typed field is logged and reported, and the fields set before the failure are kept. The
	 * object is logged in every case.
	 */
	public void parseForecastInfo(ForecastInfo forecastInfo, JSONObject jsonRes,
			int index) {
		try {
			JSONArray listaDatiMeteo = jsonRes.getJSONArray("list");

			JSONObject oggettoMeteoDelGiorno = listaDatiMeteo
					.getJSONObject(index);

			if (!oggettoMeteoDelGiorno.isNull("dt"))
				forecastInfo.setmDate(oggettoMeteoDelGiorno.getString("dt"));

			if (!oggettoMeteoDelGiorno.isNull("temp")) {
				JSONObject tempObj = oggettoMeteoDelGiorno.getJSONObject("temp");
				if (!tempObj.isNull("day"))
					forecastInfo.setmDayTemperature(tempObj.getDouble("day"));
				if (!tempObj.isNull("min"))
					forecastInfo.setmMinTemperature(tempObj.getDouble("min"));
				if (!tempObj.isNull("max"))
					forecastInfo.setmMaxTemperature(tempObj.getDouble("max"));
				if (!tempObj.isNull("night"))
					forecastInfo.setmNightTemperature(tempObj
							.getDouble("night"));
				if (!tempObj.isNull("eve"))
					forecastInfo.setmEveningTemperature(tempObj
							.getDouble("eve"));
				if (!tempObj.isNull("morn"))
					forecastInfo.setmMorningTemperature(tempObj
							.getDouble("morn"));
			}

			if (!oggettoMeteoDelGiorno.isNull("pressure"))
				forecastInfo.setmPressure(oggettoMeteoDelGiorno
						.getString("pressure"));
			if (!oggettoMeteoDelGiorno.isNull("humidity"))
				forecastInfo.setmHumidity(oggettoMeteoDelGiorno
						.getString("humidity"));

			if (!oggettoMeteoDelGiorno.isNull("weather")) {
				JSONObject weatherObj = oggettoMeteoDelGiorno.getJSONArray(
						"weather").getJSONObject(0);
				if (!weatherObj.isNull("id"))
					forecastInfo.setmWeatherId(weatherObj.getString("id"));
				if (!weatherObj.isNull("main"))
					forecastInfo.setmMain(weatherObj.getString("main"));
				if (!weatherObj.isNull("description"))
					forecastInfo.setmDescription(weatherObj
							.getString("description"));
				if (!weatherObj.isNull("icon"))
					forecastInfo.setmIcon(weatherObj.getString("icon"));
			}

		} catch (Exception e) {
			OWMLog.printStack(e);
			if(mExceptionListener != null)
				mExceptionListener.onFailParsing(e);
		}
		OWMLog.d(forecastInfo.toString());
	}

	/**
	 * Builds up to two summaries, for tomorrow and then the day after. Each summary comes from the
	 * list entries that fall on that date and takes the icon and weather id of the first midday
	 * entry.
	 */
	public List<ForecastInfo> parse5DaysForecastInfo(JSONObject jsonRes) {
		WeatherInfo weatherInfo = null;
		List<WeatherInfo> previsioniListDelGiornoSuccessivo = new ArrayList<WeatherInfo>();
		List<WeatherInfo> previsioniListDopoDomani = new ArrayList<WeatherInfo>();
		List<WeatherInfo> listaPrevisioni = new ArrayList<WeatherInfo>();
		List<ForecastInfo> forecastInfoList = new ArrayList<ForecastInfo>();
		try {
			JSONArray listaGiorni = jsonRes.getJSONArray("list");

			for (int i = 0; i < listaGiorni.length(); i++) {
				JSONObject objGiorno = listaGiorni.getJSONObject(i);
				weatherInfo = new WeatherInfo();
				weatherInfo = createWeatherInfo2(objGiorno, weatherInfo);
				listaPrevisioni.add(weatherInfo);
			}

			// Both dates come from the device clock at call time. Calendar.add rolls over month
			// and year, so a call on 31 January gives 1 February for domani.
			Calendar domani = Calendar.getInstance();
			domani.add(Calendar.DAY_OF_MONTH, 1);

			Calendar dopoDomani = Calendar.getInstance();
			dopoDomani.add(Calendar.DAY_OF_MONTH, 2);

			for (WeatherInfo weatherInfoi : listaPrevisioni) {
				// Because of the else-if, an entry goes into at most one bucket. Entries for today
				// or for later days are dropped.
				if (weatherInfoi.isToday(domani.getTime())) {
					previsioniListDelGiornoSuccessivo.add(weatherInfoi);
				} else if (weatherInfoi.isToday(dopoDomani.getTime())) {
					previsioniListDopoDomani.add(weatherInfoi);
				}
			}

			// The minimum and maximum are the plain temperature fields of the entries that minOf
			// and maxOf pick from the bucket. The entries' own temp_min and temp_max values are
			// not used.
			ForecastInfo forecastInfo = new ForecastInfo();
			forecastInfo.setmMinTemperature(WeatherInfo
					.minOf(previsioniListDelGiornoSuccessivo)
					.getmTemperature());
			forecastInfo.setmMaxTemperature(WeatherInfo
					.maxOf(previsioniListDelGiornoSuccessivo)
					.getmTemperature());

			// The break keeps the first midday match. If the bucket has no midday entry, icon and
			// weather id stay unset.
			for (WeatherInfo weatherInfoi : previsioniListDelGiornoSuccessivo) {
				if (weatherInfoi.isMidday()) {
					forecastInfo.setmIcon(weatherInfoi.getmIcon());
					forecastInfo.setmWeatherId(weatherInfoi.getmWeatherId());
					break;
				}
			}
			OWMLog.d(forecastInfo.toString());
			forecastInfoList.add(forecastInfo);

			forecastInfo = new ForecastInfo();
			forecastInfo.setmMinTemperature(WeatherInfo
					.minOf(previsioniListDopoDomani).getmTemperature());
			forecastInfo.setmMaxTemperature(WeatherInfo
					.maxOf(previsioniListDopoDomani).getmTemperature());

			for (WeatherInfo weatherInfoi : previsioniListDopoDomani) {
				if (weatherInfoi.isMidday()) {
					forecastInfo.setmIcon(weatherInfoi.getmIcon());
					forecastInfo.setmWeatherId(weatherInfoi.getmWeatherId());
					break;
				}
			}

			OWMLog.d(forecastInfo.toString());

			forecastInfoList.add(forecastInfo);

		} catch (Exception e) {
			// Days already added stay in the list, so a failure while building the second summary
			// still returns one entry. weatherInfo is the entry being filled when the first loop
			// failed, or else the last entry built.
			OWMLog.printStack(e);
			if (weatherInfo != null)
				MyLog.e(getClass().getName(), weatherInfo.toString());
			if(mExceptionListener != null)
				mExceptionListener.onFailParsing(e);
		}

		// The result is never null; it holds zero, one or two summaries.
		return forecastInfoList;
	}
}
