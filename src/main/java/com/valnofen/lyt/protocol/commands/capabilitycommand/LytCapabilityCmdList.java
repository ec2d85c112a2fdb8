/*
 * Handles a batch of capability commands sent as one request: each entry of the CAPABILITY_LIST
 * array is decoded and passed, by its protocol type code, to the ZWAVE, ZIGBEE or EXTERNAL_DEVICE
 * handler. The request object itself comes back marked RESULT OK or NO. The loop stops at the
 * first entry that fails, so entries before it have already reached their handlers. The static
 * helpers build the request for sending and read its RESULT back, using tag names and the enum
 * from LytCapabilityCommand.
 */
package com.valnofen.lyt.protocol.commands.capabilitycommand;

import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.integratorobj.ExternalDeviceCommand;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCapabilityCmdList implements LytCommand
{
	/**
	 * Matched exactly and case-sensitively by checkCommandStringMatch, and written as CMD by
	 * createCapabilityCmdMobile.
	 */
	private final static String CMD_VAL = "capability_cmd_list";

	public static final String PARAM_TAG = "PARAM";	
	private static final String CAPABILITY_LIST_TAG = "CAPABILITY_LIST";
	
	private final static String ESITO_TAG = "RESULT";
	private final static String ESITO_VAL_OK = "OK";	
	private final static String ESITO_VAL_ERROR = "NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	private static final String ESITO_VAL_ERROR_UNKNOWN_CATEGORY = "Unknown category";
	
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
	
	/**
	 * Wraps a prepared array of entries as
	 * {"CMD":"capability_cmd_list","PARAM":{"CAPABILITY_LIST":[...]}}; a null array or a
	 * JSONException gives null, so callers must check before sending.
	 */
	public static JSONObject createCapabilityCmdMobile(JSONArray jcmdlist)
	{				
		JSONObject jsonCmd = null;
		JSONObject jsonParam = new JSONObject();
		
		if(jcmdlist != null)
		try
		{
			jsonCmd = new JSONObject();
			jsonCmd.put("CMD", CMD_VAL);

			jsonParam.put(CAPABILITY_LIST_TAG, jcmdlist);
			jsonCmd.put("PARAM", jsonParam);			
		}
		catch(JSONException e)
		{		
			jsonCmd = null;				
		}		
	
	return jsonCmd;
	}
	
	//{"RESULT":"OK"/"NO", "ERROR_MSG":"..."}	
	public static boolean checkCapabilityCommandResponseMobile(JSONObject jsonCmdAnswer)
	{
		// True only when RESULT is exactly "OK"; "NO", other text or a missing key (JSONException
		// swallowed) gives false, and ERROR_MSG is not read.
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
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion) throws LytException
	{
		// Declared outside the loop so the catch block can report the failing entry's index; a bad
		// third entry gives "Error parsing capability cmd[2] , ...".
		int i=0;
		LytCapabilityCommand.ECapabilityCommandType type = LytCapabilityCommand.ECapabilityCommandType.NODEVICE;
	
		try 
		{ 
			JSONArray jcmdlist = jsonCmd.getJSONObject(PARAM_TAG).getJSONArray(CAPABILITY_LIST_TAG);
			// An empty list is an error, reported with index 0 and an empty message.
			if((jcmdlist == null) || (jcmdlist.length()<=0 ))
				throw new Exception("");
			
			for( i=0 ; i<jcmdlist.length() ; i++)
			{
				JSONObject jcap = jcmdlist.getJSONObject(i);
				if(jcap == null)
					throw new Exception("");
				
				// Each entry carries its own TAG_PROT_TYPE, ID and CAPABILITY, the layout
				// LytCapabilityCommand reads from PARAM; a code with no enum constant gives null
				// and fails the batch.
				LytCapabilityCommand.ECapabilityCommandType eType = LytCapabilityCommand.ECapabilityCommandType.getType( jcap.getInt(LytCapabilityCommand.TAG_PROTOCOL_TYPE) );
				if(eType == null)
					throw new Exception("TAG_PROT_TYPE is not valid");

				if(eType == LytCapabilityCommand.ECapabilityCommandType.EXTERNAL_DEVICE)
				{
					// Stored on the shared EXTERNAL_DEVICE constant, so the value persists after
					// this call and is read back below through getModuleInfo.
					eType.setModuleInfo( jcap.getString( LytCapabilityCommand.TAG_MODULE_INFO) );
				}

								
				LYT_CapabilityObj cap = new LYT_CapabilityObj(jcap.getJSONObject(LytCapabilityCommand.CAPABILITY_TAG));				
				int devID = jcap.getInt(LytCapabilityCommand.ID_TAG);
			
				// Each handler gets a fresh empty object and must put RESULT "OK" in it; otherwise
				// its ERROR_MSG becomes the exception message and the loop stops.
				JSONObject single_cmd_response = new JSONObject();
				switch(eType)
				{
					case ZWAVE:
					{
						single_cmd_response = LytGlobalValues.lytZwCapabilityCmd.createResponseCentral(single_cmd_response, cap, devID);
						if(! single_cmd_response.getString(LytCapabilityCmdList.ESITO_TAG).equals(LytCapabilityCmdList.ESITO_VAL_OK) )
						{
							String error = single_cmd_response.getString(LytCapabilityCmdList.ESITO_VAL_ERROR_ERROR_MSG_TAG);
							throw new Exception(" " + error);
						}
						break;
					}
					case ZIGBEE:
					{
						single_cmd_response = new LytZBCapabilityCommand().createResponseCentral(single_cmd_response, cap, devID);
						if(! single_cmd_response.getString(LytCapabilityCmdList.ESITO_TAG).equals(LytCapabilityCmdList.ESITO_VAL_OK) )
						{
							String error = single_cmd_response.getString(LytCapabilityCmdList.ESITO_VAL_ERROR_ERROR_MSG_TAG);
							throw new Exception(" " + error);
						}
						break;
					}
					case EXTERNAL_DEVICE:
					{
						single_cmd_response = new ExternalDeviceCommand().createResponseCentral(single_cmd_response, cap, devID, eType.getModuleInfo());
						if(! single_cmd_response.getString(LytCapabilityCmdList.ESITO_TAG).equals(LytCapabilityCmdList.ESITO_VAL_OK) )
						{
							String error = single_cmd_response.getString(LytCapabilityCmdList.ESITO_VAL_ERROR_ERROR_MSG_TAG);
							throw new Exception(" " + error);
						}
						break;
					}
					default:
					{
						// OBD and NODEVICE have valid codes but no handler here, so they fail the
						// batch.
						throw new Exception("");
					}
				}
			}
		
			//OK
			jsonCmd.put(LytCapabilityCmdList.ESITO_TAG, LytCapabilityCmdList.ESITO_VAL_OK);			
		}
		catch(Exception e) 
		{
			// Every failure, including a JSONException from a missing key, becomes RESULT "NO"
			// plus ERROR_MSG on the request object rather than a LytException.
			try
				{jsonCmd.put(LytCapabilityCmdList.ESITO_TAG, LytCapabilityCmdList.ESITO_VAL_ERROR);
				jsonCmd.put(LytCapabilityCmdList.ESITO_VAL_ERROR_ERROR_MSG_TAG, "Error parsing capability cmd[" + i + "] , " + e.getMessage().toString());}

			catch (JSONException e1) {
			}
		} 		 
		
		return jsonCmd;
	}

	@Override
	public boolean checkCommandLoginLevel(
			CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) 
	{
		// Only admin and user levels may run this command; cmd is not examined.
		boolean bRet = false;
		
		if(actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER))
			bRet = true;
		
	return bRet;
	}

}
