package com.valnofen.lyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/** The hub started by LytCentralService serves the phone over loopback. */
public class LytCentralServiceTest extends HubTest {

	@Test
	public void loginWithTheRightPasswordOnly() throws Exception {
		LytProtocolMobile phone = hub.login();
		assertEquals(CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN, phone.getLoginLevel());
		assertLoginRefused("wrong password");
	}

	@Test
	public void theDeviceListIsGiven() throws Exception {
		DeviceContainer list = hub.login().getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE,
				LytCommandGetList.EGetListFilter.FILTER_ALL);
		assertNotNull(list);
	}

	@Test
	public void theUserListHoldsNoScenario() throws Exception {
		LytProtocolMobile phone = hub.login();
		HubTestSupport.plugScenario(phone, "evening", HubTestSupport.zigbeeDevice(0x300, LYT_ENTITY_TYPE.BITRON_PLUG_902010_25));
		assertTrue(phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_USER,
				LytCommandGetList.EGetListFilter.FILTER_ALL).getGlobalArrayList().isEmpty());
	}

	@Test
	public void theNewLocalPasswordIsTheOneThatLogsIn() throws Exception {
		LytProtocolMobile phone = hub.login();
		assertTrue(phone.changeLocalPassword(HubTestSupport.defaultPassword(), "n3wPassword"));
		assertNotNull(hub.login("n3wPassword"));
		assertLoginRefused(HubTestSupport.defaultPassword());
	}

	@Test
	public void aCommandWithoutSessionIsRefused() throws Exception {
		LytHttpConnection con = new LytHttpConnection("http://" + HubTestSupport.LOCALHOST + ":" + hub.getPort(), null);
		con.initParam();
		con.addParameter(new BasicNameValuePair("alyt_cmd", LytCommandGetList.createGetListCmdMobile(
				LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL).toString()));
		try {
			con.sendPost(ERecognizedHTTPCommands.EHTTPCMD_GENERIC_CMD.getString(), 5000, 5000);
			fail("command served without a session");
		} catch (LytException e) {
			assertEquals(LytHttpConnection.EErrorType.INVALID_SESSION, e.getError());
		}
	}

	@Test
	public void aDiscoveryDatagramIsAnswered() throws Exception {
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setSoTimeout(5000);
			byte[] msg = "ALYT_DISCOVERY".getBytes();
			socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(HubTestSupport.LOCALHOST), 55005));
			byte[] buf = new byte[1024];
			DatagramPacket answer = new DatagramPacket(buf, buf.length);
			socket.receive(answer);
			// the layout read by HubSearchingDialogFragment.getImpianto
			assertEquals("ALYT_DISCOVERY", new String(buf, 0, 14).trim());
			assertEquals(HubTestSupport.LOCALHOST, (buf[30] & 0xFF) + "." + (buf[31] & 0xFF) + "." + (buf[32] & 0xFF) + "." + (buf[33] & 0xFF));
			assertEquals(hub.getPort(), (buf[34] & 0xFF) | ((buf[35] & 0xFF) << 8));
		} finally {
			socket.close();
		}
	}

	private void assertLoginRefused(String password) {
		try {
			hub.login(password);
			fail("login accepted with " + password);
		} catch (LytException e) {
			assertEquals(LytHttpConnection.EErrorType.WRONG_LOGIN, e.getError());
		}
	}
}
