/*
 * Handles the "date_time" protocol command on both sides of the link. Client-side static helpers
 * build the JSON command or HTTP parameters, and the Central side checks the login level, then
 * answers GET, SET or SETZONE by writing the result back into the received command object. GET
 * reports the local time plus the default zone id. SET validates a date string and broadcasts an
 * intent with the new date-time and zone, and SETZONE checks the zone and broadcasts the same
 * intent through setTimezone. When LytGlobalValues.eleps_timezone_id is on, setTimezone and the
 * GET branch map ten named zones to and from fixed Etc/GMT ids.
 */
package com.valnofen.lyt.protocol.commands.datetime;

import android.content.Intent;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.utilities.LYT_Log;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandDateTime implements LytCommand {

	
	/**
	 * Command name matched by checkCommandStringMatch and written under "CMD" by
	 * createDateTimeCmdMobile.
	 */
	private static final String CMD_VAL					= "date_time";
	private static final String PARAM_TAG				= "PARAM";
	private static final String PARAM_TAG_SUB_CMD		= "SUB_CMD";
	
	private static final String PARAM_TAG_NEW_DATE_TIME			= "NEW_DATE_TIME";
	private static final String PARAM_TAG_NEW_TIMEZONE			= "NEW_TIMEZONE";

	private static final String ESITO_TAG				= "RESULT";

	private static final String ESITO_VAL_OK			= "OK";
	private static final String ESITO_VAL_ERROR			= "NO";
	
	private static final String ESITO_VAL_OK_TAG_CMD_INFO_TAG = "CMD_INFO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	
	private static final String ESITO_VAL_ERROR_UNKNOWN_CATEGORY	= "Unknown category";
	private static final String ESITO_VAL_ERROR_SET_TIMEZONE_ERROR	= "Set Timezone error";

	/**
	 * Action of the broadcast sent by SET and setTimezone; the receiver reads the extras
	 * newDateTime, newTimeZone and dateTimeFormatString.
	 */
	private static final String CHANGE_DATE_TIME_INTENT = "it.takeoff.lyt.changeDateTime";

	/**
	 * Static and shared by every caller; both createDateTimeCmdParams overloads overwrite it with
	 * the GET_DATE_TIME command string.
	 */
	public static String LINK;
	
	
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		
		// Exact, case-sensitive comparison; a null string never matches.
		if( (strCmd != null) && (strCmd.compareTo(CMD_VAL) == 0) )
		{
			bRet = true;
		}
		
		return bRet;

	}
	
	/******************************************************************************************
	 * Funzione di supporto per la creazione del commando mobile per la gestione della data-ora
	 * del Central
	 * 
	 * Progetto: 	LYT
	 * @param newDateTime 
	 * @param timezone 
	 * 
	 ******************************************************************************************/
	public static JSONObject createDateTimeCmdMobile(EDateTimeSubCmd subcmd, String newDateTime, String timezone)
	{
		JSONObject jsonCmd			= new JSONObject();
		JSONObject jsonParam		= new JSONObject();
		
		try {
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_TAG_SUB_CMD, subcmd.getDescription());
			// SET carries both date-time and zone, SETZONE only the zone, GET just the subcommand.
			if (subcmd == EDateTimeSubCmd.SET) {
				jsonParam.put(PARAM_TAG_NEW_DATE_TIME, newDateTime);
				jsonParam.put(PARAM_TAG_NEW_TIMEZONE, timezone);
			} else if (subcmd == EDateTimeSubCmd.SETZONE) {
				jsonParam.put(PARAM_TAG_NEW_TIMEZONE, timezone);				
			}
			jsonCmd.put(PARAM_TAG, jsonParam);
			
			return jsonCmd;
		} catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * Adds no parameters; its only effect besides the empty list is setting LINK.
	 */
	public static List<NameValuePair> createDateTimeCmdParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		LINK = ERecognizedHTTPCommands.EHTTPCMD_19_GET_DATE_TIME.getString();
		
		return params;
	}
	
	public static List<NameValuePair> createDateTimeCmdParams(String time) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		LINK = ERecognizedHTTPCommands.EHTTPCMD_19_GET_DATE_TIME.getString();
		
		// The time string is added as given, with no format check, under the DATE_TIME parameter
		// name.
		params.add(new BasicNameValuePair(HttpAPICmdParam.SetDateTime.DATE_TIME.getString(),time));
		
		return params;
	}



	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject jsonCmd) {
		// A missing PARAM, a missing SUB_CMD or an unknown subcommand leaves this false, so the
		// command is refused.
		boolean bRet = false;
		JSONObject jsonPar = new JSONObject();
		
		try {
			jsonPar = jsonCmd.getJSONObject(PARAM_TAG);
			
			EDateTimeSubCmd subcmd = EDateTimeSubCmd.getSubCmd(jsonPar.getString(PARAM_TAG_SUB_CMD));
			if (subcmd == null)
				return bRet;
			
			switch(subcmd) {
			// GET is allowed for admin or user level; SET and SETZONE only for admin; any other
			// level gets false.
			case GET:
				if(	actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN)	||
					actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER)	)
				{
					bRet = true;
				}
				break;
			case SET:
			case SETZONE:
				if(	actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN)	)
				{
					bRet = true;
				}
				break;
			}
			
		} catch (JSONException e) {}

		return bRet;		
	}

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol protocol, LytProtocol.EProtocolVersion protocolVersion) throws LytException {
		JSONObject jsonPar			= new JSONObject();
		
		try {
			// Without a PARAM object nothing can be answered, so the request is rejected with HTTP
			// 400.
			jsonPar = jsonCmd.getJSONObject(PARAM_TAG);
		} catch (JSONException e1) {
			throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST, "Param error: The parameter " + PARAM_TAG + " isn\ufffdt set.");
		}		
		
		EDateTimeSubCmd subcmd;
		try {
			subcmd = EDateTimeSubCmd.getSubCmd(jsonPar.getString(PARAM_TAG_SUB_CMD));
		} catch (JSONException e1) {
			throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST, "Param error: no subcmd");
		}
		// getSubCmd returns null for an unrecognised string, which is also reported as HTTP 400.
		if (subcmd == null)
			throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST, "Param error: no subcmd");

		
		/* common date format */ 
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		String newDateTime;
		String timeZone;
		
		/* On this commands create JSON answer */ 
		switch(subcmd) {
		case GET:
			try {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
				// The formatter uses the default zone, so the time is local; the zone id appended
				// below tells the reader which zone that is.
				DateFormat df_GETDATETIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
				String datestring_GETDATETIME = df_GETDATETIME.format(new Date());
				timeZone = TimeZone.getDefault().getID();
				// Reverses the mapping in setTimezone, so a stored fixed offset is reported by
				// name; a default zone of "Etc/GMT-3" yields "yyyy/MM/dd HH:mm:ss Europe/Moscow".
				if (LytGlobalValues.eleps_timezone_id) {
					if (timeZone.equals("Etc/GMT-2"))
						timeZone = "Europe/Kaliningrad";
					else if (timeZone.equals("Etc/GMT-3"))
						timeZone = "Europe/Moscow";
					else if (timeZone.equals("Etc/GMT+4"))
						timeZone = "America/Caracas";
					else if (timeZone.equals("Etc/GMT-5"))
						timeZone = "Asia/Yekaterinburg";
					else if (timeZone.equals("Etc/GMT-6"))
						timeZone = "Asia/Omsk";
					else if (timeZone.equals("Etc/GMT-7"))
						timeZone = "Asia/Krasnoyarsk";
					else if (timeZone.equals("Etc/GMT-8"))
						timeZone = "Asia/Irkutsk";
					else if (timeZone.equals("Etc/GMT-9"))
						timeZone = "Asia/Yakutsk";
					else if (timeZone.equals("Etc/GMT-10"))
						timeZone = "Asia/Vladivostok";
					else if (timeZone.equals("Etc/GMT-11"))
						timeZone = "Asia/Srednekolymsk";
				}
				datestring_GETDATETIME += " " + timeZone;
				jsonCmd.put(ESITO_VAL_OK_TAG_CMD_INFO_TAG, datestring_GETDATETIME);
			} catch (JSONException e) {
				// A JSON failure leaves the branch and still returns jsonCmd, possibly without
				// CMD_INFO.
				break;
			}			
			break;
		case SET:
			try {
				newDateTime = jsonPar.getString(PARAM_TAG_NEW_DATE_TIME);
				// The zone sent with SET is passed on unchecked, unlike SETZONE, which goes
				// through setTimezone.
				timeZone = jsonPar.getString(PARAM_TAG_NEW_TIMEZONE);
			} catch (JSONException e1) {
				throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST, "Param error: no new date_time data");
			}
			/*
			 * controllo prima il formato della stringa,
			 * uso il parser di default di SimpleDateFormat
			 */ 
			try {
				// Parsing only validates, and the result is discarded. SimpleDateFormat is lenient
				// by default, so out-of-range fields roll over instead of failing, and
				// parse(String) ignores text after the pattern.
				df.parse(newDateTime);
			} catch (ParseException e1) {
				throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST, "date format not recognized");
			}
			/*
			 *  provoco un'intent locale per cambiare la data-ora
			 */ 				 
			Intent i = new Intent(CHANGE_DATE_TIME_INTENT);
			i.putExtra("newDateTime", newDateTime);
			i.putExtra("newTimeZone", timeZone);
			i.putExtra("dateTimeFormatString", "yyyy/MM/dd HH:mm:ss");
			// OK is returned as soon as the broadcast is sent; the change itself is made by
			// whatever receiver handles the action.
			LytApplication.getAppContext().sendBroadcast(i);
			try {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
			} catch (JSONException e) {
				break;
			}			
			break;
		case SETZONE:
			try {
				timeZone = jsonPar.getString(PARAM_TAG_NEW_TIMEZONE);
			} catch (JSONException e1) {
				throw new LytException(HttpURLConnection.HTTP_BAD_REQUEST, "Param error: no new timezone data");
			}
			try {
				// False means the id was not accepted or the broadcast threw.
				if (setTimezone(timeZone)) {
					jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
				}
				else {
					// Builds ", accepted timezone ids: [A, B, C]", with the last id closing the
					// bracket; an empty list leaves only the opening bracket.
					String error_string = ", accepted timezone ids: [";
					String[] tzlist=TimeZone.getAvailableIDs();
					for (int i2=0; i2<tzlist.length; i2++)
						error_string+=tzlist[i2] + (i2==tzlist.length-1?"]":", ");
					jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
					jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_SET_TIMEZONE_ERROR + error_string);
				}
			} catch (JSONException e) {
				break;
			}			
			break;
		// All three constants have cases above, so this runs only if a constant is added without a
		// matching case.
		default:
			try {
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_UNKNOWN_CATEGORY);
			} catch (JSONException e) {
				LYT_Log LOG=new LYT_Log(LytCommandLearningControl.class);
				LOG.print(e.getMessage());
				throw new LytException("errore nel commando: "+e.getMessage());
			}
			break;
		}
		
		return jsonCmd;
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
	 * Each constant holds the lowercase string sent under SUB_CMD.
	 */
	public enum EDateTimeSubCmd {
		GET ("get"),
		SET ("set"),
		SETZONE ("setzone");
		
		String description;
		
		private EDateTimeSubCmd(String s) {
			description = new String(s);
		}
		
		String getDescription() {
			return new String(description);
		}
		
		/**
		 * Linear search with exact match, returning null when nothing matches; a null argument
		 * throws NullPointerException from compareTo.
		 */
		public static EDateTimeSubCmd getSubCmd(String str) {
			EDateTimeSubCmd ee = null;
			for (EDateTimeSubCmd e : EDateTimeSubCmd.values()) {
				if (e.getDescription().compareTo(str) == 0) {
					ee = e;
					break;
				}
			}
			return ee;
		}		
	}
	
	/******************************************************************************************
	 * Funzione di supporto per capire la data ora del Central dalla stringa di risposta
	 * dal Central stesso.
	 * 
	 * Progetto: 	LYT
	 * 
	 * @param jsonCmdAnswer  Il JSON dell'answer
	 *   
	 ******************************************************************************************/
	public static String getDateTimeFromAnswer(JSONObject jsonCmdAnswer)
	{	
		String rVal = null;
		
		try {
			// Reads CMD_INFO from the top level of the answer, where the GET branch puts it;
			// returns null when it is absent, as in error answers.
			rVal = jsonCmdAnswer.getString(ESITO_VAL_OK_TAG_CMD_INFO_TAG);
		} catch (JSONException e) {}

		return rVal;
		
	}

	/**
	 * Returns true only when the id is accepted and the broadcast was sent without an exception. A
	 * null id returns false at once.
	 */
	public static boolean setTimezone(String timezone_id) {
		boolean bRet = false;
		if (timezone_id != null) {
			boolean found = false;
			// Exact, case-sensitive lookup of the id in the platform's zone list.
			String[] tzlist=TimeZone.getAvailableIDs();
			for( String temp : tzlist )
			{
				if( temp != null && temp.equals(timezone_id) )
				{
					found = true;
					break;
				}
			}
			// With the flag on, these ten names are accepted even if the platform list lacks them
			// and are replaced by a fixed offset, e.g. "Asia/Omsk" becomes "Etc/GMT-6" before
			// broadcasting.
			if (LytGlobalValues.eleps_timezone_id) {
				if (timezone_id.equals("Europe/Kaliningrad")) {
					found = true;
					timezone_id = "Etc/GMT-2";
				}
				else if (timezone_id.equals("Europe/Moscow")) {
					found = true;
					timezone_id = "Etc/GMT-3";
				}
				else if (timezone_id.equals("America/Caracas")) {
					found = true;
					timezone_id = "Etc/GMT+4";
				}
				else if (timezone_id.equals("Asia/Yekaterinburg")) {
						found = true;
						timezone_id = "Etc/GMT-5";
					}
				else if (timezone_id.equals("Asia/Omsk")) {
					found = true;
					timezone_id = "Etc/GMT-6";
				}
				else if (timezone_id.equals("Asia/Krasnoyarsk")) {
					found = true;
					timezone_id = "Etc/GMT-7";
				}
				else if (timezone_id.equals("Asia/Irkutsk")) {
					found = true;
					timezone_id = "Etc/GMT-8";
				}
				else if (timezone_id.equals("Asia/Yakutsk")) {
					found = true;
					timezone_id = "Etc/GMT-9";
				}
				else if (timezone_id.equals("Asia/Vladivostok")) {
					found = true;
					timezone_id = "Etc/GMT-10";
				}
				else if (timezone_id.equals("Asia/Srednekolymsk")) {
					found = true;
					timezone_id = "Etc/GMT-11";
				}
			}

										
			if (found) {
				try {
					/*
					 *  provoco un'intent per cambiare data-ora
					 */ 				 
					
					Intent i = new Intent(CHANGE_DATE_TIME_INTENT);
					
					// The current instant is formatted in UTC, not the default zone, and sent as
					// newDateTime along with the new zone.
					SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
					df.setTimeZone(TimeZone.getTimeZone("UTC"));
					String datestring = df.format(new Date());
					
					i.putExtra("newDateTime", datestring);
					i.putExtra("newTimeZone", timezone_id);
					i.putExtra("dateTimeFormatString", "yyyy/MM/dd HH:mm:ss");
					LytApplication.getAppContext().sendBroadcast(i);
					bRet = true;					
				} catch (Exception e) {
					// Any failure while building or sending the intent yields false instead of
					// propagating.
					return bRet;
				}
				
			}			
		}
		
		return bRet;		
	}

}
