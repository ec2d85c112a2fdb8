/*
 * Handles the "get_prog" command on both ends of the protocol. On the central side,
 * createResponseCentral reads PARAM from the request, resolves CATEGORY and, for some categories,
 * ID, TYPE and FILTER, then picks a lookup: Bluetooth blood-pressure readings, a single object by
 * id, or category-wide data. It writes RESULT plus CMD_INFO or ERROR_MSG back into the same
 * request object and returns it. On the client side, the static builders create the JSON command
 * or HTTP name/value parameters, and checkGetProgResponseMobile pulls CMD_INFO out of a reply. The
 * HTTP builders also set the shared static LINK, which the caller reads afterwards.
 */
package com.valnofen.lyt.protocol.commands.getprog;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.alarm.AlarmHandler;
import com.valnofen.lyt.bluetooth.database.BluetoothDbController;
import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.iplant.database.IPlantDbController;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.objects.entities.DateObj;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.objects.entities.NetatmoAccount;
import com.valnofen.lyt.objects.entities.SpecialDaysObj;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.specialdays.database.specialDaysDbController;
import com.valnofen.lyt.utilities.BluetoothBPData;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.wifi.WifiNetworkScanner;
import com.valnofen.lyt.wifi.database.wifiDbController;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a request is the request object itself, with the result keys added next to the
 * existing CMD and PARAM. So whatever the client sent is echoed back.
 */
public class LytCommandGetProg implements LytCommand
{
	// Values (string)
	private static final String ESITO_VAL_OK	 							= "OK";
	private static final String ESITO_VAL_ERROR								= "NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG				= "ERROR_MSG";
	/**
	 * RESULT is "OK" when a lookup produced an object, which then sits under CMD_INFO. Otherwise
	 * it is "NO", and ERROR_MSG carries the fixed text below whatever the cause.
	 */
	private static final String ESITO_TAG									= "RESULT";
	private static final String ESITO_VAL_OK_TAG_CMD_INFO_TAG					= "CMD_INFO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL				= "Something's wrong";
	private static final String CMD_VAL										= "get_prog";
	private static final String PARAM_TAG									= "PARAM";
	private static final String PARAM_JSON_FILTER_TAG						= "FILTER";
	static final String PARAM_JSON_DEVICE_TYPE_TAG							= "TYPE";
	private static final String PARAM_JSON_CATEGORY_TAG						= "CATEGORY";
	private static final String PARAM_JSON_CATEGORY_VAL_WIFI				= "wifi_settings";
	private static final String PARAM_JSON_CATEGORY_VAL_DEVICE				= "zwave";
	private static final String PARAM_JSON_CATEGORY_VAL_BLUETOOTH				= "bluetooth";
	private static final String PARAM_JSON_CATEGORY_VAL_OBD					= "obd";
	private static final String PARAM_JSON_CATEGORY_VAL_ZIGBEE				= "zigbee";
	private static final String PARAM_JSON_CATEGORY_VAL_RS					= "radio_security";
	private static final String PARAM_JSON_CATEGORY_VAL_RULE				= "rule";
	private static final String PARAM_JSON_CATEGORY_VAL_SCENARIO			= "scenario";
	private static final String PARAM_JSON_CATEGORY_VAL_FOSCAM				= "ipcam_type_1";
	private static final String PARAM_JSON_CATEGORY_VAL_BATTERY_STATS		= "battery_stats";
	private static final String PARAM_JSON_CATEGORY_VAL_WIFI_STATS		    = "wifi_stats";
	private static final String PARAM_JSON_CATEGORY_VAL_MOBILE_STATS		= "mobile_stats";
	private static final String PARAM_JSON_CATEGORY_VAL_NETWORK_SCAN		= "network_scan";
	private static final String PARAM_JSON_CATEGORY_VAL_ALARM				= "alarm";
	private static final String PARAM_JSON_CATEGORY_VAL_SPECIAL_DAYS		= "special_days";
	private static final String PARAM_JSON_CATEGORY_VAL_SDCARD				= "sdcard";
	private static final String PARAM_JSON_CATEGORY_VAL_RADIOSECURITY				= "radiosecurity";
	private static final String PARAM_JSON_CATEGORY_VAL_DATA_CONNECTION_FULL_PROG				= "data_connection";
	private static final String PARAM_JSON_CATEGORY_VAL_ALYT_INFORMATION_FULL_PROG				= "alyt_information";
	public static final String PARAM_JSON_CATEGORY_VAL_NETATMO_ACCOUNT		= "netatmo";
	/**
	 * Of the filter strings, createResponseCentral acts only on "all" and "2 dates", and only
	 * together with the bpmonitor device type and an ID.
	 */
	private static final String PARAM_JSON_FILTER_VAL_ALL					= "all",
							 PARAM_JSON_FILTER_VAL_AFTER_TIMESTAMP	= "after_timestamp",
							 PARAM_JSON_FILTER_VAL_TWO_DATES			    = "2 dates",
							 PARAM_JSON_FILTER_VAL_LAST_N			= "last_n",
							 PARAM_JSON_FILTER_VAL_DATE				= "date",
							 PARAM_JSON_FILTER_VAL_INPUT			= "input",
							 PARAM_JSON_FILTER_VAL_OUTPUT			= "output";
	private static final String DEVICE_TYPE_DIMMER_VAL						= "dimmer",
							 DEVICE_TYPE_SWITCH_VAL							= "switch",
							 DEVICE_TYPE_TERMOSTATICHEAD_VAL				= "termostatichead",
							 DEVICE_TYPE_BPMONITOR_VAL						= "bpmonitor";

	/**
	 * Set by every createGetProgCmdParams overload: LINK_GET_BATT for the category-only overload,
	 * LINK_GET_PROG for the others. Because it is static, it reflects the most recent call and
	 * must be read right after building the params.
	 */
	public 	   static 		 String LINK;
	public static String LINK_GET_PROG=ERecognizedHTTPCommands.EHTTPCMD_03_GET_PROG.getString();
	public static String LINK_GET_BATT=ERecognizedHTTPCommands.EHTTP_CMD_25_GET_BATTERY_STATUS.getString();
	
	private LYT_Log log;

	
	/**
	 * Maps the CATEGORY strings exchanged on the wire to the lookups done in getObjProg and
	 * createResponseCentral.
	 */
	public static enum EGetProgCategory
	{
		CATEGORY_WIFI_NETWORKS(PARAM_JSON_CATEGORY_VAL_WIFI),
		CATEGORY_ZW_DEVICE(PARAM_JSON_CATEGORY_VAL_DEVICE),
		CATEGORY_RADIOSECURITY(PARAM_JSON_CATEGORY_VAL_RADIOSECURITY),
		CATEGORY_BLUETOOTH_DEVICE(PARAM_JSON_CATEGORY_VAL_BLUETOOTH),
		CATEGORY_OBD_DEVICE(PARAM_JSON_CATEGORY_VAL_OBD),
		CATEGORY_ZB_DEVICE(PARAM_JSON_CATEGORY_VAL_ZIGBEE),
		/**
		 * Shares the "zwave" string with CATEGORY_ZW_DEVICE. The string lookup returns the first
		 * match in declaration order, so "zwave" always resolves to CATEGORY_ZW_DEVICE.
		 */
		CATEGORY_RS_DEVICE(PARAM_JSON_CATEGORY_VAL_DEVICE),
		CATEGORY_RULE(PARAM_JSON_CATEGORY_VAL_RULE),
		CATEGORY_SCENARIO(PARAM_JSON_CATEGORY_VAL_SCENARIO),
		CATEGORY_SPECIAL_DAYS(PARAM_JSON_CATEGORY_VAL_SPECIAL_DAYS),
		CATEGORY_FOSCAM(PARAM_JSON_CATEGORY_VAL_FOSCAM),
		CATEGORY_BATTERY_STATS(PARAM_JSON_CATEGORY_VAL_BATTERY_STATS),
		CATEGORY_WIFI_STATS(PARAM_JSON_CATEGORY_VAL_WIFI_STATS),
		CATEGORY_MOBILE_STATS(PARAM_JSON_CATEGORY_VAL_MOBILE_STATS),
		CATEGORY_NETWORK_SCAN(PARAM_JSON_CATEGORY_VAL_NETWORK_SCAN),
		CATEGORY_ALARM(PARAM_JSON_CATEGORY_VAL_ALARM),
		CATEGORY_SDCARD(PARAM_JSON_CATEGORY_VAL_SDCARD),
		CATEGORY_DATA_CONNECTION_FULL_PROG(PARAM_JSON_CATEGORY_VAL_DATA_CONNECTION_FULL_PROG),
		CATEGORY_ALYT_INFORMATION(PARAM_JSON_CATEGORY_VAL_ALYT_INFORMATION_FULL_PROG),
		CATEGORY_NETATMO_ACCOUNT(PARAM_JSON_CATEGORY_VAL_NETATMO_ACCOUNT);

		private String str;
		EGetProgCategory(String str){this.str = new String(str);}
		public String getString(){return new String(this.str);}
		
		/**
		 * Exact, case-sensitive match through compareTo over values(). It returns null for a null
		 * or unknown string rather than throwing, and callers treat null as a bad request.
		 */
		public static EGetProgCategory getGetProgCategoryFromString(String str)
		{
			EGetProgCategory rVal = null;
			if(str != null)
			{
				for(EGetProgCategory ie : EGetProgCategory.values())
				{
					if(ie.getString().compareTo(str) == 0)
					{
						rVal = ie;
						break;
					}
				}
			}
			return rVal;
		}
	}
	
	
	
	
	/**
	 * Values for the TYPE parameter. Among these, createResponseCentral gives special handling
	 * only to TYPE_DEV_BPMONITOR.
	 */
	public static enum EGetProgDeviceType
	{
		TYPE_DEV_SWITCH(DEVICE_TYPE_SWITCH_VAL),
		TYPE_DEV_DIMMER(DEVICE_TYPE_DIMMER_VAL),
		TYPE_DEV_TERMOSTATICHEAD(DEVICE_TYPE_TERMOSTATICHEAD_VAL),
		TYPE_DEV_BPMONITOR(DEVICE_TYPE_BPMONITOR_VAL);

		private String str;

		EGetProgDeviceType(String str){this.str = new String(str);}
		/**
		 * Package-private, unlike the other enums' getString, so only code in this package can
		 * read the wire value.
		 */
		String	getString(){return new String(this.str);}
		
		public static EGetProgDeviceType getProgDeviceTypeFromString(String str)
		{
			EGetProgDeviceType rVal = null;
			if(str != null)
			{
				for(EGetProgDeviceType ie : EGetProgDeviceType.values())
				{
					if(ie.getString().compareTo(str) == 0)
					{
						rVal = ie;
						break;
					}
				}
			}
			return rVal;
		}
	}
	/**
	 * The "2 dates" value contains a space and must be sent exactly so for getFilter to match it.
	 */
	public static enum EGetProgFilter{
		FILTER_ALL(PARAM_JSON_FILTER_VAL_ALL),
		FILTER_LAST_N(PARAM_JSON_FILTER_VAL_LAST_N),
		FILTER_AFTER_TIMESTAMP(PARAM_JSON_FILTER_VAL_AFTER_TIMESTAMP),
		FILTER_DATE(PARAM_JSON_FILTER_VAL_DATE),
		FILTER_TWO_DATES(PARAM_JSON_FILTER_VAL_TWO_DATES);

		private String str;
		EGetProgFilter(String str){this.str = str;}
		
		public String getString()
		{
			return new String(this.str);
		}
		/**
		 * Same lookup pattern as the category enum: exact match, and null for null or unknown
		 * input.
		 */
		public static EGetProgFilter getFilter(String str)
		{
			EGetProgFilter en = null;
			if(str != null)
			{
				for(EGetProgFilter ei : EGetProgFilter.values())
				{
					if(str.compareTo(ei.getString()) == 0 )
					{
						en = ei;
						break;
					}
				}
			}
			return en;
		}
	}
	
	/**
	 * Only the exact string "get_prog" matches; null or any other casing gives false.
	 */
	@Override
	public boolean checkCommandStringMatch(String strCmd)
	{
		boolean bRet = false;
		if(strCmd!=null)
		{
			if(strCmd.compareTo(CMD_VAL) == 0)
			{
				bRet = true;
			}
		}
		return bRet;
	}
	/**
	 * Key for the numeric object id. The JSON builders send it as an int, and
	 * createResponseCentral reads it back with getInt.
	 */
	static final	String	ID_TAG		=	"ID";
	/**
	 * Builds the category-only JSON command. On a JSONException it prints the error and returns
	 * null instead of a partial object.
	 */
	public static JSONObject createGetProgCmdMobile(EGetProgCategory eCategory)
	{
		JSONObject jsonCmd 	= new JSONObject();
		JSONObject jsonParam 	= new JSONObject();
		
		try
		{
			//CMD
			jsonCmd.put("CMD", CMD_VAL);
			//PARAM
			jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
			jsonCmd.put(PARAM_TAG, jsonParam);
		}
		catch (JSONException e)
		{
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}
	/**
	 * Unlike the other overloads, this one adds no parameters and points LINK at the
	 * battery-status command. The returned list is always empty.
	 */
	public static List<NameValuePair> createGetProgCmdParams(EGetProgCategory eCategory)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		LINK	=	LINK_GET_BATT;
		return params;
	}
	
	//ID
	public static JSONObject createGetProgCmdMobile(EGetProgCategory eCategory,
													int devID)
	{
		// Same as the category-only builder, plus the ID. The central side reads the ID only for
		// rule, scenario, zwave, zigbee, ipcam, bluetooth and radiosecurity categories.
		JSONObject jsonCmd 	= new JSONObject();
		JSONObject jsonParam 	= new JSONObject();
		
		try
		{
			//CMD
			jsonCmd.put("CMD", CMD_VAL);
			//PARAM
			jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
			jsonParam.put( ID_TAG, devID);
			jsonCmd.put(PARAM_TAG, jsonParam);
		}
		catch (JSONException e)
		{
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}


	/**
	 * Full builder for the blood-pressure date-range request. All object arguments are
	 * dereferenced, so each must be non-null.
	 */
	public static JSONObject createGetProgCmdMobile(EGetProgCategory eCategory,
													EGetProgFilter eFilter,
													EGetProgDeviceType eDeviceType, DateObj date1, DateObj date2, int devID)
	{
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		
		try
		{
			//CMD
			jsonCmd.put("CMD", CMD_VAL);
			//PARAM
			jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
			jsonParam.put(PARAM_JSON_FILTER_TAG, eFilter.getString());
			jsonParam.put(PARAM_JSON_DEVICE_TYPE_TAG, eDeviceType.getString());
			// Both dates are joined with "-", the separator createResponseCentral splits on to get
			// a start and an end date.
			jsonParam.put("date", date1.toString() +"-" +date2.toString());
			jsonParam.put( ID_TAG, devID);
			jsonCmd.put(PARAM_TAG, jsonParam);
		}
		catch (JSONException e)
		{
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}


	
	
	/**
	 * HTTP variant of the id request. The id goes as its decimal text, for example 42 becomes
	 * "42".
	 */
	public static List<NameValuePair> createGetProgCmdParams(EGetProgCategory eCategory,  int devID
			)
	{
		LINK	=	LINK_GET_PROG;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		//PARAM
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.CATEGORY.getString(), eCategory.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.ID.getString(), devID+""));
		return params;
	}
	
	
/**
 * HTTP variant of the full date-range request. Parameter names come from HttpAPICmdParam.GetProg
 * rather than the JSON tags used here.
 */
public static List<NameValuePair> createGetProgCmdParams(EGetProgCategory eCategory,
													EGetProgFilter eFilter,
													EGetProgDeviceType eDeviceType, DateObj date1, DateObj date2, int devID)
	{

	LINK	=	LINK_GET_PROG;

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		//PARAM
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.CATEGORY.getString(), eCategory.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.FILTER.getString(), eFilter.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.DEVICE_TYPE.getString(), eDeviceType.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.ID.getString(), devID+""));
		// Same "-"-joined date string as the JSON builder, sent under the DATE parameter name.
		params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.DATE.getString(), date1.toString() + "-" + date2.toString()));
		return params;
	}
	
	
	
	
	/**
	 * Parse in order: PARAM, CATEGORY, then the optional ID group. After that, choose the
	 * blood-pressure path, the by-id path or the category-wide path, and finally write the result
	 * keys into jsonCmd. Bad input raises LytException with code 400, while a lookup that finds
	 * nothing gives RESULT "NO" rather than an exception.
	 */
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
											LytProtocol lytprotocol,
											LytProtocol.EProtocolVersion protocolVersion) throws LytException
	{
		log = new LYT_Log(LytCommandGetProg.class);
		int deviceID = -1;
		EGetProgCategory eCategory;
		EGetProgDeviceType eDeviceType = null;
		EGetProgFilter eFilter = null;
		JSONObject jsonProg = null;
		DateObj dateStart = null, dateStop = null; 

		JSONObject jsonParam = null;
		try
		{
			// A request with no PARAM object, or a PARAM that is not an object, is rejected before
			// anything else is read.
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		}
		catch (JSONException e1)
		{
			throw new LytException(400, "provide the PARAM tag");
		}
		
		try
		{
			// getGetProgCategoryFromString returns null for an unknown value without throwing, so
			// an unknown value is checked separately below.
			eCategory = EGetProgCategory.getGetProgCategoryFromString(jsonParam.getString(PARAM_JSON_CATEGORY_TAG));
			
		}
		catch (JSONException e1)
		{
			throw new LytException(400, "provide the Category");
		}
		// An unknown category string gives the same 400 as a missing one.
		if(eCategory == null)
		{
			throw new LytException(400, "provide the Category");
		}

		// An ID is read only for the categories listed here; for any other category deviceID stays
		// -1 even if an ID is sent, and the category-wide getObjProg runs.
		if(!jsonParam.isNull(ID_TAG)
				&&
				(eCategory.equals(EGetProgCategory.CATEGORY_RULE)
						|| eCategory.equals(EGetProgCategory.CATEGORY_SCENARIO)
						|| eCategory.equals(EGetProgCategory.CATEGORY_ZW_DEVICE)
						|| eCategory.equals(EGetProgCategory.CATEGORY_ZB_DEVICE)
						|| eCategory .equals(EGetProgCategory.CATEGORY_FOSCAM)
						|| eCategory .equals(EGetProgCategory.CATEGORY_BLUETOOTH_DEVICE)
					|| eCategory .equals(EGetProgCategory.CATEGORY_RADIOSECURITY)
				))
		{
			// An ID that getInt cannot read as a number is an error. TYPE and FILTER below are
			// read only once an ID is present.
			try
			{
				deviceID =jsonParam.getInt(ID_TAG);

			}
			catch (JSONException e1)
			{
				throw new LytException(400, "provide an Id");
			}
			try
			{
				// TYPE is optional. If it is missing, the JSONException is swallowed; if unknown,
				// the lookup returns null. Either way eDeviceType stays null and the by-id path is
				// used.
				eDeviceType = EGetProgDeviceType.getProgDeviceTypeFromString(jsonParam.getString(PARAM_JSON_DEVICE_TYPE_TAG));
			}
			catch (JSONException e)
			{			
			}
			try
			{
				// FILTER is optional in the same way; a missing or unknown value leaves eFilter
				// null.
				eFilter = EGetProgFilter.getFilter(jsonParam.getString(PARAM_JSON_FILTER_TAG));
			}
			catch (JSONException e)
			{}
			
		}
		// The blood-pressure path needs all three values. If they are all set but the pair is not
		// all+bpmonitor or "2 dates"+bpmonitor (for example last_n with switch), neither branch
		// runs, jsonProg stays null, and the reply is RESULT "NO".
		if(eFilter != null && eDeviceType != null && deviceID != -1 )
		{
			if(eFilter == EGetProgFilter.FILTER_ALL
					&& 
					eDeviceType == EGetProgDeviceType.TYPE_DEV_BPMONITOR	)
			{
				// Returns every stored reading for the device, with no date limit.
				jsonProg = getBPData(deviceID);
			}
			else
				if(eFilter == EGetProgFilter.FILTER_TWO_DATES
						&& 
						eDeviceType == EGetProgDeviceType.TYPE_DEV_BPMONITOR	)
				{
					
					// Expected form is "a/b/c-x/y/z": split on "-" into two dates, then each date
					// on "/" into three integers passed in order to DateObj. For "a/b/c" alone,
					// dates[1] throws, the catch re-splits the whole string as the start date, and
					// dateStop stays null.
					try{
					String date = jsonParam.getString("date");
					String[] d1;
					
					try
					{
						String[] dates = date.split("-");
						d1 = dates[0].split("/");
						String[] d2 = dates[1].split("/");
						 dateStop =  new DateObj(Integer.valueOf(d2[0]),Integer.valueOf(d2[1]),Integer.valueOf(d2[2]));
					}
					catch(Exception ex){
						// a single date was given
						d1 = date.split("/");
					}
					// A non-numeric part throws NumberFormatException here. It is not a
					// JSONException, so it is not turned into a 400 by this method.
					dateStart = new DateObj(Integer.valueOf(d1[0]),Integer.valueOf(d1[1]),Integer.valueOf(d1[2]));
					
					}catch(JSONException js)
					{
						throw new LytException(400, "provide the date");
						
					}
					
					// When "date" is missing a 400 error is thrown; the TWO_DATES branch needs a
					// "date" value.
					jsonProg = getBPData(deviceID,dateStart,dateStop != null ? dateStop : dateStart);
				}
		}else
		if (deviceID == -1)
			jsonProg = getObjProg(eCategory,protocolVersion);
		else
			jsonProg = getObjProg(eCategory,deviceID,protocolVersion);
		
		try
		{
			// For the alarm category the reply's CMD is rewritten, so clients match the answer on
			// "get_alarm" rather than "get_prog".
			if(eCategory == EGetProgCategory.CATEGORY_ALARM)
			{
				jsonCmd.put("CMD", "get_alarm");
			}
			// A null from any lookup, whether not found, unsupported category or swallowed error,
			// all ends up as the same generic error reply.
			if(jsonProg != null)
			{
				jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);
				jsonCmd.put(ESITO_VAL_OK_TAG_CMD_INFO_TAG, jsonProg);
			}
			else
			{
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
			}
			
		}
		catch (JSONException je)
		{
			LYT_Log log = new LYT_Log(LytCommandGetList.class);
			log.print(je.getMessage());
			// Only a failure to write the result keys reaches this point; it is rethrown as
			// LytException without a 400 code.
			throw new LytException("errore nel commando: " + je.getMessage());
		}
		
		return jsonCmd;
	}

	/**
	 * Wraps all readings of the device under LIST_DEVICE_TYPE_BPDATA, skipping null entries. It
	 * returns null only when the controller returns no list; an empty list gives an empty array.
	 */
	private JSONObject getBPData(int deviceID) {


		BluetoothDbController bdb = BluetoothDbController.getInstance();
		ArrayList<BluetoothBPData> bpDataList=	bdb.getAllBPMData(deviceID);

		if(bpDataList!=null){
			JSONArray blist	=new JSONArray();
			for(BluetoothBPData b :	bpDataList ){

				if(b!=null)
					blist.put(b.ToJsonObj());

			}

			JSONObject rVal = new JSONObject() ;
			try {
				rVal.put(LIST_DEVICE_TYPE_BPDATA,blist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return  rVal;

		}
		return null;
	}

	/**
	 * Same wrapping as the one-argument version, but limited to readings between the two given
	 * days.
	 */
	private JSONObject getBPData(int deviceID,DateObj d1,DateObj d2) {


		// GregorianCalendar months are zero-based, hence getMonth()-1. The start is midnight of d1
		// and the end is 23:59:59 of d2, so passing the same day twice, as the single-date case
		// does, covers that whole day.
		GregorianCalendar cal = new GregorianCalendar(d1.getYear(), d1.getMonth()-1, d1.getDay(), 0, 0, 0);

		GregorianCalendar cal2 = new GregorianCalendar(d2.getYear(), d2.getMonth()-1, d2.getDay(), 23, 59, 59);

		BluetoothDbController bdb = BluetoothDbController.getInstance();
		ArrayList<BluetoothBPData> bpDataList=	bdb.getBPMDataWith2Dates(deviceID,new Timestamp(cal.getTimeInMillis()) ,new Timestamp(cal2.getTimeInMillis()));

		if(bpDataList!=null){
			JSONArray blist	=new JSONArray();
			for(BluetoothBPData b :	bpDataList ){

				if(b!=null)
					blist.put(b.ToJsonObj());

			}

			JSONObject rVal = new JSONObject() ;
			try {
				rVal.put(LIST_DEVICE_TYPE_BPDATA,blist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return  rVal;

		}
		return null;
	}

	/**
	 * Key under which both getBPData methods place the readings array.
	 */
	public  static	final String	LIST_DEVICE_TYPE_BPDATA	=	"bluetooth_BPdata";
	/**
	 * Single-object lookup for the categories that accept an ID. Any other category falls through
	 * with null.
	 */
	private JSONObject getObjProg(EGetProgCategory eCategory,
								  int deviceId,
								  LytProtocol.EProtocolVersion version)
	{
		JSONObject rVal = null;
	
		if(eCategory.equals(EGetProgCategory.CATEGORY_ZW_DEVICE))
		{
			rVal = getZWDeviceProg(deviceId, version);
		}
		else if(eCategory.equals(EGetProgCategory.CATEGORY_ZB_DEVICE))
		{
			rVal = getZBDeviceProg(deviceId, version);
		}
		else if(eCategory.equals(EGetProgCategory.CATEGORY_RULE))
		{
			rVal = getRuleProg(deviceId, version);
		}
		else if(eCategory.equals(EGetProgCategory.CATEGORY_SCENARIO))
		{
			rVal = getScenarioProg(deviceId, version);
		}
		else if(eCategory.equals(EGetProgCategory.CATEGORY_FOSCAM))
		{
			rVal = getFoscamProg(deviceId, version);
		}
		else if(eCategory.equals(EGetProgCategory.CATEGORY_BLUETOOTH_DEVICE))
		{
			rVal = getBleProg(deviceId, version);
		}else 
			if(eCategory.equals(EGetProgCategory.CATEGORY_RADIOSECURITY)){
				try
				{
					// Here deviceId is used as the index into the getAllDevices list, not matched
					// against a device field; an index out of range is caught and
					// gives null.
					rVal = RSDatabaseSensor.getInstance().getAllDevices().get(deviceId).ToJsonObj(version);
				}
				catch(Exception ex)
                {
                    rVal = null;
                }
		
		}else
		
		
			if(eCategory.equals(EGetProgCategory.CATEGORY_NETATMO_ACCOUNT))
			{
				rVal = getNetatmoProg(version);
			}

		return rVal;
	}
	/**
	 * Only the BT_IPLANT entity type is looked up; any other type gives null. Any exception, such
	 * as a missing object or an unknown type code, is swallowed and also gives null. For example,
	 * deviceId 5012 gives type code 5.
	 */
	private JSONObject getBleProg(int deviceId, LytProtocol.EProtocolVersion version) {
		JSONObject rVal = null;
		try
		{
			// the entity type is encoded in the thousands of the id
			ConstantValueLYT.LYT_ENTITY_TYPE TYPE=	ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype( (deviceId/1000));

			
			switch (TYPE){
			
			case BT_IPLANT:
				
				
				rVal = IPlantDbController.getInstance().getIPlantObj(deviceId).ToJsonObj(version);
				break;
			
			default:
				break;
			
			
			}
		}
		catch(Exception ex){
			
		}
		return rVal;
	}
	/**
	 * Returns null when no rule has this id; otherwise the rule serialised for the requested
	 * protocol version.
	 */
	private JSONObject getRuleProg(int deviceId, LytProtocol.EProtocolVersion version)
	{
		RuleDBController rdc = RuleDBController.getInstance();
		LYT_RuleObj rule = rdc.getRule(deviceId);
		JSONObject rVal = null;
		if(rule != null)
		{
			rVal = rule.ToJsonObj(version);
		}
		return rVal;
	}
	/**
	 * Returns null when no scenario has this id.
	 */
	private JSONObject getScenarioProg(int deviceId, LytProtocol.EProtocolVersion version)
	{
		ScenarioDBController sdc = ScenarioDBController.getInstance();
		LYT_ScenarioObj scenario = sdc.getScenario(deviceId);
		JSONObject rVal = null;
		if(scenario != null)
		{
			rVal = scenario.ToJsonObj(version);
		}
		return rVal;
	}
	/**
	 * Returns null when the zwave database has no device with this id.
	 */
	private JSONObject getZWDeviceProg(int deviceId, LytProtocol.EProtocolVersion version)
	{
		ZWdbController zdc = ZWdbController.getInstance();
		LYT_ZWDeviceObj zwdevice = zdc.getZwDevInDb(deviceId);
		JSONObject rVal = null;
		if(zwdevice != null)
		{
			rVal = zwdevice.ToJsonObj(version);
		}
		return rVal;
	}
	/**
	 * Ids that isLede accepts are looked up in the Lede database after removing LEDE_ID_OFFSET;
	 * all others are looked up in the zigbee database. Both branches return null when nothing is
	 * found.
	 */
	private JSONObject getZBDeviceProg(int deviceId, LytProtocol.EProtocolVersion version)
	{
		JSONObject object = null;
		
		if (LYT_ZBDeviceObj.isLede(deviceId) )
		{
			LYT_ZBDeviceObj zbdevice = LYT_ZBDeviceObj.getDeviceLede(LedeDbController.getInstance().getFromId(deviceId - LYT_ZBDeviceObj.LEDE_ID_OFFSET));
			if(zbdevice != null)
			{
				object = zbdevice.ToJsonObj(version);
			}
		}
		else
		{
			
			ZBdbController zbdc = ZBdbController.getInstance();
			LYT_ZBDeviceObj zbdevice = zbdc.getZbDevInDb(deviceId);
			if(zbdevice != null)
			{
				object = zbdevice.ToJsonObj(version);
			}
			
		}
		
		return object;
	}
	/**
	 * Returns null when no camera has this id.
	 */
	private JSONObject getFoscamProg(int deviceId, LytProtocol.EProtocolVersion version)
	{
		FoscamDBController fdbc = FoscamDBController.getInstance();
		LYT_FoscamObj foscam = fdbc.getFoscam(deviceId);
		JSONObject rVal = null;
		if(foscam != null)
		{
			rVal = foscam.ToJsonObj(version);
		}
		return rVal;
	}
	private JSONObject getNetatmoProg(LytProtocol.EProtocolVersion version)
	{
		// The account object is built fresh on every call, so the null check never fails;
		// refreshLogged is called before serialising.
		NetatmoAccount netatmo = new NetatmoAccount();
		JSONObject rVal = null;
		if(netatmo != null)
		{
			netatmo.refreshLogged();
			rVal = netatmo.ToJsonObj(version);
		}
		return rVal;
	}
	
	/**
	 * @brief controlla il giusto esito dalla risposta
	 * @param jsonCmdAnswer oggetto con la risposta
	 * @return ritorna null se vi è stato un errore altrimenti il jsonobject con le informazioni richieste dalla get_prog
	 */
	public static JSONObject checkGetProgResponseMobile(JSONObject jsonCmdAnswer)
	{
		// Besides a RESULT other than "OK", null is also returned when RESULT is missing or
		// CMD_INFO is not an object, because every JSONException is swallowed.
		JSONObject jsonObj = null;
		try
		{
			if(jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) == 0)
			{
				jsonObj = jsonCmdAnswer.getJSONObject(ESITO_VAL_OK_TAG_CMD_INFO_TAG);
			}
		}
		catch (JSONException e)
		{}
		return jsonObj;
	}


	/**
	 * Category-wide data for requests without an ID. Categories that only make sense per object
	 * (zwave, zigbee, bluetooth, rule, scenario, ipcam, radiosecurity, obd) return null, so the
	 * reply is RESULT "NO".
	 */
	private JSONObject getObjProg(EGetProgCategory eCategory,LytProtocol.EProtocolVersion version)
	{
		JSONObject rVal = null;
		switch (eCategory)
		{
			case CATEGORY_NETATMO_ACCOUNT:
				rVal = getNetatmoProg(version);
				break;
			case CATEGORY_WIFI_NETWORKS:
				rVal = getWifiProg(version);
				break;
			case CATEGORY_ZW_DEVICE:
			case CATEGORY_ZB_DEVICE:
			case CATEGORY_RS_DEVICE:
				break;
			case CATEGORY_BLUETOOTH_DEVICE:
				break;
			case CATEGORY_RULE:
				break;
			case CATEGORY_SDCARD:
				rVal = LytApplication.getSdCardJsonInfo();
				break;
			case CATEGORY_SCENARIO:
				break;
			case CATEGORY_SPECIAL_DAYS:
				rVal = getSpecialDaysProg();
				break;
			case CATEGORY_BATTERY_STATS:
				rVal = LytApplication.BatteryInfo.getJsonInfo();
				break;
			case CATEGORY_WIFI_STATS:
				rVal = LytApplication.WifiInfo.getJsonInfo();
				break;
			case CATEGORY_MOBILE_STATS:
				rVal = LytApplication.MobileInfo.getJsonInfo();
				break;
			case CATEGORY_NETWORK_SCAN:
				// The scan category returns whatever isScanning reports, not a list of networks.
				rVal = WifiNetworkScanner.isScanning();
				break;
			case CATEGORY_OBD_DEVICE:
				break;
			case CATEGORY_ALARM:
				rVal = AlarmHandler.getInstance().getAlarm();
				break;
			case CATEGORY_FOSCAM:
			case CATEGORY_RADIOSECURITY:
				break;
			case CATEGORY_ALYT_INFORMATION:
				rVal = AlytInformation.getInstance().getUpdatedData().getJsonInfo();
				break;
			case CATEGORY_DATA_CONNECTION_FULL_PROG:
				rVal = LytApplication.DataNetwork.getJsonInfo();
				break;
			default:
				break;

		}

		return rVal;
	}

	/**
	 * Admin and user levels may run get_prog; any other level is refused.
	 */
	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		boolean bRet = false;
		if(actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN)
				||
			actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER)
				)
		{
			bRet = true;
		}
		return bRet;
	}

	
	/**
	 * Passes the protocol version to the wifi controller and returns its result unchanged, null
	 * included.
	 */
	private JSONObject getWifiProg(LytProtocol.EProtocolVersion version)
	{
		JSONObject rVal = null;
		wifiDbController wifiInfo = wifiDbController.getInstance();
		rVal = wifiInfo.getWifiJsonData(version);
		return rVal;
	}
	/**
	 * Never returns null. If writing the array fails, the exception is swallowed and an empty
	 * object is returned.
	 */
	private JSONObject getSpecialDaysProg(){
		specialDaysDbController sdc = specialDaysDbController.getInstance();
		LinkedList<DateObj> d = sdc.getSpecialDaysFromfile();
		JSONObject obj = new JSONObject();
		SpecialDaysObj days = new SpecialDaysObj(d);
		try
		{
			obj.put(SpecialDaysObj.TAG_SD, days.toJsonArray());
		}catch (JSONException e){}
		return obj;
	}

	/**
	 * get_prog is served only over GET; isPOSTAvailable returns false.
	 */
	@Override
	public boolean isGETAvailable() {
		return true;
	}

	@Override
	public boolean isPOSTAvailable() {
		return false;
	}
	/**
	 * Builds a command with filter and type but no date, such as all+bpmonitor for every reading
	 * of a device.
	 */
	public static JSONObject createGetProgCmdMobile(EGetProgCategory eCategory,
			EGetProgFilter eFilter,
			EGetProgDeviceType eDeviceType, int devID)
{
	JSONObject jsonCmd = new JSONObject();
	JSONObject jsonParam = new JSONObject();
	
	try
	{
	//CMD
	jsonCmd.put("CMD", CMD_VAL);
	//PARAM
	jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
	jsonParam.put(PARAM_JSON_FILTER_TAG, eFilter.getString());
	jsonParam.put(PARAM_JSON_DEVICE_TYPE_TAG, eDeviceType.getString());
	jsonParam.put( ID_TAG, devID);
	jsonCmd.put(PARAM_TAG, jsonParam);
	}
	catch (JSONException e)
	{
	System.out.println("LytProtocol Exception: " + e.toString());
	jsonCmd = null;
	}
	return jsonCmd;
	}	

/**
 * HTTP variant of the builder without dates; it points LINK at the get_prog command.
 */
public static List<NameValuePair> createGetProgCmdParams(EGetProgCategory eCategory,
											EGetProgFilter eFilter,
											EGetProgDeviceType eDeviceType, int devID)
{
	
	LINK	=	LINK_GET_PROG;
	
	List<NameValuePair> params = new ArrayList<NameValuePair>();

	//PARAM
	params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.CATEGORY.getString(), eCategory.getString()));
	params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.FILTER.getString(), eFilter.getString()));
	params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.DEVICE_TYPE.getString(), eDeviceType.getString()));
	params.add(new BasicNameValuePair(HttpAPICmdParam.GetProg.ID.getString(), devID+""));
	return params;
}
	


}
