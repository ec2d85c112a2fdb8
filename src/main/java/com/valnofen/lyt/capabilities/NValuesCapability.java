/*
 * Stores a JSON array of measure descriptions as a set_n_values output capability. The array lives
 * in the inherited capability JSON object under TAG_SET_N_VALUES_ARRAY. The constructor,
 * getNValues and ToJsonObject all read or write that same key.
 */
package com.valnofen.lyt.capabilities;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @brief: now only set_n_values
 */
public class NValuesCapability extends LYT_CapabilityObj {

    /* constants */
    private static final String SET_N_VALUES =		"set_n_values";
    private static final String INFO =				"creates and manages SET_N_VALUES capability";

    /* TAGS */
    public static final String 	SET_N_VALUES_ARRAY =	"TAG_SET_N_VALUES_ARRAY";

    public NValuesCapability (JSONArray measures) throws JSONException, IllegalArgumentException {
        super("Output", ECapabilityName.SET_N_VALUES);

        // A null measures array stores nothing, because setNValues ignores it.
        setNValues(measures);

    }

    public static String getName() {
        return new String(SET_N_VALUES);
    }

    public static String getInfo() {
        return new String(INFO);
    }

	/*
	 *
	 * include the measures
	 *
	 */
    public boolean setNValues(JSONArray valuesArray){
        // Returns false only for a null array; for any other array it returns true, even if the
        // put throws.
        boolean bRet=false;
        if (valuesArray!=null){
            try {
                capability.put(SET_N_VALUES_ARRAY, valuesArray);
            }catch (JSONException e){
            }
            bRet=true;
        }
        return bRet;

    }

    public JSONArray getNValues(){
        // If no array is stored, getJSONArray throws and this empty array is returned instead.
        JSONArray rVal=new JSONArray();

        try {
            rVal = capability.getJSONArray(SET_N_VALUES_ARRAY);
        }catch (JSONException e){

        }
        return rVal;
    }
    @Override
    public JSONObject ToJsonObject() {
        // Only the values array is copied into the result; with none stored the result is an empty
        // object.
        JSONObject cap = new JSONObject();

        try {
            cap.put(SET_N_VALUES_ARRAY, capability.getJSONArray(SET_N_VALUES_ARRAY));
        } catch (JSONException e) {
            // do nothing for the moment
        }

        return cap;
    }

}
