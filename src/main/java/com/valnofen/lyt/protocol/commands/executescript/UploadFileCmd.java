package com.valnofen.lyt.protocol.commands.executescript;

import android.util.Base64;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;

import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Executes the command
 * upload_file and related response
 * the command is issued by the admin sending a file (its name and its content in Base64) to be
 * stored on the LYT, where execute_script can run it
 * 
 */
public class UploadFileCmd implements LytCommand{
	// value
	public static final String CMD_VAL = "upload_file";
	// PARAM : object
	private static final String PARAM_TAG = "PARAM";
	/**
	 * Key of the name of the file; a path is cut to its last part.
	 */
	public static final String FILENAME_TAG = "FILENAME";
	/**
	 * Key of the content of the file, in Base64.
	 */
	public static final String DATA_TAG = "DATA";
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
		// Only admin sessions may store files.
		return actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN);
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion version) throws LytException {
		
		// A missing parameter, bad Base64 or a failed write gives an ERROR result.
		try {
			JSONObject param = jsonCmd.getJSONObject(PARAM_TAG);
			byte[] data = Base64.decode(param.getString(DATA_TAG), Base64.DEFAULT);
			FileOutputStream fos = new FileOutputStream(ExecuteScriptFile.getFile(param.getString(FILENAME_TAG)));
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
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
		return false;
	}

	@Override
	public boolean isPOSTAvailable() {
		return true;
	}
		
}
