/*
 * Implements the get_next_image command, which fetches the image that follows a given one in a
 * camera recording. A client builds the request with createGetNextImage as JSON, or with
 * createRegParams as HTTP parameters, naming the camera, its type, the recording id and the
 * previous image. The central side's public createResponseCentral checks those fields and asks
 * PathCalculator.getNextImage for the image. It replies with the image bytes in Base64 plus the
 * image's name and type. checkResponseMobile decodes that reply into an ImageObj. Unlike
 * get_minutes, no CAPABILITY field is sent or checked.
 */
package com.valnofen.lyt.protocol.commands.camregistration;

import android.util.Base64;

import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.storageImageNew.PathCalculator;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandGetNextImage implements LytCommand {

	private static final String CMD_VAL = "get_next_image";
	
	public static final String PARAM_TAG="PARAM";
	public static final String ID_TAG="ID";
	private static final String TAG_DEV_TYPE="TAG_DEV_TYPE";
	public static final String REC_ID_TAG="REC_ID_TAG";
	private static final String NOME_IMMAGINE="NOME";
	public static final String PREV_TAG="PREV_TAG";
	private static final String TYPE_IMMAGINE = "TYPE_IMMAGINE";
	
	/**
	 * The key is the uppercase RESULT here but Result in get_minutes, so each reply must be parsed
	 * by its own command's checkResponseMobile.
	 */
	private static final String ESITO_TAG = "RESULT";
	private static final String ESITO_OK="OK";
	private static final String ESITO_ERRORE = "ERROR";
	private static final String ESITO_IMMAGINE="IMMAGINE";
	private static final String CAPABILITY_TAG="CAPABILITY";

	/**
	 * Read only when ConnectionByServer is set; if the key is then absent, getInt throws and
	 * checkResponseMobile returns null.
	 */
	private static final String DURATION = "IMG_TIME_FROM_NEXT";
	
	public static String LINK;
	public static String LINK_SET_PROG = ERecognizedHTTPCommands.EHTTP_CMD_61_GET_NEXT_IMAGE.getString();
	
	
	public LytCommandGetNextImage()
	{

	}
	
	/**
	 * A null ImageObj produces only RESULT set to ERROR. Otherwise the image bytes are
	 * Base64-encoded with DEFAULT flags: every 3 bytes become 4 characters, so 300 bytes give 400
	 * characters before line breaks. The client decodes them with the same flags.
	 */
	private JSONObject createResponseCentral(JSONObject jsoncmd, LYT_ENTITY_TYPE e, int Id, int recID, String prev) throws JSONException
	{
		ImageObj retvb;
		retvb = PathCalculator.getInstance().getNextImage(e, Id, recID, prev);

		if(retvb!=null)
		{	
			jsoncmd.put(ESITO_TAG, ESITO_OK);
			jsoncmd.put(ESITO_IMMAGINE, Base64.encodeToString(retvb.getData(), Base64.DEFAULT));
			jsoncmd.put(NOME_IMMAGINE, retvb.getId());
			jsoncmd.put(TYPE_IMMAGINE, retvb.getType());
			
		} else {
			jsoncmd.put(ESITO_TAG, ESITO_ERRORE);
		}
		return jsoncmd;
	}
	
	/**
	 * Returns null when RESULT is missing or not OK, or when any image field is missing; otherwise
	 * it returns an ImageObj built from the type, name and decoded bytes.
	 */
	public static ImageObj checkResponseMobile(JSONObject jsonCmdAnswer)
	{
		String esito;
		try {
			esito = jsonCmdAnswer.getString(ESITO_TAG);
			if(esito.compareTo(ESITO_OK)==0)
			{
				// Over a server connection the last argument comes from the reply; on a direct
				// connection it is fixed at 0.
				if( ConstantValueLYT.ConnectionByServer)
					return new ImageObj(jsonCmdAnswer.getString(TYPE_IMMAGINE), jsonCmdAnswer.getString(NOME_IMMAGINE), Base64.decode(jsonCmdAnswer.getString(ESITO_IMMAGINE), Base64.DEFAULT), true, jsonCmdAnswer.getInt(DURATION));
				else
					return new ImageObj(jsonCmdAnswer.getString(TYPE_IMMAGINE), jsonCmdAnswer.getString(NOME_IMMAGINE), Base64.decode(jsonCmdAnswer.getString(ESITO_IMMAGINE), Base64.DEFAULT), true, 0);
			}
		}catch (JSONException j) {
			return null;
		}
		return null;
	}
	
	/**
	 * If prev is null, org.json's put removes PREV_TAG instead of storing it, and the central side
	 * then answers with LytException 400.
	 */
	public static JSONObject createGetNextImage(LYT_ENTITY_TYPE type, int id, int recID, String prev  )
	{
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(ID_TAG, id);
			jsonParam.put(TAG_DEV_TYPE, type.type_code);
			jsonParam.put(REC_ID_TAG, recID);
			jsonParam.put(PREV_TAG, prev);
			
			jsonCmd.put(PARAM_TAG, jsonParam);
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: "+ e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}
	
	/**
	 * protocol_version is always sent as "2"; recID goes as decimal text. Like the JSON form, this
	 * sets the static LINK.
	 */
	public static List<NameValuePair> createRegParams(LYT_ENTITY_TYPE e, int Id, int recID, String prev)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetNextImage.CATEGORY.getString(), e.name()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetNextImage.ID.getString(), Integer.toString(Id)));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetNextImage.RECID.getString(), Integer.toString(recID)));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetNextImage.PREVIOUS.getString(), prev));
		params.add(new BasicNameValuePair("protocol_version", "2"));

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
		
		if( actualLevel.equals(ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(ELLoginPwdCheck.LEVEL_USER) )
			bRet = true;
		return bRet;
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, EProtocolVersion protocolVersion) throws LytException {
		JSONObject jsoncmd = new JSONObject();
		LYT_ENTITY_TYPE type = LYT_ENTITY_TYPE.NONE;
		int cameraID;
		int recid;
		String prev;
		JSONObject jsonParam;
		try {
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter " + PARAM_TAG + " isn't set.");
		}
		try{
			// The ID arrives as an int from createGetNextImage; getString yields its text and
			// valueOf parses it back.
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
			// getInt also accepts a numeric string, so "5" and 5 both give 5.
			recid = jsonParam.getInt(REC_ID_TAG);
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter DEV_TYPE isn\ufffdt set.");
		}
		try{
			prev = jsonParam.getString(PREV_TAG);
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter DEV_TYPE isn\ufffdt set.");
		}
		
		try {
			// The result goes into a new object, not into the request.
			jsoncmd = createResponseCentral(jsoncmd, type, cameraID, recid, prev);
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
	
	@Override
	public boolean isPOSTAvailable() {
		return false;
	}
}
