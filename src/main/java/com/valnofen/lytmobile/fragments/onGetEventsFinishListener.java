/*
 * Callback that receives fetched events when loading ends, or is asked to refresh.
 */
package com.valnofen.lytmobile.fragments;

import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;

import java.util.ArrayList;

public interface onGetEventsFinishListener {
	public void getEventsFinish(ArrayList<LYT_EventObj_V2> events);
	public void refresh();
}
