package com.lanrotix.codelab.demo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanrotix.lib.API.Lyt_CoObj;
import com.lanrotix.lib.API.Lyt_SmokeCoAlarmObj;
import com.lanrotix.lib.API.Lyt_SmokeObj;
import com.lanrotix.lib.API.Lyt_ThermostatObj;
import com.lanrotix.lib.API.NestDeviceContainer;
import com.lanrotix.lib.API.NestEntityObj;
import com.lanrotix.lib.API.SmokeCOAlarm;
import com.lanrotix.lib.API.Thermostat;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.integratorobj.ExModuleDeviceContainer;
import com.valnofen.lyt.integratorobj.ExternalModulesIntegrator;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.integratorobj.StandardExModulesInterface;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.interfaces.DeviceList;
import com.valnofen.lyt.utilities.DeviceContainer;
import com.valnofen.lyt.utilities.LytHosts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Il modulo Nest dell'hub (NEST_MODULE), collegato a ExternalModulesIntegrator come il modulo
 * Netatmo: con il token di accesso dell'account Nest collegato (preferenze di default,
 * KEY_ACCESS_TOKEN) legge ogni POLL_INTERVAL dalle API Nest i termostati e gli allarmi fumo/CO,
 * li elenca nella get_list (NestDeviceContainer) e imposta il termostato (azione SET_VALUE con
 * "modo:temperatura" o "heat-cool:bassa-alta"). Ogni dispositivo Nest ha l'id LYT della sua riga
 * in Database (DB_Nest_devices.db), aggiunta la prima volta che il dispositivo compare.
 */
public class NestController implements DeviceList, StandardExModulesInterface {

	static final String MODULE_NAME = "NEST_MODULE";
	static final int MODULE_INT_CODE = 126;
	public static final String tag = "NEST";
	/** Indirizzo delle API Nest; letto attraverso LytHosts. */
	public static final String NEST_API_URL = "https://developer-api.nest.com";
	public static final String KEY_ACCESS_TOKEN = "nest_access_token";
	private static final int POLL_INTERVAL = 60000;
	private static final int TIMEOUT = 10000;

	private static NestController singInstance;

	private final Object lock = new Object();
	private ArrayList<Lyt_ThermostatObj> thermostats = new ArrayList<Lyt_ThermostatObj>();
	/** Lyt_SmokeObj e Lyt_CoObj: ogni allarme Nest e' due dispositivi LYT con lo stesso id. */
	private ArrayList<Lyt_SmokeCoAlarmObj> alarms = new ArrayList<Lyt_SmokeCoAlarmObj>();
	private Thread poller;
	/** set by getInstance: the poller reads the devices again at once */
	private boolean wake;

	private NestController() {
		ExternalModulesIntegrator.ModuleInfo lDevice = new ExternalModulesIntegrator.ModuleInfo(new String(MODULE_NAME), MODULE_INT_CODE);
		ExternalModulesIntegrator.getInstance().linkModule(lDevice, this);

		poller = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					String token = getAccessToken();
					if (token != null) {
						try {
							refresh(token);
						} catch (IOException e) {
							Log.e(tag, "CANNOT connect: " + e.getMessage());
						} catch (JSONException e) {
							Log.e(tag, "wrong answer: " + e.getMessage());
						}
					}
					try {
						synchronized (poller) {
							if (!wake)
								poller.wait(POLL_INTERVAL);
							wake = false;
						}
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}, "NestController");
		poller.start();
	}

	/**
	 * Crea il modulo e lo collega la prima volta; le chiamate seguenti danno lo stesso modulo e gli
	 * fanno rileggere subito i dispositivi (per esempio un account collegato nel frattempo).
	 */
	public static synchronized NestController getInstance() {
		if (singInstance == null) {
			singInstance = new NestController();
		} else {
			synchronized (singInstance.poller) {
				singInstance.wake = true;
				singInstance.poller.notifyAll();
			}
		}
		return singInstance;
	}

	public static String getModuleName() {
		return new String(MODULE_NAME);
	}

	private static String getAccessToken() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LytApplication.getAppContext());
		return prefs.getString(KEY_ACCESS_TOKEN, null);
	}

	/**
	 * Legge dalle API tutti i dispositivi e le strutture e sostituisce gli elenchi.
	 */
	private void refresh(String token) throws IOException, JSONException {
		JSONObject root = request("GET", "/", token, null);
		JSONObject devices = root.optJSONObject("devices");
		JSONObject structures = root.optJSONObject("structures");
		ArrayList<Lyt_ThermostatObj> newThermostats = new ArrayList<Lyt_ThermostatObj>();
		ArrayList<Lyt_SmokeCoAlarmObj> newAlarms = new ArrayList<Lyt_SmokeCoAlarmObj>();
		synchronized (lock) {
			JSONObject jt = devices != null ? devices.optJSONObject("thermostats") : null;
			if (jt != null) {
				for (Iterator<String> it = jt.keys(); it.hasNext();) {
					Lyt_ThermostatObj t = new Lyt_ThermostatObj(new Thermostat.Builder(jt.getJSONObject(it.next())));
					t.setID(localId(t.getDeviceID(), t.getNameLong(), NestEntityObj.NestDeviceType.THERMOSTAT,
							String.valueOf(t.getAmbientTemperatureC()), t.isOnline()));
					t.setStructureDescription(structureName(structures, t.getStructureID()));
					newThermostats.add(t);
				}
			}
			JSONObject ja = devices != null ? devices.optJSONObject("smoke_co_alarms") : null;
			if (ja != null) {
				for (Iterator<String> it = ja.keys(); it.hasNext();) {
					SmokeCOAlarm.Builder b = new SmokeCOAlarm.Builder(ja.getJSONObject(it.next()));
					Lyt_SmokeCoAlarmObj a = new Lyt_SmokeCoAlarmObj(b);
					a.setID(localId(a.getDeviceID(), a.getNameLong(), NestEntityObj.NestDeviceType.SMOKE_DETECTOR, "", a.isOnline(),
							a.getCOAlarmState(), a.getSmokeAlarmState()));
					Lyt_SmokeObj s = a.toSmokeObj();
					s.setStructureDescription(structureName(structures, a.getStructureID()));
					Lyt_CoObj c = a.toCoObj();
					c.setStructureDescription(structureName(structures, a.getStructureID()));
					newAlarms.add(s);
					newAlarms.add(c);
				}
			}
			thermostats = newThermostats;
			alarms = newAlarms;
		}
		Log.d(tag, "thermostats: " + newThermostats.size() + ", alarms: " + newAlarms.size() / 2);
	}

	private int localId(String deviceID, String name, NestEntityObj.NestDeviceType type, String temperature, boolean online) {
		return localId(deviceID, name, type, temperature, online, "", "");
	}

	/**
	 * L'id della riga del dispositivo in Database; la riga viene aggiunta se manca.
	 */
	private int localId(String deviceID, String name, NestEntityObj.NestDeviceType type, String temperature, boolean online,
			String coState, String smokeState) {
		for (Database.NestObject o : Database.getInstance().getAll()) {
			if (o.getDeviceID().equals(deviceID))
				return o.getId();
		}
		return (int) Database.getInstance().add(deviceID, name, type.name(), coState, smokeState, temperature, online);
	}

	private static String structureName(JSONObject structures, String structureID) {
		JSONObject s = (structures != null && structureID != null) ? structures.optJSONObject(structureID) : null;
		return s != null ? s.optString("name", "Nest") : "Nest";
	}

	/**
	 * Una richiesta alle API con il token; la risposta JSON, IOException se non e' 2xx.
	 */
	private static JSONObject request(String method, String path, String token, JSONObject body) throws IOException, JSONException {
		HttpURLConnection c = (HttpURLConnection) new URL(LytHosts.url(NEST_API_URL + path)).openConnection();
		try {
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setRequestMethod(method);
			c.setRequestProperty("Authorization", "Bearer " + token);
			c.setRequestProperty("Accept", "application/json");
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				OutputStream out = c.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = c.getResponseCode();
			InputStream in = code / 100 == 2 ? c.getInputStream() : c.getErrorStream();
			StringBuilder sb = new StringBuilder();
			if (in != null) {
				BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = r.readLine()) != null)
					sb.append(line);
				r.close();
			}
			if (code / 100 != 2)
				throw new IOException("HTTP " + code + " " + sb);
			return new JSONObject(sb.toString());
		} finally {
			c.disconnect();
		}
	}

	@Override
	public ExModuleDeviceContainer getModuleDeviceList(LytCommandGetList.EGetListFilter eFilter) {
		return new NestDeviceContainer(getDeviceList(eFilter));
	}

	/**
	 * I dispositivi Nest scrivono il loro id sotto "UID", il tag delle versioni recenti del
	 * protocollo: ogni oggetto porta quindi la versione recente, con cui il telefono lo legge; e
	 * TAG_VISIBLE, senza il quale il telefono nasconde un dispositivo esterno: tutti i dispositivi
	 * dell'account collegato si vedono.
	 */
	@Override
	public DeviceContainer getDeviceList(LytCommandGetList.EGetListFilter eFilter) {
		DeviceContainer dc = new DeviceContainer();
		synchronized (lock) {
			for (Lyt_ThermostatObj t : thermostats) {
				JSONObject j = withVersion(t.ToJsonObj());
				if (j != null)
					dc.putTermostaticheadDevice(j);
			}
			for (Lyt_SmokeCoAlarmObj a : alarms) {
				JSONObject j = withVersion(a.ToJsonObj());
				if (j != null)
					dc.putSmokeDetectorDevice(j);
			}
		}
		return dc;
	}

	private static JSONObject withVersion(JSONObject j) {
		try {
			if (j != null)
				j.put(LYT_ExternalModuleDevice.IS_VERSION, LytProtocol.EProtocolVersion.getRecentVersion().getVersion()).put("TAG_VISIBLE", true);
		} catch (JSONException e) {
			return null;
		}
		return j;
	}

	private Lyt_ThermostatObj getThermostat(int devID) {
		synchronized (lock) {
			for (Lyt_ThermostatObj t : thermostats) {
				if (t.getID() == devID)
					return t;
			}
		}
		return null;
	}

	/**
	 * SET_VALUE sul termostato devID: il valore e' "modo:temperatura" (heat, cool),
	 * "heat-cool:bassa-alta" oppure "off"; modo e temperature vanno al termostato in una scrittura.
	 */
	@Override
	public boolean doAction(LYT_CapabilityObj cap, int devID) {
		Lyt_ThermostatObj t = getThermostat(devID);
		String token = getAccessToken();
		if (t == null || token == null || cap.getActionID() != NestEntityObj.LYT_NEST_ACTION_TYPE.SET_VALUE.action_code)
			return false;
		try {
			String[] choice = cap.getCapabilityValues().getString(0).split(":");
			Thermostat.HVACMode mode = Thermostat.HVACMode.from(choice[0]);
			if (mode == null)
				return false;
			JSONObject body = new JSONObject();
			body.put("hvac_mode", mode.getKey());
			if (mode == Thermostat.HVACMode.HEAT_AND_COOL) {
				String[] range = choice[1].split("-");
				body.put("target_temperature_low_c", Double.parseDouble(range[0]));
				body.put("target_temperature_high_c", Double.parseDouble(range[1]));
			} else if (mode != Thermostat.HVACMode.OFF) {
				body.put("target_temperature_c", Double.parseDouble(choice[1]));
			}
			request("PUT", "/devices/thermostats/" + t.getDeviceID(), token, body);
			refresh(token);
			return true;
		} catch (JSONException e) {
			Log.e(tag, "set value: " + e.getMessage());
		} catch (IOException e) {
			Log.e(tag, "CANNOT connect: " + e.getMessage());
		} catch (RuntimeException e) {
			Log.e(tag, "set value: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Termostato: TEMPERATURE e TARGET_TEMPERATURE confrontate (valori: operatore, soglia in
	 * Celsius), MODE e SAVING_ENERGY uguali al valore; allarme: SMOKE e CO uguali allo stato.
	 */
	@Override
	public boolean verifyState(LYT_CapabilityObj cap, int devID) {
		JSONArray values = cap.getCapabilityValues();
		try {
			LYT_CapabilityObj.EValueName name = cap.geteValueName();
			Lyt_ThermostatObj t = getThermostat(devID);
			if (t != null && values != null) {
				if (name == LYT_CapabilityObj.EValueName.TEMPERATURE || name == LYT_CapabilityObj.EValueName.TARGET_TEMPERATURE) {
					double now = name == LYT_CapabilityObj.EValueName.TEMPERATURE ? t.getAmbientTemperatureC() : t.getTargetTemperatureC();
					double threshold = Double.valueOf(values.getString(1));
					if (LYT_CapabilityObj.EComparisonOperator.GREATER_THAN.name.equals(values.getString(0)))
						return now > threshold;
					return now < threshold;
				}
				if (name == LYT_CapabilityObj.EValueName.MODE)
					return t.getHVACmode().getKey().equals(values.getString(0));
				if (name == LYT_CapabilityObj.EValueName.SAVING_ENERGY)
					return String.valueOf(t.hasLeaf()).equals(values.getString(0));
			}
			if (values != null && (name == LYT_CapabilityObj.EValueName.SMOKE || name == LYT_CapabilityObj.EValueName.CO)) {
				synchronized (lock) {
					for (Lyt_SmokeCoAlarmObj a : alarms) {
						if (a.getID() != devID)
							continue;
						if (name == LYT_CapabilityObj.EValueName.SMOKE && a instanceof Lyt_SmokeObj)
							return a.getSmokeAlarmState().equals(values.getString(0));
						if (name == LYT_CapabilityObj.EValueName.CO && a instanceof Lyt_CoObj)
							return a.getCOAlarmState().equals(values.getString(0));
					}
				}
			}
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
		return false;
	}

	@Override
	public boolean setProg(String moduleInfo, JSONObject jObj) {
		return false;
	}

	@Override
	public StandardExModulesInterface getProg(String moduleInfo) {
		return null;
	}
}
