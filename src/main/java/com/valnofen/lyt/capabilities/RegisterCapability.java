package com.valnofen.lyt.capabilities;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * register capability to record frames from a camera for a given duration
 *
 */
public class RegisterCapability {

    /* private constants */
    private static final String REGISTER = "register";
    private static final String INFO = "Register frames from a camera from a duration to set in miliseconds. Accepted range: 2000-120000";

    public static String getName() {
        return new String(REGISTER);
    }

    /**
     * Two forms are accepted: [duration, interval] with duration in milliseconds and interval at
     * least 0, or a single "duration:..." string.
     */
    public static void checkValues(JSONArray ja) throws IllegalArgumentException, JSONException {
        boolean error = true;
        if (ja != null) {
            if (ja.length() == 2) {

                int duration = ja.getInt(0);
                int interval = ja.getInt(1);
                if (duration >= 2000 && duration <= 120000 && interval >= 0)
                    error = false;
                else
                    error = true;
            } else if (ja.length() == 1) {
                // For "5000:abc" the text before the colon, 5000, is parsed; a missing colon makes
                // substring throw StringIndexOutOfBoundsException, and a non-numeric prefix throws
                // NumberFormatException.
                int val = Integer.valueOf(ja.getString(0).substring(0, ja.getString(0).indexOf(':')));
                if (val >= 2000 && val <= 120000)
                    error = false;
                else
                    error = true;
            }
        }
        // Any other length, including an empty array, stays in error.
        if (error) {
            throw new IllegalArgumentException("Invalid Time duration, Accepted range: 2000-120000");
        }
    }

    public static String getInfo() {
        return new String(INFO);
    }

    /**
     * get the json array with the duration
     *
     * @return the json array containing the duration
     */
    public static JSONArray getDurationJsonArray(int time) {
        JSONArray values = new JSONArray();
        values.put(time);
        return values;
    }

    /**
     * retrieve the duration from json array
     *
     * @param ja data in format json
     * @return the duration, -1 if not available
     */
    public static int getDuration(JSONArray ja) {
        int rVal = -1;
        if (ja != null) {
            try {
                // Only the first entry is read, so for a two-entry array the duration is returned
                // and the interval is ignored.
                rVal = ja.getInt(0);
            } catch (JSONException e) {
            }
        }
        return rVal;
    }


}
