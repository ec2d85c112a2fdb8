/*
 * Answers execute_script_log for admin logins over GET. It copies the execution result and log
 * from the ExecuteScriptFile singleton into the received command, then marks RESULT OK. Any
 * exception along the way turns RESULT into ERROR followed by the exception text. The static
 * builder creates the request holding only CMD.
 */
package com.valnofen.lyt.protocol.commands.executescript;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Executes the command
 * execute_script_log and related response
 * the command is issued by the user asking for the log of script execution
 * 
 */
public class ExecuteScriptLogCmd implements LytCommand{
	// CMD : string
	private static final String CMD_TAG = "CMD";
	// value
	public static final String CMD_VAL = "execute_script_log";
	// RESULT : string
	private static final String ESITO_TAG = "RESULT";
	// OK : string
	private static final String ESITO_VAL_OK = "OK";
	// ERROR : string
	private static final String ESITO_VAL_ERROR = "ERROR ";
	/**
	 * Response tags for the two values read from ExecuteScriptFile.
	 */
	private static final String EXECRESULT_TAG 	= "EXECRESULT";
	private static final String LOGEXEC_TAG 	= "LOGEXEC";
	
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		if (strCmd != null){
			return strCmd.compareTo(CMD_VAL) == 0;
		}
		return false;
	}

	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		return actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN);
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion version) throws LytException {
		
		// The puts run in order, so if reading the log fails, the EXECRESULT already added stays
		// in the response beside the error.
		try {
			jsonCmd.put(EXECRESULT_TAG, ExecuteScriptFile.getInstance().getExecResult());
			jsonCmd.put(LOGEXEC_TAG, ExecuteScriptFile.getInstance().getExecLog());
			jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
		} catch (Exception e) {
			try {
				// ESITO_VAL_ERROR ends with a space, so RESULT reads ERROR followed by
				// e.toString(); if even this put fails, the command is returned without RESULT.
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR + e.toString());
			} catch (JSONException e1) {
				// We are in serious trouble here
			}
		}
		
		return jsonCmd;
	}
	
	@Override
	public boolean isGETAvailable() {
		return true;
	}

	@Override
	public boolean isPOSTAvailable() {
		return false;
	}

	/**
	 * Returns {CMD: execute_script_log}, or null if building it throws.
	 */
	public static JSONObject createExecuteScriptLogCmd() {
		JSONObject rVal = new JSONObject();
		try {
			rVal.put(CMD_TAG, CMD_VAL);
		} catch (Exception e) {
			rVal = null;
		}
		return rVal;
	
		
	}
		
}
