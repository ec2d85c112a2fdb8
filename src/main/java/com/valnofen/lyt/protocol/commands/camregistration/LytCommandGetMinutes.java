/*
 * Implements the get_minutes command on both sides of the link. A client builds it with
 * createGetMinutesCmd as JSON, or with createRegParams as HTTP parameters. The central side's
 * public createResponseCentral checks the PARAM fields and asks PathCalculator which minutes of
 * one date and hour hold camera images. checkResponseMobile turns that reply back into a list of
 * strings. Both sides rely on the shared tag constants, and createRegParams also writes the static
 * LINK as a side effect.
 */
package com.valnofen.lyt.protocol.commands.camregistration;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj.DeviceState;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.storageImageNew.PathCalculator;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandGetMinutes implements LytCommand {

	/**
	 * Command name: createGetMinutesCmd writes it under CMD and checkCommandStringMatch compares
	 * incoming names against it.
	 */
	private static final String CMD_VAL = "get_minutes";
	
	public static final String PARAM_TAG="PARAM";
	public static final String ID_TAG="ID";
	private static final String TAG_DEV_TYPE="TAG_DEV_TYPE";
	private static final String CAPABILITY_TAG="CAPABILITY";
	public static final String DATE_TAG = "DATE_TAG";
	public static final String HOUR_TAG = "HOUR_TAG";

	/**
	 * The reply key holds OK or ERROR; the ORE array is present only with OK.
	 */
	private static final String ESITO_TAG = "Result";
	private static final String ESITO_OK="OK";
	private static final String ESITO_ERRORE = "ERROR";
	private static final String ESITO_ORE="ORE";


	
	/**
	 * Static and shared by every instance; in this class it is set only by createRegParams, so it
	 * stays null until that runs.
	 */
	public static String LINK;
	public static String LINK_SET_PROG = ERecognizedHTTPCommands.EHTTP_CMD_59_GET_MINUTES.getString();
	
	
	public LytCommandGetMinutes()
	{

	}
	
	/**
	 * Fills the given object in place: a null list from PathCalculator gives ERROR with no ORE
	 * key, while an empty list gives OK with an empty array, so "no images" and "failure" stay
	 * distinct.
	 */
	private JSONObject createResponseCentral(JSONObject jsoncmd, LYT_ENTITY_TYPE e, int Id, String date, String hour ) throws JSONException
	{
		// the minutes (mm) of the given day (yyyy-MM-dd) and hour (HH) that hold recorded images of the camera
		ArrayList<String> retv = PathCalculator.getInstance().getImageTimes(e, Id, date + "-" + hour + "-");
		JSONArray array = new JSONArray(); 
		if(retv!=null){
			jsoncmd.put(ESITO_TAG, ESITO_OK);
			for(int i=0; i<retv.size() ;i++)
			{
				// Positions are kept, so the array follows the order PathCalculator returned.
				array.put(i, retv.get(i));
			}
			jsoncmd.put(ESITO_ORE, array);
			return jsoncmd;
			
		} else {
			jsoncmd.put(ESITO_TAG, ESITO_ERRORE);
			return jsoncmd;
		}
	}
	
	/**
	 * Returns null when Result is missing, is not OK, or ORE is missing or malformed; otherwise
	 * returns a list that may be empty.
	 */
	public static ArrayList<String> checkResponseMobile(JSONObject jsonCmdAnswer)
	{
		String esito;
		JSONArray jMinuti;
		ArrayList<String> minuti = new ArrayList<>();
		try {
			esito = jsonCmdAnswer.getString(ESITO_TAG);
		} catch (JSONException e1) {
			return null;
		}
		// compareTo equal to zero is an exact, case-sensitive match, so ERROR or any other value
		// falls through to null.
		if(esito.compareTo(ESITO_OK)==0)
		{
			try {
				jMinuti = jsonCmdAnswer.getJSONArray(ESITO_ORE);
				for(int i=0;i<jMinuti.length();i++)
				{
					minuti.add(i, jMinuti.getString(i));
				}
				return minuti;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns null if any put fails, so callers must check before sending.
	 */
	public static JSONObject createGetMinutesCmd(LYT_ENTITY_TYPE type, int id, String date, String hour )
	{
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);
			// The central side only checks that CAPABILITY parses into an LYT_CapabilityObj and
			// then discards it, so this fixed placeholder is enough to get past that check.
			LYT_CapabilityObj cap = new LYT_CapabilityObj("Output", ECapabilityName.SIMPLE);
			cap.setSimpleDescription(DeviceState.NONE, DeviceState.NONE.stateString);
			jsonParam.put(CAPABILITY_TAG, cap.ToJsonObject());
			jsonParam.put(ID_TAG, id);
			jsonParam.put(TAG_DEV_TYPE, type.type_code);
			jsonParam.put(DATE_TAG, date);
			jsonParam.put(HOUR_TAG, hour);
			jsonCmd.put(PARAM_TAG, jsonParam);
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: "+ e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}
	
	/**
	 * Sends the category as the enum name, whereas the JSON command sends type_code; the names for
	 * category, id and date come from GetHours and only the hour name from GetMinutes.
	 */
	public static List<NameValuePair> createRegParams(LYT_ENTITY_TYPE e, int Id, String date, String hour)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetHours.CATEGORY.getString(), e.name()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetHours.ID.getString(), Integer.toString(Id)));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetHours.DATE.getString(), date));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetMinutes.HOUR.getString(), hour));

		LINK = LINK_SET_PROG;
		return params;
	}

	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		if( strCmd != null)
		{
			if (strCmd.compareTo(CMD_VAL) == 0)
			{
				bRet = true;
			}
		}
		return bRet;		
	}

	@Override
	public boolean checkCommandLoginLevel(ELLoginPwdCheck actualLevel,
			JSONObject cmd) {
		
		boolean bRet = false;
		
		// Only ADMIN and USER pass; actualLevel must not be null, since equals is called on it.
		if( actualLevel.equals(ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(ELLoginPwdCheck.LEVEL_USER) )
			bRet = true;
		return bRet;
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, EProtocolVersion protocolVersion) throws LytException {
		JSONObject jsoncmd = new JSONObject();
		LYT_ENTITY_TYPE type = LYT_ENTITY_TYPE.NONE;
		int cameraID;
		String date;
		String hour;
		JSONObject jsonParam;
		try {
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter " + PARAM_TAG + " isn't set.");
		}
		try {
			new LYT_CapabilityObj(jsonParam.getJSONObject(CAPABILITY_TAG));
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter " + CAPABILITY_TAG + " isn\ufffdt set.");
		}
		try{
			// createGetMinutesCmd puts ID as an int; getString returns its text, which valueOf
			// parses back. A non-numeric value throws NumberFormatException rather than
			// LytException.
			cameraID = Integer.valueOf(jsonParam.getString(ID_TAG));
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter " + ID_TAG + " isn\ufffdt set.");
		}
		try{
			type = LYT_ENTITY_TYPE.getLYTtype(jsonParam.getInt(TAG_DEV_TYPE));
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter DEV_TYPE isn\ufffdt set.");
		}
		try{
			date = jsonParam.getString(DATE_TAG);
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter DEV_TYPE isn\ufffdt set.");
		}
		try{
			hour = jsonParam.getString(HOUR_TAG);
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter DEV_TYPE isn\ufffdt set.");
		}
		
		try {
			// The reply is built into a new object, not into the request.
			jsoncmd = createResponseCentral(jsoncmd, type, cameraID, date, hour);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsoncmd;
	}

	@Override
	public boolean isGETAvailable() {
		// Served over GET only; isPOSTAvailable refuses POST.
		return true;
	}
	
	@Override
	public boolean isPOSTAvailable() {
		return false;
	}
}
