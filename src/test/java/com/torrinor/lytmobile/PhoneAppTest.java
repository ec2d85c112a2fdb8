package com.torrinor.lytmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrinor.lytmobile.activities.MainActivity;
import com.torrinor.lytmobile.devices.DevicesListActivityV2;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;
import com.valnofen.stubs.zwave.ZwaveNode;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone app (the manifest's Application and launcher) with the hub started in the same run and
 * the cloud stand-in, both on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest extends PhoneHubTest {

	private static final String HUB_CODE = "123456789";


	@Before
	public void start() throws Exception {
		cloud.addHub(HUB_CODE, "Casa", USER);
	}

	@Test
	public void theAppLogsInToTheCloudAndListsTheUsersHubs() throws Exception {
		MainActivity main = PhoneUser.logIn(PhoneUser.launch(), USER, PASSWORD);

		ListView list = (ListView) main.findViewById(android.R.id.list);
		LYTMobileImpiantiObj casa = (LYTMobileImpiantiObj) list.getAdapter().getItem(PhoneUser.waitForHub(main, "Casa"));
		assertEquals(LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_REMOTE, casa.getImpiantiType());
		assertEquals(HUB_CODE, casa.getExtraInfo());
	}

	@Test
	public void anEmptyUserNameIsRefusedByTheLoginScreen() throws Exception {
		Activity login = PhoneUser.launch();
		((EditText) login.findViewById(R.id.textEditPassword)).setText(PASSWORD);
		login.findViewById(R.id.login).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertNotNull(((EditText) login.findViewById(R.id.textEditUsername)).getError());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theHubFoundByDiscoveryListsItsDevicesAndASwitchIsSwitchedFromItsRow() throws Exception {
		// a binary power switch (generic 0x10, specific 0x01) included into the hub
		final ZwaveNode node = new ZwaveNode(0x04, 0x10, 0x01, 0x0000, 0x0001, 0x0001, 0x25, 0x27, 0x72);
		LYT_ZWDeviceObj device = HubTestSupport.include(hub.login(), node);

		MainActivity main = PhoneUser.logIn(PhoneUser.launch(), USER, PASSWORD);
		int position = PhoneUser.waitForHub(main, null);
		Activity devices = PhoneUser.openHub(main, position, HubTestSupport.defaultPassword());
		assertTrue(devices instanceof DevicesListActivityV2);

		View row = waitForRow(devices, LYT_ZWDeviceObj.class, device.getID());
		assertEquals(device.getDescription(), ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		row.findViewById(R.id.dynamic_area).performClick();
		PhoneUser.waitFor("the switch to go on", new Callable<Boolean>() {
			public Boolean call() {
				return node.isOn();
			}
		});
	}

	@Test
	public void aLampsColourIsPickedFromTheDeviceList() throws Exception {
		// a LEDE lamp, put in as the hub's learning does it
		final int lamp = LedeDbController.getInstance().addNewLede("LEDE_lamp", "00:11:22:33:44:55");
		MainActivity main = PhoneUser.logIn(PhoneUser.launch(), USER, PASSWORD);
		DevicesListActivityV2 devices = (DevicesListActivityV2) PhoneUser.openHub(main, PhoneUser.waitForHub(main, null),
				HubTestSupport.defaultPassword());

		waitForRow(devices, LYT_ZBDeviceObj.class, lamp + LYT_ZBDeviceObj.LEDE_ID_OFFSET).findViewById(R.id.device_status).performClick();
		AlertDialog picker = (AlertDialog) PhoneUser.waitForDialog(devices, ""); // the picker's tag is empty
		GridView colours = (GridView) picker.findViewById(R.id.gridview);
		float cell = colours.getWidth() / 13f; // 13 columns of square cells
		colours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 4.5f * cell, 2.5f * cell, 0));
		final int[] rgb = LYT_MobileUtilities.getRGB(((TextView) picker.findViewById(R.id.newColor)).getText().toString());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneUser.waitFor("the lamp's new colour", new Callable<Boolean>() {
			public Boolean call() {
				LedeDbController.LedeObj l = LedeDbController.getInstance().getFromId(lamp);
				return l.getR() == (byte) rgb[0] && l.getG() == (byte) rgb[1] && l.getB() == (byte) rgb[2];
			}
		});
		assertTrue(rgb[0] + rgb[1] + rgb[2] > 0); // a colour, not the lamp's black of before
	}

	/** The row of the device list that shows the device of the given type and id, scrolled to once it is listed. */
	static View waitForRow(Activity devices, final Class<?> type, final int id) throws Exception {
		return PhoneMenu.deviceRow(devices, d -> type.isInstance(d) && ((LYT_EntitySuperObj) d).getID() == id);
	}
}
