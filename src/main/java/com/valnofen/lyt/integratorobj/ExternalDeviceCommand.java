/*
 * Runs a capability on a named external module through the integrator singleton and writes the
 * outcome into the incoming command JSON.
 */
package com.valnofen.lyt.integratorobj;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalDeviceCommand {
	
	public static final String ESITO_TAG = "RESULT";
	
	private static final String ESITO_VAL_ERROR = "NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	private static final String ESITO_VAL_ERROR_GENERIC = "Password error";
	
	public static final String ESITO_VAL_OK = "OK";
		
	/**
	 * Every false result gets the same fixed error message, including a module name that matches
	 * no registered module. jsonCmd is changed in place and also returned.
	 */
	public JSONObject createResponseCentral(JSONObject jsonCmd, LYT_CapabilityObj capability, int devID, String moduleName) throws JSONException {
		boolean esito = ExternalModulesIntegrator.getInstance().Action(capability, devID, moduleName);
		if(esito)
			jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
		else {
			jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
			jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,  ESITO_VAL_ERROR_GENERIC);
		}
		return jsonCmd;
	}
}
