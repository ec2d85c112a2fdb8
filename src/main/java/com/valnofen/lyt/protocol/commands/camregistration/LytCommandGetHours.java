package com.valnofen.lyt.protocol.commands.camregistration;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.storageImageNew.PathCalculator;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LytCommand to get hours from device.
 * <p>
 * <table border="1" width="100%">
 * <tr><th>Operation</th><th>Calling Side</th><th>Request Parameters</th><th>Response Parameters</th></tr>
 * <tr><td>Get hours</td><td>Mobile</td><td>{@code CMD: get_hours,PARAM: {Category,devID}}</td><td>{@code RESULT: ...,ORE: ...}</td></tr>
 * </table>
 *
 */
public class LytCommandGetHours implements LytCommand
{
	// CENTRAL Parameter
	public static final String PARAM_TAG = "PARAM";
	public static final String ID_TAG = "ID";  	
	private static final String TAG_DEV_TYPE= "TAG_DEV_TYPE";
	public static final String DATE_TAG = "DATE_TAG";   
	private static final String ESITO_ORE = "ORE";
	/**
	 * The result key here is "Result", not the "RESULT" used by the other camregistration
	 * commands. createResponseCentral and checkResponseMobile share it, so it cannot change on one
	 * side only.
	 */
	private static final String ESITO_TAG = "Result";
	private static final String CAPABILITY_TAG = "CAPABILITY";

	private static final String ESITO_OK = "OK";
	private static final String ESITO_ERRORE = "ERROR";

	/**
	 * Command name.
	 */
	private static final String CMD_VAL = "get_hours";


	public static String LINK_SET_PROG = ERecognizedHTTPCommands.EHTTP_CMD_58_GET_HOURS.getString();

	/**
	 * Set by createRegParams to the get_hours endpoint. Being static, it holds the last value
	 * assigned on this class, and it is null before any call.
	 */
	public static String LINK;

	//create the answer for send through the server
	private JSONObject createResponseCentral(JSONObject jsoncmd ,ConstantValueLYT.LYT_ENTITY_TYPE e,int Id,String date) throws JSONException{
		// le ore (HH) del giorno date (yyyy-MM-dd) in cui la telecamera ha immagini registrate
		ArrayList<String> retv= PathCalculator.getInstance().getImageTimes(e, Id, date + "-");
		JSONArray list = new JSONArray();
		// Only a null list means ERROR. An empty list still gives OK with an empty ORE array.
		if(retv!=null)
		{
			jsoncmd.put(ESITO_TAG, ESITO_OK);
			for(int i=0 ;i<retv.size();i++){
				list.put(i, retv.get(i));
			}
			jsoncmd.put(ESITO_ORE,list);

		}
		else
		{
			jsoncmd.put(ESITO_TAG, ESITO_ERRORE);	
		}		

		return jsoncmd;
	}

	//controllo la risposta per il mobile.
	//restituisco la lista delle ore, null in caso di errore
	@SuppressWarnings("ucd")
	public static ArrayList<String> checkResponseMobile(JSONObject jsonCmdAnswer) {
		ArrayList<String> ore = new ArrayList<String> ();
		String tmp;
		try {
			// A missing Result key returns null at once, without a stack trace. A non-OK value, or
			// OK without an ORE array, also returns null. An empty ORE array gives an empty list,
			// so "no hours" and "failed" stay distinguishable.
			tmp = jsonCmdAnswer.getString(ESITO_TAG);
		} catch (JSONException e) {
			return null;
		}
		try {
			if(tmp.compareTo(ESITO_OK) == 0){
				JSONArray jOre = jsonCmdAnswer.getJSONArray(ESITO_ORE);
				for(int i=0; i<jOre.length(); i++)
				{
					ore.add(i, jOre.getString(i));
				}
				return ore;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Creata un JSON object contenente il comando
	 * per il comando get_hours
	 * @param type
	 * 		Enum type della data.
	 * @param id
	 * 		Id del device della telecamera
	 * @param date
	 * 		Data di cui si vuole vedere le ore                  
	 * @return {@code JSONObject}
	 * 
	 *  __JSON_Field___________|_Parameter________
	 * 	CMD                    | extrCmdStrCreated
	 * ---------------------------------------------
	 * 	PARAM                  | PARAM
	 * -- CAPABILITY  
	 * -- ID
	 * -- DEV_TYPE    
	 * -- DATE_TAG          
	 */

	public static JSONObject createGetHoursCmd(ConstantValueLYT.LYT_ENTITY_TYPE type, int id,String date)
	{
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try
		{			
			// Imposto il campo CMD
			jsonCmd.put("CMD", CMD_VAL);
			// The central side requires CAPABILITY to be present and parseable but does not use it
			// afterwards, so a placeholder with state NONE is sent.
			LYT_CapabilityObj cap = new LYT_CapabilityObj("Output",LYT_CapabilityObj.ECapabilityName.SIMPLE);
			cap.setSimpleDescription(LYT_ZWDeviceObj.DeviceState.NONE, LYT_ZWDeviceObj.DeviceState.NONE.stateString);
			// Imposto il campo PARAM
			// -- CAPABILITY 
			// -- ID
			// -- DEV_TYPE
			// -- DATE_TAG
			jsonParam.put(CAPABILITY_TAG,cap.ToJsonObject());
			jsonParam.put(ID_TAG, id);
			// DEV_TYPE is sent as the numeric type_code and converted back with getLYTtype.
			jsonParam.put(TAG_DEV_TYPE, type.type_code);
			jsonParam.put(DATE_TAG,date);
			jsonCmd.put(PARAM_TAG, jsonParam);
		}
		catch (JSONException e)
		{
			System.out.println("LytProtocol Exception: "+e.toString());
			jsonCmd = null;
		}		
		return jsonCmd;
	}


	/**
	 * Crea i params da fare invio nel POST json per connessione con server per {@code get_hours}
	 * @param e
	 * 		Enumeratore del tipo di device.
	 * @param Id
	 * 		Id del device
	 * @param date
	 * 		Data di cui si vuole vedere le ore
	 * @return parametri da mandare con il POST
	 * 
	 * GetHours.CATEGORY, Category		
	 * GetHours.ID, devID			
	 * GetHours.DATE, date
	 */
	public static List<NameValuePair> createRegParams(ConstantValueLYT.LYT_ENTITY_TYPE e, int Id,String date )
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Category travels by enum name here, and no protocol_version parameter is added. Ids
		// become decimal strings: Id 7 gives "7".
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetHours.CATEGORY.getString(),e.name()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetHours.ID.getString(),Integer.toString(Id)));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetHours.DATE.getString(),date));

		LINK = LINK_SET_PROG;

		return params;
	}

	//verifico che il comando inviato sia get_hours
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		if (null!=strCmd)
		{
			if ( strCmd.compareTo(CMD_VAL)==0 )
			{
				bRet = true;
			}
		}
		return bRet;
	}

	//ritorno se la tipologia utente che ha inviato valida per ricevere il comando
	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel,
			JSONObject cmd) {
		boolean bRet = false;
		// Solo admin e user possono fare questo comando
		if (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) ||
				actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER))
		{
			bRet = true;
		}
		return bRet;
	}

	//create the answer for send to mobile from central
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol,
			LytProtocol.EProtocolVersion protocolVersion) throws LytException {
		int cameraID = -1;
		String date= null;
		JSONObject jsoncmd = new JSONObject();
		ConstantValueLYT.LYT_ENTITY_TYPE CameraType = ConstantValueLYT.LYT_ENTITY_TYPE.NONE;
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonCmd.getJSONObject(PARAM_TAG);
		} catch (JSONException e) {
			throw new LytException(400, 
					"Param error: The parameter PARAM isn't set.");
		}

		try {
			// The capability is parsed only to validate the request and is then discarded. A
			// missing CAPABILITY, or one whose parse throws JSONException, gives a 400.
			LYT_CapabilityObj cap = new LYT_CapabilityObj(jsonObject.getJSONObject(CAPABILITY_TAG));
		} catch (JSONException e) {
			throw new LytException(400, 
					"Param error: The parameter CAPABILITY isn\ufffdt set.");
		}
		try {
			// ID is read as a string and parsed. A non-numeric value throws NumberFormatException,
			// which is not turned into a 400.
			cameraID = Integer.valueOf(jsonObject.getString(ID_TAG));
		} catch (JSONException e) {
			throw new LytException(400, 
					"Param error: The parameter ID isn\ufffdt set.");
		}

		try {
			CameraType = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(jsonObject.getInt(TAG_DEV_TYPE));
		} catch (JSONException e) {
			throw new LytException(400, 
					"Param error: The parameter DEV_TYPE isn\ufffdt set.");
		}

		try {
			// The date string is passed on unchecked, so an empty or differently formatted date is
			// not rejected here.
			date = jsonObject.getString(DATE_TAG);
		} catch (JSONException e) {
			throw new LytException(400, 
					"Param error: The parameter DEV_TYPE isn\ufffdt set.");
		}

		try {
			// A JSONException while filling the response is only printed, and the partly built
			// object is returned.
			jsoncmd = createResponseCentral(jsoncmd,CameraType,cameraID,date);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsoncmd;
	}

	//verifico il tipo di parametro GET è ammessa
	@Override
	public boolean isGETAvailable() {
		// Served over GET only; POST is refused.
		return true;
	}

	//Verifico tipo di parametro che deve essere POST non ammesso per questo comando
	@Override
	public boolean isPOSTAvailable() {
		
		return false;
	}

}
