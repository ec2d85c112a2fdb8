package com.valnofen.lyt.foscam.database;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Synchronized facade over the single database helper; every public method locks this controller,
 * then the helper's own lock.
 */
public class FoscamDBController
{
    private static FoscamDBController myInstance;

    private final database db;

    private final LYT_Log l;


    public static synchronized FoscamDBController getInstance()
    {
        if( myInstance == null )
            myInstance = new FoscamDBController();
        return myInstance;
    }

    private FoscamDBController()
    {
        l = new LYT_Log( this.getClass() );

        db = database.getInstance();
    }

    /**
     * Deletes the camera database file by name; it must match database.DB_NAME or nothing is
     * removed.
     */
    public static void initData()
    {
       LytApplication.getAppContext().deleteDatabase("DB_lyt_Foscam.db");
    }




    /**
     * Will SAVE new Foscam to database and return true is successfully
     *
     * @return
     */
    public synchronized boolean saveNewFoscam( String mCamName, String mURL, String mUserName, String mPassWord, String mPort, String foscamID )
    {
        // True for a new row and also when a camera with the same foscamID is already stored.
        return db.insertFoscam( mCamName, mURL, mUserName, mPassWord, mPort, foscamID );
    }

    /**
     * Will MODIFY an existing Foscam to database and return true is successfully
     *
     * @param Foscam
     * @return
     */
    public synchronized boolean modifyFoscam( JSONObject Foscam )
    {
        // False on null or illogical JSON, or when no row matches the object's stored row ID.
        return db.updateFoscam( Foscam );
    }

    /**
     * Will DELETE Foscam specified by FoscamID and return true is successfully
     *
     * @param FoscamID
     * @return
     */
    public synchronized boolean deleteFoscam( int FoscamID )
    {
        // Matches the autoincrement row ID, not the camera's foscamID string.
        return db.deleteFoscam( FoscamID );
    }

    /**
     * Will GET a specific Foscam specified by FoscamID
     *
     * @param FoscamID
     * @return
     */
    public synchronized LYT_FoscamObj getFoscam( int FoscamID )
    {
        return db.fetchSingleFoscam( FoscamID );
    }

    /**
     * Will GET a specific Foscam specified by MacID
     *
     * @param FoscamID
     * @return
     */
    public synchronized LYT_FoscamObj getFoscamFromMacId( String FoscamID )
    {
        // Despite the parameter name, this looks up by the foscamID column.
        return db.fetchSingleFoscamFromMac( FoscamID );
    }


    /**
     * Will GET an ArrayList of all Foscams in database;
     * the ArrayList shall be guaranteed to contain only LOGICAL JSONObjects
     *
     * @return
     */
    public synchronized ArrayList<LYT_FoscamObj> getFoscams()
    {
        // May return null if any row fails to build into an object; an empty table gives an empty
        // list.
        return db.fetchFoscams();
    }

}
