/*
 * Provides one shared entry point to the recording-history table. The controller is a lazily
 * created singleton that holds the database helper singleton and forwards each insert, update,
 * delete and fetch to it while holding its own monitor, so calls made through it run one at a
 * time. The static initData skips the helper entirely and removes the database file through the
 * application context.
 */
package com.valnofen.lyt.storageImage.history;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.storageImage.RecordingObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class HistoryRecDBController {
    private static HistoryRecDBController myInstance;
    private final database db;
    private final LYT_Log log;

    /**
     * Built on first call; the static lock stops two first callers from each creating a
     * controller.
     */
    public static synchronized HistoryRecDBController getInstance() {
        if (myInstance == null) {
            myInstance = new HistoryRecDBController();
        }
        return myInstance;
    }

    private HistoryRecDBController() {
        db = database.getInstance();
        log = new LYT_Log(this.getClass());
    }
   /**
    * Returns true only when a database file was actually deleted; the cached helper singleton is
    * left as it is.
    */
   public static synchronized boolean initData(){
        return LytApplication.getAppContext().deleteDatabase(database.DB_NAME);
   }
    /**
     * Con questo metodo creo un nuovo Recording nel database.
     */

   public long saveNewRecording(String mCamType, String mCamID, String start, String end, long frame, long interval, long numero) {
        long newRow;
        synchronized (this) {
            synchronized (this) {
                // insertRecord takes interval before frame, so the two are passed in the opposite
                // order to this method's own parameters; the result is the new row ID, or -1 if
                // the insert fails.
                newRow = db.insertRecord(mCamType,mCamID,start,end,interval,frame,numero);
            }
        }
       return newRow;
    }

    public boolean modifyRecording(JSONObject Recording) {
       boolean res;
        synchronized (this) {
            synchronized (this) {
                // False for null JSON, JSON that fails validation, or an update that does not
                // change exactly one row.
                res = db.updateRecord(Recording);
            }
        }
       return res;
    }

    public boolean deleteRecording(int id) {
        boolean res;
        synchronized (this) {
            synchronized (this) {
                res = db.deleteRecord(id);
            }
        }
        return res;
    }

    public RecordingObj getRecord(long recID){
        RecordingObj recordingObj;

        synchronized (this) {
            synchronized (this) {
                recordingObj = db.fetchSingleRecord(recID);
            }
        }
        return recordingObj;
    }
    public RecordingObj fetchSingleRecordFromCamera(String camID, String mCamName) {
        RecordingObj recordingObj;
        synchronized (this) {
            synchronized (this) {
                recordingObj =  db.fetchSingleRecordFromCamera(camID,mCamName);
            }
        }
        return recordingObj;
    }

    /**
     * Empty list for an empty table, and null if any row cannot be turned into a RecordingObj.
     */
    public ArrayList<RecordingObj> getRecords() {
        ArrayList<RecordingObj> recordingObj;
        synchronized (this) {
            synchronized (this) {
                recordingObj =  db.fetchRecord();
            }
        }
        return recordingObj;
    }
    /**
     * Returns records whose start date is on or after date, which must be numeric year-month-day
     * fields joined by '-'.
     */
    public ArrayList<RecordingObj> getRecords(String date) {
        ArrayList<RecordingObj> recordingObj;
        synchronized (this) {
            synchronized (this) {
                recordingObj =  db.fetchRecord(date);
            }
        }
        return recordingObj;
    }
    public ArrayList<RecordingObj> getRecords(String date1,String date2) {
        ArrayList<RecordingObj> recordingObj;
        synchronized (this) {
            synchronized (this) {
                recordingObj =  db.fetchRecord(date1,date2 );
            }
        }
        return recordingObj;
    }
}
