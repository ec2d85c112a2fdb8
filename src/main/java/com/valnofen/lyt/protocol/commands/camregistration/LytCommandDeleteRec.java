/*
 * Handles the command that deletes the recordings of a directory, for both the receiving and the
 * sending side. On receipt, checkCommandStringMatch and checkCommandLoginLevel decide whether a
 * request is accepted. createResponseCentral then reads PARAM.DIRECTORY from the POSTed JSON and
 * hands it to a DeleteThread, answering RESULT OK or ERROR according to whether that thread could
 * be started. For sending, createDeleteCmd builds the matching JSON request, and
 * createDeleteParams builds HTTP form parameters while pointing the shared static LINK at the
 * delete-record endpoint.
 */
package com.valnofen.lyt.protocol.commands.camregistration;

import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.storageImage.DeleteThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LytCommand to delete the recordings of a specified directory.
 * <p>
 * <table border="1" width="100%">
 * <tr><th>Operation</th><th>Calling Side</th><th>Request Parameters</th><th>Response Parameters</th></tr>
 * <tr><td>Delete recording</td><td>Mobile</td><td>{@code CMD: delete_command,PARAM: {DIRECTORY}}</td><td>{@code RESULT: ...}</td></tr>
 * </table>
 *
 */
public class LytCommandDeleteRec implements LytCommand
{
	// CENTRAL Parameter
	public static final String PARAM_TAG = "PARAM";
	/**
	 * Response key whose value is ESITO_OK or ESITO_ERRORE.
	 */
	private static final String ESITO_TAG = "RESULT";
	private static final String CAPABILITY_TAG = "CAPABILITY";
	private static final String DIRECTORY_TAG = "DIRECTORY";
	
	private static final String ESITO_OK = "OK";
	private static final String ESITO_ERRORE = "ERROR";

	/**
	 * Command name.
	 */
	private static final String CMD_VAL = "delete_record";

	// Link per comunicare con il central
	public static String LINK_SET_PROG = ERecognizedHTTPCommands.EHTTP_CMD_63_DELETE_RECORD.getString();

	/**
	 * Static, so it is shared by every instance and thread; it stays null until createDeleteParams
	 * first runs and then holds LINK_SET_PROG.
	 */
	public static String LINK;

	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		if (null!=strCmd)
		{
			// Exact, case-sensitive match: "delete_record" is accepted, but "Delete_record" or "
			// delete_record" is not; a null string returns false.
			if ( strCmd.compareTo(CMD_VAL)==0 )
			{
				bRet = true;
			}
		}
		return bRet;
	}

	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel,	JSONObject cmd) {
		boolean bRet = false;
		// Solo admin e user possono fare questo comando
		if (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) ||
				actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER))
		{
			bRet = true;
		}
		return bRet;
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol,
			LytProtocol.EProtocolVersion protocolVersion) throws LytException {
		
		JSONObject jsoncmd = new JSONObject();
		JSONObject jsonObject = null;
		
		try {
			// getJSONObject throws when PARAM is missing or is not an object, and that is reported
			// as a 400 error.
			jsonObject = jsonCmd.getJSONObject(PARAM_TAG);
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter PARAM isn't set.");
		}
		
		String directory = null;
		try {
			// A missing DIRECTORY is reported as a 400 error before any deletion is started.
			directory = jsonObject.getString(DIRECTORY_TAG);
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter ID isn\ufffdt set.");
		}
		
		// If put fails, the exception is only printed and the empty object is returned without a
		// RESULT key.
		try {
			jsoncmd = createResponceCentral(jsoncmd,directory);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsoncmd;
	}

	@Override
	public boolean isGETAvailable() {
		return false;
	}

	@Override
	public boolean isPOSTAvailable() {
		return true;
	}
	
	//Create the answer for send through the server
	private JSONObject createResponceCentral(JSONObject jsonCmd,String directory) throws JSONException
	{						
		// Whether each call gets a new thread depends on DeleteThread.getInstance; start runs the
		// deletion asynchronously, so OK only means it was launched, not that it finished.
		Thread t = DeleteThread.getInstance(directory);
		boolean rval = true;
		try{
			t.start();
		} catch (IllegalStateException e){
			rval = false;
		}
		if(rval){
			jsonCmd.put(ESITO_TAG, ESITO_OK);
		}
		else{
			jsonCmd.put(ESITO_TAG, ESITO_ERRORE);
		} 
		
		return jsonCmd;
	}
	
	/**
	 * Creata un JSON object contenente il comando inviato da mobile
	 * per il comando DELETE
	 * @param directory
	 * 		Path del file da cancellare
	 * @return {@code JSONObject}
	 * 
	 * 
	 * __JSON_Field___________|_Parameter________
	 * CMD                    | extrCmdStrCreated
	 * ---------------------------------------------
	 * PARAM                  | PARAM
	 * -- DIRECTORY     	  | path del file da cancellare
	 * 
	 */
	public static JSONObject createDeleteCmd(String directory)
	{
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try
		{			
			// Imposto il campo CMD
			jsonCmd.put("CMD", CMD_VAL);
			
			// Imposto il campo PARAM
			// -- DIRECTORY
			jsonParam.put(DIRECTORY_TAG, directory);
			// Gives a request such as {"CMD":"delete_record","PARAM":{"DIRECTORY":"rec/cam1"}},
			// which is the shape createResponseCentral reads.
			jsonCmd.put(PARAM_TAG, jsonParam);
		}
		catch (JSONException e)
		{
			System.out.println("LytProtocol Exception: "+e.toString());
			// Callers get null instead of a partially built command when a put fails.
			jsonCmd = null;
		}		
		return jsonCmd;
	}
	

	public static List<NameValuePair> createDeleteParams(String directory)
	{	// Creo la lista dei parametri
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(HttpAPICmdParam.DeleteRecording.DIRECTORY.getString(),directory));
		// Every request built here declares protocol version "2".
		params.add(new BasicNameValuePair("protocol_version","2"));
		// Assigning the shared LINK is a side effect, so this method must run before LINK is read
		// for this request.
		LINK = LINK_SET_PROG;
		return params;
	}

}
