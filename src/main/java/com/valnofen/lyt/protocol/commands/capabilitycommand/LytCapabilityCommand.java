/*
 * Handles a single capability command: createResponseCentral reads TAG_PROT_TYPE, CAPABILITY and
 * ID from PARAM and passes them to the handler chosen by protocol type. The static helpers build
 * the same request for sending, as JSON or as HTTP form pairs. Unlike the list command, a missing
 * or unusable parameter is thrown as a LytException with status 400 rather than written into the
 * answer. ECapabilityCommandType maps numeric codes to constants and carries module info that is
 * shared by every user of a constant.
 */
package com.valnofen.lyt.protocol.commands.capabilitycommand;

import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.integratorobj.ExternalDeviceCommand;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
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

public class LytCapabilityCommand implements LytCommand
{
	private final static String CMD_VAL = "capability_command";
	public static final String PARAM_TAG = "PARAM";	
	
	public static final String ID_TAG = "ID";
	
	private final static String ESITO_TAG = "RESULT";
	private final static String ESITO_VAL_OK = "OK";	
	private final static String ESITO_VAL_ERROR = "NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	private static final String ESITO_VAL_ERROR_UNKNOWN_CATEGORY = "Unknown category";

		
	/**
	 * Each constant holds the numeric code sent in TAG_PROT_TYPE; codes are not in declaration
	 * order (EXTERNAL_DEVICE is 3, OBD is 4).
	 */
	public enum ECapabilityCommandType
	{
		ZWAVE(1),
		ZIGBEE(2),
		OBD(4),
		EXTERNAL_DEVICE(3),
		
		NODEVICE(-1);
		
		int type_code;
		/**
		 * Held on the enum constant itself, so one value is shared by all callers and persists
		 * until it is set again.
		 */
		String moduleInfo = null;
		
		ECapabilityCommandType(int type)
		{
			type_code = type;
		}
		
		public String getModuleInfo()
		{
			// Returns a new String copy, or null when nothing has been set.
			return moduleInfo != null ? new String(moduleInfo) : null;			
		}
		
		public void setModuleInfo(String moduleInfo)
		{
			// A null argument is ignored, so any earlier value is kept rather than cleared.
			if(moduleInfo != null)
				this.moduleInfo = new String(moduleInfo);			
		}
		
		
		int getType()
		{
			return type_code;
		}
		
		public static ECapabilityCommandType getType(int type)
		{
			// Linear search over all constants; an unknown code such as 5 returns null, which
			// callers treat as an invalid type, while -1 matches NODEVICE.
			ECapabilityCommandType ee = null;
			for(ECapabilityCommandType cycle : ECapabilityCommandType.values() )
			{
				if(cycle.getType() == type) {
					ee = cycle;
					break;
				}
			}
		return ee;
		}
		
	}
	
	/**
	 * Keys inside PARAM, also used by LytCapabilityCmdList for each list entry.
	 */
	static final String CAPABILITY_TAG = "CAPABILITY";
	static final String TAG_PROTOCOL_TYPE = "TAG_PROT_TYPE";
	static final String TAG_MODULE_INFO = "TAG_MODULE_INFO";
	
	// Constants used to identifier the device type
	private static final int DEV_TYPE_ZW = 1;
	private static final int DEV_TYPE_OBD = 4;	
	private static final int DEV_TYPE_ZB = 2;	

	
	
	@Override
	public boolean checkCommandStringMatch(String strCmd) 
	{
		boolean bRet = false;
		if(strCmd != null)
		{
			if(strCmd.compareTo(CMD_VAL)==0)
				bRet = true;			
		}
					
	return bRet;
	}

	@Override
	public boolean isPOSTAvailable() {
		return true;
	}

	@Override
	public boolean isGETAvailable() {
		return false;
	}

	
	//{"RESULT":"OK"/"NO", "ERROR_MSG":"..."}	
	public static boolean checkCapabilityCommandResponseMobile(JSONObject jsonCmdAnswer)
	{
		// Same test as the list command: true only when RESULT is exactly "OK"; a missing key
		// yields false.
		boolean bRet = false;
		
		try 
		{
			String result = jsonCmdAnswer.getString(ESITO_TAG);
			if(result.compareTo(ESITO_VAL_OK)==0)
			{
				bRet = true;
			}
			
		} 
		catch (JSONException e) 
		{
		}
		
		return bRet;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion)
	throws LytException
	{
		ECapabilityCommandType type = ECapabilityCommandType.NODEVICE;
		JSONObject jsonParam = null;
		try
		{
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		}
		catch (JSONException e) 
		{
			throw new LytException (400, "Param error: The parameter PARAM isn\ufffdt set.");
		}
		
		ECapabilityCommandType eType;
		try 
		{
			// Parameters are checked in the order PARAM, type, CAPABILITY, ID, and the first one
			// that is missing or unreadable stops with a 400; a code matching no constant is also
			// reported as an unset Type.
			eType = ECapabilityCommandType.getType( jsonParam.getInt(LytCapabilityCommand.TAG_PROTOCOL_TYPE) );
			if(eType == null)
				throw new LytException (400, "Param error: The parameter Type isn\ufffdt set.");
			// For external devices TAG_MODULE_INFO is required; if it is absent, the resulting
			// JSONException gives the same 400.
			if(eType == ECapabilityCommandType.EXTERNAL_DEVICE)
			{
			eType.setModuleInfo( jsonParam.getString(LytCapabilityCommand.TAG_MODULE_INFO) );
			}			
		} 
		catch (JSONException e) 
		{
			throw new LytException (400, "Param error: The parameter Type isn\ufffdt set.");
		}
		
		LYT_CapabilityObj cap;
		try {
			cap = new LYT_CapabilityObj(jsonParam.getJSONObject(LytCapabilityCommand.CAPABILITY_TAG));
		} 
		catch (JSONException e) {
			throw new LytException (400, "Param error: The parameter CAPABILITY isn\ufffdt set.");
		}
		
		int devID;
		try {
			devID = jsonParam.getInt(LytCapabilityCommand.ID_TAG);
		} 
		catch (JSONException e) {
			throw new LytException (400, "Param error: The parameter ID isn\ufffdt set.");
		}
		  		
		try
		{
			// ZWAVE and ZIGBEE handlers return the object that becomes the answer; for
			// EXTERNAL_DEVICE the answer is whatever that handler writes into jsonCmd.
			switch(eType)
			{
				case ZWAVE:
				{
					jsonCmd = LytGlobalValues.lytZwCapabilityCmd.createResponseCentral(jsonCmd, cap, devID);
					break;
				}
				case ZIGBEE:
				{
					jsonCmd = new LytZBCapabilityCommand().createResponseCentral(jsonCmd, cap, devID);
					break;
				}
				case EXTERNAL_DEVICE:
				{
					new ExternalDeviceCommand().createResponseCentral(jsonCmd, cap, devID, eType.getModuleInfo());
					break;
				}
				default:
				{
					// OBD and NODEVICE reach here without an exception; the answer carries RESULT
					// "NO" and ERROR_MSG "Unknown category".
					jsonCmd.put(LytCapabilityCommand.ESITO_TAG, LytCapabilityCommand.ESITO_VAL_ERROR);
					jsonCmd.put(LytCapabilityCommand.ESITO_VAL_ERROR_ERROR_MSG_TAG, LytCapabilityCommand.ESITO_VAL_ERROR_UNKNOWN_CATEGORY);
					break;
				}
			}
			
		}
		catch (JSONException e) 
		{
			// A JSONException raised during dispatch is logged and rethrown with only its message,
			// without the 400 status used above.
			LYT_Log log = new LYT_Log(LytCapabilityCommand.class, "-");
			log.print(e.getMessage());
			throw new LytException("errore nel commando: " + e.getMessage());
		}
		
	return jsonCmd;
	}	

	@Override
	public boolean checkCommandLoginLevel(
			CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) 
	{
		boolean bRet = false;
			
		// Same rule as the list command: only admin and user levels pass.
		if(actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER))
			bRet = true;
		
	return bRet;
	}
	
	
	public static JSONObject createCapabilityCmdMobile(ECapabilityCommandType eType, LYT_CapabilityObj cap, int devID)
	{
		
		// Builds {"CMD":"capability_command","PARAM":{...}} with the keys createResponseCentral
		// reads; on a JSONException the error is printed and null is returned.
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		
		
		try
		{
			jsonCmd.put("CMD", CMD_VAL);

			jsonParam.put(CAPABILITY_TAG, cap.ToJsonObject());
			jsonParam.put(ID_TAG, devID);
			jsonParam.put(LytCapabilityCommand.TAG_PROTOCOL_TYPE, eType.type_code);
			// Module info is sent whenever the constant holds some, as EXTERNAL_DEVICE does once
			// it has been set.
			if(eType.getModuleInfo() != null)
				jsonParam.put(LytCapabilityCommand.TAG_MODULE_INFO, eType.getModuleInfo() );
			
			jsonCmd.put("PARAM", jsonParam);			
		}
		catch(JSONException e)
		{
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;				
		}
	return jsonCmd;
	}
		
	public static List<NameValuePair> createCapabilityCmdParams(ECapabilityCommandType eType, LYT_CapabilityObj cap, int id)
	{
		// The same data as HTTP form pairs, in the order capability JSON, type code, optional
		// module info, ID; numbers are sent as decimal text, so ZIGBEE becomes "2".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(HttpAPICmdParam.CapabilityCmd.CAPABILITY.getString(), cap.ToJsonObject().toString()));
        params.add(new BasicNameValuePair(HttpAPICmdParam.CapabilityCmd.PROT_TYPE.getString(), "" + eType.type_code));
        if(eType.getModuleInfo() != null)
        	params.add(new BasicNameValuePair(HttpAPICmdParam.CapabilityCmd.MODULE_INFO.getString(), eType.getModuleInfo() ));        	
        params.add(new BasicNameValuePair(HttpAPICmdParam.CapabilityCmd.ID.getString(), "" + id));
	return params;	
	}

}
