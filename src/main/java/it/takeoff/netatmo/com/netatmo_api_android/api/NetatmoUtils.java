/*
 * Static helpers turn JSON responses into maps: OAuth token fields, stations keyed by id, and
 * thermostat relays with their modules. The thermostat path reads each module's measured values
 * and setpoint mode. It takes the away and hg temperatures from the selected program, and finds
 * the active program zone by matching the current time of week against the program's timetable. It
 * then picks the setpoint temperature for the mode. Temperatures pass from the program loop to
 * that choice through SetPointMode.setTemp/getTemp, and a single defVal map is filled across every
 * module of one call. Each parser catches JSONException and returns whatever it had built before
 * the failure.
 */
package it.takeoff.netatmo.com.netatmo_api_android.api;

import android.util.Log;

import com.valnofen.lyt.utilities.ConstantValueLYT;

import it.takeoff.netatmo.com.netatmo_api_android.api.model.Station;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatModule;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatModule.SetPointMode;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatRelay;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetatmoUtils {

	public static HashMap <String,String> parseOAuthResponse(JSONObject response) {
		
		HashMap <String,String> parsedResponse = new HashMap<String,String>();
		
		// On a JSONException the map stays partly filled; a missing expires_in, for example,
		// leaves both tokens but no expires_at.
		try {
			String refreshToken = response.getString("refresh_token");
			parsedResponse.put("refresh_token", refreshToken);
			String accessToken = response.getString("access_token");
			parsedResponse.put("access_token", accessToken);
			String expiresIn = response.getString("expires_in");
			// expires_in is in seconds, so it becomes an absolute epoch time in milliseconds: with
			// now at 1000000 ms and expires_in "10800", expires_at is "11800000".
			parsedResponse.put("expires_at", Long.valueOf(System.currentTimeMillis()+Long.valueOf(expiresIn)*1000).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return parsedResponse;
	}
	
	public static HashMap <String,Station> parseStationList(JSONObject response) {
		
		HashMap <String,Station> devices = new HashMap <String,Station>();
		
		try {
			JSONArray JSONstations = response.getJSONObject("body").getJSONArray("devices");
			
			for (int i = 0; i<JSONstations.length(); i++) {
				
				JSONObject station = JSONstations.getJSONObject(i);
				String name = station.getString("station_name");
				String id = station.getString("_id");
				
				Log.d("NETATMO",""+(i+1)+") Name: "+name+" - ID: "+id);
				
				// A Station is built from its name and id only; its modules are logged below but
				// never attached to it.
				Station newStation = new Station(name, id);
				
				JSONArray JSONmodules = station.getJSONArray("modules");
				
				for( int k=0; k<JSONmodules.length(); k++) {
					JSONObject module = JSONmodules.getJSONObject(k);
					
					String moduleName = module.getString("module_name");
					String moduleId = module.getString("_id");
					String type = module.getString("type");
					
					Log.d("NETATMO"," * Modulo: "+moduleName+" - ID: "+moduleId+" - Type: "+type);
				}
				
				// Stations are keyed by id, so a repeated id replaces the earlier entry.
				devices.put(id, newStation);
			}
			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return devices;
		
	}
	
	public static HashMap <String,ThermostatRelay> parseThermostatList(JSONObject response) {
		
		HashMap <String,ThermostatRelay> devices = new HashMap <String,ThermostatRelay>();
		// One map per call, passed to every module, so its values end up holding the entries from
		// the modules parsed last.
		HashMap <String,String> defVal = new HashMap <String,String>();
		
		try {
			JSONArray JSONthermostats = response.getJSONObject("body").getJSONArray("devices");
			
			for (int i = 0; i<JSONthermostats.length(); i++) {
				
				JSONObject thermostat = JSONthermostats.getJSONObject(i);
				String name = thermostat.getString("station_name");
				String id = thermostat.getString("_id");
				
				Log.d("NETATMO",""+(i+1)+") Name: "+name+" ID: "+id);
				
				ThermostatRelay newThermostat = new ThermostatRelay(name, id);
				
				JSONArray JSONmodules = thermostat.getJSONArray("modules");
				
				for( int k=0; k<JSONmodules.length(); k++) {
					JSONObject module = JSONmodules.getJSONObject(k);
					
					String moduleName = module.getString("module_name");
					String moduleId = module.getString("_id");
					String type = module.getString("type");
					
					// The display name joins the module name and the station name, for example
					// "Thermostat Living".
					ThermostatModule newModule = new ThermostatModule(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_OUTPUT_DEV, moduleName+" "+name, moduleId, type);
					newModule.setDevId(id);
					
					// The db id has the form "deviceId|moduleId" and is also the key used when the
					// module is added to its relay.
					newModule.setDbId(id +"|"+ moduleId);
					Log.d("NETATMO"," * Modulo: "+newModule.getName()+" ID: "+newModule.getDbId()+" Type: "+type);

					JSONObject moduleData = module.getJSONObject("measured");
					
					String measureTime = moduleData.getString("time");
					// The measured time is Unix seconds, which is why the log multiplies it by
					// 1000 before building a Date.
					newModule.setMeasureTime(Integer.valueOf(measureTime));
					Log.d("NETATMO","   - Time: "+ new Date(Long.valueOf(Long.parseLong(measureTime)*1000)));
					
					String temp = moduleData.getString("temperature");
					newModule.setTemp(Float.valueOf(temp));
					Log.d("NETATMO","   - temperature: "+temp +"°");
					

					
					JSONObject setpointData = module.getJSONObject("setpoint");
					JSONArray thermProgramList = module.getJSONArray("therm_program_list");
					
					// parse SetPointMode
					String setPointMode = setpointData.getString("setpoint_mode");
					// Enum valueOf throws IllegalArgumentException for an unknown mode string, and
					// the JSONException handler does not catch that.
					newModule.setSetPointMode(ThermostatModule.SetPointMode.valueOf(ThermostatModule.SetPointMode.class, setPointMode));
					Log.d("NETATMO","   - setpoint_mode: "+ ThermostatModule.SetPointMode.valueOf(ThermostatModule.SetPointMode.class, setPointMode));
					
					for ( int r=0; r<thermProgramList.length(); r++){
						
						JSONObject thermProgram = (JSONObject)thermProgramList.get(r);
						
						// parse away (zone type 2) & hg (zone type 3) temperatures of the selected program
						if (thermProgram.has("selected")==true){
							if(thermProgram.getBoolean("selected")==true) {
								
								JSONArray zones = thermProgram.getJSONArray("zones");
								
								for(int s=0; s<zones.length();s++){
									if(((JSONObject) zones.get(s)).getInt("type")==2){
										SetPointMode.setTemp(SetPointMode.away,(Double.valueOf( ((JSONObject) zones.get(s)).getString("temp"))));
										defVal.put(SetPointMode.away.toString()+"_temp", ((JSONObject) zones.get(s)).getString("temp"));
									}
									if(((JSONObject) zones.get(s)).getInt("type")==3){
										SetPointMode.setTemp(SetPointMode.hg,(Double.valueOf( ((JSONObject) zones.get(s)).getString("temp"))));
										defVal.put(SetPointMode.hg.toString()+"_temp", ((JSONObject) zones.get(s)).getString("temp"));
									}
								}
							}
						}
						
						
						//parse Thermostat Program
						if (!thermProgram.optBoolean("selected", false)) {
							continue;
						}
						Calendar c = GregorianCalendar.getInstance(Locale.ITALY);
						Calendar c1 = GregorianCalendar.getInstance(Locale.ITALY);
						// seconds elapsed since Monday 00:00
						long beginTime = c.get(Calendar.HOUR_OF_DAY)*3600+c.get(Calendar.MINUTE)*60+c.get(Calendar.SECOND)+24*60*60*((c.get(Calendar.DAY_OF_WEEK)+5)%7);
						// c1 becomes today at 00:00, keeping the seconds and milliseconds read
						// from the clock, and serves as the base for the zone end time.
						c1.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),0,0);
						
						JSONArray timetable = ((JSONObject)thermProgramList.get(r)).getJSONArray("timetable");
						
						for (int t=0; t<timetable.length(); t++){
							
							// This finds the first entry starting after now. The entry before it
							// is the active zone, and this entry's m_offset is when that zone
							// ends. At 3510 minutes with offsets 0, 3360 and 3600, t=2 matches and
							// entry 1 supplies the zone.
							if((beginTime/60)<((JSONObject)timetable.get(t)).getInt("m_offset")){
								
								int zone_id = ((JSONObject)timetable.get(t-1)).getInt("id");
								
								JSONArray zones = ((JSONObject)thermProgramList.get(r)).getJSONArray("zones");
								
								for(int s=0; s<zones.length(); s++){
									
									if(((JSONObject)zones.get(s)).getInt("id")==zone_id){
										
										// The active zone's temperature is stored as the program
										// temperature that the mode switch below reads.
										SetPointMode.setTemp(SetPointMode.program,(Double.valueOf( ((JSONObject) zones.get(s)).getString("temp"))));
										defVal.put(SetPointMode.program.toString()+"_temp", ((JSONObject) zones.get(s)).getString("temp"));

										if (((JSONObject) zones.get(s)).has("name")==true){
											newModule.setZoneName(((JSONObject) zones.get(s)).getString("name"));
											defVal.put(SetPointMode.program.toString()+"_name", ((JSONObject) zones.get(s)).getString("name"));
										}
										else{
											defVal.put(SetPointMode.program.toString()+"_name", "Default");
										}
										
										// m_offset is minutes since Monday. Subtracting the minutes
										// from Monday to today's midnight gives the offset from
										// today's midnight, which may fall on a later day. For
										// example, on Monday m_offset 2160 (Tuesday 12:00) gives
										// 12:00 tomorrow.
										Long duration = c1.getTimeInMillis()+(((JSONObject)timetable.get(t)).getInt("m_offset")-24*60*((c.get(Calendar.DAY_OF_WEEK)+5)%7))*60*1000L;
										// For the program path the end time is stored as epoch
										// milliseconds.
										newModule.setSetPointEnd(String.valueOf(duration));
										defVal.put(SetPointMode.program.toString()+"_duration", String.valueOf(duration));

										if(setPointMode.equals(SetPointMode.program.toString())){
											Log.d("NETATMO","   - setpoint_end_time: "+ new Date(duration));
										}
										
										// Setting all three counters to their lengths ends the
										// zone, timetable and program loops after the first match.
										s=zones.length();
										t=timetable.length();
										r=thermProgramList.length();
									}
									
								}
							
							}
							
						}
						
					}
					
					// The setpoint comes from the mode. Manual reads setpoint_temp, max is fixed
					// at 35.0, and off is 0.0. Away, hg and program use the values stored on
					// SetPointMode above, and any other mode reads setpoint_temp from the measured
					// data.
					String set_temp;
					
					if (setPointMode.equals(SetPointMode.manual.toString())){
						set_temp = setpointData.getString("setpoint_temp");
					}
					else if (setPointMode.equals(SetPointMode.max.toString())){
						set_temp = "35.0";
					}
					else if (setPointMode.equals(SetPointMode.off.toString())){
						set_temp = "0.0";
					}
					else if (setPointMode.equals(SetPointMode.away.toString())){
						set_temp = String.valueOf(SetPointMode.getTemp(SetPointMode.away));
					}
					else if (setPointMode.equals(SetPointMode.hg.toString())){
						set_temp = String.valueOf(SetPointMode.getTemp(SetPointMode.hg));
					}
					else if (setPointMode.equals(SetPointMode.program.toString())){
						set_temp = String.valueOf(SetPointMode.getTemp(SetPointMode.program));
					}
					else{
						set_temp = moduleData.getString("setpoint_temp");
					}
					
					newModule.setSetPointTemp(Float.valueOf(set_temp));
					Log.d("NETATMO","   - setpoint_temp: "+ set_temp +"\ufffd");
					
					// Only manual and max read setpoint_endtime, which is Unix seconds. It
					// overwrites any program end set earlier, which was in milliseconds.
					if (setPointMode.equals(SetPointMode.manual.toString()) || setPointMode.equals(SetPointMode.max.toString()))
					{
						String setPointEnd = setpointData.getString("setpoint_endtime");
						newModule.setSetPointEnd(setPointEnd);
						Log.d("NETATMO","   - setpoint_end_time: "+ new Date(Long.valueOf(Long.parseLong(setPointEnd)*1000)));
					}
					
					// battery_percent is parsed as an integer; a non-numeric value throws
					// NumberFormatException, which is outside the JSONException handler.
					String battery = module.getString("battery_percent");
					newModule.setBattery(Integer.valueOf(battery));
					Log.d("NETATMO","   - battery: "+battery+"%");

					// The same defVal instance is handed to every module of this call.
					newModule.setDefaultVlaues(defVal);
					newThermostat.addModule(newModule.getDbId(), newModule);
				}

				devices.put(id, newThermostat);
				
			}
			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return devices;
		
	}
	
	
	/**
	 * Returns the field as a string, or null when the object or field name is null, the field is
	 * absent, or reading it throws.
	 */
	public static String getJSONString(JSONObject jo, String field) {

		String result = null;
        try {
            if(jo != null && field !=null) {
                if(jo.has(field)) {
                		result = jo.getString(field);
                }
            }	
        } catch (Exception e) { result = null; }
        return(result);
    }

}
