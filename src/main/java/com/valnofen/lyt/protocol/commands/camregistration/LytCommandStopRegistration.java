/*
 * Handles the stop_registration command, which asks RecImageController to stop recording from one
 * camera, and builds the matching client requests. The public createResponseCentral reads ID and
 * TAG_DEV_TYPE from PARAM and refuses the request with code 400 if either is missing. The private
 * createResponseCentral then calls stopCamRegistration and answers RESULT OK or ERROR.
 * createStopRegistrationCmd builds the JSON request with the same keys, and createRegCmdParams
 * builds the HTTP form version and sets the shared static LINK.
 */
package com.valnofen.lyt.protocol.commands.camregistration;

import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.storageImageNew.RecImageController;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandStopRegistration implements LytCommand {
	private static final String CMD_VAL = "stop_registration";

    private final static String CAPABILITY_TAG = "CAPABILITY";
    public static final String PARAM_TAG = "PARAM";
    public static final String ID_TAG = "ID";
    private static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";

    private static final String ESITO_TAG = "RESULT";
    private static final String ESITO_OK = "OK";
    private static final String ESITO_ERRORE = "ERROR";
    
    /**
     * Static and shared: each createRegCmdParams call sets it to LINK_SET_PROG, the
     * stop-registration HTTP command string.
     */
    public static String LINK = null;
    public static String LINK_SET_PROG = ERecognizedHTTPCommands.EHTTP_CMD_57_STOP_REGISTRATION.getString();

	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;

        if(strCmd!=null){
            if(strCmd.compareTo(CMD_VAL)==0){
                bRet = true;
            }
        }
        return bRet;
	}

	/**
	 * Only admin and user levels may stop a registration; cmd is not consulted.
	 */
	@Override
	public boolean checkCommandLoginLevel(
			com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck actualLevel,
			JSONObject cmd) {
		boolean bRet = false;
        
        if((actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN)) || (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER))) {
            bRet = true;
        }
        return bRet;
	}

	/**
	 * The boolean from stopCamRegistration alone decides between RESULT OK and ERROR in the given
	 * jsoncmd, which is also the return value.
	 */
	private JSONObject createResponseCentral(JSONObject jsoncmd, ConstantValueLYT.LYT_ENTITY_TYPE e, int Id) throws JSONException{
    	
        boolean retV = RecImageController.getInstance().stopCamRegistration(e, Id);
    	
    	
    	if (retV) {
    		//SUCCESSO
            jsoncmd.put(ESITO_TAG, ESITO_OK);
    	}
    	else {
    		//FALLIMENTO
            jsoncmd.put(ESITO_TAG, ESITO_ERRORE);
    	}

        return jsoncmd;
    }

    
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion)
			throws LytException {
		JSONObject jsoncmd = new JSONObject();
        JSONObject jsonParam;
        // Starts at NONE and is overwritten below, or the method throws before using it.
        ConstantValueLYT.LYT_ENTITY_TYPE CameraType=ConstantValueLYT.LYT_ENTITY_TYPE.NONE;
        int cameraID;
		
		try {
            jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
        }
		catch (JSONException ex){
			throw new LytException(400, "Param error: The parameter PARAM isn't set.");
		}

		//controllo parametro - CameraID
		try {
			// The ID is read as a string and then parsed; a missing ID gives a 400 before the type
			// is read.
			cameraID = Integer.valueOf(jsonParam.getString(ID_TAG));
		}
		catch (JSONException ex){
			throw new LytException(400, "Param error: The parameter ID isn\ufffdt set.");
		}
		
		//controllo parametro - type
        try {
			// Read as an integer code, matching the type_code that createStopRegistrationCmd
			// writes.
			CameraType = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(jsonParam.getInt(TAG_DEV_TYPE));
		}
		catch (JSONException ex){
			throw new LytException(400, "Param error: The parameter DEV_TYPE isn\ufffdt set.");
		}
		
		try {
			// A JSONException while writing the answer is printed, and the response object is
			// returned as it stands.
			jsoncmd = createResponseCentral(jsoncmd, CameraType, cameraID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsoncmd;
	}

	
	/**
	 * Writes the ID as a JSON integer and the type as its type_code under PARAM; returns null if
	 * building the JSON fails.
	 */
	public static JSONObject createStopRegistrationCmd(ConstantValueLYT.LYT_ENTITY_TYPE type, int ID){
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        
        try {
            jsonCmd.put("CMD",CMD_VAL);
            jsonParam.put(ID_TAG, ID);
            jsonParam.put(TAG_DEV_TYPE, type.type_code);

            jsonCmd.put(PARAM_TAG,jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: "+e.toString());
            jsonCmd = null;
        }
        return jsonCmd;
    }
	
	
    /**
     * The category is sent as the enum constant's name rather than its type_code, with the ID as
     * decimal text and protocol_version 2.
     */
    public static List<NameValuePair> createRegCmdParams(ConstantValueLYT.LYT_ENTITY_TYPE e, int Id){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair(HttpAPICmdParam.StopRegistration.CATEGORY.getString(), e.name()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.StopRegistration.ID.getString(), Integer.toString(Id)));
		params.add(new BasicNameValuePair("protocol_version", "2"));
        
        LINK = LINK_SET_PROG;
        return params;
    }

	
	/**
	 * Served only over POST, since isPOSTAvailable returns true.
	 */
	@Override
	public boolean isGETAvailable() {
		return false;
	}

	@Override
	public boolean isPOSTAvailable() {
		return true;
	}

	public class LytCommandStartRegistration {}

}
