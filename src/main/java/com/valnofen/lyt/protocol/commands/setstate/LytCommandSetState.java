/*
 * Handles the "set_state" protocol command, which switches a stored rule or scenario to activated
 * or deactivated. createResponseCentral reads CATEGORY, ID, STATE and an optional FORCED value
 * from the request's PARAM object, and rejects a missing or unknown value with BAD_REQUEST. Unless
 * the forced mode is EFORCE_ON_ERROR, it then asks the rule database whether activation raises
 * problems. With no problems, setObjState changes the entity, raises engine events, may play a
 * spoken notice for scenarios, and saves the changed object. The outcome is written into the
 * request object itself as RESULT and, on failure, ERROR_MSG, while static helpers build the same
 * request for mobile and HTTP clients and read RESULT back.
 */
package com.valnofen.lyt.protocol.commands.setstate;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.HttpAPICmdParam;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.DeviceProgError;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.rule.RuleEvents;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.sound.AudioPlayer;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.utilities.ScenarioActionElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LytCommandSetState implements LytCommand {

	/**
	 * Exact command name matched by checkCommandStringMatch and written under the CMD key by the
	 * mobile builders.
	 */
	private static final String CMD_VAL = "set_state";
	public static String LINK = ERecognizedHTTPCommands.EHTTPCMD_13_SET_STATUS.getString();

	/**
	 * Key of the nested object that holds every parameter of the request.
	 */
	private static final String PARAM_TAG = "PARAM";
	
	private static final String PARAM_JSON_CATEGORY_TAG = "CATEGORY";
	/**
	 * Maps the CATEGORY text to the kind of entity being switched; "rule" and "scenario" are the
	 * only accepted values.
	 */
	public static enum ESetStateCategory {
		CATEGORY_RULES("rule"),		
		CATEGORY_SCENARIO("scenario");			
		private String str;
		private ESetStateCategory(String str) {
			this.str = new String(str);
		}
		/**
		 * Returns a new String equal to the wire text on each call, not the enum's own instance.
		 */
		String getString() {
			return new String(str);
		}
		/**
		 * Exact, case-sensitive linear search over the constants; null input or unmatched text
		 * gives null, which createResponseCentral answers with BAD_REQUEST. Example: "rule" gives
		 * CATEGORY_RULES, while "Rule" gives null.
		 */
		public static ESetStateCategory getCategory(String str) {
			ESetStateCategory rVal = null;
			if (str != null) {
				for (ESetStateCategory ie : ESetStateCategory.values()) {
			        if (ie.getString().equals(str)) {
			        	rVal = ie;
			            break;
			        }
			    }	
			}
			return rVal;
		}		
		/**
		 * CATEGORY_RULES maps to RULE and CATEGORY_SCENARIO to SCENARIO; the default branch yields
		 * NONE for any other constant.
		 */
		public static ConstantValueLYT.LYT_ENTITY_TYPE getType(ESetStateCategory eCategory) {
			ConstantValueLYT.LYT_ENTITY_TYPE type;
			switch (eCategory) {
			case CATEGORY_RULES:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.RULE;
				break;
			case CATEGORY_SCENARIO:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.SCENARIO;
				break;
			default:
				type = ConstantValueLYT.LYT_ENTITY_TYPE.NONE;
				break;					
			}
			return type;
		}
	}	
	private static final String PARAM_JSON_CATEGORY_VAL_RULE = "rule";
	private static final String PARAM_JSON_CATEGORY_VAL_SCENARIO = "scenario";
	private static final String ID_TAG = "ID";
	private static final String STATE_TAG = "STATE";
	/**
	 * Requested state, matched against the STATE text: ACTIVATION is "activation", DEACTIVATION is
	 * "deactivation" and CUSTOM is the text "STATE". The constants these use are compile-time
	 * strings, so they can be declared further down the class.
	 */
	public static enum ESetState {
		ACTIVATION(STATE_TAG_VALUE_ALWAYS),
		DEACTIVATION(STATE_TAG_VALUE_NEVER),
		CUSTOM(STATE_TAG_CUSTOM),
		;	
		private String str;
		private ESetState(String str) {
			this.str = new String(str);
		}
		String getString() {
			return new String(str);
		}		
		/**
		 * Same exact-match lookup as getCategory; null or unknown text gives null.
		 */
		public static ESetState getState(String str) {
			ESetState rVal = null;
			if (str != null) {
				for (ESetState ie : ESetState.values()) {
			        if (ie.getString().equals(str)) {
			        	rVal = ie;
			            break;
			        }
			    }	
			}
			return rVal;
		}		
	}	
	private static final String STATE_TAG_CUSTOM = "STATE";
	private static final String STATE_TAG_VALUE_ALWAYS = "activation";
	private static final String STATE_TAG_VALUE_NEVER = "deactivation";		
	/**
	 * Optional key naming the ESaveProgForced mode, which decides whether the pre-activation check
	 * runs.
	 */
	private static final String FORCED_TAG = "FORCED";

	/**
	 * Response keys written back into the request: RESULT is "OK" or "NO", and with "NO" ERROR_MSG
	 * carries either the problem object from checkSetStateCmd or the fixed text below.
	 */
	private static final String ESITO_TAG = "RESULT";
	private static final String ESITO_VAL_OK = "OK";
	private static final String ESITO_VAL_ERROR = "NO";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	private static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something\'s wrong";
	
	private LYT_Log log = new LYT_Log(LytCommandSetState.class);
	
	@Override
	public boolean checkCommandStringMatch(String strCmd) {
		boolean bRet = false;
		
		// Exact, case-sensitive comparison; a null command never matches.
		if (strCmd != null && strCmd.compareTo(CMD_VAL) == 0) {
			bRet = true;
		}
				
		return bRet;
	}	

	@Override
	public boolean checkCommandLoginLevel(CentralLoginProvider.ELLoginPwdCheck actualLevel, JSONObject cmd) {
		boolean bRet = false;
		
		// Only the admin and user login levels may run the command; the command body is not
		// consulted.
		if (actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN)
			|| actualLevel.equals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER)) {
			bRet = true;
		}		
		return bRet;
	}
	
	/**
	 * The command is offered over POST only, never GET.
	 */
	@Override
	public boolean isGETAvailable() {		
		return false;
	}

	@Override
	public boolean isPOSTAvailable() {		
		return true;
	}	
	
	// Mobile input
	public static JSONObject createSetStateCmdMobile(ESetStateCategory eCategory, int id, ESetState state) {		
		// Builds {"CMD":"set_state","PARAM":{...}}; for example CATEGORY_RULES, 7, ACTIVATION
		// gives PARAM {"CATEGORY":"rule","ID":7,"STATE":"activation"}. Returns null if any put
		// fails.
		JSONObject jsonCmd = new JSONObject();
		JSONObject jsonParam = new JSONObject();
		
		try {
			jsonCmd.put("CMD", CMD_VAL);
			jsonParam.put(PARAM_JSON_CATEGORY_TAG, eCategory.getString());
			jsonParam.put(ID_TAG, id);
			jsonParam.put(STATE_TAG, state.getString());
			jsonCmd.put(PARAM_TAG, jsonParam);
		} catch ( JSONException e ) {
			System.out.println("LytProtocol Exception: "+e.toString());			
			jsonCmd = null;
		}		
		
		return jsonCmd;		
	}
	
	// Mobile input
	public static JSONObject createSetStateCmdMobile(ESetStateCategory eCategory, int id, ESetState state,
			DeviceProgError.ESaveProgForced eForced) {		
		
		// Reuses the three-field request and adds FORCED into its PARAM object so the receiver can
		// choose the check mode; a JSON failure makes the result null.
		JSONObject rVal = createSetStateCmdMobile(eCategory, id, state);		
		
		try {			
			JSONObject jsonParam = rVal.getJSONObject(PARAM_TAG);			 			
			jsonParam.put(FORCED_TAG, eForced.getString());			
		} catch ( JSONException e ) {			
			System.out.println("LytProtocol Exception: "+e.toString());			
			rVal = null;
		}		
		
		return rVal;		
	}
	
	// HTTP input	
	public static List<NameValuePair> createSetStateCmdParams(ESetStateCategory eCat, int id, ESetState newState) {
		// Form parameters for the HTTP entry point, named by HttpAPICmdParam.SetStatus. The id is
		// sent as decimal text, so 7 becomes "7", and no FORCED value is included.
		List<NameValuePair> params = new ArrayList<>();
		
		params.add(new BasicNameValuePair(HttpAPICmdParam.SetStatus.CATEGORY.getString(), eCat.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SetStatus.STATE.getString(), newState.getString()));
		params.add(new BasicNameValuePair(HttpAPICmdParam.SetStatus.ID.getString(), ""+id));
		
		return params;
	}	

	@Override
	public JSONObject createResponseCentral(JSONObject jsonCmd,
			LytProtocol superCaller, LytProtocol.EProtocolVersion protV)
			throws LytException {
		
		// check the parameters
		JSONObject jsonParam;

		try {
			// Parameters are read in a fixed order (PARAM, ID, CATEGORY, STATE). The first missing
			// or malformed one ends the call with BAD_REQUEST before anything is changed.
			jsonParam = jsonCmd.getJSONObject( PARAM_TAG );
		}	catch ( JSONException e ) {
			throw new LytException(HttpStatus.SC_BAD_REQUEST, "Param error: The parameter "+PARAM_TAG+" isn\ufffdt set.");
		}
		
		int id;
		try {
			id = jsonParam.getInt(ID_TAG);			
		}	catch ( JSONException e ) {
			throw new LytException(HttpStatus.SC_BAD_REQUEST, "Param error: The parameter "+ID_TAG+" isn\ufffdt set.");
		}
		
		ESetStateCategory eCategory;
		try {
			// An unknown CATEGORY string yields null rather than an exception; it is
			// answered below with a BAD_REQUEST.
			eCategory = ESetStateCategory.getCategory(jsonParam.getString(PARAM_JSON_CATEGORY_TAG));						
		}	catch ( JSONException e ) {
			throw new LytException(HttpStatus.SC_BAD_REQUEST, "Param error: The parameter "+PARAM_JSON_CATEGORY_TAG+" isn\ufffdt set.");
		}
		if (eCategory == null) {
			throw new LytException(HttpStatus.SC_BAD_REQUEST, "Param error: The parameter "+PARAM_JSON_CATEGORY_TAG+" has an unknown value.");
		}
		
		ESetState eState;
		try {				
			// An unknown STATE string yields null; it is answered below with a BAD_REQUEST.
			eState = ESetState.getState(jsonParam.getString(STATE_TAG));			
		}	catch ( JSONException e ) {
			throw new LytException(HttpStatus.SC_BAD_REQUEST, "Param error: The parameter "+STATE_TAG+" isn\ufffdt set.");
		}		
		if (eState == null) {
			throw new LytException(HttpStatus.SC_BAD_REQUEST, "Param error: The parameter "+STATE_TAG+" has an unknown value.");
		}
		
		DeviceProgError.ESaveProgForced eForced = null;
		try {				
			// A missing FORCED key throws JSONException, which is ignored, so eForced stays null
			// and falls to the default below.
			eForced = DeviceProgError.ESaveProgForced.getForced(jsonParam.getString(FORCED_TAG));
		}	catch ( JSONException e ) {
			
		}
		
		// Se non specificato, verr\ufffd trattato come ESaveProgForced.EFORCE_ON_ERROR
		if (eForced == null) {
			eForced= DeviceProgError.ESaveProgForced.EFORCE_ON_ERROR;			
		}
		
		// A non-null result means the pre-check found problems. The entity is then left untouched
		// and the problems are returned under ERROR_MSG.
		JSONObject problemsFound = checkSetStateCmd(eCategory, eState, id, eForced);
		if (problemsFound != null) {
			try {
				// The response is the request object itself, extended in place with the result
				// keys.
				jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);	
				jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, problemsFound);
			} catch (JSONException e) {
				log.print(e.getMessage());			
				// Only this branch turns a JSON failure into an exception; the two branches below
				// just log it.
				throw new LytException("errore nel commando: "+e.getMessage());			
			}
		}
		else {
			// comando corretto
			if (setObjState(eCategory, eState, id)) {
				// tutto sistemato
				try {
					jsonCmd.put(ESITO_TAG, ESITO_VAL_OK);	
				} catch (JSONException e) {
					log.print(e.getMessage());			
				}
			}
			else {
				// errore non previsto
				try {
					// Reached when no entity has this id or saving it failed; the client gets only
					// the fixed message.
					jsonCmd.put(ESITO_TAG, ESITO_VAL_ERROR);
					jsonCmd.put(ESITO_VAL_ERROR_ERROR_MSG_TAG, ESITO_VAL_ERROR_ERROR_MSG_VAL);
				} catch (JSONException e) {
					log.print(e.getMessage());				
				}
			}
		}
		
		return jsonCmd;
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	
	private JSONObject checkSetStateCmd(ESetStateCategory eCategory, ESetState eState, int id, DeviceProgError.ESaveProgForced eForced) {
		// Returns null when there is nothing to report. With EFORCE_ON_ERROR no check runs at all,
		// so the change always goes ahead.
		JSONObject rVal = null;
		
		if (eForced != DeviceProgError.ESaveProgForced.EFORCE_ON_ERROR) {			
			
			switch (eCategory) {
			case CATEGORY_RULES:				
				// Vedo se ho dei problemi
				if (eState == ESetState.ACTIVATION) {
					// For rules only activation is checked; deactivating a rule, or an id with no
					// stored rule, yields null.
					RuleDBController rdc = RuleDBController.getInstance();
					LYT_RuleObj r = rdc.getRule(id);				
					if (r != null) {
						rVal = rdc.checkRuleActivation(r, eForced);
					}
				}
				break;
			case CATEGORY_SCENARIO:
				// For a scenario, each action that targets a rule is inspected. Activating the
				// scenario uses the action's positive capability and deactivating it the negative
				// one, while any other state picks neither and checks nothing.
				ScenarioDBController sdc = ScenarioDBController.getInstance();
				LYT_ScenarioObj scen = sdc.getScenario(id);
				if (scen != null) {
					List<ScenarioActionElement> actionlist = scen.getScenarioActionElements();
					if (actionlist != null) {
						for (ScenarioActionElement temp : actionlist) {
							if (temp != null) {
								// getDevType is compared with the RULE type code, so actions on
								// any other entity type are skipped.
								if (temp.getDevType() == ConstantValueLYT.LYT_ENTITY_TYPE.RULE.type_code) {
									RuleDBController rdc = RuleDBController.getInstance();
									LYT_RuleObj rule = rdc.getRule(temp.getDevId());
									if (rule != null) {
										LYT_CapabilityObj cap = null;
										if (eState == ESetState.ACTIVATION) {
											cap = temp.getPosAction();
										}
										else if (eState == ESetState.DEACTIVATION) {
											cap = temp.getNegAction();
										}
										if (cap != null) {
											// controllo itatus da assegnare da positivo o negativo
											LYT_RuleObj.COMPLEX_CONDITION_VALUE.LYT_RULE_ACTION_TYPE action = LYT_RuleObj.COMPLEX_CONDITION_VALUE.LYT_RULE_ACTION_TYPE.getLYTdeviceActionType(cap.getActionID());
											// The rule is checked only when the chosen capability
											// would activate it. A later rule with problems
											// replaces an earlier report, so only the last report
											// found is returned.
											if (action == LYT_RuleObj.COMPLEX_CONDITION_VALUE.LYT_RULE_ACTION_TYPE.ACTIVATION) {											
												// A matching rule only replaces rVal when it reports
												// problems, so earlier problems are kept.
												JSONObject ruleProblems = rdc.checkRuleActivation(rule, eForced);
												if (ruleProblems != null) {
													rVal = ruleProblems;
												}
											}
										}
									}
								}
							}
						}
					}
				}								
				break;
			default:
				break;					
			}	
		}
		
		return rVal;
	}
	
	/**
	 * True only when RESULT is exactly "OK"; a missing RESULT throws JSONException, which is
	 * swallowed and gives false.
	 */
	public static boolean checkSetStateResponseMobile(JSONObject jsonCmdAnswer) {
		boolean bRet = false;
		
		try {
			if (jsonCmdAnswer.getString(ESITO_TAG).compareTo(ESITO_VAL_OK) == 0) {
				bRet = true;
			}
		} catch (JSONException e) {			
		
		}
		
		return bRet;
	}

	/**
	 * Dispatches to the rule or scenario setter; each looks the entity up by id and returns the
	 * outcome of saving it, or false when the id is unknown.
	 */
	private boolean setObjState(ESetStateCategory eCategory, ESetState eState, int id) {
		boolean bRet = false;
		
		switch (eCategory) {
		case CATEGORY_RULES:
			bRet = setRuleState(id, eState);			
			break;
			
		case CATEGORY_SCENARIO:
			bRet = setScenarioState(id, eState);			
			break;
			
		default:
			break;					
		}
		
		return bRet;
	}

	private boolean setScenarioState(int id, ESetState eState) {
		boolean bRet = false;
		
		ScenarioDBController sdc = ScenarioDBController.getInstance();
		LYT_ScenarioObj temp = sdc.getScenario(id);
		
		if(temp != null) {
			try {
                // Id of the generated activation or deactivation event, passed on to
                // activateScenario or deactivateScenario.
                int id_evento_padre;				
				switch (eState) {
				case ACTIVATION:
					MyLog.d("sound", "activ, feedback="+temp.isActivationSoundFeedback()+"  locale="+temp.getLocaleSound());
					// When sound feedback is on, the localized announcement is formatted with the
					// scenario description and played asynchronously in the scenario's own locale.
					if(temp.isActivationSoundFeedback()) {
						String loc = temp.getLocaleSound();
						Locale clientLocale = new Locale(loc);
						String toFormat = LanguageUtilities.getLocalString(
								clientLocale, R.string.scenario_activation);
						String s = String.format(toFormat, temp.getDescription());
						AudioPlayer.getInstance(LytApplication.getAppContext()).playAsync(0, 50, s, clientLocale);
					}

					// Order of steps: store the status, generate the engine event, then activate
					// the scenario with that event's id.
					temp.setActivationStatus(LYT_ScenarioObj.ACTIVATED);
					id_evento_padre = Event_V2_Generator.getInstance()
							.generateEventForEngines(
                                    Event_V2_Generator.callerType.SCENARIO,
									temp,
									LYT_EventObj_V2.TipoEvento.ACTIVATION);
					temp.activateScenario(id_evento_padre);
					break;
				case DEACTIVATION:
					MyLog.d("sound", "deactiv, feedback="+temp.isActivationSoundFeedback()+"  locale="+temp.getLocaleSound());
					if(temp.isActivationSoundFeedback()) {
						String loc = temp.getLocaleSound();
						Locale clientLocale = new Locale(loc);
						String toFormat = LanguageUtilities.getLocalString(
								clientLocale, R.string.scenario_deactivation);
						String s = String.format(toFormat, temp.getDescription());
						AudioPlayer.getInstance(LytApplication.getAppContext()).playAsync(0, 50, s, clientLocale);
					}
					temp.setActivationStatus(LYT_ScenarioObj.DEACTIVETED);
					id_evento_padre = Event_V2_Generator.getInstance()
							.generateEventForEngines(
                                    Event_V2_Generator.callerType.SCENARIO,
									temp,
									LYT_EventObj_V2.TipoEvento.DEACTIVATION);
					temp.deactivateScenario(id_evento_padre);
					break;															
				// CUSTOM reaches this branch: nothing is changed, yet the scenario is still saved
				// below.
				default:
					break;
				}			
			} catch (JSONException e) {
				// A JSON failure is only logged; the save below still runs with whatever changes
				// were already made.
				log.print("errore nel commando setScenarioState: " + e.getMessage());
			}
			// inserisco nel DB
			bRet = sdc.modifyScenario(temp.ToJsonObj(LytProtocol.EProtocolVersion
                    .getRecentVersion()));			
		}
		else {
			log.print("errore nel commando setScenarioState: scenario inesitente. ID: "+id);
		}
		
		return bRet;
	}

	private boolean setRuleState(int id, ESetState eState) {
		boolean bRet = false;
		
		RuleDBController rdc = RuleDBController.getInstance();
		LYT_RuleObj temp = rdc.getRule(id); 
		if(temp != null) {
			try {
				switch (eState) {
				case ACTIVATION:
					// Activation restores the status held in the rule's previous-activation field
					// rather than setting a fixed value.
					int previousActivate = temp.getPreviousActivated();
					temp.setActivationStatus(previousActivate);
					Event_V2_Generator.getInstance().generateEventForEngines(
							Event_V2_Generator.callerType.RULE, temp,
							LYT_EventObj_V2.TipoEvento.ACTIVATION);
					// Only activation also notifies RuleEvents; deactivation raises the engine
					// event alone.
					RuleEvents.getInstance().event(RuleEvents.ERuleEventType.RULE_ACTIVATION, temp);
					break;
				case DEACTIVATION:
					// Deactivation always stores ACTIVATED_NEVER, whatever the earlier status was.
					temp.setActivationStatus(LYT_RuleObj.ACTIVATED_NEVER);
					Event_V2_Generator.getInstance().generateEventForEngines(
							Event_V2_Generator.callerType.RULE, temp,
							LYT_EventObj_V2.TipoEvento.DEACTIVATION);
					break;									
				// CUSTOM reaches this branch: the rule is left as it was but is still saved below.
				default:
					break;
				}			
			} catch (JSONException e) {
				log.print("errore nel commando setRuleState: " + e.getMessage());
			}
		
			// inserisco nel DB
			bRet = rdc.modifyRule(temp.ToJsonObj(LytProtocol.EProtocolVersion
                    .getRecentVersion()));

		}
		else {
			log.print("errore nel commando setRuleState: Regola inesitente. ID: "+id);
		}
		
		return bRet;
	}
	
	/**
	 * Looks up the description of a rule or scenario by id; any category outside the two listed
	 * returns an empty string.
	 */
	private String getDescriptionOfEntity(ESetStateCategory category, int id)
	{		
		String entityDescription= new String();
		switch (category) {
		case CATEGORY_RULES:
			RuleDBController rdc = RuleDBController.getInstance();
			LYT_RuleObj temp = rdc.getRule(id); 
			entityDescription=temp.getDescription();
			break;
			
		case CATEGORY_SCENARIO:
			
			ScenarioDBController sdc = ScenarioDBController.getInstance();
			LYT_ScenarioObj temp2 = sdc.getScenario(id);
			entityDescription=temp2.getDescription();
			break;
		
		default:
			break;					
		}	
		return entityDescription;
	}

}
