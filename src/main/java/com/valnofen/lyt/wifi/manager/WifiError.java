/*
 * Keeps one pending wifi error as a timestamp and lets listeners, keyed by tag, hear when it is
 * cleared. A background thread started by the constructor keeps calling isError, which clears an
 * error once it is 15 seconds old. Clearing, either that way or through cancelError, notifies
 * every registered callback while holding the map lock.
 */
package com.valnofen.lyt.wifi.manager;

import com.valnofen.lyt.utilities.MyLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class WifiError {
	public interface WifiErrorCallback {
		void cancelErrorReport();
	};

	/**
	 * Time of the latest setError; null means no error is pending.
	 */
	Date time;

	/**
	 * Registering a tag again replaces its earlier callback; every access locks this map.
	 */
	private HashMap<String, WifiErrorCallback> callbackMap;

	private static WifiError instance = null;
	private static final long TIME_LIMIT = 15000;

	public void register(String TAG, WifiErrorCallback c) {
		if (c == null || TAG == null)
			return;

		synchronized (callbackMap) {
			callbackMap.put(TAG, c);
		}
	}

	public void unregister(String TAG) {
		if (TAG != null) {
			synchronized (callbackMap) {
				callbackMap.remove(TAG);
			}
		}
	}

	protected WifiError() {
		callbackMap = new HashMap<String, WifiErrorCallback>();
		// Each new instance starts a thread that calls isError in a loop with no exit, so an
		// expired error is cleared even when no caller asks.
		ErrorThread et = new ErrorThread();
		et.start();
	}

	public static WifiError getInstance() {
		if (instance == null) {
			instance = new WifiError();
		}
		return instance;
	}

	public void setError() {
		// Calling again restarts the 15-second window from now.
		time = new Date();
		MyLog.d(this.getClass().getName(), "New Error");
	}

	public void cancelError() {
		time = null;
		// Callbacks are notified on every call, even when no error was pending.
		report();
		MyLog.d(this.getClass().getName(), "Cancel Error");
	}

	private void report() {
		synchronized (callbackMap) {
			Iterator<WifiError.WifiErrorCallback> it = callbackMap.values()
					.iterator();
			while (it.hasNext()) {
				WifiErrorCallback temp = it.next();
				if (temp != null)
					try {
						temp.cancelErrorReport();
					} catch (Exception ex) {
						MyLog.e(this.getClass().getName(), ex.getMessage(), ex);
					}
			}
		}
	}

	// True while the last error is younger than TIME_LIMIT; once it expires
	// the error is cancelled
	public boolean isError() {
		boolean showError = false;

		if (time != null) {
			Date now = new Date();

			// For example, an error set at 1000 ms is still shown at 15999 ms; at 16000 ms the
			// difference reaches 15000, so the error is cancelled.
			if (now.getTime() - time.getTime() < TIME_LIMIT) {
				showError = true;
			} else {
				cancelError();
			}
		}

		return showError;
	}

	public class ErrorThread extends Thread {
		@Override
		public void run() {
			super.run();

			while (true) {
				WifiError.this.isError();
			}
		}

	}
}
