/*
 * Contract for objects that expose a readable and settable recording flag.
 */
package com.valnofen.lyt.objects.entities;

public interface LYT_MicrophoneObj {

	boolean isRecording();
	void setRecording(boolean recValue);
}
