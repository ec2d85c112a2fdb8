/*
 * Handles the "eleps_set_city" command, which is accepted only by POST and only from admin or user
 * logins. The builder puts the city name as a string under PARAM. The central side reads it and
 * stores it through setCity on the WidgetUtility.WeatherWidget singleton. On success, it then asks
 * the WeatherUtility singleton for a forced weather update. RESULT "OK", or "NO" with ERROR_MSG,
 * is written into the request object, which is returned as the response.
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

public class ElepsCommandSetCity implements LytCommand  {

    private static final String CMD_VAL  = "eleps_set_city";

    private LYT_Log log = new LYT_Log(ElepsCommandSetCity.class);

    /* (non-Javadoc)
     * @see com.valnofen.lyt.protocol.commands.LytCommand#checkCommandStringMatch(java.lang.String)
     */
    @Override
    public boolean checkCommandStringMatch(String strCmd) {
        if (strCmd==null) return false;
        if (strCmd.compareTo(CMD_VAL)!=0) return false;	
        return true;
    }


    @Override
    public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
        return (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER));
    }

    /**
     * The city string is stored as given; this returns null only if the put fails.
     */
    public static JSONObject createElepsSetCityCmdMobile(String city){

        JSONObject jsonCmd = new JSONObject();
        try {
            jsonCmd.put("CMD", CMD_VAL);			
            jsonCmd.put("PARAM", city);			
        } catch (JSONException e) {
            System.out.println("JSON Exception: " + e.toString());
            jsonCmd = null;
        }					
        return jsonCmd;		
    }
    /* (non-Javadoc)
     * @see com.valnofen.lyt.protocol.commands.LytCommand#createResponseCentral(org.json.JSONObject, com.valnofen.lyt.protocol.LytProtocol, com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion)
     */
    @Override
    public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion) throws LytException {

        String city;
        try {
            // A missing PARAM gives a 400 before any state changes. The name is not validated any
            // further, so for example an empty string is stored as it is.
            city = jsonCmd.getString("PARAM");
        } catch (JSONException e) {
            throw new LytException(400,"Param error: The parameter PARAM isn't set.");
        }

        // The forced weather update runs only after setCity has stored the new name, and only when
        // setCity reports success.
        if(setCity(city)){
            WeatherUtility.getInstance().forceWeatherUpdate();
            try {
                jsonCmd.put("RESULT", "OK");
            } catch (JSONException e) {
                this.log.print(e.getMessage());
            }
        }else{
            try {
                jsonCmd.put("RESULT", "NO");
                jsonCmd.put("ERROR_MSG", "Something's wrong");
            } catch (JSONException e) {
                this.log.print(e.getMessage());
            }
        }
        return jsonCmd;	

    }

    /**
     * Writes the name to the shared WeatherWidget instance, so any other code that holds that
     * singleton sees the new city.
     */
    private boolean setCity(String city) {
        WidgetUtility.WeatherWidget.getInstance().setCityName(city);
        return true;
    }

    /**
     * GET is refused because this command changes stored state; only POST reaches
     * createResponseCentral.
     */
    @Override
    public boolean isGETAvailable() {
        return false;
    }

    @Override
    public boolean isPOSTAvailable() {
        return true;
    }

}
