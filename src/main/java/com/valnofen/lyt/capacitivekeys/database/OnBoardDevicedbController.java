package com.valnofen.lyt.capacitivekeys.database;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The Class OnBoardDevicedbController.
 */
public class OnBoardDevicedbController {

	/** The db. */
	private static DatabaseOnBoardDevices db;
	/** The controller instance. */
	private static OnBoardDevicedbController mOBDdbController;
	/** debug mode on. */
	private static boolean DEBUG = false;

	/**
	 * Creates an instance of the controller.
	 *
	 * @return instance of the controller
	 */
	public static final synchronized OnBoardDevicedbController createInstance() {
		// Lazy creation under the class lock, so concurrent callers get the same instance.
		if (mOBDdbController == null) {
			mOBDdbController = new OnBoardDevicedbController();
		}
		return mOBDdbController;
	}

	/**
	 * Gets the single instance of {@link OnBoardDevicedbController}.
	 *
	 * @return single instance of {@link OnBoardDevicedbController}
	 */
	public static final synchronized OnBoardDevicedbController getInstance() {
		// Same as createInstance; the first call creates the instance.
		return createInstance();
	}

	/**
	 * Instantiates a new on-board devices db controller.
	 */
	private OnBoardDevicedbController() {
		// The db handle is static, so it is set only once, when the single instance is built.
		db = DatabaseOnBoardDevices.getInstance();
	}

	/**
	 * Inits the data.
	 */
	public static synchronized void initData() {
		// Deletes the whole on-board devices database file by name; the shared db handle obtained
		// earlier is kept.
		LytApplication.getAppContext().deleteDatabase("DB_lyt_OnBoardDevices.db");
	}

	/**
	 * Returns the last luminance value; -1 unless debug mode is on.
	 * @param nodeID of the LYT_OnBoardDevice
	 * @return the value of Luminance
	 */
	public synchronized float getLastLuminance(int nodeID) {
		// Without debug mode this always returns -1 whatever nodeID is; nodeID is never used.
		float luminance = -1;
		if (DEBUG) {
			luminance = 14.3f;
		}

		return luminance;
	}

	/**
	 * Gets the all devices in db.
	 *
	 */
	public synchronized ArrayList<LYT_OnBoardDeviceObj> getAllOBDInDb() {
		ArrayList<LYT_OnBoardDeviceObj> devs = new ArrayList<LYT_OnBoardDeviceObj>();

		devs = db.getAllOBDInDb();

		return devs;
	}

	/**
	 * Method to get OBD in DB.
	 * @param id - input id to filter the DB query
	 * @return LYT_OnBoardDeviceObj
	 */
	public synchronized LYT_OnBoardDeviceObj getOBDInDb(int id) {

		//first get the right table by device type
		int type = db.getOBDType(id);
		LYT_OnBoardDeviceObj dev = db.getOBDInDb(type, id);

		return dev;
	}

	/**
	 * Method to get all the OBD with same type in DB.
	 * @param DevType - input to filter the DB query
	 * @return ArrayList of LYT_OnBoardDeviceObj
	 */
	public synchronized ArrayList<LYT_OnBoardDeviceObj> getGroupOBDInDb(
			int DevType) {
		ArrayList<LYT_OnBoardDeviceObj> devs = new ArrayList<LYT_OnBoardDeviceObj>();
		// The raw int is mapped to an entity type before the query.
		LYT_ENTITY_TYPE TargetdevType = LYT_ENTITY_TYPE.getLYTtype(DevType);
		devs = db.getTargetOBDTypeListInDb(TargetdevType);
		return devs;
	}

	/**
	 * Method to add OBD to DB.
	 * @param OBDID - input for add operation
	 * @param OBDType - input for add operation
	 * @return boolean
	 */
	public synchronized boolean addNewOBDToDB(int OBDID, int OBDType) {
		LYT_ENTITY_TYPE devType = LYT_ENTITY_TYPE.getLYTtype(OBDType);
		return db.addNewOBDToDB(OBDID, devType.type_code, true);
	}

	/**
	 * Method to add OBD to DB.
	 * @param OBDID - input for add operation
	 * @param OBDType - input for add operation
	 * @param prog array progs (type remote only)
	 * @return boolean
	 */
	public synchronized boolean addNewOBDToDB(int OBDID, int OBDType, JSONArray prog) {
		// The add result is returned even if setProg runs afterwards; setProg is called whatever
		// addNewOBDToDB returned, and its own result is ignored.
		boolean bRet = addNewOBDToDB(OBDID, OBDType);
		setProg(OBDID, prog);
		return bRet;
	}

	/**
	 * Method to remove OBD from DB.
	 * @param OBDID - input value for remove operation
	 * @return boolean
	 */
	public synchronized boolean removeOBDFromDB(int OBDID) {
		return db.removeOBDFromDB(OBDID);
	}

	/**
	 * Method to get the saved state of OBD in DB.
	 * @param nodeID - input value for get operation
	 * @return int - the saved state
	 */
	public synchronized int getStatus(int nodeID) {

		return db.get_Last_Saved_ON_OFF_state(nodeID);
	}

	/**
	 * Method to update saved state of OBD In DB.
	 * @param nodeID - input value for set operation
	 * @param state - new state to set
	 */
	public synchronized void set_Last_Saved_ON_OFF_state(int nodeID, boolean state) {

		int value = state ? 1 : 0;

		// Writes bracket the call with open and close; reads here call db directly without
		// opening.
		db.open();
		db.set_Last_Saved_ON_OFF_state(nodeID, value);
		db.close();
	}

	/**
	 * Method to update attributes of LYT_OnBoardDeviceObj object.
	 * @param dev - input value for update operation
	 */
	public synchronized void updateOBD(LYT_OnBoardDeviceObj dev) {
		int nodeID = dev.getID();
		String newDescription = dev.getDescription();
		boolean change_state_event = dev.getchangeStateEvent();
		LYT_ENTITY_TYPE type = dev.getLYTDeviceType();

		// Description and event flag are written for every type before the type-specific step, all
		// within one open/close pair.
		db.open();

		db.updateOBDDescription(nodeID, newDescription);
		db.updateOBDGenerateEvent(nodeID, change_state_event);

		// Only CAPACITIVE_KEYS devices store a prog; a null prog leaves the stored one unchanged,
		// and other types skip this step.
		switch (type) {
		case CAPACITIVE_KEYS:
			if (dev.getRemoteProg() != null) {
				db.setProg(nodeID, dev.getRemoteProg().toJson());
			}
			break;
		default:
			break;
		}
		db.close();

	}

	/**
	 * Method to extract the prog from db
	 * @param nodeID of the LYT_OnBoardDevice
	 * @return the actual prog used for the object
	 */
	public synchronized JSONArray getProg(int nodeID) {
		return db.getProg(nodeID);
	}

	/**
	 * Keys initialization in database. Set the handling of the 4 keys.
	 *
	 * @return the result of setProg (always false).
	 */
	public synchronized boolean keysInit() {
		JSONArray prog;
		// Builds a default prog for four keys and stores it under node ID 1; the result is always
		// false because setProg never sets bRet.
		prog = new LYT_DomoticaDevObj.RemoteProg(4).toJson();
		return setProg(DatabaseOnBoardDevices.KEYS_ID, prog);
	}

	/**
	 * Method to set the prog used of the LYT_OnBoardDeviceObj in DB.
	 * @param nodeID - input value for set operation
	 * @param prog - new prog to set
	 * @return always false.
	 */
	private synchronized boolean setProg(int nodeID, JSONArray prog) {
		// Stays false on every path, so callers cannot tell from the return value whether the
		// write succeeded.
		boolean bRet = false;

		db.open();
		db.setProg(nodeID, prog);
		db.close();

		return bRet;
	}

}
