package com.valnofen.lyt.protocolserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection.EErrorType;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.serverdata.database.ServerListHandler;
import com.valnofen.stubs.cloud.CloudServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone's account and the hub's events on the cloud, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class CloudAccountTest {

	private static final String OWNER = "anna@example.org";
	private static final String HUB_CODE = "123456789";

	private CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		System.setProperty("lyt.hosts", "127.0.0.1");
		cloud = CloudServer.start(true);
		cloud.addAccount(OWNER, "s3cret");
		cloud.addHub(HUB_CODE, "Casa", OWNER);
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	@Test
	public void loginWithTheRightPasswordOnlyAndTheHubListNeedsIt() throws Exception {
		assertTrue(new LytProtocolServerMobile(OWNER, "s3cret", null).doLogin());
		assertFalse(new LytProtocolServerMobile(OWNER, "wrong", null).doLogin());
		assertFalse(new LytProtocolServerMobile("nobody@example.org", "s3cret", null).doLogin());

		try {
			new LytProtocolServerMobile(OWNER, "wrong", null).getImpiantList();
			fail("hub list given without a valid login");
		} catch (LytException e) {
			assertEquals(EErrorType.WRONG_LOGIN, e.getError());
		}
		JSONObject hubs = new LytProtocolServerMobile(OWNER, "s3cret", null).getImpiantList();
		assertEquals(HUB_CODE, hubs.getJSONArray("OWNED_LYT_LIST").getJSONObject(0).getString("PUBLIC_CODE"));
	}

	@Test
	public void anEventMadeOnTheHubArrivesAtTheCloud() throws Exception {
		// the hub as its registration leaves it: its code, its owner and the cloud's instances
		ServerDatadbController.getInstance().SetCodeID(HUB_CODE);
		ServerDatadbController.getInstance().SetUserRemote(OWNER);
		ServerListHandler.getInstance().init_elements(new ArrayList<String>(Arrays.asList(ServerDatadbController.getInstance().get_default())));

		Event_V2_Generator.getInstance().generateInternetEvent(LYT_EventObj_V2.TipoEvento.INTERNET, "connected by cable");

		List<String> events = cloud.getHub(HUB_CODE).events;
		long end = System.currentTimeMillis() + 20000;
		while (sent(events) == 0 && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals(events.toString(), 1, sent(events));
	}

	/**
	 * The cloud's events made by this test: the hub's internet watchdog, which runs for the whole
	 * process, may send its NO INTERNET too.
	 */
	private static int sent(List<String> events) {
		int n = 0;
		for (String e : new ArrayList<String>(events))
			if (e.contains("connected by cable"))
				n++;
		return n;
	}
}
