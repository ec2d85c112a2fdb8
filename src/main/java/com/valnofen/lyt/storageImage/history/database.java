/*
 * Keeps the recording history in one SQLite table through a single shared SQLiteOpenHelper
 * instance, created lazily, whose constructor opens the database and triggers onCreate on first
 * run. The insert, update, delete and fetch methods are synchronized, reopen the shared handle
 * through openDB before touching the table, and close it again before returning. Reads copy each
 * row's columns into a RecordingObj and pass the result through RecordingObj.setCalParameters;
 * only the list fetches also drop rows that fail checkLogicalJSON. The date fetches read the whole
 * table ordered by ID and filter in Java with the two compare helpers, which treat dates as
 * numeric year, month and day fields.
 */
package com.valnofen.lyt.storageImage.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.storageImage.RecordingObj;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class database extends SQLiteOpenHelper {

    public static final String DB_NAME = "DB_lyt_history_recording.db";
    private  final static int DB_VERSION = 1;

    private LYT_Log log = new LYT_Log(database.class);
    private static database myInstance;
    /**
     * The one handle used by every data method of the singleton; because each call closes it at
     * the end, openDB reopens it at the start of the next call.
     */
    private static SQLiteDatabase database = null;

    // nome tabella
    private static final String LYT_History_Recording_TABLE_NAME = "History_Recording";



    /* ID autoincrement: NON è 0-BASED.
     * All'inserimento si usa un ContentValues con tutte le colonne ad esclusione di questa.
     */
    public static final String ID = "ID";
    public static final String Start = "Start";
    public static final String End = "End";
    public static final String Interval = "Interval";
    public static final String Frame = "Frame";
    public static final String Numero_Immagini = "Numero";
    /**
     * The column is named CamName; fetchSingleRecordFromCamera matches its camName argument
     * against it.
     */
    public static final String CamType = "CamName";
    public static final String Cam_ID = "CamID";
    public static final String Record_ID = "RecordID";

    /**
     * Interval, Frame and Numero are declared text, so the long values written by insertRecord are
     * stored as text under SQLite's affinity rules, and Cursor.getLong converts them back when
     * rows are read.
     */
    private static final String CREATE_LYT_History_Recording_TABLE_STR =
            "CREATE TABLE IF NOT EXISTS " + LYT_History_Recording_TABLE_NAME+ " (" +
                    ID + " integer primary key autoincrement, " +
                    CamType + " text not null, " +
                    Cam_ID + " text not null, " +
                    Interval + " text not null, " +
                    Frame + " text not null, " +
                    End + " text not null, " +
                    Numero_Immagini + " text not null, " +
                    Start + " text not null);";



    /**
     * Lazy singleton; the static lock keeps concurrent first callers from building two helpers
     * over the same file.
     */
    public final static synchronized database getInstance(){
        if(myInstance == null){
            myInstance = new database();
        }
        return  myInstance;
    }

    private database(){
        super(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);
        // getWritableDatabase creates the file and calls onCreate on first run, so the table
        // exists before any data method is called.
        database = this.getWritableDatabase();
    }


    /**
     * Expects a non-null handle; it only replaces a handle that an earlier close left shut.
     */
    private synchronized void openDB(){
        if(!database.isOpen()) {
            database = this.getWritableDatabase();
        }
    }


    /**
     * E' il metodo che cancella tutti i record della tabella e rilascia la memoria...
     */

    private synchronized void deleteDB(){
        if(database == null) openDB();
        database.delete(LYT_History_Recording_TABLE_NAME, null,null);
        database.releaseMemory();
        database = null;
    }

    /**
     * Cancella tutti i record della tabella.
     */

    private synchronized void clearDB(){
        if(database == null) openDB();
        database.delete(LYT_History_Recording_TABLE_NAME, null,null);
    }

    /**
     * Questo metodo inserisce un nuovo recording nel DB...
     */
    public synchronized long insertRecord(String mCamType, String mCamID, String start, String end, long interval, long frame, long numero) {
        // All columns but ID are filled and SQLite assigns ID; insert returns that new ID, or -1
        // when the row could not be written.
        openDB();
        ContentValues cv = new ContentValues();

        cv.put(Cam_ID, mCamID);
        cv.put(CamType, mCamType);
        cv.put(Start, start);
        cv.put(End, end);
        cv.put(Interval, interval);
        cv.put(Frame, frame);
        cv.put(Numero_Immagini, numero);

        long id = database.insert(LYT_History_Recording_TABLE_NAME, null, cv);
        // Closing after every operation is the pattern throughout; the next call reopens through
        // openDB.
        database.close();

        return id;
    }

    public synchronized boolean deleteRecord(int record) {
        openDB();
        int res = database.delete(LYT_History_Recording_TABLE_NAME, ID+"='"+record+"'",null);
        database.close();
        // True only when exactly one row matched; an unknown ID deletes nothing and yields false.
        return (res == 1);
    }

    public synchronized boolean updateRecord(JSONObject record) {
        if (record == null){
            log.print("The JSONObject Foscam is null!");
            return false;
        }
        RecordingObj recording;

        try {
            recording = new RecordingObj(record);
            // JSON that parses but fails checkLogicalJSON is rejected before the database is
            // opened.
            if(!recording.checkLogicalJSON()){
                return false;
            }
        }
        catch(IllegalArgumentException e){
            log.print("IllegalArgumentException: "+e.getMessage());
            return false;
        }
        ContentValues cv = new ContentValues();

        // ID is written with the same value used in the WHERE clause, so the row keeps its key.
        cv.put(ID, recording.getDbID());
        cv.put(CamType,recording.getCamType());
        cv.put(Cam_ID,recording.getCamID());
        cv.put(Start,recording.getStart());
        cv.put(End, recording.getEnd());
        cv.put(Frame,recording.getFrames());
        cv.put(Interval,recording.getInterval());
        cv.put(Numero_Immagini, recording.getNumero());
        openDB();
        // Matches on the record's DB ID; an ID not in the table updates 0 rows and the method
        // returns false.
        int res = database.update(LYT_History_Recording_TABLE_NAME, cv, ID+"=?", new String[]{ String.valueOf(recording.getDbID())});
        database.close();
        boolean result = false;
        if(res == 1){
            result = true;
        }
        return result;
    }

    public synchronized RecordingObj fetchSingleRecord( long recordID) {

        RecordingObj recordOBJ;
        openDB();

        // ID is the primary key, so at most one row can match and only the first is read.
        String rawquery = "SELECT * FROM "+LYT_History_Recording_TABLE_NAME+" WHERE " +ID+" = "+recordID;
        Cursor cursor = database.rawQuery(rawquery,null);
        if (cursor.moveToFirst()) {
            int IDColumnIndex = cursor.getColumnIndexOrThrow(ID);
            int StartColumnIndex = cursor.getColumnIndexOrThrow(Start);
            int EndColumnIndex = cursor.getColumnIndexOrThrow(End);
            int CamTypeColumnIndex = cursor.getColumnIndexOrThrow(CamType);
            int CamIDColumnIndex = cursor.getColumnIndexOrThrow(Cam_ID);
            int FrameColumnIndex = cursor.getColumnIndexOrThrow(Frame);
            int IntervalColumnIndex = cursor.getColumnIndexOrThrow(Interval);
            int NumeroColumnIndex = cursor.getColumnIndexOrThrow(Numero_Immagini);

                String CamType = cursor.getString(CamTypeColumnIndex);
                String CamID = cursor.getString(CamIDColumnIndex);
                long Frame = cursor.getLong(FrameColumnIndex);
                long Interval = cursor.getLong(IntervalColumnIndex);
                String Start = cursor.getString(StartColumnIndex);
                String End = cursor.getString(EndColumnIndex);
                int ID = cursor.getInt(IDColumnIndex);
                long Numero =cursor.getLong(NumeroColumnIndex);

                try {
                    // The first argument is left empty and ID comes from the row; start and end
                    // are set after construction, and an IllegalArgumentException from any of
                    // these steps closes cursor and handle and returns null.
                    recordOBJ = new RecordingObj("", CamID, CamType, Frame, Interval,ID,Numero);
                    recordOBJ.setStart(Start);
                    recordOBJ.setEnd(End);
                }
                catch(IllegalArgumentException e){
                    cursor.close();
                    database.close();
                    return null;
                }

                if(recordOBJ != null) {
                    ArrayList<RecordingObj> recObjs = new ArrayList<>();
                    recObjs.add(recordOBJ);
                    // setCalParameters works on lists, so the single record is wrapped in a
                    // one-element list and taken back out at index 0; no checkLogicalJSON filter
                    // is applied on this path.
                    ArrayList<RecordingObj> list =  RecordingObj.setCalParameters(recObjs);
                    recordOBJ = list.get(0);
                }
            cursor.close();
            database.close();
        }
        else {
            cursor.close();
            database.close();
            recordOBJ = null;
        }
        return recordOBJ;
    }

    public synchronized RecordingObj fetchSingleRecordFromCamera(String camID, String camName){

        RecordingObj recordOBJ;

        openDB();
        String key = Cam_ID;
        String key2 = CamType;

        // Both values are bound as query arguments, so a row must have camID in CamID and camName
        // in CamName.
        String selectNodeIDstr = key + " == ? AND " + key2 + " == ?";
        String[] selectArgs = new String[]{ String.valueOf(camID), String.valueOf(camName) };
        Cursor cursor = database.query(LYT_History_Recording_TABLE_NAME, null, selectNodeIDstr, selectArgs, null, null, null);
        // Only the first row the cursor returns is used even if several match; the query sets no
        // ordering.
        if (cursor.moveToFirst()) {

            int IDColumnIndex = cursor.getColumnIndexOrThrow(ID);
            int StartColumnIndex = cursor.getColumnIndexOrThrow(Start);
            int EndColumnIndex = cursor.getColumnIndexOrThrow(End);
            int CamTypeColumnIndex = cursor.getColumnIndexOrThrow(CamType);
            int CamIDColumnIndex = cursor.getColumnIndexOrThrow(Cam_ID);
            int FrameColumnIndex = cursor.getColumnIndexOrThrow(Frame);
            int IntervalColumnIndex = cursor.getColumnIndexOrThrow(Interval);
            int NumeroColumnIndex = cursor.getColumnIndexOrThrow(Numero_Immagini);


                String CamType = cursor.getString(CamTypeColumnIndex);
                String CamID = cursor.getString(CamIDColumnIndex);
                long Frame = cursor.getLong(FrameColumnIndex);
                long Interval = cursor.getLong(IntervalColumnIndex);
                String Start = cursor.getString(StartColumnIndex);
                String End = cursor.getString(EndColumnIndex);
                int ID = cursor.getInt(IDColumnIndex);
                long Numero =cursor.getLong(NumeroColumnIndex);

                try {
                    recordOBJ = new RecordingObj("", CamID, CamType, Frame, Interval,ID,Numero);
                    recordOBJ.setStart(Start);
                    recordOBJ.setEnd(End);
                }
                catch(IllegalArgumentException e){
                    cursor.close();
                    database.close();
                    return null;
                }

                if(recordOBJ != null) {
                    ArrayList<RecordingObj> recObjs = new ArrayList<>();
                    recObjs.add(recordOBJ);
                    ArrayList<RecordingObj> list =  RecordingObj.setCalParameters(recObjs);
                    recordOBJ = list.get(0);
                }
        }
        else {
            cursor.close();
            database.close();
            return null;
        }
        cursor.close();
        database.close();
        return recordOBJ;
    }
    /**
     *prende tutti i recording!!
     */
    public synchronized ArrayList<RecordingObj> fetchRecord() {
        ArrayList<RecordingObj> record = new ArrayList<>();
        RecordingObj recordOBJ;
        openDB();

        String orderBy = ID;

        // No WHERE clause: every row is returned in ascending ID order.
        Cursor cursor = database.query(LYT_History_Recording_TABLE_NAME, null, null, null, null, null, orderBy);
        if (cursor.moveToFirst()) {
            int size = cursor.getCount();
            int IDColumnIndex = cursor.getColumnIndexOrThrow(ID);
            int StartColumnIndex = cursor.getColumnIndexOrThrow(Start);
            int EndColumnIndex = cursor.getColumnIndexOrThrow(End);
            int CamTypeColumnIndex = cursor.getColumnIndexOrThrow(CamType);
            int CamIDColumnIndex = cursor.getColumnIndexOrThrow(Cam_ID);
            int FrameColumnIndex = cursor.getColumnIndexOrThrow(Frame);
            int IntervalColumnIndex = cursor.getColumnIndexOrThrow(Interval);
            int NumeroColumnIndex = cursor.getColumnIndexOrThrow(Numero_Immagini);


            // Runs getCount times with moveToNext at the end of each pass, so each row is visited
            // once.
            for (int i = 0; i < size; i++) {

                String CamType = cursor.getString(CamTypeColumnIndex);
                String CamID = cursor.getString(CamIDColumnIndex);
                long Frame = cursor.getLong(FrameColumnIndex);
                long Interval = cursor.getLong(IntervalColumnIndex);
                String Start = cursor.getString(StartColumnIndex);
                String End = cursor.getString(EndColumnIndex);
                int ID = cursor.getInt(IDColumnIndex);
                long Numero =cursor.getLong(NumeroColumnIndex);

                try {
                    recordOBJ = new RecordingObj("", CamID, CamType, Frame, Interval,ID,Numero);
                    recordOBJ.setStart(Start);
                    recordOBJ.setEnd(End);
                }
                catch(IllegalArgumentException e){
                    cursor.close();
                    database.close();
                    // One row that fails to build discards the whole result: cursor and handle are
                    // closed and null is returned instead of a list.
                    return null;
                }

                // Rows that build but fail checkLogicalJSON are skipped without notice.
                if (recordOBJ.checkLogicalJSON()) {
                    record.add(recordOBJ);
                }
                cursor.moveToNext();
            }
            // setCalParameters runs once over the whole filtered list and its returned list
            // replaces it.
            if(record != null) {
                //Setto i parametri dei recording...
                record =  RecordingObj.setCalParameters(record);

            }
            cursor.close();
            database.close();
        }
        else{
            cursor.close();
            database.close();
        }
        // An empty table gives an empty list, not null.
        return record;
    }

    public synchronized ArrayList<RecordingObj> fetchRecord(String date1) {

        ArrayList<RecordingObj> record = new ArrayList<>();
        RecordingObj recordOBJ;
        openDB();
        boolean res;

        String orderBy = ID;

        // Every row is read; the date filter is applied per row in Java, not in SQL.
        Cursor cursor = database.query(LYT_History_Recording_TABLE_NAME, null, null, null, null, null, orderBy);

        if (cursor.moveToFirst()) {
            int size = cursor.getCount();
            int IDColumnIndex = cursor.getColumnIndexOrThrow(ID);
            int StartColumnIndex = cursor.getColumnIndexOrThrow(Start);
            int EndColumnIndex = cursor.getColumnIndexOrThrow(End);
            int CamTypeColumnIndex = cursor.getColumnIndexOrThrow(CamType);
            int CamIDColumnIndex = cursor.getColumnIndexOrThrow(Cam_ID);
            int FrameColumnIndex = cursor.getColumnIndexOrThrow(Frame);
            int IntervalColumnIndex = cursor.getColumnIndexOrThrow(Interval);
            int NumeroColumnIndex = cursor.getColumnIndexOrThrow(Numero_Immagini);

            for (int i = 0; i < size; i++) {

                String CamType = cursor.getString(CamTypeColumnIndex);
                String CamID = cursor.getString(CamIDColumnIndex);
                long Frame = cursor.getLong(FrameColumnIndex);
                long Interval = cursor.getLong(IntervalColumnIndex);
                String Start = cursor.getString(StartColumnIndex);
                String End = cursor.getString(EndColumnIndex);
                int ID = cursor.getInt(IDColumnIndex);
                long Numero =cursor.getLong(NumeroColumnIndex);


                //yyyy-mm-gg
                String[] yyyymmgg = Start.split("/")[0].split("-");

                // The record's date is the part of Start before the first '/', split on '-'; date1
                // is split the same way and must yield three numeric fields, e.g. 10-5-3 gives 10,
                // 5 and 3.
                String[] date = date1.split("-");

                    // The two-array compare is true when the record's date equals or follows
                    // date1, so records from date1 onward are kept.
                    res = compare( yyyymmgg, date);

                if (res) {
                    try {
                        recordOBJ = new RecordingObj("", CamID, CamType, Frame, Interval,ID,Numero);
                        recordOBJ.setStart(Start);
                        recordOBJ.setEnd(End);
                    }
                    catch(IllegalArgumentException e){
                        cursor.close();
                        database.close();
                        return null;
                    }
                    if (recordOBJ.checkLogicalJSON()) {
                        record.add(recordOBJ);
                    }

                }

                cursor.moveToNext();
            }
            if(record != null) {
                record =  RecordingObj.setCalParameters(record);
            }
            cursor.close();
            database.close();

        }
        else{
            cursor.close();
            database.close();
        }
        return record;
    }

    public synchronized ArrayList<RecordingObj> fetchRecord(String date1, String date2) {
        ArrayList<RecordingObj> record = new ArrayList<>();
        RecordingObj recordOBJ;
        openDB();

        String orderBy = ID;

        Cursor cursor = database.query(LYT_History_Recording_TABLE_NAME, null, null, null, null, null, orderBy);
        if (cursor.moveToFirst()) {
            int size = cursor.getCount();
            int IDColumnIndex = cursor.getColumnIndexOrThrow(ID);
            int StartColumnIndex = cursor.getColumnIndexOrThrow(Start);
            int EndColumnIndex = cursor.getColumnIndexOrThrow(End);
            int CamTypeColumnIndex = cursor.getColumnIndexOrThrow(CamType);
            int CamIDColumnIndex = cursor.getColumnIndexOrThrow(Cam_ID);
            int FrameColumnIndex = cursor.getColumnIndexOrThrow(Frame);
            int IntervalColumnIndex = cursor.getColumnIndexOrThrow(Interval);
            int NumeroColumnIndex = cursor.getColumnIndexOrThrow(Numero_Immagini);

            boolean res;

            for (int i = 0; i < size; i++) {

                String CamType = cursor.getString(CamTypeColumnIndex);
                String CamID = cursor.getString(CamIDColumnIndex);
                long Frame = cursor.getLong(FrameColumnIndex);
                long Interval = cursor.getLong(IntervalColumnIndex);
                String Start = cursor.getString(StartColumnIndex);
                String End = cursor.getString(EndColumnIndex);
                int ID = cursor.getInt(IDColumnIndex);
                long Numero =cursor.getLong(NumeroColumnIndex);


                //yyyy-mm-gg
                String[] yyyymmgg = Start.split("/")[0].split("-");

                String[] date11 = date1.split("-");
                String[] date22 = date2.split("-");

                    // Keeps records whose start date lies between date11 and date22, both ends
                    // included.
                    res = compare( yyyymmgg, date11, date22);

                if (res) {
                    try {
                        recordOBJ = new RecordingObj("", CamID, CamType, Frame, Interval,ID,Numero);
                        recordOBJ.setStart(Start);
                        recordOBJ.setEnd(End);
                    }
                    catch(IllegalArgumentException e){
                        cursor.close();
                        database.close();
                        return null;
                    }

                    if (recordOBJ.checkLogicalJSON()) {
                        record.add(recordOBJ);
                    }
                }
                cursor.moveToNext();
            }

            if(record != null) {
                record =  RecordingObj.setCalParameters(record);
            }
            cursor.close();
            database.close();

        }
        else{
            cursor.close();
            database.close();
        }
        return record;
    }

    /**
     * Fields are compared most significant first: index 0, then 1, then 2. Example: between 10-5-3
     * with d1 9-1-1 and d2 11-1-1 is true by the first field alone. Any other date counts when it
     * is neither before d1 nor after d2, so the bounds' own days are inside the range.
     */
    private boolean compare(String[] between, String[] d1, String[] d2) {

        // Integer.valueOf throws NumberFormatException for a non-numeric field, and an array with
        // fewer than three fields throws ArrayIndexOutOfBoundsException; the fetch methods do not
        // catch either.
        int dataD1_yyyy = Integer.valueOf(d1[0]);
        int dataD2_yyyy = Integer.valueOf(d2[0]);
        int compareDATA_yyyy = Integer.valueOf(between[0]);

        int dataD1_mm = Integer.valueOf(d1[1]);
        int dataD2_mm = Integer.valueOf(d2[1]);
        int compareDATA_mm = Integer.valueOf(between[1]);

        int dataD1_gg = Integer.valueOf(d1[2]);
        int dataD2_gg = Integer.valueOf(d2[2]);
        int compareDATA_gg = Integer.valueOf(between[2]);


        // These shortcut branches return true only in cases the final check would also accept;
        // every other date falls through to it.
        if (compareDATA_yyyy > dataD1_yyyy && compareDATA_yyyy < dataD2_yyyy) { //DATA IN INTERVALLO
            return true;
        }
        else if (compareDATA_yyyy == dataD1_yyyy && compareDATA_yyyy == dataD2_yyyy){
            if(compareDATA_mm == dataD1_mm && compareDATA_mm == dataD2_mm){
                if(compareDATA_gg >= dataD1_gg && compareDATA_gg <= dataD2_gg){
                    return true;
                }
            }
            else if(compareDATA_mm > dataD1_mm && compareDATA_mm < dataD2_mm){
                return true;
            }
        }
        return compare(between, d1) && compare(d2, between);
    }

    /**
     * True when d1 is the same date as d2 or later, checking year, then month, then day. Example:
     * 10-5-3 against 10-6-1 has equal years and month 5 below 6, giving false; 10-7-1 against
     * 10-6-9 is true on the month alone.
     */
    private boolean compare(String[] d1, String[] d2) {

        if ((Integer.valueOf(d1[0]) > Integer.valueOf(d2[0])) || (Integer.valueOf(d1[0]).intValue() == Integer.valueOf(d2[0]).intValue())){

            if ((Integer.valueOf(d1[0]) > Integer.valueOf(d2[0]))) {
                return true;
            }
            else if(Integer.valueOf(d1[1]) >  Integer.valueOf(d2[1])){
                return true;
            }
            else if(Integer.valueOf(d1[1]).intValue() ==  Integer.valueOf(d2[1]).intValue()){
                // Same year and month: an equal or later day is true, an earlier day false.
                if((Integer.valueOf(d1[2]) >  Integer.valueOf(d2[2]) ) || ( Integer.valueOf(d1[2]).intValue() ==  Integer.valueOf(d2[2]).intValue() )){
                    return true;
                }
                else if( Integer.valueOf(d1[2]) <  Integer.valueOf(d2[2]) ){
                    return false;
                }
            }
            if(Integer.valueOf(d1[1]) <  Integer.valueOf(d2[1])) {
                return false;
            }
        }else if (Integer.valueOf(d1[0]) < Integer.valueOf(d2[0])){
            return false;
        }
        return true;
    }

    /**
     * Questo metodo crea la tabella del DataBase.
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls this only when the database file is first created, here from the
        // constructor's getWritableDatabase.
        if(db != null) {

            // IF NOT EXISTS leaves an already present table unchanged.
            db.execSQL(CREATE_LYT_History_Recording_TABLE_STR);
        }
        else{
            //STAMPA ERRORE!! strano che db sia null...
            log.print("It's impossible to create the database, db is null!");
        }
    }

    /**
     * Runs only when DB_VERSION exceeds the version stored in the file; with an empty body the
     * existing table stays as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
