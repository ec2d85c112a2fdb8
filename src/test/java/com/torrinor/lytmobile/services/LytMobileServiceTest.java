package com.torrinor.lytmobile.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.torrinor.lytmobile.PhoneUser;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.notifications.NotificationController;
import com.valnofen.lyt.utilities.LytHosts;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's background service polls the hub (at the hub's hotspot address, here on loopback) and
 * raises a notification for a new notification of the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class LytMobileServiceTest {

	private HubTestSupport hub;
	private ServiceController<LytMobileService> service;

	@Before
	public void start() throws Exception {
		hub = HubTestSupport.start();
		hub.login(); // the chosen hub, whose password the service logs in with
		System.setProperty(LytHosts.PORT_PROPERTY_PREFIX + "192.168.43.1", String.valueOf(hub.getPort()));
		service = Robolectric.buildService(LytMobileService.class).create();
	}

	@After
	public void stop() {
		service.destroy();
		hub.stop();
	}

	@Test
	public void aNewNotificationOfTheHubIsShown() throws Exception {
		// as the hub's rule engine adds one when a rule fires
		NotificationController.getInstance().addNotification("Motion in the kitchen");

		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PhoneUser.waitFor("the notification", new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(manager).getAllNotifications().isEmpty();
			}
		});
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Motion in the kitchen", shadowOf(shown).getContentText().toString());
	}
}
