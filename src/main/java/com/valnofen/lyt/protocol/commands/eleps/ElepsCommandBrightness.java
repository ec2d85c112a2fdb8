/*
 * Handles the "eleps_brightness" command, which is accepted only by POST and only from admin or
 * user logins. createElepsBrightnessCmdMobile builds the request with the level as a string under
 * PARAM. On the central side, createResponseCentral reads that string, parses it to an int and
 * passes it through setBrightness to BrightnessUtility. The outcome is written into the same
 * request object as RESULT "OK", or as "NO" with ERROR_MSG, and that object is returned as the
 * response.
 */
package com.valnofen.lyt.protocol.commands.eleps;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.eleps.BrightnessUtility;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ElepsCommandBrightness implements LytCommand  {
	
	/**
	 * Compared exactly by checkCommandStringMatch, so case matters, and also written as CMD by the
	 * builder.
	 */
	private static final String CMD_VAL  = "eleps_brightness";
	
	private LYT_Log log = new LYT_Log(ElepsCommandBrightness.class);
	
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
	 * If the JSON put fails, this returns null instead of throwing, so callers must check the
	 * result for null.
	 */
	public static JSONObject createElepsBrightnessCmdMobile(String level){
		
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);			
			jsonCmd.put("PARAM", level);			
		} catch (JSONException e) {
			System.out.println("JSON Exception: " + e.toString());
			jsonCmd = null;
		}					
		return jsonCmd;		
	}
	
		
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd , LytProtocol protocol, LytProtocol.EProtocolVersion apiVersion) throws LytException
	{	
		String level_raw;
		try {
			// A missing PARAM ends the request with a 400 before any brightness change is tried.
			level_raw=jsonCmd.getString("PARAM");
		} catch (JSONException e) {
			throw new LytException(400,"Param error: The parameter PARAM isn't set.");
		}
		int level=Integer.parseInt(level_raw);
		// The request object is changed in place and returned, so the response echoes CMD and
		// PARAM next to RESULT.
		if(setBrightness(level)){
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
	
	private boolean setBrightness(int level) {
		// Accepts 0 to 100 inclusive. For example, 101 or -1 returns false without calling
		// BrightnessUtility, which gives RESULT "NO".
		if(level<0 || level>100) return false;
		return BrightnessUtility.setBrightness(level);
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
