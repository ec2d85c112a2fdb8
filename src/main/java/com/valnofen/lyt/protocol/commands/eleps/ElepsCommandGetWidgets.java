/*
 * Handles the "eleps_get_widgets" command, which is accepted only by GET and only from admin or
 * user logins. createResponseCentral asks getElepsWidgets for one JSON object describing the
 * widgets; getElepsWidgets simply returns the result of WidgetUtility.getAllWidgetInfo. If that
 * object is non-null, it goes under DATA with RESULT "OK". Otherwise RESULT "NO" and ERROR_MSG are
 * set. Both are written into the request object itself, which is returned, so CMD is echoed in the
 * response.
 */
package com.valnofen.lyt.protocol.commands.eleps;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.eleps.WidgetUtility;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ElepsCommandGetWidgets implements LytCommand {

    private static final String CMD_VAL  = "eleps_get_widgets";	

    /* (non-Javadoc)
     * @see com.valnofen.lyt.protocol.commands.LytCommand#checkCommandStringMatch(java.lang.String)
     */
    @Override
    public boolean checkCommandStringMatch(String strCmd) {
        if (strCmd==null) return false;
        if (strCmd.compareTo(CMD_VAL)!=0) return false;	
        return true;
    }

    /**
     * The request carries no PARAM, only CMD. This returns null if the put fails.
     */
    public static JSONObject createElepsGetWidgetsCmdMobile(){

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
    public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
        return (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER));
    }

    /* (non-Javadoc)
     * @see com.valnofen.lyt.protocol.commands.LytCommand#createResponseCentral(org.json.JSONObject, com.valnofen.lyt.protocol.LytProtocol, com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion)
     */
    @Override
    public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion) throws LytException {

        // No request field is read, because this command takes no arguments.
        JSONObject rVal = getElepsWidgets();

        try {
            // A null from WidgetUtility is the only case that leads to the "NO" response.
            if ( rVal != null ){		
                jsonCmd.put("RESULT","OK");
                jsonCmd.put("DATA",rVal);
            }
            else{		
                jsonCmd.put("RESULT","NO");
                jsonCmd.put("ERROR_MSG","Something's wrong");

            }

        }catch(JSONException e) {
            LYT_Log log = new LYT_Log(getClass());
            log.print(e.getMessage());
            throw new LytException("errore nel commando: " +e.getMessage());
        }
        return jsonCmd;
    }

    /**
     * Returns WidgetUtility's object as it is, with no copying or filtering.
     */
    public JSONObject getElepsWidgets() {
        return WidgetUtility.getAllWidgetInfo();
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
