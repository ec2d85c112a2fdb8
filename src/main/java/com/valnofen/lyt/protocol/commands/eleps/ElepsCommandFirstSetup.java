/*
 * Handles the "first_setup" command, which is accepted only by POST and only from admin or user
 * logins. The builder wraps a JSON object supplied by the caller under PARAM. The central side
 * requires PARAM to be an object holding a COMPLETE field, reads that field as a string, parses it
 * as a boolean and passes it to FirstSetupUtility.setFirstBoot. The boolean returned by
 * setFirstBoot selects RESULT "OK", or "NO" plus ERROR_MSG. That result is written into the
 * request object, which is then returned as the response.
 */
package com.valnofen.lyt.protocol.commands.eleps;

import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.commands.setstate.LytCommandSetState;
import com.valnofen.lyt.protocol.eleps.FirstSetupUtility;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ElepsCommandFirstSetup implements LytCommand  {
	
	private static final String CMD_VAL  = "first_setup";
	
	private static final String PARAM_TAG  = "PARAM";
	@SuppressWarnings("unused")
	private static final String ESITO_TAG  = "RESULT";
	@SuppressWarnings("unused")
	private static final String ESITO_VAL_ERROR  = "NO"; 
	@SuppressWarnings("unused")
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG  = "ERROR_MSG"; 
	@SuppressWarnings("unused")
	private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL  = "Something's wrong"; 
	@SuppressWarnings("unused")
	private static final String ESITO_VAL_OK  = "OK"; 

	
	private LYT_Log log =new LYT_Log(LytCommandSetState.class);
	
	
	/**
	 * jsonProg is stored as given, with no checking; this returns null if the put fails.
	 */
	public static JSONObject createFirstSetupCmdMobile(JSONObject jsonProg){
		
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);			
			jsonCmd.put("PARAM", jsonProg);	
			
			

		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}					
		return jsonCmd;		
	}
		
	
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
		
			
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion) throws LytException 
    {
		JSONObject jsonParam;
		try {
			// Unlike the other eleps commands, PARAM must be a JSON object here, not a plain
			// string. A missing PARAM, or one that is not an object, gives a 400.
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		} catch (JSONException e2) {
			throw new LytException(400, "Param error: The parameter "+PARAM_TAG+" isn't set.");
		}
		boolean complete;
		try {
			// Boolean.parseBoolean ignores case and never throws: "true" and "TRUE" give true,
			// while "yes", "1" or "" give false. So a misspelled value quietly means false instead
			// of raising an error.
			complete = Boolean.parseBoolean(jsonParam.getString(HttpAPICmdParam.ElepsFirstSetup.COMPLETE.getString()));
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter COMPLETE isn't set.");
		}
		
		// Whatever value reaches this point, including false from a malformed string, is handed to
		// setFirstBoot. Only setFirstBoot's return value decides the response.
		boolean result = FirstSetupUtility.setFirstBoot(complete);
		
		if (result)
		{
			try {
				// The request object is returned as the response, so CMD and PARAM are echoed next
				// to RESULT.
				jsonCmd.put("RESULT", "OK");				
			} catch (JSONException e) {
				this.log.print(e.getMessage());
			}			
		}
		else
		{
			try {					
				jsonCmd.put("RESULT", "NO");
				jsonCmd.put("ERROR_MSG", "Something's wrong");
			} catch (JSONException e) {
				this.log.print(e.getMessage());
			}
		}
		return jsonCmd;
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
