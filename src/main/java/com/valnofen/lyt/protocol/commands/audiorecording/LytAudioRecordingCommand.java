package com.valnofen.lyt.protocol.commands.audiorecording;

import android.util.Log;

import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.sound.AudioRecording;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LytAudioRecordingCommand implements LytCommand {

	// CMD
	private static final String CMD_VAL = "audio_recording";
	// CMD OK
	private static final String ESITO_TAG = "RESULT";
	private static final String ESITO_VAL_OK = "OK";
	private static final String ESITO_VAL_OK_TAG_CMD_INFO_TAG = "CMD_INFO";
	private static final String ESITO_VAL_OK_TAG_STATUS = "STATUS";
	// CMD ERROR
	private static final String ESITO_VAL_ERROR = "NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";

	// PARAM
	private static final String PARAM_TAG = "PARAM";
	private static final String PARAM_JSON_CATEGORY_TAG = "CATEGORY";
	private static final String NAME_TAG = "NAME";

	/**
	 * Each constant carries the lowercase string sent under PARAM.CATEGORY. getCategory turns that
	 * string back into the constant, so descriptions must stay unique.
	 */
	public static enum LytAudioRecordingCategory {
		START_MIC_REGISTRATION("start_mic_registration"), STOP_MIC_REGISTRATION(
				"stop_mic_registration"), PLAY_MIC_REGISTRATION(
				"play_mic_registration"), STOP_PLAYING_MIC_REGISTRATION(
				"stop_playing_mic_registration"), DELETE_MIC_REGISTRATION(
				"delete_mic_registration"), GET_LIST_AUDIO_REGISTRATION(
				"get_list_audio_registration"), GET_MIC_STATUS("get_mic_status");

		String description;

		LytAudioRecordingCategory(String _description) {
			this.description = new String(_description);
		}

		String getDescription() {
			return new String(this.description);
		}

		/**
		 * Matches on the exact wire description, case-sensitive, and returns null when nothing
		 * matches; a null argument throws NullPointerException from compareTo.
		 */
		public static LytAudioRecordingCategory getCategory(String _description) {
			LytAudioRecordingCategory ret = null;
			for (LytAudioRecordingCategory tmp : LytAudioRecordingCategory
					.values()) {
				if (tmp.getDescription().compareTo(_description) == 0) {
					ret = tmp;
					break;
				}
			}
			return ret;
		}
	}

	private static final String CMD_INFO_TAG = "CMD_INFO";
	private static final String STATUS_TAG = "STATUS";
	private static final String LIST_TAG = "RECORDING_LIST";

	private LYT_Log log;

	/**
	 * The LINK to call
	 */
	public static String LINK = null;
	/**
	 * If exist a HTTP GET command available
	 */
	private static boolean GET = false;
	/**
	 * If exist a HTTP POST command available
	 */
	private static boolean POST = false;

	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		if (strCmd != null) {
			bRet = (strCmd.compareTo(CMD_VAL) == 0);
		}
		return bRet;
	}

	/**
	 * Creates the parameters list
	 * 
	 * @param _eCategory
	 *            : which command
	 * @param _name
	 *            : the name of the registration
	 */
	public static List<NameValuePair> createAudioRecordingCmdParams(
			LytAudioRecordingCategory _eCategory, String _name) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// START, PLAY and DELETE add the NAME parameter; the other categories send no parameters.
		// A null category throws NullPointerException.
		if (_eCategory.equals(LytAudioRecordingCategory.START_MIC_REGISTRATION)) {
			params.add(new BasicNameValuePair(
					HttpAPICmdParam.AudioRecording.NAME.getString(), _name));
			// LINK, GET and POST are static and shared by every instance, so each call overwrites
			// the values left by the previous call, and isGETAvailable and isPOSTAvailable report
			// the last category built here.
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_68_START_MIC_REGISTRATION
					.getString();
			GET = false;
			POST = true;
		} else if (_eCategory
				.equals(LytAudioRecordingCategory.STOP_MIC_REGISTRATION)) {
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_69_STOP_MIC_REGISTRATION
					.getString();
			GET = false;
			POST = true;
		} else if (_eCategory
				.equals(LytAudioRecordingCategory.PLAY_MIC_REGISTRATION)) {
			params.add(new BasicNameValuePair(
					HttpAPICmdParam.AudioRecording.NAME.getString(), _name));
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_70_PLAY_MIC_REGISTRATION
					.getString();
			GET = false;
			POST = true;
		} else if (_eCategory
				.equals(LytAudioRecordingCategory.STOP_PLAYING_MIC_REGISTRATION)) {
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_71_STOP_PLAYING_MIC_REGISTRATION
					.getString();
			GET = false;
			POST = true;
		} else if (_eCategory
				.equals(LytAudioRecordingCategory.GET_LIST_AUDIO_REGISTRATION)) {
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_72_GET_LIST_AUDIO_REGISTRATION
					.getString();
			GET = true;
			POST = false;
		} else if (_eCategory.equals(LytAudioRecordingCategory.GET_MIC_STATUS)) {
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_73_GET_MIC_STATUS
					.getString();
			GET = true;
			POST = false;
		} else if (_eCategory
				.equals(LytAudioRecordingCategory.DELETE_MIC_REGISTRATION)) {
			params.add(new BasicNameValuePair(
					HttpAPICmdParam.AudioRecording.NAME.getString(), _name));
			LINK = ERecognizedHTTPCommands.EHTTP_CMD_74_DELETE_MIC_REGISTRATION
					.getString();
			// DELETE sends its NAME parameter as a GET, unlike START and PLAY, which also carry
			// NAME but use POST.
			GET = true;
			POST = false;
		}

		return params;
	}

	/**
	 * Creates JSON command
	 */
	public static JSONObject createAudioRecordingCmd(
			LytAudioRecordingCategory _eCategory, String _name) {
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_JSON_CATEGORY_TAG, _eCategory.getDescription());
			if (_name != null) {
				jsonParam.put(NAME_TAG, _name);
			}
			jsonCmd.put(PARAM_TAG, jsonParam);

		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}

		return jsonCmd;
	}

	/**
	 * Runs the requested action on the AudioRecording singleton, then writes RESULT into the same
	 * jsonCmd object and returns it; the incoming request is changed in place. A missing PARAM or
	 * CATEGORY gives LytException 400.
	 */
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol lytProto, EProtocolVersion ProtoVersion)
			throws LytException {
		boolean bRet = false;
		LytAudioRecordingCategory eCategory = null;
		log = new LYT_Log(LytAudioRecordingCommand.class);
		JSONObject jsonParam = null;
		String name = null;
		try {
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		} catch (JSONException e) {
			throw new LytException(400,
					"Param error: The parameter " + PARAM_TAG + " isn't set.");
		}

		try {
			eCategory = LytAudioRecordingCategory.getCategory(jsonParam
					.getString(PARAM_JSON_CATEGORY_TAG));
		} catch (JSONException e) {
			throw new LytException(400, "Param error: The parameter "
					+ PARAM_JSON_CATEGORY_TAG + " isn't set.");
		}
		try {
			// NAME is optional here: when it is absent, name stays null and is passed on as-is to
			// the start, play and delete calls.
			name = jsonParam.getString(NAME_TAG);
		} catch (JSONException e) {
		}

		// An unknown CATEGORY makes getCategory return null, so this call throws
		// NullPointerException instead of a LytException with status 400.
		if (eCategory.equals(LytAudioRecordingCategory.START_MIC_REGISTRATION)) {
			bRet = AudioRecording.getInstance().startRecording(name);
		} else if (eCategory
				.equals(LytAudioRecordingCategory.STOP_MIC_REGISTRATION)) {
			bRet = AudioRecording.getInstance().stopRecording();
		} else if (eCategory
				.equals(LytAudioRecordingCategory.PLAY_MIC_REGISTRATION)) {
			bRet = AudioRecording.getInstance().startPlaying(name);
		} else if (eCategory
				.equals(LytAudioRecordingCategory.STOP_PLAYING_MIC_REGISTRATION)) {
			bRet = AudioRecording.getInstance().stopPlaying();
		} else if (eCategory.equals(LytAudioRecordingCategory.GET_MIC_STATUS)) {
			// For status, success only means a non-null status was returned; the status value
			// itself is written further down.
			AudioRecording.EMicStatus status = AudioRecording.getInstance()
					.getMicrophoneStatus();
			if (status != null) {
				bRet = true;
			}
		} else if (eCategory
				.equals(LytAudioRecordingCategory.GET_LIST_AUDIO_REGISTRATION)) {
			bRet = AudioRecording.getInstance().getAllRecordings();
		} else if (eCategory
				.equals(LytAudioRecordingCategory.DELETE_MIC_REGISTRATION)) {
			bRet = AudioRecording.getInstance().deleteRecording(name);
		}

		// On success, CMD_INFO holds the category description, plus RECORDING_LIST for the list
		// category or STATUS for the status category. A JSON failure is only logged, so RESULT
		// stays "OK".
		if (bRet) {
			try {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
			} catch (JSONException e1) {
				log.print(e1.getMessage());
			}
			JSONObject jsonObject;
			try {
				switch (eCategory) {
				case START_MIC_REGISTRATION:
					jsonObject = new JSONObject();
					jsonObject.put(CMD_INFO_TAG,
							LytAudioRecordingCategory.START_MIC_REGISTRATION
									.getDescription());
					jsonCmd.put(CMD_INFO_TAG, jsonObject);
					break;
				case STOP_MIC_REGISTRATION:
					jsonObject = new JSONObject();
					jsonObject.put(CMD_INFO_TAG,
							LytAudioRecordingCategory.STOP_MIC_REGISTRATION
									.getDescription());
					jsonCmd.put(CMD_INFO_TAG, jsonObject);
					break;
				case PLAY_MIC_REGISTRATION:
					jsonObject = new JSONObject();
					jsonObject.put(CMD_INFO_TAG,
							LytAudioRecordingCategory.PLAY_MIC_REGISTRATION
									.getDescription());
					jsonCmd.put(CMD_INFO_TAG, jsonObject);
					break;
				case STOP_PLAYING_MIC_REGISTRATION:
					jsonObject = new JSONObject();
					jsonObject.put(CMD_INFO_TAG,
							LytAudioRecordingCategory.STOP_PLAYING_MIC_REGISTRATION
									.getDescription());
					jsonCmd.put(CMD_INFO_TAG, jsonObject);
					break;
				case DELETE_MIC_REGISTRATION:
					jsonObject = new JSONObject();
					jsonObject.put(CMD_INFO_TAG,
							LytAudioRecordingCategory.DELETE_MIC_REGISTRATION
									.getDescription());
					jsonCmd.put(CMD_INFO_TAG, jsonObject);
					break;
				case GET_LIST_AUDIO_REGISTRATION:
					ArrayList<String> recordingsList = AudioRecording.getInstance().getRecordingsList();
					jsonObject = new JSONObject();
					jsonObject
							.put(CMD_INFO_TAG,
									LytAudioRecordingCategory.GET_LIST_AUDIO_REGISTRATION
											.getDescription());

					JSONArray list = new JSONArray();
					// A null or empty recording list still produces an empty RECORDING_LIST array,
					// never a missing key.
					if ((recordingsList != null) && (!recordingsList.isEmpty())) {
						for (int i = 0; i < recordingsList.size(); i++) {
							String itemName = recordingsList.get(i);
							list.put(itemName);
						}
					}
					jsonObject.put(LIST_TAG, list);
					jsonCmd.put(CMD_INFO_TAG, jsonObject);
					break;
				case GET_MIC_STATUS:
					// This asks for the microphone status a second time instead of reusing the
					// earlier value, so a null result here throws NullPointerException, which the
					// JSONException catch below does not handle.
					String statusStr = AudioRecording.getInstance()
							.getMicrophoneStatus().getString();
					jsonObject = new JSONObject();
					jsonObject.put(CMD_INFO_TAG,
							LytAudioRecordingCategory.GET_MIC_STATUS
									.getDescription());
					jsonObject.put(STATUS_TAG, statusStr);
					jsonCmd.put(CMD_INFO_TAG, jsonObject);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				log.print(e.getMessage());
			}

		} else {
			try {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,
						ESITO_VAL_ERROR_ERROR_MSG_VAL);
			} catch (JSONException e1) {
				log.print(e1.getMessage());
			}
		}
		return jsonCmd;
	}

	/**
	 * True only when RESULT is exactly "OK"; a missing RESULT counts as failure. A null answer
	 * throws NullPointerException.
	 */
	public static boolean checkAudioRecordingResponseMobile(
			JSONObject jsonCmdAnswer) {
		boolean bRet = false;
		try {
			if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) == 0) {
				bRet = true;
			}
		} catch (JSONException e) {
			;
		}
		return bRet;
	}

	/**
	 * START_MIC_REGISTRATION needs LEVEL_ADMIN; every other category accepts LEVEL_ADMIN or
	 * LEVEL_USER. An unknown category, a missing PARAM or a missing CATEGORY denies access.
	 */
	@Override
	public boolean checkCommandLoginLevel(ELLoginPwdCheck lev,
			JSONObject jsonCmd) {

		boolean bRet = false;
		LytAudioRecordingCategory eCategory = null;
		try {
			eCategory = LytAudioRecordingCategory.getCategory(jsonCmd
					.getJSONObject(PARAM_TAG)
					.getString(PARAM_JSON_CATEGORY_TAG));
			if (eCategory != null) {
				switch (eCategory) {
				case DELETE_MIC_REGISTRATION:
					if (lev.equals(ELLoginPwdCheck.LEVEL_ADMIN)
							|| lev.equals(ELLoginPwdCheck.LEVEL_USER))
						bRet = true;
					break;
				case GET_LIST_AUDIO_REGISTRATION:
					if (lev.equals(ELLoginPwdCheck.LEVEL_ADMIN)
							|| lev.equals(ELLoginPwdCheck.LEVEL_USER))
						bRet = true;
					break;
				case GET_MIC_STATUS:
					if (lev.equals(ELLoginPwdCheck.LEVEL_ADMIN)
							|| lev.equals(ELLoginPwdCheck.LEVEL_USER))
						bRet = true;
					break;
				case PLAY_MIC_REGISTRATION:
					if (lev.equals(ELLoginPwdCheck.LEVEL_ADMIN)
							|| lev.equals(ELLoginPwdCheck.LEVEL_USER))
						bRet = true;
					break;
				case START_MIC_REGISTRATION:
					if (lev.equals(ELLoginPwdCheck.LEVEL_ADMIN))
						bRet = true;
					break;
				case STOP_MIC_REGISTRATION:
					if (lev.equals(ELLoginPwdCheck.LEVEL_ADMIN)
							|| lev.equals(ELLoginPwdCheck.LEVEL_USER))
						bRet = true;
					break;
				case STOP_PLAYING_MIC_REGISTRATION:
					if (lev.equals(ELLoginPwdCheck.LEVEL_ADMIN)
							|| lev.equals(ELLoginPwdCheck.LEVEL_USER))
						bRet = true;
					break;
				}
			}
		} catch (JSONException e) {
			;
		}

		return bRet;
	}

	/**
	 * Reads STATUS from the top level of the answer, but createResponseCentral puts STATUS inside
	 * CMD_INFO, so a response built there makes this throw JSONException.
	 */
	public static String GetAudioRecordingStatusResponse(JSONObject jsonCmdAnswer) throws JSONException{
		return jsonCmdAnswer.getString("STATUS");
	}
	
	@Override
	public boolean isGETAvailable() {
		return GET;
	}

	@Override
	public boolean isPOSTAvailable() {
		return POST;
	}

	/**
	 * Returns an empty list when CMD_INFO or RECORDING_LIST is missing; errors are logged and
	 * never thrown.
	 */
	public static ArrayList<String> createObjMobileFromJSON(JSONObject _jsonObject) {
		ArrayList<String> retValue = new ArrayList<String>();

		try {
			JSONObject json = _jsonObject.getJSONObject(CMD_INFO_TAG);
			JSONArray jArr = json.getJSONArray(LIST_TAG);

			for(int i=0; i<jArr.length(); i++){
				String itemName = jArr.getString(i);
				// Drops the last four characters of each name, so every entry must be at least
				// four characters long or substring throws; the catch then returns only the
				// entries parsed so far. Example: "memo.3gp" becomes "memo".
				itemName = itemName.substring(0, itemName.length() - 4);
				retValue.add(itemName);
			}

		} catch (Exception e) {
			Log.d("LytAudioRecordingCommand", e.getMessage());
		}
		return retValue;
	}
}
