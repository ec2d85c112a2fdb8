/*
 * Holds the description of one measured value (label, description, unit, type, min/max range and
 * step) and turns it into a JSON object with fixed TAG_ keys.
 */
package com.valnofen.lyt.capabilities;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasureElement {
	private String label;
	private String description;
	private String unit;
	private String type;
	/**
	 * Always two slots: index 0 is written as TAG_MIN and index 1 as TAG_MAX.
	 */
	private double[] range = new double[2];
	private double step;

	public MeasureElement(String label, String unit, String type,
						  double[] range, double step, String description) {
		this.label = label;
		this.description = description;
		this.unit = unit;
		this.type = type;
		// Only the first two entries are copied, so the passed range needs at least two elements;
		// later changes to the caller's array do not reach this object.
		this.range[0] = range[0];
		this.range[1] = range[1];
		this.step = step;

	}

	public String getLabel() {
		return label;
	}

	public String getUnit() {
		return unit;
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns the internal array itself, so writes by the caller change this element's range.
	 */
	public double[] getRange() {
		return this.range;
	}

	public double getStep() {
		return step;
	}

	public String getDescription() {
		return description;
	}

	public JSONObject toJSONObj() {
		JSONObject jObj = new JSONObject();

		try {
			JSONObject valueRange = new JSONObject();
			valueRange.put("TAG_MIN", this.range[0]);
			valueRange.put("TAG_MAX", this.range[1]);

			jObj.put("TAG_VALUE_NAME", this.label);
			jObj.put("TAG_DEF_DESC", this.description);
			jObj.put("TAG_VALUE_UNIT", this.unit);
			jObj.put("TAG_VALUE_TYPE", this.type);
			jObj.put("TAG_RANGE", valueRange);
			jObj.put("TAG_STEP", this.step);

		} catch (JSONException e) {
			// do nothing for the moment
		}

		return jObj;
	}

}
