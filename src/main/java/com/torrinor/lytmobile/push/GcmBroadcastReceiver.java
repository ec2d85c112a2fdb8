package com.torrinor.lytmobile.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push messages and hands them to GcmIntentService, holding a wake lock until
 * the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	private static GcmBroadcastReceiver instance;

	public static synchronized GcmBroadcastReceiver getInstance() {
		if (instance == null)
			instance = new GcmBroadcastReceiver();
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Explicitly specify that GcmIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}

	/**
	 * Stops the push messages: the receiver of the manifest is disabled, so no message reaches
	 * GcmIntentService any more.
	 */
	public void stopReceiver(Context context) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, GcmBroadcastReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
