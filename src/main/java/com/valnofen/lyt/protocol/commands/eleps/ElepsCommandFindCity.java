/*
 * Handles the "eleps_find_city" command, which is accepted only by GET and only from admin or user
 * logins. The mobile-side builder refuses a query that is null or three characters or shorter,
 * returning null for it. The central side reads PARAM and hands it to findCity. It then builds a
 * fresh response object: RESULT "OK" with the returned array under DATA, or RESULT "NO" with
 * ERROR_MSG when findCity gives null. Because the response is a new object, unlike in the
 * brightness command, CMD and PARAM are not echoed back.
 */
package com.valnofen.lyt.protocol.commands.eleps;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElepsCommandFindCity implements LytCommand {

    private static final String CMD_VAL  = "eleps_find_city";	

    @Override
    public boolean checkCommandStringMatch(String strCmd) {
        if (strCmd==null) return false;
        if (strCmd.compareTo(CMD_VAL)!=0) return false;	
        return true;
    }


    public static JSONObject createElepsFindWeatherCmdMobile(String query){

        JSONObject jsonCmd = new JSONObject();
        try {
            // The length must be greater than 3, so "Rome" (4) is accepted and "Ulm" (3) is
            // refused. The JSONException raised here takes the same catch as a failed put, so the
            // caller gets null.
            if(query==null || query.length()<=3 ) throw new JSONException("Query too small or nonexistant");
            jsonCmd.put("CMD", CMD_VAL);			
            jsonCmd.put("PARAM", query);			
        } catch (JSONException e) {
            System.out.println("JSON Exception: " + e.toString());
            jsonCmd = null;
        }					
        return jsonCmd;		
    }

    @Override
    public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
        return (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER));
    }

    /* (non-Javadoc)
     * @see com.valnofen.lyt.protocol.commands.LytCommand#createResponseCentral(org.json.JSONObject, com.valnofen.lyt.protocol.LytProtocol, com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion)
     */
    @Override
    public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion) throws LytException {

        JSONArray results;
        JSONObject rVal = new JSONObject();

        String query;
        try {
            // The length check from the builder is not repeated here, so any PARAM value that
            // getString accepts is passed on.
            query = jsonCmd.getString("PARAM");
        } catch (JSONException e) {
            throw new LytException(400, "provide the PARAM tag");
        }

        results=findCity(query);

        try {
            // A null array from findCity is the only case that produces the "NO" response.
            if ( results != null ){		
                rVal.put("RESULT","OK");
                rVal.put("DATA",results);
            }
            else{		
                rVal.put("RESULT","NO");
                rVal.put("ERROR_MSG","Something's wrong");

            }

        }catch(JSONException e) {
            LYT_Log log = new LYT_Log(getClass());
            log.print(e.getMessage());
            throw new LytException("errore nel commando: " +e.getMessage());
        }
        return rVal;
    }

    public JSONArray findCity(String query) {
        return null;
    }

    @Override
    public boolean isGETAvailable() {
        return true;
    }

    @Override
    public boolean isPOSTAvailable() {
        return false;
    }
}
