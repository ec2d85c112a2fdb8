/*
 * Starts, stops and polls device learning or removal for several device categories under one
 * learning_control command, and builds the requests and parses the replies for it on the client
 * side. On the central side createResponseCentral reads PARAM.CATEGORY and picks one private
 * handler. That handler reads SUB_CMD, calls a singleton controller, and writes RESULT, ERROR_MSG
 * or CMD_INFO into the same JSON object it was given, which becomes the reply. On the client side,
 * static builders produce either the JSON request or HTTP form pairs; the form builders also set
 * the static LINK, GET and POST, which isGETAvailable and isPOSTAvailable then report, so a
 * builder must run before those are read and every instance sees the same values. The nested
 * status-response classes turn the CMD_INFO of a status reply into states plus a learnt or removed
 * device or a discovery list.
 */
package com.valnofen.lyt.protocol.commands.learningcontrol;

import com.valnofen.lyt.hue.HuePairingController;
import com.valnofen.lyt.limits.limits;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.radiosecurity.devices.RSDeviceRemoteController;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LytCommand for the single command string learning_control; the GET, POST and LINK
 * fields it reports are static, so they hold whatever the most recent builder call wrote,
 * whichever instance is asked.
 */
public class LytCommandLearningControl implements LytCommand
{
	/**
	 * Maps the CATEGORY value of a request to a handler family; each constant carries the exact
	 * wire string it must match.
	 */
	public enum ELearningControlCategory 
	{
		BLE ("ble"),
		ZIGBEE ("zigbee"),
		ZWAVE ("zwave"),
		ALL ("all"),
		FOSCAM ("ipcam_type_1"),
		BLUETOOTH ("bluetooth"),
		PHILIPS_HUE ("hue"),
		NODEVICE(""),
		RS ("rs"),
		RS_SENS ("rs_sens")
		;
		
		String description;
		private
		ELearningControlCategory (String str)
		{
			description = new String (str);
		}
		String getDescription ()
		{
			return new String (description);
		}
		
		/**
		 * Linear scan over values(); the match is exact and case-sensitive through compareTo, so
		 * "ZWave" finds nothing. Returns null when no constant matches, which
		 * createResponseCentral turns into NODEVICE.
		 */
		public static ELearningControlCategory getCategory (String str)
		{
			ELearningControlCategory		ee = null;
			
			for (ELearningControlCategory cycle : values ())
			{
				if (0 == cycle.getDescription ().compareTo (str))
				{
					ee = cycle;
					break;
				}
			}
			
			return (ee);
		}

	}
	
	/**
	 * Sub-commands for the BLE, ZIGBEE, ZWAVE and ALL categories. STOP, STOP_LEARNING and
	 * STOP_REMOVING share one wire string, so on the wire they cannot be told apart.
	 */
	public enum EZWaveLearningCmd
	{
		START_LEARNING	("zw_start_learning"),
		START_REMOVING	("zw_start_removing"),
		STOP			("zw_stop"),
		STOP_LEARNING	("zw_stop"),
		STOP_REMOVING	("zw_stop"),
		GET_STATUS		("zw_get_status"),
		NOCMD			("")
		;
		
		String description;
		EZWaveLearningCmd (String str)
		{
			description = new String (str);
		}
		public String getDescription ()
		{
			return new String (description);
		}
		
		/**
		 * Returns the first constant whose string equals str, in declaration order. For "zw_stop"
		 * that is always STOP, so the central-side switch needs only a STOP case to cover all
		 * three stop constants. Unknown strings give null.
		 */
		public static EZWaveLearningCmd getCommand (String str)
		{
			EZWaveLearningCmd		ee = null;
			
			for (EZWaveLearningCmd cycle : values ())
			{
				if (0 == cycle.getDescription ().compareTo (str))
				{
					ee = cycle;
					break;
				}
			}
			
			return (ee);
		}
	}
	
	/**
	 * Sub-commands for the FOSCAM category; SAVE_FOSCAMS expects a DATA object next to SUB_CMD.
	 */
	public enum EFoscamLearningCmd
	{
		START_LEARNING	("foscam_start_learning"),
		GET_STATUS		("foscam_get_status"),
		SAVE_FOSCAMS	("foscam_add"),
		STOP			("foscam_stop"),
		NOCMD			("")
		;
		
		String description;
		EFoscamLearningCmd (String str)
		{
			description = new String (str);
		}
		public String getDescription ()
		{
			return new String (description);
		}
		
		/**
		 * Exact-match lookup in declaration order; null when nothing matches, which the Foscam
		 * handler maps to NOCMD and answers with an error.
		 */
		public static EFoscamLearningCmd getCommand (String str)
		{
			EFoscamLearningCmd		ee = null;
			
			for (EFoscamLearningCmd cycle : values ())
			{
				if (0 == cycle.getDescription ().compareTo (str))
				{
					ee = cycle;
					break;
				}
			}
			
			return (ee);
		}
	}
	
	/**
	 * Sub-commands for RS and RS_SENS; as with Z-Wave, the three stop constants share "rs_stop",
	 * so lookup of that string always yields STOP.
	 */
	public enum ERsLearningCmd
	{
		START_LEARNING		("rs_start_learning"),
		START_LEARNING_SENS	("rs_start_learning_sens"),
		START_REMOVING		("rs_start_removing"),
		STOP				("rs_stop"),
		STOP_LEARNING		("rs_stop"),
		STOP_REMOVING		("rs_stop"),
		GET_STATUS			("rs_get_status"),
		NOCMD				("")
		;
		
		String description;
		ERsLearningCmd (String str)
		{
			description = new String (str);
		}
		public String getDescription ()
		{
			return new String (description);
		}
		
		/**
		 * Same first-match lookup; an unknown string returns null, and the RS handler sends null
		 * to its error branch like any unlisted command.
		 */
		public static ERsLearningCmd getCommand (String str)
		{
			ERsLearningCmd		ee = null;
			
			for (ERsLearningCmd cycle : values ())
			{
				if (0 == cycle.getDescription ().compareTo (str))
				{
					ee = cycle;
					break;
				}
			}
			
			return (ee);
		}
	}

	/**
	 * Sub-commands for the BLUETOOTH category; SAVE_BLUETOOTH carries the devices to store under
	 * DATA.
	 */
	public enum EBluetoothLearningCmd
	{
		START_LEARNING	("bluetooth_start_learning"),
		STOP			("bluetooth_stop"),
		NOCMD			(""),
		GET_STATUS		("bluetooth_get_status"),
		SAVE_BLUETOOTH	("bluetooth_add")
		;

		String description;
		EBluetoothLearningCmd (String str)
		{
			description = new String (str);
		}
		public String getDescription ()
		{
			return new String (description);
		}
		
		public static EBluetoothLearningCmd getCommand (String str)
		{
			EBluetoothLearningCmd		ee = null;
			
			for (EBluetoothLearningCmd cycle : values ())
			{
				if (0 == cycle.getDescription ().compareTo (str))
				{
					ee = cycle;
					break;
				}
			}
			
			return (ee);
		}
	}
	
	/**
	 * Sub-commands for the PHILIPS_HUE category: START_REMOVE starts the Hue pairing controller,
	 * and GET_STATUS polls it.
	 */
	public enum EHueRemoveCmd
	{
		START_REMOVE	("hue_start_remove"),
		GET_STATUS		("hue_get_status"),
		NOCMD			("")
		;
		
		String description;
		EHueRemoveCmd (String str)
		{
			description = new String (str);
		}
		public String getDescription ()
		{
			return new String (description);
		}
		
		public static EHueRemoveCmd getCommand (String str)
		{
			EHueRemoveCmd		ee = null;
			
			for (EHueRemoveCmd cycle : values ())
			{
				if (0 == cycle.getDescription ().compareTo (str))
				{
					ee = cycle;
					break;
				}
			}
			
			return (ee);
		}
	}

	/**
	 * Command name that checkCommandStringMatch compares against and that every builder writes
	 * under CMD.
	 */
	private static final String CMD_VAL = "learning_control";
	private static final String PARAM_TAG = "PARAM";
	
	/**
	 * Request keys: PARAM holds CATEGORY, SUB_CMD (declared under several constant names, all with
	 * the same key text), TYPE and DATA.
	 */
	private static final String PARAM_JSON_CATEGORY_TAG = "CATEGORY";
	private static final String PARAM_JSON_CATEGORY_VAL_FOSCAM_CMD_TAG = "SUB_CMD";
	private static final String PARAM_JSON_CATEGORY_VAL_RS_CMD_TAG = "SUB_CMD";
	
	private static final String PARAM_JSON_CATEGORY_VAL_BLUETOOTH = "SUB_CMD";
	
	private static final String PARAM_JSON_CATEGORY_VAL_HUE_CMD_TAG = "SUB_CMD";
	
	private static final String PARAM_JSON_CATEGORY_VAL_ZWAVE_CMD_TAG = "SUB_CMD";
	private static final String PARAM_JSON_TYPE_TAG = "TYPE";
	
	/**
	 * Reply keys and values: RESULT is OK, NO or busy; ERROR_MSG explains NO and some busy
	 * replies; CMD_INFO carries status payloads.
	 */
	private static final String ESITO_TAG = "RESULT";
	
	private final static String DATA_TAG = "DATA";
	
	private static final String ESITO_VAL_OK = "OK";
	private static final String ESITO_VAL_OK_TAG_CMD_INFO_TAG = "CMD_INFO";

	private static final String ESITO_VAL_ERROR = "NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	
	private static final String ESITO_VAL_ERROR_UNKNOWN_CATEGORY = "Unknown category";
	private static final String ESITO_VAL_BUSY = "busy";
	
	private static final String ESITO_VAL_ERROR_ZWAVE_CMD_ERROR = "ZWave command not recognized";
	private static final String ESITO_VAL_ERROR_ZWAVE_STATE_MACHINE_BUSY = "ZWave state machine busy";
	
	private static final String ESITO_VAL_ERROR_HUE_CMD_ERROR = "Hue command not recognized";
	private static final String ESITO_VAL_ERROR_HUE_STATE_MACHINE_BUSY = "Hue state machine busy";
	
	
	private static final String ESITO_VAL_ERROR_ERROR_LOGIN = "Login has not been done";
	
	/**
	 * Set by the static HTTP builders and read by isGETAvailable and isPOSTAvailable. Both start
	 * false, and afterwards they reflect only the most recent builder call.
	 */
	private static boolean GET=false, POST=false;
	/**
	 * Endpoint string chosen by the last HTTP builder call. Read it right after the builder,
	 * because the next builder call overwrites it.
	 */
	public static String LINK;
	
	private static RsLearningControl istance = null;
	
	private limits lim;
	
	/**
	 * Channel states of the radio-security module, as reported under RS_CHANNEL_STATE in a
	 * get-status reply.
	 */
	public
	enum ERsLearningControlState
	{
		IDLE	("idle"),
		ADDING	("learning"),
		REMOVING("removing"),
		ADDING_OWNER	("learning_owner"),
		REMOVING_OWNER	("removing_owner")
		;
		String str;
		private
		ERsLearningControlState (String str)
		{
			this.str = str;
		}
		String getString ()
		{
			return (new String (str)); 
		}
		/**
		 * Exact-match lookup on the raw field; returns null for unknown strings, which makes
		 * getRsGetStatusResponse return null.
		 */
		static
		ERsLearningControlState fromString (String str)
		{
			ERsLearningControlState		rVal = null;
			
			for (ERsLearningControlState e : values ())
			{
				if (0 == e.str.compareTo (str))
				{
					rVal = e;
					break;
				}
			}
			
			return (rVal);
		}
	}
	ERsLearningControlState controlState;
	public ERsLearningControlState getControlState()
	{
		return controlState;
	}
	
	private RSDeviceRemoteController mLocalDevice;
	
	/**
	 * Steps of the radio-security learning state machine, as reported under RS_STATE_MACHINE. Only
	 * STATUS_DONE and NODE_STATUS_DONE_REMOVE make the parser below look for a device.
	 */
	public
	enum ERsStateMachine
	{
		IDLE					("idle"),
		STARTING				("starting"),
		READY					("ready"),
		NODE_FOUND				("node_found"),
		ADDING_SLAVE			("adding_slave"),
		ADDING_CONTROLLER		("adding_controller"),
		PROTOCOL_DONE			("protocol_done"),
		STATUS_DONE				("status_done"),
		STATUS_FAILED			("status_failed"),
		STARTING_REMOVE			("starting_remove"),
		READY_REMOVE			("ready_remove"),
		NODE_FOUND_REMOVE		("node_found_remove"),
		NODE_STATUS_REMOVE		("node_status_remove"),
		NODE_STATUS_CONTROLLER_REMOVE	("node_status_controller_remove"),
		NODE_STATUS_DONE_REMOVE	("node_status_done_remove"),
		NODE_STATUS_FAILED_REMOVE ("node_status_failed_remove")
		;
		String str;
		private
		ERsStateMachine (String str)
		{
			this.str = str;
		}
		String getString ()
		{
			return (new String (str)); 
		}
		/**
		 * Same exact-match lookup as for the channel state, returning null for any string not
		 * listed.
		 */
		static
		ERsStateMachine fromString (String str)
		{
			ERsStateMachine		rVal = null;
			
			for (ERsStateMachine e : values ())
			{
				if (0 == e.str.compareTo (str))
				{
					rVal = e;
					break;
				}
			}
			
			return (rVal);
		}
	}
	ERsStateMachine esState;
	ERsStateMachine rsState;

	/**
	 * True only for exactly learning_control; null is rejected before compareTo, so it cannot
	 * throw.
	 */
	@Override
	public boolean checkCommandStringMatch(String strCmd)
	{
		boolean		bRet = false;
		if ((null != strCmd) && (0 == strCmd.compareTo(CMD_VAL)))
		{
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Central-side entry point. Validates PARAM and CATEGORY, then hands the whole request to one
	 * handler. The handler writes its result keys into the request object and returns it, so the
	 * reply is the request plus RESULT and, as needed, ERROR_MSG or CMD_INFO.
	 */
	@Override
	public JSONObject createResponseCentral (
			JSONObject jsonCmd,
			LytProtocol protocol,
			EProtocolVersion version ) throws LytException
	{
		JSONObject jsonObject = new JSONObject ();
		ELearningControlCategory learningCategory = ELearningControlCategory.NODEVICE;
		
		try
		{
			// A missing PARAM, or one that is not a JSON object, throws JSONException, which is
			// reported to the caller as a LytException with code 400.
			jsonObject = jsonCmd.getJSONObject (PARAM_TAG);
		}
		catch (JSONException ex)
		{
			throw new LytException (400, "Param error: The parameter PARAM isn\ufffdt set.");
		}
		
		try
		{
			String temp = jsonObject.getString (PARAM_JSON_CATEGORY_TAG); 
			
			// getCategory can return null for an unknown value; the check below turns that into
			// NODEVICE.
			learningCategory = ELearningControlCategory.getCategory(temp);
		}
		catch (JSONException ex)
		{
			throw new LytException (400, "Param error: The parameter CATEGORY isn\ufffdt set.");
		}
		
		// an unrecognized category gets the "Unknown category" reply
		if (null == learningCategory)
			learningCategory = ELearningControlCategory.NODEVICE;
		
		// BLE, ZIGBEE, ZWAVE and ALL all go to the Z-Wave handler, which tells them apart by
		// CATEGORY.
		switch (learningCategory)
		{
		// Handlers get the original jsonCmd, not the extracted PARAM, because they reread PARAM
		// themselves and write their result keys at the top level.
		case RS:
		case RS_SENS:
			jsonCmd = RsLearningControl (jsonCmd, protocol, version);
			break;
		case BLE:
		case ZIGBEE:
		case ZWAVE:
		case ALL:
			jsonCmd = ZWaveLearningControl (jsonCmd, protocol, version);
			break;
		case FOSCAM:
			jsonCmd = FoscamLearningControl (jsonCmd, protocol, version);
			break;
		case BLUETOOTH:
			jsonCmd = BluetoothLearningControl (jsonCmd, protocol, version);
			break;
		case PHILIPS_HUE:
			jsonCmd = HueRemoveControl (jsonCmd, protocol);
			break;
		// Reached only for NODEVICE. Unlike the handlers, which print a JSONException and return
		// the object as it stands, this path logs the exception and rethrows it as LytException.
		default:
			try
			{
				jsonCmd.put (ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_UNKNOWN_CATEGORY);
			}
			catch (JSONException ex)
			{
				LYT_Log log= new LYT_Log(LytCommandLearningControl.class);
				log.print (ex.getMessage());
				throw new LytException("errore nel commando: "+ex.getMessage());
			}
			break;
		}
		
		return (jsonCmd);
	}

	/**
	 * eType must not be null, because its getString is called unconditionally. Returns null
	 * if any put fails.
	 */
	public static JSONObject createLearningControlCmdMobile (ELearningControlCategory eCategory,
															 String subcmd,
															 ZWaveLearningControl.EBluetoothType eType)
	{
		// Builds {CMD: learning_control, PARAM: {CATEGORY, TYPE, SUB_CMD}}, the shape the Z-Wave
		// handler reads, and SUB_CMD carries subcmd for every category. Example: (ZWAVE,
		// "zw_start_learning", t) gives PARAM {"CATEGORY":"zwave","TYPE":t's
		// string,"SUB_CMD":"zw_start_learning"}.
		JSONObject jsonCmd = new JSONObject ();
		JSONObject jsonParam = new JSONObject ();

		try
		{
			jsonCmd.put ("CMD", CMD_VAL);
			jsonParam.put (PARAM_JSON_CATEGORY_TAG, eCategory.getDescription ());
			jsonParam.put (PARAM_JSON_TYPE_TAG, eType.getString ());
			if (eCategory.equals (ELearningControlCategory.RS) || eCategory.equals (ELearningControlCategory.RS_SENS))
			{
				jsonParam.put (PARAM_JSON_CATEGORY_VAL_FOSCAM_CMD_TAG, subcmd);
			}
			else
				jsonParam.put (PARAM_JSON_CATEGORY_VAL_FOSCAM_CMD_TAG, subcmd);
			jsonCmd.put (PARAM_TAG, jsonParam);
		}
		catch (JSONException ex)
		{
			System.out.println ("LytProtocol Exception: " + ex.toString ());
			jsonCmd = null;
		}
		
		return (jsonCmd);
	}
	
	/**
	 * Translates a Z-Wave sub-command into one HTTP form pair plus an endpoint in LINK, defaulting
	 * to POST and switching to GET only for status. Example: (ZWAVE, "zw_get_status") gives one
	 * pair whose category key holds "zwave", LINK set to the get-learning-status endpoint, GET
	 * true and POST false. An unmatched description returns an empty list and leaves LINK
	 * unchanged. A null description throws NullPointerException at the first equals call.
	 */
	public static List<NameValuePair> createLearningControlCmdParams(ELearningControlCategory eCategory, String description)
	{
		List<NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
		// Reset first, so a non-status call never inherits GET=true from an earlier status call.
		GET=false;POST=true;
		
		if (description.equals(EZWaveLearningCmd.START_LEARNING.getDescription()))
		{
			nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.StartLearning.CATEGORY.getString(),
				eCategory.getDescription()));
			LINK=ERecognizedHTTPCommands.EHTTPCMD_10_START_LEARNING.getString();
		}
		else if(description.equals(EZWaveLearningCmd.START_REMOVING.getDescription()))
		{
			nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.StartRemoving.CATEGORY.getString(),
				eCategory.getDescription()));
			LINK=ERecognizedHTTPCommands.EHTTPCMD_11_START_REMOVING.getString();
		}
		else if(description.equals(EZWaveLearningCmd.STOP_LEARNING.getDescription()))
		{
			nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.StopLearning.CATEGORY.getString(), 
				eCategory.getDescription()));
			LINK=ERecognizedHTTPCommands.EHTTPCMD_12_STOP_LEARNING.getString();
		}
		else if(description.equals(EZWaveLearningCmd.STOP_REMOVING.getDescription()))
		{
			nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.StopLearning.CATEGORY.getString(), 
				eCategory.getDescription()));
			LINK=ERecognizedHTTPCommands.EHTTP_CMD_24_STOP_REMOVING.getString();
		}
		else if(description.equals(EZWaveLearningCmd.GET_STATUS.getDescription()))
		{
			nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.GetLearningStatus.CATEGORY.getString(),
					eCategory.getDescription()));
			LINK=ERecognizedHTTPCommands.EHTTP_CMD_23_GET_LEARNING_STATUS.getString();
			GET=true; POST=false;
		}
		return nameValuePairs;
	}
	
	/**
	 * Hue counterpart of the Z-Wave builder: hue_start_remove maps to the start-removing endpoint,
	 * and hue_get_status maps to the status endpoint with GET. Any other description returns an
	 * empty list with POST set.
	 */
	public static List<NameValuePair> createLearningControlHueCmdParams(ELearningControlCategory eCategory, String description)
	{
		List<NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
		GET=false;POST=true;
		
		if(description.equals(EHueRemoveCmd.START_REMOVE.getDescription()))
		{
			nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.StartRemoving.CATEGORY.getString(),
				eCategory.getDescription()));
			LINK=ERecognizedHTTPCommands.EHTTPCMD_11_START_REMOVING.getString();
		}
		else if(description.equals(EHueRemoveCmd.GET_STATUS.getDescription()))
		{
			nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.GetLearningStatus.CATEGORY.getString(),
					eCategory.getDescription()));
			LINK=ERecognizedHTTPCommands.EHTTP_CMD_23_GET_LEARNING_STATUS.getString();
			GET=true; POST=false;
		}
		return nameValuePairs;
	}
	
	/**
	 * Builds a learning_control request with SUB_CMD and a caller-supplied DATA object but no
	 * TYPE. The Z-Wave handler calls getString(TYPE), so it cannot process this form; the Foscam
	 * and Bluetooth handlers, which read DATA, can.
	 */
	public static JSONObject createLearningControlCmdHttp(ELearningControlCategory eCategory, String subcmd, JSONObject discoveryList)
	{
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();

		try
		{
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getDescription());
			jsonParam.put(PARAM_JSON_CATEGORY_VAL_FOSCAM_CMD_TAG, subcmd);
			jsonParam.put(DATA_TAG, discoveryList);
			jsonCmd.put(PARAM_TAG, jsonParam);
		}
		catch (JSONException ex)
		{
			System.out.println("LytProtocol Exception: " + ex.toString());
			jsonCmd = null;
		}
		
		return (jsonCmd);
	}
	
	/**
	 * Foscam save request whose DATA is the object that FoscamLearningControl.createSaveFoscamList
	 * builds from discoveryList. Any JSONException makes the whole result null.
	 */
	public static JSONObject createLearningControlCmdMobile (ELearningControlCategory eCategory,
															 String subcmd,
															 ArrayList<LYT_FoscamObj> discoveryList)
	{
		JSONObject jsonCmd = new JSONObject ();
		JSONObject jsonParam = new JSONObject ();

		try
		{
			jsonCmd.put ("CMD", CMD_VAL);
			jsonParam.put (PARAM_JSON_CATEGORY_TAG, eCategory.getDescription ());
			if (eCategory.equals (ELearningControlCategory.RS) || eCategory.equals (ELearningControlCategory.RS_SENS))
			{
				jsonParam.put (PARAM_JSON_CATEGORY_VAL_FOSCAM_CMD_TAG, subcmd);
			}
			else
				jsonParam.put (PARAM_JSON_CATEGORY_VAL_FOSCAM_CMD_TAG, subcmd);
			jsonParam.put (DATA_TAG, FoscamLearningControl.createSaveFoscamList (discoveryList));
			jsonCmd.put (PARAM_TAG, jsonParam);
		}
		catch (JSONException ex)
		{
			System.out.println ("LytProtocol Exception: " + ex.toString ());
			jsonCmd = null;
		}
		
		return (jsonCmd);
	}
	
	/**
	 * Bluetooth equivalent of the Foscam save request, with DATA from
	 * BluetoothLearningControl.createSaveBleList; returns null if any put fails.
	 */
	public static JSONObject createBluetoothLearningControlCmdMobile (ELearningControlCategory eCategory,
															 String subcmd,
															 ArrayList<LYT_BluetoothObj> discoveryList)
	{
		JSONObject jsonCmd = new JSONObject ();
		JSONObject jsonParam = new JSONObject ();

		try
		{
			jsonCmd.put ("CMD", CMD_VAL);
			jsonParam.put (PARAM_JSON_CATEGORY_TAG, eCategory.getDescription ());
			jsonParam.put (PARAM_JSON_CATEGORY_VAL_FOSCAM_CMD_TAG, subcmd);
			jsonParam.put (DATA_TAG, BluetoothLearningControl.createSaveBleList (discoveryList));
			jsonCmd.put (PARAM_TAG, jsonParam);
		}
		catch (JSONException ex)
		{
			System.out.println ("LytProtocol Exception: " + ex.toString ());
			jsonCmd = null;
		}
		
		return (jsonCmd);
	}
	
	/**
	 * HTTP form of a Foscam save. The camera IDs go into {"ID_LIST":[...]}, and that object's text
	 * is sent as the value of one pair. For two cameras with IDs a and b, the value is
	 * {"ID_LIST":[a,b]}. Sets LINK to the save-Foscam endpoint and selects POST. A null
	 * discoveryList throws NullPointerException at iterator().
	 */
	public static List<NameValuePair> createLearningControlCmdParams(ELearningControlCategory eCategory, String description, ArrayList<LYT_FoscamObj> discoveryList)
	{
		List<NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
		JSONArray jarray = new JSONArray();

		Iterator<LYT_FoscamObj> it = discoveryList.iterator();
		
		while(it.hasNext())
		{
			LYT_FoscamObj temp = it.next();
			jarray.put(temp.getFoscamID());
		}
		JSONObject jdata = new JSONObject();
		// A JSONException here is ignored, in which case jdata would be sent as an empty object.
		try{
			jdata.put("ID_LIST", jarray);
		}catch(JSONException ex){}
		
		nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.SaveIpcamList.IP_CAM_LIST.getString(), jdata.toString()));
		LINK=ERecognizedHTTPCommands.EHTTPCMD_15_SAVE_FOSCAM.getString();
		GET=false;POST=true;
		
		return nameValuePairs;
	}
	
	
	/**
	 * True only when RESULT is exactly OK. NO, busy, any other value, or a missing RESULT (whose
	 * JSONException is swallowed) all give false, so callers cannot tell busy from error through
	 * this method.
	 */
	public static boolean checkLearningControlResponseMobile (JSONObject jsonCmdAnswer)
	{
		String strResponse;
		boolean		bRet = false;
		
		try
		{
			strResponse = jsonCmdAnswer.getString (ESITO_TAG);
			if (0 == strResponse.compareTo (ESITO_VAL_OK))
			{
				//ESITO OK
				bRet = true;
			}
			else if (0 == strResponse.compareTo (ESITO_VAL_ERROR))
			{
				//ESITO ERROR
			}
			else if (0 == strResponse.compareTo (ESITO_VAL_BUSY))
			{
				//ESITO BUSY
			}
		}
		catch (JSONException ex)
		{
			ex.toString ();
		}
		
		return (bRet);
	}
	
	/**
	 * Returns the CMD_INFO object of an OK reply, which is the input the status-response parsers
	 * below take. Returns null for NO, busy or other values, or when RESULT or CMD_INFO is
	 * missing.
	 */
	public static JSONObject checkLearningControlStatusResponseMobile (JSONObject jsonCmdAnswer) {
        String strResponse;
        JSONObject jsonObj = null;
        try {
            strResponse = jsonCmdAnswer.getString(ESITO_TAG);
            if (0 == strResponse.compareTo(ESITO_VAL_OK)) {
                //ESITO OK
                jsonObj = jsonCmdAnswer.getJSONObject(ESITO_VAL_OK_TAG_CMD_INFO_TAG);
            } else if (0 == strResponse.compareTo(ESITO_VAL_ERROR)) {
                //ESITO ERROR
            } else if (0 == strResponse.compareTo(ESITO_VAL_BUSY)) {
                //ESITO BUSY
            }
        } catch (JSONException ex) {
            ex.toString();
        }
        return (jsonObj);
    }
	
	/**
	 * Central handler for BLUETOOTH: reads optional DATA, looks up SUB_CMD and calls the
	 * BluetoothLearningControl singleton. A JSONException anywhere (missing SUB_CMD, DATA that is
	 * not an object, a failed put) is printed, and the request comes back without RESULT or with
	 * only part of it.
	 */
	private JSONObject BluetoothLearningControl(JSONObject jsonCmd,
			LytProtocol protocol,
			EProtocolVersion version)
	{
		BluetoothLearningControl	bleControl = BluetoothLearningControl.getInstance();
		
		try
		{
			JSONObject jsonParam = jsonCmd.getJSONObject (PARAM_TAG);
			JSONObject jsonData = null;
			// isNull is true both for an absent key and for JSON null, so DATA stays null in
			// either case; only SAVE_BLUETOOTH depends on it.
			if (!jsonParam.isNull(DATA_TAG))
			{
				jsonData = jsonParam.getJSONObject(DATA_TAG);
			}
			EBluetoothLearningCmd eCmd = EBluetoothLearningCmd.getCommand (jsonParam.getString (PARAM_JSON_CATEGORY_VAL_BLUETOOTH));
			// Mapping null to NOCMD keeps the switch from throwing NullPointerException and routes
			// unknown sub-commands to the default error reply.
			if (null == eCmd)
				eCmd = EBluetoothLearningCmd.NOCMD;
			switch (eCmd)
			{
			case START_LEARNING:
				// A false return is reported as busy, with an error message added; STOP below
				// reports busy without one.
				if (bleControl.startLearning (protocol))
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
				}
				else
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_BUSY);
					jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ZWAVE_STATE_MACHINE_BUSY);
				}
				break;
			case STOP:
				if (bleControl.stopLearning (protocol))
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
				}
				else
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_BUSY);
				}
				break;
			case GET_STATUS:
				{
					// GET_STATUS always answers OK; the state itself, obtained for the requested
					// protocol version, goes under CMD_INFO.
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
					jsonCmd.put (ESITO_VAL_OK_TAG_CMD_INFO_TAG, bleControl.getCurrentState (protocol, version));
				}
				break;
			case SAVE_BLUETOOTH:
				{
					// Without DATA, saveBle is not called and the reply is NO.
					boolean ret = false;
					if (jsonData != null)
					{
						ret = bleControl.saveBle (protocol, jsonData);
					}
					
					if (ret)
					{
						jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
					}
					else
					{
						jsonCmd.put (ESITO_TAG, ESITO_VAL_ERROR);
						jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ZWAVE_CMD_ERROR);
					}
				}
				break;
			default:
				jsonCmd.put (ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ZWAVE_CMD_ERROR);
				break;
			}
		}
		catch (JSONException ex)
		{
			System.out.println ("LytProtocol Exception: " + ex.toString ());
		}
		
		return (jsonCmd);
	}
	
	/**
	 * Same shape as the Bluetooth handler, using the FoscamLearningControl singleton. SAVE_FOSCAMS
	 * needs a DATA object, otherwise the reply is NO; STOP reports a false return as busy with no
	 * message.
	 */
	private JSONObject FoscamLearningControl (JSONObject jsonCmd,
											   LytProtocol protocol,
											   EProtocolVersion version)
	{
		FoscamLearningControl	foscamControl = FoscamLearningControl.getInstance ();
		
		try
		{
			JSONObject jsonParam = jsonCmd.getJSONObject (PARAM_TAG);
			JSONObject jsonData = null;
			if (!jsonParam.isNull(DATA_TAG))
			{
				jsonData = jsonParam.getJSONObject(DATA_TAG);
			}
			EFoscamLearningCmd eCmd = EFoscamLearningCmd.getCommand (jsonParam.getString (PARAM_JSON_CATEGORY_VAL_FOSCAM_CMD_TAG));
			if (null == eCmd)
				eCmd = EFoscamLearningCmd.NOCMD;
			switch (eCmd)
			{
			case START_LEARNING:
				if (foscamControl.startLearning (protocol))
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
				}
				else
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_BUSY);
					jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ZWAVE_STATE_MACHINE_BUSY);
				}
				break;
			case GET_STATUS:
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
					jsonCmd.put (ESITO_VAL_OK_TAG_CMD_INFO_TAG, foscamControl.getCurrentState (protocol, version));
				}
				break;
			case SAVE_FOSCAMS:
				{
					boolean ret = false;
					if (jsonData != null)
					{
						ret = foscamControl.saveFoscams (protocol, jsonData);
					}
					
					if (ret)
					{
						jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
					}
					else
					{
						jsonCmd.put (ESITO_TAG, ESITO_VAL_ERROR);
						jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ZWAVE_CMD_ERROR);
					}
				}
				break;
			case STOP:
				if (foscamControl.stopLearning (protocol))
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
				}
				else
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_BUSY);
				}
				break;
			default:
				jsonCmd.put (ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ZWAVE_CMD_ERROR);
				break;
			}
		}
		catch (JSONException ex)
		{
			System.out.println ("LytProtocol Exception: " + ex.toString ());
		}
		
		return (jsonCmd);
	}

	/**
	 * Handles PHILIPS_HUE with the HuePairingController singleton. Unlike the other handlers, it
	 * takes no protocol version, and getCurrentState receives only the protocol.
	 */
	private JSONObject HueRemoveControl (JSONObject jsonCmd,
										   LytProtocol protocol)
	{
		HuePairingController	hueControl = HuePairingController.getInstance ();
		
		try
		{
			JSONObject jsonParam = jsonCmd.getJSONObject (PARAM_TAG);
			EHueRemoveCmd eCmd = EHueRemoveCmd.getCommand (jsonParam.getString (PARAM_JSON_CATEGORY_VAL_HUE_CMD_TAG));
			if (null == eCmd)
				eCmd = EHueRemoveCmd.NOCMD;
			switch (eCmd)
			{
			case START_REMOVE:
				// A false return from startPairingHue is reported as busy, with the Hue-specific
				// busy message.
				if (hueControl.startPairingHue ())
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
				}
				else
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_BUSY);
					jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_HUE_STATE_MACHINE_BUSY);
				}
				break;
			case GET_STATUS:
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
					jsonCmd.put (ESITO_VAL_OK_TAG_CMD_INFO_TAG, hueControl.getCurrentState (protocol));
				}
				break;
			default:
				jsonCmd.put (ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_HUE_CMD_ERROR);
				break;
			}
		}
		catch (JSONException ex)
		{
			System.out.println ("LytProtocol Exception: " + ex.toString ());
		}
		
		return (jsonCmd);
	}
	
	/**
	 * Radio-security learning: rs_start_learning_sens learns a remote control (the phone's
	 * "remote" choice), rs_start_learning a sensor.
	 */
	private JSONObject RsLearningControl (JSONObject jsonCmd,
										  LytProtocol protocol,
										  EProtocolVersion version)
	{
		RsLearningControl	rsControl = RsLearningControl.getInstance ();
		
		try
		{
			// The lookup result is compared with == instead of switched on, so a null from
			// getCommand for an unknown SUB_CMD falls to the error branch without a
			// NullPointerException.
			ERsLearningCmd eCmd = ERsLearningCmd.getCommand (jsonCmd.getJSONObject (PARAM_TAG).getString (PARAM_JSON_CATEGORY_VAL_RS_CMD_TAG));
			if (eCmd == ERsLearningCmd.GET_STATUS)
			{
				jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
				jsonCmd.put (ESITO_VAL_OK_TAG_CMD_INFO_TAG, rsControl.getCurrentState (protocol, version));
			}
			else if (eCmd == ERsLearningCmd.START_LEARNING || eCmd == ERsLearningCmd.START_LEARNING_SENS
					|| eCmd == ERsLearningCmd.START_REMOVING || eCmd == ERsLearningCmd.STOP)
			{
				// STOP and START_REMOVING call their own methods. Both start commands call
				// startLearning, with the flag true only for rs_start_learning_sens. Any false
				// return is sent as busy with no ERROR_MSG.
				boolean ok = (eCmd == ERsLearningCmd.STOP) ? rsControl.stopLearning (protocol)
						: (eCmd == ERsLearningCmd.START_REMOVING) ? rsControl.startRemoving (protocol)
						: rsControl.startLearning (protocol, eCmd == ERsLearningCmd.START_LEARNING_SENS);
				jsonCmd.put (ESITO_TAG, ok ? ESITO_VAL_OK : ESITO_VAL_BUSY);
			}
			else
			{
				jsonCmd.put (ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ZWAVE_CMD_ERROR);
			}
		}
		catch (JSONException ex)
		{
			System.out.println ("LytProtocol Exception: " + ex.toString ());
		}
		
		return (jsonCmd);
	}
	
	private JSONObject ZWaveLearningControl (JSONObject jsonCmd,
											 LytProtocol protocol,
											 EProtocolVersion version)
	{
		// Serves BLE, ZIGBEE, ZWAVE and ALL. TYPE and SUB_CMD are required: if either is missing,
		// the JSONException is swallowed and the request returns with no RESULT.
		ZWaveLearningControl	zwControl = ZWaveLearningControl.getInstance ();
		
		try
		{
			JSONObject jsonParam = jsonCmd.getJSONObject (PARAM_TAG);
			ZWaveLearningControl.EBluetoothType eType = ZWaveLearningControl.EBluetoothType.fromString (jsonParam.getString (PARAM_JSON_TYPE_TAG));
			boolean allDevices = false;
			// An unknown TYPE string does not stop the request; it proceeds as NOBLUETOOTH.
			if (null == eType)
				eType = ZWaveLearningControl.EBluetoothType.NOBLUETOOTH;
			ELearningControlCategory eCat = ELearningControlCategory.getCategory (jsonParam.getString (PARAM_JSON_CATEGORY_TAG));
			// allDevices is true only for ZWAVE and ALL; BLE and ZIGBEE pass false to
			// startLearning.
			if ((eCat == ELearningControlCategory.ZWAVE) || (eCat == ELearningControlCategory.ALL))
				allDevices = true;
			EZWaveLearningCmd eCmd = EZWaveLearningCmd.getCommand (jsonParam.getString (PARAM_JSON_CATEGORY_VAL_ZWAVE_CMD_TAG));
			if (null == eCmd)
				eCmd = EZWaveLearningCmd.NOCMD;
			switch (eCmd)
			{
			case START_LEARNING:
				if (zwControl.startLearning (protocol, eType, allDevices))
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
				}
				else
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_BUSY);
					jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ZWAVE_STATE_MACHINE_BUSY);
				}
				break;
			case START_REMOVING:
				if (zwControl.startRemoving (protocol))
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
				}
				else
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_BUSY);
				}
				break;
			case STOP:
				if (zwControl.stopLearning (protocol))
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
				}
				else
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_BUSY);
				}
				break;
			case GET_STATUS:
				{
					jsonCmd.put (ESITO_TAG, ESITO_VAL_OK);
					jsonCmd.put (ESITO_VAL_OK_TAG_CMD_INFO_TAG, zwControl.getCurrentState (protocol, version));
				}
				break;
			default:
				jsonCmd.put (ESITO_TAG, ESITO_VAL_ERROR);
				jsonCmd.put (ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ZWAVE_CMD_ERROR);
				break;
			}
		}
		catch (JSONException ex)
		{
		}
		
		return (jsonCmd);
	}
	
	/**
	 * Only LEVEL_ADMIN is accepted, for every category and sub-command; the content of cmd is not
	 * inspected.
	 */
	@Override 
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd)
	{
		boolean				bRet = false;
		
		if (actualLevel.equals (CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN))
		{
			bRet = true;
		}
		
		return (bRet);

	}

	/**
	 * Reports the static flag left by the last builder call, not anything about this instance.
	 */
	@Override
	public boolean isGETAvailable() {
		return GET;
	}

	@Override
	public boolean isPOSTAvailable() {
		return POST;
	}
	
	/**
	 * Bluetooth counterpart of the Foscam params builder. Each ID_LIST entry is the whole device
	 * serialized with ToJsonObj at the most recent protocol version, not just an ID. Sets LINK to
	 * the save-Bluetooth endpoint and selects POST.
	 */
	public static List<NameValuePair> createBluetoothLearningControlCmdParams(ELearningControlCategory ble, String description, ArrayList<LYT_BluetoothObj> bleObjList)
	{
		List<NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
		JSONArray jarray = new JSONArray();
		Iterator<LYT_BluetoothObj> it = bleObjList.iterator();
		
		while(it.hasNext())
		{
			LYT_BluetoothObj temp = it.next();
			jarray.put(temp.ToJsonObj(EProtocolVersion.getRecentVersion()));
		}
		JSONObject jdata = new JSONObject();
		try{
			jdata.put("ID_LIST", jarray);
		}catch(JSONException ex){}
		
		nameValuePairs.add(new BasicNameValuePair(HttpAPICmdParam.SaveBle.BLUETOOTH_LIST.getString(), jdata.toString()));
		LINK=ERecognizedHTTPCommands.EHTTP_CMD_46_SAVE_BLUETOOTH.getString();
		GET=false;POST=true;
		
		return nameValuePairs;
	}
	
	
	/**
	 * Client-side view of an RS get-status CMD_INFO: the channel state, the state-machine step,
	 * and the device learnt or removed when that step carries one.
	 */
	public static class RsGetStatusResponse
	{
		public ERsLearningControlState eRsControl;
		public ERsStateMachine eRsStatus;
		public LYT_RSDeviceObj device;
		private RsGetStatusResponse (	ERsLearningControlState eCtrl,
										ERsStateMachine eStatus,
										LYT_RSDeviceObj obj)
		{
			eRsControl = eCtrl;
			eRsStatus = eStatus;
			device = obj;
		}
		/**
		 * Reads RS_MODULE, then RS_CHANNEL_STATE and RS_STATE_MACHINE, and returns null if
		 * RS_MODULE or either key is missing or either string is not a known state. Otherwise it
		 * builds an object whose device comes from RS_LEARNT for STATUS_DONE or from RS_REMOVED
		 * for NODE_STATUS_DONE_REMOVE. device stays null for other steps, or when that key is
		 * missing.
		 */
		public static RsGetStatusResponse getRsGetStatusResponse (JSONObject jsonCmdInfo)
		{
			RsGetStatusResponse rVal = null;
			ERsStateMachine eRsSm = null;
			ERsLearningControlState eRsCs;
			try
			{
				// jsonCmdInfo is reassigned to the inner RS_MODULE object, so the device lookups
				// below read from it, not from the outer CMD_INFO.
				jsonCmdInfo = jsonCmdInfo.getJSONObject ("RS_MODULE");
				eRsCs = ERsLearningControlState.fromString (jsonCmdInfo.getString ("RS_CHANNEL_STATE"));
				eRsSm = ERsStateMachine.fromString (jsonCmdInfo.getString ("RS_STATE_MACHINE"));
			}
			catch (JSONException e1)
			{
				// Clearing eRsCs is enough to force the null result, because the check below needs
				// both states.
				eRsCs = null;
			}
			if ((eRsCs != null) && (eRsSm != null))
			{
				LYT_RSDeviceObj device = null;
				
				switch (eRsSm)
				{
				case STATUS_DONE:
					try
					{
						device = new LYT_RSDeviceObj (jsonCmdInfo.getJSONObject ("RS_LEARNT"));
					}
					catch (JSONException e1)
					{
					}
					break;
				case NODE_STATUS_DONE_REMOVE:
					try
					{
						device = new LYT_RSDeviceObj (jsonCmdInfo.getJSONObject ("RS_REMOVED"));
					}
					catch (JSONException e1)
					{
					}
					break;
				default:
					break;
				}
				rVal = new RsGetStatusResponse (eRsCs, eRsSm, device);
			}
			return (rVal);
		}
	}

	/**
	 * Same parsing as RsGetStatusResponse, applied to the Z-Wave module: ZWAVE_MODULE with
	 * ZW_CHANNEL_STATE and ZW_STATE_MACHINE, and the device from DEVICE_LEARNT or DEVICE_REMOVED.
	 */
	public
	static class ZwaveGetStatusResponse
	{
		public ZWaveLearningControl.EZWaveLearningControlState eZwaveControl;
		public ZWaveLearningControl.EZwaveStateMachine eZwaveStatus;
		public LYT_ZWDeviceObj device;
		private ZwaveGetStatusResponse (ZWaveLearningControl.EZWaveLearningControlState eCtrl,
										ZWaveLearningControl.EZwaveStateMachine eStatus,
										LYT_ZWDeviceObj obj)
		{
			eZwaveControl = eCtrl;
			eZwaveStatus = eStatus;
			device = obj;
		}
		/**
		 * Example: if ZWAVE_MODULE has a known channel state and ZW_STATE_MACHINE equal to the
		 * STATUS_DONE string but no DEVICE_LEARNT, the result holds both states and a null device.
		 */
		public static ZwaveGetStatusResponse getZwaveGetStatusResponse (JSONObject jsonCmdInfo)
		{
			ZwaveGetStatusResponse rVal = null;
			ZWaveLearningControl.EZwaveStateMachine eZwaveSm = null;
			ZWaveLearningControl.EZWaveLearningControlState eZwaveCs;
			try
			{
				jsonCmdInfo = jsonCmdInfo.getJSONObject ("ZWAVE_MODULE");
				eZwaveCs = ZWaveLearningControl.EZWaveLearningControlState.fromString (jsonCmdInfo.getString ("ZW_CHANNEL_STATE"));
				eZwaveSm = ZWaveLearningControl.EZwaveStateMachine.fromString (jsonCmdInfo.getString ("ZW_STATE_MACHINE"));
			}
			catch (JSONException e1)
			{
				eZwaveCs = null;
			}
			if ((eZwaveCs != null) && (eZwaveSm != null))
			{
				LYT_ZWDeviceObj device = null;
				
				switch (eZwaveSm)
				{
				case STATUS_DONE:
					try
					{
						device = new LYT_ZWDeviceObj (jsonCmdInfo.getJSONObject ("DEVICE_LEARNT"));
					}
					catch (JSONException e1)
					{
					}
					break;
				case NODE_STATUS_DONE_REMOVE:
					try
					{
						device = new LYT_ZWDeviceObj (jsonCmdInfo.getJSONObject ("DEVICE_REMOVED"));
					}
					catch (JSONException e1)
					{
					}
					break;
				default:
					break;
				}
				rVal = new ZwaveGetStatusResponse (eZwaveCs, eZwaveSm, device);
			}
			return (rVal);
		}
	}

	/**
	 * Client-side view of a Foscam get-status CMD_INFO: the learning state and, once the search is
	 * done, the discovered cameras.
	 */
	public static class FoscamGetStatusResponse
	{
		public FoscamLearningControl.EFoscamLearningControlState eFoscamControl;
		public ArrayList<LYT_FoscamObj> discoveryList;
		private FoscamGetStatusResponse (FoscamLearningControl.EFoscamLearningControlState eFoscamCs, ArrayList<LYT_FoscamObj> discoveryList)
		{
			eFoscamControl = eFoscamCs;
			this.discoveryList = discoveryList;
		}
		/**
		 * Reads FOSCAM_STATE_MACHINE directly from CMD_INFO, with no module wrapper, and returns
		 * null if that key is missing or unknown. For SEARCH_DONE, the list comes from FOSCAM_LIST
		 * through getDiscoveredFoscamList. For other states, or when FOSCAM_LIST is missing,
		 * discoveryList is the empty list created at the start.
		 */
		public static FoscamGetStatusResponse getFoscamGetStatusResponse (JSONObject jsonCmdInfo)
		{
			FoscamGetStatusResponse rVal = null;
			ArrayList<LYT_FoscamObj> discoverylist = new ArrayList<LYT_FoscamObj>();
			FoscamLearningControl.EFoscamLearningControlState eFoscamCs = null;
			try
			{
				eFoscamCs = FoscamLearningControl.EFoscamLearningControlState.fromString(jsonCmdInfo.getString("FOSCAM_STATE_MACHINE"));
			}
			catch (JSONException ex)
			{}
			if(eFoscamCs != null){
				switch(eFoscamCs)
				{
					case SEARCH_DONE:
						JSONArray Jlist = null;
						try
						{
							Jlist = jsonCmdInfo.getJSONArray("FOSCAM_LIST");
							discoverylist = FoscamLearningControl.getDiscoveredFoscamList(Jlist);
						}
						catch (JSONException ex){}
						break;
				}
				rVal = new FoscamGetStatusResponse(eFoscamCs, discoverylist);
			}
			return rVal;
		}
	}

	/**
	 * Bluetooth version of the Foscam status parser: it reads BLE_STATE_MACHINE and, for
	 * SEARCH_DONE, the lowercase key bluetooth_list, following the same empty-list and null rules.
	 */
	public static class BluetoothGetStatusResponse
	{
		public BluetoothLearningControl.EBluetoothLearningControlState eBleControl;
		public ArrayList<LYT_BluetoothObj> discoveryList;
		private BluetoothGetStatusResponse (BluetoothLearningControl.EBluetoothLearningControlState eBleCs, ArrayList<LYT_BluetoothObj> discoveryList)
		{
			eBleControl = eBleCs;
			this.discoveryList = discoveryList;
		}
		public static BluetoothGetStatusResponse getBluetoothStatusResponse (JSONObject jsonCmdInfo)
		{
			BluetoothGetStatusResponse rVal = null;
			ArrayList<LYT_BluetoothObj> discoverylist = new ArrayList<LYT_BluetoothObj>();
			BluetoothLearningControl.EBluetoothLearningControlState eBleCs = null;
			try
			{
				eBleCs = BluetoothLearningControl.EBluetoothLearningControlState.fromString(jsonCmdInfo.getString("BLE_STATE_MACHINE"));
			}
			catch (JSONException ex)
			{}
			if(eBleCs != null){
				switch(eBleCs)
				{
					case SEARCH_DONE:
						JSONArray Jlist = null;
						try
						{
							Jlist = jsonCmdInfo.getJSONArray("bluetooth_list");
							discoverylist = BluetoothLearningControl.getDiscoveredBleList(Jlist);
						}
						catch (JSONException ex){}
						break;
				}
				rVal = new BluetoothGetStatusResponse(eBleCs, discoverylist);
			}
			return rVal;
		}
	}
}
