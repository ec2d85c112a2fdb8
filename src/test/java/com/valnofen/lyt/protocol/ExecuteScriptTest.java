package com.valnofen.lyt.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.HubTestSupport;

import java.util.Base64;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

/** The admin's scripts: a file uploaded to the hub (upload_file) is run (execute_script) and its log read (execute_script_log). */
public class ExecuteScriptTest extends HubTest {

	@Test
	public void anUploadedScriptRunsAndItsLogIsGiven() throws Exception {
		final LytProtocolMobile phone = hub.login();
		String script = "echo hello from the hub\nexit 3\n";
		assertEquals("OK", send(phone, "upload_file", new JSONObject().put("FILENAME", "hello.sh")
				.put("DATA", Base64.getEncoder().encodeToString(script.getBytes("UTF-8")))).getString("RESULT"));
		assertEquals("OK", send(phone, "execute_script", new JSONObject().put("FILENAME", "hello.sh")).getString("RESULT"));

		final JSONObject[] log = new JSONObject[1];
		HubTestSupport.waitFor("the script to end", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				log[0] = send(phone, "execute_script_log", new JSONObject());
				return "3".equals(log[0].getString("EXECRESULT"));
			}
		});
		assertEquals("hello from the hub\n", log[0].getString("LOGEXEC"));
		assertTrue(send(phone, "execute_script", new JSONObject().put("FILENAME", "missing.sh")).getString("RESULT").startsWith("ERROR"));
	}

	/** An admin command on the phone's session, as the generic command link takes it. */
	private static JSONObject send(LytProtocolMobile phone, String cmd, JSONObject param) throws Exception {
		LytHttpConnection con = ((LytProtocol) phone).getHttpConnection();
		con.initParam();
		con.addParameter(new BasicNameValuePair("alyt_cmd", new JSONObject().put("CMD", cmd).put("PARAM", param).toString()));
		assertTrue(con.sendPost(ERecognizedHTTPCommands.EHTTPCMD_GENERIC_CMD.getString(), 10000, 10000));
		return con.getJsonResponse().getJSONObject("TAG_RISP_CMD");
	}
}
