package com.valnofen.lyt.infraRed.database;

import android.content.Context;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Process-wide singleton wrapping the shared database helper; the write and delete methods are
 * synchronized on this controller, on top of the locking inside database itself.
 */
public class RemoteControlDbController
{
    private static RemoteControlDbController myInstance = null;
    
    //Attributes
    private final database db = database.getInstance();
    
    /**
     * Get instance of the RemoteControlDbController
     * @return 
     */
    public static synchronized RemoteControlDbController getInstance() {
        if (myInstance == null) {
            myInstance = new RemoteControlDbController();
        }
        return myInstance;
    }
    
    /**
     * Reset the stored data by deleting the database file
     */
    public static void initData() {
        Context appContext = LytApplication.getAppContext();
        // Deleting the file drops every stored remote control; the helper recreates the table
        // through onCreate on its next open.
        appContext.deleteDatabase(database.DB_NAME);
    }
    
    /**
     * Initializing constructor
     */
    private RemoteControlDbController() {}
    
    /**
     * Remove a remote control from the database
     * @param id
     * @return 
     */
    public synchronized boolean deleteRemoteControl(int id){
        return db.deleteRemotecontrol(id);
    }
    
    /**
     * Insert a new remote control in the data table
     * @param rcobj
     * @return 
     */
    public synchronized boolean addRemoteControl(JSONObject rcobj){
        return db.addRemoteControl(rcobj);
    }

    /**
     * Collect the stored remote controls
     * @return 
     */
    public ArrayList<LYT_RemoteControlObj> getRemoteControllers(){
        ArrayList<LYT_RemoteControlObj> temp;
        synchronized (this) {
            synchronized (this) {
                temp = new ArrayList<LYT_RemoteControlObj>();
                // The list built on the previous line is discarded, since fetchRc returns its own
                // list, which is empty when no rows are stored.
                temp=db.fetchRc();
            }
        }
        return temp;
    }
}
