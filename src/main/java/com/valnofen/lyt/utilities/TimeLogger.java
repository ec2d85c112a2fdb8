/*
 * Measures wall-clock milliseconds between start and end and logs both with Log.d under the tag
 * TimeLogger, or TimeLogger_ followed by the description when one is given.
 */
package com.valnofen.lyt.utilities;

import android.util.Log;

public class TimeLogger {

	private long mStartTime = -1;
	private String mDescription;

	private static final String DEFAULT_TAG = "TimeLogger";

	public TimeLogger(String description) {
		mDescription = (description != null) ? (DEFAULT_TAG + "_" + description) : DEFAULT_TAG;
	}

	public void start() {
		mStartTime = System.currentTimeMillis();
		Log.d(mDescription, "starttime: [" + mStartTime + "]");

	}

	public void end() {
		String msg;
		// -1 means start was never called. Calling start again moves the start point, and end can
		// be called repeatedly against the same start.
		if (mStartTime == -1) {
			//end without start
			msg = "end without start";
		} else {
			long mEndTimeMillis = System.currentTimeMillis();
			long timeElapsed = mEndTimeMillis - mStartTime;
			msg = "time elapsed: [" + timeElapsed + "]";
		}
		Log.d(mDescription, msg);
	}

}
