package com.torrinor.lytmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.torrinor.lytmobile.PhoneHubTest;
import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;
import com.valnofen.lytmobile.fragments.PushDialogFragment;
import com.valnofen.stubs.cloud.CloudServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push notifications: switched on in the settings, the phone's GCM registration id reaches the
 * cloud; a GCM message is shown as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends PhoneHubTest {

	@Test
	public void pushSwitchedOnReachesTheCloudAndAMessageIsNotified() throws Exception {
		Activity settings = PhoneMenu.open(PhoneMenu.enterHub(USER, PASSWORD, hub), PhoneMenu.SETTINGS);
		((ListView) PhoneUser.content(settings).findViewById(android.R.id.list)).performItemClick(null, 6, 0); // push
		PhoneUser.waitForDialog((FragmentActivity) settings, PushDialogFragment.FragmentTAG).findViewById(R.id.push_enabled_status_checkbox)
				.performClick();
		final CloudServer.Account account = cloud.getAccount(USER);
		PhoneUser.waitFor("the phone's push id on the cloud", new Callable<Boolean>() {
			public Boolean call() {
				return account.pushToken != null;
			}
		});
		assertEquals("Android", account.pushDeviceType);
		assertNotEquals("(null)", account.pushToken);

		// a message of the push service, as GCM delivers it to the app
		final Application app = RuntimeEnvironment.getApplication();
		// the manifest's receiver, registered as the system does it
		app.registerReceiver(GcmBroadcastReceiver.getInstance(), new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", "{\"aps\":{\"category\":\"text\",\"alert\":\"Porta d'ingresso aperta\"}}"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do
			started = shadowOf(app).getNextStartedService(); // the hub's own services come first
		while (!GcmIntentService.class.getName().equals(started.getComponent().getClassName()));
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		PhoneUser.settle(25000); // the service's own work: five steps of 5 s before it notifies
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PhoneUser.waitFor("the notification", new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(notifications).getAllNotifications().isEmpty();
			}
		});
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Porta d'ingresso aperta", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}
}
