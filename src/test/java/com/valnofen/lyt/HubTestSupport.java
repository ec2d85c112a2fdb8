package com.valnofen.lyt;

import com.valnofen.lyt.localserver.connection.incoming.httpserver.LytLocalHttpServer;
import com.valnofen.lyt.password.database.passwordDbController;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;

import java.io.IOException;
import java.net.ServerSocket;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the hub (LytCentralService) in a Robolectric test with @Config(application =
 * LytApplication.class), serving on 127.0.0.1 on a free port, and gives phone-side protocols
 * logged in to it over loopback. The hub's local password is reset to its default at start.
 */
public class HubTestSupport {

	public static final String LOCALHOST = "127.0.0.1";

	private ServiceController<LytCentralService> service;
	private int port;

	/** Starts the hub with its HTTP server on a free port. */
	public static HubTestSupport start() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return start(port);
	}

	/** Starts the hub with its HTTP server on the given port. */
	public static HubTestSupport start(int port) {
		System.setProperty("lyt.hosts", LOCALHOST);
		HubTestSupport hub = new HubTestSupport();
		hub.port = port;
		System.setProperty(LytLocalHttpServer.PORT_PROPERTY, String.valueOf(hub.port));
		hub.service = Robolectric.buildService(LytCentralService.class).create();
		passwordDbController.getInstance().setLocalPassword(defaultPassword());
		return hub;
	}

	public static String defaultPassword() {
		return LYT_Utilities.getDefaultPassword();
	}

	public int getPort() {
		return port;
	}

	/** Phone-side protocol logged in with the hub's default password. */
	public LytProtocolMobile login() throws LytException {
		return login(defaultPassword());
	}

	/** Phone-side protocol logged in with the given password; LytException if refused. */
	public LytProtocolMobile login(String password) throws LytException {
		ApplicationContext.CurrentImpiantiObj = new LYTMobileImpiantiObj("hub", LOCALHOST, port, password,
				LYTMobileImpiantiObj.DUMMY_USERNAME, LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_LOCAL.typeID, "1",
				LYTMobileImpiantiObj.DUMMY_EXTRA_INFO, LYTMobileImpiantiObj.DUMMY_MAC_ADDR);
		return LytProtocol.getProtocolMobile(LOCALHOST, port, "local", null);
	}

	public void stop() {
		service.destroy();
	}
}
