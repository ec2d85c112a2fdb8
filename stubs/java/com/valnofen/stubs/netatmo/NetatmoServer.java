/*
 * Stand-in for the Netatmo cloud API (api.netatmo.net), as the hub's NetatmoHttpClient calls it:
 * /oauth2/token (password and refresh_token grants), /api/getthermostatsdata,
 * /api/getstationsdata, /api/setthermpoint and /api/syncschedule, all POST forms with JSON
 * answers. It keeps accounts, their tokens, thermostat relays with their modules (measured
 * temperature, set point, program) and weather stations; set points and schedules sent by the hub
 * are kept and given back in the next getthermostatsdata. One small HTTP server on 127.0.0.1; it
 * sets lyt.port.api.netatmo.net, runs and tests set lyt.hosts=127.0.0.1.
 */
package com.valnofen.stubs.netatmo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnofen.lyt.utilities.LytHosts;
import fi.iki.elonen.NanoHTTPD;

public class NetatmoServer extends NanoHTTPD {

	public static final String REPLACED_HOST = "api.netatmo.net";
	private static final String JSON = "application/json";
	private static final long EXPIRES_IN = 10800;

	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> accessTokens = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> refreshTokens = new ConcurrentHashMap<String, Account>();
	private final Random random = new Random();

	static class Account {
		final String password;
		final Map<String, Relay> relays = new LinkedHashMap<String, Relay>();
		final Map<String, String> stations = new LinkedHashMap<String, String>();

		Account(String password) {
			this.password = password;
		}
	}

	static class Relay {
		final String id;
		final String name;
		final Map<String, Module> modules = new LinkedHashMap<String, Module>();

		Relay(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A thermostat module: what it measures and the set point it was given. */
	public static class Module {
		final String id;
		final String name;
		volatile double temperature;
		volatile int battery = 90;
		volatile String setpointMode = "program";
		volatile double setpointTemp;
		volatile long setpointEndtime;
		volatile JSONArray zones;
		volatile JSONArray timetable;

		Module(String id, String name, double temperature) throws JSONException {
			this.id = id;
			this.name = name;
			this.temperature = temperature;
			zones = new JSONArray("[{\"id\":0,\"type\":0,\"name\":\"Comfort\",\"temp\":19},"
					+ "{\"id\":1,\"type\":1,\"name\":\"Night\",\"temp\":17},"
					+ "{\"id\":2,\"type\":2,\"name\":\"Away\",\"temp\":12},"
					+ "{\"id\":3,\"type\":3,\"name\":\"Frost Guard\",\"temp\":7}]");
			timetable = new JSONArray("[{\"id\":0,\"m_offset\":0},{\"id\":1,\"m_offset\":10080}]");
		}

		public String getSetpointMode() {
			return setpointMode;
		}

		public double getSetpointTemp() {
			return setpointTemp;
		}

		public long getSetpointEndtime() {
			return setpointEndtime;
		}

		public void setTemperature(double t) {
			temperature = t;
		}
	}

	public NetatmoServer() {
		super("127.0.0.1", 0);
	}

	/** Starts on a free loopback port and points api.netatmo.net at it. */
	public static NetatmoServer start(boolean daemon) throws IOException {
		NetatmoServer server = new NetatmoServer();
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, daemon);
		System.setProperty(LytHosts.PORT_PROPERTY_PREFIX + REPLACED_HOST, String.valueOf(server.getListeningPort()));
		return server;
	}

	public static void main(String[] args) throws Exception {
		NetatmoServer server = start(false);
		System.out.println("Netatmo stand-in on 127.0.0.1:" + server.getListeningPort());
	}

	// ---------------------------------------------------------------- state set by runs and tests

	public void addAccount(String username, String password) {
		accounts.put(username, new Account(password));
	}

	/** A thermostat relay with one module, in program mode, measuring temperature. */
	public Module addThermostat(String username, String relayId, String relayName, String moduleId, String moduleName,
			double temperature) throws JSONException {
		Account a = accounts.get(username);
		Relay r;
		synchronized (a) {
			r = a.relays.get(relayId);
			if (r == null) {
				r = new Relay(relayId, relayName);
				a.relays.put(relayId, r);
			}
		}
		Module m = new Module(moduleId, moduleName, temperature);
		synchronized (a) {
			r.modules.put(moduleId, m);
		}
		return m;
	}

	public void addStation(String username, String id, String name) {
		Account a = accounts.get(username);
		synchronized (a) {
			a.stations.put(id, name);
		}
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public Response serve(IHTTPSession http) {
		Map<String, String> p;
		try {
			if (Method.POST.equals(http.getMethod()))
				http.parseBody(new HashMap<String, String>());
			p = http.getParms();
		} catch (Exception e) {
			return error(Response.Status.BAD_REQUEST, "invalid_request");
		}
		try {
			String uri = http.getUri();
			if (uri.equals("/oauth2/token"))
				return token(p);
			Account a = p.get("access_token") != null ? accessTokens.get(p.get("access_token")) : null;
			if (a == null)
				return apiError(Response.Status.FORBIDDEN, 2, "Invalid access token");
			if (uri.equals("/api/getthermostatsdata"))
				return ok(thermostats(a, p.get("device_id")));
			if (uri.equals("/api/getstationsdata"))
				return ok(stations(a));
			if (uri.equals("/api/setthermpoint"))
				return setThermPoint(a, p);
			if (uri.equals("/api/syncschedule"))
				return syncSchedule(a, p);
			return apiError(Response.Status.NOT_FOUND, 404, "Not found");
		} catch (JSONException e) {
			return error(Response.Status.INTERNAL_ERROR, "server_error");
		} catch (RuntimeException e) {
			return apiError(Response.Status.BAD_REQUEST, 21, "Invalid argument: " + e.getMessage());
		}
	}

	private Response token(Map<String, String> p) throws JSONException {
		Account a = null;
		if ("password".equals(p.get("grant_type"))) {
			Account candidate = p.get("username") != null ? accounts.get(p.get("username")) : null;
			if (candidate != null && candidate.password.equals(p.get("password")))
				a = candidate;
		} else if ("refresh_token".equals(p.get("grant_type")) && p.get("refresh_token") != null) {
			a = refreshTokens.remove(p.get("refresh_token"));
		}
		if (a == null)
			return error(Response.Status.BAD_REQUEST, "invalid_grant");
		String access = newToken();
		String refresh = newToken();
		accessTokens.put(access, a);
		refreshTokens.put(refresh, a);
		JSONObject o = new JSONObject();
		o.put("access_token", access);
		o.put("refresh_token", refresh);
		o.put("expires_in", EXPIRES_IN);
		o.put("expire_in", EXPIRES_IN);
		o.put("scope", new JSONArray().put("read_station").put("read_thermostat").put("write_thermostat"));
		return newFixedLengthResponse(Response.Status.OK, JSON, o.toString());
	}

	private JSONObject thermostats(Account a, String deviceId) throws JSONException {
		JSONArray devices = new JSONArray();
		List<Relay> relays;
		synchronized (a) {
			relays = new ArrayList<Relay>(a.relays.values());
		}
		long now = System.currentTimeMillis() / 1000;
		for (Relay r : relays) {
			if (deviceId != null && !deviceId.equals(r.id))
				continue;
			JSONObject jr = new JSONObject();
			jr.put("_id", r.id);
			jr.put("station_name", r.name);
			jr.put("type", "NAPlug");
			JSONArray modules = new JSONArray();
			List<Module> ms;
			synchronized (a) {
				ms = new ArrayList<Module>(r.modules.values());
			}
			for (Module m : ms) {
				JSONObject jm = new JSONObject();
				jm.put("_id", m.id);
				jm.put("module_name", m.name);
				jm.put("type", "NATherm1");
				jm.put("battery_percent", m.battery);
				// un set point manuale o max scaduto torna al programma
				if (("manual".equals(m.setpointMode) || "max".equals(m.setpointMode)) && m.setpointEndtime > 0
						&& m.setpointEndtime < now)
					m.setpointMode = "program";
				JSONObject measured = new JSONObject();
				measured.put("time", now);
				measured.put("temperature", m.temperature);
				measured.put("setpoint_temp", currentSetpoint(m));
				jm.put("measured", measured);
				JSONObject setpoint = new JSONObject();
				setpoint.put("setpoint_mode", m.setpointMode);
				if ("manual".equals(m.setpointMode) || "max".equals(m.setpointMode)) {
					if ("manual".equals(m.setpointMode))
						setpoint.put("setpoint_temp", m.setpointTemp);
					setpoint.put("setpoint_endtime", m.setpointEndtime);
				}
				jm.put("setpoint", setpoint);
				JSONObject program = new JSONObject();
				program.put("program_id", "0");
				program.put("name", "Standard");
				program.put("selected", true);
				program.put("zones", m.zones);
				program.put("timetable", m.timetable);
				jm.put("therm_program_list", new JSONArray().put(program));
				modules.put(jm);
			}
			jr.put("modules", modules);
			devices.put(jr);
		}
		JSONObject body = new JSONObject();
		body.put("devices", devices);
		return body;
	}

	/** The temperature the module aims at now. */
	private double currentSetpoint(Module m) throws JSONException {
		if ("manual".equals(m.setpointMode))
			return m.setpointTemp;
		if ("max".equals(m.setpointMode))
			return 30;
		if ("off".equals(m.setpointMode))
			return 0;
		int type = "away".equals(m.setpointMode) ? 2 : ("hg".equals(m.setpointMode) ? 3 : -1);
		int zoneId = -1;
		if (type < 0) {
			// la zona della tabella oraria in corso
			java.util.Calendar c = java.util.Calendar.getInstance();
			int minute = ((c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7) * 1440 + c.get(java.util.Calendar.HOUR_OF_DAY) * 60
					+ c.get(java.util.Calendar.MINUTE);
			for (int i = 0; i < m.timetable.length(); i++) {
				if (m.timetable.getJSONObject(i).getInt("m_offset") <= minute)
					zoneId = m.timetable.getJSONObject(i).getInt("id");
			}
		}
		for (int i = 0; i < m.zones.length(); i++) {
			JSONObject z = m.zones.getJSONObject(i);
			if ((type >= 0 && z.getInt("type") == type) || (type < 0 && z.getInt("id") == zoneId))
				return z.getDouble("temp");
		}
		return 0;
	}

	private JSONObject stations(Account a) throws JSONException {
		JSONArray devices = new JSONArray();
		synchronized (a) {
			for (Map.Entry<String, String> s : a.stations.entrySet()) {
				JSONObject js = new JSONObject();
				js.put("_id", s.getKey());
				js.put("station_name", s.getValue());
				js.put("type", "NAMain");
				js.put("modules", new JSONArray());
				devices.put(js);
			}
		}
		JSONObject body = new JSONObject();
		body.put("devices", devices);
		return body;
	}

	private Module module(Account a, Map<String, String> p) {
		synchronized (a) {
			Relay r = a.relays.get(p.get("device_id"));
			Module m = r != null ? r.modules.get(p.get("module_id")) : null;
			if (m == null)
				throw new IllegalArgumentException("device_id/module_id");
			return m;
		}
	}

	private Response setThermPoint(Account a, Map<String, String> p) throws JSONException {
		Module m = module(a, p);
		String mode = p.get("setpoint_mode");
		if (mode == null || !("program".equals(mode) || "away".equals(mode) || "hg".equals(mode) || "manual".equals(mode)
				|| "off".equals(mode) || "max".equals(mode)))
			throw new IllegalArgumentException("setpoint_mode");
		if ("manual".equals(mode))
			m.setpointTemp = Double.parseDouble(p.get("setpoint_temp"));
		if (("manual".equals(mode) || "max".equals(mode)))
			m.setpointEndtime = p.get("setpoint_endtime") != null ? Long.parseLong(p.get("setpoint_endtime")) : 0;
		m.setpointMode = mode;
		return ok(null);
	}

	private Response syncSchedule(Account a, Map<String, String> p) throws JSONException {
		Module m = module(a, p);
		JSONArray zones = new JSONArray(p.get("zones"));
		JSONArray timetable = new JSONArray(p.get("timetable"));
		m.zones = zones;
		m.timetable = timetable;
		return ok(null);
	}

	// ---------------------------------------------------------------- answers

	private Response ok(JSONObject body) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("status", "ok");
		if (body != null)
			o.put("body", body);
		o.put("time_server", System.currentTimeMillis() / 1000);
		return newFixedLengthResponse(Response.Status.OK, JSON, o.toString());
	}

	private Response apiError(Response.Status status, int code, String message) {
		return newFixedLengthResponse(status, JSON, "{\"error\":{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}}");
	}

	private Response error(Response.Status status, String error) {
		return newFixedLengthResponse(status, JSON, "{\"error\":" + JSONObject.quote(error) + "}");
	}

	private String newToken() {
		return Long.toHexString(random.nextLong()) + "|" + Long.toHexString(random.nextLong());
	}
}
