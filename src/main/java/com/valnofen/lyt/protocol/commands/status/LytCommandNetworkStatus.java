/*
 * Handles the network_status command: it matches the command name, admits admin and user logins
 * and accepts the command only over POST. It also builds the single category parameter for a
 * request and turns a reply's CMD_INFO object into a WifiStatus or a MobileStatus. The request
 * builder and both parsers are static, so a caller needs no instance to send the request or read
 * the answer.
 */
package com.valnofen.lyt.protocol.commands.status;

import android.util.Log;

import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LytCommandNetworkStatus implements LytCommand {

	private static final String CMD_VAL = "network_status";
	public static String LINK = ERecognizedHTTPCommands.EHTTP_CMD_67_GET_NETWORK_STATUS.getString();
	
	private LYT_Log log = new LYT_Log(LytCommandNetworkStatus.class);

	/**
	 * Returns true only for the exact, case-sensitive text "network_status"; null or any other
	 * text, such as "Network_Status", gives false.
	 */
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		if (strCmd!=null)
		{
			if ( strCmd.compareTo(CMD_VAL) == 0 )
				bRet = true;
		}
		return bRet;
	}

	/**
	 * Only LEVEL_ADMIN and LEVEL_USER pass and every other level is refused; the command JSON is
	 * not looked at.
	 */
	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		boolean bRet = false;
		if ( actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER))
			bRet = true;
		return bRet;
	}

	@Override
	public boolean isGETAvailable() {
		return false;
	}

	@Override
	public boolean isPOSTAvailable() {
		return true;
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol protocol, LytProtocol.EProtocolVersion versionUsed) throws LytException {
		return null;
	}
	
	/**
	 * Selects which network a request asks about; getValue gives the text that is sent as the
	 * category value.
	 */
	public static enum ENetworkStatusCategories
	{
		CATEGORY_WIFI ("wifi"),
		CATEGORY_MOBILE ("gsm");
		ENetworkStatusCategories(String value) {
		}
		
		/**
		 * Maps CATEGORY_WIFI to "wifi" and CATEGORY_MOBILE to "gsm"; the empty default remains
		 * only if neither comparison matches.
		 */
		public static String getValue(ENetworkStatusCategories cat)
		{
			String retValue = "";
			if (cat.equals(ENetworkStatusCategories.CATEGORY_WIFI))
				retValue = "wifi";
			else if (cat.equals(ENetworkStatusCategories.CATEGORY_MOBILE))
				retValue = "gsm";
			return retValue;
		}
	}
	
	private static final String PARAM_CATEGORY_WIFI = "wifi";
	private static final String PARAM_CATEGORY_MOBILE = "gsm";
	
	private static final String PARAM_CMD_INFO = "CMD_INFO";
	
	private static final String PARAM_JSON_IS_CONNECTED = "IS_CONNECTED";
	private static final String PARAM_JSON_LINK_SPEED = "LINK_SPEED";
	private static final String PARAM_JSON_SIGNAL_STRENGHT = "SIGNAL_STRENGHT";
	private static final String PARAM_JSON_SSID = "SSID";
	private static final String PARAM_JSON_MAC_ADDRESS = "MAC_ADDRESS";
	private static final String PARAM_JSON_IP_ADDRESS = "IP_ADDRESS";
	
	private static final String PARAM_JSON_HAS_SIM = "HAS_SIM";
	private static final String PARAM_JSON_NETWORK_TYPE = "NETWORK_TYPE";
	private static final String PARAM_JSON_NETWORK_TYPE_DESCRIPTION = "NETWORK_TYPE_DESCRIPTION";
	
	/**
	 * Builds the one form parameter for the request, e.g. CATEGORY_MOBILE gives a list holding the
	 * single pair category=gsm.
	 */
	public static ArrayList<NameValuePair> createNetWorkStatusCmdParams(ENetworkStatusCategories eCatNetwork)
	{
		ArrayList<NameValuePair> retList = new ArrayList<NameValuePair>();
		
		String CATEGORY_PARAM = "category";
		
		String categoryValue = ENetworkStatusCategories.getValue(eCatNetwork);

		retList.add(new BasicNameValuePair(CATEGORY_PARAM, categoryValue));
	    
	    return retList;
	}
	
	/**
	 * Reads all six Wi-Fi fields from the nested CMD_INFO object, using the keys exactly as
	 * spelled in the constants above. If CMD_INFO or any key is missing or has the wrong type, the
	 * JSON exception is caught and logged and null is returned, so callers must check for null.
	 */
	public static WifiStatus createObjWifiFromJSON(JSONObject jsonObject)
	{
		WifiStatus retValue = null;
		try
		{
			// Get the object CMD_INFO.
			JSONObject cmdInfo = jsonObject.getJSONObject(PARAM_CMD_INFO);
			boolean isConnected = cmdInfo.getBoolean(PARAM_JSON_IS_CONNECTED);
			int linkSpeed = cmdInfo.getInt(PARAM_JSON_LINK_SPEED);
			int signalStrenght = cmdInfo.getInt(PARAM_JSON_SIGNAL_STRENGHT);
			String ssid = cmdInfo.getString(PARAM_JSON_SSID);
			String macAddress = cmdInfo.getString(PARAM_JSON_MAC_ADDRESS);
			String ipAddress = cmdInfo.getString(PARAM_JSON_IP_ADDRESS);
			
			retValue = new WifiStatus(isConnected, linkSpeed, signalStrenght, ssid, macAddress, ipAddress);
		}
		catch(Exception e)
		{
			Log.d("LytCommandNetworkStatus", e.getMessage());
		}
		return retValue;
	}
	
	/**
	 * Follows the same pattern as the Wi-Fi parser for the five mobile fields; a missing or
	 * mistyped field yields null rather than a partly filled object.
	 */
	public static MobileStatus createObjMobileFromJSON(JSONObject jsonObject)
	{
		MobileStatus retValue = null;
		try
		{
			// Get the object CMD_INFO.
			JSONObject cmdInfo = jsonObject.getJSONObject(PARAM_CMD_INFO);
			boolean isConnected = cmdInfo.getBoolean(PARAM_JSON_IS_CONNECTED);
			boolean hasSim = cmdInfo.getBoolean(PARAM_JSON_HAS_SIM);
			int signalStrenght = cmdInfo.getInt(PARAM_JSON_SIGNAL_STRENGHT);
			
			int networkType = cmdInfo.getInt(PARAM_JSON_NETWORK_TYPE);
			String networkTypeDescription = cmdInfo.getString(PARAM_JSON_NETWORK_TYPE_DESCRIPTION);
			
			retValue = new MobileStatus(isConnected, hasSim, signalStrenght, networkType, networkTypeDescription);
		}
		catch(Exception e)
		{
			Log.d("LytCommandNetworkStatus", e.getMessage());
		}
		return retValue;
	}
	
}
