/*
 * Builds and runs APN commands carried as JSON objects with two keys: a command name and its data.
 * A caller gets a command from one of the get...Cmd builders, or receives one from elsewhere. It
 * may check the command's shape with checkCmd, then passes it to executeCommand. executeCommand
 * maps the name to an EApnCommands value and hands the data to a private executor, which works
 * through the ApnRom422 instance for the given Context. Create and modify carry a whole APN as a
 * nested JSON object, while delete and set-default carry only the APN name as a string. JSON
 * errors come back as null or false rather than as exceptions.
 */
package com.torrinor.apnlib422;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/*
  This class is used create and process APN commands as JSONObjects
  */
public class ApnCommands {
    /**
     * Created on first use by getInstance and shared by every caller afterwards.
     */
    private static ApnCommands instance = null;

    /**
     * Key whose value is the command name, one of the EApnCommands strings.
     */
    private static final String TAG_APN_CMD = "APN_CMD";
    /**
     * Key whose value is the payload: a nested APN object for create and modify, or a plain name
     * string for delete and set-default.
     */
    private static final String TAG_APN_CMD_DATA = "APN_CMD_DATA";

    // private constructor
    private ApnCommands(){

    }

    /**
     * The method is synchronized so two threads calling it at once cannot both see null and build
     * two instances.
     */
    public synchronized static ApnCommands getInstance(){
        if ( instance == null ){
            instance = new ApnCommands();
        }
        return instance;
    }

    /**
     * Returns null when apnObj is null or a put fails, so callers must check the result. On
     * success the shape is {"APN_CMD":"CREATE_APN","APN_CMD_DATA":{...apn fields...}}.
     */
    public JSONObject getCreateCmd(ApnObj apnObj){
        JSONObject rVal = null;
        if ( apnObj != null) {
            rVal = new JSONObject();
            try{
                rVal.put(TAG_APN_CMD, EApnCommands.CREATE_APN.getCmdString());
                rVal.put(TAG_APN_CMD_DATA, apnObj.toJson());
            }
            catch( JSONException jex){
                // no throwing exception back
                rVal = null;
            }
        }
        return rVal;
    }

    /**
     * Same shape as the create command. At execution the data must also hold the id column, or
     * executeModifyCmd returns false without updating.
     */
    public JSONObject getModifyCmd(ApnObj apnObj){
        JSONObject rVal = null;
        if ( apnObj != null) {
            rVal = new JSONObject();
            try{
                rVal.put(TAG_APN_CMD, EApnCommands.MODIFY_APN.getCmdString());
                rVal.put(TAG_APN_CMD_DATA, apnObj.toJson());
            }
            catch( JSONException jex){
                // no throwing exception back
                rVal = null;
            }
        }
        return rVal;
    }

    /**
     * The data is the bare name string. An empty or blank name is still accepted here, but
     * checkCmd rejects it.
     */
    public JSONObject getDeleteCmd(String apnName){
        JSONObject rVal = null;
        if ( apnName != null) {
            rVal = new JSONObject();
            try{
                rVal.put(TAG_APN_CMD, EApnCommands.DELETE_APN.getCmdString());
                rVal.put(TAG_APN_CMD_DATA, apnName);
            }
            catch( JSONException jex){
                // no throwing exception back
                rVal = null;
            }
        }
        return rVal;
    }

    public JSONObject getSetDefaultCmd(String apnName){
        JSONObject rVal = null;
        if ( apnName != null) {
            rVal = new JSONObject();
            try{
                rVal.put(TAG_APN_CMD, EApnCommands.SET_DEFAULT_APN.getCmdString());
                rVal.put(TAG_APN_CMD_DATA, apnName);
            }
            catch( JSONException jex){
                // no throwing exception back
                rVal = null;
            }
        }
        return rVal;
    }

    /**
     * Returns true only when the name parses, the data has the type that command expects, and the
     * executor reports success. Unknown names, a missing key or wrongly typed data all give false.
     * It does not call checkCmd itself.
     */
    public boolean executeCommand(Context ctx, JSONObject cmd ){
        boolean bRet = false;
        if ( cmd != null){
            String scmd = null;
            try {
                // getString throws when the key is absent, so scmd stays null and the method falls
                // through to return false.
                scmd = cmd.getString(TAG_APN_CMD);
            }
            catch (JSONException jex){
                ; // do nothing ; command is null
            }
            if (scmd != null){
                // The lookup is an exact, case-sensitive match, so "create_apn" gives null and
                // nothing runs.
                EApnCommands ecmd = EApnCommands.getFromString(scmd);
                if ( ecmd != null){
                    switch (ecmd){
                        case CREATE_APN:
                            try {
                                // getJSONObject throws if the data is a string rather than an
                                // object, which leaves bRet false.
                                JSONObject jApn = cmd.getJSONObject(TAG_APN_CMD_DATA);
                                bRet = executeCreateCmd( ctx, jApn);
                            }
                            catch (JSONException jex){
                                ; // do nothing
                            }
                            break;
                        case MODIFY_APN:
                            try {
                                JSONObject jApn = cmd.getJSONObject(TAG_APN_CMD_DATA);
                                bRet = executeModifyCmd(ctx, jApn);
                            }
                            catch (JSONException jex){
                                ; // do nothing
                            }
                            break;
                        case DELETE_APN:
                            try {
                                String apnName = cmd.getString(TAG_APN_CMD_DATA);
                                bRet = executeDeleteCmd(ctx, apnName);
                            }
                            catch (JSONException jex){
                                ; // do nothing
                            }
                            break;
                        case SET_DEFAULT_APN:
                            try {
                                String apnName = cmd.getString(TAG_APN_CMD_DATA);
                                bRet = executeSetDefaultCmd( ctx, apnName );
                            }
                            catch (JSONException jex){
                                ; // do nothing
                            }
                            break;
                    }
                }
            }
        }
        return bRet;
    }

    private boolean executeDeleteCmd(Context ctx, String apnName) {
        ApnRom422 apnController = ApnRom422.getInstance(ctx);
        return apnController.deleteApn(apnName);
    }

    private boolean executeModifyCmd(Context ctx, JSONObject jApn) {
        ApnRom422 apnController = ApnRom422.getInstance(ctx);
        // The default of -1 is never used. Either the id is read, or the method returns early.
        int apnid = -1;
        boolean updated = false;
        try {
            // Prefixing with "" turns whatever getColumn returns into the string key under which
            // the id was stored.
            apnid = jApn.getInt("" + ApnRom422.EApnTableColumnsRom422.COLUMN_00_ID.getColumn());
        }
        catch(JSONException jex){
            // A missing or non-integer id aborts here, before any row is touched.
            return updated;
        }
        // The whole data object is passed on, id field included, together with the extracted id.
        updated = apnController.updateApn( apnid, jApn );
        return updated;
    }

    private boolean executeSetDefaultCmd(Context ctx, String apnName) {
        ApnRom422 apnController = ApnRom422.getInstance( ctx);
        return apnController.setUsedApn( apnName );
    }

    private boolean executeCreateCmd( Context ctx, JSONObject jApn) {
        String apnName = null;
        ApnRom422 apnController = ApnRom422.getInstance( ctx);
        try {
            // The name is read under the name column's key. Without it, creation is refused.
            apnName = jApn.getString("" + ApnRom422.EApnTableColumnsRom422.COLUMN_01_NAME.getColumn());
        }
        catch( JSONException jex){
            return false;
        }

        // lookForApn returning -1 means no APN has that name, and only then is a new row created.
        // A duplicate name gives false without writing anything.
        if (apnController.lookForApn( apnName) == -1 ) {
            // A non-negative result from createNewApn counts as success, and -1 or any other
            // negative value as failure.
            if (apnController.createNewApn(jApn, true) > -1) {
                return true;
            }
            return false;
        }
        // if APN name exists return false
        else
            return false;
    }

    /**
     * Static validation that needs no Context and changes nothing. For create and modify,
     * ApnObj.fromJSON must give a non-null object. For delete and set-default, the name must be
     * non-empty after trimming, so "  " fails. Passing here does not promise that executeCommand
     * will succeed; for example, a modify payload without an id still fails at execution.
     */
    public static boolean checkCmd(JSONObject jcmd){
        boolean bRet = false;
        if ( jcmd != null){
            String scmd = null;
            try {
                scmd = jcmd.getString(TAG_APN_CMD);
            }
            catch (JSONException jex){
                ; // do nothing ; command is null
            }
            if (scmd != null){
                EApnCommands ecmd = EApnCommands.getFromString(scmd);
                if ( ecmd != null){
                    switch (ecmd){
                        case CREATE_APN:
                            try {
                                JSONObject jApn = jcmd.getJSONObject(TAG_APN_CMD_DATA);
                                ApnObj apn = ApnObj.fromJSON(jApn);
                                if ( apn != null)
                                    bRet = true;
                            }
                            catch (JSONException jex){
                                ; // do nothing
                            }
                            break;
                        case MODIFY_APN:
                            try {
                                JSONObject jApn = jcmd.getJSONObject(TAG_APN_CMD_DATA);
                                ApnObj apn = ApnObj.fromJSON(jApn);
                                if ( apn != null)
                                    bRet = true;
                            }
                            catch (JSONException jex){
                                ; // do nothing
                            }
                            break;
                        case DELETE_APN:
                            try {
                                String apnName = jcmd.getString(TAG_APN_CMD_DATA);
                                // getString never yields null for a present key, so in practice
                                // the trimmed-length test is what decides.
                                if ( apnName != null && apnName.trim().length() != 0 )
                                    bRet = true;
                            }
                            catch (JSONException jex){
                                ; // do nothing
                            }
                            break;
                        case SET_DEFAULT_APN:
                            try {
                                String apnName = jcmd.getString(TAG_APN_CMD_DATA);
                                if ( apnName != null && apnName.trim().length() != 0 )
                                    bRet = true;
                            }
                            catch (JSONException jex){
                                ; // do nothing
                            }
                            break;
                        // This case is never reached with the four current values, since each one
                        // has its own case above.
                        default:
                            bRet = false;
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Each wire string equals its constant's name, so a stored command string matches a constant
     * by name exactly.
     */
    enum EApnCommands{
        CREATE_APN("CREATE_APN"),
        MODIFY_APN("MODIFY_APN"),
        DELETE_APN("DELETE_APN"),
        SET_DEFAULT_APN("SET_DEFAULT_APN");

        final String cmdString;

        EApnCommands( String cmd){
            cmdString = cmd;
        }

        public String getCmdString(){
            return cmdString;
        }

        /**
         * A linear scan over the four values. It returns null instead of throwing for null or
         * unknown input, unlike valueOf.
         */
        public static EApnCommands getFromString(String cmd){
            EApnCommands rVal = null;
            if ( cmd != null){
                for( EApnCommands temp : values()){
                    if ( temp.cmdString.equals(cmd)) {
                        rVal = temp;
                        break;
                    }
                }
            }
            return rVal;
        }
    }
}
