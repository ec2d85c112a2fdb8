package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.dlink.database.DLinkDBController;
import com.valnofen.lyt.dropcam.database.DropcamDBController;
import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.integratorobj.ExternalModulesIntegrator;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.objects.actions.LYT_ActionSuperObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.simpledispatcher.Dispatcher;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.utilities.ScenarioActionElement;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Scenario
 * extends LYT_EntitySuperObj
 *
 */
public class LYT_ScenarioObj extends LYT_EntitySuperObj {
	
	
    public static final String 	TAG_PROTOCOL_TYPE 				= "TAG_PROT_TYPE";
	public static final int 	SCENARIO_ACTION_SIZE 			= 16;
	public static final String 	SCENARIO_ACTIONS 				= "TAG_SCENARIO_ACTIONS";
	public static final String 	IS_VERSION 						= "Protocol_Version";
	public static final String 	ACTIVATION_SOUND_FEEDBACK 		= "TAG_ACTIVATION_SOUND_FEEDBACK";
	public static final String 	LOCALE_SOUND_FEEDBACK 			= "TAG_LOCALE_SOUND_FEEDBACK";
	private static final LytProtocol.EProtocolVersion 		SOUND_NOTIFICATION_VERSION 		= LytProtocol.EProtocolVersion.V4;

	public static final String 	ACTIVATION 						= "TAG_ACTIVATION";
	public static final String 	DEVICE_ID 						= "TAG_DEVICE_ID";
	public static final String 	ACTION_POSITION 				= "TAG_ACTION_POSITION";
	public static final String 	ACTION_ID 						= "TAG_ACTION_ID";
	public static final String 	ACTION_DESCRIPTION 				= "TAG_ACTION_DESCRIPTION";
	public static final String 	ACTION_TYPE 					= "TAG_ACTION_TYPE";
	public static final String 	ACTION_POSITIVE 				= "TAG_ACTION_POSITIVE";
	public static final String 	ACTION_NEGATIVE 				= "TAG_ACTION_NEGATIVE";
	
	
	public static final int 	ACTIVATED 						= 1;
	public static final int 	DEACTIVETED 					= 0;
	
	
	private static final boolean DEFAULT_ACTIVATION_FEEDBACK 	= false;
	private static final String DEFAULT_LOCALE 					= "en";

	private boolean isActivationSoundFeedback 					= DEFAULT_ACTIVATION_FEEDBACK;
	private String localeSound 									= DEFAULT_LOCALE;

	public static class VersionedScenarioTags {
		public String SCENARIO_ID;
		public String SCENARIO_NAME;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	//																					 //
	//				     				BUILDERS										 //
	//																					 //
	///////////////////////////////////////////////////////////////////////////////////////
		
	//this array contain all the Json's object of the actions of the scenario
	private JSONArray actions;
	//this object represents the scenario and all its actions
	private JSONObject scenario;
	//this integer is the counter for the creation of the scenario. It's a position counter.
	private int posActions = 0;
	private int defaultID = 0;

	//this an enum for the version of the json schemes
	private LytProtocol.EProtocolVersion sVersion = LytProtocol.EProtocolVersion.V0;

	/**
	 * Create a scenario reading the data from a json object
	 * @param scen : json scenario
	 * @throws JSONException : json error
	 */
	public LYT_ScenarioObj(JSONObject scen) throws JSONException {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.SCENARIO);
		
		scenario = scen;
		try{
			// A missing or non-int Protocol_Version is treated as V0, which then selects the
			// TAG_SCENARIO_ID / TAG_SCENARIO_NAME keys.
			sVersion = LytProtocol.EProtocolVersion.getEnumFromInt(scen.getInt(IS_VERSION));
		} catch (JSONException e) {
			sVersion = LytProtocol.EProtocolVersion.V0;
		}
		VersionedScenarioTags vst = check(sVersion);


		//setto il flag per capire se lo scenario ha il feedback sonoro
		try{
			// Sound-feedback fields are optional: scenarios without them get false and "en", and
			// only an error is logged.
			isActivationSoundFeedback = scen.getBoolean(ACTIVATION_SOUND_FEEDBACK);
		}catch (JSONException e) {
			isActivationSoundFeedback = DEFAULT_ACTIVATION_FEEDBACK;
			MyLog.e("sound", "Problemi nella creazione dello scenario dall'oggeto JSON!");
			MyLog.e("sound", "Protocollo non supportato!");
		}

		//setto la lingua per il feedback sonoro
		try{
			localeSound = scen.getString(LOCALE_SOUND_FEEDBACK);
		}catch (JSONException e) {
			localeSound = DEFAULT_LOCALE;
			MyLog.e("sound", "Problemi nella creazione dello scenario dall'oggeto JSON!");
			MyLog.e("sound", "Protocollo non supportato!");
		}

		// The id, name and actions array are mandatory; any of them missing turns into a
		// JSONException for the caller.
		try{
			mID = scen.getInt(vst.SCENARIO_ID);
			mDescription = scen.getString(vst.SCENARIO_NAME);
			actions =  scen.getJSONArray(SCENARIO_ACTIONS);
			// The action counter starts at the length of the loaded array, so addAction appends
			// after the existing actions.
			posActions = actions.length();
			createCapabilities();
			
		} catch (JSONException e) {
			MyLog.e("Scenariobj", "Problemi nella creazione dello scenario dall'oggeto JSON!");
			throw new JSONException("Problemi nella creazione dello scenario dall'oggeto JSON!");
		}
	}
	
	/**
	 * create a new void scenario 
	 */
	public LYT_ScenarioObj() throws JSONException{
		super(ConstantValueLYT.LYT_ENTITY_TYPE.SCENARIO);
		
		mDescription = "New Scenario";
		mID = defaultID;
		// A new scenario always uses the most recent protocol version and the id 0.
		sVersion = LytProtocol.EProtocolVersion.getRecentVersion();
		VersionedScenarioTags vst = check(sVersion);
		this.actions = new JSONArray();
		this.scenario = new JSONObject(); 
		scenario.put(ACTIVATION, DEACTIVETED);
		scenario.put(vst.SCENARIO_ID, defaultID);
		scenario.put(vst.SCENARIO_NAME, mDescription);
		// A new scenario starts with JSONObject.NULL for the actions, so getActions returns null
		// and ToJsonObj returns null until setActionsJSONArray, addAction or clearAllActions
		// stores a real array.
		scenario.put(SCENARIO_ACTIONS, JSONObject.NULL);
		scenario.put(IS_VERSION, sVersion.getVersion());
		// se la versione è almeno la v4
		if(sVersion.isAtLeast(SOUND_NOTIFICATION_VERSION)) {
			scenario.put(ACTIVATION_SOUND_FEEDBACK, false);
			scenario.put(LOCALE_SOUND_FEEDBACK, "en");
		}

		createCapabilities();
	}
	
	/**
	 * Only the field changes; the keys already stored in the scenario json are not renamed, so
	 * later id and name lookups use the tags of the new version.
	 */
	public void setVersion(LytProtocol.EProtocolVersion ver){
		sVersion = ver;
	}

	/**
	 * Reads Protocol_Version from the json and falls back to V0 when it is missing or not an int.
	 */
	public static VersionedScenarioTags check(JSONObject jobj){
		LytProtocol.EProtocolVersion version;
		try{
			version = LytProtocol.EProtocolVersion.getEnumFromInt(jobj.getInt(IS_VERSION));
		} catch (JSONException e) {
			version = LytProtocol.EProtocolVersion.V0;
		}
		return check(version);
	}

	/**
	 * Maps a protocol version to the json keys that hold the scenario id and name.
	 */
	public static VersionedScenarioTags check(LytProtocol.EProtocolVersion version){
		VersionedScenarioTags rVal = new VersionedScenarioTags();

		if(version == null)
			version = LytProtocol.EProtocolVersion.V0;

		// V1 and later use the short keys ID and NAME; V0, and a null version, use the TAG_
		// prefixed keys. Every read and write of id or name must go through this mapping.
		if(version.isAtLeast(LytProtocol.EProtocolVersion.V1)) {
			rVal.SCENARIO_ID = "ID";
			rVal.SCENARIO_NAME = "NAME";
		}
		else {
			rVal.SCENARIO_ID = "TAG_SCENARIO_ID";
			rVal.SCENARIO_NAME = "TAG_SCENARIO_NAME";
		}
		return rVal;
	}
	/**
	 * Get the scenario Json object that represents this scenario
	 * @return the scenario Json object that represents this scenario
	 */
	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver){
		JSONObject jobj = null;
		try {
			
			// A scenario that fails the logical check is not serialized at all, and null is
			// returned instead.
			if(!checkLogicalJSON()){
				MyLog.e("Scenariobj", "Problemi nel logical check dello scenario dall'oggeto JSON!");
			}
			else{
				// The json is copied through its string form, so the conversion in json_check
				// edits the copy and never the scenario held by this object.
				jobj =  json_check(ver,new JSONObject(scenario.toString()));
			}
		} catch (JSONException e) {
			//this means that there aren't actions in the scenario
			MyLog.e("Scenariobj", "Non ci sono azioni nello scenario dall'oggeto JSON!");
		}
		// Null here means either a failed logical check or an exception, for example when
		// TAG_SCENARIO_ACTIONS is JSONObject.NULL, as in a new empty scenario.
		return  jobj; 
	}

	public JSONObject json_check(LytProtocol.EProtocolVersion ver, JSONObject json){
		LytProtocol.EProtocolVersion orig_version;
		try{
			orig_version = LytProtocol.EProtocolVersion.getEnumFromInt(json.getInt(IS_VERSION));
		} catch (JSONException e) {
			orig_version = LytProtocol.EProtocolVersion.V0;
		}
		// Conversion runs only when the requested version differs from the one stored in the json;
		// when they match the copy is returned untouched, so the sound-feedback keys are not
		// refreshed here.
		if(ver.getVersion() != orig_version.getVersion()){
			VersionedScenarioTags orig_tags = check(orig_version);
			VersionedScenarioTags final_tags = check(ver);
			try {
				String name = json.getString(orig_tags.SCENARIO_NAME);
				int id = json.getInt(orig_tags.SCENARIO_ID);
				// The old-version keys are removed before the new ones are written, so a scenario
				// never carries both ID/NAME and TAG_SCENARIO_ID/TAG_SCENARIO_NAME after
				// conversion.
				json.remove(orig_tags.SCENARIO_ID);
				json.remove(orig_tags.SCENARIO_NAME);

				json.put(final_tags.SCENARIO_ID, id);
				json.put(final_tags.SCENARIO_NAME, name);
				json.put(IS_VERSION, ver.getVersion());
				// se la versione è almeno la v4
				if(ver.isAtLeast(SOUND_NOTIFICATION_VERSION)) {
					json.put(ACTIVATION_SOUND_FEEDBACK, isActivationSoundFeedback);
					json.put(LOCALE_SOUND_FEEDBACK, localeSound);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}


	/**
	 *
	 * This function checks if the scenario's json array is an array of the correct ScenarioActionType
	 * return : FALSE if the json array cannot be converted to ScenarioActionType
	 * 			TRUE if the json array is correct
	 * @return boolean
	 * @throws JSONException 
	 */
	public boolean checkLogicalJSON() throws JSONException{
		boolean rVal = true; 
		VersionedScenarioTags vst = check(sVersion);

		//check on the scenario's ID  (must be or = or > than zero)
		try {
			int ID = scenario.getInt(vst.SCENARIO_ID);
			if (ID < 0) {
				MyLog.e("ScenarioObj - Logical Error", "The ID don't have to be negative!");
				return false;
			}
		}catch(JSONException e){
			MyLog.e("ScenarioObj", "Error during rule's creation: it's impossible to get the ID!");
			return false;
		}

		//check on the Activation type
		try {
			int act = scenario.getInt(ACTIVATION);
			// The accepted activation range is 0 to 2 inclusive, wider than the ACTIVATED and
			// DEACTIVETED constants.
			if((act < DEACTIVETED) || (act > 2))
				throw new IllegalArgumentException();
		}catch(JSONException e){
			MyLog.e("ScenarioObj", "Error during rule's creation: it's impossible to get the Activation Type!");
			return false;
		} catch (IllegalArgumentException e) {
			MyLog.e("ScenarioObj", "Error during rule's creation: the Activation Type is wrong!");
			return false;
		}


		//getting all the actions of the scenario
		JSONArray test_Actions = scenario.getJSONArray(SCENARIO_ACTIONS);
		for (int i = 0; i < test_Actions.length(); i++) {
			try {
				
				JSONObject dev = test_Actions.getJSONObject(i);
				
				LYT_CapabilityObj pos = new LYT_CapabilityObj(dev.getJSONObject(ACTION_POSITIVE));
				LYT_CapabilityObj neg = null;

				JSONObject negJson = dev.getJSONObject(ACTION_NEGATIVE);
				// An empty TAG_ACTION_NEGATIVE object means the action has no negative capability;
				// the key itself must still be present.
				if(negJson.length() != 0){
					neg = new LYT_CapabilityObj(negJson);
				}
				
				// The element is built only to prove every required field parses; the result is
				// discarded.
				new ScenarioActionElement(i, 
						dev.getInt(DEVICE_ID), 
						dev.getInt(ACTION_TYPE), 
						dev.getInt(TAG_PROTOCOL_TYPE), 
						pos, 
						neg, 
						dev.getString(ACTION_DESCRIPTION));
				
			} catch (JSONException e) {
				rVal = false;
				MyLog.e("ScenarioObj", "It's impossibile to get the scenario element in the position: " + i);
				// The check stops at the first broken action.
				break;
			}
		}
		return rVal;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	//																					 //
	//				     				FUNCTIONs										 //
	//																					 //
	///////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get scenario's description
	 * @return the scenario's description
	 */
	@Override
	public String getDescription() {
		VersionedScenarioTags vst = check(sVersion);
		String string;
		try {
			string = scenario.getString(vst.SCENARIO_NAME);
		} catch (JSONException e) {
			MyLog.e("ScenarioObj", "JSONException: scenario's name not available.");
			string = "";
		}
		return string;
	}
	
	/**
	 * This function returns the activation status of the scenario
	 * @return
	 * 			true if the activation status is 1
	 * 			false otherwise
	 */
	public boolean isActivated(){
		int activation = 0;
		boolean retV = false;
		try {
			activation = scenario.getInt(ACTIVATION);
		} catch (JSONException e) {
			MyLog.e("ScenarioObj", "JSONException: scenario's activation not available.");
		}
		// Only the value 1 counts as active; 2, a missing key and any other value all give false.
		if (activation == ACTIVATED)
			retV = true;
		return retV;
	}
	
	@Override
	public int setID(int ID){
		VersionedScenarioTags vst = check(sVersion);
		int i = -1;
		try {
			scenario.put(vst.SCENARIO_ID, ID);
		} catch (JSONException e) {
			return i;
		}
		i = super.setID(ID);
		return i;
	}

	@Override
	public void setDescription(String desStr){
		super.setDescription(desStr);
		mDescription = desStr;
		VersionedScenarioTags vst = check(sVersion);
		try {
			scenario.put(vst.SCENARIO_NAME, desStr);
		} catch (JSONException e) {
			MyLog.e("Scenariobj", "Problemi nel set del nome dell'oggeto JSON!");
		}
	}
	
	/**
	 * Get the JSONArray that contains all the actions of the scenario
	 * @return the JSONArray that contains all the actions of the scenario
	 */
	public JSONArray getActions(){
		JSONArray jsonArray = null;
		try {
			jsonArray = scenario.getJSONArray(SCENARIO_ACTIONS);
		} catch (JSONException e) {
			MyLog.e("ScenarioObj", "JSONException: scenario's actions not available.");
		}
		return jsonArray;
	}

	public void activateScenario(int evento_padre){
		ArrayList<LYT_ActionSuperObj> actionarray = getActivationActionsArray(evento_padre);
		giveActionListToDispatcher(actionarray);
	}

	public void deactivateScenario(int evento_padre){
		ArrayList<LYT_ActionSuperObj> actionarray = getDeactivationActionsArray(evento_padre);
		giveActionListToDispatcher(actionarray);
	}

	//Fai partire le azioni in un vettore alle rispettive schede
	private void giveActionListToDispatcher(ArrayList<LYT_ActionSuperObj> actionarray){
		if(actionarray != null){

			for (int i = 0; i < actionarray.size(); i++){
				Dispatcher.getIstance().addAction(actionarray.get(i));
			}
		}
	}

	//crea un un vettore di azioni di attivare se volute dalla regola parent
	private ArrayList<LYT_ActionSuperObj> getActivationActionsArray(int idPadre){
		return getActionsArray(idPadre, true);
	}

	//crea un un vettore di azioni di disattivare se volute dalla regola parent
	private ArrayList<LYT_ActionSuperObj> getDeactivationActionsArray(int idPadre){
		return getActionsArray(idPadre, false);
	}

	//crea un un vettore di azioni se volute dalla regola parent
	private ArrayList<LYT_ActionSuperObj> getActionsArray(int idPadre, boolean activation){

		// Null is returned, not an empty list, when the scenario has no actions array.
		ArrayList<LYT_ActionSuperObj> actionarray = null;
		JSONArray a = this.getActions();

		if (a != null){ //checking if there are some actions in the scenario
			actionarray = new ArrayList<>();

			//getting one action at time
			for (int i = 0; i < a.length(); i++) {
				// An action that fails to parse gives null and is skipped, so the rest of the
				// scenario still runs.
				ScenarioActionElement e = getActionAtPosition(i);

				//checking if the Action position i is correct
				if(e != null){

					//depending on the value of the variable "activation" I get the Positive
					//action (true) or the Negative action (false)
					LYT_CapabilityObj capability = (activation) ?
							e.getPosAction():
								e.getNegAction();

					//getting the device to switch on or off
					LYT_EntitySuperObj dev = null;
					// Rules are matched by entity type first, then cameras by type, and only after
					// that by protocol type: 1 is Z-Wave, 2 is ZigBee and 3 is an external module.
					if( e.getDevType() == ConstantValueLYT.LYT_ENTITY_TYPE.RULE.type_code){
						dev = RuleDBController.getInstance().getRule(e.getDevId());
					}else if( ConstantValueLYT.LYT_ENTITY_TYPE.isCamera(e.getDevType()) ){
						if(e.getDevType() == ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM.type_code){
							dev = FoscamDBController.getInstance().getFoscam(e.getDevId());
						}
						if(e.getDevType() == ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD.type_code){
							try {
								dev = new LYT_OnBoardCamObj();
							} catch (IllegalArgumentException exc) {
								MyLog.e("LYT_ScenarioOBj", exc.getMessage());
							} catch (JSONException exc) {
								MyLog.e("LYT_ScenarioOBj", exc.getMessage());
							}
						}
						if(e.getDevType() == ConstantValueLYT.LYT_ENTITY_TYPE.DLINK.type_code){
							dev = DLinkDBController.getInstance().getDlink(e.getDevId());
						}
						if(e.getDevType() == ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM.type_code){
							dev = DropcamDBController.getInstance().getDropcam(e.getDevId());
						}

					}else if( e.getProtocolType()==LYT_DomoticaDevObj.PROTOCOL_TYPE_ZW){
						dev = ZWdbController.getInstance().getZwDevInDb(e.getDevId());
					}else if( e.getProtocolType()==LYT_DomoticaDevObj.PROTOCOL_TYPE_ZB){
						// Lede devices share the ZigBee protocol code; their database id is the
						// device id minus 10000.
						if(LYT_ZBDeviceObj.isLede(e.getDevId())){
							LedeDbController.LedeObj lede = LedeDbController.getInstance().getFromId(e.getDevId()-LYT_ZBDeviceObj.LEDE_ID_OFFSET);
							dev = LYT_ZBDeviceObj.getDeviceLede(lede);
						}else {
							dev = ZBdbController.getInstance().getZbDevInDb(e.getDevId());
						}
					}else if( e.getProtocolType()==LYT_DomoticaDevObj.PROTOCOL_TYPE_EXTERNAL ){
						// External-module actions are run right away instead of being queued, and
						// dev stays null, so they never reach the dispatcher list.
						if(capability!= null)
						ExternalModulesIntegrator.getInstance().Action(
								capability,
								e.getDevId(),
								capability.getModuleInfo());
					}

					// Actions whose device is not found, or which have no capability for this
					// direction, such as a missing negative action on deactivation, are skipped
					// silently.
					if(capability!=null && dev!=null){
						actionarray.add(capability.toAction(dev,idPadre));
					}
				}
			}
		}
		return actionarray;
	}
	
	/**
	 * this function returns the activation status of the scenario
	 * @return
	 * 		the activation status of the scenario
	 */
	public int getActivated(){
		int activated;
		try {
			activated = scenario.getInt(ACTIVATION);
		} catch (JSONException e) {
			MyLog.e("ScenarioObj", "JSONException: activation status not available.");
			// -1 marks a missing activation value, distinct from the valid 0 to 2 range.
			activated = -1;
		}
		return activated;
	}
	
	/**
	 * Get the scenario's number of actions 
	 * @return the scenario's number of actions
	 */
	public int getActionsNum(){
		return posActions;
	}
	
	/**
	 * Add an action to the scenario
	 * @param id: id of the device associated with the action
	 * @param type: type of the action
	 * @param description: name of the action
	 * @return:
	 * 		TRUE : if the action has been successfully added
	 * 		FALSE : if the action cannot be created or set
	 */
	public boolean addAction(int id, int type, int protocolType, LYT_CapabilityObj positiveAction, LYT_CapabilityObj negativeAction, String description){
		boolean retV = true;
		JSONObject NewAction;
		
		//creation of the action JSONObject to be added
		if(negativeAction == null)
			NewAction = this.createAction(posActions, id, type, protocolType, positiveAction, description);
		else
			NewAction = this.createAction(posActions, id, type, protocolType, positiveAction, negativeAction, description);

		if(NewAction == null)
			retV = false;
		else{ 
			//setting the new action JSONObject
			try {
				// The action is written at index posActions, so the counter must stay equal to the
				// array length; otherwise existing actions are overwritten or the array gets gaps.
				actions.put(posActions, NewAction);
				this.setActionsJSONArray(actions);
			} catch (JSONException e) {
				MyLog.e("ScenarioObj", "Errore durante il setting del JSONArray delle Actions");
				retV = false;
				return retV;
			} 
			
			//position counter update
			posActions++;
		}
		return retV;
	}
	
	public void clearAllActions(){
		posActions = 0;
		actions = new JSONArray();
		try{
			setActionsJSONArray(actions);
		}catch (JSONException e) {
			MyLog.e("ScenarioObj", "Errore durantela rimozione delle Actions");
		}
	}
	
	private JSONObject createAction(int posActions, int id, int type,int protocolType, LYT_CapabilityObj positiveAction, LYT_CapabilityObj negativeAction, String description){
		JSONObject NewAction = null;
		// Empty or null descriptions are stored as the string form of JSONObject.NULL.
		if((description == null) || description.equals(""))
			description = JSONObject.NULL.toString();

		try {
			NewAction = new JSONObject();
			NewAction.put(ACTION_POSITION, posActions);
			NewAction.put(DEVICE_ID, id);
			NewAction.put(TAG_PROTOCOL_TYPE, protocolType);
			NewAction.put(ACTION_DESCRIPTION,description);
			NewAction.put(ACTION_TYPE, type);
			NewAction.put(ACTION_POSITIVE, positiveAction.ToJsonObject());
			// This overload expects negativeAction to be non-null; addAction and changeAction
			// route the null case to the other overload.
			NewAction.put(ACTION_NEGATIVE, negativeAction.ToJsonObject());
		} catch (JSONException e) {
			//it's impossible to create the action
			MyLog.e("ScenarioObj", "Error during action's creation!");
			NewAction = null;
		}
		return NewAction;
	}
	
	private JSONObject createAction(int posActions, int id, int type,int protocolType, LYT_CapabilityObj positiveAction, String description){
		JSONObject NewAction = null;
		if((description == null) || description.equals(""))
			description = JSONObject.NULL.toString();

		try {
			NewAction = new JSONObject();
			NewAction.put(ACTION_POSITION, posActions);
			NewAction.put(DEVICE_ID, id);
			NewAction.put(TAG_PROTOCOL_TYPE, protocolType);
			NewAction.put(ACTION_DESCRIPTION,description);
			NewAction.put(ACTION_TYPE, type);
			NewAction.put(ACTION_POSITIVE, positiveAction.ToJsonObject());
			NewAction.put(ACTION_NEGATIVE, new JSONObject());
		} catch (JSONException e) {
			//it's impossible to create the action
			MyLog.e("ScenarioObj", "Error during action's creation!");
			NewAction = null;
		}
		return NewAction;
	}
	public void setActionsJSONArray(JSONArray actions) throws JSONException{
		this.actions = actions;
		scenario.put(SCENARIO_ACTIONS, actions);
	}
	
	/**
	 * this function gets the ScenarioActionType element in position 'pos' inside the actions' array
	 * @param pos: position of the action to get from the actions' array 
	 * @return the ScenarioActionType element in position 'pos'
	 */
	public ScenarioActionElement getActionAtPosition(int pos){
		ScenarioActionElement result = null;
		try {
			JSONObject action = actions.getJSONObject(pos);
			JSONObject negJson;
			
			LYT_CapabilityObj posAction = new LYT_CapabilityObj(new JSONObject(action.getString(ACTION_POSITIVE)));
			LYT_CapabilityObj negAction = null;
			
			negJson = action.getJSONObject(ACTION_NEGATIVE);
			if(negJson.length() != 0){
				negAction = new LYT_CapabilityObj(negJson);
			}

			result = new ScenarioActionElement(pos, 
					action.getInt(DEVICE_ID), 
					action.getInt(ACTION_TYPE), 
					action.getInt(TAG_PROTOCOL_TYPE), 
					posAction, 
					negAction, 
					action.getString(ACTION_DESCRIPTION));
		} catch (JSONException e) {
			MyLog.e("ScenarioObj", "Impossibile acquisire l'action in posizione " + pos);
			result = null;
		}
		return result;
	}
	
	public List<ScenarioActionElement> getScenarioActionElements() {
		ArrayList<ScenarioActionElement> temp_list=new ArrayList<ScenarioActionElement>();
		ScenarioActionElement element=null;
		try{
			for(int i=0; i<actions.length(); i++){
				JSONObject action = actions.getJSONObject(i);
				JSONObject negJson;

				// The positive action is read as a string and parsed again, while the negative one
				// is read directly as an object.
				LYT_CapabilityObj posAction = new LYT_CapabilityObj(new JSONObject(action.getString(ACTION_POSITIVE)));
				LYT_CapabilityObj negAction = null;
								
				negJson = action.getJSONObject(ACTION_NEGATIVE);
				if(negJson.length() != 0){
					negAction = new LYT_CapabilityObj(negJson);
				}
				
				element= new ScenarioActionElement(i,
						action.getInt(DEVICE_ID), 
						action.getInt(ACTION_TYPE), 
						action.getInt(TAG_PROTOCOL_TYPE), 
						posAction, 
						negAction, 
						action.getString(ACTION_DESCRIPTION));
				temp_list.add(element);
			}
		}catch (JSONException e) {
			MyLog.e("getScenarioActionElement", e.getMessage());
		}
		return temp_list;
	}
	
	/**
	 * This function remove an action from the scenario
	 * @param pos: the position of the device to remove
	 * @return
	 * 		TRUE: the action has been removed correctly
	 * 		FALSE: this means that pos is negative, or out of range [0 .. posActions-1],
	 * 					or in case of troubles during creation of the new action's array
	 */
	public boolean removeAction(int pos){
		boolean retV = false;
		JSONArray appoggio;
		
		//checks for a correct position of the parameter pos
		if (pos < 0)
			MyLog.e("Scenario", "The position of the device cannot be negative");
		else if (pos <= (posActions - 1)){
			//switching the logic of the elements inside the arrays to let empty the last position of the arrays
			appoggio = new JSONArray();
			// The array is rebuilt without the removed index, so every later action moves down one
			// position; the ACTION_POSITION value stored inside each action is not updated.
			for (int i = 0; i < posActions; i++){
				if(i != pos){
					try {
						appoggio.put(actions.getJSONObject(i));
					} catch (JSONException e) {
						MyLog.e("ScenarioObj", "Error during the management of the action in position: " + i);
						return retV;
					}
				}
			}
			actions = appoggio;
			try {
				scenario.put(SCENARIO_ACTIONS, actions);
			} catch (JSONException e) {
				MyLog.e("ScenarioObj", "Error during the setting of the new action JSONArray");
				return retV;
			}
			
			//position counter update
			posActions--;
			retV = true;
		}else
			MyLog.e("ScenarioObj", "The position of the device should be lower of: " + posActions);
		return retV;
	}

	/**
	 * This function change properties of an action the scenario
	 * @param id: id of the device associated with the action
	 * @param type: type of the action
	 * @param description: name of the action
	 * @return:
	 * 		TRUE : if the action has been successfully changed
	 * 		FALSE : if the action cannot be created or set
	 */
	public boolean changeAction(int pos, int id, int type,int protocolType, LYT_CapabilityObj positiveAction, LYT_CapabilityObj negativeAction, String description){
		JSONObject NewAction;
		boolean retV;
		//creation of the action JSONObject to be added
		if(negativeAction == null) 
			NewAction = this.createAction(pos, id, type, protocolType, positiveAction, description);
		else
			NewAction = this.createAction(pos, id, type, protocolType, positiveAction, negativeAction, description);

		if(NewAction == null)
			retV = false;
		else{ 
			//setting the new action JSONObject
			try {
				// The action at pos is replaced in place; a pos past the end pads the array and
				// posActions is not updated.
				actions.put(pos, NewAction);
				this.setActionsJSONArray(actions);
				retV = true;
			} catch (JSONException e) {
				MyLog.e("ScenarioObj", "Errore durante il changing del JSONArray dell'action");
				retV = false;
			} 
		}
		return retV;
	}
	
	/**
	 * This function changes the activation status of the scenario to the new value ( 0 or 1)
	 * @param activation
	 * 		ACTIVATED (value 1) or DEACTIVATED (value 0)
	 */
	public void setActivationStatus(int activation) throws JSONException{
		// Any int is stored without checking; checkLogicalJSON later rejects values outside 0 to
		// 2.
		scenario.put(ACTIVATION, activation);
	}

	@SuppressWarnings("deprecation")
	/**
	 * Creates the capabilities for Activation/Deactivation
	 */	
	private void createCapabilities() throws IllegalArgumentException, JSONException{
		//creating the activation and deactivation capabilities

		LYT_CapabilityObj cap1 = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap1.setSimpleDescription(LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.ACTIVATION, 
				LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.ACTIVATION.stateString);
		
		LYT_CapabilityObj cap2 = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
		cap2.setSimpleDescription(LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.DEACTIVATION, 
				LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.DEACTIVATION.stateString);
		
		capabilities = new LYT_CapabilitiesList();
		capabilities.addCapability(cap1);
		capabilities.addCapability(cap2);
		
		// The activation and deactivation capabilities are rebuilt on every construction and
		// overwrite the stored capability list.
		scenario.put("TAG_CAPABILITY_LIST", capabilities.ToJsonObject());
	}
	
	public ArrayList<ScenarioActionElement> getDeviceActionElementFromID(int devID,int protocol_type){
		ArrayList<ScenarioActionElement> retV = new ArrayList<>();
		for(int i=0; i<posActions; i++){
			ScenarioActionElement s = getActionAtPosition(i);
			// getActionAtPosition returns null for an unreadable action, and this loop skips it.
			if(s != null && s.getDevId() == devID && s.getProtocolType() == protocol_type &&
					ConstantValueLYT.LYT_ENTITY_TYPE.isDevice(s.getDevType())) {
				retV.add(s);
			}
		}
		return retV;
	}
	
	public ArrayList<ScenarioActionElement> getRuleActionElementFromID(int devID){
		ArrayList<ScenarioActionElement> retV = new ArrayList<>();
		for(int i=0; i<posActions; i++){
			ScenarioActionElement s = getActionAtPosition(i);
			if(s != null && s.getDevId() == devID && s.getDevType() == ConstantValueLYT.LYT_ENTITY_TYPE.RULE.type_code) 
				retV.add(s);
		}
		return retV;
	}


	public boolean isActivationSoundFeedback() {
		return isActivationSoundFeedback;
	}

	public void setActivationSoundFeedback(boolean isActivationSoundFeedback) {
		this.isActivationSoundFeedback = isActivationSoundFeedback;
		// The value is also written into the json so it survives serialization, even for versions
		// earlier than V4.
		scenario.remove(ACTIVATION_SOUND_FEEDBACK);
		try {
			scenario.put(ACTIVATION_SOUND_FEEDBACK, isActivationSoundFeedback);
		} catch (JSONException e) {
			MyLog.e("sound", e.getMessage());
		}
	}

	public String getLocaleSound() {
		return localeSound;
	}

	public void setLocaleSound(String localeSound) {
		this.localeSound = localeSound;
		// Kept in step with the json the same way as the activation sound flag.
		scenario.remove(LOCALE_SOUND_FEEDBACK);
		try {
			scenario.put(LOCALE_SOUND_FEEDBACK, localeSound);
		} catch (JSONException e) {
			MyLog.e("sound", e.getMessage());
		}
	}
}
