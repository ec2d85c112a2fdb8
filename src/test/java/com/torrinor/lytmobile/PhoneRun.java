package com.torrinor.lytmobile;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;

import com.torrinor.lytmobile.activities.MainActivity;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.stubs.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the phone app under Robolectric from its manifest's launcher, with the hub
 * (started in the same run) and the cloud stand-in on 127.0.0.1, walks through its screens as a
 * user does and prints the text each one shows: the splash, the login (account lyt.user /
 * lyt.password, by default a demo account of the stand-in), the hub list, the device list of the
 * hub found on the network, and the home screen opened from the sliding menu. Its name matches
 * none of surefire's test patterns, so only an explicit run starts it:
 * mvn test -Dtest=PhoneRun
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {

	@Test
	public void showTheScreens() throws Exception {
		String user = System.getProperty("lyt.user", "demo@example.org");
		String password = System.getProperty("lyt.password", "demo");
		System.setProperty("lyt.hosts", HubTestSupport.LOCALHOST);
		CloudServer cloud = CloudServer.start(true);
		cloud.addAccount(user, password);
		cloud.addHub("100000001", "Casa (cloud)", user);
		HubTestSupport hub = HubTestSupport.start();
		PhoneUser.preparePhone();
		try {
			Application app = RuntimeEnvironment.getApplication();
			show(PhoneUser.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
			Activity login = PhoneUser.startNext();
			show(login);
			MainActivity main = PhoneUser.logIn(login, user, password);
			int position = PhoneUser.waitForHub(main, null);
			PhoneUser.settle(3000);
			show(main);

			Activity devices = PhoneUser.openHub(main, position, HubTestSupport.defaultPassword());
			PhoneUser.settle(3000);
			show(devices);

			// the sliding menu's first entry: home
			ListFragment menu = (ListFragment) ((FragmentActivity) devices).getSupportFragmentManager().findFragmentById(R.id.menu_frame);
			menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
			Activity home = PhoneUser.startNext();
			PhoneUser.settle(3000);
			show(home);
		} finally {
			hub.stop();
			cloud.stop();
		}
	}

	private static void show(Activity screen) {
		System.out.println("=== " + screen.getClass().getSimpleName() + ": " + PhoneUser.screenText(screen));
	}
}
