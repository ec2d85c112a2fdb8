/*
 * Stand-in for the weather services of the clock widgets: the city locator of the hub
 * (weather-api.example: GET /api/v1/cities/auto gives the city the hub is in, as
 * {"status":"OK","data":{"id","name"}} or {"status":"ERROR","error":{"message"}}) and Open Weather
 * Map (api.openweathermap.org: GET /data/2.5/weather and /data/2.5/forecast/daily by id=, q= or
 * lat=&lon=). It keeps cities with their current weather and daily forecast (today first) and the
 * city the hub is located in; it answers in metric units. One small HTTP server on 127.0.0.1; it
 * sets lyt.port.<host> for both hosts, runs and tests set lyt.hosts=127.0.0.1.
 */
package com.valnofen.stubs.weather;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnofen.lyt.utilities.LytHosts;
import fi.iki.elonen.NanoHTTPD;

public class WeatherServer extends NanoHTTPD {

	public static final String[] REPLACED_HOSTS = { "weather-api.example", "api.openweathermap.org" };
	private static final String JSON = "application/json";

	private final List<City> cities = new CopyOnWriteArrayList<City>();
	private volatile City location;

	/** A city: where it is, its weather now and its daily forecast (today first). */
	public static class City {
		final String id;
		final String name;
		final double lat;
		final double lon;
		volatile double temperature;
		volatile int weatherId;
		volatile String icon;
		final List<double[]> days = new ArrayList<double[]>();
		final List<Integer> dayWeatherIds = new ArrayList<Integer>();
		final List<String> dayIcons = new ArrayList<String>();

		City(String id, String name, double lat, double lon) {
			this.id = id;
			this.name = name;
			this.lat = lat;
			this.lon = lon;
		}

		/** The weather now: temperature (Celsius), condition code (e.g. 800) and icon (e.g. "01d"). */
		public synchronized City setNow(double temperature, int weatherId, String icon) {
			this.temperature = temperature;
			this.weatherId = weatherId;
			this.icon = icon;
			return this;
		}

		/** Appends a forecast day: day, minimum and maximum temperature, condition and icon. */
		public synchronized City addDay(double day, double min, double max, int weatherId, String icon) {
			days.add(new double[] { day, min, max });
			dayWeatherIds.add(weatherId);
			dayIcons.add(icon);
			return this;
		}
	}

	public WeatherServer() {
		super("127.0.0.1", 0);
	}

	/** Starts on a free loopback port and points the weather hosts at it. */
	public static WeatherServer start(boolean daemon) throws IOException {
		WeatherServer server = new WeatherServer();
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, daemon);
		for (String host : REPLACED_HOSTS)
			System.setProperty(LytHosts.PORT_PROPERTY_PREFIX + host, String.valueOf(server.getListeningPort()));
		return server;
	}

	public static void main(String[] args) throws Exception {
		WeatherServer server = start(false);
		System.out.println("weather stand-in on 127.0.0.1:" + server.getListeningPort());
	}

	// ---------------------------------------------------------------- state set by runs and tests

	public City addCity(String id, String name, double lat, double lon) {
		City c = new City(id, name, lat, lon);
		cities.add(c);
		return c;
	}

	/** The city the locator gives for the hub; null: the hub cannot be located. */
	public void setLocation(City city) {
		location = city;
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public Response serve(IHTTPSession http) {
		String uri = http.getUri();
		Map<String, String> p = http.getParms();
		try {
			if (uri.equals("/api/v1/cities/auto"))
				return locate();
			if (uri.equals("/data/2.5/weather") || uri.equals("/data/2.5/forecast/daily")) {
				City c = find(p);
				if (c == null)
					return json(Response.Status.NOT_FOUND, new JSONObject().put("cod", "404").put("message", "city not found"));
				return json(Response.Status.OK, uri.endsWith("weather") ? weather(c) : forecast(c, p.get("cnt")));
			}
			return json(Response.Status.NOT_FOUND, new JSONObject().put("cod", "404").put("message", "not found"));
		} catch (JSONException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, JSON, "{\"cod\":\"500\"}");
		}
	}

	private Response locate() throws JSONException {
		City c = location;
		JSONObject o = new JSONObject();
		if (c == null) {
			o.put("status", "ERROR");
			o.put("error", new JSONObject().put("message", "location not found"));
		} else {
			o.put("status", "OK");
			o.put("data", new JSONObject().put("id", c.id).put("name", c.name));
		}
		return json(Response.Status.OK, o);
	}

	private City find(Map<String, String> p) {
		for (City c : cities) {
			if (p.get("id") != null && p.get("id").equals(c.id))
				return c;
			if (p.get("q") != null && p.get("q").split(",")[0].trim().equalsIgnoreCase(c.name))
				return c;
		}
		if (p.get("lat") != null && p.get("lon") != null) {
			double lat = Double.parseDouble(p.get("lat"));
			double lon = Double.parseDouble(p.get("lon"));
			City best = null;
			double bestD = Double.MAX_VALUE;
			for (City c : cities) {
				double d = (c.lat - lat) * (c.lat - lat) + (c.lon - lon) * (c.lon - lon);
				if (d < bestD) {
					bestD = d;
					best = c;
				}
			}
			return best;
		}
		return null;
	}

	private static JSONObject condition(int id, String icon) throws JSONException {
		String main = id >= 800 ? (id == 800 ? "Clear" : "Clouds") : (id >= 700 ? "Atmosphere" : (id >= 600 ? "Snow"
				: (id >= 500 ? "Rain" : (id >= 300 ? "Drizzle" : "Thunderstorm"))));
		return new JSONObject().put("id", id).put("main", main).put("description", main.toLowerCase()).put("icon", icon);
	}

	private JSONObject weather(City c) throws JSONException {
		JSONObject o = new JSONObject();
		synchronized (c) {
			o.put("coord", new JSONObject().put("lat", c.lat).put("lon", c.lon));
			o.put("weather", new JSONArray().put(condition(c.weatherId, c.icon)));
			o.put("main", new JSONObject().put("temp", c.temperature).put("pressure", 1013).put("humidity", 60)
					.put("temp_min", c.temperature).put("temp_max", c.temperature));
			o.put("wind", new JSONObject().put("speed", 2.1).put("deg", 180));
			o.put("clouds", new JSONObject().put("all", c.weatherId == 800 ? 0 : 75));
			o.put("dt", System.currentTimeMillis() / 1000);
			o.put("id", Long.parseLong(c.id));
			o.put("name", c.name);
			o.put("cod", 200);
		}
		return o;
	}

	private JSONObject forecast(City c, String cnt) throws JSONException {
		JSONArray list = new JSONArray();
		long dt = System.currentTimeMillis() / 1000;
		synchronized (c) {
			int n = cnt != null ? Math.min(Integer.parseInt(cnt), c.days.size()) : c.days.size();
			for (int i = 0; i < n; i++) {
				double[] d = c.days.get(i);
				JSONObject day = new JSONObject();
				day.put("dt", dt + i * 86400L);
				day.put("temp", new JSONObject().put("day", d[0]).put("min", d[1]).put("max", d[2]).put("night", d[1])
						.put("eve", d[0]).put("morn", d[1]));
				day.put("pressure", 1013);
				day.put("humidity", 60);
				day.put("weather", new JSONArray().put(condition(c.dayWeatherIds.get(i), c.dayIcons.get(i))));
				list.put(day);
			}
		}
		JSONObject o = new JSONObject();
		o.put("city", new JSONObject().put("id", Long.parseLong(c.id)).put("name", c.name));
		o.put("cod", "200");
		o.put("cnt", list.length());
		o.put("list", list);
		return o;
	}

	private Response json(Response.Status status, JSONObject o) {
		return newFixedLengthResponse(status, JSON, o.toString());
	}
}
