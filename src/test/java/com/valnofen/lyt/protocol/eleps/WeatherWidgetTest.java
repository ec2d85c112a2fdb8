package com.valnofen.lyt.protocol.eleps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocol.ERecognizedHTTPCommands;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.stubs.weather.WeatherServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A weather refresh finds the hub's city and fills the clock's weather widget. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class WeatherWidgetTest {

	private WeatherServer weather;
	private WeatherServer.City roma;
	private HubTestSupport hub;

	@Before
	public void start() throws Exception {
		weather = WeatherServer.start(true);
		roma = weather.addCity("3169070", "Roma", 41.89, 12.48).setNow(18.4, 800, "01d")
				.addDay(18, 12, 20, 800, "01d").addDay(21.3, 14, 23, 801, "02d").addDay(16.8, 11, 17, 500, "10d");
		hub = HubTestSupport.start();
	}

	@After
	public void stop() {
		hub.stop();
		weather.stop();
	}

	@Test
	public void aCitySearchAndAWeatherRefreshFillTheWidget() throws Exception {
		LytProtocolMobile phone = hub.login();
		// the hub is located only now: the refresh must look for its city
		weather.setLocation(roma);
		assertEquals("OK", send(phone, ERecognizedHTTPCommands.EHTTP_CMD_44_ELEPS_CLOCK_WEATHER_REFRESH).getString("RESULT"));

		JSONObject widget = null;
		long end = System.currentTimeMillis() + 20000;
		while (widget == null || widget.optJSONArray("data") == null || widget.getJSONArray("data").length() < 3) {
			if (System.currentTimeMillis() > end)
				fail("the weather widget was not filled: " + widget);
			Thread.sleep(500);
			widget = send(phone, ERecognizedHTTPCommands.EHTTP_CMD_43_ELEPS_CLOCK_GET_WIDGETS).getJSONObject("DATA").getJSONObject("weather");
		}
		// the last day may still be being written
		Thread.sleep(500);
		widget = send(phone, ERecognizedHTTPCommands.EHTTP_CMD_43_ELEPS_CLOCK_GET_WIDGETS).getJSONObject("DATA").getJSONObject("weather");
		assertEquals("3169070", widget.getString("city_id"));
		assertEquals("Roma", widget.getString("city_name"));
		assertTrue(widget.getBoolean("enabled"));
		JSONArray data = widget.getJSONArray("data");
		// today (now), tomorrow and the day after, with the Yahoo condition codes of 800, 801, 500
		assertDay(data.getJSONObject(0), 0, 18, 31);
		assertDay(data.getJSONObject(1), 1, 21, 29);
		assertDay(data.getJSONObject(2), 2, 16, 35);
	}

	private static void assertDay(JSONObject day, int type, int temperature, int condition) throws Exception {
		assertEquals(type, day.getInt("type"));
		assertEquals(temperature, day.getInt("temperature"));
		assertEquals(condition, day.getInt("condition"));
	}

	/** A command of the clock at its own address, on the phone's session with the hub. */
	private static JSONObject send(LytProtocolMobile phone, ERecognizedHTTPCommands address) throws Exception {
		LytHttpConnection con = ((LytProtocol) phone).getHttpConnection();
		con.initParam();
		assertTrue(con.sendPost(address.getString(), 10000, 10000));
		return con.getJsonResponse().getJSONObject("TAG_RISP_CMD");
	}
}
