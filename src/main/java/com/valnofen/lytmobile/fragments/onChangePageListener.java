/*
 * Callback a page change uses to fetch events for a text and type, or names matching a text.
 */
package com.valnofen.lytmobile.fragments;

import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;

import java.util.ArrayList;

public interface onChangePageListener {
	public ArrayList<LYT_EventObj_V2> getList(CharSequence cs,String faType, onGetEventsFinishListener listener);
	public ArrayList<String> getNameList(String cs);
}
