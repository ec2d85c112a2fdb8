/*
 * Handles the "camera_command" protocol command. Incoming requests are matched by command string
 * and allowed only for admin or user logins. createResponseCentral reads the PARAM object
 * (capability, ID, device type, optional flash) and passes the request to a per-brand handler
 * chosen by device type, returning the JSON that handler produces. Static helpers build outgoing
 * command JSON for a mobile client. Two parsers read the mobile reply and yield data only when
 * RESULT is "OK". Missing PARAM, CAPABILITY, ID or TAG_DEV_TYPE raises a LytException with code
 * 400 before any handler runs.
 */
package com.valnofen.lyt.protocol.commands.cameracommand;

import android.util.Log;

import com.valnofen.lyt.foscam.streaming.OnBoardLiveThread;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LytCameraCommand implements LytCommand{

	/**
	 * The value written under "CMD" by every createCameraCmdMobile overload and the only string
	 * checkCommandStringMatch accepts.
	 */
	private static final String CMD_VAL = "camera_command";
//-----------------------------------------------------------------------------------
//	class private requirements
//-----------------------------------------------------------------------------------
    private static final String ESITO_TAG = "RESULT";
    private static final String ESITO_VAL_OK = "OK";
    private static final String ESITO_VAL_ERROR = "NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	private static final String ESITO_VAL_ERROR_UNKNOWN_CATEGORY = "Unknown category";	
	private static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
	private static final String CAPABILITY_TAG = "CAPABILITY";
    /**
     * These keys are public, while the RESULT and device-type keys above stay private to this
     * class.
     */
    public static final String WRAPPER_TAG = "WRAPPER";
	public static final String ID_TAG = "ID";
	public static final String PARAM_TAG = "PARAM";
    public static final String FLASH_TAG = "FLASH";


	//-----------------------------------------------------------------------------------
	//	Check if the string received in input is associated with this command
	//-----------------------------------------------------------------------------------
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		
		if (strCmd != null) {
			// compareTo returning 0 means an exact, case-sensitive match, so "Camera_Command" is
			// rejected, and a null input never reaches this test and yields false.
			if (strCmd.compareTo(CMD_VAL) == 0) {
				bRet=true;
			}
		}
		return bRet;
	}
	
	//-----------------------------------------------------------------------------------
	//	Parser La risposta del Mobile
	//-----------------------------------------------------------------------------------
	public static String checkResponseMobile(JSONObject jsonCmdAnswer) {
		String sRet = null;

		try {
			// If RESULT is absent, getString throws and the catch returns null. If RESULT is "OK"
			// but TAG_IMG is absent, the result is also null. Any RESULT other than "OK", such as
			// "NO", returns null without an exception.
			if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK)==0 ) {
				sRet = jsonCmdAnswer.getString("TAG_IMG");
			}
		} catch (JSONException e) {
			MyLog.e("LIVE RESPONSE", e.getMessage());
		}
		return sRet;
	}

//-----------------------------------------------------------------------------------
//	Parser La risposta del Mobile
//-----------------------------------------------------------------------------------
	public static JSONObject checkResponseMobileWithVCA(JSONObject jsonCmdAnswer) {
		try {
			// Returns the same reply object the caller passed in, so the caller reads any extra
			// fields, such as VCA data, directly from it.
			if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK)==0 ) {
				return jsonCmdAnswer;
			}
		} catch (JSONException e) {
			Log.e("LIVE RESPONSE", e.getMessage());
		}
		return null;
	}

	//----------------------------------------------------------------------------------
	//	Dispatch the command to the handler of the camera type
	//-----------------------------------------------------------------------------------
	public JSONObject createResponseCentral(JSONObject jsonCmd, LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion) throws LytException {
		ConstantValueLYT.LYT_ENTITY_TYPE type = ConstantValueLYT.LYT_ENTITY_TYPE.NONE;
        JSONObject jsonParam;
        try {
            jsonParam		= jsonCmd.getJSONObject(PARAM_TAG);
        } catch (JSONException e) {
            // Code 400 marks a malformed request. Each required field below is checked in turn, so
            // the first missing one decides the message.
            throw new LytException(400, ("Param error: The parameter " + PARAM_TAG + " isn't set." ));
        }

		LYT_CapabilityObj cap;

		try {
			cap		= new LYT_CapabilityObj(jsonParam.getJSONObject(CAPABILITY_TAG));
		} catch (JSONException e) {
			throw new LytException(400, ("Param error: The parameter " + CAPABILITY_TAG + " isn\ufffdt set." ));
		}

		int cameraID;

		try {
			// ID is read with getString and then parsed to an int, so a value like "12" becomes
			// 12.
			cameraID = Integer.valueOf(jsonParam.getString(ID_TAG));
		} catch (JSONException e) {
			throw new LytException(400, ("Param error: The parameter " + ID_TAG + " isn\ufffdt set." ));
		}

        ConstantValueLYT.LYT_ENTITY_TYPE CameraType;
        try {
            // The numeric device-type code is mapped to the entity enum. The switch below decides
            // which handler, if any, serves that type.
            CameraType = ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(jsonParam.getInt(TAG_DEV_TYPE));
        } catch (JSONException e) {
            throw new LytException(400, ("Param error: The parameter DEV_TYPE isn\ufffdt set." ));
        }


        // -1 means "leave the flash unchanged". A FLASH value of 0 or 1 is kept, any other number
        // such as 2 is reset to -1, and a missing or non-integer FLASH is ignored so -1 stays.
        int flashmode = -1;

		try {
			flashmode = jsonParam.getInt(FLASH_TAG);
            if(flashmode == 0 || flashmode==1){
            }else {
                flashmode = -1;
            }
		} catch (JSONException e) {
			// Ignore
		}


		// Each brand handler gets the whole command plus the parsed capability and ID, and its
		// return value replaces jsonCmd. A JSONException from a handler is logged and rethrown as
		// a LytException without a status code.
		switch (CameraType) {
			case FOSCAM:
				try {
					LytFoscamCommand fc = new LytFoscamCommand();
					jsonCmd = fc.createResponseCentral(jsonCmd, cap, cameraID);
				} catch (JSONException e) {
					LYT_Log lyt_log = new LYT_Log(LytCameraCommand.class, "-");
					lyt_log.print(e.getMessage());
					throw new LytException("errore nel commando: " + e.getMessage());
				}
				break;
			case ONBOARD:
				try {
					OnBoardCommand oc = new OnBoardCommand();
					jsonCmd = oc.createResponseCentral(jsonCmd, cap, cameraID);
					// The flash setting applies only to ONBOARD cameras. It is a static setter on
					// OnBoardLiveThread, and it runs only after the handler returns without
					// throwing.
					if(flashmode == 1){
						OnBoardLiveThread.setFlash(true);
					}else if(flashmode==0){
						OnBoardLiveThread.setFlash(false);
					}
				} catch (JSONException e) {
					LYT_Log lyt_log = new LYT_Log(LytCameraCommand.class, "-");
					lyt_log.print(e.getMessage());
					throw new LytException("errore nel commando: " + e.getMessage());
				}
				break;
			case DLINK:
				try {
					LYTDlinkCommand dc = new LYTDlinkCommand();
					jsonCmd = dc.createResponseCentral(jsonCmd, cap, cameraID);
				} catch (JSONException e) {
					LYT_Log lyt_log = new LYT_Log(LytCameraCommand.class, "-");
					lyt_log.print(e.getMessage());
					throw new LytException("errore nel commando: " + e.getMessage());
				}
				break;
			case DROPCAM:
				try {
					LYTDropcamCommand dc = new LYTDropcamCommand();
					jsonCmd = dc.createResponseCentral(jsonCmd, cap, cameraID);
				} catch (JSONException e) {
					LYT_Log lyt_log = new LYT_Log(LytCameraCommand.class, "-");
					lyt_log.print(e.getMessage());
					throw new LytException("errore nel commando: " + e.getMessage());
				}
				break;
			default:
                try {
					// Unsupported device types do not throw. RESULT "NO" and ERROR_MSG "Unknown
					// category" are written into the incoming command, and that command is
					// returned as the response.
					jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
					jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_UNKNOWN_CATEGORY);
                } catch (JSONException e) {
                    LYT_Log lyt_log = new LYT_Log(LytCameraCommand.class, "-");
                    lyt_log.print(e.getMessage());
                    throw new LytException("errore nel commando: " + e.getMessage());
                }
		}
		return jsonCmd;
	}
	
	//-----------------------------------------------------------------------------------
	//	Check if the present LOGIN LEVEL is OK to manage the command
	//-----------------------------------------------------------------------------------
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		boolean bRet = false;
		
		// Only the admin and user levels pass. Every other login level makes the command
		// unavailable.
		if (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) || actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER)) {
		  	bRet = true;
	    }
		
		return bRet;
	}

	@Override
	public boolean isGETAvailable() {
		return true;
	}
	
	@Override
	public boolean isPOSTAvailable() {
		return false;
	}

	/**
	 * Builds {"CMD":"camera_command","PARAM":{...}}. PARAM holds an "Output" SIMPLE capability in
	 * state NONE, the given id, the type's numeric code and WRAPPER true. If any put fails, the
	 * whole result is null.
	 */
	public static JSONObject createCameraCmdMobile(ConstantValueLYT.LYT_ENTITY_TYPE type,int id) {
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam	= new JSONObject();
		LYT_CapabilityObj cap;

		try {
			jsonCmd.put("CMD", CMD_VAL);

			cap		= new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
			cap.setSimpleDescription(LYT_ZWDeviceObj.DeviceState.NONE, LYT_ZWDeviceObj.DeviceState.NONE.stateString);

			jsonParam.put(CAPABILITY_TAG, cap.ToJsonObject());
			jsonParam.put(ID_TAG, id);

			jsonParam.put(TAG_DEV_TYPE, type.type_code);
			jsonParam.put(WRAPPER_TAG, true);
			jsonCmd.put(PARAM_TAG, jsonParam);

		} catch(JSONException e) {
			Log.d("ERROR", "LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}

		return jsonCmd;
	}

    public static JSONObject createCameraCmdMobile(ConstantValueLYT.LYT_ENTITY_TYPE type,int id, boolean wrapper) {
        JSONObject jsonCmd;
        // With wrapper true, this delegates to the two-argument overload. With false, it builds
        // the same structure, and only WRAPPER differs, set to false.
        if(wrapper){
            jsonCmd = createCameraCmdMobile(type, id);

        }else {
            jsonCmd = new JSONObject();
            JSONObject jsonParam = new JSONObject();
            LYT_CapabilityObj cap;
            try {
                jsonCmd.put("CMD", CMD_VAL);
                cap = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
                cap.setSimpleDescription(LYT_ZWDeviceObj.DeviceState.NONE, LYT_ZWDeviceObj.DeviceState.NONE.stateString);

                jsonParam.put(CAPABILITY_TAG, cap.ToJsonObject());
                jsonParam.put(ID_TAG, id);

                jsonParam.put(TAG_DEV_TYPE, type.type_code);
                jsonParam.put(WRAPPER_TAG, wrapper);
                jsonCmd.put(PARAM_TAG, jsonParam);

            } catch (JSONException e) {
                Log.d("ERROR", "LytProtocol Exception: " + e.toString());
                // As in the other builders, a failed put discards the partly built object and
                // returns null, so callers must check for null.
                jsonCmd = null;
            }
        }
        return jsonCmd;
    }

	/**
	 * A Foscam-only variant. It uses an "Input" capability with the literal description "NONE",
	 * always sets the FOSCAM type code, and adds no WRAPPER key.
	 */
	public static JSONObject createCameraCmdMobile(int foscamDbId) {
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam	= new JSONObject();
		LYT_CapabilityObj cap;
		try {
			jsonCmd.put("CMD", CMD_VAL);
			cap		= new LYT_CapabilityObj("Input", LYT_CapabilityObj.ECapabilityName.SIMPLE);
			cap.setSimpleDescription(LYT_ZWDeviceObj.DeviceState.NONE, "NONE");

			jsonParam.put(CAPABILITY_TAG, cap.ToJsonObject());
			jsonParam.put(ID_TAG, foscamDbId);

			jsonParam.put(TAG_DEV_TYPE, ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM.type_code);
			jsonCmd.put(PARAM_TAG, jsonParam);

		} catch(JSONException e) {
			Log.d("ERROR", "LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}
}
