/*
 * Exposes the password store through a singleton that is created lazily, takes the database
 * singleton once in its constructor, and forwards local and master password calls to it unchanged
 * under its own lock. initData is static and removes the whole database file by name, without
 * going through the held instance.
 */
package com.valnofen.lyt.password.database;

import com.valnofen.lyt.LytApplication;

public class passwordDbController{

    private static passwordDbController istanza = null;
    
    private database db;
	
	private passwordDbController()
	{
		db = database.getInstance();
	}
	
	
	public static synchronized passwordDbController getInstance()
	{
		if (istanza == null) {
			istanza = new passwordDbController();
		}
		
		return istanza;
	}
	
	
	public static synchronized void initData()
	{
		// Deleting the file drops both stored passwords; the database constructor, which inserts
		// the defaults, does not run again if that singleton already exists.
		LytApplication.getAppContext().deleteDatabase(database.DATABASE_NAME);
	}

	
	public synchronized String getLocalPassword()
	{
		return db.getLocalPassword();
	}
	
	
	public synchronized boolean setLocalPassword(String localPassword)
	{
		return db.setLocalPassword(localPassword);
	}
	
	
	// Guest password is not implemented
	public String getGuestPassword()
	{
		String guestPwd = "";
		
		return guestPwd;
	}
	
	
	// Guest password is not implemented
	public boolean setGuestPassword(String GuestPassword)
	{
		boolean r = false;
		
		return r;
	}
	
	
	// Guest password is not implemented
	public boolean verifyGuestPassword(String toTest)
	{
		boolean r = false;
		
		return r;
	}
	
	
	public synchronized String getMasterPassword()
	{
		return db.getMasterPassword();
	}
	
	
	public synchronized boolean setMasterPassword(String masterPassword)
	{
		return db.setMasterPassword(masterPassword);
	}
	
	
	public synchronized boolean verifyLocalPassword(String toTest)
	{
		return db.verifyLocalPassword(toTest);
	}
	
	
	public synchronized boolean verifyMasterPassword(String toTest)
	{
		return db.verifyMasterPassword(toTest);
	}
	
}
