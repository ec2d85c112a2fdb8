/*
 * Handles the "change_password" command exchanged as JSON between a mobile client and the central
 * side. The mobile side builds the request, either as JSON or as HTTP name/value pairs, and later
 * reads the answer's RESULT. The central side parses PARAM and checks that the password type is
 * known and both passwords are non-empty. It then verifies the current local password through the
 * password database singleton and stores the new master or local password. RESULT (and ERROR_MSG
 * on failure) are written back into the very JSON object it received. Only the admin login level
 * may run it, and only over POST.
 */
package com.valnofen.lyt.protocol.commands.changepassword;

import com.valnofen.lyt.password.database.passwordDbController;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandChangePassword implements LytCommand{

	/**
	 * Public route string for this command, taken from the shared recognized-commands enum.
	 */
	public static String LINK = ERecognizedHTTPCommands.EHTTPCMD_05_CHANGE_PASSWORD.getString();

	/**
	 * Written under "CMD" when building a request and matched exactly, case-sensitively, by
	 * checkCommandStringMatch.
	 */
	private static final String			CMD_VAL						= "change_password";
	
	/**
	 * Esito field identifier.
	 */
	private static final String			ESITO_TAG					= "RESULT";

	/**
	 * Value to use when whole command effect was succesfully.
	 */
	private static final String			ESITO_VAL_OK				= "OK";
	/**
	 * Value to use when whole command effect was unsuccesfully.
	 * <p>
	 * It is general, then when generate a returning negative JSON message, it is needed to specify with <code>ERROR_MSG</code>
	 * the more specific error that occurs.
	 */
	private static final String			ESITO_VAL_ERROR				= "NO";
	/**
	 * Key of the detail message added next to RESULT = NO; its value is one of the error strings
	 * below.
	 */
	private static final String			ESITO_VAL_ERROR_ERROR_MSG_TAG				= "ERROR_MSG";
	/**
	 * Valid login has not been done before command or wrong password has been specified.
	 */
	private static final String ESITO_VAL_ERROR_ERROR_LOGIN = "Login has not been done";
	/**
	 * Sent when doChangePassword returns false, that is when the local password does not verify or
	 * the store call reports failure.
	 */
	private static final String			ESITO_VAL_ERROR_PASSWORD						= "Password error";
	/**
	 * Sent when the password type is unknown or either password is an empty string.
	 */
	private static final String			ESITO_VAL_ERROR_WRONG_PARAM						= "Wrong parameter";
	
	/**
	 * Request layout:
	 * {"CMD":"change_password","PARAM":{"PASSWORD_TYPE":"master"|"local","LOCAL_PASSWORD":…,"NEW_PASSWORD":…}}.
	 */
	private static final String		PARAM_TAG					= "PARAM";
	private static final String		PARAM_PASSWORD_TYPE_TAG		= "PASSWORD_TYPE";
	private static final String		PARAM_PASSWORD_TYPE_VAL_MASTER		= "master";
	private static final String		PARAM_PASSWORD_TYPE_VAL_LOCAL		= "local";
	private static final String		PARAM_LOCAL_PASSWORD_TAG			= "LOCAL_PASSWORD";
	private static final String		PARAM_NEW_PASSWORD_TAG				= "NEW_PASSWORD";
	
	/**
	 * Wire value of PASSWORD_TYPE, which selects which stored password is replaced.
	 */
	public static enum EChangePasswordType
	{
		PWD_MASTER		(PARAM_PASSWORD_TYPE_VAL_MASTER),
		PWD_LOCAL		(PARAM_PASSWORD_TYPE_VAL_LOCAL);
		
		private String	str;
		
		private EChangePasswordType(String str)
		{
			this.str = str;
		}
		
		String	getString()
		{
			return new String(str);
		}
		
		
		/**
		 * Exact, case-sensitive lookup: "master" gives PWD_MASTER, while "Master" or null gives
		 * null, which createResponseCentral answers as a wrong parameter.
		 */
		public static EChangePasswordType	getPwdTypeE(String str)
		{
			EChangePasswordType	found = null;
			if(str != null)
			{
				for(EChangePasswordType type : EChangePasswordType.values())
				{
					if(str.compareTo(type.getString()) == 0)
					{
						found = type;
						break;
					}
				}
			}
			return found;
		}
	}
	
	
	//------------------------------------------------------
	//------------------------------------------------------
	@Override
	public boolean checkCommandStringMatch(String strCmd) {

		boolean 		bRet = false;

		if (strCmd != null){
			if (strCmd.compareTo(CMD_VAL) == 0){
				bRet = true;
			}
		}

		return bRet;
	}
	
	//------------------------------------------------------
	//------------------------------------------------------
	public static JSONObject createChangePasswordCmdMobile(
		EChangePasswordType eType,
		String localPwd,
		String newPwd
		)
	{
		// eType must be non-null because its string is read directly; on JSONException the method
		// returns null instead of a partial command, so callers must check for null.
		JSONObject jsonCmd= new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try
		{
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_PASSWORD_TYPE_TAG, eType.getString());
			jsonParam.put(PARAM_LOCAL_PASSWORD_TAG, localPwd);
			jsonParam.put(PARAM_NEW_PASSWORD_TAG, newPwd);
			jsonCmd.put(PARAM_TAG, jsonParam);
		}
		catch(JSONException e)
		{
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		
		return jsonCmd;		
	}
	
	/**
	 * you can use this method to get the params need to complete the request to change the user password from mobile to central
	 * @param ePwdType
	 * @param localPwd
	 * @param newPwd
	 * @return
	 */
	public static List<NameValuePair> createChangePasswordCmdParams(
			EChangePasswordType ePwdType,
			String localPwd,
			String newPwd
			) {
		// HTTP form variant of the same request; keys come from HttpAPICmdParam rather than the
		// JSON tag constants of this class.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(HttpAPICmdParam.ChangePassword.PASSWORD_TYPE.getString(),ePwdType.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.ChangePassword.LOCAL_PASSWORD.getString(),localPwd));
		params.add(new BasicNameValuePair(HttpAPICmdParam.ChangePassword.NEW_PASSWORD.getString(),newPwd));
		return params;
	}

	//------------------------------------------------------
	//------------------------------------------------------
	@Override
	public JSONObject createResponseCentral(
		JSONObject 							jsonCmd,
		LytProtocol 						protocol,
		LytProtocol.EProtocolVersion             protocolVersion) throws LytException{

		try{
			// A missing PARAM or missing field throws JSONException, which becomes a LytException
			// below, so such requests get no NO answer.
			JSONObject jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
			
			EChangePasswordType	eType = EChangePasswordType.getPwdTypeE(jsonParam.getString(PARAM_PASSWORD_TYPE_TAG));
			String				localPwd = jsonParam.getString(PARAM_LOCAL_PASSWORD_TAG);
			String 				newPwd = jsonParam.getString(PARAM_NEW_PASSWORD_TAG);
			
			if(
					(eType == null) ||
					(localPwd.length() == 0) ||
					(newPwd.length() == 0)
					)
			{
				// The answer is the received object with RESULT and ERROR_MSG added; PARAM is left
				// in place.
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,ESITO_VAL_ERROR_WRONG_PARAM);
				
				
			}
			else
			{
			/* Check result and build return message */
				if(doChangePassword(eType, localPwd, newPwd))
				{
					jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
				}
				else
				{
					jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
					jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_PASSWORD);
				}
			}

		}
		catch(JSONException e)
		{
			// Wraps every JSON error, including a failing put, into the protocol's exception type.
			throw new LytException("errore nel commando: " + e.getMessage());
		}

		return jsonCmd;
	}

	//------------------------------------------------------
	//------------------------------------------------------
	public static boolean checkChangePasswordResponseMobile(
		JSONObject jsonCmdAnswer
		)
	{
		// True only for RESULT exactly "OK"; a missing RESULT or any other value yields false.
		boolean bRet = false;
		
		try {
			if(jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) == 0){
				bRet = true;
			}
		}
		catch (JSONException e)
		{
			bRet = false;
		}
		
		return bRet;
	}
	
	//------------------------------------------------------
	//------------------------------------------------------
	private boolean doChangePassword(
			EChangePasswordType	eType,
			String				localPwd,
			String				newPwd
			)
	{
		boolean bRet = false;
		// Both branches require the current local password to verify first; only then is the new
		// value stored as master or local password.
		passwordDbController pwdController = passwordDbController.getInstance();
		switch(eType)
		{
		case PWD_MASTER:
			{
				/* Check if local password is ok */
				if(pwdController.verifyLocalPassword(localPwd))
					bRet = pwdController.setMasterPassword(newPwd);
			}
			break;
		case PWD_LOCAL:
			{
				/* Check if local password is ok */
				if(pwdController.verifyLocalPassword(localPwd))
					bRet = pwdController.setLocalPassword(newPwd);
			}
			break;
		}
		return bRet;
	}
	
	
	//------------------------------------------------------
	//------------------------------------------------------
@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel,
			JSONObject cmd) {
		boolean ret = false;
		// Only LEVEL_ADMIN passes; the command contents are not inspected.
		if (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN))
			ret = true;
		return ret;
	}

	/**
	 * Not reachable by GET; isPOSTAvailable allows POST only.
	 */
	@Override
	public boolean isGETAvailable() {
		
		return false;
	}

	@Override
	public boolean isPOSTAvailable() {
		
		return true;
	}	
	

}
