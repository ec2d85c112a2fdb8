/*
 * Handles the "set_alarm" command, which is accepted only by POST and only from admin or user
 * logins. The central side requires PARAM to be a JSON object and checks its fields in a fixed
 * order: time, enabled, recurring, week_days (read only when recurring is true) and sound. It
 * stops at the first bad field with a 400 that names that field. The parsed values go to
 * AlarmHandler.getInstance().setAlarm, whose boolean result is written into the request object as
 * RESULT "OK", or "NO" with ERROR_MSG. That object is returned, and ElepsCommandGetAlarm reads
 * from the same handler singleton.
 */
package com.valnofen.lyt.protocol.commands.eleps;

import com.valnofen.lyt.alarm.AlarmHandler;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElepsCommandSetAlarm implements LytCommand {	
	
	private static final String CMD_VAL = "set_alarm";
	
	private static final String PARAM_TAG = "PARAM";
	/**
	 * These keys are looked up inside the PARAM object and are lowercase, unlike the uppercase
	 * top-level tags.
	 */
	private static final String PARAM_JSON_TIME = "time";
	private static final String PARAM_JSON_ENABLED = "enabled";
	private static final String PARAM_JSON_RECURRING = "recurring";
	private static final String PARAM_JSON_WEEK_DAYS = "week_days";
	private static final String PARAM_JSON_SOUND = "sound";

	private static final String ESITO_TAG = "RESULT";
	
	private static final String ESITO_VAL_ERROR = "NO"; 
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG"; 
	private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong"; 
	
	
	private static final String ESITO_VAL_OK = "OK"; 

	
	private LYT_Log log =new LYT_Log(ElepsCommandSetAlarm.class);
	
	
	/**
	 * jsonData is stored without any checks, so all field validation happens on the central side.
	 * This returns null if the put fails.
	 */
	public static JSONObject createElepsSetAlarmCmdMobile(JSONObject jsonData){
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);			
			jsonCmd.put("PARAM", jsonData);			
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}					
		return jsonCmd;		
	}
		
		
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		if (strCmd==null) return false;
		// Returns true only for an exact, case-sensitive match with "set_alarm".
		return (strCmd.compareTo(CMD_VAL)==0);
	}
	
	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		return (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER));
	}
	
			
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCommand,
			LytProtocol protocol, LytProtocol.EProtocolVersion version)
			throws LytException 
	{
		JSONObject jsonParam;
		
		try {
			jsonParam = jsonCommand.getJSONObject(PARAM_TAG);
		} catch (JSONException e) {
			throw new LytException(400,"Param error: The parameter "+PARAM_TAG+" isn't set.");
		}
				
		// Time
		int h=0;
		int m=0;
		try {
			String tmp = jsonParam.getString(PARAM_JSON_TIME);
			// Only a 5-character "HH:MM" string is parsed. For example "07:30" gives h=7, m=30.
			// Any other length is turned into an exception, so it gets the 400 below. Ranges are
			// not checked here, so "99:99" passes through to AlarmHandler.
			if(tmp.length() == 5) {
        		// The hour comes from characters 0 and 1 and the minute from characters 3 and 4.
        		// Character 2 is skipped without checking that it is a colon, so "07-30" also
        		// gives 7 and 30. Non-digit characters throw NumberFormatException, which the
        		// broad catch below turns into the same 400.
        		h = Integer.parseInt(tmp.substring(0,2));        		
        		m = Integer.parseInt(tmp.substring(3));        		
        	} else {
        		throw new JSONException("");
        	}
        } catch (Exception e) {
            throw new LytException(400,"Param error: The parameter TIME isn't set properly.");
        }
		
		// Enabled
		boolean enabled = false;
		try {
			// enabled is required even when the alarm is being switched off.
			enabled = jsonParam.getBoolean(PARAM_JSON_ENABLED);
		} catch (JSONException e) {
			throw new LytException(400,"Param error: The parameter ENABLED isn't set.");
		}
		
		// Recurring
		boolean recurring = false;
		try {
			recurring = jsonParam.getBoolean(PARAM_JSON_RECURRING);
		} catch (JSONException e) {
			throw new LytException(400,"Param error: The parameter RECURRING isn't set.");
		}
		
		// Week days
		boolean[] week_days = null;
		// When recurring is false, week_days is never read, even if it is present, so the array
		// stays null.
		if(recurring) {			
			try {
				week_days = new boolean[7];
				JSONArray jw = jsonParam.getJSONArray(PARAM_JSON_WEEK_DAYS);
				// The array must have exactly seven entries, so six or eight give the 400. Every
				// entry must be readable as a boolean, or getBoolean throws and leads to the same
				// 400.
				if(jw.length() != 7) {
					throw new JSONException("");
				}
				for (int i = 0; i < 7; i++) {
					// Index i of the JSON array maps to week_days[i], keeping the client's order
					// unchanged.
					week_days[i] = jw.getBoolean(i);
				}				
			} catch (JSONException e) {
				throw new LytException(400,"Param error: The parameter WEEK_DAYS isn't set properly");				
			}		
		}
		
		// Sound code
		int sound = 0;
		try {
			// sound must be present and readable as an int. Its value is passed on without a range
			// check.
			sound = jsonParam.getInt(PARAM_JSON_SOUND);
		} catch (JSONException e) {
			throw new LytException(400,"Param error: The parameter SOUND isn't set.");
		}
		
		boolean result;
		// recurring and week_days are always passed as a pair: true with the seven-element array,
		// or false with null.
		if (recurring)
		{
			result = AlarmHandler.getInstance().setAlarm(enabled, h, m, true, week_days, sound);
		}
		else
		{
			result = AlarmHandler.getInstance().setAlarm(enabled, h, m, false, null, sound);
		}		
		if (result)
		{
			
			try {
				// The result is written into the request object, so the response also echoes CMD
				// and PARAM.
				jsonCommand.put(ESITO_TAG, ESITO_VAL_OK);				
			} catch (JSONException e) {
				this.log.print(e.getMessage());
			}
			
		}
		else
		{
			try {					
				jsonCommand.put(ESITO_TAG, ESITO_VAL_ERROR);
				jsonCommand.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
			} catch (JSONException e) {
				this.log.print(e.getMessage());
			}
		}
		
		return jsonCommand;
	}

	@Override
	public boolean isGETAvailable() {
		return false;
	}

	@Override
	public boolean isPOSTAvailable() {
		return true;
	}
	

}
