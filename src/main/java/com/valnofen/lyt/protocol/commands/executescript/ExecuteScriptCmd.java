package com.valnofen.lyt.protocol.commands.executescript;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Executes the command
 * execute_script and related response
 * the command is issued by the admin asking to run a file stored with upload_file; the script
 * runs in background and execute_script_log gives its result and log
 * 
 */
public class ExecuteScriptCmd implements LytCommand{
	// value
	public static final String CMD_VAL = "execute_script";
	// PARAM : object
	private static final String PARAM_TAG = "PARAM";
	/**
	 * Key of the name of the uploaded file to run.
	 */
	public static final String FILENAME_TAG = "FILENAME";
	// RESULT : string
	private static final String ESITO_TAG = "RESULT";
	// OK : string
	private static final String ESITO_VAL_OK = "OK";
	// ERROR : string
	private static final String ESITO_VAL_ERROR = "ERROR ";
	
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		if (strCmd != null){
			return strCmd.compareTo(CMD_VAL) == 0;
		}
		return false;
	}

	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		// Only admin sessions may run scripts.
		return actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN);
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion version) throws LytException {
		
		// OK means the script has been started, not that it succeeded.
		try {
			File script = ExecuteScriptFile.getFile(jsonCmd.getJSONObject(PARAM_TAG).getString(FILENAME_TAG));
			if (!script.isFile()) {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR + "file not found: " + script.getName());
			} else if (!ExecuteScriptFile.getInstance().execute(script)) {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR + "a script is already running");
			} else {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
			}
		} catch (Exception e) {
			try {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR + e.toString());
			} catch (JSONException e1) {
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
		
}
