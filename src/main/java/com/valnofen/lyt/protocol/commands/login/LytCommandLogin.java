/*
 * Implements the "login" protocol command for both ends of the link. On the mobile side,
 * createLoginCmdMobile builds the request and checkLoginResponseMobile turns the reply into a
 * login level. On the central side, createResponseCentral reads PARAM, checks a local password or
 * a remote user and password, and records the result in llogin_status. On success it then opens a
 * session, fills CMD_INFO with version data, emits a login event and flags a firmware update
 * check. Remote logins rely on the static serverUserName being set through setServerUserName
 * beforehand; each remote attempt clears it again.
 */
package com.valnofen.lyt.protocol.commands.login;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2.TipoEvento;
import com.valnofen.lyt.password.database.passwordDbController;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocolserver.commands.central.CheckUpdate;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lyt.utilities.RuntimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandLogin implements LytCommand {

	//CMD
	private static final String CMD_VAL       = "login";
	
	//TAGS
	private static final String PARAM_TAG     = "PARAM"; 
	
	private static final String PARAM_JSON_PASSWORD_TAG = "PASSWORD";
	private static final String PARAM_JSON_USERNAME_TAG = "USERNAME";
	private static final String PARAM_JSON_MODE_TAG = "MODE";
	private static final String PARAM_JSON_VAL_LOCAL = "local";
	private static final String PARAM_JSON_VAL_REMOTE = "remote";
	private static final String PARAM_JSON_VAL_PROT_VERS = "TAG_PROT_VERS";
	
	private static final String ESITO_TAG = "RESULT";
	
	private static final String ESITO_VAL_OK          = "OK";
	private static final String ESITO_VAL_ERROR       = "NO";
	
	//in ESITO_VAL_OK value
	
	private static final String ESITO_VAL_OK_CMD_INFO_TAG = "CMD_INFO";
	
	private static final String ESITO_VAL_OK_USER_LEVEL_TAG = "LEVEL";
	private static final String ESITO_VAL_OK_FW_VERSION_TAG = "FW_VERSION";
	private static final String ESITO_VAL_OK_ROM_VERSION_TAG = "ROM_VERSION";
	private static final String ESITO_VAL_OK_WATCHDOG_VERSION_TAG = "WATCHDOG_VERSION";
	private static final String ESITO_VAL_OK_LAUNCHER_MAIN_ACTIVITY_VERSION_TAG = "LAUNCHER_MAIN_ACTIVITY_VERSION";
	private static final String ESITO_VAL_OK_ETH0_VERSION_TAG = "ETH0_VERSION";
	
	private static final String ESITO_VAL_OK_USER_LEVEL_VAL_ADMIN = "admin";
	private static final String ESITO_VAL_OK_USER_LEVEL_VAL_USER  = "user";
	private static final String HUB_CODE_ID_TAG = "HUB_CODE_ID";
	
	//in ESITO_VAL_EROR value
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Wrong password";
	private static final String ESITO_VAL_WRONG_USER_MSG_VAL = "Wrong user";
	private static final String LYT_ID_TAG = "ALYT_ID";
	private static final String MOBILE_VERSION_TAG="MOBILE_VERSION_TAG";
	private static final String LYT_WATCHDOG_PACKAGE = "com.valnofen.lytwatchdog";
	private static final String LAUNCHER_MAIN_ACTIVITY_PACKAGE = "it.torrinor.launcher.launchermainactivity";
	private LYT_Log 	  log; 
	
	
	
		
	private boolean version;
	/**
	 * Outcome of the credential check for the current request. The check helpers write it and the
	 * reply switch in createResponseCentral reads it.
	 */
	private ELLoginPwdCheck llogin_status;
	
	private String 		  localPassword; 
	private String 		  remotePassword;
	
	/**
	 * Login modes accepted in the MODE parameter, each tied to the exact lowercase string sent on
	 * the wire.
	 */
	public enum ELoginMode{

		
		LOCAL("local"),
		REMOTE("remote");
		
		String description;
		
		/**
		 * constructor
		 */
		private ELoginMode (final String desc) {
			 description = new String(desc);
		}
		
		String getString(){
			
			return new String(description);
		}
		

		/**
		 * 
		 * 
		 * @param modeDescription
		 * @return null if not a valid mode
		 */
		public static ELoginMode getMode(String modeDescription)
		{  	
		  	// The match is exact and case-sensitive: "local" gives LOCAL, but "Local" or "LAN"
		  	// give null, which createResponseCentral answers with a 400 error.
		  	ELoginMode ee = null;
			
			for (ELoginMode cycle : ELoginMode.values()) {
			    if( cycle.getString().compareTo(modeDescription) == 0 )
				{
			    	ee = cycle;
					break;
				}
			} 
			
			return ee;
		} 

		
	};
	
	
	
	/**
	 * Starting at WRONG_PASSWORD means that if no check ever runs, the result counts as a failed
	 * login.
	 */
	public LytCommandLogin() 
	{
		
		setLocalPassword("");
		
		setRemotePassword("");
		
		llogin_status = ELLoginPwdCheck.WRONG_PASSWORD;
		
		log = new LYT_Log(LytCommandLogin.class);
	}
	
	private void setLocalPassword(String password)
	{
		localPassword = new String(password);
	}
	
	private void setRemotePassword(String password)
	{
		remotePassword = new String(password);
	}
	
	private String getLocalPassword()
	{
		return new String(localPassword);
	}
	
	private void setLLoginPasswordCheckStatus(ELLoginPwdCheck status)
	{
		llogin_status = status;
	}
	
	/**
	 * Matches the command name exactly and case-sensitively; a null string gives false.
	 */
	@Override
	public boolean checkCommandStringMatch(String strCmd) 
	{
		boolean bRet = false;
		
		if( strCmd != null )
		{
			if( strCmd.compareTo(CMD_VAL) == 0 )			
				bRet = true;
			
		}	
		
		return bRet;
	}
	
	
	/**
	 * For example, ("abc", LOCAL) gives {"CMD":"login","PARAM":{"PASSWORD":"abc","MODE":"local"}}.
	 * With REMOTE the value goes under USERNAME instead. No TAG_PROT_VERS is added, so the central
	 * keeps the session's protocol version.
	 */
	public static JSONObject createLoginCmdMobile( final String param, final ELoginMode loginMode  ) {
		
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		
		try {
			jsonCmd.put("CMD", CMD_VAL);
			
			
			switch (loginMode) {
			case LOCAL:
				jsonParam.put(PARAM_JSON_PASSWORD_TAG, param);
				break;
			case REMOTE:
				jsonParam.put(PARAM_JSON_USERNAME_TAG, param);
				break;
			}
			
			jsonParam.put(PARAM_JSON_MODE_TAG, loginMode.description);
			
			
			jsonCmd.put(PARAM_TAG, jsonParam);
			
		} catch (JSONException ex)
		 {
			 
			System.out.println("LytProtocol Exception: " + ex.toString());
			 // Callers get null rather than a partly built command when any put fails.
			 jsonCmd = null;
		 }
		
		return jsonCmd;
	}
	

	/**
	 * Builds the reply by adding keys to the received request object, so CMD and the other request
	 * keys also come back to the client. A missing PARAM, MODE or local PASSWORD, or an unknown
	 * mode, throws a 400 LytException. Other JSON failures are only printed.
	 */
	@Override
	public JSONObject createResponseCentral(
			JSONObject jsonCmd,
			LytProtocol protocol,
			EProtocolVersion protocolVersion
			) throws LytException {
		
		
		String strPassword;
		String strUserName =null;
		String strMode = null;
		JSONObject jsonParam = null;
		
		int ver = -1;
		
		// recupero dati
		try {
			
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
			strMode = jsonParam.getString(PARAM_JSON_MODE_TAG);
			// The protocol version is read after MODE, so if it is missing the version stays -1
			// and the session version passed in by the caller is used.
			ver = jsonParam.getInt(PARAM_JSON_VAL_PROT_VERS);

		} catch (JSONException ex) {
			System.out.println("LytProtocol Exception: " + ex.toString());
			if( strMode == null )
				throw new LytException(400, "param error");
		}
		
		// Resets the status on every call, so a success left over from an earlier request on the
		// same instance cannot carry into this one.
		llogin_status = ELLoginPwdCheck.WRONG_PASSWORD;
		
		
		
		ELoginMode mode = ELoginMode.getMode(strMode);
		
		// getMode returns null when MODE is unknown, so such a request is answered with a param
		// error before the switch and never reaches the default branch.
		if( mode == null )
			throw new LytException(400, "param error");
		switch (mode) {
		case LOCAL:
			try {
				
				strPassword = jsonParam.getString(PARAM_JSON_PASSWORD_TAG);
				
			} catch (JSONException e) {
				System.out.println("LytProtocol Exception: " + e.toString());
				// In local mode a missing PASSWORD is a hard 400 error. In remote mode, by
				// contrast, missing keys are only logged.
				throw new LytException(400, "param error");
			}

			setLocalPassword(strPassword);
			checkLocalPassword(this);
			break;
		case REMOTE:
			// If USERNAME or PASSWORD is missing, the exception skips checkRemoteLogin and the
			// status stays WRONG_PASSWORD, so the client gets "Wrong password".
			try {
				
				strUserName = jsonParam.getString(PARAM_JSON_USERNAME_TAG);
				String remotePwd = jsonParam.getString(PARAM_JSON_PASSWORD_TAG);
				
				checkRemoteLogin(strUserName, remotePwd);
				
				
			} catch (JSONException e) {
				
				System.out.println("LytProtocol Exception: " + e.toString());
			}
			
			
			// Clears the expected user name after every remote attempt, whether it succeeded or
			// not. A second remote login therefore gets WRONG_USER until setServerUserName is
			// called again.
			setServerUserName("");//reset
			
			break;
		default:
			break;
		}
		
		
		// Only LEVEL_USER and LEVEL_ADMIN create a session. Every other status only adds RESULT
		// "NO" and an ERROR_MSG.
		switch( llogin_status ) 
		{
	              case LEVEL_USER: 
	            	  
	            	  /* 
	            	   * se il protocollo non è presente nel login viene usata
	            	   * la versione già presente nella sessione
	            	   * */
	            	  EProtocolVersion version = (ver != -1) ?  EProtocolVersion.getEnumFromInt(ver) : protocolVersion;
	            	  
	                  // The version is chosen by the ternary just above: ver 3, for example, goes
	                  // through getEnumFromInt(3), while -1 keeps the version passed in. The
	                  // session is created before the reply is built, so it exists even if a later
	                  // put fails.
	                  protocol.createSession(llogin_status ,version);
	                  
	                  JSONObject jsonInfo = new JSONObject();
	                  
				try {
					jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
		             
				            jsonInfo.put(ESITO_VAL_OK_USER_LEVEL_TAG,         ESITO_VAL_OK_USER_LEVEL_VAL_USER);
				            jsonInfo.put(ESITO_VAL_OK_FW_VERSION_TAG,         LYT_Utilities.getAppVersionName());
				            // ROM_VERSION is the platform's build display string.
				            jsonInfo.put(ESITO_VAL_OK_ROM_VERSION_TAG,Build.DISPLAY.toString() );
				            jsonInfo.put(ESITO_VAL_OK_WATCHDOG_VERSION_TAG, getWatchDogVersion());
				            jsonInfo.put(ESITO_VAL_OK_LAUNCHER_MAIN_ACTIVITY_VERSION_TAG, getLauncherMainActivityVersion());
				            jsonInfo.put(ESITO_VAL_OK_ETH0_VERSION_TAG, getEth0Version());
				            // Reports the most recent protocol version this side supports, not the
				            // version just chosen for the session.
				            jsonInfo.put(PARAM_JSON_VAL_PROT_VERS, EProtocolVersion.getRecentVersion().getVersion());
				            TipoEvento tipoLog;
				            // A local login has no user name, so the event is logged with an empty
				            // one. A remote login also marks the protocol connection as
				            // established.
				            switch (mode) {
							case LOCAL: 
								tipoLog = TipoEvento.LOGIN_LOCAL;
								strUserName="";
								break;
							case REMOTE:
								tipoLog = TipoEvento.LOGIN_SERVER;
								protocol.setConnection(true);
								break;
							default:
								tipoLog = TipoEvento.NULL_EVENT;
								break;
							}
				            
					   		// Has its own try, so a failure here still lets the event be generated
					   		// and CMD_INFO be attached. If the ALYT_ID put fails, however,
					   		// HUB_CODE_ID is skipped as well.
					   		try {
					   			jsonInfo.put( LYT_ID_TAG, LYT_Utilities.LytUniqueId());
				                jsonInfo.put(HUB_CODE_ID_TAG, ServerDatadbController.getInstance().GetCodeID());
							} catch (JSONException e) {
								System.out.println("LytProtocol Exception: " + e.toString());
							}
				            
					   		Event_V2_Generator.getInstance().generateEventForUserEntity(Event_V2_Generator.callerType.USER, strUserName, tipoLog);
					   		
				            
				            jsonCmd.put(ESITO_VAL_OK_CMD_INFO_TAG, jsonInfo);
				            
				            CheckUpdate.setFwUpdateNow();
				            
				            
				} catch (JSONException ex) {
					// Reaching this catch skips every later step of the block, including the event
					// and the update flag, although the session has already been created.
					System.out.println("LytProtocol Exception: " + ex.toString());
				}
	                  
	                 
	                  
	                  
	                  break;
	              // Same steps as LEVEL_USER, differing only in the LEVEL value "admin".
	              case LEVEL_ADMIN:
	            	  /* 
	            	   * se il protocollo non è presente nel login viene usata
	            	   * la versione già presente nella sessione
	            	   * */
	            	  EProtocolVersion version1 = (ver != -1) ?  EProtocolVersion.getEnumFromInt(ver) : protocolVersion;
	            	  
	            	  protocol.createSession(llogin_status,version1);
	                 
	                  
	            	  JSONObject jsonInfo1 = new JSONObject();
		                  
		                		try {
					                    jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
					                    
					                    
							            jsonInfo1.put(ESITO_VAL_OK_USER_LEVEL_TAG,         ESITO_VAL_OK_USER_LEVEL_VAL_ADMIN);
							            jsonInfo1.put(ESITO_VAL_OK_FW_VERSION_TAG,         LYT_Utilities.getAppVersionName());
							            jsonInfo1.put(ESITO_VAL_OK_ROM_VERSION_TAG,Build.DISPLAY.toString() );
							            jsonInfo1.put(ESITO_VAL_OK_WATCHDOG_VERSION_TAG, getWatchDogVersion());
							            jsonInfo1.put(ESITO_VAL_OK_LAUNCHER_MAIN_ACTIVITY_VERSION_TAG, getLauncherMainActivityVersion());
							            jsonInfo1.put(ESITO_VAL_OK_ETH0_VERSION_TAG, getEth0Version());
							            jsonInfo1.put(PARAM_JSON_VAL_PROT_VERS, EProtocolVersion.getRecentVersion().getVersion());
							            TipoEvento tipoLog;
							            switch (mode) {
										case LOCAL: 
											tipoLog = TipoEvento.LOGIN_LOCAL;
											strUserName="";
											break;
										case REMOTE:
											tipoLog = TipoEvento.LOGIN_SERVER;
											protocol.setConnection(true);
											break;
										default:
											tipoLog = TipoEvento.NULL_EVENT;
											break;
										}
							   		   		 
							   		try {
							   			jsonInfo1.put( LYT_ID_TAG, LYT_Utilities.LytUniqueId());
						                jsonInfo1.put(HUB_CODE_ID_TAG, ServerDatadbController.getInstance().GetCodeID());
									} catch (JSONException e) {
										System.out.println("LytProtocol Exception: " + e.toString());
									}
							   		
							   		Event_V2_Generator.getInstance().generateEventForUserEntity(Event_V2_Generator.callerType.USER, strUserName, tipoLog);
							   		
						            jsonCmd.put(ESITO_VAL_OK_CMD_INFO_TAG, jsonInfo1);
						            
						            CheckUpdate.setFwUpdateNow();
					            
		                		} catch (JSONException e) {
		                			System.out.println("LytProtocol Exception: " + e.toString());
		                		}		                
		                  
		                 
	                  break;
	              // The default branch below sends the same "Wrong password" text for any other
	              // status.
	              case WRONG_PASSWORD:
	            	  
					try {
						jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
		                  jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
					} catch (JSONException ex) {
						System.out.println("LytProtocol Exception: " + ex.toString());
					}
	                  
	                  
	                  break;
	              // Set by checkRemoteUserName when serverUserName is empty or differs from the
	              // name the client sent.
	              case WRONG_USER:
	            	  try {
	                  jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
	                  jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_WRONG_USER_MSG_VAL);
					} catch (JSONException ex) {
						System.out.println("LytProtocol Exception: " + ex.toString());
					}
	                  
	                  
	                  break;
	                  
	              default:
	            	  try {
		                  jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
		                  jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
						} catch (JSONException ex) {
							System.out.println("LytProtocol Exception: " + ex.toString());
						}
		      }
		
	
		
		return jsonCmd;
		
	}

	/**
	 * The password is checked only after the user name passes. Otherwise the WRONG_USER status set
	 * by checkRemoteUserName stays in place.
	 */
	private void checkRemoteLogin(String strUserName, String remotePwd) {
		//verifica del nickName
		
		
		//se lo user è corretto
		if( checkRemoteUserName(strUserName, this) ) {
			
			checkOwnerName(strUserName, remotePwd, this);

		}
		
		
	}

	/**
	 * Returns WRONG_PASSWORD on any failure: RESULT not "OK", a missing CMD_INFO, LEVEL or
	 * ALYT_ID, or an unknown LEVEL. This holds even when RESULT is "OK" but ALYT_ID is absent.
	 */
	public static ELLoginPwdCheck checkLoginResponseMobile(JSONObject jsonCmdAnswer) {
		
	String strResponse;
	ELLoginPwdCheck retVal = ELLoginPwdCheck.WRONG_PASSWORD;
		
	try {
			
				if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) == 0) {
					JSONObject jsonInfo = jsonCmdAnswer.getJSONObject(ESITO_VAL_OK_CMD_INFO_TAG);
		
					
		            strResponse =jsonInfo.getString(ESITO_VAL_OK_USER_LEVEL_TAG);
		            String strLytID = jsonInfo.getString(LYT_ID_TAG);
		            
		            
					ELLoginPwdCheck level  = ELLoginPwdCheck.WRONG_PASSWORD;
					
					
		            // setLytId is called on a shared enum constant, so the ID is stored once per
		            // constant and seen by every holder of LEVEL_ADMIN or LEVEL_USER until it is
		            // set again.
		            if (strResponse.compareTo(ESITO_VAL_OK_USER_LEVEL_VAL_ADMIN) == 0) {
		            	
		            	level = ELLoginPwdCheck.LEVEL_ADMIN;
		            	
		            	level.setLytId(strLytID);
		            	
		            } else if (strResponse.compareTo(ESITO_VAL_OK_USER_LEVEL_VAL_USER) == 0) {
		            	level = ELLoginPwdCheck.LEVEL_USER;
		            	
		            	level.setLytId(strLytID);
		            }
		            
		            retVal = level;
		            
		            
				}
			

		} catch (JSONException ex) {
			System.out.println("LytProtocol Exception: " + ex.toString());
		}
		
		
		//ritorno il risultato

		return retVal;
		
		
		
	}

	
	
	/**
	 * Always true, so login is allowed at any current level, including before any session exists.
	 */
	@Override
	public boolean checkCommandLoginLevel(ELLoginPwdCheck actualLevel, JSONObject cmd) { 
		return true;
	}

	/**
	 * A local login that passes the password check always yields admin level; anything else yields
	 * WRONG_PASSWORD.
	 */
	private static void checkLocalPassword(LytCommandLogin lloginCredentials) {
		
		String strLocalPassword = lloginCredentials.getLocalPassword();
		passwordDbController pwdController = passwordDbController.getInstance();

		if( pwdController.verifyLocalPassword(strLocalPassword) )
		{
			lloginCredentials.setLLoginPasswordCheckStatus(ELLoginPwdCheck.LEVEL_ADMIN);
		}
		else
		{
			lloginCredentials.setLLoginPasswordCheckStatus(ELLoginPwdCheck.WRONG_PASSWORD);
		}

	}

	/**
	 * Compares the client's name with the static serverUserName exactly. An empty stored name
	 * rejects every client, even one that sends an empty name.
	 */
	private boolean checkRemoteUserName(String clientUserName, LytCommandLogin lloginCredentials)
	{
		boolean ret = false;
		
		
		if( serverUserName.isEmpty() || !serverUserName.equals(clientUserName) )
		{
			lloginCredentials.setLLoginPasswordCheckStatus(ELLoginPwdCheck.WRONG_USER);
		}
		else
		{
			ret = true;
		}
		
		
		return ret;
	}
	
	/**
	 * Presets WRONG_PASSWORD, so any path that does not set a level ends as a password failure
	 * rather than a user failure. If the name equals the stored remote user, the local password
	 * gives admin. Any other name needs the master password and gets user level. For example, name
	 * "u1" with stored remote user "u2" is only accepted with the master password, as LEVEL_USER.
	 */
	private void checkOwnerName(String strUserName, String remotePwd, LytCommandLogin lloginCredentials)
	{
		lloginCredentials.setLLoginPasswordCheckStatus(ELLoginPwdCheck.WRONG_PASSWORD);
		
		if( ServerDatadbController.getInstance().GetUserRemote().equals(strUserName) )
		{
			passwordDbController pwdController = passwordDbController.getInstance();

			if( pwdController.verifyLocalPassword(remotePwd) )
			{
				lloginCredentials.setLLoginPasswordCheckStatus(ELLoginPwdCheck.LEVEL_ADMIN);
			}
	
		}
		else
		{
			
			
			
			if( passwordDbController.getInstance().verifyMasterPassword(remotePwd) )
			{
				lloginCredentials.setLLoginPasswordCheckStatus(ELLoginPwdCheck.LEVEL_USER);
			}
			
			
		}
			
			
			
	}
	
	
	
	/**
	 * Static, so it is shared by all command instances. It must be set before a remote login and
	 * is cleared after each one.
	 */
	private static String serverUserName = "";
	
	public static void setServerUserName(String userName)
	{
		serverUserName = userName;
	}

	
	/**
	 * Returns "" when the package is not installed. versionName is passed through as stored, which
	 * can be null for a package that declares none.
	 */
	private String getWatchDogVersion()
	{
	
		PackageInfo packageinfo = null;
		String sRet = "";

		try 
		{
		 packageinfo = LytApplication.getAppContext().getPackageManager().getPackageInfo(LYT_WATCHDOG_PACKAGE, 0);
		} 
		catch (NameNotFoundException e) 
		{
		 System.out.println("LytProtocol Exception: " + e.toString());
		}

		if( packageinfo != null )
			sRet = packageinfo.versionName;
		
		return sRet;
	}
	
	
	/**
	 * Same lookup as getWatchDogVersion, for the launcher package, with "" when that package is
	 * missing.
	 */
	private String getLauncherMainActivityVersion()
	{
	
		PackageInfo packageinfo = null;
		String sRet = "";

		try 
		{
		 packageinfo = LytApplication.getAppContext().getPackageManager().getPackageInfo(LAUNCHER_MAIN_ACTIVITY_PACKAGE, 0);
		} 
		catch (NameNotFoundException e) 
		{
		 System.out.println("LytProtocol Exception: " + e.toString());
		}

		if( packageinfo != null )
			sRet = packageinfo.versionName;
		
		return sRet;
	}
	
	
	/**
	 * Puts whatever RuntimeUtils returns for the eth0_setup.version property straight into the
	 * reply.
	 */
	private String getEth0Version()
	{
		
		return RuntimeUtils.getInstance().getProp("eth0_setup.version");
		
	}

	/**
	 * Returns false for POST, and isGETAvailable below returns false for GET.
	 */
	@Override
	public boolean isPOSTAvailable() {
		return false;
	}

	@Override
	public boolean isGETAvailable() {
		return false;
	}

	

}
