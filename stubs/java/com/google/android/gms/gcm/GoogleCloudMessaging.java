/*
 * Stand-in for Google Play services' Google Cloud Messaging client (com.google.android.gms.gcm.GoogleCloudMessaging,
 * not served by Maven Central). No push service is reachable from here: register gives this phone a
 * registration id of its own (kept until unregister drops it) and contacts nothing; a message reaches
 * the app only as the GCM broadcast that a test sends to its GcmBroadcastReceiver. getMessageType reads
 * a received GCM intent the way the client does. Called members only.
 */
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private static GoogleCloudMessaging sInstance;

	private String registrationId;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleCloudMessaging();
		return sInstance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (registrationId == null)
			registrationId = UUID.randomUUID().toString();
		return registrationId;
	}

	public synchronized void unregister() throws IOException {
		registrationId = null;
	}

	/** The type of a received GCM message: its "message_type" extra, a plain message when absent; null for other intents. */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction()))
			return null;
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
