/*
 * Stand-in for the Nest cloud: the Nest API (developer-api.nest.com: GET / and GET /devices with
 * the account's structures, thermostats and smoke/CO alarms; PUT /devices/thermostats/<id> to set
 * hvac_mode and target temperatures) and the Nest token service (api.home.nest.com:
 * POST /oauth2/access_token, which exchanges an authorization code for the account's token).
 * Requests carry the token as "Authorization: Bearer <token>" (or ?auth=<token>). It keeps
 * accounts and their devices; what a PUT sets is kept and given back by the next GET. One small
 * HTTP server on 127.0.0.1; it sets lyt.port.<host> for both hosts, runs and tests set
 * lyt.hosts=127.0.0.1.
 */
package com.valnofen.stubs.nest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.valnofen.lyt.utilities.LytHosts;
import fi.iki.elonen.NanoHTTPD;

public class NestServer extends NanoHTTPD {

	public static final String[] REPLACED_HOSTS = { "developer-api.nest.com", "api.home.nest.com" };
	private static final String JSON = "application/json";
	private static final long EXPIRES_IN = 315569260;

	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();

	static class Account {
		final String structureId;
		final String structureName;
		final Map<String, Thermostat> thermostats = new LinkedHashMap<String, Thermostat>();
		final Map<String, Alarm> alarms = new LinkedHashMap<String, Alarm>();

		Account(String structureId, String structureName) {
			this.structureId = structureId;
			this.structureName = structureName;
		}
	}

	/** A thermostat of an account: what it measures and what it was set to. */
	public static class Thermostat {
		final String id;
		final String name;
		volatile boolean online = true;
		volatile boolean canHeat = true;
		volatile boolean canCool = true;
		volatile boolean hasLeaf;
		volatile String hvacMode = "off";
		volatile double ambientC;
		volatile double targetC = 20;
		volatile double targetLowC = 18;
		volatile double targetHighC = 24;

		Thermostat(String id, String name, double ambientC) {
			this.id = id;
			this.name = name;
			this.ambientC = ambientC;
		}

		public String getHvacMode() {
			return hvacMode;
		}

		public double getTargetC() {
			return targetC;
		}

		public double getTargetLowC() {
			return targetLowC;
		}

		public double getTargetHighC() {
			return targetHighC;
		}

		public void setAmbientC(double c) {
			ambientC = c;
		}
	}

	/** A smoke and CO alarm of an account: states "ok", "warning" or "emergency". */
	public static class Alarm {
		final String id;
		final String name;
		volatile String smokeState = "ok";
		volatile String coState = "ok";

		Alarm(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public void setSmokeState(String s) {
			smokeState = s;
		}

		public void setCoState(String s) {
			coState = s;
		}
	}

	public NestServer() {
		super("127.0.0.1", 0);
	}

	/** Starts on a free loopback port and points the Nest hosts at it. */
	public static NestServer start(boolean daemon) throws IOException {
		NestServer server = new NestServer();
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, daemon);
		for (String host : REPLACED_HOSTS)
			System.setProperty(LytHosts.PORT_PROPERTY_PREFIX + host, String.valueOf(server.getListeningPort()));
		return server;
	}

	public static void main(String[] args) throws Exception {
		NestServer server = start(false);
		System.out.println("Nest stand-in on 127.0.0.1:" + server.getListeningPort());
	}

	// ---------------------------------------------------------------- state set by runs and tests

	/** A new account with one home (structure); gives its access token. */
	public String addAccount(String homeName) {
		String token = "c." + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		accounts.put(token, new Account("s" + Long.toHexString(random.nextLong()), homeName));
		return token;
	}

	/** An authorization code that the token service exchanges for the account's token. */
	public String newAuthorizationCode(String token) {
		String code = Long.toHexString(random.nextLong());
		codes.put(code, token);
		return code;
	}

	public Thermostat addThermostat(String token, String deviceId, String name, double ambientC) {
		Account a = accounts.get(token);
		Thermostat t = new Thermostat(deviceId, name, ambientC);
		synchronized (a) {
			a.thermostats.put(deviceId, t);
		}
		return t;
	}

	public Alarm addSmokeCoAlarm(String token, String deviceId, String name) {
		Account a = accounts.get(token);
		Alarm al = new Alarm(deviceId, name);
		synchronized (a) {
			a.alarms.put(deviceId, al);
		}
		return al;
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public Response serve(IHTTPSession http) {
		try {
			String uri = http.getUri();
			if (uri.equals("/oauth2/access_token"))
				return accessToken(http);
			String token = http.getParms().get("auth");
			String auth = http.getHeaders().get("authorization");
			if (auth != null && auth.startsWith("Bearer "))
				token = auth.substring(7).trim();
			Account a = token != null ? accounts.get(token) : null;
			if (a == null)
				return error(Response.Status.UNAUTHORIZED, "unauthorized", "authorization required");
			if (Method.GET.equals(http.getMethod()) && (uri.equals("/") || uri.equals("/devices"))) {
				JSONObject root = root(a);
				return json(Response.Status.OK, uri.equals("/") ? root : root.getJSONObject("devices"));
			}
			if (Method.PUT.equals(http.getMethod()) && uri.startsWith("/devices/thermostats/"))
				return putThermostat(a, uri.substring("/devices/thermostats/".length()), new JSONObject(body(http)));
			return error(Response.Status.NOT_FOUND, "not_found", "not found: " + uri);
		} catch (JSONException e) {
			return error(Response.Status.BAD_REQUEST, "bad_request", "invalid JSON");
		} catch (IOException e) {
			return error(Response.Status.BAD_REQUEST, "bad_request", e.getMessage());
		}
	}

	private Response accessToken(IHTTPSession http) throws IOException, JSONException {
		Map<String, String> p;
		try {
			http.parseBody(new HashMap<String, String>());
			p = http.getParms();
		} catch (ResponseException e) {
			throw new IOException(e.getMessage());
		}
		String token = p.get("code") != null ? codes.remove(p.get("code")) : null;
		if (token == null || !"authorization_code".equals(p.get("grant_type")))
			return error(Response.Status.BAD_REQUEST, "oauth2_error", "authorization code not found");
		JSONObject o = new JSONObject();
		o.put("access_token", token);
		o.put("expires_in", EXPIRES_IN);
		return json(Response.Status.OK, o);
	}

	private JSONObject root(Account a) throws JSONException {
		JSONObject thermostats = new JSONObject();
		JSONObject alarms = new JSONObject();
		JSONObject structure = new JSONObject();
		JSONObject structThermostats = new JSONObject();
		synchronized (a) {
			for (Thermostat t : a.thermostats.values()) {
				JSONObject j = new JSONObject();
				j.put("device_id", t.id);
				j.put("structure_id", a.structureId);
				j.put("name", t.name);
				j.put("name_long", t.name + " Thermostat");
				j.put("is_online", t.online);
				j.put("can_heat", t.canHeat);
				j.put("can_cool", t.canCool);
				j.put("has_leaf", t.hasLeaf);
				j.put("hvac_mode", t.hvacMode);
				j.put("temperature_scale", "C");
				j.put("ambient_temperature_c", t.ambientC);
				j.put("target_temperature_c", t.targetC);
				j.put("target_temperature_low_c", t.targetLowC);
				j.put("target_temperature_high_c", t.targetHighC);
				thermostats.put(t.id, j);
				structThermostats.put(t.id, true);
			}
			for (Alarm al : a.alarms.values()) {
				JSONObject j = new JSONObject();
				j.put("device_id", al.id);
				j.put("structure_id", a.structureId);
				j.put("name", al.name);
				j.put("name_long", al.name + " Nest Protect");
				j.put("is_online", true);
				j.put("smoke_alarm_state", al.smokeState);
				j.put("co_alarm_state", al.coState);
				alarms.put(al.id, j);
			}
		}
		structure.put("structure_id", a.structureId);
		structure.put("name", a.structureName);
		structure.put("away", "home");
		JSONObject devices = new JSONObject();
		devices.put("thermostats", thermostats);
		devices.put("smoke_co_alarms", alarms);
		JSONObject root = new JSONObject();
		root.put("devices", devices);
		root.put("structures", new JSONObject().put(a.structureId, structure));
		return root;
	}

	/**
	 * hvac_mode is applied first; a single target needs heat or cool, a low/high pair heat-cool,
	 * as the Nest API asks. Temperatures are kept between 9 and 32 Celsius.
	 */
	private Response putThermostat(Account a, String id, JSONObject body) throws JSONException {
		Thermostat t;
		synchronized (a) {
			t = a.thermostats.get(id);
		}
		if (t == null)
			return error(Response.Status.NOT_FOUND, "not_found", "thermostat not found");
		String mode = body.optString("hvac_mode", t.hvacMode);
		if (!("heat".equals(mode) || "cool".equals(mode) || "heat-cool".equals(mode) || "off".equals(mode) || "eco".equals(mode))
				|| ("heat".equals(mode) && !t.canHeat) || ("cool".equals(mode) && !t.canCool)
				|| ("heat-cool".equals(mode) && !(t.canHeat && t.canCool)))
			return error(Response.Status.BAD_REQUEST, "invalid_value", "Invalid value for hvac_mode");
		boolean single = body.has("target_temperature_c");
		boolean range = body.has("target_temperature_low_c") || body.has("target_temperature_high_c");
		if (single && !("heat".equals(mode) || "cool".equals(mode)))
			return error(Response.Status.BAD_REQUEST, "invalid_value", "Cannot change target temperature in " + mode + " mode");
		if (range && !"heat-cool".equals(mode))
			return error(Response.Status.BAD_REQUEST, "invalid_value", "Cannot change target temperature range in " + mode + " mode");
		double target = body.optDouble("target_temperature_c", t.targetC);
		double low = body.optDouble("target_temperature_low_c", t.targetLowC);
		double high = body.optDouble("target_temperature_high_c", t.targetHighC);
		if ((single && (target < 9 || target > 32)) || (range && (low < 9 || high > 32 || low >= high)))
			return error(Response.Status.BAD_REQUEST, "invalid_value", "Temperature out of range");
		t.hvacMode = mode;
		t.targetC = target;
		t.targetLowC = low;
		t.targetHighC = high;
		return json(Response.Status.OK, body);
	}

	private static String body(IHTTPSession http) throws IOException {
		String len = http.getHeaders().get("content-length");
		int n = len != null ? Integer.parseInt(len.trim()) : 0;
		InputStream in = http.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (n > 0) {
			int r = in.read(buf, 0, Math.min(buf.length, n));
			if (r < 0)
				break;
			out.write(buf, 0, r);
			n -= r;
		}
		return out.toString("UTF-8");
	}

	private Response json(Response.Status status, JSONObject o) {
		return newFixedLengthResponse(status, JSON, o.toString());
	}

	private Response error(Response.Status status, String error, String message) {
		return newFixedLengthResponse(status, JSON, "{\"error\":" + JSONObject.quote(error) + ",\"message\":"
				+ JSONObject.quote(message) + "}");
	}
}
