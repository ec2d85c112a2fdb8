package com.valnofen.lyt.capabilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DefaultValues capability to manage a json object with custom default values
 *
 */
public class DefaultValuesCapability {

	/**
	 * constants
	 */
	private static final String DEFAULT_VALUES = 	"default_values";
	private static final String INFO =				"this capabilities manage all the default values that has to be sent";

/**
 * get the json object from a hash of values
 *
 *
 * @param defValues defValues hash with custom default values
 * @return json object containing custom default values
 */
    public static JSONObject getJsonArrayFromDefaultValues(HashMap<String, String> defValues) {
        JSONObject values = new JSONObject();
        // Keys are copied in the HashMap's iteration order, which is unspecified; a null map
        // throws NullPointerException.
        Set<String> names = defValues.keySet();
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            try {
                values.put(name, defValues.get(name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

/**
 * retrieve the hash containing custom default values from json object
 *
 *
 * @param jo data in format json
 * @return hash with custom default values
 */
    public static HashMap<String, String> getDefaultValuesFromArray(JSONObject jo) {
        // Returns null for a null input, and an empty map for an empty object.
        HashMap<String, String> rVal = null;
        if (jo != null) {
            Iterator<String> names = jo.keys();
            rVal = new HashMap<String, String>();
            while (names.hasNext()) {
                String name = names.next();
                try {
                    // getString coerces numbers and booleans to text, so every value comes back as
                    // a String.
                    rVal.put(name, jo.getString(name));
                } catch (JSONException e) {
                    // After a failure the map is discarded; any later key then makes rVal.put
                    // throw NullPointerException instead of returning null.
                    rVal = null;
                }
            }
        }
        return rVal;
    }

	/**
	 * get the name of the capability; this is the tag shown in the
	 * json message after capability section; e.g.: {"tag":value}
	 *
	 * @return the name of capability
	 */
	public static String getName() {
		return new String(DEFAULT_VALUES);
	}

	/**
	 * get the information about the capability; these are useful information that the capability should give to learn
	 * how to use it
	 *
	 * @return the information associated to capability
	 */
	public static String getInfo() {
		return new String(INFO);
	}


}
