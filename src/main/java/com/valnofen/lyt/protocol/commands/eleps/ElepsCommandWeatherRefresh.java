/*
 * Handles eleps_weather_refresh for admin or user logins, over POST only. It forces a weather
 * update and writes RESULT into the same command object it received, then returns that object. The
 * static builder creates the request, which carries only the CMD tag.
 */
package com.valnofen.lyt.protocol.commands.eleps;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.eleps.WeatherUtility;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executes the command
 * eleps_weather_refresh
 * 
 */
public class ElepsCommandWeatherRefresh implements LytCommand{
	
	private static final String CMD_VAL = "eleps_weather_refresh";
	private LYT_Log log = new LYT_Log(ElepsCommandWeatherRefresh.class);
	
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		if (strCmd != null){
			return strCmd.compareTo(CMD_VAL) == 0;
		}
		return false;
	}

	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		return actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) ||
			   actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER);
	}
	
	/**
	 * Returns {CMD: eleps_weather_refresh}, or null if the put throws a JSONException.
	 */
	public static JSONObject createElepsWeatherRefreshCmdMobile() {
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);
		} catch (JSONException e) {
			System.out.println("JSON Exception: " + e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion version) throws LytException {

		// refreshWeather returns true unconditionally, so RESULT is OK unless forceWeatherUpdate
		// throws, in which case the exception propagates out of this method.
		if (refreshWeather()) {
						
			try {
				jsonCmd.put(ElepsConstantsHttp.ESITO_TAG, ElepsConstantsHttp.ESITO_VAL_OK);
			} catch (JSONException e) {
				log.print(e.getMessage());
			}		
		}
		else {		
			try {
				// The error branch sets RESULT NO and the fixed ERROR_MSG text, the same outcome
				// format the widget command uses.
				jsonCmd.put(ElepsConstantsHttp.ESITO_TAG, ElepsConstantsHttp.ESITO_VAL_ERROR);
				jsonCmd.put(ElepsConstantsHttp.ESITO_VAL_ERROR_ERROR_MSG_TAG, ElepsConstantsHttp.ESITO_VAL_ERROR_ERROR_MSG_VAL);
			} catch (JSONException e) {
				log.print(e.getMessage());
			}
		}
		
		return jsonCmd;
	}


	private boolean refreshWeather() {
		
		WeatherUtility.getInstance().forceWeatherUpdate();
		return true;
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
