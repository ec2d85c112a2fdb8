package com.valnofen.lyt;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the hub tests: the hub is started before each test and stopped after it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public abstract class HubTest {

	protected HubTestSupport hub;

	@Before
	public void startHub() throws Exception {
		hub = HubTestSupport.start();
	}

	@After
	public void stopHub() {
		hub.stop();
	}
}
