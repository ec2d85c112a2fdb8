/*
 * Handles the add_prog command: builds add requests for mobile and HTTP clients and, on the
 * central side, stores a new program or device and writes the outcome into the same JSON command.
 * createResponseCentral reads PARAM, then DATA, CATEGORY and FORCED, asks checkProgAddCmd for
 * problems, and only when it reports none calls addObjProg, which dispatches on the category.
 * Rules and scenarios are gated by the shared limits singleton, refreshed from the current
 * database count before each add, and generate an ADD_PROG event once saved. The result key is
 * RESULT from protocol V3 onward and ESITO before that.
 */
package com.valnofen.lyt.protocol.commands.add;

import com.valnofen.lyt.dlink.database.DLinkDBController;
import com.valnofen.lyt.dropcam.database.DropcamDBController;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.limits.limits;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_NetatmoObj;
import com.valnofen.lyt.objects.entities.NetatmoAccount;
import it.takeoff.netatmo.devices.NetatmoManager;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;
import com.valnofen.lyt.protocol.commands.DeviceProgError.ESaveProgForced;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandAdd  implements LytCommand 
{
	/**
	 * Matched exactly by checkCommandStringMatch and written as the CMD value by
	 * createAddProgCmdMobile.
	 */
	private static final String     CMD_VAL = "add_prog";
	protected static final String	PARAM_TAG = "PARAM";
	protected static final String	PROG_DATA_TAG = "DATA";
	protected static final String   FORCED_TAG = "FORCED";	
	protected static final String 	ESITO_TAG_V3 = "RESULT";
	protected static final String 	ESITO_TAG = "ESITO";
	protected static final String 	NEW_ID_TAG = "NEW_ID";
	protected static final String 	ESITO_VAL_OK = "OK";	
	protected static final String 	ESITO_VAL_ERROR = "NO";
	protected static final String 	ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	protected static final String 	ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";
	protected static final String PARAM_JSON_CATEGORY_TAG = "CATEGORY";
	protected static final String PARAM_JSON_CATEGORY_VAL_RULE = "rule";
	protected static final String PARAM_JSON_CATEGORY_VAL_SCENARIO = "scenario";
	protected static final String PARAM_JSON_CATEGORY_VAL_DLINK = "dlink";
	protected static final String PARAM_JSON_CATEGORY_VAL_NETATMO = "netatmo_obj";
	protected static final String PARAM_JSON_CATEGORY_VAL_NETATMO_ACCOUNT = "netatmo";
	protected static final String PARAM_JSON_CATEGORY_VAL_DROPCAM = "dropcam";


	/**
	 * Maps the CATEGORY string carried in PARAM to a category; getString gives the wire value that
	 * getCategory compares against.
	 */
	public enum EAddProgCategory{
		CATEGORY_RULES(PARAM_JSON_CATEGORY_VAL_RULE),
		CATEGORY_SCENARIO(PARAM_JSON_CATEGORY_VAL_SCENARIO),
		CATEGORY_DLINK(PARAM_JSON_CATEGORY_VAL_DLINK),
		CATEGORY_DROPCAM(PARAM_JSON_CATEGORY_VAL_DROPCAM),
		CATEGORY_NETATMO(PARAM_JSON_CATEGORY_VAL_NETATMO),
		CATEGORY_NETATMO_ACCOUNT(PARAM_JSON_CATEGORY_VAL_NETATMO_ACCOUNT);
		private String value;
		private EAddProgCategory(String value) {
			this.value = new String(value);
		}
		String getString() {
			return new String(value);
		}
		/**
		 * Linear, case-sensitive exact match; a null or unknown name returns null, e.g. "Rule"
		 * gives null, which createResponseCentral reports as not valid.
		 */
		public static EAddProgCategory getCategory(String name) {
			EAddProgCategory rVal = null;
			if (name != null) {
				for (EAddProgCategory category : values()) {
					if (category.getString().equals(name)) {
						rVal = category;
						break;
					}
				}
			}
			return rVal;
		}
		
		/**
		 * Only scenario and rule have an entity type; every other category maps to NONE.
		 */
		static ConstantValueLYT.LYT_ENTITY_TYPE getType(EAddProgCategory cat){
			ConstantValueLYT.LYT_ENTITY_TYPE type;
			switch(cat){
			case CATEGORY_SCENARIO:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.SCENARIO;
				break;
			case CATEGORY_RULES:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.RULE;
				break;
			default:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.NONE;
			}
			return type;
		}
	};
	protected LYT_Log log = new LYT_Log(LytCommandAdd.class);
    public static String LINK = ERecognizedHTTPCommands.EHTTP_CMD_22_ADD.getString();


    /**
     * Singleton whose counters are overwritten from the database just before each rule or scenario
     * add, so the canNew checks see the current count.
     */
    private final limits lim = limits.getInstance();

	/**
	 * Holds the key under which the success result is written, chosen by check.
	 */
	public class VersionedCommandAddTags {
		public String RESULT;
	}

	@Override
	public boolean checkCommandStringMatch(String strCmd) 
	{
		boolean bRet = false;
		// A null command never matches; compareTo returning 0 means the strings are equal.
		if (strCmd != null) {
    		if (strCmd.compareTo(CMD_VAL) == 0) {
    			bRet = true;
    		}
		}
		return bRet;
	}
	
	/**
	 * Produces {"CMD":"add_prog","PARAM":{"CATEGORY":<category>,"DATA":<jsonProg>}}; returns null
	 * if any put fails.
	 */
	public static JSONObject createAddProgCmdMobile(EAddProgCategory eCategory, JSONObject jsonProg) {
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		try {
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
			jsonParam.put(PROG_DATA_TAG, jsonProg);
			jsonCmd.put(PARAM_TAG, jsonParam);
		}
		catch (JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
			jsonCmd = null;
		}
		return jsonCmd;
	}
	
	public static JSONObject createAddProgCmdMobile(EAddProgCategory eCategory, JSONObject jsonProg, ESaveProgForced eForced) 
	{
			try {
				// FORCED is put into the caller's program object itself, so the passed jsonProg is
				// modified before it is wrapped.
				jsonProg.put(FORCED_TAG, eForced.getString());
			}
			catch (JSONException e) {
				System.out.println("LytProtocol Exception: " + e.toString()); 
				return null;
			}
			return createAddProgCmdMobile(eCategory, jsonProg);
	}
	
	
	/**
	 * Form parameters for the HTTP path: the category wire value and the program serialized as
	 * JSON text.
	 */
	public static List<NameValuePair> createAddProgCmdParams(EAddProgCategory eCategory, JSONObject jsonProg)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
    	// categoria
    	params.add(new BasicNameValuePair(HttpAPICmdParam.Add.CATEGORY.getString(), eCategory.getString()));
    	// dati da aggiungere
    	params.add(new BasicNameValuePair(HttpAPICmdParam.Add.DATA.getString(), jsonProg.toString()));
		return params;
	}
	
	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,  LytProtocol protocol, EProtocolVersion protocolVersion) throws LytException 
	{
		JSONObject jsonParam;
		try {
			//ricava il sottoundle param
			jsonParam = jsonCmd.getJSONObject(PARAM_TAG);
		}
		catch (JSONException e) {
			throw new LytException(400,"Param error: The parameter " + PARAM_TAG + 
									" isn\ufffdt set.");
		}

		JSONObject jsonProg;
		try
		{
			// Missing PARAM, DATA or CATEGORY each end the command with a 400 before anything is
			// checked or stored.
			jsonProg = jsonParam.getJSONObject(PROG_DATA_TAG);
		} catch (JSONException e)
		{
			throw new LytException(400,"Param error: The parameter " + PROG_DATA_TAG
					+ " isn\ufffdt set.");
		}

		EAddProgCategory eCategory;
		try
		{
			//ricava nel sottoundle param cosa vuole aggiungere
			eCategory = EAddProgCategory.getCategory(jsonParam.getString(PARAM_JSON_CATEGORY_TAG));
			if (eCategory == null)
				throw new LytException(400,"Param error: The parameter " + PARAM_JSON_CATEGORY_TAG
												+ " is not valid.");
		}catch(JSONException e){
			throw new LytException(400,"Param error: The parameter " + PARAM_JSON_CATEGORY_TAG
											+ " isn\ufffdt set.");

		}

		// FORCED is optional: a missing key leaves eForced null, and null falls back to
		// EFORCE_ON_ERROR, which makes checkProgAddCmd skip every check.
		ESaveProgForced eForced = null;
		try {
			eForced = ESaveProgForced.getForced(jsonParam.getString(FORCED_TAG));

		}catch (JSONException e){

		}
		if(eForced==null)
			eForced = ESaveProgForced.EFORCE_ON_ERROR;


		// A non-null result means problems were found; nothing is saved and the problem object is
		// attached under ERROR_MSG.
		JSONObject problemsFound = checkProgAddCmd(eCategory,jsonProg,eForced);
		if(problemsFound != null)
		{
			try
			{
				// The response is the incoming command object with result keys added, not a new
				// object.
				jsonCmd.put(LytCommandAdd.getVersionedEsitoTag(protocolVersion), ESITO_VAL_ERROR);
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,problemsFound);
			} catch (JSONException e)
			{
				log.print(e.getMessage());
				throw new LytException("errore nel commando: "+e.getMessage());
			}
		}
		else
		{
			try
			{
				long id;
				id = addObjProg(eCategory,jsonProg);
				// addObjProg returns -1 when saving fails or a limit refuses the add; otherwise
				// the new id is sent as NEW_ID.
				if(id != -1)
				{
					LytCommandAdd.VersionedCommandAddTags vst = this.check(protocolVersion);
					jsonCmd.put(vst.RESULT,ESITO_VAL_OK);
					jsonCmd.put(NEW_ID_TAG,id);
				}else
				{
					jsonCmd.put(ESITO_TAG,ESITO_VAL_ERROR);
					jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG,ESITO_VAL_ERROR_ERROR_MSG_VAL);
				}
			} catch (JSONException e)
			{
				log.print(e.getMessage());
				throw new LytException("errore nel commando: "+e.getMessage());
			}
		}
		return jsonCmd;
	}

	/**
	 * A null version is treated as V0, so it gets ESITO; V3 or newer gets RESULT, the same choice
	 * getVersionedEsitoTag makes.
	 */
	public VersionedCommandAddTags check(EProtocolVersion version){
		VersionedCommandAddTags rVal = new VersionedCommandAddTags();
		if (version == null) {
			version = EProtocolVersion.V0;
		}
		if (version.isAtLeast(EProtocolVersion.V3)) {
			rVal.RESULT = ESITO_TAG_V3;
		}
		else {
			rVal.RESULT = ESITO_TAG;
		}
		return rVal;
	}
	
	/**
	 * Returns null when there is nothing to report, including when eForced is EFORCE_ON_ERROR and
	 * no check runs at all. DLINK and DROPCAM have no case and so are never checked; a rule or
	 * scenario whose JSON cannot be parsed also yields null, leaving the add to proceed.
	 */
	protected JSONObject checkProgAddCmd(EAddProgCategory eCategory, JSONObject jsonProg,ESaveProgForced eForced) {
		JSONObject rVal=null;
		if (eForced != ESaveProgForced.EFORCE_ON_ERROR){
			switch (eCategory) {
				case CATEGORY_RULES: {
					try {
						LYT_RuleObj r = new LYT_RuleObj(jsonProg);
						rVal = RuleDBController.getInstance().checkRule(r, eForced );
					} catch (JSONException e) {
					}
					break;
				}
				case CATEGORY_SCENARIO: {
					try {
						LYT_ScenarioObj s = new LYT_ScenarioObj(jsonProg);
						rVal = ScenarioDBController.getInstance().checkScenario(s, eForced );
					} catch (JSONException e) {
					}
					break;
				}
				case CATEGORY_NETATMO:
					return null;

				case CATEGORY_NETATMO_ACCOUNT:
					// A Netatmo account passes only if it reports being logged; otherwise the
					// caller receives {"ERROR_MSG":"not logged"}.
					NetatmoAccount netatmo = new NetatmoAccount(jsonProg);
					if(netatmo.isLogged())
						return null;
					else
					{
						try
						{
							rVal = new JSONObject();
							rVal.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, "not logged");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						return rVal;
					}


			}
		}
		return rVal;
	}
	
	/**
	 * True only when the versioned result key holds exactly "OK"; a missing key raises
	 * JSONException, which is caught and gives false.
	 */
	public static boolean checkAddProgResponseMobile(JSONObject jsonCmdAnswer, EProtocolVersion protocol_version) 
	{
		boolean bRet = false;
		try {
    		if (jsonCmdAnswer.getString(LytCommandAdd.getVersionedEsitoTag(protocol_version)).compareTo(LytCommandAdd.ESITO_VAL_OK) == 0) {
    			bRet = true;
    		}
		}
		catch (JSONException e) {
		}
		return bRet;
	}

	/**
	 * Each category goes to its own add method; the value is the new id, 0 for the Netatmo
	 * entries, or -1 on failure.
	 */
	protected long addObjProg(EAddProgCategory eCategory, JSONObject jsonProg) {
		long rVal = -1;
		switch (eCategory) {
			case CATEGORY_RULES:
            {
				rVal = addRuleProg(jsonProg);
				break;
          }
			case CATEGORY_SCENARIO: {
				rVal = addScenarioProg(jsonProg);
				break;
			}
			case CATEGORY_DLINK:{
				rVal = addDlinkProg(jsonProg);
				break;
			}

			case CATEGORY_DROPCAM:{
				rVal = addDropcamProg(jsonProg);
				break;
			}
			case CATEGORY_NETATMO:{
				rVal = addNetatmoObj(jsonProg);
				break;
			}
			case CATEGORY_NETATMO_ACCOUNT:{
				rVal = addNetatmoAccount(jsonProg);
				break;
			}
		}
		return rVal;
	}

	private long addScenarioProg(JSONObject jsonProg)
	{
		long result = -1;
		long id=-1;
		// Refreshes the scenario count from the database before asking the limits; when
		// canNewScenario is false, id stays -1 and nothing is saved.
		lim.updateNumScenarios(ScenarioDBController.getInstance().getCountRules());
		if(lim.canNewScenario()){
			try {
				LYT_ScenarioObj.VersionedScenarioTags vst = LYT_ScenarioObj.check(jsonProg);
			// The scenario id key depends on the JSON's tag version; it is set to 0 before saving,
			// and a failed put returns -1 without saving.
			jsonProg.put(vst.SCENARIO_ID, 0);
			} catch (JSONException e) {
				return result;
			}
			id = ScenarioDBController.getInstance().saveNewScenario(jsonProg);
			if (id != -1) {

				// The saved scenario is reloaded by its new id, narrowed to int, so the engines'
				// ADD_PROG event carries the stored object; e.g. id 7 loads scenario 7.
				LYT_ScenarioObj temp = ScenarioDBController.getInstance().getScenario((int)id);
				Event_V2_Generator.getInstance().generateEventForEngines(Event_V2_Generator.callerType.SCENARIO,
						temp,
						LYT_EventObj_V2.TipoEvento.ADD_PROG);
			}
		}
		result = id;
		return result;
	}

	private long addDlinkProg(JSONObject jsonProg) {
		long id = -1;
		try {
			// Sets ID to 0 before building the object; a failed put returns -1 without saving.
			jsonProg.put("ID", 0);
		} catch (JSONException e) {
			return id;
		}
		LYT_DLinkObj dlink = new LYT_DLinkObj(jsonProg);
		// The new id comes from the DLink controller; an ADDING_DEVICE event follows, generated
		// with the ZWAVE caller type.
		id = DLinkDBController.getInstance().saveNewDlink(dlink.getdLinkName(),dlink.getdIp(), dlink.getdUsername(), dlink.getdPassword(), dlink.getdPort(), dlink.getdMac());
		Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZWAVE,dlink, LYT_EventObj_V2.TipoEvento.ADDING_DEVICE);
		return id;
	}

	private long addNetatmoAccount(JSONObject jsonProg) {
		NetatmoAccount account = new NetatmoAccount(jsonProg);
		// No database id is produced: 0 means login succeeded and -1 that it failed, so a success
		// reports NEW_ID 0.
		return NetatmoManager.login(account.getdUsername(), account.getdPassword()) ? 0 : -1;
	}

	private long addNetatmoObj(JSONObject jsonProg) {
		// the phone sends each thermostat of the account with the visibility chosen for the device list
		LYT_NetatmoObj netatmo = new LYT_NetatmoObj(jsonProg);
		// Only the visibility of the given thermostat id is updated, and the method returns 0
		// without any failure path.
		NetatmoManager.getInstance().checkVisibility(netatmo.getID(), netatmo.getVisibility());
		return 0;
	}

	private long addDropcamProg(JSONObject jsonProg){
		long id = -1;
		try {
			// Same ID reset as the DLink path; no event is generated after the Dropcam is saved.
			jsonProg.put("ID", 0);
		} catch (JSONException e) {
			return id;
		}
		LYT_DropcamObj dropcam = new LYT_DropcamObj(jsonProg);
		id = DropcamDBController.getInstance().saveNewDropcam(dropcam.getDropcamName(), dropcam.getdUsername(), dropcam.getdPassword(), dropcam.getdUid());
		return id;
	}

	/*
	 * aggiunge una regola
	 */
	 
	private long addRuleProg(JSONObject jsonProg)
	{
		long id = -1;
		//controlla i limiti
		lim.updateNumRules(RuleDBController.getInstance().getCountRules());
		// The rule count is refreshed first so canNewRule judges against the database; if refused,
		// id stays -1.
		if(lim.canNewRule()){
			id = RuleDBController.getInstance().saveNewRule(jsonProg);
			if (id != -1) {
				// Reloads the stored rule by id, narrowed to int, to pass it to the ADD_PROG event
				// for the engines.
				LYT_RuleObj temp = RuleDBController.getInstance().getRule((int)id);
				Event_V2_Generator.getInstance().generateEventForEngines(Event_V2_Generator.callerType.RULE,
						temp,
						LYT_EventObj_V2.TipoEvento.ADD_PROG);
			}
		}
		return id;
	}

	/*
	 * metodo di controllo per il livello di accesso ammesso
	 */
	@Override
	public boolean checkCommandLoginLevel(ELLoginPwdCheck actualLevel, JSONObject cmd) 
	{
		boolean bRet = false;
		// Only the admin level may add; every other level returns false.
		if (actualLevel.equals(ELLoginPwdCheck.LEVEL_ADMIN)) {
			bRet = true;
		}
		return bRet;
	}

	
	/*
	 * usata dal client http per capire per quale richiesta(GET/POST)
	 * è abilitato ad usare questo comando
	 */
	@Override
	public boolean isGETAvailable() {
		// The command is accepted over POST only.
		return false;
	}

	
	/*
	 * usata dal client http per capire per quale richiesta(GET/POST)
	 * è abilitato ad usare questo comando
	 */
	@Override
	public boolean isPOSTAvailable() {
		return true;
	}

	/**
	 * Null or pre-V3 versions give ESITO; used for the validation error key in
	 * createResponseCentral and by checkAddProgResponseMobile.
	 */
	protected static String getVersionedEsitoTag(	EProtocolVersion version) 
	{
		String rVal = null;
		rVal = LytCommandAdd.ESITO_TAG;
		if ((version != null) && (version.isAtLeast(EProtocolVersion.V3))) {
			rVal = LytCommandAdd.ESITO_TAG_V3;
		}
		return rVal;
	}
	
}
