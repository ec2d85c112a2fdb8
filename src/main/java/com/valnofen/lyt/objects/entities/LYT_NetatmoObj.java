/*
 * Represents an external output device by an integer id and a visibility flag, typed as
 * EXTERNAL_MODULE_OUTPUT_DEV. ToJsonObj writes the id, device type code, visibility and requested
 * protocol version under fixed keys. The JSON constructor reads the id, visibility and version
 * keys back, so the two sides must agree on key names. Every constructor sets the stored version:
 * the newest one for the plain forms, and the parsed one or V0 when reading JSON.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_NetatmoObj extends LYT_EntitySuperObj {

    private int id;
    public static final String TAG_DEV_TYPE = "TAG_DEV_TYPE";
    private static final String TAG_NETATMO_ID = "TAG_NETATMO_ID";
    private static final String TAG_NETATMO_NAME = "TAG_NETATMO_NAME";
    public static final String IS_VISIBLE = "IS_VISIBLE";
    public static final String IS_VERSION = "Protocol_Version";
    private boolean visible;
    private ConstantValueLYT.LYT_ENTITY_TYPE type;
    /**
     * Version recorded at construction; ToJsonObj writes the version passed to it, not this field.
     */
    private LytProtocol.EProtocolVersion version;

    public LYT_NetatmoObj(int id, boolean isVisible){
        super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_OUTPUT_DEV);
        this.id = id;
        visible = isVisible;
        this.mDescription = "";
        version = LytProtocol.EProtocolVersion.getRecentVersion();
    }

    /**
     * Leaves id at 0 and visible at false until nothing else sets them, since no setters exist.
     */
    public LYT_NetatmoObj(){
        super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_OUTPUT_DEV);
        this.mDescription = "";
        version = LytProtocol.EProtocolVersion.getRecentVersion();
    }

    @Override
    public int getID(){
        return id;
    }

    public boolean getVisibility(){
        return visible;
    }
    @Override
    public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
        JSONObject netatmo = new JSONObject();
        try {
            // Keys here must match those read by the JSON constructor, and IS_VERSION holds the
            // numeric form of the requested version.
            netatmo.put(TAG_NETATMO_ID, LYT_NetatmoObj.this.getID());
            netatmo.put(TAG_DEV_TYPE, LYT_NetatmoObj.this.mLYTDeviceType.type_code);
            netatmo.put(IS_VISIBLE, getVisibility());
            netatmo.put(IS_VERSION, ver.getVersion());
        }catch (JSONException e){
            LYT_Log l = new LYT_Log(LYT_NetatmoObj.this);
            l.print("error constructing the jsonObj: " + e.getMessage());
            // Callers get null rather than a partial object when any put fails.
            netatmo = null;
        }
        return netatmo;
    }

    public LYT_NetatmoObj(JSONObject j) {
        super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_OUTPUT_DEV);
        try{
            // A missing or non-integer version key falls back to V0 instead of aborting
            // construction.
            version = LytProtocol.EProtocolVersion.getEnumFromInt(j.getInt(IS_VERSION));
        }catch (JSONException e){
            version = LytProtocol.EProtocolVersion.V0;
        }
        try {
            // Read in order inside one try: if id parses but visibility is missing, id is kept and
            // visible stays false; if id is missing, both keep 0 and false, and the error is only
            // logged, never thrown.
            id = j.getInt(TAG_NETATMO_ID);
            visible = j.getBoolean(IS_VISIBLE);
        } catch (JSONException e) {
            LYT_Log l = new LYT_Log(LYT_NetatmoObj.this);
            l.print( "error constructing the LYT_DLINK from jsonObj: " + e.getMessage());
        }
    }
}
