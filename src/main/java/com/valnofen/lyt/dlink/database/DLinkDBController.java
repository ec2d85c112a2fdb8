package com.valnofen.lyt.dlink.database;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serializes access to the dlink database through one shared instance. Every public method is
 * synchronized, so calls run one at a time.
 */
public class DLinkDBController {

	/* 
	 *------------------------------------------------------------------------
	 * 
	 * 	DO NOT CHANGE THIS METHODS, ONLY SAVE, MODIFY AND DELETE THROUCH THEM!
	 * 
	 * -----------------------------------------------------------------------
	 * */

	private static DLinkDBController myInstance;

	private final database db;
	private final LYT_Log l;
	
	/**
	 * Lazily creates the single instance. Synchronization keeps two threads from building two
	 * instances.
	 */
	public static synchronized DLinkDBController getInstance(){
		if(myInstance==null)
			myInstance = new DLinkDBController();
		return myInstance;
	}
	
	private DLinkDBController(){
		// Opens the dlink database at construction, so the first getInstance call creates the
		// database file if it is absent.
		db = database.getInstance();
		l = new LYT_Log(this.getClass());
	}
	
	/**
	 * Deletes the whole dlink database file rather than emptying the table. This is static and
	 * does not touch the instance, so an existing instance still holds its old helper.
	 */
	public static void initData(){
		LytApplication.getAppContext().deleteDatabase(database.DB_NAME);
	}

	/**
	 * this method saves a new Dlink
	 * @param camName
	 * @param ip
	 * @param userName
	 * @param password
	 * @param port
	 * @param camHardwareId
	 * @return the id of the new Dlink
	 */
	public synchronized long saveNewDlink(String camName, String ip, String userName, String password, String port, String camHardwareId){
			// Returns the row id from SQLite insert, or -1 if the insert fails.
			return db.insertDlink(camName, ip, userName, password,port, camHardwareId);
	}
	/**
	 * this method checks the logical of a JSONObject and modifies the existing Dlink
	 * @param Dlink the JSONObject describing the Dlink to be modified
	 * @return true or false
	 */
	public synchronized boolean modifyDlink(JSONObject Dlink){
				// Returns true only when exactly one row matched the JSON's id and was updated.
				return db.updateDlink(Dlink);
	}
	/**
	 * this method deletes an existing Dlink with the provided id.
	 * @param id
	 */
	public synchronized boolean deleteDlink(int id){
			return db.deleteDlink(id);
	}
	
	/**
	 * this method returns a Dlink object with the corresponding id.
	 * @param id
	 * @return the Dlink or null if there is no Dlink with this id or it can't be built.
	 */
	
	public synchronized LYT_DLinkObj getDlink(int id){
			return db.fetchSingleDlink(id);
	}
	/**
	 * this method returns a Dlink object with the corresponding DlinkID.
	 * @param id
	 * @return the Dlink or null if there is no Dlink with this DlinkID or it can't be built.
	 */
	
	public synchronized LYT_DLinkObj getDlinkFromMacId(String id){
			return db.fetchSingleDlinkFromMac(id);
	}
	
	/**
	 * this method returns all the stored Dlinks
	 * the logical of every Dlink is checked!
	 * @return an ArrayList of {@link LYT_DLinkObj}, or null if a Dlink can't be built
	 */
	public synchronized ArrayList<LYT_DLinkObj> getDlink(){
		// Returns an empty list when no rows exist, and null as soon as any row cannot be built
		// into an object.
		return db.fetchDlink();
	}
	
	
	

}
