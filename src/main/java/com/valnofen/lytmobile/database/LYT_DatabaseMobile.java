/*
 * Stores app shortcuts and per-user "impianti" records in one SQLite database, through a single
 * shared instance. The helper's onCreate makes only the shortcut table. Each user's impianti table
 * is named into a static field by RenameVarTable and made by CreateTables, or by RenameTable
 * renaming an older table. Every data method pairs OpenDB with closeDB, which count callers and
 * close the connection only when the count reaches zero. Shortcut device settings are stored as
 * JSON text and rebuilt into device and action objects on read.
 */
package com.valnofen.lytmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lytmobile.obj.LYTMobileShortcutObj;
import com.valnofen.lytmobile.obj.LYT_MobileDeviceActionComboObj;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one SQLiteOpenHelper and one SQLiteDatabase handle that all calls reuse; the private
 * constructor means the instance comes only from getInstance.
 */
public class LYT_DatabaseMobile{
	
	/**
	 * Set only by getInstance and never cleared here, so the first context passed stays in use.
	 */
	private static LYT_DatabaseMobile instance = null;
	/**
	 * SQLiteOpenHelper calls onUpgrade when a stored file has a lower version; that hook does
	 * nothing here, so existing tables keep their schema.
	 */
	private static final int DB_VERSION = 2; 	 
	private static final String LYT_MOBILE_DB_NAME = "lyt_mobile_database.db";
	public static final String LYT_MOBILE_IMPIANTI_TABLE = "LYT_MOBILE_IMPIANTI_TABLE_";
	/**
	 * Static, so every thread shares one value, which is whatever the latest RenameVarTable call
	 * set; it is empty until the first impianti call.
	 */
	public static String LYT_MOBILE_IMPIANTI_TABLE_NEW = "";
	public static final String LYT_MOBILE_SHORTCUT_TABLE = "LYT_MOBILE_SHORTCUT_TABLE";
	private Context mContext;
	/**
	 * Null until the first OpenDB; after closeDB it stays set but closed, which OpenDB detects
	 * through isDBOpen.
	 */
	private SQLiteDatabase mDB;
    private DBHelper mDBHelper;
    /** the calls that use the database now, from any thread: the last one to end closes it */
    private int mUsers = 0;
    
    
	/**
	 * Rebuilds each shortcut for one central, ordered by _id, from its JSON config: devID and
	 * devType give a device, and an optional devAction adds one capability. A row whose JSON fails
	 * to parse is skipped after its stack trace prints, so the list can be shorter than the
	 * matching row count; no match gives an empty list.
	 */
	public ArrayList<LYTMobileShortcutObj> GetAllShortcuts(String CentralIdentifier)
	{
		this.OpenDB();
		
		ArrayList<LYTMobileShortcutObj> retVal = new ArrayList<LYTMobileShortcutObj>();
		Cursor cursor = mDB.query(LYT_MOBILE_SHORTCUT_TABLE, null,LYT_MOBILE_SHORTCUT_TABLE_COLUMN.CentralIdentifier +" = ?", new String [] {CentralIdentifier},null, null, LYT_MOBILE_SHORTCUT_TABLE_COLUMN._id);
		int __idColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_SHORTCUT_TABLE_COLUMN._id);
	    int ShortcutConfigColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_SHORTCUT_TABLE_COLUMN.ShortcutConfig);
	    int ShortcutExtraInfoColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_SHORTCUT_TABLE_COLUMN.ShortcutExtraInfo);
	    int CentralIdentifierIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_SHORTCUT_TABLE_COLUMN.CentralIdentifier);
	    
	    
	    // On an empty cursor moveToFirst fails and isAfterLast is already true, so the body never
	    // runs.
	    for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
	    {	    	
	    	LYTMobileShortcutObj tmpLYTMobileShortcutObj = new LYTMobileShortcutObj();
	    	
	    	tmpLYTMobileShortcutObj.setDB_id(cursor.getInt(__idColumnIndex));
	    	
	    	try {
				// devID and devType are required: getInt throws JSONException when either is
				// missing, and the catch below drops the whole row.
				JSONObject dataJson = new JSONObject(cursor.getString(ShortcutConfigColumnIndex));
				int devID = dataJson.getInt("devID");
				int devTypeID = dataJson.getInt("devType");
				
				String actionStr = "";
				// isNull is true both for an absent key and for JSON null. Example:
				// {"devID":5,"devType":2} yields a device with ID 5 and no action.
				if(dataJson.isNull("devAction") == false)
				{
					actionStr = dataJson.getString("devAction");
				}
				
				LYT_EntitySuperObj tmpDeviceSuperObj = new LYT_ZWDeviceObj();
				// The stored integer is turned back into an entity type by getLYTtype; only type
				// and ID are set on the device object.
				tmpDeviceSuperObj.setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(devTypeID));
				tmpDeviceSuperObj.setID(devID);
				
				LYT_MobileDeviceActionComboObj tmpLYT_MobileDeviceActionComboObj = new LYT_MobileDeviceActionComboObj();
				tmpLYT_MobileDeviceActionComboObj.setDeviceObj(tmpDeviceSuperObj);
				tmpLYTMobileShortcutObj.setLYT_MobileDeviceActionComboObj(tmpLYT_MobileDeviceActionComboObj);
				
				if(TextUtils.isEmpty(actionStr) == false)
				{
					// devAction holds JSON text that is parsed a second time as its own object; a
					// parse failure here also drops the row.
					LYT_CapabilityObj ActionObj = new LYT_CapabilityObj(new JSONObject(actionStr));
					tmpLYT_MobileDeviceActionComboObj.appendAction(ActionObj);
				}
				
				tmpLYTMobileShortcutObj.setExtraInfo(cursor.getString(ShortcutExtraInfoColumnIndex));
				tmpLYTMobileShortcutObj.setCentralIdentifier(cursor.getString(CentralIdentifierIndex));
				
				// The row is added only after every parse step succeeds.
				retVal.add(tmpLYTMobileShortcutObj);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    // The cursor is closed before closeDB, so the connection never closes under an open
	    // cursor.
	    cursor.close();
	    closeDB();
		
		return retVal;
	}
	
	/**
	 * Matches on getDB_id, so the object must carry the ID set by insert or by GetAllShortcuts;
	 * returns false when no row has that ID.
	 */
	public boolean updateLYTMobileShortcutObj(LYTMobileShortcutObj mLYTMobileShortcutObj)
	{
		this.OpenDB();
		ContentValues values = buildContentValuesFromLYTMobileShortcutObj(mLYTMobileShortcutObj);
		int i = mDB.update(LYT_MOBILE_SHORTCUT_TABLE, values, LYT_MOBILE_SHORTCUT_TABLE_COLUMN._id + " = ?",new String[]{String.valueOf(mLYTMobileShortcutObj.getDB_id())});
		this.closeDB();
		return i>0;
	}
	
	public boolean deleteLYTMobileShortcutObj(LYTMobileShortcutObj mLYTMobileShortcutObj)
	{
		this.OpenDB();
		int i = mDB.delete(LYT_MOBILE_SHORTCUT_TABLE, LYT_MOBILE_SHORTCUT_TABLE_COLUMN._id + " = ?" , new String[]{String.valueOf(mLYTMobileShortcutObj.getDB_id())});
		this.closeDB();
		return (i>0);
	}
	
	/**
	 * A null where clause deletes every shortcut, across all centrals.
	 */
	public void deleteAllShortcuts()
	{
		this.OpenDB();
		mDB.delete(LYT_MOBILE_SHORTCUT_TABLE, null , null);
		this.closeDB();	
	}
	
	/**
	 * SQLiteDatabase.insert returns -1 on failure and the new row ID otherwise; on success that ID
	 * is written back into the object.
	 */
	public boolean insertLYTMobileShortcutObj(LYTMobileShortcutObj mLYTMobileShortcutObj)
	{
		this.OpenDB();
		ContentValues values = buildContentValuesFromLYTMobileShortcutObj(mLYTMobileShortcutObj);
		long i = mDB.insert(LYT_MOBILE_SHORTCUT_TABLE, null, values);
		this.closeDB();
		
		boolean retVal = false;
		
		if(i>-1)
		{
			retVal = true;
			// The long row ID is narrowed to int.
			mLYTMobileShortcutObj.setDB_id((int)i);
		}
		
		return retVal;
	}
	
	// get the DAO (singleton pattern)
    public static synchronized LYT_DatabaseMobile getInstance(Context ctx)
    {
        // The method is synchronized, so threads racing on the first call still create a single
        // instance.
        if (instance == null)
        {
            instance = new LYT_DatabaseMobile(ctx);
        }
      
        return instance;
    }
 

    private LYT_DatabaseMobile(Context ctx)
    {
        mContext = ctx;
        // A null factory gives default cursors; the helper does no disk work until
        // getWritableDatabase.
        mDBHelper = new DBHelper(mContext, LYT_MOBILE_DB_NAME, null, DB_VERSION);
        
    }
 
    /**
     * Counts the caller before opening, and shares its monitor with closeDB, so counting and the
     * open or close step never interleave. getWritableDatabase creates the file on first use,
     * which runs onCreate.
     */
    private synchronized void OpenDB()
    {
    	mUsers++;
    	// mDB is tested for null first, so isDBOpen never runs on a null handle.
    	if(mDB == null || this.isDBOpen() == false)
        {
    		mDB = mDBHelper.getWritableDatabase();//open or create        	
        }
    }
    
    /**
     * Each OpenDB must be matched by exactly one closeDB. Example: A opens (1), B opens (2), A
     * closes (1, stays open), B closes (0, closed).
     */
    private synchronized void closeDB()
    {
    	if(--mUsers > 0) return;
    	// Both the database and the helper close; the next OpenDB reopens through
    	// getWritableDatabase.
    	mDB.close();    	
    	mDBHelper.close();    
    }
    
    /**
     * Reads mDB directly, so it needs OpenDB to have run at least once.
     */
    public boolean isDBOpen()
    {
    	return mDB.isOpen();
    }
    
    /**
     * database helper inner class
     */
	private class DBHelper extends SQLiteOpenHelper
	{
	  public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	  {
	     super(context, name, factory, version);
	  }
  
	  /**
	   * Runs only when the database file is first created, so only the shortcut table comes from
	   * here.
	   */
	  @Override
	  public void onCreate(SQLiteDatabase db)
	  {    
		  OnCreateBD(db);
	  }

      /**
       * Empty: a version change leaves every table unchanged.
       */
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
      {      
    	 
      }
    }
	
    /**
     * Column names for each per-user impianti table; they must match the CREATE statement in
     * CreateTables.
     */
    public static class LYT_MOBILE_IMPIANTI_TABLE_COLUMN
    {
    	public static final String _id = "_id";
    	public static final String ImpiantiName = "impiantiName";
    	public static final String ImpiantiUsername = "impiantiUsername";
    	public static final String ImpiantiPwd = "impiantiPwd";    	
    	public static final String ImpiantiType = "impiantiType";
    	public static final String	ImpiantiIP = "impiantiIP";
    	public static final String ImpiantiPort = "impiantiPort";    	
    	public static final String ImpiantiMACaddr = "impiantiMACaddr";
    	public static final String ImpiantiExtraInfo = "impiantiExtraInfo";
    	public static final String	ImpiantiValidation = "impiantiValidation";   
    }
    
    /**
     * Column names matching CREATE_LYT_MOBILE_SHORTCUT_TABLE_STR.
     */
    public static class LYT_MOBILE_SHORTCUT_TABLE_COLUMN
    {
    	public static final String _id = "_id";
    	public static final String ShortcutConfig = "shortcutConfig";
    	public static final String ShortcutExtraInfo = "shortcutExtraInfo";
    	public static final String CentralIdentifier = "centralIdentifier";
    }
    
    /**
     * Empties the user's impianti table but keeps the table itself.
     */
    public void deleteAllImpianti(String UserName)
    {    	 
    	// The table name must be set before the query below, since the query reads the shared
    	// static field.
    	RenameVarTable(UserName);
    	this.OpenDB();
    	mDB.delete(LYT_MOBILE_IMPIANTI_TABLE_NEW, null , null);
    	this.closeDB();
    }

    public boolean deleteLocalImpianti(LYTMobileImpiantiObj mLYTMobileImpiantiObj,String UserName)
    {
        RenameVarTable(UserName);
    	this.OpenDB();
    	int i = mDB.delete(LYT_MOBILE_IMPIANTI_TABLE_NEW, LYT_MOBILE_IMPIANTI_TABLE_COLUMN._id + " = ?",new String[]{String.valueOf(mLYTMobileImpiantiObj.getImpiantiDB_ID())});
    	this.closeDB();    	
    	return (i>0);
	}   
    
    /**
     * Removes only rows whose type equals the remote typeID, so local rows remain; true if at
     * least one row went.
     */
    public boolean deleteAllRemoteImpianti(String UserName)
    {    	
      RenameVarTable(UserName);
    	this.OpenDB();
    	int i = mDB.delete(LYT_MOBILE_IMPIANTI_TABLE_NEW, LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiType + " = ?",new String[]{String.valueOf(LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_REMOTE.typeID)});
    	this.closeDB();
    	return (i>0);
    }  
    
    /**
     * Local entries are only updated, while remote entries are updated or inserted; any other type
     * returns false without touching the database.
     */
    public boolean updateImpianti(LYTMobileImpiantiObj mLYTMobileImpiantiObj,String UserName)
    {
    	if(mLYTMobileImpiantiObj.getImpiantiType() == LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_LOCAL)
    	{
    		return updateLocalImpianti(mLYTMobileImpiantiObj,UserName);
    	}
    	else if(mLYTMobileImpiantiObj.getImpiantiType() == LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_REMOTE)
    	{
    		return updateRemoteImpianti(mLYTMobileImpiantiObj,UserName);
    	}
    	
    	return false;
    }
    
    /**
     * Updates the row with the object's DB ID, or inserts a new row when none matched, then writes
     * the new ID back.
     */
    private boolean updateRemoteImpianti(LYTMobileImpiantiObj mLYTMobileImpiantiObj,String UserName)
    {

        RenameVarTable(UserName);
    	this.OpenDB();
    	ContentValues values = buildContentValuesFromImpiantiObj(mLYTMobileImpiantiObj);
    	int i = mDB.update(LYT_MOBILE_IMPIANTI_TABLE_NEW, values, LYT_MOBILE_IMPIANTI_TABLE_COLUMN._id + " = ?",new String[]{String.valueOf(mLYTMobileImpiantiObj.getImpiantiDB_ID())});
    	boolean retVal = false;
    	if(i>0)
    	{
    		retVal = true;
    		// closeDB runs once in each branch, so the user count drops exactly once.
    		this.closeDB();
    	}
    	else
    	{//non presente in database: bisogna aggiungerlo
    		// The values carry no _id, so autoincrement gives the row a fresh ID rather than the
    		// one searched for.
    		long w = mDB.insert(LYT_MOBILE_IMPIANTI_TABLE_NEW, null, values);
    		this.closeDB();
    		
    		
    		if(w>-1)
    		{
    			retVal = true;
    			mLYTMobileImpiantiObj.setImpiantiDB_ID((int)w);
    		}
    	}
    	
    	
    	return (retVal);
    }
    
    /**
     * Update only: returns false when no row has the object's DB ID.
     */
    private boolean updateLocalImpianti(LYTMobileImpiantiObj mLYTMobileImpiantiObj,String UserName)
    {
        RenameVarTable(UserName);
    	this.OpenDB();
    	ContentValues values = buildContentValuesFromImpiantiObj(mLYTMobileImpiantiObj);
    	int i = mDB.update(LYT_MOBILE_IMPIANTI_TABLE_NEW, values, LYT_MOBILE_IMPIANTI_TABLE_COLUMN._id + " = ?",new String[]{String.valueOf(mLYTMobileImpiantiObj.getImpiantiDB_ID())});
    	this.closeDB();
    	return (i>0);
    }
    
    /**
     * Same flow as insertLYTMobileShortcutObj: -1 means failure, otherwise the new row ID goes
     * back into the object.
     */
    public boolean insertImpianti(LYTMobileImpiantiObj mLYTMobileImpiantiObj,String UserName)
    {
        RenameVarTable(UserName);
    	this.OpenDB();
    	ContentValues values = buildContentValuesFromImpiantiObj(mLYTMobileImpiantiObj);
    	long i = mDB.insert(LYT_MOBILE_IMPIANTI_TABLE_NEW, null, values);
    	this.closeDB();
    	
    	boolean retVal = false;
    	
    	if(i>-1)
    	{
    		retVal = true;
    		mLYTMobileImpiantiObj.setImpiantiDB_ID((int)i);
    	}
    	
    	return retVal;  
    	
    }
    
    /**
     * aggiorna le password degli impianti e cancella gli impianti non più validi
     * @param RemoteImpiantiList
     */
	public void ProcessRemoteImpianti(ArrayList<LYTMobileImpiantiObj> RemoteImpiantiList,String UserName)
	{		
	    // Matches each stored remote row against the incoming list by extra info, first match
	    // winning: a matched list item receives the stored password and DB ID, and an unmatched
	    // row is deleted. Example: rows "A","B" and list "A","C" give A its password and ID,
	    // delete B, and leave C with no ID.
	    RenameVarTable(UserName);
    	this.OpenDB();
		
		Cursor cursor = mDB.query(LYT_MOBILE_IMPIANTI_TABLE_NEW, null,LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiType +" = ?", new String [] {String.valueOf(LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_REMOTE.typeID)},null, null, LYT_MOBILE_IMPIANTI_TABLE_COLUMN._id);
		int __idColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN._id);
	    int ImpiantiPwdColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiPwd);
	    int ImpiantiExtraColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiExtraInfo);
	    
	    
	    for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
	    {	    	
	    	String extra_info = cursor.getString(ImpiantiExtraColumnIndex);
	    	String LytPwdInDB = cursor.getString(ImpiantiPwdColumnIndex);
	    	int idInDB = cursor.getInt(__idColumnIndex);
	    	
	    	boolean deleteFromDB = true;
	    	
	    	for( int i=0;i< RemoteImpiantiList.size();i++)
	    	{	    		
	    		LYTMobileImpiantiObj tmpLYTMobileImpiantiObj = RemoteImpiantiList.get(i);
	    		
	    		// A stored row with null extra info never matches, since equals(null) is false, so
	    		// that row is deleted.
	    		if(tmpLYTMobileImpiantiObj.getExtraInfo().equals(extra_info) == true)
	    		{
	    			deleteFromDB = false;
	    			tmpLYTMobileImpiantiObj.setImpiantiPassword(LytPwdInDB);
	    			tmpLYTMobileImpiantiObj.setImpiantiDB_ID(idInDB);
	    			break;
	    		}
	    	}
	    	
	    	if(deleteFromDB == true)
	    	{
	    	    mDB.delete(LYT_MOBILE_IMPIANTI_TABLE_NEW, LYT_MOBILE_IMPIANTI_TABLE_COLUMN._id + " = ?",new String[]{""+idInDB});	    		
	    	}
	    }
	    
	    cursor.close();
	    closeDB();
		
		return;
		

	}
    
    
	public ArrayList<LYTMobileImpiantiObj> getAllLYTMobileLocalImpianti(String UserName)
	{
		RenameVarTable(UserName);
		this.OpenDB();
		
		ArrayList<LYTMobileImpiantiObj> retVal = new ArrayList<LYTMobileImpiantiObj>();
		// "==" is equality in SQLite, the same as "="; only local rows are returned, ordered by
		// _id.
		Cursor cursor = mDB.query(LYT_MOBILE_IMPIANTI_TABLE_NEW, null,LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiType +" == ?", new String [] {String.valueOf(LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_LOCAL.typeID)},null, null, LYT_MOBILE_IMPIANTI_TABLE_COLUMN._id);
		int __idColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN._id);
	    int ImpiantiNameColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiName);
	    int ImpiantiPwdColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiPwd);
	    int ImpiantiUserNameColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiUsername);
	    int ImpiantiTypeColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiType);
	    int ImpiantiIPIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiIP);
	    int ImpiantiPortIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiPort);
	    int ImpiantiValidationColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiValidation);
	    int ImpiantiMACaddrColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiMACaddr);
	    int ImpiantiExtraColumnIndex = cursor.getColumnIndexOrThrow(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiExtraInfo);
	    
	    
	    for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
	    {
	    	// Arguments follow the constructor's order (id, name, IP, port, password, username,
	    	// type, validation, extra info, MAC), not the column order.
	    	LYTMobileImpiantiObj tmpLYTMobileImpiantiObj = new LYTMobileImpiantiObj(cursor.getInt(__idColumnIndex), cursor.getString(ImpiantiNameColumnIndex), cursor.getString(ImpiantiIPIndex), cursor.getInt(ImpiantiPortIndex),cursor.getString(ImpiantiPwdColumnIndex),cursor.getString(ImpiantiUserNameColumnIndex),cursor.getInt(ImpiantiTypeColumnIndex),cursor.getString(ImpiantiValidationColumnIndex), cursor.getString(ImpiantiExtraColumnIndex),cursor.getString(ImpiantiMACaddrColumnIndex));
	    	
	    	retVal.add(tmpLYTMobileImpiantiObj);
	    }
	    
	    cursor.close();
	    closeDB();
		
		return retVal;
	}
	
	/**
	 * _id is left out, so insert gets an autoincrement ID and update never changes the key.
	 */
	private ContentValues buildContentValuesFromLYTMobileShortcutObj(LYTMobileShortcutObj mLYTMobileShortcutObj)
	{
		ContentValues values = new ContentValues();
		
		// GetAllShortcuts reads back the devID, devType and devAction keys from this string.
		values.put(LYT_MOBILE_SHORTCUT_TABLE_COLUMN.ShortcutConfig,mLYTMobileShortcutObj.ConfigToJSONString());
		values.put(LYT_MOBILE_SHORTCUT_TABLE_COLUMN.CentralIdentifier,mLYTMobileShortcutObj.getCentralIdentifier());
		values.put(LYT_MOBILE_SHORTCUT_TABLE_COLUMN.ShortcutExtraInfo,mLYTMobileShortcutObj.getExtraInfo());
		    	
	    return values;
	}
	
	private ContentValues buildContentValuesFromImpiantiObj(LYTMobileImpiantiObj mLYTMobileImpiantiObj)
	{
		ContentValues values = new ContentValues();
		
		values.put(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiName,mLYTMobileImpiantiObj.getImpiantiName());
		values.put(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiPwd,mLYTMobileImpiantiObj.getImpiantiPassword());
		values.put(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiUsername,mLYTMobileImpiantiObj.getImpiantiUserName());
		// The enum's typeID is stored as an integer, the value the remote and local filters
		// compare against.
		values.put(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiType,mLYTMobileImpiantiObj.getImpiantiType().typeID);
		values.put(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiIP,mLYTMobileImpiantiObj.getImpiantiIP());
		values.put(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiPort,mLYTMobileImpiantiObj.getImpiantiPort());
		values.put(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiMACaddr,mLYTMobileImpiantiObj.getMACaddr());
		
		// The boolean is stored as "1" or "0" in an integer column.
		if(mLYTMobileImpiantiObj.getImpiantiValidation() == true)
		{
			values.put(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiValidation,"1");
		}
		else
		{
			values.put(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiValidation,"0");
		}
		
		values.put(LYT_MOBILE_IMPIANTI_TABLE_COLUMN.ImpiantiExtraInfo,mLYTMobileImpiantiObj.getExtraInfo());
	    
	    return values;
	}
    
    /**
     * IF NOT EXISTS makes the statement harmless if the table already exists.
     */
    private static final String CREATE_LYT_MOBILE_SHORTCUT_TABLE_STR = "CREATE TABLE IF NOT EXISTS LYT_MOBILE_SHORTCUT_TABLE(" +                
    "_id integer primary key autoincrement," +
    "shortcutConfig text, " +
    "centralIdentifier text, " +
    "shortcutExtraInfo text )";
    
    private void OnCreateBD(SQLiteDatabase db)
    {
		  db.execSQL(CREATE_LYT_MOBILE_SHORTCUT_TABLE_STR);
    }
 
    /**
     * Creates the user's impianti table if it is absent; for a new user this, or RenameTable, must
     * run before the other impianti methods, whose queries otherwise fail on a missing table.
     */
    public void CreateTables(String UserName)
    {
        RenameVarTable(UserName);
    	this.OpenDB();
    	// impiantiName is not null, so inserting a null name fails and insert returns -1.
    	String q="CREATE TABLE if not exists "+LYT_MOBILE_IMPIANTI_TABLE_NEW+"(" +
    			"_id integer primary key autoincrement," +
    			"impiantiName text not null, " +
    			"impiantiIP text, " +
    			"impiantiPort integer, " +
    			"impiantiPwd text, " +
    			"impiantiUsername text, " +
    			"impiantiType integer, " +
    			"impiantiValidation integer, " +
    			"impiantiMACaddr text, " +
                "impiantiExtraInfo text )";
    	
    	mDB.execSQL(q);
    	
    	this.closeDB();
    	
    }
    /**
     * Renames an existing unsuffixed impianti table to the current user's name; returns false when
     * SQLite raises an SQLException, such as a missing source or an existing target.
     */
    public boolean RenameTable(String UserName)
    {
        RenameVarTable(UserName);
        boolean ok=true;
        this.OpenDB();
        String q;
        try{
        // The source name is written literally, without the trailing underscore the per-user names
        // use.
        q="ALTER TABLE  LYT_MOBILE_IMPIANTI_TABLE RENAME TO "+LYT_MOBILE_IMPIANTI_TABLE_NEW;
        mDB.execSQL(q);
        this.closeDB();
        }catch(SQLException e){
            ok=false;
        }

        return ok;
    }
    /**
     * Sets the per-user impianti table name. Every impianti method calls this first, so the name
     * always follows the UserName passed to that call. The name is wrapped in single quotes so SQL reads it as
     * one identifier. Example: user "bob" gives 'LYT_MOBILE_IMPIANTI_TABLE_bob'.
     */
    private void RenameVarTable(String UserName)
    {
        // quote the user name as a SQL identifier, doubling embedded quotes
        LYT_MOBILE_IMPIANTI_TABLE_NEW = "\'LYT_MOBILE_IMPIANTI_TABLE_"+String.valueOf(UserName).replace("'", "''")+"\'";
    }
}
