/*
 * Handles the "server_registration" command from both ends: the mobile side builds requests and
 * reads answers, and the central side executes them. Static builders produce either a JSON command
 * with a CMD tag and a PARAM object carrying SUB_CMD, or HTTP name/value pairs. The HTTP builders
 * also set the static LINK and the GET/POST flags that isGETAvailable and isPOSTAvailable later
 * report. createResponseCentral reads SUB_CMD and dispatches through performServerAction to
 * ServerRegistrationControl or LytProtocolServerCentral, depending on
 * LytGlobalValues.hub_id_enable. It then writes RESULT, and ERROR_MSG or CMD_INFO, back into the
 * request object, which the check...ResponseMobile methods parse on the other end.
 */
package com.valnofen.lyt.protocol.commands.serverregistration;

import com.valnofen.alyt.oweathermaplib.MyLog;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.commands.serverregistration.ServerRegistrationControl.ERegistrationActionStatus;
import com.valnofen.lyt.protocol.commands.serverregistration.ServerRegistrationControl.ERegistrationStatus;
import com.valnofen.lyt.protocol.commands.serverregistration.ServerRegistrationControl.ServerStatus;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral.RegStatus;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdate;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandServerRegistration implements LytCommand
{	
	/**
	 * Value that checkCommandStringMatch compares against and that every JSON builder stores under
	 * the "CMD" key.
	 */
	private static final String CMD_VAL="server_registration";
	
	private static final String PARAM_TAG="PARAM";
	private static final String PARAM_VAL_SUBCMD_TAG="SUB_CMD";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_REGISTER="register";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_REGISTER_USERNAME_TAG="SERVER_USERNAME";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_REGISTER_PASSWORD_TAG="SERVER_PASSWORD";
	
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_DEREGISTER="deregister";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS="get_registration_status";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_SET_NAME="set_name";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_SET_NAME_NEW_NAME_TAG="NEW_NAME";
		
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_TAG_CMD_INFO="CMD_INFO";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_LYT_NAME_TAG="LYT_NAME";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_CONTROLLER_STATUS_TAG="CONTROLLER_STATUS";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_CONTROLLER_STATUS_VAL_IDLE="idle";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_CONTROLLER_STATUS_VAL_IN_PROGRESS="registration_in_progress";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_TAG="REGISTRATION_STATUS";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_NOT_REGISTERED="not_registered";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_REGISTERED="registered";
	private static final String PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_INVALIDATED="registration_invalidated";
	   
	private static final String ESITO_TAG="RESULT";	
	private static final String ESITO_VAL_OK="OK";
	private static final String ESITO_VAL_ERROR="NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG= "ERROR_MSG";
	private static final String ESITO_VAL_ERROR_ERROR_LOGIN = "Login has not been done";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";
	
	/**
	 * Static and shared by every instance: each HTTP params builder overwrites it, so it holds the
	 * HTTP command of whichever builder ran last.
	 */
	public static String LINK;
	/**
	 * GET and POST both start false and each params builder sets exactly one of them true, so they
	 * describe only the most recent builder call and are false until one has run.
	 */
	private static boolean GET = false; 
	private static boolean POST = false;

	/**
	 * Maps the SUB_CMD strings carried in PARAM to constants; the same strings are written by the
	 * mobile builders and read back by createResponseCentral and checkCommandLoginLevel.
	 */
	public enum EServerRegSubCmd
	{
		SERVERCMD_REGISTER (PARAM_JSON_TAG_SUBCMD_VAL_REGISTER),
		SERVERCMD_DEREGISTER (PARAM_JSON_TAG_SUBCMD_VAL_DEREGISTER),
		SERVERCMD_GET_STATUS(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS),
		SERVERCMD_SET_NAME(PARAM_JSON_TAG_SUBCMD_VAL_SET_NAME);
		
		private String str;
		
		EServerRegSubCmd(String str)
		{
			this.str=new String(str);
		}
		
		String getString()
		{
			return new String(str);
		}
		
		/**
		 * Linear scan over all constants with an exact, case-sensitive compareTo match; a null or
		 * unrecognised string returns null, which the callers turn into a failed action or a
		 * refused login level.
		 */
		static EServerRegSubCmd getSubCmdFromString(String str)
		{
			EServerRegSubCmd rVal=null;
			if (str != null)
			{
				for (EServerRegSubCmd ie : EServerRegSubCmd.values())
				{
					if (ie.getString().compareTo(str)==0)
					{
						rVal=ie;
						break;
					}
				}
			}
			return rVal;
		}
	}
		
	@Override
	public boolean checkCommandStringMatch(String strCmd) 
	{
		boolean bRet=false;
		
		// The null check comes first so compareTo is never called on null; only the exact string
		// "server_registration" matches.
		if ((strCmd != null) && (strCmd.compareTo(CMD_VAL)==0))
			bRet=true;
		
		return bRet;
	}
	
	/**
	 * Produces {"CMD":"server_registration","PARAM":{"SUB_CMD":"get_registration_status"}}; if a
	 * put throws JSONException the method returns null, so callers must check for null before
	 * sending.
	 */
	public static JSONObject createServerRegistrationCmdMobile_getstatus()
	{
		JSONObject jsonCmd= new JSONObject();
		JSONObject jsonParam= new JSONObject();
		
		try 
		{
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_VAL_SUBCMD_TAG, PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS);
			jsonCmd.put(PARAM_TAG, jsonParam);
		} 
		catch (JSONException e) 
		{
			jsonCmd=null;
		}
		
		return jsonCmd;
	}
	
	/**
	 * Status is requested with GET and no parameters, so the list returned is empty.
	 */
	public static List<NameValuePair> createServerRegistrationCmdParams_get_status()
	{
		LINK = ERecognizedHTTPCommands.EHTTPCMD_06_REGISTRATION_STATUS.getString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		GET = true;
		POST = false;
		
		return params;
		
	}
	
	/**
	 * Credentials sit in PARAM next to SUB_CMD, under the same tags performServerAction reads them
	 * from on the central side.
	 */
	public static JSONObject createServerRegistrationCmdMobile_register(String username, String password)
	{
		JSONObject jsonCmd= new JSONObject();
		JSONObject jsonParam= new JSONObject();
		
		try 
		{
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_VAL_SUBCMD_TAG, PARAM_JSON_TAG_SUBCMD_VAL_REGISTER);
			jsonParam.put(PARAM_JSON_TAG_SUBCMD_VAL_REGISTER_USERNAME_TAG, username);
			jsonParam.put(PARAM_JSON_TAG_SUBCMD_VAL_REGISTER_PASSWORD_TAG, password);
			jsonCmd.put(PARAM_TAG, jsonParam);
		} 
		catch (JSONException e) 
		{
			jsonCmd=null;
		}
		
		return jsonCmd;
	}
	
	/**
	 * Credentials are sent as POST form pairs keyed by the HttpAPICmdParam.Registration names, not
	 * by the JSON tags used above.
	 */
	public static List<NameValuePair> createServerRegistrationCmdParams_register(String username, String password)
	{
		LINK = ERecognizedHTTPCommands.EHTTPCMD_07_REGISTRATION.getString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair(HttpAPICmdParam.Registration.USERNAME.getString(), username));
		params.add(new BasicNameValuePair(HttpAPICmdParam.Registration.PASSWORD.getString(), password));
		
		GET = false;
		POST = true;
		
		return params;
	}

	public static JSONObject createServerRegistrationCmdMobile_deregister()
	{
		JSONObject jsonCmd= new JSONObject();
		JSONObject jsonParam= new JSONObject();
		
		try 
		{
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_VAL_SUBCMD_TAG, PARAM_JSON_TAG_SUBCMD_VAL_DEREGISTER);
			jsonCmd.put(PARAM_TAG, jsonParam);
		} 
		catch (JSONException e) 
		{
			jsonCmd=null;
		}
		
		return jsonCmd;
	}
	
	/**
	 * Unlinking is a POST with an empty parameter list.
	 */
	public static List<NameValuePair> createServerRegistrationCmdParams_deregister()
	{
		LINK = ERecognizedHTTPCommands.EHTTPCMD_08_UNLINK.getString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		GET = false;
		POST = true;
		
		return params;
	}
	
	public static JSONObject createServerRegistrationCmdMobile_changelytname(String lytName)
	{
		JSONObject jsonCmd= new JSONObject();
		JSONObject jsonParam= new JSONObject();
		
		try 
		{
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_VAL_SUBCMD_TAG, PARAM_JSON_TAG_SUBCMD_VAL_SET_NAME);
			jsonParam.put(PARAM_JSON_TAG_SUBCMD_VAL_SET_NAME_NEW_NAME_TAG, lytName);
			jsonCmd.put(PARAM_TAG, jsonParam);
		} 
		catch (JSONException e) 
		{
			jsonCmd=null;
		}
		
		return jsonCmd;
	}
	
	/**
	 * The new name travels as a single POST pair keyed by
	 * HttpAPICmdParam.UpdateAlytname.ALYT_NAME.
	 */
	public static List<NameValuePair> createServerRegistrationCmdParams_changelytname(String lytName)
	{
		LINK = ERecognizedHTTPCommands.EHTTPCMD_09_UPDATE_LYTNAME.getString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(HttpAPICmdParam.UpdateAlytname.ALYT_NAME.getString(), lytName));
		
		POST = true;
		GET = false;
		
		return params;
	}
	
	@Override
	public JSONObject createResponseCentral( JSONObject jsonCmd, LytProtocol protocol, EProtocolVersion protocolVersion ) throws LytException 
	{
		try 
		{
			// A missing PARAM or SUB_CMD throws JSONException, which is rethrown as LytException;
			// an unknown SUB_CMD yields a null category, which performServerAction maps to false
			// and so to RESULT NO.
			JSONObject jsonParam=jsonCmd.getJSONObject(PARAM_TAG);
			EServerRegSubCmd eCategory= EServerRegSubCmd.getSubCmdFromString(jsonParam.getString(PARAM_VAL_SUBCMD_TAG));
			
			// The response is the request object mutated in place: a successful
			// get_registration_status request comes back with RESULT "OK" plus CMD_INFO, while any
			// failure gets RESULT "NO" and the generic ERROR_MSG text.
			if (performServerAction(eCategory, jsonCmd, jsonParam))
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
			else
			{
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
			}
		} 
		catch (JSONException e) 
		{
			throw new LytException("errore nel commando: "+e.getMessage());
		}
		
		return jsonCmd;
	}

	/**
	 * Returns true only when RESULT equals "OK"; a missing RESULT raises JSONException, which is
	 * swallowed so the answer counts as failed. The two checkers below apply the same test.
	 */
	public static boolean checkGetServerRegistrationResponseMobile(JSONObject jsonCmdAnswer)
	{
		boolean bRet=false;
		
		try 
		{
			if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK)==0)
				bRet=true;
		}
		catch (JSONException e) 
		{
		}
		
		return bRet;
	}
	
	public static boolean checkServerDeregistrationResponseMobile(JSONObject jsonCmdAnswer)
	{
		boolean bRet=false;
		
		try 
		{
			if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK)==0)
				bRet=true;
		}
		catch (JSONException e) 
		{
		}
		
		return bRet;
	}

	public static boolean checkChangeLytNameResponseMobile(JSONObject jsonCmdAnswer)
	{
		boolean bRet=false;
		
		try 
		{
			if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK)==0)
				bRet=true;
		}
		catch (JSONException e) 
		{
		}
		
		return bRet;
	}

	/**
	 * Reads CMD_INFO from the top level of the answer. For example,
	 * {"CONTROLLER_STATUS":"idle","REGISTRATION_STATUS":"registered","LYT_NAME":"x"} yields
	 * ServerStatus(IDLE, REGISTERED, "x"); a missing key or an unrecognised status string returns
	 * null.
	 */
	public static ServerStatus checkGetServerRegistrationStatusResponseMobile(JSONObject jsonCmdAnswer)
	{
		ServerStatus status=null;
		
		try 
		{
			JSONObject jsonCmdInfo = jsonCmdAnswer.getJSONObject(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_TAG_CMD_INFO);
			
			String cstatus= jsonCmdInfo.getString(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_CONTROLLER_STATUS_TAG);
			String rstatus= jsonCmdInfo.getString(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_TAG);
			String lytName= jsonCmdInfo.getString(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_LYT_NAME_TAG);
			
			ERegistrationActionStatus controllerStatus= convertStringToERegistrationActionStatus(cstatus);
			ERegistrationStatus registrationStatus= convertStringToERegistrationStatus(rstatus);
			
			if ((controllerStatus != null) && (registrationStatus != null))
				status = new ServerStatus(controllerStatus, registrationStatus, lytName);
				
		}
		catch (JSONException e)  {}
		
		return status;
	}

	/**
	 * Exact string match; any value other than "idle" or "registration_in_progress" yields null,
	 * which makes the caller return null.
	 */
	static ERegistrationActionStatus convertStringToERegistrationActionStatus(String cstatus) 
	{
		ERegistrationActionStatus rVal = null;
		
		if (cstatus.compareTo(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_CONTROLLER_STATUS_VAL_IDLE)==0)
			rVal = ERegistrationActionStatus.IDLE;
		else if (cstatus.compareTo(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_CONTROLLER_STATUS_VAL_IN_PROGRESS)==0)
			rVal = ERegistrationActionStatus.REGISTRATION_IN_PROGRESS;
		
		return rVal;
	}

   /**
    * Inverse of the mapping performServerAction writes; "registration_invalidated" maps back to
    * REGISTRATION_NOT_VALID.
    */
   static ERegistrationStatus convertStringToERegistrationStatus(String rstatus)
   {
	    ERegistrationStatus rVal = null;
	    
   		if (rstatus.compareTo(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_REGISTERED)==0)
	    	rVal = ERegistrationStatus.REGISTERED;
   		else if (rstatus.compareTo(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_NOT_REGISTERED)==0)
	    	rVal = ERegistrationStatus.NOT_REGISTERED;
	    else if (rstatus.compareTo(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_INVALIDATED)==0)
	    	rVal = ERegistrationStatus.REGISTRATION_NOT_VALID;
	    
	    return rVal;
	}

    /**
     * Returns true only when the requested action completed; a null category returns false without
     * touching jsonCmd.
     */
    private boolean performServerAction(EServerRegSubCmd eCategory, JSONObject jsonCmd, JSONObject jsonParam)
	{
		boolean bRet=false;
		
		if (eCategory != null)
		{		
			switch (eCategory) 
			{
				case SERVERCMD_REGISTER:
					// With hub ids enabled, register and deregister do nothing and return false,
					// so the client sees RESULT NO.
					if ( !LytGlobalValues.hub_id_enable )
					{
						try
						{
							String username=jsonParam.getString(PARAM_JSON_TAG_SUBCMD_VAL_REGISTER_USERNAME_TAG);
							String password=jsonParam.getString(PARAM_JSON_TAG_SUBCMD_VAL_REGISTER_PASSWORD_TAG);
							bRet = ServerRegistrationControl.getIstance().registerLytOnServer(username, password);
						}
						catch (JSONException e1) {}
					}
					break;
	
				case SERVERCMD_DEREGISTER:
					if ( !LytGlobalValues.hub_id_enable )
						bRet = ServerRegistrationControl.getIstance().deregisterLytFromServer();
					break;
	
				case SERVERCMD_GET_STATUS:
					
					// Fetched in both modes because the controller status always comes from
					// ServerRegistrationControl; only the registration status and name depend on
					// hub_id_enable.
					ServerStatus status = ServerRegistrationControl.getIstance().getRegistrationStatus();
					
					String cstatus=null;
					String rstatus=null;
					String hubName=null;
					
					switch (status.controllerStatus)
					{
						case IDLE:
							cstatus=PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_CONTROLLER_STATUS_VAL_IDLE;
							break;
							
						case REGISTRATION_IN_PROGRESS:
							cstatus=PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_CONTROLLER_STATUS_VAL_IN_PROGRESS; 
							break;
							
						default:
							break;
					}
					
					/* with hub ids enabled the registration status is asked to the server */
					if( LytGlobalValues.hub_id_enable )
					{
						try
						{
							LytProtocolServerCentral psc = new LytProtocolServerCentral(ServerDatadbController.getInstance().GetCodeID(),null);
							RegStatus rs = psc.checkRegistrationStatus(3000, 3000);
							
							// Only REG counts as registered. Any other server answer, or an
							// exception while contacting the server, reports not_registered
							// instead of failing the command, so "registration_invalidated" is
							// never produced in this mode.
							switch (rs.getStatus())
							{
								case REG:
									rstatus = PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_REGISTERED;
									break;
									
								case NOT_REG:
								default:
									rstatus = PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_NOT_REGISTERED;
									break;
									
							}
						}
						catch(Exception e)
						{
							MyLog.d("SERVER", e.getMessage(), e);
							rstatus = PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_NOT_REGISTERED;
						}
						
						// In hub-id mode the reported name is the global default_hub_name, not the
						// name held by ServerRegistrationControl.
						hubName = LytGlobalValues.default_hub_name;
					}
					else
					{
						switch (status.registrationStatus)
						{
							case NOT_REGISTERED:
								rstatus=PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_NOT_REGISTERED;
								break;
								
							case REGISTERED:
								rstatus=PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_REGISTERED;
								break;
								
							case REGISTRATION_NOT_VALID:
								rstatus=PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_VAL_INVALIDATED;
								break;
								
							default:
								break;
						}
						
						hubName = status.lytName;
					}
					
					// Both strings must be mapped; an enum value that falls into a default branch
					// leaves one of them null, and the command fails without adding CMD_INFO.
					if ((cstatus != null) && (rstatus != null))
					{
						JSONObject jsonCmdInfo = new JSONObject();
						
						try 
						{			
							jsonCmdInfo.put(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_CONTROLLER_STATUS_TAG,cstatus);
							jsonCmdInfo.put(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_REGISTRATON_STATUS_TAG,rstatus);
							jsonCmdInfo.put(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_LYT_NAME_TAG,hubName);
							// CMD_INFO goes at the top level of the response, not inside PARAM,
							// which is where checkGetServerRegistrationStatusResponseMobile looks
							// for it.
							jsonCmd.put(PARAM_JSON_TAG_SUBCMD_VAL_GET_STATUS_TAG_CMD_INFO, jsonCmdInfo);
							bRet=true;
						}
						catch (JSONException e) {}
					}
					else
						bRet=false;
					break;
	
				case SERVERCMD_SET_NAME:
					String lytName;
					try
					{
						// In hub-id mode the name is changed in a fixed order: the global value,
						// then the database through SetLYT_Name, then the server through
						// changeHubName. A LytException raised in this block is logged and leaves
						// bRet false, and if changeHubName throws, the global and stored names
						// have already changed.
						LytProtocolServerCentral psc = new LytProtocolServerCentral(ServerDatadbController.getInstance().GetCodeID(),null);
						lytName = jsonParam.getString(PARAM_JSON_TAG_SUBCMD_VAL_SET_NAME_NEW_NAME_TAG);
						
						if( LytGlobalValues.hub_id_enable )
						{
							LytGlobalValues.default_hub_name = lytName;
							ServerDatadbController.getInstance().SetLYT_Name(LytGlobalValues.default_hub_name);
							
							psc.changeHubName(LytGlobalValues.default_hub_name);
							
							bRet = true;
						}
						else
							bRet = ServerRegistrationControl.getIstance().changeLytName(lytName);
						// Runs after either branch, but only if no exception was thrown earlier in
						// the block.
						CheckUpdate.setFwUpdateNow();
					}
					catch (JSONException e) { bRet=false; }
					catch (LytException e) { MyLog.d( "SERVER", e.getMessage(), e ); }
					
					break;
					
				default: //comando non presente
					bRet=false;
					break;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Register, deregister and set_name need LEVEL_ADMIN, while get_registration_status also
	 * accepts LEVEL_USER; a missing PARAM or SUB_CMD, or an unknown sub-command, always returns
	 * false.
	 */
	@Override
	public boolean checkCommandLoginLevel(ELLoginPwdCheck actualLevel, JSONObject jsonCmd) 
	{
		boolean result = false;
		
		boolean bRet=false;
		EServerRegSubCmd eCategory;
		try 
		{
			eCategory = EServerRegSubCmd.getSubCmdFromString(jsonCmd.getJSONObject(PARAM_TAG).getString(PARAM_VAL_SUBCMD_TAG));
			
			if(eCategory == null)
				return result;
		} 
		catch (JSONException e1) 
		{
			return result;
		}
		
		switch (eCategory) 
		{
			case SERVERCMD_REGISTER:
			case SERVERCMD_DEREGISTER:
			case SERVERCMD_SET_NAME:
				if (actualLevel.equals(ELLoginPwdCheck.LEVEL_ADMIN) )
					bRet=true;
				break;
			case SERVERCMD_GET_STATUS:
				if (actualLevel.equals(ELLoginPwdCheck.LEVEL_ADMIN) || 
					actualLevel.equals(ELLoginPwdCheck.LEVEL_USER) )
					bRet=true;
				break;
			default:
				break;
		}
		
		result = bRet;
		
		return result;
	}

	/**
	 * Reports the static flag set by the last params builder called in this process, not anything
	 * tied to this instance.
	 */
	@Override
	public boolean isGETAvailable() 
	{
		return GET;
	}

	/**
	 * Same static source as isGETAvailable, so it is true only after the register, deregister or
	 * change-name params builders have run.
	 */
	@Override
	public boolean isPOSTAvailable() 
	{
		return POST;
	}
}
