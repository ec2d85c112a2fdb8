/*
 * Holds a module entity as a free-form JSON object. The constructor seeds it with the given data,
 * or keeps an empty object when the data is null. addField and addJsonObject put keys into it, and
 * ToJsonObj returns that same instance whatever protocol version is asked for.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_ModuleObj extends LYT_EntitySuperObj {

    public static final String TAG_MODULE_INFO = "TAG_MODULE_INFO";
    public static final String TAG_AUTH_TAG = "TAG_AUTH_INFO";

    private JSONObject jsonObj = new JSONObject();

    public LYT_ModuleObj(JSONObject data){
        super(ConstantValueLYT.LYT_ENTITY_TYPE.MODULES);

        if(data!=null){
            jsonObj = data;
        }
    }

    public void addField(String TAG, String value){
        try{
            jsonObj.put(TAG,value);
        }catch (JSONException e){
            // If put fails, every field added so far is dropped and the object starts over empty.
            jsonObj = new JSONObject();
        }
    }

    public void addJsonObject(String TAG, JSONObject obj){
        try{
            jsonObj.put(TAG,
                    obj);
        }catch (JSONException e){
            jsonObj = new JSONObject();
        }
    }

    @Override
    public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
        return jsonObj;
    }
}
