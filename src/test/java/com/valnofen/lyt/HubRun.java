package com.valnofen.lyt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnofen.lyt.localserver.connection.incoming.httpserver.LytLocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test: runs the hub under Robolectric, serving on 127.0.0.1 (HTTP on lyt.http.port, 8080 by
 * default; discovery on UDP 55005) until the process is stopped. Its name matches none of
 * surefire's test patterns, so only an explicit run starts it:
 * mvn test -Dtest=HubRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class HubRun {

	@Test
	public void serveUntilStopped() throws Exception {
		HubTestSupport hub = HubTestSupport.start(Integer.getInteger(LytLocalHttpServer.PORT_PROPERTY, LytLocalHttpServer.DEFAULT_PORT));
		System.out.println("hub serving on " + HubTestSupport.LOCALHOST + ":" + hub.getPort()
				+ ", local password " + HubTestSupport.defaultPassword() + " (stop with Ctrl-C)");
		while (true) {
			// what the hub posts to the main thread runs here
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
