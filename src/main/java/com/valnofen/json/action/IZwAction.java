/*
 * Read-only view of an action: its device id, name, named parameters and full JSON form.
 */
package com.valnofen.json.action;

import org.json.JSONObject;

public interface IZwAction {
	public static final int DEV_ID_LOCAL = 0;
	public int getDevId();
	public String getActionName();
	public Object getParameter(String name);
	public JSONObject getJsonObject();
}
