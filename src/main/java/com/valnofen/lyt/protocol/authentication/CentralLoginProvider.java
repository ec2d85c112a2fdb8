/*
 * Sends a login request over the protocol's HTTP connection and turns the JSON reply into an
 * access level plus hub and firmware details. A subclass builds the POST in getLoginPost; doLogin
 * sends it and, only when the send succeeds, passes the reply to checkLoginResponse, which fills
 * level, version_prot and the static version fields the getters read. The static createJsonCmd,
 * createLocalJsonCmd and createRemoteJsonCmd helpers build a separate JSON login command and are
 * not called by doLogin.
 */
package com.valnofen.lyt.protocol.authentication;

import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocol.LytProtocol;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CentralLoginProvider {
		
	protected static final String ESITO_TAG  = "RESULT";
	protected static final String ESITO_VAL_OK = "OK";
	protected static final String ESITO_VAL_OK_CMD_INFO_TAG = "CMD_INFO";
	protected static final String ESITO_VAL_OK_HUB_ID = "HUB_CODE_ID";
	private static final String ESITO_VAL_OK_ROM_VERSION_TAG = "ROM_VERSION";
	private static final String ESITO_VAL_OK_WATCHDOG_VERSION_TAG = "WATCHDOG_VERSION";
	private static final String ESITO_VAL_OK_LAUNCHER_MAIN_ACTIVITY_VERSION_TAG = "LAUNCHER_MAIN_ACTIVITY_VERSION";
	private static final String ESITO_VAL_OK_ETH0_VERSION_TAG = "ETH0_VERSION";
	protected static final String ESITO_VAL_OK_USER_LEVEL_TAG = "LEVEL";
	protected static final String ESITO_VAL_OK_USER_LEVEL_VAL_ADMIN = "admin";
	protected static final String ESITO_VAL_OK_USER_LEVEL_VAL_USER = "user";
	protected static final String ESITO_VAL_ERROR = "NO";
	protected static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";

	protected static final String ESITO_VAL_OK_FW_VERSION = "FW_VERSION";


	protected final static String 	MOBILE_VERSION_TAG = "MOBILE_VERSION_TAG";
	protected final static String	TAG_PROT_VERS = "TAG_PROT_VERS";

	private static final String CMD_VAL = "login";

	public static String firmware;
	public static String HubCodeId;
	public static String mRomVersion = "";
	public static String mWatchDogVersion = "";
	public static String mLauncherMainActivityVersion = "";
	public static String mEth0SetupVersion = "";

	protected static final String ESITO_VAL_WRONG_PASSWORD_MSG_VAL = "Wrong password";
	protected static final String ESITO_VAL_WRONG_USER_MSG_VAL = "Wrong user";
	private static final String PARAM_TAG = "PARAM";
	
	private static final String PARAM_JSON_PASSWORD_TAG = "PASSWORD";
	private static final String PARAM_JSON_USERNAME_TAG = "USERNAME";

	private static final String PARAM_JSON_MODE_TAG = "MODE";
	private static final String PARAM_JSON_VAL_LOCAL = "local";
	private static final String PARAM_JSON_VAL_REMOTE = "remote";
	
	protected final static String LYT_ID_TAG = "ALYT_ID";
	
	/**
	 * The key holding pwd is picked by ssoMode; a null ssoMode throws NullPointerException from
	 * the switch, which the JSONException handler does not catch, while a JSON failure prints the
	 * error and returns null.
	 */
	public static JSONObject createJsonCmd(String pwd, String version, int protocol, ELoginMode ssoMode){
		JSONObject jsoncmd = new JSONObject();
		JSONObject jsonparam = new JSONObject();
		try {
			jsoncmd.put("CMD", CMD_VAL);
			switch( ssoMode) {
			case LOCAL:
			    jsonparam.put(PARAM_JSON_PASSWORD_TAG, pwd);
			    break;
			case REMOTE:
			    jsonparam.put(PARAM_JSON_USERNAME_TAG, pwd);
			    break;
			}
			jsonparam.put(PARAM_JSON_MODE_TAG, ssoMode.getString());
			jsonparam.put(MOBILE_VERSION_TAG, version);
			jsonparam.put(TAG_PROT_VERS, protocol);
			jsoncmd.put(PARAM_TAG, jsonparam);
			return jsoncmd;
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			return null;
		}
	}
	
	/**
	 * E.g. pwd "x", version "1.0", protocol 2 gives
	 * {"CMD":"login","PARAM":{"PASSWORD":"x","MODE":"local","MOBILE_VERSION_TAG":"1.0","TAG_PROT_VERS":2}};
	 * null if a put fails.
	 */
	public static JSONObject createLocalJsonCmd(String pwd, String version, int protocol){
		JSONObject jsoncmd = new JSONObject();
		JSONObject jsonparam = new JSONObject();
		try {
			jsoncmd.put("CMD", CMD_VAL);
			jsonparam.put(PARAM_JSON_PASSWORD_TAG, pwd);
			jsonparam.put(PARAM_JSON_MODE_TAG, ELoginMode.LOCAL.getString());
			jsonparam.put(MOBILE_VERSION_TAG, version);
			jsonparam.put(TAG_PROT_VERS, protocol);
			jsoncmd.put(PARAM_TAG, jsonparam);
			return jsoncmd;
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			return null;
		}
	}
	
	
	/**
	 * Sends both USERNAME and PASSWORD with MODE "remote"; returns null on JSONException.
	 */
	public static JSONObject createRemoteJsonCmd(String userName, String pwd, String version, int protocol){
		JSONObject jsoncmd = new JSONObject();
		JSONObject jsonparam = new JSONObject();
		try {
			jsoncmd.put("CMD", CMD_VAL);
			jsonparam.put(PARAM_JSON_USERNAME_TAG, userName);
			jsonparam.put(PARAM_JSON_PASSWORD_TAG, pwd);
			jsonparam.put(PARAM_JSON_MODE_TAG, ELoginMode.REMOTE.getString());
			jsonparam.put(MOBILE_VERSION_TAG, version);
			jsonparam.put(TAG_PROT_VERS, protocol);
			jsoncmd.put(PARAM_TAG, jsonparam);
			return jsoncmd;
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			return null;
		}
	}
	
	public static enum ELoginMode {
		
		LOCAL ("local"),
		REMOTE ("remote"),
		;
		
		String description;
		
		ELoginMode(String description) {
			this.description = new String(description);
		}
		
		String getString() {
			return new String(description);
		}
		
		/**
		 * Exact, case-sensitive lookup: "local" gives LOCAL, "Local" or unknown text gives null,
		 * and a null mode throws NullPointerException from compareTo.
		 */
		public static ELoginMode getMode(String mode){
			ELoginMode ee = null;
			for(ELoginMode cycle : ELoginMode.values()){
				if(cycle.getString().compareTo(mode) == 0){
					ee = cycle;
					break;
				}
			}
			return ee;
		}
	}
	
	protected static String serverUserName = "";
	protected String remotePassword;
	protected static String LOGIN_LINK = ERecognizedHTTPCommands.EHTTPCMD_01_LOGIN.getString();
	
	/**
	 * Form parameter name that LocalLogin hands to LytProtocol; RemoteLogin hides it with its own
	 * field of the same name.
	 */
	protected final String POST_PARAM = "alyt_cmd";
	
	/**
	 * Each constant starts with the LytId text "LytId", and checkLoginResponse stores the hub id
	 * on success. Enum constants are single shared instances, so setLytId changes the id seen by
	 * every holder of that constant, across all providers.
	 */
	public static enum ELLoginPwdCheck {
		UNKNOWN_ERROR ("LytId"),
		LEVEL_USER ("LytId"), 
		LEVEL_ADMIN ("LytId"), 
		WRONG_PASSWORD ("LytId"),
		NULL_PASSWORD ("LytId"),
		WRONG_USER ("LytId"),
		NULL_USERNAME ("LytId"),
		;

		private String LytId;
		public String getLytId()                  { return LytId; }
		public void setLytId(String lytId)        {LytId = lytId; }

		private ELLoginPwdCheck(String LytId) {
			this.LytId = LytId;
			
		}

		/**
		 * Returns an existing constant, not a new object, so the result shares the LytId stored on
		 * it.
		 */
		public ELLoginPwdCheck getCopy(){
			ELLoginPwdCheck rVal;
			switch (this) {
			case LEVEL_USER:
                rVal = LEVEL_USER;
				break;
			case LEVEL_ADMIN:
                rVal = LEVEL_ADMIN;
				break;
			case WRONG_PASSWORD:
                rVal = WRONG_PASSWORD;
			    break;
			case WRONG_USER:
                rVal = WRONG_USER;
				break;
			case NULL_USERNAME:
			    rVal = NULL_USERNAME;
			    break;
			default:
                rVal = NULL_PASSWORD;
			    break;
			}
			return rVal;
		}
	}
	/**
	 * Null until the first check, and null after an OK reply whose LEVEL is neither "admin" nor
	 * "user".
	 */
	protected ELLoginPwdCheck level;

	/**
	 * Set only from the reply in checkLoginResponse; the subclasses keep the requested version in
	 * private fields of the same name, so getProtocolVersion reports the server's value, or null
	 * before any check.
	 */
	protected LytProtocol.EProtocolVersion version_prot;
	public abstract HttpPost getLoginPost(String baseUrl, LytProtocol lytProt);

	/**
	 * Parses the reply only when sendPost reports success, yet returns the connection's JSON
	 * response either way; after a failed send, level and the version fields keep their earlier
	 * values.
	 */
	public JSONObject doLogin(LytProtocol lytProtocol) throws LytException {
		
		LytHttpConnection con = lytProtocol.getHttpConnection();
		
		HttpPost post = this.getLoginPost(con.getBaseUrl(), lytProtocol);
		
		boolean esito = con.sendPost(post, 60000, 60000);
		
		if(esito){
			this.checkLoginResponse(con.getJsonResponse());
		}
		return con.getJsonResponse();
	}
	
	public ELLoginPwdCheck getLoginLevel(){
		return this.level;
	}

	public LytProtocol.EProtocolVersion getProtocolVersion(){
		return this.version_prot;
	}

	/**
	 * Returns true for RESULT "OK" and otherwise throws, so it never returns false. LEVEL,
	 * ALYT_ID, FW_VERSION and HUB_CODE_ID are required: a missing one, or a null jsonProtocol,
	 * becomes a WRONG_LOGIN LytException.
	 */
	public boolean checkLoginResponse(JSONObject jsonProtocol) throws LytException {
		boolean retVal = false;
		level = ELLoginPwdCheck.WRONG_PASSWORD;
		try {
			
			JSONObject jsonCmdAnswer = jsonProtocol.getJSONObject("TAG_RISP_CMD");
			if(jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) == 0){
				retVal = true;
				JSONObject jsonInfo = jsonCmdAnswer.getJSONObject(ESITO_VAL_OK_CMD_INFO_TAG);
				String strResponse = jsonInfo.getString(ESITO_VAL_OK_USER_LEVEL_TAG);
				
				String strLytID = jsonInfo.getString(CentralLoginProvider.LYT_ID_TAG);
				// Cleared before the required version fields are read, so a missing FW_VERSION or
				// HUB_CODE_ID leaves level null as the exception propagates.
				level = null;

				firmware = jsonInfo.getString(ESITO_VAL_OK_FW_VERSION);
				HubCodeId = jsonInfo.getString(ESITO_VAL_OK_HUB_ID);

				// optional version fields: missing ones are ignored
				try{
					mRomVersion = jsonInfo.getString(ESITO_VAL_OK_ROM_VERSION_TAG);
				}
				catch (JSONException ee) {}
				// One try covers all three, so a missing WATCHDOG_VERSION skips the launcher and
				// eth0 reads, leaving their previous values.
				try{
					mWatchDogVersion = jsonInfo.getString(ESITO_VAL_OK_WATCHDOG_VERSION_TAG);
					mLauncherMainActivityVersion =  jsonInfo.getString(ESITO_VAL_OK_LAUNCHER_MAIN_ACTIVITY_VERSION_TAG);
					mEth0SetupVersion = jsonInfo.getString(ESITO_VAL_OK_ETH0_VERSION_TAG);
				}
				catch (JSONException ee) {}

				// A missing TAG_PROT_VERS falls back to V0.
				try{
				version_prot = LytProtocol.EProtocolVersion.getEnumFromInt(jsonInfo.getInt(TAG_PROT_VERS));
				} catch (JSONException e) {
					version_prot = LytProtocol.EProtocolVersion.V0;
				}

				
				// Case-sensitive: LEVEL "admin" with ALYT_ID "H1" yields LEVEL_ADMIN carrying
				// "H1", while "Admin" leaves level null yet still returns true.
				if(strResponse.compareTo(ESITO_VAL_OK_USER_LEVEL_VAL_ADMIN) == 0){
					level = ELLoginPwdCheck.LEVEL_ADMIN;
					level.setLytId(strLytID);
				}
				else if(strResponse.compareTo(ESITO_VAL_OK_USER_LEVEL_VAL_USER) == 0){
					level = ELLoginPwdCheck.LEVEL_USER;
					level.setLytId(strLytID);
				}
				
			}
			else{
				// ERROR_MSG must be present; text other than the two known messages keeps the
				// WRONG_PASSWORD default, and every failure throws with that text.
				String strResponse = jsonCmdAnswer.getString(ESITO_VAL_ERROR_ERROR_MSG_TAG);
				if(strResponse.equals(ESITO_VAL_WRONG_USER_MSG_VAL)){
					level = ELLoginPwdCheck.WRONG_USER;
				}
				else if(strResponse.equals(ESITO_VAL_WRONG_PASSWORD_MSG_VAL)){
					level = ELLoginPwdCheck.WRONG_PASSWORD;
				}
				
				throw new LytException(strResponse, LytHttpConnection.EErrorType.WRONG_LOGIN);
			}
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			throw new LytException(e.toString(), LytHttpConnection.EErrorType.WRONG_LOGIN);
		} catch (NullPointerException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			throw new LytException(e.toString(), LytHttpConnection.EErrorType.WRONG_LOGIN);
		}
		
		return retVal;
	}
	
	/**
	 * Static, so each instance reads the last successful reply; firmware and HubCodeId are null
	 * before one, the other versions empty strings.
	 */
	public String getFirmware(){
		return firmware;
	}

	public String getRomVersion(){
		return mRomVersion;
	}

	public String getHubCodeId(){
		return HubCodeId;
	}

	public String getWatchDogVersion(){
		return mWatchDogVersion;
	}
	public String getEth0Version(){
		return mEth0SetupVersion;
	}
	public String getLauncherMainActivityVersion(){
		return mLauncherMainActivityVersion;
	}
}
