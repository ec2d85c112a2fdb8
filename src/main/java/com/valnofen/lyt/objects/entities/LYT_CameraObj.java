/*
 * Contract for camera objects whose recording flag callers can read and set.
 */
package com.valnofen.lyt.objects.entities;

public interface LYT_CameraObj {
	
	
	public boolean isRecording();
	
	public void setRecording(boolean value);

}
