/*
 * Handles the save_remote_control command on both sides of the link. The static helpers build the
 * request, either as a JSON command whose PARAM object wraps the remote control under
 * REMOTE_CONTROL or as one HTTP form parameter, and they read RESULT from the answer.
 * createResponseCentral takes the same nested object out of an incoming command and stores it
 * through the RemoteControlDbController singleton. It then writes the outcome into that command
 * object and returns the object as the answer.
 */
package com.valnofen.lyt.protocol.commands.irsend;

import android.util.Log;

import com.valnofen.lyt.infraRed.database.RemoteControlDbController;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LytSaveRemoteControl implements LytCommand {
    
    private static final String CMD_VAL = "save_remote_control";
    
    private static final String PARAM_TAG = "PARAM";
    private static final String PARAM_JSON_RC_TAG = "REMOTE_CONTROL";  //contiene l'oggetto rc da salvare in formato json
    private static final String ESITO_TAG = "RESULT";
    private static final String ESITO_VAL_OK = "OK";
    private static final String ESITO_VAL_ERROR = "NO";
    private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
    private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";

    public static String LINK = ERecognizedHTTPCommands.EHTTP_CMD_55_SAVE_REMOTE_CONTROL.getString();

    //crea un comando salva remote control a partire dal parametro json contenente le informazioni sul remote control
    public static JSONObject createSaveRemoteControlCmdMobile(JSONObject rcobj){
    	// Any JSONException while these objects are filled makes the method return null instead of
    	// a partial command, so callers must check for null.
    	JSONObject jsonCmd = new JSONObject();
    	JSONObject jsonParam = new JSONObject();

    	try {
    		jsonCmd.put("CMD", CMD_VAL);

    		/* creo i parametri */
    		jsonParam.put(PARAM_JSON_RC_TAG, rcobj);

    		/* inserisco nella risposta i parametri */
    		jsonCmd.put(PARAM_TAG, jsonParam);
    	} catch (JSONException ex) {
    		Log.e("Lyt_SaveRemoteControl","LytProtocol Exception: " +ex.toString());
    		jsonCmd = null;
    	}
    	return (jsonCmd);           	
    }
    
    
    
    //crea i parametri del comando salva remote control
    public static List<NameValuePair> createSaveRemoteControlCmdParams(JSONObject rcobj){
    	List<NameValuePair> params = new ArrayList<NameValuePair>(); 
        // The whole remote control travels as a single value, its JSON text under the
        // REMOTECONTROL parameter name, so the list holds exactly one pair.
        params.add(new BasicNameValuePair(HttpAPICmdParam.SaveRemoteControl.REMOTECONTROL.getString() , rcobj.toString() ));        

        return params;
    }

    
    @Override
    public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion version) throws LytException {

		JSONObject jsonObject = null;
        
	      /* recupero il tag PARAM */
	      try {
	          // getJSONObject throws when PARAM is missing or is not an object, and both cases
	          // become a 400 error before anything is saved.
	          jsonObject = jsonCmd.getJSONObject(PARAM_TAG);
	       } catch (JSONException ex) { //se non esiste filare
	          throw(new LytException(400, "provide the PARAM tag"));
	       }
	      

        JSONObject jsonprog = null;
        
        try {
        	// The remote control must sit inside PARAM, not at the top level of the command; a
        	// PARAM without it is also rejected with 400.
        	jsonprog = jsonObject.getJSONObject(PARAM_JSON_RC_TAG);
        }
        catch (JSONException e)
        {   //deve esserci l'oggetto json del remote control
        	throw(new LytException(400, "provide the jsonprog"));
        }
        
        // The answer is the request object with RESULT added: OK when the database call reports
        // success, otherwise NO plus a fixed ERROR_MSG, so PARAM is echoed back to the caller.
        if (jsonprog != null)
        {
            /* faccio il salvataggio */
        	try
        	{
	            /* salvo il remote control all'interno del Db */
	            if( saveRemote(jsonprog) == true)
	              jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
	            else
	            {
	              jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
	              jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
	            }
        	}
        	catch (JSONException e1) {
				// A failure while writing the result is logged and rethrown as a LytException that
				// carries only the message, with no status code.
				LYT_Log log = new LYT_Log(LytSaveRemoteControl.class);
				log.print(e1.getMessage());
				throw( new LytException( "errore nel commando: " + e1.getMessage()));
			}
        }
        
        return jsonCmd;
        
	}
    
    

    private boolean saveRemote(JSONObject jsonprog)
    {
    	RemoteControlDbController mdbc = RemoteControlDbController.getInstance();
        // The boolean from addRemoteControl alone decides whether RESULT is OK or NO.
        return mdbc.addRemoteControl(jsonprog);
    }
    
    /**
     * controlla la risposta ricevuta
     * resttuiisce true se ok
     */
    public static boolean checkSaveRemoteContrlResponseMobile(JSONObject jsonCmdAnswer){
    	boolean bRet = false;
    	try {
    		// Only an exact, case-sensitive OK gives true; NO, any other value or a missing RESULT
    		// tag gives false.
    		if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) == 0){
    			bRet = true;
    		}
    	}
    	catch (JSONException e1){
    		bRet = false;
    	}
    	
    	return bRet;
    }


    /**
	 * controlla se il comando sia compatibile con il livello di login
	 */
	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		
		boolean bRet = false;
		// The cmd content is ignored, and access depends only on the login level: any level other
		// than admin or user is refused.
		if (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER)){
			bRet = true;
		}
		
		return bRet;
	}

	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		if (strCmd != null){
			// The match is exact and case-sensitive on save_remote_control, and a null string
			// never matches.
			if (strCmd.compareTo(CMD_VAL) == 0){
				bRet = true;
			}
		}
		return bRet;
	} 
	
	
	@Override
	public boolean isGETAvailable(){
		return false;
	} 

	@Override
	public boolean isPOSTAvailable(){
		return true;
	} 
}
