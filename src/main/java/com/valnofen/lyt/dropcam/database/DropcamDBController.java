/*
 * Gives the app one shared entry point for dropcam records: each instance method takes the
 * controller's own lock, forwards to the shared database helper, and returns its result unchanged,
 * so calls through the controller run one at a time.
 */
package com.valnofen.lyt.dropcam.database;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class DropcamDBController {

	private static DropcamDBController myInstance;
	private final database db;
	private final LYT_Log log;
	
	

	/**
	 * Singleton
	 * @return singleton
	 */
	public static synchronized DropcamDBController getInstance()
	{
		if (myInstance == null)
		{
			myInstance = new DropcamDBController();
		}
		return myInstance;
	}
	private DropcamDBController()
	{
		//inizializzio il database
		db = database.getInstance();
		//inizializzo il log
		log = new LYT_Log(DropcamDBController.class);
		
	}
	
	/**
	 * Static and independent of both singletons, it removes the whole database file by name
	 * through the application context.
	 */
	public static void initData()
	{
		LytApplication.getAppContext().deleteDatabase(database.DB_NAME);
		
	}
	public long saveNewDropcam(String mCamName, String mUserName, String mPassWord, String dropcamID)
	{
		long retV;
		synchronized (this) {
			retV = db.insertDropcam( mCamName, mUserName, mPassWord, dropcamID);
		}
		return retV;
	}
	public boolean modifyDropcam(JSONObject Dropcam)
	{	
		boolean retV;
		synchronized (this) {
			retV = db.updateDropcam(Dropcam);
		}
		return retV;
	}

	public boolean deleteDropcam(int IDdropcam)
	{
		boolean retV;
		synchronized (this) {
			retV = db.deleteDropcam(IDdropcam);
		}
		return retV;

	}
	public LYT_DropcamObj getDropcam(int DropcamID)
	{
		LYT_DropcamObj retV = null;
		synchronized (this) {
			retV = db.fetchSingleDropcam(DropcamID);
		}
		return retV;
	}
	/**
	 * Matches the DropcamID text column, not the numeric row ID, and yields null when nothing
	 * matches.
	 */
	public LYT_DropcamObj getDropcamFromMacId(String DropcamID)
	{
		LYT_DropcamObj retV;
		synchronized (this) {
			retV = db.fetchSingleDropcamFromMac(DropcamID);
		}
		return retV;
	}
	/**
	 * Rows come back in ID order; an empty table gives an empty list, and a row the object
	 * constructor rejects gives null.
	 */
	public ArrayList<LYT_DropcamObj> getDropcam()
	{
		ArrayList<LYT_DropcamObj> retV = null;
		synchronized (this) {
			retV = db.fetchDropcam();
		}
		return retV;
	}
}
