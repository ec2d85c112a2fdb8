package com.valnofen.lyt.protocolserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocol.LytHttpConnection.EErrorType;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.stubs.cloud.CloudServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A phone's commands for a hub go through the cloud stand-in: the running hub takes them at its
 * next poll and its answer goes back to the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class CloudRelayTest {

	private static final String OWNER = "anna@example.org";

	private CloudServer cloud;
	private HubTestSupport hub;
	private String hubCode;

	@Before
	public void startCloudAndHub() throws Exception {
		System.setProperty("lyt.hosts", "127.0.0.1");
		cloud = CloudServer.start(true);
		cloud.setPollHoldMillis(1000);
		cloud.setRelayTimeoutMillis(15000);
		cloud.addAccount(OWNER, "s3cret");
		// a fresh hub, registered on the account from the phone
		hub = HubTestSupport.start();
		hub.register(OWNER, "s3cret");
		hubCode = hub.login().getHubCodeId();
	}

	@After
	public void stop() {
		hub.stop();
		cloud.stop();
	}

	/** The phone as after LoginActivity and the choice of the remote hub. */
	private LytProtocolMobile remoteLogin(String hubPassword) throws LytException {
		new LytProtocolServerMobile(OWNER, "s3cret", null);
		ApplicationContext.CurrentImpiantiObj = new LYTMobileImpiantiObj("Casa", LYTMobileImpiantiObj.DUMMY_IP,
				LYTMobileImpiantiObj.DUMMY_PORT, hubPassword, OWNER, LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_REMOTE.typeID,
				"1", hubCode, LYTMobileImpiantiObj.DUMMY_MAC_ADDR);
		return LytProtocol.getProtocolMobile(LYTMobileImpiantiObj.DUMMY_IP, LYTMobileImpiantiObj.DUMMY_PORT, "remote", null);
	}

	@Test
	public void aRemoteGetListIsRelayedToTheHubAndAnswered() throws Exception {
		LytProtocolMobile phone = remoteLogin(HubTestSupport.defaultPassword());
		assertEquals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN, phone.getLoginLevel());
		assertNotNull(phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL));

		try {
			remoteLogin("wrong password");
			fail("remote login with a wrong hub password");
		} catch (LytException e) {
			assertEquals(EErrorType.WRONG_LOGIN, e.getError());
		}
	}

	/** A command that the hub can't read gets its 400, and the next command is still answered. */
	@Test
	public void aRemoteCommandThatIsNoJsonIsRefusedAndTheNextOneAnswered() throws Exception {
		LytProtocolMobile phone = remoteLogin(HubTestSupport.defaultPassword());
		LytHttpConnection con = ((LytProtocol) phone).getHttpConnection();
		con.initParam();
		con.addParameter(new BasicNameValuePair("alyt_cmd", "{not json"));
		assertTrue(con.sendPost(ERecognizedHTTPCommands.EHTTPCMD_GENERIC_CMD.getString(), 20000, 20000));
		assertEquals(400, con.getJsonResponse().getInt("HTTP_CODE"));
		assertNotNull(phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL));
	}
}
