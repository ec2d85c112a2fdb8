/*
 * Stores rules as JSON text in one SQLite table, one row per rule with an autoincrement ID and an
 * integer activation status copied out of the JSON. A lazily created singleton owns a single
 * static SQLiteDatabase handle. The public methods that touch the table reopen that handle through
 * openDB first and close it again when they finish. Rules are parsed and validated through
 * LYT_RuleObj and its checkLogicalJSON on the way in and out, so bad rows are skipped or turn into
 * null, -1 or false results. Lookups by device read every row and filter in Java rather than in
 * SQL.
 */
package com.valnofen.lyt.rule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.JsonPublicTags;
import com.valnofen.lyt.utilities.LYT_Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstance because the constructor is private; inside the methods the
 * bare name database means the static handle field, not this class.
 */
public class database extends SQLiteOpenHelper {

    /**
     * Failure paths below report through this logger and return a sentinel value instead of
     * throwing.
     */
    private LYT_Log l = new LYT_Log(database.class);

    public static final String DB_NAME = "DB_lyt_rule.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which leaves the table as it is.
     */
    private static final int    DB_VERSION  = 1;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static database myInstance;

    /**
     * One handle shared by all methods: set in the constructor, replaced by openDB when found
     * closed, and set to null by deleteDB.
     */
    private static SQLiteDatabase database = null;

    public static final String   ID          ="ID";
    public static final String   RULE_JSON   ="RuleJSON";
    /**
     * Holds the rule's TAG_ACTIVATION value; updateRuleActivationStatus accepts 0 to 2, and
     * fetchActiveRules treats anything above 0 as active.
     */
    public static final String   STATUS ="Status";

    private static final String LYT_RULE_TABLE_NAME             = "Rules";

    /**
     * Run by onCreate; IF NOT EXISTS makes a second run on an existing file harmless.
     */
    private static final String CREATE_LYT_RULES_TABLE_STR     = "CREATE TABLE IF NOT EXISTS " + LYT_RULE_TABLE_NAME + " (" + ID + " integer primary key autoincrement, " + RULE_JSON + " text not null, " + STATUS +  " integer not null );";

    /**
     * Synchronized on the class so two threads cannot both see null and build two helpers.
     */
    public static final synchronized database getInstance()
    {
        if (myInstance == null)
            myInstance = new database();

        return myInstance;
    }

    private database()
    {
        super(LytApplication.getAppContext(), DB_NAME, null, DB_VERSION);	// null => no cursor factory
        // Opening for writing makes SQLiteOpenHelper call onCreate when the file is new, so the
        // table exists once construction finishes.
        database = this.getWritableDatabase();
    }

    /**
     * Reopens only when the handle was closed; since almost every method closes it after use, this
     * call must come before each query.
     */
    private synchronized void openDB()
    {
        if (!database.isOpen())
            database = this.getWritableDatabase();
    }


    /**
     * Empties the table, asks SQLite to release memory, then drops the reference to the handle.
     */
    private synchronized void deleteDB()
    {
        if (database == null)
            openDB();

        database.delete(LYT_RULE_TABLE_NAME, null, null);
        SQLiteDatabase.releaseMemory();
        database = null;
    }


    /**
     * Empties the table like deleteDB but keeps the handle and leaves it open.
     */
    private synchronized void clearDB()
    {   if(database == null)
        openDB();
        database.delete(LYT_RULE_TABLE_NAME, null, null);
    }

    /**
     * Validates the rule, re-serialises it for the most recent protocol version, inserts it, then
     * writes the generated row ID into the JSON and updates the same row so the stored JSON
     * carries its own ID. Returns that ID, or -1 for null or invalid input, a missing
     * TAG_ACTIVATION, or a second write that does not hit exactly one row.
     */
    public synchronized long insertRule(JSONObject rule)
    {
        if(rule == null)
        {
            l.print("The JSONObject rule is null!");
            return -1;
        }

        LYT_RuleObj r;
        JSONObject object;

        try {
            r = new LYT_RuleObj(rule);
            // An invalid rule returns -1 before anything is written.
            if(!r.checkLogicalJSON())
                return -1;
            object = r.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion());
        }
        catch (JSONException e) {
            l.print("There is a problem with the JSONObject rule");
            return -1;
        }

        int status;

        try {
            // Read from the converted object rather than the input, so the STATUS column matches
            // the stored JSON.
            status = object.getInt("TAG_ACTIVATION");
        }

        catch (JSONException e) {
            l.print("There is a problem with the JSONObject rule: field ACTIVATION");
            return -1;
        }

        ContentValues cv = new ContentValues();
        cv.put(RULE_JSON,  object.toString());
        cv.put(STATUS, status);



        openDB();

        long res = -1;
        try {
            // On failure res stays -1, -1 is written into the JSON, and the update below matches
            // no row because autoincrement IDs start at 1, so the method returns -1.
            res = database.insert(LYT_RULE_TABLE_NAME, null, cv);
        } catch (IllegalStateException e) {
            l.print(e.toString());
        }

        LYT_RuleObj.VersionedRuleTags vrt;
        try {
            // check picks the tag names for the JSON's version; RULE_ID is the key that receives
            // the row ID.
            vrt = LYT_RuleObj.check(object);
            object.put(vrt.RULE_ID, res);
        } catch (JSONException e) {
            l.print("It's impossible to put the system ID into the JSONObject.");
            res = -1;
        }

        // store the rule again, now carrying its generated ID
        ContentValues cv1 = new ContentValues();
        // The ID column is set to the same value as the WHERE argument, so the row keeps its key.
        cv1.put(ID, res);
        cv1.put(RULE_JSON,  object.toString());
        cv1.put(STATUS, status);


        openDB();

        // Example: the first insert into an empty table gets ID 1, the JSON receives RULE_ID 1,
        // the update on ID 1 changes one row, and 1 is returned.
        int res1 = database.update(LYT_RULE_TABLE_NAME, cv1, ID + "=?", new String[] { String.valueOf(res) });

        database.close();
        if (database.isOpen())
            database.close();

        if (res1!=1)
            return -1;
        return res;
    }

    /**
     * Returns true only when exactly one row went away, so an unknown ID gives false.
     */
    public synchronized boolean deleteRule(int RuleID)
    {
        openDB();

        int res = database.delete(LYT_RULE_TABLE_NAME, ID + "='" + RuleID + "'", null);

        database.close();

        return res == 1; //true iff deleted one row
    }

    public synchronized boolean updateRuleActivationStatus(int RuleID, int status)			//update status
    {

        // Example: status 3 or -1 is rejected here before any database access.
        if(status < 0 || status > 2){
            l.print("Invalid update status!");
            return false;
        }

        // Automatic rules keep their stored status: the update is skipped and true is returned
        // without touching the row. If the rule is missing, fetchSingleRule returns null and false
        // is returned.
        LYT_RuleObj stored = fetchSingleRule(RuleID);
        if (stored == null)
            return false;
        boolean auto = stored.isAutomatic_rule();
        if (auto==false)
        {
            ContentValues cv = new ContentValues();
            cv.put(STATUS, status);

            // fetchSingleRule closed the handle, so it must be reopened before the update.
            openDB();
            int res = database.update(LYT_RULE_TABLE_NAME, cv, ID + "=?", new String[] { String.valueOf(RuleID) });
            database.close();
            return res == 1; //true iff updated one row
        }
        else
            return true;
    }

    /**
     * Overwrites a stored rule's JSON and status, keyed by the RULE_ID inside the incoming JSON.
     * For a stored rule that is automatic, only the notifications are taken from the input: they
     * replace those of the stored rule, and the stored rule, re-serialised, is written instead.
     * Returns true only when exactly one row was updated.
     */
    public synchronized boolean updateRule(JSONObject rule)
    {
        if(rule == null)
        {
            l.print("The JSONObject rule is null!");
            return false;
        }

        int RuleID, status;
        try {
            // ID and status are read before validation; if either is missing the method returns
            // false without touching the table.
            LYT_RuleObj.VersionedRuleTags vrt = LYT_RuleObj.check(rule);
            RuleID = rule.getInt(vrt.RULE_ID);
            status = rule.getInt("TAG_ACTIVATION");
        }
        catch (JSONException e1) {
            l.print("It's impossible to get the ID or the Status from the JSONObject rule!");
            return false;
        }


        try{
            // This object is used only for the validity check; what gets stored is the incoming
            // JSON unless the automatic branch below replaces it.
            LYT_RuleObj r = new LYT_RuleObj(rule);
            if(!r.checkLogicalJSON())
                return false;
        }
        catch (IllegalArgumentException e){
            l.print("IllegalArgumentException: The field status is not valid!");
            return false;
        }
        catch (JSONException e){
            l.print("JSONException: There is a problem with the creation of the LYT_RuleObj");
            return false;
        }


        LYT_RuleObj r = fetchSingleRule(RuleID);
        // With no stored row the automatic handling is skipped, and the update further down
        // matches no row and returns false.
        if (r != null)
        {

            if(r.isAutomatic_rule())
            {
                // Notifications that are not v3 come as a list under NOTIFICATIONS_LIST; the v3
                // branch below reads a single object under NOTIFICATION_V2 instead.
                if (r.isnotificationv3()==false){
                    r.removeNotification();
                    try {
                        r.setNotificationList(rule.getJSONArray("NOTIFICATIONS_LIST"));
                        // If a JSONException is thrown before this reassignment, rule and status
                        // keep the incoming values and those are written.
                        rule = r.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion());
                        status = rule.getInt("TAG_ACTIVATION");
                    } catch (JSONException e) {
                    }

                }
                else{
                    r.removeNotification();
                    try {
                        r.addnotificationv3(NotificationObjv3.fromJSon(rule.getJSONObject("NOTIFICATION_V2")));
                        rule = r.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion());
                        status = rule.getInt("TAG_ACTIVATION");
                    } catch (JSONException e) {
                    }

                }
            }
        }

        ContentValues cv = new ContentValues();
        cv.put(ID, RuleID);
        cv.put(RULE_JSON,  rule.toString());
        cv.put(STATUS, status);

        // Reopened because fetchSingleRule closed the handle.
        openDB();
        int res = database.update(LYT_RULE_TABLE_NAME, cv, ID + "=?", new String[] { String.valueOf(RuleID) });
        database.close();
        return res == 1;

    }

    /**
     * Loads one rule by row ID and returns null when the row is missing, its JSON does not parse,
     * the rule fails checkLogicalJSON, or construction throws IllegalArgumentException. The cursor
     * and the handle are closed on every return path.
     */
    public synchronized LYT_RuleObj fetchSingleRule(int RuleID)
    {
        openDB();

        Cursor c = database.query(LYT_RULE_TABLE_NAME, null, ID + "=?", new String[] { String.valueOf(RuleID) }, null, null, ID);

        if(!c.moveToFirst()) {
            c.close();
            database.close();
            return null;
        }
        else
        {
            String JSONString = c.getString(c.getColumnIndex(RULE_JSON));

            LYT_RuleObj obj = null;
            try {
                JSONObject JSONRule = new JSONObject(JSONString);
                obj = new LYT_RuleObj(JSONRule);

                if(!obj.checkLogicalJSON())
                    obj = null;
            } catch (JSONException e) {
                l.print("Error during transformation (from String to JSONObject or from JSONObject to LYT_RuleObj)");
                c.close();
                database.close();
                return null;
            } catch (IllegalArgumentException e){
                l.print("IllegalArgumentException: the activation value should be 0-1-2");
                c.close();
                database.close();
                return null;
            }
            c.close();
            database.close();
            return obj;
        }
    }

    /**
     * Returns rules whose STATUS is above 0, in ID order. Example: rows with statuses 0, 1 and 2
     * give the second and third rule. An empty table gives an empty list, not null.
     */
    public synchronized ArrayList<LYT_RuleObj> fetchActiveRules(){
        ArrayList<LYT_RuleObj> retV = new ArrayList<LYT_RuleObj>();

        openDB();

        Cursor c = database.query(LYT_RULE_TABLE_NAME, null,STATUS + ">?", new String[] { String.valueOf(0) }, null, null, ID);

        if(!c.moveToFirst()){
            c.close();
            database.close();
            return retV;
        }
        else
        {
            int size = c.getCount();

            for(int i = 0; i < size; i++)
            {
                // A row that fails to parse is logged and skipped, and moveToNext at the end of
                // the body still runs, so one bad row does not stop the scan.
                String JSONString = c.getString(c.getColumnIndex(RULE_JSON));

                try {
                    JSONObject JSONRule = new JSONObject(JSONString);
                    LYT_RuleObj LYTRule = new LYT_RuleObj(JSONRule);

                    if(LYTRule.checkLogicalJSON())
                        retV.add(LYTRule);

                } catch (JSONException e) {
                    l.print("Error during transformation (from String to JSONObject or from JSONObject to LYT_RuleObj) in position: " + i);
                } catch (IllegalArgumentException e){
                    l.print("IllegalArgumentException in position: " + i + " the activation value should be 0-1-2");
                }
                c.moveToNext();
            }

            c.close();
            database.close();
            return retV;
        }
    }

    /**
     * Filters the result of fetchRules; that call already dropped rows failing checkLogicalJSON,
     * so the check here repeats it before isAutomatic_rule is tested.
     */
    public synchronized ArrayList<LYT_RuleObj> fetchAutomaticRules(){
        ArrayList<LYT_RuleObj> retV = new ArrayList<LYT_RuleObj>();

        ArrayList<LYT_RuleObj> allrules = fetchRules();
        for (int i = 0; i<allrules.size();i++)
        {
            LYT_RuleObj LYTRule = allrules.get(i);
            if(LYTRule.checkLogicalJSON())
                if( LYTRule.isAutomatic_rule())
                    retV.add(LYTRule);
        }
        return retV;

    }
    /**
     * Returns every row that parses and passes checkLogicalJSON, in ID order; an empty table gives
     * an empty list.
     */
    public synchronized ArrayList<LYT_RuleObj> fetchRules(){

        ArrayList<LYT_RuleObj> retV = new ArrayList<LYT_RuleObj>();

        openDB();

        Cursor c = database.query(LYT_RULE_TABLE_NAME, null, null, null, null, null, ID);

        if(!c.moveToFirst()){
            c.close();
            database.close();
            return retV;
        }
        else
        {
            int size = c.getCount();

            for(int i = 0; i < size; i++)
            {
                String JSONString = c.getString(c.getColumnIndex(RULE_JSON));

                try {
                    JSONObject JSONRule = new JSONObject(JSONString);
                    LYT_RuleObj LYTRule = new LYT_RuleObj(JSONRule);

                    if(LYTRule.checkLogicalJSON())
                        retV.add(LYTRule);

                } catch (JSONException e) {
                    l.print("Error during transformation (from String to JSONObject or from JSONObject to LYT_RuleObj) in position: " + i);
                } catch (IllegalArgumentException e){
                    l.print("IllegalArgumentException in position: " + i + " the activation value should be 0-1-2");
                }
                c.moveToNext();
            }

            c.close();
            database.close();
            return retV;
        }
    }

    /**
     * Same scan as fetchRules, keeping only rules for which containsDevice matches both the device
     * ID and the protocol type.
     */
    public synchronized ArrayList<LYT_RuleObj> fetchRules(int devID, int protocol_type){

        ArrayList<LYT_RuleObj> retV = new ArrayList<LYT_RuleObj>();

        openDB();

        Cursor c = database.query(LYT_RULE_TABLE_NAME, null, null, null, null, null, ID);

        if(!c.moveToFirst()){
            c.close();
            database.close();
            return retV;
        }
        else
        {
            int size = c.getCount();

            for(int i = 0; i < size; i++)
            {
                String JSONString = c.getString(c.getColumnIndex(RULE_JSON));

                try {
                    JSONObject JSONRule = new JSONObject(JSONString);
                    LYT_RuleObj LYTRule = new LYT_RuleObj(JSONRule);

                    if(LYTRule.checkLogicalJSON())
                        if( LYTRule.containsDevice(devID, protocol_type) )
                            retV.add(LYTRule);

                } catch (JSONException e) {
                    l.print("Error during transformation (from String to JSONObject or from JSONObject to LYT_RuleObj) in position: " + i);
                } catch (IllegalArgumentException e){
                    l.print("IllegalArgumentException in position: " + i + " the activation value should be 0-1-2");
                }
                c.moveToNext();
            }

            c.close();
            database.close();
            return retV;
        }
    }

    /**
     * Returns rules whose If-devices include a device with this ID. An empty table gives null,
     * while rows with no match give an empty list, so callers must handle both.
     */
    public synchronized List<LYT_RuleObj> fetchRulesFromDeviceId_intoIfCondition(int DevID)
    {
        List<LYT_RuleObj> rules = new ArrayList<LYT_RuleObj>();

        openDB();

        Cursor c = database.query(LYT_RULE_TABLE_NAME, null, null, null, null, null, ID);

        if(!c.moveToFirst()) {
            c.close();
            database.close();
            return null;
        }
        else
        {
            // Advancing in the for header means the continue statements below still move to the
            // next row.
            for(int i = 0; i < c.getCount(); i++, c.moveToNext())
            {
                String s = c.getString(c.getColumnIndex(RULE_JSON));

                LYT_RuleObj rule;

                JSONObject r;
                try
                {
                    r = new JSONObject(s);
                    rule = new LYT_RuleObj(r);
                }
                catch (JSONException e)
                {
                    l.print("There is a problem with a JSONObject Rule in position: " + i);
                    continue;
                }

                if(!rule.checkLogicalJSON())
                {
                    l.print("The JSONObject Rule in position: " + i + " isn't right logically!");
                    continue;
                }

                JSONArray IfDevs = rule.getIfDevicesJSONArray();

                for(int j = 0; j < IfDevs.length(); j++)
                {
                    try
                    {
                        JSONObject dev = IfDevs.getJSONObject(j);
                        // The ID tag name depends on the rule's version, so it is looked up from
                        // the rule rather than fixed.
                        JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(rule.getVersion());

                        if(DevID == dev.getInt(vpt.TAG_ID))
                        {
                            rules.add(rule);
                            // Break stops after the first matching device, so each rule is added
                            // at most once.
                            break;
                        }
                    }
                    catch (JSONException e)
                    {
                        // A device entry without a readable ID is logged and the next device is
                        // tried.
                        l.print("There is a problem with the JSONObject dev into the If-Array in position: " + j);
                    }
                }
            }

            c.close();
            database.close();
            return rules;
        }
    }

    /**
     * Mirrors fetchRulesFromDeviceId_intoIfCondition but matches against the Then-devices; it
     * likewise returns null for an empty table and an empty list when nothing matches.
     */
    public synchronized List<LYT_RuleObj> fetchRulesFromDeviceId_intoThenAction(int DevID)
    {
        List<LYT_RuleObj> rules = new ArrayList<LYT_RuleObj>();

        openDB();

        Cursor c = database.query(LYT_RULE_TABLE_NAME, null, null, null, null, null, ID);

        if(!c.moveToFirst()) {
            c.close();
            database.close();
            return null;
        }
        else
        {
            for(int i = 0; i < c.getCount(); i++, c.moveToNext())
            {
                String s = c.getString(c.getColumnIndex(RULE_JSON));

                LYT_RuleObj rule;

                JSONObject r;
                try
                {
                    r = new JSONObject(s);
                    rule = new LYT_RuleObj(r);
                }
                catch (JSONException e)
                {
                    l.print("There is a problem with a JSONObject Rule in position: " + i);
                    continue;
                }

                if(!rule.checkLogicalJSON())
                {
                    l.print("The JSONObject Rule in position: " + i + " isn't right logically!");
                    continue;
                }

                JSONArray ThenDevs = rule.getThenDevicesJSONArray();

                for(int j = 0; j < ThenDevs.length(); j++)
                {
                    try
                    {
                        JSONObject dev = ThenDevs.getJSONObject(j);
                        JsonPublicTags.VersionedPublicTags vpt = JsonPublicTags.check(rule.getVersion());

                        if(DevID == dev.getInt(vpt.TAG_ID))
                        {
                            rules.add(rule);
                            break;
                        }
                    }
                    catch (JSONException e)
                    {
                        l.print("There is a problem with the JSONObject dev into the If-Array in position: " + j);
                    }
                }
            }

            c.close();
            database.close();
            return rules;
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null)
            db.execSQL(CREATE_LYT_RULES_TABLE_STR);
        else
            l.print("It's impossible to create the database, db is null!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
