/*
 * Runs a single-owner camera discovery session on behalf of protocol clients. startLearning claims
 * the lock with the caller's session id, sets SEARCHING and starts a background thread; when that
 * thread finishes, saveDiscoveredList swaps in the results and moves the state to SEARCH_DONE.
 * getCurrentState reports progress, giving the found list only to the owner, and saveFoscams
 * stores the chosen IDs and returns to IDLE; stopLearning or expiry of the owner's session aborts
 * instead. The state, lockOwner and discoveryList are shared between threads and guarded by the
 * singleton's monitor, while the static helpers build and parse the same JSON on the client side.
 */
package com.valnofen.lyt.protocol.commands.learningcontrol;

import android.content.res.Resources;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.foscam.FoscamUtils;
import com.valnofen.lyt.foscam.database.FoscamDBController;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoscamLearningControl implements LytProtocol.LytSessionEvents{

public final static String FOSCAM_CHANNEL_STATE_TAG = "FOSCAM_STATE_MACHINE";
final public static String FOSCAM_LIST_TAG = "FOSCAM_LIST";
final public static String ID_LIST_TAG = "ID_LIST";
/**
 * Session id of the client holding the discovery; null means anyone may start.
 */
private static String lockOwner = null;
private static FoscamLearningControl instance = null;
public enum EFoscamLearningControlState{
	/**
	 * These labels are what travels under FOSCAM_STATE_MACHINE, and fromString maps them back.
	 */
	IDLE("idle"), SEARCHING("searching"), SEARCH_DONE("found"), BUSY("busy");

	String label;
	private EFoscamLearningControlState(String aLabel){
		label = aLabel;
	}

	String getString(){
		return new String(label);
	}

	public String getString(Resources res){
		String text;
		switch (this){
		case SEARCHING: text = res.getString(R.string.search); break;
		case SEARCH_DONE: text = res.getString(R.string.success); break;
		// Reached by IDLE and BUSY; IDLE shows the start text.
		default: text = (this == BUSY) ? res.getString(R.string.busy) : res.getString(R.string.start); break;
		}

		return new String(text);
	}

	/**
	 * Returns null when no label matches; a null value throws from String.compareTo.
	 */
	static EFoscamLearningControlState fromString(String value){
		EFoscamLearningControlState result = null;
		for (EFoscamLearningControlState e : EFoscamLearningControlState.values()){
			if (e.label.compareTo(value) == 0){
				result = e;
				break;
			}
		}
		return result;
	}
}

@Override
public synchronized void sessionExpired(String sessionId){
	if (sessionId != null && lockOwner != null && sessionId.compareTo(lockOwner) == 0){
		abortLearning();
		lockOwner = null;
	}
}

/**
 * Private so that instances come only from getInstance; registering here is what makes
 * sessionExpired get called.
 */
private FoscamLearningControl(){
	lockOwner = null;
	this.controlState = EFoscamLearningControlState.IDLE;
	LytProtocolSession.getInstance().registerForSessionEvents(this);
	discoveryList = new ArrayList<LYT_FoscamObj>();
}

public synchronized static FoscamLearningControl getInstance(){
	if (instance == null){
		instance = new FoscamLearningControl();
	}

	return instance;
}

/**
 * Allowed when the lock is free and IDLE, or when the owner restarts after SEARCH_DONE; e.g. owner
 * A calling again while SEARCHING, or session B while A holds the lock, gets false.
 */
public synchronized boolean startLearning(LytProtocol protocol){
	boolean bRet = false;
	if ((lockOwner == null && this.controlState == EFoscamLearningControlState.IDLE) ||
			(protocol.checkSessionId(lockOwner) && this.controlState == EFoscamLearningControlState.SEARCH_DONE)){
		lockOwner = protocol.getSessionId();
		this.controlState = EFoscamLearningControlState.SEARCHING;
		startFoscamDiscovery();
		bRet = true;
	}
	return bRet;
}

public synchronized boolean stopLearning(LytProtocol protocol){
	boolean bRet = false;
	// Ownership is the only check, so the owner can abort in any state.
	if (protocol.checkSessionId(lockOwner)){
		lockOwner = null;
		abortLearning();
		bRet = true;
	}
	return bRet;
}

public synchronized boolean saveFoscams(LytProtocol protocol, JSONObject jsonObject){
	boolean bRet = false;
	// Lock and state are released even when ID_LIST is missing, in which case the JSONException is
	// swallowed and false is returned.
	if (protocol.checkSessionId(lockOwner) && this.controlState == EFoscamLearningControlState.SEARCH_DONE){
		lockOwner = null;
		try {
			saveList(jsonObject.getJSONArray(ID_LIST_TAG));
			bRet = true;
		} catch (JSONException e) {}

		this.controlState = EFoscamLearningControlState.IDLE;
	}

	return bRet;
}

/**
 * Non-owners see BUSY while a session is active; the owner sees the real label, plus the list once
 * SEARCH_DONE.
 */
public synchronized JSONObject getCurrentState(LytProtocol protocol, LytProtocol.EProtocolVersion version){
	JSONObject jsonFoscamDiscoveryStatus = new JSONObject();
	try {
		if (this.controlState.equals(EFoscamLearningControlState.IDLE)){
			jsonFoscamDiscoveryStatus.put(FOSCAM_CHANNEL_STATE_TAG, EFoscamLearningControlState.IDLE.getString());
		}else{
			if (protocol.checkSessionId(lockOwner)){
				jsonFoscamDiscoveryStatus.put(FOSCAM_CHANNEL_STATE_TAG, this.controlState.getString());
				if (this.controlState == EFoscamLearningControlState.SEARCH_DONE){
					JSONArray jarr = getDiscoveredFoscamList(version);
					jsonFoscamDiscoveryStatus.put(FOSCAM_LIST_TAG, jarr);
					// An empty result ends the session at once, though this reply still says
					// "found" with an empty list.
					if (jarr.length() == 0){
						this.stopLearning(protocol);
					}
				}
			}else{
				jsonFoscamDiscoveryStatus.put(FOSCAM_CHANNEL_STATE_TAG, EFoscamLearningControlState.BUSY.getString());
			}

		}
	} catch (JSONException e) {
		// Callers get null rather than a partial object when a put fails.
		jsonFoscamDiscoveryStatus = null;
	}

	return jsonFoscamDiscoveryStatus;
}

/**
 * Saves only discovered cameras whose ID appears in the request; e.g. IDs ["a","c"] with a and b
 * found saves a alone, and a null array saves nothing.
 */
private void saveList(JSONArray jsonArray) throws JSONException{
	ArrayList<String> list = new ArrayList<String>();
	if (jsonArray != null){
		final int len = jsonArray.length();
		for (int i = 0; i < len; i++){
			list.add(jsonArray.get(i).toString());
		}
	}

	FoscamDBController fdc = FoscamDBController.getInstance();
	for (LYT_FoscamObj f : discoveryList){
		if(list.contains(f.getFoscamID())){
			fdc.saveNewFoscam(f.getmCamName(), f.getmURL(), f.getmUserName(), f.getmPassWord(), f.getmPort(), f.getFoscamID());
		}
	}

}

private void abortLearning(){
	this.controlState = EFoscamLearningControlState.IDLE;
	cleanDiscoveryList();
}

EFoscamLearningControlState controlState = EFoscamLearningControlState.IDLE;
private ArrayList<LYT_FoscamObj> discoveryList;
private ArrayList<LYT_FoscamObj> temp_discoveryList;

private void cleanDiscoveryList(){
	discoveryList.clear();
}

private void saveDiscoveredList(){
	// Runs on the discovery thread, so it takes the same monitor as the synchronized methods;
	// results arriving after an abort (state no longer SEARCHING) are dropped.
	synchronized (instance){
		if (this.controlState == EFoscamLearningControlState.SEARCHING){
			discoveryList = temp_discoveryList;
			this.controlState = EFoscamLearningControlState.SEARCH_DONE;
		}
	}
}

/**
 * Called inside synchronized startLearning; the blocking discovery runs on its own thread so the
 * lock is not held meanwhile.
 */
private void startFoscamDiscovery(){
	cleanDiscoveryList();
	Thread t = new Thread(new Runnable() {

		@Override
		public void run() {
			// The result is handed to saveDiscoveredList through temp_discoveryList on this same
			// thread.
			temp_discoveryList = FoscamUtils.discovery_try(LytApplication.getAppContext());
			saveDiscoveredList();
		}
	});
	t.start();
}

private JSONArray getDiscoveredFoscamList(LytProtocol.EProtocolVersion version){
	JSONArray foscamList = new JSONArray();
	for (LYT_FoscamObj f : discoveryList){
		// Each camera is serialized in the form required by the caller's protocol version.
		foscamList.put(f.ToJsonObj(version));
	}

	return foscamList;
}

/**
 * Client-side inverse of the FOSCAM_LIST array; a malformed entry throws rather than being
 * skipped.
 */
public static ArrayList<LYT_FoscamObj> getDiscoveredFoscamList(JSONArray discoveryList) throws IllegalArgumentException, JSONException{
	ArrayList<LYT_FoscamObj> result  = new ArrayList<LYT_FoscamObj>();
	for (int i = 0; i < discoveryList.length(); i++){
		LYT_FoscamObj f = new LYT_FoscamObj(discoveryList.getJSONObject(i));
		result.add(f);
	}
	return result;
}

/**
 * Builds the {ID_LIST: [...]} body that saveFoscams reads.
 */
public static JSONObject createSaveFoscamList(ArrayList<LYT_FoscamObj> list) throws JSONException{
	JSONArray foscamList = new JSONArray();
	for (LYT_FoscamObj f : list){
		foscamList.put(f.getFoscamID());
	}

	JSONObject subCmd = new JSONObject();
	subCmd.put(ID_LIST_TAG, foscamList);
	return subCmd;
}

}
