/*
 * Handles the eleps_set_widget command for admin or user logins, over POST only. The central side
 * parses the PARAM object, chooses a widget by its type field, loads the parameters into it and
 * saves. It then writes the outcome as RESULT into the same command object it received and returns
 * that object. After any successful save a weather update is forced, whatever the widget type. The
 * static builder creates the matching request.
 */
package com.valnofen.lyt.protocol.commands.eleps;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.eleps.WeatherUtility;
import com.valnofen.lyt.protocol.eleps.WidgetUtility;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executes the command
 * eleps_set_widget
 * 
 */
public class ElepsCommandSetWidget implements LytCommand{
	
	private static final String CMD_VAL = "eleps_set_widget";
	private LYT_Log log = new LYT_Log(ElepsCommandSetWidget.class);
	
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
	 * Returns {CMD: eleps_set_widget, PARAM: widgetData}, or null if a put throws a JSONException.
	 */
	public static JSONObject createElepsSetWidgetCmdMobile(JSONObject widgetData) {
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);
			jsonCmd.put(ElepsConstantsHttp.PARAM_TAG, widgetData);
			
		} catch (JSONException e) {
			System.out.println("JSON Exception: " + e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion version) throws LytException {

		JSONObject jsonParam;
		try {
			// PARAM is read as a string and parsed as JSON text; a missing tag and text that is
			// not a JSON object both end in the 400 error below.
			jsonParam = new JSONObject(jsonCmd.getString(ElepsConstantsHttp.PARAM_TAG));
		} catch (JSONException e) {
			throw new LytException(400,"Param error: The parameter " + ElepsConstantsHttp.PARAM_TAG + " isn't set.");
		}
		
		if (setWidget(jsonParam)) {
			// Force weather updates
			WeatherUtility.getInstance().forceWeatherUpdate();
			
			try {
				jsonCmd.put(ElepsConstantsHttp.ESITO_TAG, ElepsConstantsHttp.ESITO_VAL_OK);
			} catch (JSONException e) {
				log.print(e.getMessage());
			}		
		}
		else {		
			try {
				// A failed save reports RESULT NO with a fixed ERROR_MSG text, whatever the cause.
				jsonCmd.put(ElepsConstantsHttp.ESITO_TAG, ElepsConstantsHttp.ESITO_VAL_ERROR);
				jsonCmd.put(ElepsConstantsHttp.ESITO_VAL_ERROR_ERROR_MSG_TAG, ElepsConstantsHttp.ESITO_VAL_ERROR_ERROR_MSG_VAL);
			} catch (JSONException e) {
				log.print(e.getMessage());
			}
		}
		
		return jsonCmd;
	}

	private boolean setWidget(JSONObject JSONParam) {

		boolean saved = false;
		try {
			
	        // A missing or null type, a type other than weather, temperature or humidity, or a
	        // weather request without city_name leaves saved false.
	        if (!JSONParam.isNull("type")) {
	    		String tmp = JSONParam.getString("type");
	    		if (tmp.equals("weather")){
	    			if (!JSONParam.isNull("city_name")) { // this tag must be provided
	    				WidgetUtility.getWeatherWidget().fromJSONObject(JSONParam, "weather");
	    				// saved is what saveChanges reports, so a widget that loads but fails to
	    				// save still gets an error response.
	    				saved = WidgetUtility.getWeatherWidget().saveChanges();
	    			}
	    		} else if (tmp.equals("temperature")) {
	    			WidgetUtility.getTemperatureWidget().fromJSONObject(JSONParam, "temperature");
	    			saved = WidgetUtility.getTemperatureWidget().saveChanges();

	    		} else if (tmp.equals("humidity")) {
	    			WidgetUtility.getHumidityWidget().fromJSONObject(JSONParam, "humidity");
	    			saved = WidgetUtility.getHumidityWidget().saveChanges();
	    		}
	        }
		} catch (JSONException e) {
			log.print(e.getMessage());
			saved = false;
		}
		return saved;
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
