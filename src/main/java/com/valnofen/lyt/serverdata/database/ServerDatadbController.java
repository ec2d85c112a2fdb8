/*
 * Serializes access to the shared `database` object behind one lazily built controller. Getters
 * return single stored server-data fields. Setters pass the new value and a column key to
 * updateServerData and return its int result. Other methods read and change the list of available
 * servers, the default server and the last-used server. RegistrationStatus ties each numeric
 * registration code to a string resource.
 */
package com.valnofen.lyt.serverdata.database;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;

import java.util.ArrayList;

public class ServerDatadbController {

	/**
	 * Static, but assigned only by the private constructor, so getInstance must run before any
	 * instance method or db is still null.
	 */
	static private database db;

	private static ServerDatadbController controller = null;



	/**
	 * Deletes the whole server data database.
	 */

	public static void initData() {
		LytApplication.getAppContext().deleteDatabase("LYT_ServerDataDb");

	}


	/**
	 * Synchronized on the class so two threads cannot both see null and each build a controller.
	 */
	public static final synchronized ServerDatadbController getInstance() {
		if(controller==null) {
			controller = new ServerDatadbController();
		}
		return controller;
	}


	private ServerDatadbController(){
		db = database.getInstance();
	}


	synchronized public String GetServerData(){
		return db.getServerData();
	}

	synchronized public String GetLYT_Name(){
		return db.getLYT_Name();
	}	
	
	/**
	 * The second argument is the key naming which stored field updateServerData changes; the int
	 * it returns is handed back unchanged.
	 */
	synchronized public int SetLYT_Name(String NewValue){
		return db.updateServerData(NewValue, "LYTname");
	}	

	synchronized public String GetUserRemote(){
		return db.getUserRemote();
	}	
	
	synchronized public int SetUserRemote(String NewValue){
		return db.updateServerData(NewValue, "UserRemote");
	}
	
	synchronized public String GetCodeID(){
		return db.getCodeID();
	}	
		
	synchronized public int SetCodeID(String regCode){
		return db.updateServerData(regCode, "CodeID");
	}

	synchronized public String GetRegStatus(){
		return db.getRegStatus();
	}
	
	/**
	 * The int is stored as text, so 3 is written as "3"; this is why GetRegStatus returns a
	 * String.
	 */
	synchronized public int SetRegStatus(int NewValue){
		return db.updateServerData(Integer.toString(NewValue), "RegStatus");
	}

	synchronized public String GetRegCmdStatus(){
		return db.getRegCmdStatus();
	}
	
	synchronized public int SetRegCmdStatus(String NewValue){
		return db.updateServerData(NewValue, "RegCmdStatus");
	}
	
	synchronized public ArrayList<String> GetAvailableServer(){
		return db.get_available_servers();
	}
	
	synchronized public boolean InsertElements(ArrayList<String> elements){
		return db.insert_servers_ip(elements);
	}
	
/*
	 * Change Server connected, taking it by ArrayList. 
	 * Calling when change Server is needed
	*/
	synchronized public void ChangeServer(){
		db.changeServerLink();
	}
	
	/*
	 * Getting Default Server
	*/
	synchronized public String get_default(){
		return db.get_default();
	}
		/*
	 * Getting last Server used
	*/
	synchronized public String GetLastUsed(){
		return db.get_last_used();
	}
	
	/*
	 * Setting last Server used by name
	*/
	synchronized public boolean SetAsLastUsed(String alias){
		return db.set_as_last_used(alias);
	}

	
	/**
	 * Each constant pairs a numeric code, read through GetCode, with a string resource id for
	 * display.
	 */
	public enum RegistrationStatus {
		REGISTERED (1, R.string.register),
		NOT_REGISTERED (2, R.string.not_registered),
		REGISTERED_BUT_NOT_VALID (3, R.string.not_valid);

		public final int idString;
		private final int codTipo;

		/**
		 * The code comes first and the resource id second, so REGISTERED gets codTipo 1 and
		 * idString R.string.register.
		 */
		private RegistrationStatus(int tipo, int idStringa) {
			this.codTipo = tipo;
			this.idString = idStringa;
		}

		public int GetCode() {
			return codTipo;
		}
	}

}
