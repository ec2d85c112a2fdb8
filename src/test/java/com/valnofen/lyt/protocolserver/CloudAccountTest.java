package com.valnofen.lyt.protocolserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection.EErrorType;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.serverregistration.ServerRegistrationControl.ERegistrationStatus;
import com.valnofen.stubs.cloud.CloudServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone's account, and a fresh hub's registration, events and firmware checks on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class CloudAccountTest {

	private static final String OWNER = "anna@example.org";

	private CloudServer cloud;
	private HubTestSupport hub;

	@Before
	public void startCloud() throws Exception {
		System.setProperty("lyt.hosts", "127.0.0.1");
		cloud = CloudServer.start(true);
		cloud.setPollHoldMillis(1000);
		cloud.addAccount(OWNER, "s3cret");
	}

	@After
	public void stop() {
		if (hub != null)
			hub.stop();
		cloud.stop();
	}

	@Test
	public void loginWithTheRightPasswordOnlyAndTheHubListNeedsIt() throws Exception {
		cloud.addHub("123456789", "Casa", OWNER);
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
		assertEquals("123456789", hubs.getJSONArray("OWNED_LYT_LIST").getJSONObject(0).getString("PUBLIC_CODE"));
	}

	@Test
	public void aFreshHubIsRegisteredFromThePhoneWithTheRightCloudPasswordOnly() throws Exception {
		hub = HubTestSupport.start();
		assertEquals(ERegistrationStatus.REGISTRATION_NOT_VALID, hub.register(OWNER, "wrong").registrationStatus);
		assertEquals("0", hub.login().getHubCodeId());

		assertEquals(ERegistrationStatus.REGISTERED, hub.register(OWNER, "s3cret").registrationStatus);
		JSONArray owned = new LytProtocolServerMobile(OWNER, "s3cret", null).getImpiantList().getJSONArray("OWNED_LYT_LIST");
		assertEquals(1, owned.length());
		assertEquals(owned.getJSONObject(0).getString("PUBLIC_CODE"), hub.login().getHubCodeId());
	}

	@Test
	public void anEventMadeBeforeARestartArrivesAtTheCloudOnceTheHubIsRegistered() throws Exception {
		hub = HubTestSupport.start();
		Event_V2_Generator.getInstance().generateInternetEvent(LYT_EventObj_V2.TipoEvento.INTERNET, "connected by cable");
		hub.restart();
		hub.register(OWNER, "s3cret");

		final List<String> events = cloud.getHub(hub.login().getHubCodeId()).events;
		HubTestSupport.waitFor("the event at the cloud", new Callable<Boolean>() {
			public Boolean call() {
				synchronized (events) {
					for (String e : events)
						if (e.contains("connected by cable"))
							return true;
				}
				return false;
			}
		});
	}

	@Test
	public void aFirmwareAndARomPublishedOnTheCloudAreReportedToThePhone() throws Exception {
		hub = HubTestSupport.start();
		hub.register(OWNER, "s3cret");
		final LytProtocolMobile phone = hub.login();
		assertFalse(phone.checkFirmwareUpdate());
		assertFalse(phone.checkRomUpdate());

		cloud.publishCentralFirmware("fw-2", "2.0", false, new byte[] { 1, 2, 3 });
		// the ROM after the hub's build
		cloud.publishRom(Build.DISPLAY + ".1", false);
		HubTestSupport.waitFor("the firmware and the ROM reported", new Callable<Boolean>() {
			public Boolean call() {
				return phone.checkFirmwareUpdate() && phone.checkRomUpdate();
			}
		});
	}
}
