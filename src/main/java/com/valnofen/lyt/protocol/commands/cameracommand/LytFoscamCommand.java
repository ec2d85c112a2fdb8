package com.valnofen.lyt.protocol.commands.cameracommand;

import android.util.Base64;

import com.valnofen.lyt.foscam.streaming.LiveManager;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image Request () Command, fields added to the answer:
	{
		"RESULT": "OK",
		"TAG_IMG": "immagine in base64",
		"VALID": true
	}
 *
 */
public class LytFoscamCommand 
{
	//tag esito
	private static final String ESITO_TAG = "RESULT"; 
	//value esito OK
	private static final String ESITO_VAL_OK = "OK";
	//value esito ERROR
	private static final String ESITO_VAL_ERROR   = "NO";
	//value esito ERROR ERROR MSG
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	
	/**
	 * Image Request () Command
	 */
	static final String IMG_TAG="TAG_IMG";
	/**
	 * The image is sent as Base64 with default line wrapping, so the text holds line breaks.
	 */
	static final String VALID_TAG = "VALID";
		
	/*
	 * Create the answer messagge
	 */
	public JSONObject createResponseCentral( JSONObject jsonCmd, LYT_CapabilityObj cap, int cameraID ) throws JSONException {

		ImageObj img = LiveManager.getIstance().getImage(ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM, cameraID);
		
		// A null image from LiveManager means no frame is available, answered as RESULT "NO".
		if( img != null ){
			
			//ok
			jsonCmd.put( ESITO_TAG, ESITO_VAL_OK );
			String base64 = Base64.encodeToString(img.getData(), Base64.DEFAULT);
			jsonCmd.put( IMG_TAG, base64 );
			jsonCmd.put( VALID_TAG, img.isValid() );
		}
		else{
			
			//error
			jsonCmd.put( ESITO_TAG, ESITO_VAL_ERROR );
			// The error message value is the tag name "ERROR_MSG" itself, not a description.
			jsonCmd.put( ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_TAG );//TODO: usare costante del protocollo
		}
			
		return jsonCmd;
	}

}
