package com.torrinor.lytmobile;

import com.torrinor.lytmobile.crashandler.CrashHandlerThread;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.stubs.cloud.CloudServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the phone tests: the cloud stand-in with the user's account and a hub on loopback, and
 * the phone ready to start from its launcher.
 */
public abstract class PhoneHubTest {

	protected static final String USER = "anna@example.org";
	protected static final String PASSWORD = "s3cret";

	protected CloudServer cloud;
	protected HubTestSupport hub;

	@Before
	public void startCloudAndHub() throws Exception {
		// the phone's crash handler saves a crash and hands it on to the system's, which ends the app
		// on a phone; here the system's is the JVM's own, which prints it, so that a background task that
		// outlives its test (its databases closed at the test's end) does not end the whole test run
		Field system = CrashHandlerThread.class.getDeclaredField("mDefaultHandler");
		system.setAccessible(true);
		system.set(CrashHandlerThread.getInstance(), new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable crash) {
				crash.printStackTrace();
			}
		});
		System.setProperty("lyt.hosts", HubTestSupport.LOCALHOST);
		cloud = CloudServer.start(true);
		cloud.addAccount(USER, PASSWORD);
		hub = HubTestSupport.start();
		PhoneUser.preparePhone();
	}

	@After
	public void stopCloudAndHub() {
		hub.stop();
		cloud.stop();
	}
}
