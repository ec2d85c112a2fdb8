/*
 * Keeps the stored Foscam cameras in one SQLite table and turns its rows into LYT_FoscamObj
 * objects. A lazily created singleton opens a writable handle in its constructor and keeps it in a
 * static field. Each public operation first calls openDB to reopen that handle if it was closed,
 * runs its query, insert, update or delete, and on its normal path closes the handle again. All
 * public operations are synchronized on the one instance, so they never overlap on the shared
 * handle. The table is created through onCreate and updateDatabase the first time the file is
 * opened.
 */
package com.valnofen.lyt.foscam.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite helper holding the table of stored Foscam cameras.
 */

public class database extends SQLiteOpenHelper
{

    // in die DB eingetragener Name
    public static final String DB_NAME = "DB_lyt_Foscam.db";

    // Name der Tabelle
    private static final String LYT_Foscam_TABLE_NAME = "Foscams";

    // aktuelle DB Version
    private static final int DB_VERSION = 1;
    
    /**
     * ID is the autoincrement row key used by deleteFoscam, updateFoscam and fetchSingleFoscam;
     * Foscam_ID is the separate text identifier matched by insertFoscam and
     * fetchSingleFoscamFromMac.
     */
    public static final String ID = "ID" ;
    public static final String Foscam_ID = "FoscamID" ;
    public static final String CamName = "CamName" ;
    public static final String Url = "Url" ;
    public static final String Port = "Port" ;
    public static final String UserName = "UserName" ;
    public static final String Password = "Password" ;

    /**
     * IF NOT EXISTS lets this statement run again without error. Every column except ID is text
     * not null, so an insert with any null value is rejected and SQLiteDatabase.insert returns -1.
     */
    private final static String CREATE_LYT_FoscamS_TABLE_STR = 
    		"CREATE TABLE IF NOT EXISTS " +LYT_Foscam_TABLE_NAME+ " ("
            + ID+" integer primary key autoincrement, "
    		+ Foscam_ID  + " text not null, "
    		+ CamName+" text not null, "
            + Url + " text not null, " 
    		+ Port  + " text not null, "
    		+ UserName  + " text not null, "
    		+ Password+" text not null " +");";

    private static database myInstance;
    /**
     * This shared handle has the same name as the class. Every method reads and replaces it, and
     * deleteDB sets it to null.
     */
    private static SQLiteDatabase database  = null;
    
    private LYT_Log l;


    public static final synchronized database getInstance()
    {
        if( myInstance == null )
            myInstance = new database();
        return myInstance;
    }



    /**
     * The private constructor means the only way in is getInstance. It reads the application
     * context from LytApplication, so that context must already exist.
     */
    private database()
    {
		// constructor for init db
        super( LytApplication.getAppContext(), DB_NAME, null, DB_VERSION );

        // Calling getWritableDatabase here makes SQLiteOpenHelper run onCreate on a fresh file, so
        // the table exists before the first operation.
        l = new LYT_Log(this.getClass());
        
        // init global database object
        database = getWritableDatabase();
    }



    /**
     * Before any database operation is done, this function reopens
     * the global database object if it was closed.
     */
    private  synchronized void openDB()
    {
        // Each operation closes the handle when it ends, so the next call gets a new one from
        // getWritableDatabase here.
        if( ! database.isOpen() )
            database = getWritableDatabase();
             
    }
    
    /**
     * Passing a null where clause deletes every row. The shared handle is then dropped, so the
     * field is null afterwards.
     */
    private  synchronized void deleteDB()
    {
        if( database == null )
            openDB();
        database.delete( LYT_Foscam_TABLE_NAME, null, null );
        database.releaseMemory();
        database = null;
    }
    
    /**
     * Removes every row the same way as deleteDB but keeps the handle.
     */
    private  synchronized void clearDB()
    {
        if( database == null )
            openDB();
        database.delete( LYT_Foscam_TABLE_NAME, null, null );
        
    }


    /**
     * Looks up foscamID first and inserts only when no row matches. If a row already exists,
     * nothing in it changes. For example, two calls with the same foscamID and different names
     * keep the first name, and both return true.
     */
    public synchronized boolean insertFoscam( String mCamName, String mURL, String mUserName, String mPassWord, String mPort, String foscamID )
    {
        boolean isAdded = false;
        openDB();
        String selectNodeIDstr = Foscam_ID + " == ?";

        try
        {
            // String.valueOf on a null foscamID yields the text "null", so the lookup then matches
            // that text.
            Cursor c = database.query( LYT_Foscam_TABLE_NAME, null, selectNodeIDstr, new String[]
                    { String.valueOf( foscamID ) }, null, null, null );

            if( !c.moveToNext() )
            {
                ContentValues values = new ContentValues();
                values.put( Foscam_ID, foscamID );
                values.put( CamName, mCamName );
                values.put( Url, mURL );
                values.put( Port, mPort );
                values.put( UserName, mUserName );
                values.put( Password, mPassWord );

                // Insert returns -1 on failure, for example when one of the values is null, which
                // breaks a not null column.
                if( database.insert( LYT_Foscam_TABLE_NAME, null, values ) != -1 )
                    isAdded = true;
            }
            else
            {
                // an already stored camera counts as added
                l.print( LytApplication.getAppContext().getString( R.string.device_added_already ) );
                isAdded = true;
            }
            // An SQLiteException from the query or the insert skips both closes and returns
            // isAdded as false.
            c.close();
            database.close();
        }
        catch( SQLiteException e )
        {
            l.print( "SQLiteException: " + e.getMessage() );
        }
        return isAdded;
    }


    public synchronized boolean deleteFoscam( int FoscamID )
    {
        openDB();
        // Matches the row key. The result is true only when exactly one row was removed; an
        // unknown ID removes 0 rows and gives false.
        int res = database.delete( LYT_Foscam_TABLE_NAME, ID + "='" + FoscamID + "'", null );
        database.close();
        return res == 1 ;
    }

    /**
     * Validates the JSON before touching the database. A null object, an exception from the
     * LYT_FoscamObj constructor or a failed checkLogicalJSON returns false without opening the
     * handle.
     */
    public synchronized boolean updateFoscam( JSONObject Foscam )
    {
        if( Foscam == null )
        {
            l.print( "The JSONObject Foscam is null!" );
            return false;
        }
        LYT_FoscamObj f;
        try
        {
            f = new LYT_FoscamObj( Foscam );
            if( !f.checkLogicalJSON() )
            {
                return false;
            }
        }
        catch( IllegalArgumentException e )
        {
            l.print( "IllegalArgumentException: " + e.getMessage() );
            return false;
        }
        catch( JSONException e )
        {
            l.print( "JSONException: " + e.getMessage() );
            return false;
        }

        ContentValues cv = new ContentValues();
        cv.put( ID, f.getmDbID() );
        cv.put( CamName, f.getmCamName() );
        cv.put( Url, f.getmURL() );
        cv.put( Port, f.getmPort() );
        cv.put( UserName, f.getmUserName() );
        cv.put( Password, f.getmPassWord() );
        // The FoscamID column is written only when the object's value is not an empty string;
        // otherwise the stored identifier stays.
        if( !"".equals( f.getFoscamID() ) )
            cv.put( Foscam_ID, f.getFoscamID() );
        openDB();
        // Matches on the row key taken from the object. The result is true only when exactly one
        // row changed, so an ID that is not in the table gives false.
        int res = database.update( LYT_Foscam_TABLE_NAME, cv, ID + "=?", new String[]
        { String.valueOf( f.getmDbID() ) } );
        database.close();
        return res == 1 ;
    }

    /**
     * Returns null when no row has this key, or when the LYT_FoscamObj constructor rejects the
     * stored values. In both cases the cursor and the handle are closed first.
     */
    public synchronized LYT_FoscamObj fetchSingleFoscam( int FoscamID )
    {

        int camId , IDColumnIndex , foscamIDColumnIndex , nameColumnIndex , UrlColumnIndex , portColumnIndex ,
        		UserNameColumnIndex ,  passwordColumnIndex ;
        String camName , camUrl, camUsername , camPassword , camPort , camFoscamId ;
        openDB();
        Cursor c = database.query( LYT_Foscam_TABLE_NAME, null, ID + "=?", new String[]
                { String.valueOf( FoscamID ) }, null, null, ID );

        if( !c.moveToFirst() )
        {
            c.close();
            database.close();
            return null;
        }

        IDColumnIndex = c.getColumnIndexOrThrow( ID );
        foscamIDColumnIndex = c.getColumnIndexOrThrow( Foscam_ID );
        nameColumnIndex = c.getColumnIndexOrThrow( CamName );
        UrlColumnIndex = c.getColumnIndexOrThrow( Url );
        portColumnIndex = c.getColumnIndexOrThrow( Port );
        UserNameColumnIndex = c.getColumnIndexOrThrow( UserName );
        passwordColumnIndex = c.getColumnIndexOrThrow( Password );

        camName = c.getString( nameColumnIndex );
        camUrl = c.getString( UrlColumnIndex);
        camUsername = c.getString( UserNameColumnIndex );
        camPassword = c.getString( passwordColumnIndex );
        camPort = c.getString( portColumnIndex );
        camFoscamId = c.getString( foscamIDColumnIndex );
        camId = c.getInt( IDColumnIndex );

        LYT_FoscamObj obj;
        try
        {
            obj = new LYT_FoscamObj( camName, camUrl, camUsername, camPassword, camPort, camFoscamId, camId );
        }
        catch( IllegalArgumentException | JSONException e )
        {
            c.close();
            database.close();
            return null;
        }
        c.close();
        database.close();
        return obj;
    }

    /**
     * insertFoscam never adds a second row with the same FoscamID, so this normally finds at most
     * one row. With no ordering given, any duplicate rows would leave the first cursor row as the
     * result.
     */
    public synchronized LYT_FoscamObj fetchSingleFoscamFromMac( String foscamID )
    {
        int camId , IDColumnIndex , foscamIDColumnIndex , nameColumnIndex , UrlColumnIndex , portColumnIndex ,
        		UserNameColumnIndex ,  passwordColumnIndex ;
        String camName , camUrl , camUsername , camPassword , camPort , camFoscamId ;
        openDB();
        String selectNodeIDstr = Foscam_ID + " == ?";
        Cursor c = database.query( LYT_Foscam_TABLE_NAME, null, selectNodeIDstr, new String[]
                { String.valueOf( foscamID ) }, null, null, null );

        if( !c.moveToFirst() )
        {
            c.close();
            database.close();
            return null;
        }

        IDColumnIndex = c.getColumnIndexOrThrow( ID );
        foscamIDColumnIndex = c.getColumnIndexOrThrow( Foscam_ID );
        nameColumnIndex = c.getColumnIndexOrThrow( CamName );
        UrlColumnIndex = c.getColumnIndexOrThrow( Url );
        portColumnIndex = c.getColumnIndexOrThrow( Port );
        UserNameColumnIndex = c.getColumnIndexOrThrow( UserName );
        passwordColumnIndex = c.getColumnIndexOrThrow( Password );

        camName = c.getString( nameColumnIndex );
        camUrl = c.getString( UrlColumnIndex);
        camUsername = c.getString( UserNameColumnIndex );
        camPassword = c.getString( passwordColumnIndex );
        camPort = c.getString( portColumnIndex );
        camFoscamId = c.getString( foscamIDColumnIndex );
        camId = c.getInt( IDColumnIndex );

        LYT_FoscamObj obj;
        try
        {
            obj = new LYT_FoscamObj( camName, camUrl, camUsername, camPassword, camPort, camFoscamId, camId );
        }
        catch( IllegalArgumentException | JSONException e )
        {
            c.close();
            database.close();
            return null;
        }
        c.close();
        database.close();
        return obj;
    }

    /**
     * Rows are read in ID order. No rows gives an empty list; a row whose values make the
     * constructor throw makes the whole call return null. Callers must handle both cases.
     */
    public synchronized ArrayList<LYT_FoscamObj> fetchFoscams()
    {
        ArrayList<LYT_FoscamObj> retV = new ArrayList<LYT_FoscamObj>();
        int camId , IDColumnIndex , foscamIDColumnIndex , nameColumnIndex , UrlColumnIndex , portColumnIndex ,
        		UserNameColumnIndex , passwordColumnIndex ;
        String camName , camUrl , camUsername , camPassword , camPort , camFoscamId ;

        openDB();

        Cursor c = database.query( LYT_Foscam_TABLE_NAME, null, null, null, null, null, ID );

        if( !c.moveToFirst() )
        {
            c.close();
            database.close();
            return retV;
        }
        else
        {
            // The loop runs once per row and moves the cursor at the end of each pass, so the
            // first pass reads the row that moveToFirst selected.
            int size = c.getCount();

            IDColumnIndex = c.getColumnIndexOrThrow( ID );
            foscamIDColumnIndex = c.getColumnIndexOrThrow( Foscam_ID );
            nameColumnIndex = c.getColumnIndexOrThrow( CamName );
            UrlColumnIndex = c.getColumnIndexOrThrow( Url );
            portColumnIndex = c.getColumnIndexOrThrow( Port );
            UserNameColumnIndex = c.getColumnIndexOrThrow( UserName );
            passwordColumnIndex = c.getColumnIndexOrThrow( Password );
            
            for( int i = 0; i < size; i++ )
            {
                camName = c.getString( nameColumnIndex );
                camUrl = c.getString( UrlColumnIndex);
                camUsername = c.getString( UserNameColumnIndex );
                camPassword = c.getString( passwordColumnIndex );
                camPort = c.getString( portColumnIndex );
                camFoscamId = c.getString( foscamIDColumnIndex );
                camId = c.getInt( IDColumnIndex );

                LYT_FoscamObj LYTFoscam;
                try
                {
                    LYTFoscam = new LYT_FoscamObj( camName, camUrl, camUsername, camPassword, camPort, camFoscamId, camId );
                }
                catch( IllegalArgumentException | JSONException e )
                {

                    c.close();
                    database.close();
                    return null;
                }
                // Rows that fail checkLogicalJSON are skipped without notice. For example, three
                // rows with a failing middle one give a list of two.
                if( LYTFoscam.checkLogicalJSON() )
                    retV.add( LYTFoscam );
                c.moveToNext();
            }
            c.close();
            database.close();
            return retV;
        }
    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        // Passing 1 sends a new database into the branch that creates the table.
        updateDatabase( db, 1 );
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldV, int newV )
    {
        // SQLiteOpenHelper calls this only when DB_VERSION is raised above the stored version, and
        // it passes the old version as the starting step.
        updateDatabase( db, oldV );
    }

    private void updateDatabase( SQLiteDatabase db, int oldV )
    {
        // Case 1 has no break, so it falls through to case 2 and the steps run in order from the
        // old version. Any other value does nothing.
        switch( oldV )
        {
            case 1:
            {
                db.execSQL( CREATE_LYT_FoscamS_TABLE_STR );
            }
            case 2:
            {
                //do nothing, as this is the only table in the here used database that has to be created on init
            }
        }        
    }



}
