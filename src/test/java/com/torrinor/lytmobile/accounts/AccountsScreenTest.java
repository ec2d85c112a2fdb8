package com.torrinor.lytmobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torrinor.lytmobile.PhoneHubTest;
import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.devices.DevicesListActivityV2;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.fragments.NetatmoAddFragment;
import com.valnofen.lytmobile.fragments.NetatmoLoginFragment;
import com.valnofen.stubs.netatmo.NetatmoServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The accounts screen links the hub to a Netatmo account (the Netatmo stand-in); its thermostat is then offered to the device list and added to it. */
@RunWith(RobolectricTestRunner.class)
public class AccountsScreenTest extends PhoneHubTest {

	private static final String NETATMO_USER = "casa@example.com";

	private NetatmoServer netatmo;

	@Before
	public void startNetatmo() throws Exception {
		netatmo = NetatmoServer.start(true);
		netatmo.addAccount(NETATMO_USER, "pw-netatmo");
		netatmo.addThermostat(NETATMO_USER, "70:ee:50:00:00:01", "Casa", "04:00:00:00:00:01", "Soggiorno", 20.5);
	}

	@After
	public void stopNetatmo() {
		netatmo.stop();
	}

	/** Also: unlinking the account (logout) drops the hub's polling thread; linking it again then failed on the hub (no thread to start) and the phone showed "Error" (NetatmoManager). */
	@Test
	public void aNetatmoAccountIsLinkedAndItsThermostatListed() throws Exception {
		Activity devices = PhoneMenu.enterHub(USER, PASSWORD, hub);
		final AccountsListActivity accounts = (AccountsListActivity) PhoneMenu.open(devices, PhoneMenu.ACCOUNTS);
		final ListView list = (ListView) PhoneUser.content(accounts).findViewById(android.R.id.list);
		PhoneUser.waitFor("the Netatmo row", () -> list.getChildCount() == 1
				&& PhoneUser.screenText(accounts).contains(accounts.getString(R.string.user_not_logged)));

		link(accounts, list);

		// the hub reads the account's devices from Netatmo (as the user waits)
		PhoneUser.waitFor("the thermostat on the hub", () -> thermostatsOnHub() > 0);
		// the user unlinks the account ("Netatmo Logout", OK): its thermostat leaves the hub
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneUser.waitFor("the account unlinked", () -> PhoneUser.screenText(accounts).contains(accounts.getString(R.string.user_not_logged)));
		PhoneUser.waitFor("the thermostat gone from the hub", () -> thermostatsOnHub() == 0);
		// and links it again: the hub takes it (no "Error" toast before "correctly logged") and reads the thermostat again
		int toasts = ShadowToast.shownToastCount();
		link(accounts, list);
		assertEquals("toasts on linking again", 1, ShadowToast.shownToastCount() - toasts);
		assertEquals(accounts.getString(R.string.user_correctly_logged), ShadowToast.getTextOfLatestToast());
		PhoneUser.waitFor("the thermostat on the hub again", () -> thermostatsOnHub() > 0);
		// back on the device list, the user adds from Netatmo: the account's thermostat is offered
		accounts.onBackPressed();
		assertTrue(accounts.isFinishing());
		PhoneMenu.clickMenu(devices, R.string.add_device, R.string.netatmo);
		AlertDialog add = (AlertDialog) PhoneUser.waitForDialog((DevicesListActivityV2) devices, NetatmoAddFragment.FRAGMENT_TAG);
		assertTrue(PhoneUser.screenText(devices), PhoneUser.screenText(devices).contains("[dialog] ") && PhoneUser.screenText(devices).contains("Soggiorno"));
		// ticked and saved, it is shown in the device list
		((ViewGroup) add.findViewById(R.id.netatmo_devices)).getChildAt(0).performClick();
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneUser.waitFor("the thermostat in the device list", () -> PhoneUser.screenText(devices).split("\\[dialog\\] ")[0].contains("Soggiorno"));
	}

	/** Taps the Netatmo row, logs in to the account in its dialog and waits for the row to show it linked. */
	private static void link(final AccountsListActivity accounts, ListView list) throws Exception {
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog login = (AlertDialog) PhoneUser.waitForDialog(accounts, NetatmoLoginFragment.FRAGMENT_TAG);
		((EditText) login.findViewById(R.id.dlink_user_edit)).setText(NETATMO_USER);
		((EditText) login.findViewById(R.id.dlink_pass_edit)).setText("pw-netatmo");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneUser.waitFor("the account linked", () -> PhoneUser.screenText(accounts).contains(accounts.getString(R.string.user_logged_as) + NETATMO_USER));
	}

	/** The thermostats that the hub lists to the phone. */
	private static int thermostatsOnHub() {
		List<Object> heads = ApplicationContext.pManagerMobile.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE,
				LytCommandGetList.EGetListFilter.FILTER_ALL).getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_TERMOSTATICHEAD);
		return heads == null ? 0 : heads.size();
	}
}
