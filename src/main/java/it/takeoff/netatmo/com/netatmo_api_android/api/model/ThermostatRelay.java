/*
 * Models one thermostat relay: its identity, its modules keyed by id, the set point it last sent,
 * and the zone and timetable lists used for schedule sync. setTermPoint sends a set-point request
 * through NetatmoManager.sampleHttpClient and blocks the caller, checking every five seconds.
 * Asynchronous listener callbacks record success or failure in static fields shared by all relays.
 * Calls are serialized on NetatmoManager.lock, and a per-call token lets callbacks from an earlier
 * call be ignored.
 */
package it.takeoff.netatmo.com.netatmo_api_android.api.model;

import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatModule.SetPointMode;
import it.takeoff.netatmo.devices.NetatmoManager;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThermostatRelay {
	private String id;
	private String name;
	private HashMap<String, ThermostatModule> modules;
	private SetPointMode setPointMode = SetPointMode.off;
	private float setPointTemp;
	private String setPointEnd = null;
	private ArrayList<Zone> zones;
	private ArrayList<Timetable> timetables;
	/**
	 * Shared by every relay: the result and attempt count of the set-point loop, written under
	 * stateLock; setTermPoint resets them and only callbacks of the call in progress change them.
	 */
	static volatile boolean result = false;
	static volatile int attempts = 0;
	private static final Object stateLock = new Object();
	/**
	 * Token of the setTermPoint call in progress, null between calls; callbacks compare against it
	 * by identity so a late reply cannot touch result or attempts.
	 */
	private static Object currentCall = null;
	
	public ThermostatRelay(String name, String id) {
		super();
		this.name = name;
		this.id = id;
		this.modules = new HashMap<String,ThermostatModule>();
		this.zones = new ArrayList<Zone>();
		this.timetables = new ArrayList<Timetable>();
	}
	
	/**
	 * termPointMode must be a SetPointMode constant name or Enum.valueOf throws, and termPointTemp
	 * must parse as a float. Loop state changes only inside callbacks for this call, so any pass
	 * with no reply yet sends again. Example: first send gets an error (attempts 1), the resend
	 * gets status ok (result true), so the loop ends after two sends.
	 */
	public void setTermPoint(ThermostatModule module, String termPointMode, String termPointTemp, String termPointEnd) throws UnknownHostException, NoConnectionError {
		synchronized (NetatmoManager.lock){
            // A fresh object per call, captured by both listeners below.
            final Object call = new Object();
            synchronized (stateLock) {
            	currentCall = call;
            	result = false;
            	attempts = 0;
            }
            // Resend the request until it succeeds or two errors have been reported
            while (result == false && attempts < 2) {
            	// The relay's fields are refreshed before every send, and the relay itself is
            	// passed to setThermPoint along with the module; a null temperature or end keeps
            	// the value already held.
            	setSetPointMode(SetPointMode.valueOf(SetPointMode.class, termPointMode));
            	
            	if (termPointTemp != null)
            		setSetPointTemp(Float.valueOf(termPointTemp));
            	
            	if (termPointEnd != null)
            		setSetPointEnd(termPointEnd);
            	
            	NetatmoManager.sampleHttpClient.setThermPoint(this, module, new Response.Listener<String>() {
        			@Override
        			public void onResponse(String response) {
        				synchronized (stateLock) {
        				if (currentCall != call)
        					return;
        				try {
        					// A body that is not JSON, or that lacks a status string, throws
        					// JSONException and counts as a failed attempt.
        					JSONObject res = new JSONObject(response);
        					// Status "ok" ends the loop; any other status counts as an attempt.
        					if (res != null && res.getString("status").equals("ok")) {
        						Log.d("NETATMO", "Thermostat set point correctly set to "+getSetPointMode().toString());
        						result = true;
        					} else {
        						attempts++;
        					}
        				} catch (JSONException e) {
        					attempts++;
        					e.printStackTrace();
        				}
        				}
        			}
        		}, new Response.ErrorListener() {
        			@Override
        			public void onErrorResponse(VolleyError error) {
        				// Transport errors count toward the limit of two attempts.
        				synchronized (stateLock) {
        					if (currentCall == call)
        						attempts++;
        				}
        				Log.e("NETATMO", "Error on api setherpoint: "+error.toString());
        			}
        		});
            	// This pause is the window for a reply before the loop condition is checked again;
            	// an interrupt only ends the pause early.
            	try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            // Clearing the token turns any reply still in flight into a no-op and leaves the
            // shared fields ready for the next caller.
            synchronized (stateLock) {
            	currentCall = null;
            	result = false;
            	attempts = 0;
            }
		}
	}

    /**
     * Appends six fixed zones and two timetable entries, then sends without waiting. The lists are
     * not cleared first, so a second call leaves twelve zones and four timetable entries. The
     * reply is only logged.
     */
    public void synchSchedule(ThermostatModule module) throws UnknownHostException, NoConnectionError {
        zones.add(new Zone(0, "day", 20.0f, 0));
        zones.add(new Zone(1, "night", 15.0f, 1));
        zones.add(new Zone(2, "away", 10.0f, 2));
        zones.add(new Zone(3, "frost_guard", 5.0f, 3));
        zones.add(new Zone(4, "zone0", 22.5f, 4));
        zones.add(new Zone(5, "eco", 17.5f, 5));
        timetables.add(new Timetable(1, 0));
        timetables.add(new Timetable(0, 780));
        NetatmoManager.sampleHttpClient.synchSchedule(this, module, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if (res != null && res.getString("status").equals("ok")) {
                        Log.d("NETATMO", "Thermostat schedule correctly synched!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("NETATMO", "Error on api synchschedule: " + error.toString());
            }
        });
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public HashMap<String, ThermostatModule> getModules() {
		return modules;
	}

	public void setModules(HashMap<String,ThermostatModule> modules) {
		this.modules = modules;
	}
	
	/**
	 * Replaces any module already stored under the same id.
	 */
	public void addModule(String id, ThermostatModule module) {
		this.modules.put(id, module);
	}

	public SetPointMode getSetPointMode() {
		return setPointMode;
	}

	public void setSetPointMode(SetPointMode s) {
		this.setPointMode = s;
	}

	/**
	 * Mode hg gives the text frost guard; any other mode gives String.valueOf of the value, which
	 * is the text null if the mode was set to null.
	 */
	public String getSetPointModeString() {
		String s = null;
        if (setPointMode==SetPointMode.hg)
            s = "frost guard";
        else
            s = String.valueOf(setPointMode);
		return s;
	}

	public float getSetPointTemp() {
		return setPointTemp;
	}

	public void setSetPointTemp(float setPointTemp) {
		this.setPointTemp = setPointTemp;
	}

	public String getSetPointEnd() {
		return setPointEnd;
	}

	public void setSetPointEnd(String setPointEnd) {
		this.setPointEnd = setPointEnd;
	}
	
	public ArrayList<Zone> getZones() {
		return zones;
	}

	public void setZones(ArrayList<Zone> zones) {
		this.zones = zones;
	}

	public ArrayList<Timetable> getTimetables() {
		return timetables;
	}

	public void setTimetables(ArrayList<Timetable> timetables) {
		this.timetables = timetables;
	}
}
