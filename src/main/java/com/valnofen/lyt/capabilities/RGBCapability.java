package com.valnofen.lyt.capabilities;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * rgb capability to set the values of red, green and blue
 *
 */
public class RGBCapability {

    /* private constants */
    private static final String SET_COLOR_RGB = "set_color_rgb";
    private static final String INFO = "set the values of red, green and blue. Accepted range: 0-255";

    public static String getName() {
        return new String(SET_COLOR_RGB);
    }

    /**
     * Accepts exactly three entries convertible to int; getInt throws JSONException on a bad
     * entry, so the loop only finishes with i equal to 3.
     */
    public static void checkValues(JSONArray ja) throws IllegalArgumentException, JSONException {
        boolean error = true;
        if (ja != null) {
            if (ja.length() == 3) {
                int i = 0;
                for (; i < 3; ++i) {
                    ja.getInt(i);
                }
                if (i == 3) {
                    error = false;
                }
            }
        }
        if (error) {
            // This path is reached for a null array or a length other than 3.
            throw new IllegalArgumentException("Invalid Type field, only 'Simple' or 'Complex' are allowed");
        }
    }

    public static String getInfo() {
        return new String(INFO);
    }

    /**
     * get the rgb json array
     *
     * @return the json array with red, green and blue values
     */
    public static JSONArray getRGBJsonArray(int r, int g, int b) {
        JSONArray values = new JSONArray();
        values.put(r);
        values.put(g);
        values.put(b);
        return values;
    }

    /**
     * retrieve the red, green and blue values from json array
     *
     * @param ja data in format json
     * @return array of red, green and blue values, null on error
     */
    public static int[] getRGBIntArray(JSONArray ja) {
        // Null input gives null; fewer than three entries or non-integer entries also give null.
        // Values are not clamped to 0-255.
        int[] rVal = null;
        if (ja != null) {
            rVal = new int[3];
            try {
                rVal[0] = ja.getInt(0);
                rVal[1] = ja.getInt(1);
                rVal[2] = ja.getInt(2);
            } catch (JSONException e) {
                rVal = null;
            }
        }
        return rVal;
    }


}
