package com.torrinor.lytmobile;

import com.valnofen.lyt.HubTestSupport;
import com.valnofen.stubs.cloud.CloudServer;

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
