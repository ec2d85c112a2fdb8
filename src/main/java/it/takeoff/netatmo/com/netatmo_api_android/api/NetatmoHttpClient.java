package it.takeoff.netatmo.com.netatmo_api_android.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.valnofen.lyt.utilities.LytHosts;

import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatModule;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatModule.SetPointMode;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatRelay;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.Timetable;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.Zone;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client HTTP (Volley) delle API Netatmo: login OAuth con username e password, rinnovo del token,
 * lettura di stazioni e termostati, set point e sincronizzazione del programma. I token sono
 * conservati dalla sottoclasse (getAccessToken, storeTokens, ...). Le risposte arrivano ai
 * listener su un thread del client, non sul thread principale.
 * (Sostituisce il client della libreria Android di Netatmo, che nessun registro distribuisce.)
 */
abstract public class NetatmoHttpClient {

	/** Indirizzo delle API; letto attraverso LytHosts. */
	protected static final String URL_BASE = "https://api.netatmo.net";
	protected static final String URL_REQUEST_TOKEN = URL_BASE + "/oauth2/token";
	protected static final String URL_GET_STATIONS_DATA = URL_BASE + "/api/getstationsdata";
	protected static final String URL_GET_THERMOSTATS_DATA = URL_BASE + "/api/getthermostatsdata";
	protected static final String URL_SET_THERMPOINT = URL_BASE + "/api/setthermpoint";
	protected static final String URL_SYNC_SCHEDULE = URL_BASE + "/api/syncschedule";

	private static final String TAG = "NETATMO";

	private RequestQueue queue;

	public NetatmoHttpClient(Context context) {
		queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
				new ExecutorDelivery(Executors.newSingleThreadExecutor()));
		queue.start();
	}

	protected abstract String getClientId();

	protected abstract String getClientSecret();

	protected abstract String getAppScope();

	protected abstract String getAccessToken();

	protected abstract String getRefreshToken();

	/** Scadenza del token di accesso, in millisecondi dal 1970. */
	protected abstract long getExpiresAt();

	protected abstract void storeTokens(String refreshToken, String accessToken, long expiresAt);

	protected abstract void clearTokens();

	/**
	 * Login con le credenziali dell'utente (grant_type password); la risposta (i token) va passata
	 * a processOAuthResponse.
	 */
	public void login(String email, String password, Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("grant_type", "password");
		params.put("client_id", getClientId());
		params.put("client_secret", getClientSecret());
		params.put("username", email);
		params.put("password", password);
		params.put("scope", getAppScope());
		post(URL_REQUEST_TOKEN, params, successListener, errorListener);
	}

	/**
	 * Salva i token di una risposta OAuth (access_token, refresh_token, expires_in).
	 */
	public void processOAuthResponse(JSONObject response) {
		HashMap<String, String> parsed = NetatmoUtils.parseOAuthResponse(response);
		if (parsed.containsKey("access_token") && parsed.containsKey("expires_at")) {
			storeTokens(parsed.get("refresh_token"), parsed.get("access_token"), Long.valueOf(parsed.get("expires_at")));
		}
	}

	/** Stazioni meteo dell'utente; deviceId null per tutte. */
	public void getStationsData(String deviceId, Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (deviceId != null)
			params.put("device_id", deviceId);
		postWithToken(URL_GET_STATIONS_DATA, params, successListener, errorListener);
	}

	/** Termostati (relay e moduli) dell'utente; deviceId null per tutti. */
	public void getThermostatsData(String deviceId, Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (deviceId != null)
			params.put("device_id", deviceId);
		postWithToken(URL_GET_THERMOSTATS_DATA, params, successListener, errorListener);
	}

	/**
	 * Manda al modulo il modo del set point del relay; la temperatura solo in manuale, la fine
	 * (secondi dal 1970) in manuale e in max.
	 */
	public void setThermPoint(ThermostatRelay relay, ThermostatModule module, Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", relay.getId());
		params.put("module_id", module.getId());
		SetPointMode mode = relay.getSetPointMode();
		params.put("setpoint_mode", String.valueOf(mode));
		if (mode == SetPointMode.manual)
			params.put("setpoint_temp", String.valueOf(relay.getSetPointTemp()));
		if ((mode == SetPointMode.manual || mode == SetPointMode.max) && relay.getSetPointEnd() != null)
			params.put("setpoint_endtime", relay.getSetPointEnd());
		postWithToken(URL_SET_THERMPOINT, params, successListener, errorListener);
	}

	/**
	 * Manda al modulo le zone e la tabella oraria del relay.
	 */
	public void synchSchedule(ThermostatRelay relay, ThermostatModule module, Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", relay.getId());
		params.put("module_id", module.getId());
		try {
			JSONArray zones = new JSONArray();
			for (Zone z : relay.getZones()) {
				JSONObject jz = new JSONObject();
				jz.put("id", z.getId());
				jz.put("name", z.getName());
				jz.put("temp", (double) z.getTemp());
				jz.put("type", z.getType());
				zones.put(jz);
			}
			JSONArray timetable = new JSONArray();
			for (Timetable t : relay.getTimetables()) {
				JSONObject jt = new JSONObject();
				jt.put("id", t.getId());
				jt.put("m_offset", t.getM_offset());
				timetable.put(jt);
			}
			params.put("zones", zones.toString());
			params.put("timetable", timetable.toString());
		} catch (JSONException e) {
			errorListener.onErrorResponse(new VolleyError(e));
			return;
		}
		postWithToken(URL_SYNC_SCHEDULE, params, successListener, errorListener);
	}

	/**
	 * Aggiunge il token di accesso; se e' scaduto lo rinnova prima (grant_type refresh_token).
	 */
	private void postWithToken(final String url, final HashMap<String, String> params,
			final Response.Listener<String> successListener, final Response.ErrorListener errorListener) {
		if (System.currentTimeMillis() < getExpiresAt() || getRefreshToken() == null) {
			params.put("access_token", String.valueOf(getAccessToken()));
			post(url, params, successListener, errorListener);
			return;
		}
		HashMap<String, String> refresh = new HashMap<String, String>();
		refresh.put("grant_type", "refresh_token");
		refresh.put("refresh_token", getRefreshToken());
		refresh.put("client_id", getClientId());
		refresh.put("client_secret", getClientSecret());
		post(URL_REQUEST_TOKEN, refresh, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					processOAuthResponse(new JSONObject(response));
				} catch (JSONException e) {
					Log.e(TAG, "refresh token: " + e.getMessage());
				}
				params.put("access_token", String.valueOf(getAccessToken()));
				post(url, params, successListener, errorListener);
			}
		}, errorListener);
	}

	private void post(String url, final Map<String, String> params, Response.Listener<String> successListener,
			Response.ErrorListener errorListener) {
		StringRequest request = new StringRequest(Request.Method.POST, LytHosts.url(url), successListener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		request.setShouldCache(false);
		queue.add(request);
	}
}
