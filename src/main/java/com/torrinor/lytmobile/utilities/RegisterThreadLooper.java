/*
 * Runs a dedicated thread with its own Looper that registers or unregisters this device for push
 * notifications. Callers get the thread's handler through getHandler, which blocks until run has
 * created it, and send REGISTER, UNREGISTER or FINISH. Registering obtains a GCM id, either the
 * stored one or a new one, stores it with the app version in shared preferences, and sends it to
 * the server through doSetNotification. Unregistering clears the stored id and sends "(null)". A
 * failure re-posts a message with a doubling wait, up to eight retries.
 */
package com.torrinor.lytmobile.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.torrinor.lytmobile.activities.MainActivity;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valnofen.lyt.password.Encryption;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocolserver.LytProtocolServerMobile;
import com.valnofen.lyt.protocolserver.commands.mobile.MobilePushSetNotification;
import com.valnofen.lyt.utilities.LYT_Utilities;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class RegisterThreadLooper extends Thread {
	private Context context;
	private SharedPreferences sharedPrefs;
	private Handler callerHandler;
	private Handler threadHandler;
	/**
	 * Fetched lazily on the looper thread by the first handled message.
	 */
	private GoogleCloudMessaging gcm = null;
	/**
	 * In-memory copy of the GCM id; it is empty until registerToBackEnd fills it.
	 */
	private String registrationId;
	/**
	 * Message codes accepted by the handler returned from getHandler.
	 */
	public static final int REGISTER = 0;
	public static final int UNREGISTER = 1;
	public static final int FINISH = 255;

	private final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public RegisterThreadLooper(Context context, Handler callerHandler) {
		this.context = context;
		this.callerHandler = callerHandler;
		// The preferences file under MainActivity's name holds registration_id, appVersion and the
		// PUSH_ENABLE_STATUS flag read on retries.
		this.sharedPrefs = this.context.getSharedPreferences(
				MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		registrationId = "";
	}

	/*
	 * Main Looper Of the Thread
	 */
	@Override
	public void run() {
		// The handler must be created after Looper.prepare so it binds to this thread's looper;
		// notify wakes any caller blocked in getHandler.
		synchronized (this) {
			Looper.prepare();
			threadHandler = new RegisterHandler();
			notify();
		}
		// Looping outside the lock lets getHandler return while messages are being processed; this
		// call returns only after FINISH quits the looper.
		Looper.loop();
	}

	/*
	 * Get the Thread handler, so it can signal him from outsiders
	 */
	synchronized public Handler getHandler() {
		// Blocks the calling thread until run has created the handler; if interrupted, the current
		// value, possibly null, is returned.
		try {
			while (threadHandler == null)
				wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return threadHandler;
	}

	/*
	 * All the registration process routine are here
	 */
	private class RegisterHandler extends Handler {
		
		/**
		 * Initial retry wait in milliseconds, doubled after each sleep.
		 */
		private final static int MIN_MS_TO_RETRY = 250;
		/**
		 * Retries allowed per failing operation before the counter is reset and retrying stops.
		 */
		private final static int MAX_ATTEMPTS = 8;
		private long reattemptWaitTime;
		private int attemptsNum;
		/**
		 * -1 matches neither REGISTER nor UNREGISTER, so the first message always starts a fresh
		 * attempt count.
		 */
		private int lastOperation = -1;
		
		@Override
		public void handleMessage(Message msg) {
			
			if (gcm == null)
				gcm = GoogleCloudMessaging.getInstance(context);

			// Handle signals N.B If the signal is Register or UnRegister :
			// GCM-> CMC Server
			// Store the registration data
			// Register or unregister to LytServer
			// Store the registration data
			// Finish current register operation and set wake for next signal

			switch (msg.what) {

			// Only LytException is caught here because unregistering makes no GCM call.
			case UNREGISTER:
				
				try {
					preRegistrationOperations(UNREGISTER);

					unregisterFromBackEnd();
					
					postRegistrationOperations();
				} catch (LytException lytE) {
					Log.i(RegisterThreadLooper.class.getSimpleName(),
							"LytServer unregistration Operation failed: " + lytE.getMessage());
					reattempt();
				}

				break;

			case REGISTER:

					try {
						
						// On a retry of the same operation this sleeps on the looper thread,
						// delaying every queued message, FINISH included.
						preRegistrationOperations(REGISTER);
						
						registerToBackEnd();
						
						postRegistrationOperations();
						
					} catch (IOException e) {
						Log.i(RegisterThreadLooper.class.getSimpleName(),
								"GCM registration Operation failed: " + e.getMessage());
						reattempt();
					} catch (LytException lytE) {
						Log.i(RegisterThreadLooper.class.getSimpleName(),
								"LytServer registration Operation failed: " + lytE.getMessage());
						reattempt();
					}
				break;

			case FINISH:

				Log.i(RegisterThreadLooper.class.getSimpleName(), "Finishing");
				// quit discards messages still queued, so pending retries are dropped and run
				// returns, ending the thread.
				Looper.myLooper().quit();
				break;
			}
		}
		
		/**
		 * A switch between REGISTER and UNREGISTER restarts the attempt count and wait time
		 * instead of continuing the backoff.
		 */
		private void preRegistrationOperations(int currentOperation) {
			
			if(currentOperation == lastOperation) {
				sleepIfRequired();
			} else {
				lastOperation = currentOperation;
				attemptsNum = 0;
				timerCleanUp();
			}
		}
		
		private void postRegistrationOperations() {
			attemptsNum = 0;
			timerCleanUp();
		}
		
		private void sleepIfRequired() {
			
			// A successful run leaves attemptsNum at zero, so a later message of the same kind
			// does not sleep.
			if(attemptsNum > 0) {
				try {
					Log.i(RegisterThreadLooper.class.getSimpleName(), "Sleeping for " + attemptsNum + " time");
					Thread.sleep(reattemptWaitTime);
					// The waits grow 250, 500, 1000 ms and so on; the eighth retry sleeps 32000
					// ms, for 63750 ms across all eight.
					reattemptWaitTime <<= 1;
				} catch (InterruptedException e) {
					Log.i(getClass().getSimpleName(), "Thread interrupted");
				}
			}
		}
		
		private void reattempt() {
			
			if(attemptsNum == 0) {
				timerCleanUp();
			}
			
			Message message;
			
			// After the ninth consecutive failure attemptsNum becomes 9, no message is sent and
			// the counter resets, so the next outside signal starts again without sleeping.
			if(++attemptsNum <= MAX_ATTEMPTS) {

				// The retry follows the current preference, not the failed operation, so a changed
				// setting turns the retry into the other operation.
				if(sharedPrefs.getBoolean("PUSH_ENABLE_STATUS", false)) {
					message = Message.obtain(this, REGISTER);
				} else {
					message = Message.obtain(this, UNREGISTER);
				}
				
				sendMessage(message);
			} else {
				attemptsNum = 0;
			}
		}
		
		private void timerCleanUp() {
			reattemptWaitTime = MIN_MS_TO_RETRY;
		}
	}

	/*
	 * Clear the stored registration id, then unregister from LytServer
	 */
	private void unregisterFromBackEnd() throws LytException {

		// Only the stored copy is cleared; the registrationId field keeps its value, so a later
		// REGISTER reuses it without contacting GCM.
		storeRegistrationId("");
		register(false);
	}

	/*
	 * Register to GCM CMC , then register to LytServer
	 */
	private void registerToBackEnd() throws LytException, IOException {
		
		// The stored id is reused only if it was saved by the same app version; otherwise a new
		// GCM registration is made.
		if (registrationId.isEmpty()) {
			registrationId = getRegistrationId();
			if (registrationId.isEmpty()) {
				// Drop any previous GCM registration before registering again
				gcm.unregister();
				registrationId = gcm.register(SENDER_ID);
			}
		}
		// Stored even when unchanged, so appVersion is refreshed to the current version.
		storeRegistrationId(registrationId);
		register(true);
	}

	/*
	 * Do the final Register or Unregister based on pushEnabledStatus is it true
	 * or false
	 */
	private void register(boolean pushEnabledStatus) throws LytException {
		// token is read from the field, so an unregister still holds the old id here, though the
		// false branch sends "(null)" instead.
		String deviceId = null, token = registrationId;

		if (LYTApplicationContext.pManagerServerMobile == null)
			LYTApplicationContext.pManagerServerMobile = new LytProtocolServerMobile();

		try {
			// The hashed id is not sent; it only decides whether the server call is made.
			deviceId = Encryption
					.encryptSHA512(LYT_Utilities.LytUniqueId());
		} catch (NoSuchAlgorithmException e1) {
			Log.i(RegisterThreadLooper.class.getSimpleName(), e1.getMessage());
		}
		if (deviceId != null) {

			MobilePushSetNotification.ESetNotificationResult result;
			if (pushEnabledStatus) {
				result = LYTApplicationContext.pManagerServerMobile
						.doSetNotification("Android", token);
			} else {
				result = LYTApplicationContext.pManagerServerMobile
						.doSetNotification("Android", "(null)");
			}

			// A result that is not OK (checkCmd gives null) throws, so the caller calls reattempt().
			if (result != MobilePushSetNotification.ESetNotificationResult.OK)
				throw new LytException("Fail");
			Log.i(RegisterThreadLooper.class.getSimpleName(), "Result Ok");

		} else {
			// Returning normally here means the caller treats the operation as successful and
			// resets its retry state.
			Log.i(RegisterThreadLooper.class.getSimpleName(),
					"deviceId is null");
		}
	}

	/*
	 * Store the registrationId and current version of app
	 */
	private void storeRegistrationId(String registrationId) {

		int appVersion = getCurrentAppVersion();

		SharedPreferences.Editor prefEditor = sharedPrefs.edit();
		prefEditor.putString("registration_id", registrationId);
		prefEditor.putInt("appVersion", appVersion);
		// commit writes synchronously, so the values are saved before register contacts the
		// server.
		prefEditor.commit();
	}

	/*
	 * Get the registration id from the shared preferences
	 */
	private String getRegistrationId() {

		String registrationId = sharedPrefs.getString(
				"registration_id", "");
		// not registered yet
		if (registrationId.isEmpty()) {
			return "";
		} else {
			// check if the regId belong to current App version
			// otherwise regenerate the gcm new gcm registration id
			int currentVersion = getCurrentAppVersion();
			int registeredVersion = getRegisteredAppVersion();

			// For example, an id saved under versionCode 12 is rejected after an update to 13,
			// which forces a new GCM registration.
			if (currentVersion != registeredVersion) {
				return "";
			}
		}
		return registrationId;
	}

	private int getRegisteredAppVersion() {

		// Integer.MIN_VALUE marks a missing version, the same value getCurrentAppVersion returns
		// when its lookup fails.
		return sharedPrefs.getInt("appVersion",
				Integer.MIN_VALUE);
	}

	private int getCurrentAppVersion() {

		// Stays Integer.MIN_VALUE if the package lookup fails.
		int currentVersion = Integer.MIN_VALUE;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			currentVersion = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			Log.i(RegisterThreadLooper.class.getSimpleName(),
					"Unable to get application version code");
			e.printStackTrace();
		}

		return currentVersion;
	}
}
