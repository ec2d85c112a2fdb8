/*
 * Stores device and system events in one SQLite table and returns them as LYT_EventObj_V2 objects.
 * Callers get the shared helper from getInstance, which also starts a background thread that trims
 * the table once it grows past 100000 rows. New rows are inserted with a to-send status and read
 * in batches by getEventToSend. They are then marked sent or postponed through the status setters.
 * Every public data method is synchronized on the helper and opens the writable database, then
 * closes it when done; on the singleton this is the same monitor the trimming thread locks. Most
 * reads share one row-to-object mapping, and the filter methods differ mainly in the SQL they
 * build.
 */
package com.valnofen.lyt.event.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.utilities.TimeLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Event_V2_Database extends SQLiteOpenHelper {




    /**
     * Database file name that the private constructor passes to SQLiteOpenHelper.
     */
    public static final String DATABASE_NAME="LYT_EventDb_V2";
    /**
     * Schema version; raising it makes the framework call onUpgrade with the stored version, which
     * updateDatabase uses as its switch start.
     */
    private static final int DATABASE_VERSION=2;

    /**
     * Values stored in the SentToServer column; 0 marks a row waiting to be sent, as written by
     * addEvent and read by getEventToSend.
     */
    private static final int EVENT_TO_SEND=0;
    /**
     * Written by updateRow and setLikeSent once a row has been delivered.
     */
    private static final int EVENT_SENT=1;
    /**
     * Written by setLikePostPoned; such rows are left out of getEventToSend and returned by
     * getPostPonedEvents.
     */
    private static final int EVENT_POSTPONED=2;

    /**
     * Optional logger; addEvent writes to it only when it is non-null.
     */
    private LYT_Log log ;

    /**
     * Singleton built lazily by getInstance; the trimming thread locks on it, so it must be
     * assigned before that thread starts.
     */
    private static Event_V2_Database mInstance;

    ////thread per controllare le dimensioni del db///
    private Thread mLimitDBSizeThread  = new Thread(new Runnable() {
        @Override
        public void run() {

            // Runs forever. It counts rows, and when the table holds more than 100000 it deletes
            // the 5000 oldest ids, then checks again after 2 seconds instead of the usual 2
            // minutes. Example: with 103000 rows it finds the id at ascending offset 5000 and
            // deletes the 5000 ids below it, leaving 98000. The next count, 2 seconds later, is
            // under the limit, so the thread goes back to 2-minute waits.
            while (true) {
                // -1 means the count or the cutoff lookup failed or found nothing; either way the
                // delete is skipped.
                int rows_count = -1;
                int id_of_row = -1;
                // Each step takes the singleton's monitor separately, so synchronized methods can
                // run between the count, the cutoff lookup and the delete instead of waiting for
                // the whole pass.
                synchronized(mInstance) {
                    // controllo le dimensioni della tabella...
                    SQLiteDatabase db = null;
                    Cursor cursor = null;
                    Log.d("TimeLogger_EVENTDELETE","check table size");
                    try{
                        String query = "SELECT COUNT(*) FROM " + EventEntry.LYT_EVENT_TABLE;

                        TimeLogger tl = new TimeLogger(query);
                        tl.start();

                        // Opened and closed inside the lock because the data methods also close
                        // the shared connection when they finish.
                        db = getWritableDatabase();
                        cursor = db.rawQuery(query, null);

                        if (cursor.moveToFirst()) {
                            rows_count = cursor.getInt(0);
                            Log.d("TimeLogger_EVENTDELETE","count is " + rows_count);
                        }
                        else{
                            Log.d("TimeLogger_EVENTDELETE","empty cursor");
                        }

                        cursor.close();
                        db.close();

                        tl.end();
                    }catch (Exception e){
                        Log.d("TimeLogger_EVENTDELETE",e.toString());
                    }finally {
                        try{
                            if(cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                            if(db != null && db.isOpen()) {
                                db.close();
                            }
                        }catch (Exception e){
                        }
                    }
                }
                // Default wait when the table is within the limit or the count failed.
                long sleep_time = 120000; // la prossima volta aspetto 2 minuti...

                if(rows_count > 100000){
                    sleep_time = 2000; // la prossima volta aspetto 2 secondi...
                    // posso cancellare...
                    synchronized(mInstance) {
                        // cerco l'id fino al quale cancellare...
                        SQLiteDatabase db = null;
                        Cursor cursor = null;
                        try {
                            // Ids grow with each insert, so the row at ascending offset 5000 is
                            // the 5001st oldest; deleting ids below it removes exactly the 5000
                            // oldest rows.
                            String query = "SELECT id FROM " + EventEntry.LYT_EVENT_TABLE + " ORDER BY " + EventEntry.ID + " ASC LIMIT 1 OFFSET 5000";

                            TimeLogger tl = new TimeLogger(query);
                            tl.start();


                            db = getWritableDatabase();
                            cursor = db.rawQuery(query, null);

                            if (cursor.moveToFirst()) {
                                id_of_row = cursor.getInt(0);
                                Log.d("TimeLogger_EVENTDELETE","I have to delete up to "+ id_of_row);
                            }
                            else{
                                Log.d("TimeLogger_EVENTDELETE","empty cursor");
                            }

                            cursor.close();
                            db.close();

                            tl.end();
                        } catch (Exception e) {
                            Log.d("TimeLogger_EVENTDELETE",e.toString());
                        }finally {
                            try{
                                if(cursor != null && !cursor.isClosed()) {
                                    cursor.close();
                                }
                                if(db != null && db.isOpen()) {
                                    db.close();
                                }
                            }catch (Exception e){
                            }
                        }
                    }
                    // Deletes only when the cutoff lookup found a row.
                    if(id_of_row != -1){
                        synchronized(mInstance) {
                            // cancello le righe piu' vecchie...
                            SQLiteDatabase db = null;
                            Cursor cursor = null;
                            try {

                                TimeLogger tl = new TimeLogger("delete");
                                tl.start();

                                db = getWritableDatabase();
                                // Strictly less than keeps the cutoff row itself; the id is an int
                                // from the query, so the concatenated clause holds only a number.
                                int deleted = db.delete(EventEntry.LYT_EVENT_TABLE,EventEntry.ID + "<" + id_of_row,null);
                                Log.d("TimeLogger_EVENTDELETE","deleted: " + deleted);
                                db.close();

                                tl.end();
                            } catch (Exception e) {
                                Log.d("TimeLogger_EVENTDELETE",e.toString());
                            }finally {
                                try{
                                    if(cursor != null && !cursor.isClosed()) {
                                        cursor.close();
                                    }
                                    if(db != null && db.isOpen()) {
                                        db.close();
                                    }
                                }catch (Exception e){
                                }
                            }
                        }
                    }
                }

                try {
                    Log.d("TimeLogger_EVENTDELETE","sleep for " + sleep_time + " ms");
                    // Interruption is ignored and the loop starts the next check.
                    Thread.sleep(sleep_time);
                }catch (Exception e){

                }
            }


        }
    });

    /**
     * Lets a caller choose another name or version; an instance made this way does not start the
     * trimming thread, which only getInstance starts.
     */
    public Event_V2_Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install runs the whole chain from version 0, so the table is created and then
        // gets the UnixTime column.
        updateDatabase(db,0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Uses the stored version as the starting point; from version 1 only the UnixTime column
        // is added.
        updateDatabase(db,oldVersion);

    }


    /**
     * Applies schema steps from oldVersion upward by letting cases fall through into later ones.
     */
    private void updateDatabase(SQLiteDatabase db, int oldVersion) {

        switch (oldVersion){
            // No break here, so execution falls into case 1; the create statement lacks UnixTime,
            // which case 1 then adds.
            case 0:{
                String CREATE_LYT_EVENT_TABLE_STR = "CREATE TABLE IF NOT EXISTS "+EventEntry.LYT_EVENT_TABLE+" ( " +
                        ""+EventEntry.ID+" integer primary key autoincrement, "+
                        ""+EventEntry.TIME+" text not null, "+
                        ""+ EventEntry.ID_PADRE +" integer, "+
                        ""+EventEntry.RESULT+" text not null, "+
                        ""+EventEntry.DESCRIPTION+" text not null, "+
                        ""+EventEntry.TIPO_EVENTO+" integer, "+
                        ""+EventEntry.GENERATORE_EVENTO+" integer, "+
                        ""+EventEntry.DEVICE_PROTOCOL_TYPE+" integer, "+
                        ""+EventEntry.SENT_TO_SERVER +" integer, "+
                        ""+EventEntry.MACRO_CATEGORY +" integer, "+
                        ""+EventEntry.ADDITIONAL_INFO +" text not null, "+
                        ""+EventEntry.ID_DEVICE+" integer)";
                db.execSQL(CREATE_LYT_EVENT_TABLE_STR);




            }
            case (1):{
                // Existing rows get 0 in UnixTime; new rows receive the value computed by
                // checkDate in addEvent.
                String addColumn = "ALTER TABLE "+EventEntry.LYT_EVENT_TABLE+" ADD COLUMN "+EventEntry.UNIX_TIME+" INTEGER DEFAULT 0";
                db.execSQL(addColumn);
                break;
            }
            // Any other stored version needs no change.
            default:{
                break;
            }
        }

    }

    /**
     * Used only by getInstance, with the application context, the fixed name and version 2.
     */
    private Event_V2_Database() {
        super(LytApplication.getAppContext(), DATABASE_NAME,null, DATABASE_VERSION);
    }

    /**
     * Synchronized on the class so two callers cannot create two instances and start two trimming
     * threads.
     */
    public synchronized static Event_V2_Database getInstance(){
        if(mInstance == null){
            mInstance = new Event_V2_Database();
            // Started only after mInstance is assigned, because the thread's first step locks on
            // mInstance.
            mInstance.mLimitDBSizeThread.start();
        }
        return mInstance;
    }

    /**
     * Returns the new row id, cast from long to int, or -1 when the insert fails.
     */
    public synchronized int addEvent(LYT_EventObj_V2 event_to_save) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        // Must run before the values are read, because it may replace the event's time and it sets
        // the unix time stored below.
        checkDate(event_to_save);

        // A generator code of -1 is only logged; the row is still inserted.
        if(event_to_save.getGeneratore() == -1 && log != null){
            log.print("trouble with lyt entity type");
        }

        values.put(EventEntry.TIME, event_to_save.getTime());
        values.put(EventEntry.ID_PADRE, event_to_save.getIdPadre());
        values.put(EventEntry.RESULT, event_to_save.getResult());
        values.put(EventEntry.DESCRIPTION, event_to_save.getGeneratorDescrption());
        values.put(EventEntry.TIPO_EVENTO, event_to_save.getTipo());
        values.put(EventEntry.GENERATORE_EVENTO, event_to_save.getGeneratore());
        values.put(EventEntry.DEVICE_PROTOCOL_TYPE,event_to_save.getDeviceProtocolType());
        values.put(EventEntry.ID_DEVICE,event_to_save.getIdDevice());
        values.put(EventEntry.MACRO_CATEGORY,event_to_save.getMacro().GetMacro());
        // Every new row starts as waiting to be sent, whatever state the object carries.
        values.put(EventEntry.SENT_TO_SERVER, EVENT_TO_SEND);
        values.put(EventEntry.UNIX_TIME, event_to_save.getUnixTime());

        // If reading the additional info throws, that column stays unset; it is declared not null,
        // so the insert then returns -1.
        try {
            values.put(EventEntry.ADDITIONAL_INFO, event_to_save.getAdditionalInfo());
        }
        catch (Exception e){

        }

        //inserisco i valori riportati da values all'interno della
        //tabella degli eventi; returnValue e' l'id della nuova riga
        int returnValue = (int) db.insert(EventEntry.LYT_EVENT_TABLE, null, values);
        // SQLiteDatabase.insert reports failure as -1 instead of throwing, which is why only that
        // value is checked.
        if(returnValue != -1){
            MyLog.d("addEvent", "l'inserimento e' andato a buon fine!");
        }
        db.close();

        return returnValue;

    }

    /**
     * Fixes the event's time before storage and derives its unix seconds. The time text is parsed
     * as dd-MM-yyyy HH:mm:ss with a zone. If parsing fails, the calendar keeps the current time. A
     * parsed year before 2016 causes the time to be replaced with the last date saved in the
     * systemDate preferences, if one exists, and the calendar to be set from it.
     */
    private void checkDate(LYT_EventObj_V2 event_to_save) {

        String Date = event_to_save.getTime();

        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat lv_formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'");
        // The pattern reads a zone from the text, so UTC applies only where the text does not set
        // one.
        lv_formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            calendar.setTime(lv_formatter.parse(Date));
        }
        catch (ParseException lv_exc){}

        //setto la data
        if(calendar.get(Calendar.YEAR) < 2016){

            //inserisco nel campo data l'ultima salvata


            String lastDate = "";

            // Reads the string stored under key "date" in the private systemDate preferences, with
            // an empty string when none has been saved.
            lastDate = LytApplication.getAppContext()
                    .getSharedPreferences("systemDate",Context.MODE_PRIVATE)
                    .getString("date","");

            if(lastDate != ""){

                // Replaces the stored time text itself, so the row gets the saved date rather than
                // the rejected one.
                event_to_save.setTime(lastDate);

                try {
                    calendar.setTime(lv_formatter.parse(lastDate));
                } catch (ParseException lv_exc) {}
            }

        }

        // Converts milliseconds to whole seconds by truncating; 5999 ms becomes 5.
        event_to_save.setUnixTime(calendar.getTimeInMillis()/1000);





    }

    /**
     * Marks the row with this event's id as sent, the same write as setLikeSent, but returns the
     * count of changed rows: 1 when the id exists and 0 when it does not.
     */
    public synchronized int updateRow(LYT_EventObj_V2 event_to_save) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(EventEntry.SENT_TO_SERVER, EVENT_SENT);

        int returnValue = db.update(EventEntry.LYT_EVENT_TABLE, values, EventEntry.ID+" = ?", new String[]{String.valueOf(event_to_save.getIdEvento())});
        if(returnValue != -1){
            MyLog.d("updated", "update a buon fine");
        }
        else{
            MyLog.d("NOT updated", "update fallito");
        }
        db.close();

        return returnValue;

    }

    /**
     * Returns up to 100 rows still waiting to be sent, in the order SQLite yields them, since the
     * query has no ORDER BY. It locks the same monitor twice, through the method and the block,
     * which Java allows; on the singleton that is the monitor the trimming thread uses.
     */
    public synchronized ArrayList<LYT_EventObj_V2> getEventToSend() {
        synchronized(mInstance) {
            TimeLogger tl = new TimeLogger("getEventToSend");
            tl.start();

            ArrayList<LYT_EventObj_V2> events = new ArrayList<>();


            String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                    + " WHERE " + EventEntry.SENT_TO_SERVER + "=" + EVENT_TO_SEND
                    + " LIMIT 100";

            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            LYT_EventObj_V2 new_event;
            // se cursor punta a 1° riga
            if (cursor.moveToFirst()) {

                // continuo fino a che esistono righe
                int size = cursor.getCount();
                // Walks getCount rows from the first; the status check below always holds, because
                // the query already filtered on that value.
                for (int i=0; i<size; i++){

                    JSONObject temp_more_info = null;
                    int status =  cursor.getInt(cursor.getColumnIndex(EventEntry.SENT_TO_SERVER));
                    if(status==EVENT_TO_SEND) {

                        try {
                            // Invalid or non-object JSON in the column leaves the extra info null.
                            temp_more_info = new JSONObject(cursor.getString(cursor.getColumnIndex(EventEntry.ADDITIONAL_INFO)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        new_event = new LYT_EventObj_V2(cursor.getInt(cursor.getColumnIndex(EventEntry.ID)),
                                cursor.getString(cursor.getColumnIndex(EventEntry.TIME)),
                                cursor.getInt(cursor.getColumnIndex(EventEntry.ID_PADRE)),
                                cursor.getString(cursor.getColumnIndex(EventEntry.DESCRIPTION)),
                                ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(cursor.getInt(cursor.getColumnIndex(EventEntry.GENERATORE_EVENTO))),
                                cursor.getInt(cursor.getColumnIndex(EventEntry.ID_DEVICE)),
                                LYT_EventObj_V2.TipoEvento.getTipo(cursor.getInt(cursor.getColumnIndex(EventEntry.TIPO_EVENTO))),
                                cursor.getInt(cursor.getColumnIndex(EventEntry.DEVICE_PROTOCOL_TYPE)),
                                cursor.getString(cursor.getColumnIndex(EventEntry.RESULT)),
                                temp_more_info);

                        events.add(new_event);

                    }
                    cursor.moveToNext();
                }

                cursor.close();
                db.close();

                MyLog.d("getLastNEvent", "" + events.size() + " elementi totali");

                tl.end();
                // Both return paths close the cursor and the database first; only this one logs
                // the count.
                return events;
            }


            cursor.close();
            db.close();

            tl.end();
            return events;
        }

    }

    /**
     * Marks the row as postponed, so getEventToSend skips it and getPostPonedEvents returns it;
     * the result is true unless update returns -1.
     */
    public synchronized Boolean setLikePostPoned(LYT_EventObj_V2 event_to_save) {

        Boolean result=false;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(EventEntry.SENT_TO_SERVER, EVENT_POSTPONED);

        int returnValue = db.update(EventEntry.LYT_EVENT_TABLE, values, EventEntry.ID+" = ?", new String[]{String.valueOf(event_to_save.getIdEvento())});
        if(returnValue != -1){
            MyLog.d("updated", "update a buon fine");
            result=true;
        }
        else{
            MyLog.d("NOT updated", "update fallito");
        }
        db.close();

        return result;

    }


    /**
     * Same write as updateRow, but reports a boolean instead of the row count.
     */
    public synchronized boolean setLikeSent(LYT_EventObj_V2 event_to_save) {

        boolean result=false;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(EventEntry.SENT_TO_SERVER, EVENT_SENT);

        int returnValue = db.update(EventEntry.LYT_EVENT_TABLE, values, EventEntry.ID+" = ?", new String[]{String.valueOf(event_to_save.getIdEvento())});
        if(returnValue != -1){
            MyLog.d("updated", "update a buon fine");
            result=true;
        }
        else{
            MyLog.d("NOT updated", "update fallito");
        }
        db.close();
        return result;

    }


    /**
     * Overwrites only the result text of row id and returns the number of rows changed, so 1 means
     * the id existed.
     */
    public synchronized int updateResultEvent(int id, String result) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(EventEntry.RESULT, result);

        int returnValue = db.update(EventEntry.LYT_EVENT_TABLE, values, EventEntry.ID+" = ?", new String[]{String.valueOf(id)});
        if(returnValue == 1){
            MyLog.d("updateEvent", "l'aggiornamento e' andato a buon fine!");
        }
        db.close();

        return returnValue;

    }


    /**
     * Ids are autoincrement, so descending id order gives newest first; event_number is an int, so
     * the concatenated LIMIT can only hold a number.
     */
    public synchronized ArrayList<LYT_EventObj_V2> getLastNEvent(int event_number) {
        /*
           questa funzione consente di prelevare dal database di eventi una lista di LytEvent di n elementi
         */
        ArrayList<LYT_EventObj_V2> events = new ArrayList<>();

        // questa query mi permette di ottenere gli ultimi "n" eventi ordinati in modo decrescente
        String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                + " ORDER BY " + EventEntry.ID + " DESC LIMIT " + event_number;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        events = ListControl(cursor);

        cursor.close();
        db.close();
        MyLog.d("getLastNEvent", "" + events.size() + " elementi totali");
        return events;

    }

    /**
     * Precondition: a row with this id must exist, since element 0 is taken from the mapped list
     * after the database is closed, and an empty list throws IndexOutOfBoundsException.
     */
    public synchronized LYT_EventObj_V2 getEventWithId(int id){

        List<LYT_EventObj_V2> events=new LinkedList<>();
        LYT_EventObj_V2 event;
        String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                + " WHERE " + EventEntry.ID + " = " + id ;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        events = ListControl(cursor);

        cursor.close();
        db.close();

        event = events.get(0);


        MyLog.d("getEventWithId", "" + events.size() + " elementi trovati");
        return event;
    }

    /**
     * Returns the same rows as getLastNEvent(255): the 255 newest.
     */
    public synchronized ArrayList<LYT_EventObj_V2> getAllEvent(){

        ArrayList<LYT_EventObj_V2> events = new ArrayList<>();

        int max_event=255;

        String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                + " ORDER BY " + EventEntry.ID + " DESC LIMIT " + max_event;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        events = ListControl(cursor);

        cursor.close();
        db.close();
        MyLog.d("getLastNEvent", "" + events.size() + " elementi totali");

        return events;
    }

    /**
     * Maps every row of the cursor, starting from the first, into an event; an empty cursor gives
     * an empty list. The caller keeps ownership of the cursor and closes it. Unparsable extra info
     * becomes null here, whereas eventFromCursor uses an empty JSONObject.
     */
    private synchronized ArrayList<LYT_EventObj_V2> ListControl(Cursor cursor) {

        ArrayList<LYT_EventObj_V2> events=new ArrayList<>();
        LYT_EventObj_V2 new_event;

        if (cursor.moveToFirst()) {
            // continuo fino a che il cursore riporta delle righe....

                do {
                    JSONObject temp_more_info = null;
                    try {
                        temp_more_info = new JSONObject(cursor.getString(cursor.getColumnIndex(EventEntry.ADDITIONAL_INFO)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    new_event = new LYT_EventObj_V2(cursor.getInt(cursor.getColumnIndex(EventEntry.ID)),
                            cursor.getString(cursor.getColumnIndex(EventEntry.TIME)),
                            cursor.getInt(cursor.getColumnIndex(EventEntry.ID_PADRE)),
                            cursor.getString(cursor.getColumnIndex(EventEntry.DESCRIPTION)),
                            ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(cursor.getInt(cursor.getColumnIndex(EventEntry.GENERATORE_EVENTO))),
                            cursor.getInt(cursor.getColumnIndex(EventEntry.ID_DEVICE)),
                            LYT_EventObj_V2.TipoEvento.getTipo(cursor.getInt(cursor.getColumnIndex(EventEntry.TIPO_EVENTO))),
                            cursor.getInt(cursor.getColumnIndex(EventEntry.DEVICE_PROTOCOL_TYPE)),
                            cursor.getString(cursor.getColumnIndex(EventEntry.RESULT)),
                            temp_more_info);

                    events.add(new_event);

                } while (cursor.moveToNext());

        }

        return events;
    }

    /**
     * Filters on the event type column. If a failure occurs before the mapping returns, the empty
     * list created first is returned and only the message is logged.
     */
    public synchronized List<LYT_EventObj_V2> getSomeEventsWithType(int TypeCode){
        /*
            questa funzione consente di ottenere  una lista
            di eventi contenenti un particolare tipo di evento
            evento può essere usato come ID del tipo di evento

         */
        List<LYT_EventObj_V2> events = new LinkedList<LYT_EventObj_V2>();

        try {

            String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                    + " WHERE " + EventEntry.TIPO_EVENTO + " = " + TypeCode;

            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            events = ListControl(cursor);

            cursor.close();
            db.close();
            MyLog.d("getSomeEventsWithType", "" + events.size() + " elementi trovati");
        }catch(Exception e){
            MyLog.d("getSomeEventsWithType", e.getMessage());
        }
        return events;


    }

    /**
     * Matches typeCode against the generator column, not the event type column, together with the
     * device id.
     */
    public synchronized List<LYT_EventObj_V2> getSomeEventsWithTypeAndIdDevice(int typeCode,int idDevice){
        /*
           questa funzione consente di ottenere  un array di eventi
           contente un particolare device ed un particolare codice iddevice
         */
        List<LYT_EventObj_V2> events = new LinkedList<LYT_EventObj_V2>();

        String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                + " WHERE " + EventEntry.GENERATORE_EVENTO + " = " + typeCode
                + " AND " + EventEntry.ID_DEVICE + " = " + idDevice;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        events = ListControl(cursor);

        cursor.close();
        db.close();
        MyLog.d("getSomeEventsWithDeviceAndIdDevice", "" + events.size() + " elementi trovati");
        return events;


    }

    // questa funzione consente di ottenere una lista di eventi
    // contenenti un particolare tipo di device
    // device può essere utilizzato come ID del tipo di lyt entity
    public synchronized List<LYT_EventObj_V2> getSomeEventsWithTypeDevice(int typeCode){


        List<LYT_EventObj_V2> events = new LinkedList<LYT_EventObj_V2>();

        // Matches only the generator column, so events from every device of that entity type are
        // returned.
        String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                + " WHERE " + EventEntry.GENERATORE_EVENTO + " = " + typeCode;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        events = ListControl(cursor);

        cursor.close();
        db.close();
        MyLog.d("getSomeEventsWithDevice", "" + events.size() + " elementi trovati");
        return events;


    }

    // questa funzione consente di ricevere tutti gli eventi
    // aventi questo contenuto di result
    public synchronized List<LYT_EventObj_V2> getSomeEventsWithResult(String Result){

        List<LYT_EventObj_V2> events = new LinkedList<LYT_EventObj_V2>();

        // Exact match through a bound argument, so the text needs no quoting.
        String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                + " WHERE " + EventEntry.RESULT + " = ?";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Result)});

        events = ListControl(cursor);

        cursor.close();
        db.close();
        MyLog.d("getSomeEventsWithResult", "" + events.size() + " elementi trovati");
        return events;


    }

    //questa funzione consente di filtrare gli eventi di una certa data (non per una particolare ore)
    public synchronized List<LYT_EventObj_V2> getSomeEventsWithDate(String DataEventi){


        List<LYT_EventObj_V2> events = new LinkedList<LYT_EventObj_V2>();

        // Prefix match: times in the dd-MM-yyyy HH:mm:ss form start with the date, so a dd-MM-yyyy
        // argument returns that whole day. A % or _ inside the argument also acts as a wildcard.
        String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                + " WHERE " + EventEntry.TIME + " LIKE ?";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{DataEventi + "%"});

        events = ListControl(cursor);

        cursor.close();
        db.close();
        MyLog.d("getSomeEventsWithDate", "" + events.size() + " elementi trovati");
        return events;


    }

    public synchronized List<LYT_EventObj_V2> getSomeEventsWithMacro(int macro) {


        List<LYT_EventObj_V2> events = new LinkedList<LYT_EventObj_V2>();

        // The macro is quoted as text, and the column's integer affinity converts it back to a
        // number for the comparison.
        String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                + " WHERE " + EventEntry.MACRO_CATEGORY + " = " + "'" + macro + "'";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        events = ListControl(cursor);

        cursor.close();
        db.close();
        MyLog.d("getSomeEventsWithResult", "" + events.size() + " elementi trovati");
        return events;

    }

    public synchronized List<LYT_EventObj_V2> getPostPonedEvents() {


        List<LYT_EventObj_V2> events = new LinkedList<LYT_EventObj_V2>();

        // The same quoting applies to the postponed status value.
        String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                + " WHERE " + EventEntry.SENT_TO_SERVER + " = " + "'" + EVENT_POSTPONED + "'";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        events = ListControl(cursor);

        cursor.close();
        db.close();
        MyLog.d("getSomeEventsWithResult", "" + events.size() + " elementi trovati");
        return events;

    }

    /**
     * Filters only the 255 newest events, so older events inside the range are not returned. Both
     * bounds are inclusive. Example: with bounds 10:00:00 and 11:00:00, an event at exactly
     * 11:00:00 gives a difference of 0 against date2 and is kept.
     */
    public synchronized ArrayList<LYT_EventObj_V2> getSomeEventsWith2Dates(String dataStamp1,String dataStamp2){

        ArrayList<LYT_EventObj_V2> output=new ArrayList<>();
        List<LYT_EventObj_V2> supportList;

        supportList= getLastNEvent(255);

        // Parses in the default zone unless the text carries its own zone, which the pattern
        // reads.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'");

        Date date1 = null;
        Date date2 = null;
        try {
            date1 = formatter.parse(dataStamp1);
            date2 = formatter.parse(dataStamp2);
        }catch (ParseException ex){ex.printStackTrace();}


        for(LYT_EventObj_V2 event : supportList){
            long thisTime = 0;
            try {
                // An event whose time does not parse keeps 0, the epoch, and passes only if date1
                // is at or before the epoch.
                thisTime = formatter.parse(event.getTime()).getTime();
            }catch (ParseException ex){ex.printStackTrace();}


            // if thisTime is greater than date1 and smaller than date2
            if( (thisTime - date1.getTime() >= 0 && thisTime - date2.getTime() <= 0) ){

                output.add(event);
            }


        }

        MyLog.d("getSomeEventsWith2Dates", "" + output.size() + " elementi trovati");
        return output;


    }

    /**
     * Collects events newer than date_after, newest first, reading 100 rows per page by descending
     * id. It stops at the first row that is not after the date, on an empty page, or once 255
     * events are gathered; this relies on ids growing with event time. Example: 230 newer events
     * fill two pages, and the 31st row of the third page ends the scan with 230 events.
     */
    public synchronized List<LYT_EventObj_V2> getEventsAfter(Date date_after){
        boolean finish=false;

        ArrayList<LYT_EventObj_V2> events = new ArrayList<>();
        int offset = 0;
        // One connection serves every page and is closed once at the end, while each page's cursor
        // is closed on its own.
        SQLiteDatabase db = getWritableDatabase();
        do{

            String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE
                    + " ORDER BY "+EventEntry.ID+" DESC LIMIT 100 OFFSET " + offset;

            Cursor cursor = db.rawQuery(query, null);
            cursor.getCount();
            if (cursor.moveToFirst()) {
                // continuo fino a che il cursore riporta delle righe....
                do {
                    // A time that fails to parse counts as not after, which also ends the scan.
                    if(eventFromCursorIsAfter(cursor,date_after)){
                        LYT_EventObj_V2 new_event = eventFromCursor(cursor);
                        // Rows that fail to map are skipped without ending the scan.
                        if(new_event != null){
                            events.add(new_event);
                        }
                    }
                    else{
                        finish=true;
                    }

                } while (cursor.moveToNext() && events.size() < 255 && !finish);
            }
            else{
                finish = true;
            }
            // Advances by a full page even when this page stopped early; finish or the size check
            // then ends the loop.
            offset += 100;
            cursor.close();
        }
        while(events.size() < 255 && !finish);
        db.close();
        MyLog.d("EventDB","getEventsAfter("+date_after.getTime()+") "+events.size()+" elementi totali");



        return events;
    }

    /**
     * Parses the row's time with US locale rules; any failure, including a missing column, returns
     * false.
     */
    private boolean eventFromCursorIsAfter(Cursor cursor,Date date_after){
        boolean bRet = false;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z'('Z')'", Locale.US);
            Date d = sdf.parse(cursor.getString(cursor.getColumnIndex(EventEntry.TIME)));
            // controllare che la data estratta sia dopo quella passata.
            bRet = d.after(date_after);
        }
        catch (Exception exc){

        }

        return bRet;
    }

    /**
     * Maps the current row like ListControl, except that bad extra info becomes an empty
     * JSONObject and any other failure returns null.
     */
    private LYT_EventObj_V2 eventFromCursor(Cursor cursor){
        LYT_EventObj_V2 rVal = null;
        try
        {
            JSONObject temp_more_info = null;
            try {
                temp_more_info=new JSONObject(cursor.getString(cursor.getColumnIndex(EventEntry.ADDITIONAL_INFO)));
            } catch (JSONException e) {
                temp_more_info=new JSONObject();
            }

            rVal=new LYT_EventObj_V2(cursor.getInt(cursor.getColumnIndex(EventEntry.ID)),
                    cursor.getString(cursor.getColumnIndex(EventEntry.TIME)),
                    cursor.getInt(cursor.getColumnIndex(EventEntry.ID_PADRE)),
                    cursor.getString(cursor.getColumnIndex(EventEntry.DESCRIPTION)),
                    ConstantValueLYT.LYT_ENTITY_TYPE.getLYTtype(cursor.getInt(cursor.getColumnIndex(EventEntry.GENERATORE_EVENTO))),
                    cursor.getInt(cursor.getColumnIndex(EventEntry.ID_DEVICE)),
                    LYT_EventObj_V2.TipoEvento.getTipo(cursor.getInt(cursor.getColumnIndex(EventEntry.TIPO_EVENTO))),
                    cursor.getInt(cursor.getColumnIndex(EventEntry.DEVICE_PROTOCOL_TYPE)),
                    cursor.getString(cursor.getColumnIndex(EventEntry.RESULT)),
                    temp_more_info);
        }
        catch (Exception exc){

        }

        return rVal;
    }

    /**
     * Empties the table, then VACUUM rebuilds the file to return freed pages. With AUTOINCREMENT,
     * later ids keep rising after the delete, which keeps the newest-first orderings valid.
     */
    public synchronized void deleteAllData() {
        SQLiteDatabase db = getWritableDatabase();

        String sql_truncate_cmd="";
        sql_truncate_cmd="DELETE FROM "+EventEntry.LYT_EVENT_TABLE +";";
        db.execSQL(sql_truncate_cmd);
        String sql_vacuum="VACUUM;";
        db.execSQL(sql_vacuum);

        db.close();
    }


    //producer methods used by the Event Filter Class
    public synchronized List<LYT_EventObj_V2> getEventWithComplexFilter(EventFilter_V2 ef) {


        List<LYT_EventObj_V2> events = new LinkedList<LYT_EventObj_V2>();

        // Appends the text from ef.getWhere() unchanged after the table name, so it must be valid
        // SQL following FROM, such as a WHERE clause. A SQLite error leaves the empty list.
        String query = "SELECT * FROM " + EventEntry.LYT_EVENT_TABLE+" "+ef.getWhere();
        try {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            events = ListControl(cursor);

            cursor.close();
            db.close();
        }catch (SQLiteException e){

        }
        MyLog.d("getEventWithComplexFilter", "" + events.size() + " elementi trovati");
        return events;


    }


    /**
     * Holds the event table name and its column names, which every query here is built from; ID is
     * this table's own key column, separate from BaseColumns' _ID.
     */
    public abstract static class EventEntry implements BaseColumns {

        public final static String LYT_EVENT_TABLE = "Events_V2";

        //usate questi come parametri della classe event
        public final static String ID = "id";
        public final static String TIME = "time";
        public final static String ID_PADRE = "idPadre";
        public final static String RESULT = "result";
        public final static String DESCRIPTION = "description";
        public final static String TIPO_EVENTO = "tipoEvento";
        public final static String GENERATORE_EVENTO = "generatoreEvento";
        public final static String DEVICE_PROTOCOL_TYPE="deviceProtocolType";
        public final static String ID_DEVICE = "IdDispositivo";
        public final static String SENT_TO_SERVER="SentToServer";
        public final static String MACRO_CATEGORY = "MacroCategory";
        public final static String ADDITIONAL_INFO = "AdditionInfo";
        /**
         * Added by the version 1 upgrade step instead of the create statement.
         */
        public final static String UNIX_TIME = "UnixTime";
    }


}
