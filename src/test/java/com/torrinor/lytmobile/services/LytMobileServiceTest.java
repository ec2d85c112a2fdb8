package com.torrinor.lytmobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.torrinor.lytmobile.PhoneHubTest;
import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lyt.notifications.NotificationController;
import com.valnofen.lyt.utilities.LytHosts;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's background service, bound by the hub list once a hub is logged in to, polls the hub
 * (at the hub's hotspot address, here on loopback) and raises a notification for a new
 * notification of the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class LytMobileServiceTest extends PhoneHubTest {

	private ServiceController<LytMobileService> service;

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}

	@Test
	public void theServiceBoundAtTheHubsLoginShowsANewNotificationOfTheHub() throws Exception {
		System.setProperty(LytHosts.PORT_PROPERTY_PREFIX + "192.168.43.1", String.valueOf(hub.getPort()));
		PhoneMenu.enterHub(USER, PASSWORD, hub);

		// as Android does for MainActivity's binding: it creates the service of the intent bound
		// and hands the service's binder to the connection given
		Application app = RuntimeEnvironment.getApplication();
		Intent bound = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(LytMobileService.class, bound).create();
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		connection.onServiceConnected(bound.getComponent(), service.get().onBind(bound));
		assertNotNull(LYTApplicationContext.myBinder);

		// as the hub's rule engine adds one when a rule fires
		NotificationController.getInstance().addNotification("Motion in the kitchen");
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PhoneUser.waitFor("the notification", new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(manager).getAllNotifications().isEmpty();
			}
		});
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Motion in the kitchen", shadowOf(shown).getContentText().toString());
	}
}
