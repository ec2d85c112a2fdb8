/*
 * Holds the JSON tags and state labels of the Hue removal state machine and turns a status reply
 * into a HueGetStatusResponse. The percentage and the removed flag are read only in the states
 * that carry them.
 */
package com.valnofen.lyt.protocol.commands.learningcontrol;

import org.json.JSONException;
import org.json.JSONObject;

public class HueRemoveControl {
	public static final String HUE_CHANNEL_STATE_TAG =  "HUE_STATE_MACHINE";
	public static final String HUE_SCAN_PERCENTAGE_TAG =  "SCANNING_PERCENTAGE";
	public static final String HUE_REMOVED_TAG = "HUE_REMOVED";

	public enum EHueRemoveControlState{
		/**
		 * Labels as sent under HUE_STATE_MACHINE.
		 */
		IDLE("idle"), REMOVING("removing"), REMOVE_DONE("remove_done");

		String label;
		private EHueRemoveControlState(String aLabel){
			label = aLabel;
		}

		String getString(){
			return new String(label);
		}

		/**
		 * Returns null for an unknown label.
		 */
		static EHueRemoveControlState fromString(String value){
			EHueRemoveControlState result = null;
			for (EHueRemoveControlState temp : EHueRemoveControlState.values()){
				if (temp.label.compareTo(value) == 0){
					result = temp;
					break;
				}
			}
			return result;
		}

	}

public static class HueGetStatusResponse{
	EHueRemoveControlState status;
	int percentage = 0;
	boolean remove_done = false;

	public EHueRemoveControlState getStatus() {
		return status;
	}
	public int getPercentage() {
		return percentage;
	}
	public boolean isRemove_done() {
		return remove_done;
	}


	/**
	 * The state key is required; the percentage is read only for REMOVING and the removed flag
	 * only for REMOVE_DONE, leaving 0 and false otherwise. Any missing key or unknown label yields
	 * null.
	 */
	public static HueGetStatusResponse fromJSon(JSONObject jstatus){
		HueGetStatusResponse result = new HueGetStatusResponse();

		try {
			result.status = EHueRemoveControlState.fromString(jstatus.getString(HUE_CHANNEL_STATE_TAG));
			if (result.status == null){
				// Turns an unknown label into the same null result as a missing key.
				throw new JSONException("");
			}

			if (result.status == EHueRemoveControlState.REMOVING){
				result.percentage = jstatus.getInt(HUE_SCAN_PERCENTAGE_TAG);
			}
			else if (result.status == EHueRemoveControlState.REMOVE_DONE){
				result.remove_done = jstatus.getBoolean(HUE_REMOVED_TAG);
			}

		} catch (JSONException e) {
			result = null;
		}

		return result;
	}


}
}
