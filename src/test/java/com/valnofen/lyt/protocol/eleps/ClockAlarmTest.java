package com.valnofen.lyt.protocol.eleps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.eleps.ElepsCommandSetAlarm;
import com.valnofen.zigbeedemo.SimHubBoard;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The clock's alarm, set from the phone, goes off at its minute with its LED feedback. */
public class ClockAlarmTest extends HubTest {

	/** the green channel of the hub's first RGB led */
	private static final int LED0_GREEN = 3;

	@Test
	public void theAlarmGoesOffWithItsLedFeedback() throws Exception {
		LytProtocolMobile phone = hub.login();
		int minute;
		do {
			// a one-shot alarm at this minute, with the default sound (the green feedback)
			Calendar now = Calendar.getInstance();
			minute = now.get(Calendar.MINUTE);
			JSONObject alarm = new JSONObject().put("time", String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), minute))
					.put("enabled", true).put("recurring", false).put("sound", 1);
			assertEquals("OK", send(phone, ElepsCommandSetAlarm.createElepsSetAlarmCmdMobile(alarm)).getString("RESULT"));
			// the system's tick of the minute
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			shadowOf(Looper.getMainLooper()).idle();
		} while (Calendar.getInstance().get(Calendar.MINUTE) != minute);

		HubTestSupport.waitFor("the green LED feedback", new Callable<Boolean>() {
			public Boolean call() {
				return SimHubBoard.get().getLedRegister(LED0_GREEN) == 120;
			}
		});
	}

	/** A time that is not HH:MM is refused (the hub's 400, with no answer to decrypt), not stored at midnight. */
	@Test
	public void anAlarmTimeWithASingleDigitHourIsRefused() throws Exception {
		LytProtocolMobile phone = hub.login();
		JSONObject alarm = new JSONObject().put("time", "7:30").put("enabled", true).put("recurring", false).put("sound", 1);
		assertNull(post(phone, ElepsCommandSetAlarm.createElepsSetAlarmCmdMobile(alarm)));
	}

	private static JSONObject send(LytProtocolMobile phone, JSONObject cmd) throws Exception {
		return post(phone, cmd).getJSONObject("TAG_RISP_CMD");
	}

	/** The hub's whole answer, null when it has none to decrypt. */
	private static JSONObject post(LytProtocolMobile phone, JSONObject cmd) throws Exception {
		LytHttpConnection con = ((LytProtocol) phone).getHttpConnection();
		con.initParam();
		con.addParameter(new BasicNameValuePair("alyt_cmd", cmd.toString()));
		assertTrue(con.sendPost(ERecognizedHTTPCommands.EHTTPCMD_GENERIC_CMD.getString(), 10000, 10000));
		return con.getJsonResponse();
	}
}
