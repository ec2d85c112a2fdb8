/*
 * Sends one system notification to LYT_Default_Notifications.php as two UTF-8 form fields:
 * POST_CMD holds the notification name and POST_FIELD_OBJ holds the JSON text from the
 * notification's toJSON. Each SNAbstract subclass fixes its own name and the keys of its JSON
 * object. Every object also carries a timestamp in seconds, taken when the notification is
 * constructed. checkAnswer returns true only when the reply's RESULT is "success".
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotification extends ServerCommand {

	

	/**
	 * Must be non-null, since getPostObj calls methods on it.
	 */
	final SNAbstract mSn;

	private static final String SYSTEM_NOTIFICATION_LINK = "/ServerLYT/LYT_Server/LYT_Default_Notifications.php";

	private static final String POST_CMD_TAG = "POST_CMD";
	private static final String POST_FIELD_OBJ_TAG = "POST_FIELD_OBJ";

	private static final String SUCCESS = "success";
	private static final String RESULT = "RESULT";

	
	public SystemNotification(final SNAbstract SN){
		mSn = SN;
	}
	
	@Override
	public HttpPost getPostObj(String link) {
		HttpPost rVal = new HttpPost(link + SYSTEM_NOTIFICATION_LINK);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(POST_CMD_TAG, mSn.getNotificationName()));
		// toJSON runs each time the post is built, but the timestamp inside was fixed at
		// construction, so building the post twice sends the same timestamp.
		nameValuePairs.add(new BasicNameValuePair(POST_FIELD_OBJ_TAG,mSn.toJSON().toString()));
		try {
			rVal.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
		} catch (UnsupportedEncodingException ignore) {
			
		}
		
		return rVal;
	}

	public boolean checkAnswer(JSONObject jresponse) {
		boolean rVal = false;

		try{
			// A null response or a missing RESULT throws and is caught, giving false.
			if (jresponse.getString(RESULT).equals(SUCCESS)){
				rVal = true;
			}
		}catch(Exception ignore){}
		
		return rVal;
	}

	/**
	 * Reports the router mode flag and the current network settings under "router_mode" and
	 * "actual_settings".
	 */
	public static class SNNetwork extends SNAbstract {

		private static final String NOTIFICATION_NAME =
				"network";
		private static final String TAG_ROUTER_MODE =
				"router_mode";
		private static final String TAG_ACTUAL_SETTINGS =
				"actual_settings";
		private static final String TAG_TIMESTAMP =
				"timestamp";

		private final JSONObject mNetworkSettings;
		private final boolean mRouterMode;

		public SNNetwork(final boolean router_mode, final JSONObject network_settings){
			super(NOTIFICATION_NAME);

			mRouterMode = router_mode;
			// A null settings object is replaced with an empty one, because org.json's put with a
			// null value drops the key, and this way "actual_settings" is always present.
			mNetworkSettings = network_settings != null ?
					network_settings : new JSONObject();

		}


		@Override
		JSONObject toJSON() {
			JSONObject rVal = new JSONObject();
			try {
				rVal.put(TAG_ROUTER_MODE, mRouterMode);
				rVal.put(TAG_ACTUAL_SETTINGS, mNetworkSettings);
				rVal.put(TAG_TIMESTAMP, mTimestamp);
			} catch (JSONException ignore) {}
			return rVal;
		}

	}

	/**
	 * Reports the current timezone string under "actual_timezone".
	 */
	public static class SNTimezone extends SNAbstract {


		private static final String NOTIFICATION_NAME =
				"timezone";
		private static final String TAG_TIMEZONE =
				"actual_timezone";
		private static final String TAG_TIMESTAMP =
				"timestamp";

		private final String mTimezone;

		public SNTimezone(final String actual_timezone){
			super(NOTIFICATION_NAME);

			// No null check here: with a null timezone, put drops the "actual_timezone" key and
			// only "timestamp" is sent.
			mTimezone = actual_timezone;

		}



		@Override
		JSONObject toJSON() {
			JSONObject rVal = new JSONObject();

			try {
				rVal.put(TAG_TIMEZONE, mTimezone);
				rVal.put(TAG_TIMESTAMP, mTimestamp);
			} catch (JSONException ignore) {}

			return rVal;
		}



	}

	/**
	 * Reports the charging flag and battery level; the level is sent as given, with no range
	 * check.
	 */
	public static class SNPower extends SNAbstract {


		private static final String NOTIFICATION_NAME =
				"power";
		private static final String TAG_POWER_MODE =
				"power_mode";
		private static final String TAG_BATTERY_CHARGE =
				"battery_charge_level";
		private static final String TAG_TIMESTAMP =
				"timestamp";

		private final boolean mCharging;
		private final int mBLevel;

		public SNPower(final int battery_level, final boolean charging){
			super(NOTIFICATION_NAME);

			mCharging = charging;
			mBLevel = battery_level;

		}



		@Override
		JSONObject toJSON() {
			JSONObject rVal = new JSONObject();

			try {
				// For example, SNPower(80, true) gives
				// {"power_mode":true,"battery_charge_level":80,"timestamp":<seconds>}.
				rVal.put(TAG_POWER_MODE, mCharging);
				rVal.put(TAG_BATTERY_CHARGE, mBLevel);
				rVal.put(TAG_TIMESTAMP, mTimestamp);
			} catch (JSONException ignore) {}

			return rVal;
		}


	}
	
	public static class SNClockAlarm extends SNAbstract {


		private static final String NOTIFICATION_NAME =
				"clock_alarm";
		private static final String TAG_ALARM_SETTINGS =
				"actual_clock_alarm_settings";
		private static final String TAG_TIMESTAMP =
				"timestamp";

		private final JSONObject mAlarmSettings;

		
		public SNClockAlarm(final JSONObject alarm_settings){
			super(NOTIFICATION_NAME);

			// A null argument becomes an empty object, so "actual_clock_alarm_settings" is always
			// present.
			mAlarmSettings = alarm_settings == null ? new JSONObject() : alarm_settings;

		}



		@Override
		JSONObject toJSON() {
			JSONObject rVal = new JSONObject();

			try {
				rVal.put(TAG_ALARM_SETTINGS, mAlarmSettings);
				rVal.put(TAG_TIMESTAMP, mTimestamp);
			} catch (JSONException ignore) {}

			return rVal;
		}


	}

	/**
	 * Reports whether a sensor can be reached, and why, for the sensor id given.
	 */
	public static class SNSensorState extends SNAbstract {

		public enum SNSensorStateReason{

			CONNECTED,
			REMOVED,
			NO_SIGNAL

		}

		private static final String NOTIFICATION_NAME =
				"sensor_state";
		private static final String TAG_SENSOR_ID =
				"sensor_id";
		private static final String TAG_STATE =
				"state";
		private static final String TAG_REASON =
				"reason";
		private static final String TAG_TIMESTAMP =
				"timestamp";

		private final String mUID;
		private final boolean mReachable;
		private final String mReason;


		public SNSensorState(final String sensor_id, final SNSensorStateReason reason) {
			super(NOTIFICATION_NAME);

			mUID = sensor_id;

			// Only CONNECTED gives state true; the reason string is the constant's name in lower
			// case, for example NO_SIGNAL gives "no_signal". The default branch lets the compiler
			// see both final fields assigned on every path. A null reason throws
			// NullPointerException at the switch.
			switch (reason){

			case CONNECTED:

				mReachable = true;
				// Lower casing uses Locale.US, so the sent reason is the same in every locale.
				mReason = SNSensorStateReason.CONNECTED.name().toLowerCase(Locale.US);
				break;

			case REMOVED:
				mReachable = false;
				mReason = SNSensorStateReason.REMOVED.name().toLowerCase(Locale.US);
				break;

			case NO_SIGNAL:
				mReachable = false;
				mReason = SNSensorStateReason.NO_SIGNAL.name().toLowerCase(Locale.US);
				break;

			default:
				mReachable = false;
				mReason = "unknown";
				break;
			}

		}

		@Override
		JSONObject toJSON() {
			JSONObject rVal = new JSONObject();

			try {
				rVal.put(TAG_SENSOR_ID, mUID);
				rVal.put(TAG_STATE, mReachable);
				rVal.put(TAG_REASON, mReason);
				rVal.put(TAG_TIMESTAMP, mTimestamp);
			} catch (JSONException ignore) {}

			return rVal;

		}

	}

	/**
	 * Base of all notifications: it holds the name sent as POST_CMD and the creation time.
	 */
	public static abstract class SNAbstract{

		final String mNotificationName;
		final long mTimestamp;

		protected SNAbstract(final String notification_name){
			mNotificationName = notification_name;
			// Milliseconds divided by 1000 and truncated, so 12,999 ms gives 12 s.
			mTimestamp = System.currentTimeMillis() / 1000L;
		}

		String getNotificationName(){return mNotificationName;}

		/**
		 * Subclasses ignore JSONException and return whatever keys were put before a failure.
		 */
		abstract JSONObject toJSON();

	}
}
