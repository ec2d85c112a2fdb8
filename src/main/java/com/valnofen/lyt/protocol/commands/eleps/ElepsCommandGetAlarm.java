/*
 * Handles the "get_alarm" command, which is accepted only by GET and only from admin or user
 * logins. The builder produces a request that carries only CMD. On the central side, the request
 * object itself gets RESULT "OK" and, under CMD_INFO, whatever the AlarmHandler singleton returns
 * from getAlarm; the object is then returned. There is no "NO" branch: the only failure is a
 * JSONException, which becomes a 400.
 */
package com.valnofen.lyt.protocol.commands.eleps;

import com.valnofen.lyt.alarm.AlarmHandler;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class ElepsCommandGetAlarm implements LytCommand {	
	
	private static final String CMD_VAL = "get_alarm";
	
	@SuppressWarnings("unused")
	private static final String ESITO_TAG = "RESULT";
	private static final String ESITO_VAL_OK = "OK";
	private static final String ESITO_VAL_OK_TAG_CMD_INFO_TAG = "CMD_INFO";

	
	/**
	 * The command takes no parameters, so only CMD is set.
	 */
	public static JSONObject createElepsGetAlarmCmdMobile(){
		JSONObject jsonCmd = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);			
			
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}					
		return jsonCmd;		
	}
		
		
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		if (strCmd!=null){			
			if (strCmd.compareTo(CMD_VAL)==0){
				bRet = true;
			}
		}		
		return bRet;
	}
	
	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		boolean bRet = false;
		// Only the admin and user levels return true; every other level returns false.
		if (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN))
			bRet = true;
		else if (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER))
			bRet = true;
		return bRet;
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion apiVersion) throws LytException 
	{
		try {
			// The value is not used; this call only makes a request with no CMD throw a
			// JSONException, which becomes the 400 below.
			jsonCmd.getString("CMD");			
			
			
			jsonCmd.put("RESULT",ESITO_VAL_OK);	
			
			// This is the same AlarmHandler instance that ElepsCommandSetAlarm calls setAlarm on.
			jsonCmd.put(ESITO_VAL_OK_TAG_CMD_INFO_TAG,AlarmHandler.getInstance().getAlarm());
						
			return jsonCmd;					
		}
		catch(JSONException e) {
			throw new LytException(400, "provide the PARAM tag");
		}
		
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
