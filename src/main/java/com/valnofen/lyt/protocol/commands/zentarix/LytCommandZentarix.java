/*
 * Builds and serves the zentarix command, which drives a streaming controller and stores its
 * settings. The static builders produce the request forms: a status with a motion flag, a parms
 * object, or a uin with a password. On the central side, createResponseCentral works on the
 * incoming command object in place. It runs each action present, drops status, uin and password
 * once handled, rewrites CMD to name the action and appends RESULT with the controller's current
 * status. If one action's fields cannot be read, the result becomes NO, but the other actions
 * still run.
 */
package com.valnofen.lyt.protocol.commands.zentarix;

import com.valnofen.lyt.zentarix.ZentaRixControl;
import com.valnofen.lyt.zentarix.ZentaRixController;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One "zentarix" command carries up to three optional actions: status, parms, and uin with
 * password. Each one present is run in that order.
 */
public class LytCommandZentarix implements LytCommand {

	private static final String CMD_VAL = "zentarix";
	private static final String ESITO_TAG = "RESULT";
	private static final String ESITO_VAL_OK = "OK";
	private static final String ESITO_VAL_OK_TAG_CMD_INFO_TAG = "CMD_INFO";
	private static final String ESITO_VAL_ERROR = "NO";

	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";
	
    private static final String TAG = "ZENTARIX";

	//fornisce il comando appropriato a impostare lo stato dello streaming
	public static JSONObject createStatusCmd(String status, boolean motion){
		// Only start and stop, in any letter case, are acted on by createResponseCentral; any
		// other status only reports the current status. Like the other builders, this returns null
		// if the JSON cannot be built.
		JSONObject jsonCmd = new JSONObject();

		try {
			jsonCmd.put("CMD", LytCommandZentarix.CMD_VAL);
			jsonCmd.put("status", status);
			jsonCmd.put("motion", motion);
		} catch (JSONException ex) {
			MyLog.e(LytCommandZentarix.TAG, "createStatusCmd: " + ex.toString());
			jsonCmd = null;
		}

		return jsonCmd;
	}

	//fornisce il comando appropriato a richiedere la memorizzazione dei dati zentarix
	public static JSONObject createStoreCmd(JSONObject parms){
		JSONObject jsonCmd = new JSONObject();

		try {
			jsonCmd.put("CMD", LytCommandZentarix.CMD_VAL);
			jsonCmd.put("parms", parms);
		} catch (JSONException ex) {
			MyLog.e(LytCommandZentarix.TAG, "createStoreCmd: " + ex.toString());
			jsonCmd = null;
		}

		return jsonCmd;
	}
	
	//fornisce il comando appropriato a richiedere la memorizzazione dei parametri di accesso a zentarix
	public static JSONObject createStoreCmd(long uin, String password){
		JSONObject jsonCmd = new JSONObject();
		
		try{
			jsonCmd.put("CMD", LytCommandZentarix.CMD_VAL);
			jsonCmd.put("uin", uin);
			jsonCmd.put("password", password);
		}catch (JSONException ex){
			MyLog.e(LytCommandZentarix.TAG, "createStoreCmd: " + ex.toString());
			jsonCmd = null;
		}
		
		return jsonCmd;
	}

	
	//accetta qualsiasi stringa di comando
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		// strCmd is not read at all, so every string, null included, is reported as a match.
		return true;
	}

	/*
	 * controlla se il comando sia compatibile con il livello di login
	 */
	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		boolean bRet = false;
		if (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER)){
			bRet = true;
		}

		return bRet;
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol api, LytProtocol.EProtocolVersion protocolVersion)
			throws LytException {

		JSONObject jsonProg = null;
		
		boolean cmd_ok = true;
		
		// This label is written back as CMD; it stays get_status unless a start, stop or account
		// action below replaces it.
		String which_cmd = LytCommandZentarix.CMD_VAL + "_get_status";
		
		if (jsonCmd.has("status")){
		  try{
			String status = jsonCmd.getString("status");
			
			if ("start".equalsIgnoreCase(status)){
				boolean motion = true;
				try{
				  // motion defaults to true when the key is absent or cannot be read as a boolean.
				  motion = jsonCmd.getBoolean("motion");
				}catch (JSONException ignore){};
				ZentaRixController.getInstance().startStream(motion);
				which_cmd = LytCommandZentarix.CMD_VAL + "_start_streaming";
			}else{
			  if ("stop".equalsIgnoreCase(status)){
			    ZentaRixController.getInstance().stopStream();
			    which_cmd = LytCommandZentarix.CMD_VAL + "_stop_streaming";
			  }			  			  
			}
			// The status key is dropped after any successful read, even for a value other than
			// start or stop, so it is not echoed in the answer; it stays only if reading it
			// failed.
			jsonCmd.remove("status");
		  }catch (JSONException ex){
		    MyLog.e(LytCommandZentarix.TAG, "createResponseCentral: " + ex.toString());
		    cmd_ok = false;
		  }
		}
		
		if (jsonCmd.has("parms")){
			try{
			  JSONObject parms = jsonCmd.getJSONObject("parms");
			  // parms is stored through ZentaRixControl, not ZentaRixController, and the key stays
			  // in the answer.
			  ZentaRixControl.getInstance().storeParameters(parms);
			}catch (JSONException ex){
			  MyLog.e(LytCommandZentarix.TAG, "createResponseCentral: " + ex.toString());
			  cmd_ok = false;
			}
		}
		
		// Both keys are needed, and a uin without a password, or the reverse, is ignored without
		// error. This label overrides a start or stop label, so a command with status start plus
		// uin and password answers as zentarix_set_parameters.
		if (jsonCmd.has("uin") && jsonCmd.has("password")){
			which_cmd = LytCommandZentarix.CMD_VAL + "_set_parameters";
			try{					
				// Both values are read before setupAccountInfo runs, so a uin that cannot be read
				// skips the call; the keys are removed only on success, which keeps the password
				// out of the answer.
				ZentaRixController.getInstance().setupAccountInfo(jsonCmd.getLong("uin"), jsonCmd.getString("password"));
				jsonCmd.remove("uin");
				jsonCmd.remove("password");
			}catch (JSONException ex){
				cmd_ok = false;
			}
		}
		
		ZentaRixController ivc = ZentaRixController.getInstance();
		// If no controller instance exists, jsonProg stays null, and org.json's put with a null
		// value leaves CMD_INFO out of the answer.
		if (ivc != null){
		  jsonProg = ivc.getStatus();
		}
		
		try{	          
		  jsonCmd.put("CMD", which_cmd);

		  if (cmd_ok){
		    jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
		    jsonCmd.put(ESITO_VAL_OK_TAG_CMD_INFO_TAG, jsonProg);
		  }
		  else{
		    // On failure no CMD_INFO is added, only the fixed error message.
		    jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
		    jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
		  }
		}catch (JSONException ex1) {}

		return jsonCmd;
	}
	
	//indica se supporta GET
	@Override
	public boolean isGETAvailable() {
		return false;
	}
	//indica se supporta POST
	@Override
	public boolean isPOSTAvailable() {
		return true;
	}
}
