/*
 * Callback contract of four lifecycle hooks; only onHold returns a value.
 */
package com.valnofen.utils;

public interface ThreadListManagerListener {
	public void onStart();
	public void onRunning();
	public boolean onHold();
	public void onStop();
}
