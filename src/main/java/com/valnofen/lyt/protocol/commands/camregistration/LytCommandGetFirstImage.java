package com.valnofen.lyt.protocol.commands.camregistration;

import android.util.Base64;

import com.valnofen.lyt.objects.entities.ImageObj;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LytCommand to get the first image of a recording from device.
 * <p>
 * <table border="1" width="100%">
 * <tr><th>Operation</th><th>Calling Side</th><th>Request Parameters</th><th>Response Parameters</th></tr>
 * <tr><td>Get first image</td><td>Mobile</td><td>{@code CMD: get_first_image,PARAM: {ID,TAG_DEV_TYPE,REC_ID_TAG}}</td><td>{@code RESULT: ...,IMMAGINE: ...,NOME: ...,TYPE_IMMAGINE: ...}</td></tr>
 * </table>
 *
 */
public class LytCommandGetFirstImage implements LytCommand
{
	// CENTRAL Parameter
	public static final String PARAM_TAG = "PARAM";
	public static final String ID_TAG = "ID";
	public static final String REC_ID_TAG = "REC_ID_TAG";   
	private static final String TAG_DEV_TYPE= "TAG_DEV_TYPE";
	
	private static final String TYPE_IMMAGINE = "TYPE_IMMAGINE";
	private static final String ESITO_TAG = "RESULT";
	private static final String NOME_IMMAGINE = "NOME";
	private static final String ESITO_IMMAGINE = "IMMAGINE";
	private static final String ESITO_OK = "OK";
	private static final String ESITO_ERRORE = "ERROR";
	private static final String DURATION	= "IMG_TIME_FROM_NEXT";
	private static final String CAPABILITY_TAG = "CAPABILITY";

	/**
	 * Command name.
	 */
	private static final String CMD_VAL = "get_first_image";


	public static String LINK_SET_PROG = ERecognizedHTTPCommands.EHTTP_CMD_60_GET_FIRST_IMAGE.getString();

	/**
	 * Set by createRegParams to the get_first_image endpoint. Being static, it holds whatever the
	 * last call on this class assigned, and it is null before any call.
	 */
	public static String LINK;

	private JSONObject createResponseCentral(JSONObject jsoncmd ,ConstantValueLYT.LYT_ENTITY_TYPE e,int Id, int recID) throws JSONException{

		// A null image is the only failure signal. RESULT becomes ERROR and no image fields are
		// added.
		ImageObj retvb = PathCalculator.getInstance().getFirstImage(e, Id, recID);
		if(retvb != null){
			jsoncmd.put(ESITO_TAG, ESITO_OK);
			// Base64.DEFAULT is used here and also by checkResponseMobile when decoding, so the
			// flags must change on both sides together.
			jsoncmd.put(ESITO_IMMAGINE, Base64.encodeToString(retvb.getData(),Base64.DEFAULT));
			// NOME is filled from the image's id.
			jsoncmd.put(NOME_IMMAGINE, retvb.getId());
			jsoncmd.put(TYPE_IMMAGINE, retvb.getType());
		}
		else{
			jsoncmd.put(ESITO_TAG, ESITO_ERRORE);

		}
		return jsoncmd;
	}


	//controllo la risposta per il mobile.
	//restituisco l'immagine, null in caso di errore
	@SuppressWarnings("ucd")
	public static ImageObj checkResponseMobile(JSONObject jsonCmdAnswer) {
		try {
			//controllo che result sia ok.
			if(jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_OK) == 0){
				ImageObj ret;
				// Only server connections read IMG_TIME_FROM_NEXT. The central response built in
				// this class never writes it, so direct answers use 0.
				if(ConstantValueLYT.ConnectionByServer)
					ret = new ImageObj(jsonCmdAnswer.getString(TYPE_IMMAGINE),jsonCmdAnswer.getString(NOME_IMMAGINE), 
							Base64.decode(jsonCmdAnswer.getString(ESITO_IMMAGINE), Base64.DEFAULT), true, jsonCmdAnswer.getInt(DURATION));
				else
					ret = new ImageObj(jsonCmdAnswer.getString(TYPE_IMMAGINE),jsonCmdAnswer.getString(NOME_IMMAGINE), 
							Base64.decode(jsonCmdAnswer.getString(ESITO_IMMAGINE), Base64.DEFAULT), true, 0);
				return ret;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	/*
	 * @param 
	 * type
	 * 		Enumeratore del tipo di data che vogliamo visualizzare.
	 * 
	 * @return {@code JSONObject}
	 * 
	 *  __JSON_Field___________|_Parameter________
	 * 	CMD                    | extrCmdStrCreated
	 * ---------------------------------------------
	 * 	PARAM                  | PARAM
	 * -- ID
	 * -- DEV_TYPE    
	 * -- recID      
	 */
	public static JSONObject createGetFirstImage(ConstantValueLYT.LYT_ENTITY_TYPE type, int id, int recID){
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try
		{			
			// Imposto il campo CMD
			jsonCmd.put("CMD", CMD_VAL);

			// Imposto il campo PARAM
			// -- ID
			// -- DEV_TYPE
			// -- recID
			jsonParam.put(ID_TAG, id);
			// The device type travels as its numeric type_code, which the central side turns back
			// into the enum with getLYTtype.
			jsonParam.put(TAG_DEV_TYPE, type.type_code);
			jsonParam.put(REC_ID_TAG, recID);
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
	 * Crea i params da fare invio nel POST json per connessione con server per {@code get_first_image}
	 * @param e
	 * 		Enumeratore del tipo di device.
	 * @param Id
	 * 		Id del device
	 * @param recId
	 * 		Id della registrazione
	 * @return parametri da mandare con il POST
	 * 
	 * GetFirstImage.CATEGORY, Category		
	 * GetFirstImage.ID, devID			
	 * GetFirstImage.RECID, recId
	 */
	public static List<NameValuePair> createRegParams(ConstantValueLYT.LYT_ENTITY_TYPE e, int Id, int recId)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Here the category is sent by enum name, not by type_code as in the JSON command. Ids
		// become decimal strings: Id 12 and recId 3 give "12" and "3".
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetFirstImage.CATEGORY.getString(),e.name()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetFirstImage.ID.getString(),Integer.toString(Id)));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetFirstImage.RECID.getString(),Integer.toString(recId)));
		// The get_first_image params carry protocol_version "2", which the get_hours params do
		// not.
		params.add(new BasicNameValuePair("protocol_version","2"));
		LINK = LINK_SET_PROG;

		return params;
	}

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


	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol,
			LytProtocol.EProtocolVersion protocolVersion) throws LytException {

		int cameraID = -1;
		int recID = -1;
		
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
			// ID is read as a string and parsed, and getString also accepts the int written by
			// createGetFirstImage. A non-numeric value throws NumberFormatException, which this
			// catch does not turn into a 400.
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
			recID = jsonObject.getInt(REC_ID_TAG);
		} catch (JSONException e) {
			throw new LytException(400, 
					"Param error: The parameter DEV_TYPE isn\ufffdt set.");
		}

		try {
			// A JSONException while filling the response is only printed, and the partly built
			// object is still returned.
			jsoncmd = createResponseCentral(jsoncmd,CameraType,cameraID,recID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsoncmd;
	}

	@Override
	public boolean isGETAvailable() {
		// Served over GET only; POST is refused.
		return true;
	}

	/**
	 * Parametro non Ammesso per il comando 
	 */
	@Override
	public boolean isPOSTAvailable() {
		return false;
	}
}
