package com.valnofen.lyt.capabilities;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.utilities.LanguageUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * color_state capability
 *
 */
public class ColorStateCapability {


	/**
	 * Each constant pairs the string resource naming the state with the string resource naming its
	 * colour.
	 */
	public enum ColorState {
		EMERGENCY(R.string.emergency, R.string.nest_red),
		WARNING(R.string.warningV2, R.string.nest_yellow),
		SAFE(R.string.safe, R.string.nest_green);

		private ColorState(int stateID, int colorID) {
			this.stateID = stateID;
			this.colorID = colorID;
		}
		public int stateID;
		public int colorID;
	};


	/* TAGS */
	private static final String ENG_STATE = 		"TAG_ENG_STATE";
	private static final String ITA_STATE = 		"TAG_ITA_STATE";
	private static final String FRA_STATE =			"TAG_FRA_STATE";

	/* CONSTANTS */
	private static final String NEST_COLOR_STATE = "Nest_color_state";
	private static final String INFO = "show the colors and meanings associated to states of the smokeCOAlarm. Accetable  " +
			 " areemergency, warning and safe";

	/**
	 * get the name of the capability; this is the tag shown in the json message after capability section
	 *
	 */
	public static String getName() {
		return NEST_COLOR_STATE;
	}

	/**
	 * get the information about the capability; these are useful information that the capability should give to learn
	 * how to use it
	 *
	 */
	public static String getInfo() {
		return new String(INFO);
	}

	/**
	 * get the json object associated to the capability
	 * @param stringStateId: state identified by the stringResId
	 * @return the json object resulting
	 */
	public static JSONObject getJSONObject(int stringStateId){
		JSONObject obj = new JSONObject();
		// Each language is looked up separately with the same resource id, so the object always
		// carries all three keys.
		String english = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, stringStateId);
		String italian = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ITALIAN, stringStateId);
		String french = LanguageUtilities.getLocalString(LanguageUtilities.Languages.FRENCH, stringStateId);
		try {
			obj.put(ENG_STATE, english);
			obj.put(ITA_STATE, italian);
			obj.put(FRA_STATE, french);
		} catch (JSONException e) {}
		return obj;
	}


	/**
	 * get the string representing the state; the string in english will be returned
	 * @param stringStateId: state identified by the stringResId
	 * @return the string representing the color state
	 */
	private static String getState(int stringStateId) {
		String english = LanguageUtilities.getLocalString(LanguageUtilities.Languages.ENGLISH, stringStateId);
		return english;
	}

	/**
	 * get the json array of states; only english is used; the format is as below:
	 * [emergency, warning, safe ]
	 *
	 * @return: the json array of states
	 */
	public static JSONArray getCSJsonArray() {
		// The order is fixed as emergency, warning, safe, matching the order of the ColorState
		// constants.
		JSONArray values = new JSONArray();
		String emergency = getState(R.string.emergency);
		String warning = getState(R.string.warningV2);
		String safe = getState(R.string.safe);
		values.put(emergency);
		values.put(warning);
		values.put(safe);

		return values;
	}

}
