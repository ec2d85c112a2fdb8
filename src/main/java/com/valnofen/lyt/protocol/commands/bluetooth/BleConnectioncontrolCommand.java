/*
 * Builds, serves and reads the "ble_connection_control" command, whose SUB_CMD selects a
 * connection action. Clients build JSON requests or HTTP parameter lists; the parameter builders
 * also set the static LINK, GET and POST fields, which isGETAvailable and isPOSTAvailable then
 * report, so those getters reflect the most recent builder call from any instance. On the central
 * side createResponseCentral validates PARAM, then the private BleConnectionControl method passes
 * the sub-command to the BleConnectionControl singleton and writes RESULT, with ERROR_MSG or
 * CMD_INFO, into the incoming command object. The remaining static helpers and the nested response
 * class read those replies back.
 */
package com.valnofen.lyt.protocol.commands.bluetooth;

import com.valnofen.lyt.objects.entities.LYT_BleDeviceObj;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.commands.bluetooth.BleConnectionControl.EBleConnectionControlState;
import com.valnofen.lyt.utilities.BluetoothCharacteristic;
import com.valnofen.lyt.utilities.MyLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleConnectioncontrolCommand implements LytCommand {
	
	
	/**
	 * Static, so shared by every instance; both are false until a createConnectionControlCmdParams
	 * overload first runs.
	 */
	private static boolean GET;
	private static boolean POST;
	
	private static final String CMD_VAL 	 = "ble_connection_control";
	/**
	 * Set by the parameter builders and left unchanged when the description matches none of start,
	 * stop or get_status, so it can keep an earlier command's endpoint.
	 */
	public static String 	LINK;
	private static final String PARAM_TAG 		 		= "PARAM";
	private static final String PARAM_JSON_CMD_TAG 		= "SUB_CMD";
	private static final String PARAM_DEVICE 			= "DEVICE";
	private static final String DATA_TAG				= "DATA";
	
	/**
	 * The central writes one of the three RESULT values below: OK, NO, or busy.
	 */
	private static final String ESITO_TAG 		    = "RESULT";
	private static final String ESITO_VAL_OK 	    = "OK";
	private static final String ESITO_VAL_ERROR     = "NO";
	private static final String ESITO_VAL_ERROR_BLE_CONNECTION_CMD_ERROR 	= "BleConnection command not recognized";
	private static final String ESITO_VAL_ERROR_STATE_MACHINE_BUSY  = "BleConnection state machine busy";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG   	= "ERROR_MSG";
	
	private static final String ESITO_VAL_OK_TAG_CMD_INFO_TAG	= "CMD_INFO";	
	
	private static final String ESITO_VAL_BUSY		= "busy";
	
	public enum EConnectionControlCmd{
		START_CONNECTING("start_connecting"),
		STOP_CONNECTING("stop_connecting"),
		CONNECTED("connected"),
		GET_STATUS("get_status"),
		DISCOVERY_SERVICE("discovery_service"),
		NOCMD("");
		
		String description;
		
		EConnectionControlCmd(String str) {
			this.description = new String(str);
		}
		
		public String getDescription(){
			return new String(this.description);
		}
		
		/**
		 * Linear exact-match scan over the descriptions; returns null when nothing matches, and an
		 * empty string maps to NOCMD.
		 */
		static public EConnectionControlCmd getCommand(String str){
			EConnectionControlCmd ee = null;
			for(EConnectionControlCmd cycle : values()){
				if ( cycle.getDescription().compareTo(str) == 0 ){
					ee = cycle;
					break;
				}
			}
			return ee;
		}
		
	}
	
	
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		
		// Case-sensitive exact match; a null command string yields false instead of throwing.
		if ( strCmd != null && (strCmd.compareTo(CMD_VAL)==0) )
			bRet = true;
		
		return bRet;
	}
	
	
	
	public static class BleConnectionGetStatusResponse{
		public EBleConnectionControlState eBleConenctionControl;
		/**
		 * Static, so one list is shared by all responses; it is replaced only when the state is
		 * CONNECTING_END and otherwise keeps the last discovered list.
		 */
		public static ArrayList<BluetoothCharacteristic> mlist;
		
		private BleConnectionGetStatusResponse(EBleConnectionControlState c){
			this.eBleConenctionControl = c;
		}
		
		static public BleConnectionGetStatusResponse getBleConnectionGetStatusResponse(JSONObject jsonCmdInfo){
			BleConnectionGetStatusResponse rVal = null;
			
			EBleConnectionControlState ctrl = null;
			
			try {
				
				// The parameter is reassigned to the inner BLE_MODULE object so the characteristic
				// list below is read from there. A missing BLE_MODULE or BLE_CHANNEL_STATE leaves
				// ctrl null, and the method then returns null.
				jsonCmdInfo = jsonCmdInfo.getJSONObject("BLE_MODULE");
				ctrl = EBleConnectionControlState.fromString(jsonCmdInfo.getString("BLE_CHANNEL_STATE"));
				
				} catch (JSONException e) {}
			
			if(ctrl != null){
			switch (ctrl){
				
				case CONNECTING_END:
					try {
						// A missing or malformed list is only logged; the response is still built
						// with the CONNECTING_END state.
						JSONArray Jlist = jsonCmdInfo.getJSONArray("BLUETOOTH_CHA_LIST");
						mlist = BleConnectionControl.getDiscoveredChaList(Jlist);
						
					} catch (JSONException e1) {
						MyLog.e("BleConnectionControlCommand", "Error: "+ e1.getMessage());
					} break;
					default: break;
				}
				
				
				rVal = new BleConnectionGetStatusResponse(ctrl);
			}
			
			return rVal;
		}
	}
	
	
	/**
	 * Produces {"CMD":"ble_connection_control","PARAM":{"SUB_CMD":subcmd,"DATA":discoveryList}},
	 * or null if a put fails.
	 */
	public static JSONObject createConnectionControlCmdHttp(String subcmd, JSONObject discoveryList) {
		
		JSONObject jsonCmd = new JSONObject();			// create json object command
		JSONObject jsonParam = new JSONObject();			// create json object param
		
		try {
			jsonCmd.put("CMD", CMD_VAL);	// add command to json
			
			jsonParam.put(PARAM_JSON_CMD_TAG, subcmd); 			// add sub command 		to param
			jsonParam.put(DATA_TAG, discoveryList);
			
			jsonCmd.put(PARAM_TAG, jsonParam);			// add param to json

		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		
		return jsonCmd;
	}
	
	
	public static JSONObject createConnectionControlCmdMobile(String subcmd, LYT_BleDeviceObj deviceobj) {
		
		JSONObject jsonCmd = new JSONObject();			// create json object command
		JSONObject jsonParam = new JSONObject();			// create json object param
		
		try {
			jsonCmd.put("CMD", CMD_VAL);	// add command to json
			
			jsonParam.put(PARAM_JSON_CMD_TAG, subcmd); 			// add sub command to param
			// The device is serialized with the most recent protocol version, matching what the
			// central's START_CONNECTING branch parses from DEVICE.
			jsonParam.put(PARAM_DEVICE, deviceobj.ToJsonObj(EProtocolVersion.getRecentVersion()));
			
			jsonCmd.put(PARAM_TAG, jsonParam);			// add param to json

		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		
		return jsonCmd;
	}
	
	
	
	public static JSONObject createConnectionControlCmdMobile(String subcmd) {
		
		JSONObject jsonCmd = new JSONObject();			// create json object command
		JSONObject jsonParam = new JSONObject();			// create json object param
		
		try {
			jsonCmd.put("CMD", CMD_VAL);	// add command to json
			
			jsonParam.put(PARAM_JSON_CMD_TAG, subcmd); 			// add sub command to param
			
			jsonCmd.put(PARAM_TAG, jsonParam);			// add param to json

		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		
		return jsonCmd;
	}
	
	
	/**
	 * Each call first resets to POST, and only get_status switches to GET. Example:
	 * "start_connecting" gives one DEVICEOBJ parameter holding the device JSON, LINK set to
	 * command 48, and POST. An unrecognized description returns an empty list with POST set and
	 * LINK unchanged.
	 */
	public static List<NameValuePair> createConnectionControlCmdParams (String description, LYT_BleDeviceObj device){
		List<NameValuePair> params 			  = new ArrayList<NameValuePair>();
		GET=false;POST=true;
				
		if (description.equals(EConnectionControlCmd.START_CONNECTING.getDescription())){
		
			params.add( new BasicNameValuePair( HttpAPICmdParam.BleStartConnection.DEVICEOBJ.getString(), 
					device.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString()));
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_48_BLE_START_CONNECTION.getString();
		}
		else if(description.equals(EConnectionControlCmd.STOP_CONNECTING.getDescription())){
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_49_BLE_STOP_CONNECTION.getString();
		}
		else if (description.equals(EConnectionControlCmd.GET_STATUS.getDescription())){
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_50_BLE_GET_CONNECTION_STATUS.getString();
			GET=true;POST=false;
		}
		
		return params;
	}
	
	
	/**
	 * Same routing as the overload above, but no device parameter is ever added, so
	 * "start_connecting" yields an empty list.
	 */
	public static List<NameValuePair> createConnectionControlCmdParams (String description){
		List<NameValuePair> params 			  = new ArrayList<NameValuePair>();
		GET=false;POST=true;
				
		if (description.equals(EConnectionControlCmd.START_CONNECTING.getDescription())){

			LINK = ERecognizedHTTPCommands.EHTTP_CMD_48_BLE_START_CONNECTION.getString();
		}
		else if(description.equals(EConnectionControlCmd.STOP_CONNECTING.getDescription())){
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_49_BLE_STOP_CONNECTION.getString();
		}
		else if (description.equals(EConnectionControlCmd.GET_STATUS.getDescription())){
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_50_BLE_GET_CONNECTION_STATUS.getString();
			GET=true;POST=false;
		}
		
		return params;
	}
	
	
	
	/**
	 * True only when RESULT is exactly "OK"; "NO", "busy", any other value, or a missing RESULT
	 * (logged) all give false.
	 */
	public static boolean checkConnectionControlResponseMobile(JSONObject jsonCmdAnswer){
		boolean bRet = false;
		
		try {
			String strResponse = jsonCmdAnswer.getString(ESITO_TAG);
			if( strResponse.compareTo(ESITO_VAL_OK) == 0 ){

				bRet = true;				
			}
			else if( strResponse.compareTo(ESITO_VAL_ERROR) == 0 ){
	
			}
			else if( strResponse.compareTo(ESITO_VAL_BUSY) == 0 ){

			}
		} catch (JSONException e) {
			MyLog.e("BleConnectionCommand", "Error: "+ e.getMessage());
		}
		
		return bRet;
	}
	
	
	
	/**
	 * Returns the CMD_INFO object only on an OK result. A non-OK result, or a missing RESULT or
	 * CMD_INFO (logged), returns null.
	 */
	public static JSONObject checkConnectionControlStatusResponseMobile(JSONObject jsonCmdAnswer){
		JSONObject jsonObj = null;
		
		String strResponse;
		try {
			strResponse = jsonCmdAnswer.getString(ESITO_TAG);

			if( strResponse.compareTo(ESITO_VAL_OK) == 0 ){
				jsonObj = jsonCmdAnswer.getJSONObject(ESITO_VAL_OK_TAG_CMD_INFO_TAG);
			}

			else if( strResponse.compareTo(ESITO_VAL_ERROR) == 0 ){
			}

			else if( strResponse.compareTo(ESITO_VAL_BUSY) == 0 ){
			}
			
		} catch (JSONException e) {
			MyLog.e("BleConnectionCommand", "error: "+ e.getMessage());
		}
		
		return jsonObj;
	}
	
	
	

	@Override
	public boolean checkCommandLoginLevel(ELLoginPwdCheck actualLevel, JSONObject cmd) {
		boolean bRet = false;
		
		// Only the admin level passes; the command contents are not inspected.
		if ( actualLevel.equals(ELLoginPwdCheck.LEVEL_ADMIN) )
			bRet = true;
		
		return bRet;
	}


	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol protocol, EProtocolVersion version) throws LytException {
		
		JSONObject jsonParam = null;
		
		try{
			// Parsed only to turn a missing PARAM into an HTTP 400 LytException; the object is
			// discarded and re-read in the next method.
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		}
		catch(JSONException e){
			throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST, "Param error: The parameter PARAM isn\ufffdt set.");
		}
				
		return BleConnectionControl(jsonCmd, protocol);
	}

	
	/**
	 * Mutates jsonCmd in place and returns it, so the reply echoes CMD and PARAM plus the result
	 * fields. If SUB_CMD is missing, or DEVICE is missing for start_connecting, the exception is
	 * logged before anything is written, and the command comes back without RESULT.
	 */
	private JSONObject BleConnectionControl(JSONObject jsonCmd, LytProtocol protocol) {
		
		BleConnectionControl bleControl =BleConnectionControl.getInstance();
				
		try {
			JSONObject jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
			EConnectionControlCmd econtrol = EConnectionControlCmd.getCommand(jsonParam.getString(PARAM_JSON_CMD_TAG));
			if (econtrol == null)
				econtrol = EConnectionControlCmd.NOCMD;
				// getCommand returns null for any unknown SUB_CMD, which is mapped to NOCMD so
				// that it reaches the default branch;
				// NOCMD and DISCOVERY_SERVICE and CONNECTED fall to default.
				switch (econtrol){
					case START_CONNECTING:{
						LYT_BleDeviceObj jsondevice = new LYT_BleDeviceObj(jsonParam.getJSONObject(PARAM_DEVICE));
						// A false result from the state machine is reported as "busy" with the
						// state-machine-busy message, not as "NO".
						if(bleControl.startConnection(protocol , jsondevice))
							jsonCmd.put(ESITO_TAG, ESITO_VAL_OK );					
						else {
							jsonCmd.put(ESITO_TAG, ESITO_VAL_BUSY );
							jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_STATE_MACHINE_BUSY );
						}
					} break;
				
					
					case STOP_CONNECTING:   {
					
						// Unlike the start branch, a refused stop returns "busy" without an
						// ERROR_MSG.
						if(bleControl.stopConnecting(protocol))
							jsonCmd.put(ESITO_TAG, ESITO_VAL_OK );		
						else
							jsonCmd.put(ESITO_TAG, ESITO_VAL_BUSY);			
					} break;
					
					
					case GET_STATUS:		{
						jsonCmd.put(ESITO_TAG, ESITO_VAL_OK );
						// CMD_INFO carries whatever the singleton reports; clients extract it
						// through checkConnectionControlStatusResponseMobile.
						jsonCmd.put(ESITO_VAL_OK_TAG_CMD_INFO_TAG, bleControl.getCurrentState(protocol) );
					} break;
					
					
					// "NO" makes checkConnectionControlResponseMobile return false on the client.
					default: jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR );
							 jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_BLE_CONNECTION_CMD_ERROR);break;
				}
			} catch (JSONException ee){
					MyLog.e("BleConnectionCommand", "Error: "+ ee.getMessage());
			}
		
		return jsonCmd;
	}
	
	
	

	/**
	 * Reads the shared static flag from the last parameter-builder call; it is false if no builder
	 * has run yet.
	 */
	public boolean isGETAvailable() {
		return GET;
	}

	
	public boolean isPOSTAvailable() {
		return POST;
	}


}
