/*
 * Handles the start_registration command, which asks RecImageController to start recording from
 * one camera, and builds the matching client requests. On the central side, the public
 * createResponseCentral reads ID, FRAME_TAG, INTERVAL_TAG, DURATION_TAG and TAG_DEV_TYPE from
 * PARAM and refuses the request with code 400 at the first one missing. The private
 * createResponseCentral then starts the recording and answers RESULT OK or ERROR.
 * createRegistrationCmd builds the JSON request with those keys, and createRegParams builds the
 * HTTP form version and sets the shared static LINK.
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

public class LytCommandStartRegistration implements LytCommand {
	private static final String CMD_VAL = "start_registration";

    private final static String CAPABILITY_TAG = "CAPABILITY";
    /**
     * The PARAM and ID keys are public, so other code can read or build this command's JSON with
     * the same names.
     */
    public static final String PARAM_TAG = "PARAM";
    public static final String ID_TAG = "ID";
    private static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
    private static final String FRAME_TAG = "FRAME_TAG";
    private static final String INTERVAL_TAG = "INTERVAL_TAG";
    private static final String DURATION_TAG = "DURATION_TAG";

    private static final String ESITO_TAG = "RESULT";
    private static final String ESITO_OK = "OK";
    private static final String ESITO_ERRORE = "ERROR";
    
    public static String LINK = null;
    public static String LINK_SET_PROG = ERecognizedHTTPCommands.EHTTP_CMD_56_START_REGISTRATION.getString();
    
    public boolean checkCommandStringMatch(String strCmd){
        boolean bRet = false;

        if(strCmd!=null){
            if(strCmd.compareTo(CMD_VAL)==0){
                bRet = true;
            }
        }
        return bRet;
    }
    
    /**
     * Only admin and user levels are accepted; the command JSON is not consulted.
     */
    public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd){
        boolean bRet = false;
        
        if((actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN)) || (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER))) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Served only over POST, since isGETAvailable returns false.
     */
    @Override
    public boolean isGETAvailable(){
        return false;
    }
    
    @Override
    public boolean isPOSTAvailable(){
        return true;
    }

    /**
     * Answers RESULT OK when startCamRegistration returns true and ERROR otherwise, writing into
     * and returning the jsoncmd passed in.
     */
    private JSONObject createResponseCentral(JSONObject jsoncmd, ConstantValueLYT.LYT_ENTITY_TYPE e, int Id,
			int frame, int interval, int duration) throws JSONException{
    	
        boolean retV = RecImageController.getInstance().startCamRegistration(e, Id, interval, duration);
    	
    	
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
    
    /**
     * Numbers go in as JSON integers and the type goes in as its type_code, the form the central
     * side reads back with getInt and getLYTtype. Returns null if a JSONException occurs.
     */
    public static JSONObject createRegistrationCmd(ConstantValueLYT.LYT_ENTITY_TYPE type, int ID, int frame,
			int interval, int duration){
        JSONObject jsonCmd = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        try {
            jsonCmd.put("CMD",CMD_VAL);
            jsonParam.put(ID_TAG, ID);
            jsonParam.put(TAG_DEV_TYPE, type.type_code);
            jsonParam.put(FRAME_TAG, frame);
            jsonParam.put(INTERVAL_TAG, interval);
            jsonParam.put(DURATION_TAG, duration);

            jsonCmd.put(PARAM_TAG,jsonParam);
        } catch (JSONException e) {
            System.out.println("LytProtocol Exception: "+e.toString());
            jsonCmd = null;
        }
        return jsonCmd;
    }
        
    /**
     * Unlike the JSON request, the category is sent as the enum constant's name, not its
     * type_code. Each number is sent as decimal text, followed by protocol_version 2. Sets the
     * static LINK to this command's HTTP command string.
     */
    public static List<NameValuePair> createRegParams(ConstantValueLYT.LYT_ENTITY_TYPE e, int Id,
			int frame, int interval, int duration){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair(HttpAPICmdParam.StartRegistration.CATEGORY.getString(), e.name()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.StartRegistration.ID.getString(), Integer.toString(Id)));
		params.add(new BasicNameValuePair(HttpAPICmdParam.StartRegistration.FRAME.getString(), Integer.toString(frame)));
		params.add(new BasicNameValuePair(HttpAPICmdParam.StartRegistration.INTERVAL.getString(), Integer.toString(interval)));
		params.add(new BasicNameValuePair(HttpAPICmdParam.StartRegistration.DURATION.getString(), Integer.toString(duration)));
		params.add(new BasicNameValuePair("protocol_version", "2"));
        
        LINK = LINK_SET_PROG;
        return params;
    }

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion)
			throws LytException {
        JSONObject jsoncmd = new JSONObject();
        JSONObject jsonParam;
        // Starts at NONE but is replaced by the value read below, or the method throws before
        // using it.
        ConstantValueLYT.LYT_ENTITY_TYPE CameraType=ConstantValueLYT.LYT_ENTITY_TYPE.NONE;
        int cameraID, frame, interval, duration;
        
		try {
            jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
        }
		catch (JSONException ex){
			throw new LytException(400, "Param error: The parameter PARAM isn't set.");
		}

		//controllo parametro - CameraID
		try {
			// Each numeric field is read as a string and then parsed. The first missing field ends
			// the method with a 400 naming it, so later fields are not read.
			cameraID = Integer.valueOf(jsonParam.getString(ID_TAG));
		}
		catch (JSONException ex){
			throw new LytException(400, "Param error: The parameter CameraID isn\ufffdt set.");
		}
		
		//controllo parametro - Frame
		try {
			frame = Integer.valueOf(jsonParam.getString(FRAME_TAG));
		}
		catch (JSONException ex){
			throw new LytException(400, "Param error: The parameter frame isn\ufffdt set.");
		}
		
		//controllo parametro - Interval
		try {
			interval = Integer.valueOf(jsonParam.getString(INTERVAL_TAG));
		}
		catch (JSONException ex){
			throw new LytException(400, "Param error: The parameter interval isn\ufffdt set.");
		}
		
		//controllo parametro - Duration
		try {
			duration = Integer.valueOf(jsonParam.getString(DURATION_TAG));
		}
		catch (JSONException ex){
			throw new LytException(400, "Param error: The parameter duration isn\ufffdt set.");
		}
		
		//controllo parametro - type
        try {
			// The type is read as an integer code and turned into an entity type by getLYTtype.
			CameraType = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(jsonParam.getInt(TAG_DEV_TYPE));
		}
		catch (JSONException ex){
			throw new LytException(400, "Param error: The parameter DEV_TYPE isn\ufffdt set.");
		}
		
		try {
			// A JSONException while writing the answer is only printed, and the response object is
			// returned as it stands.
			jsoncmd = createResponseCentral(jsoncmd, CameraType, cameraID, frame, interval, duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsoncmd;
	}
}
