package com.torrinor.lytmobile.users;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.fragments.AddGuestDialogFragment;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lytmobile.adapters.UserListAdapter;
import com.valnofen.stubs.cloud.CloudServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The users screen adds a guest of the hub on the cloud (the cloud stand-in). */
@RunWith(RobolectricTestRunner.class)
public class UsersListActivityTest {

	private static final String OWNER = "anna@example.org";
	private static final String PASSWORD = "s3cret";
	private static final String GUEST = "bruno@example.org";

	private CloudServer cloud;
	private HubTestSupport hub;
	private String hubCode;

	@Before
	public void start() throws Exception {
		System.setProperty("lyt.hosts", HubTestSupport.LOCALHOST);
		cloud = CloudServer.start(true);
		cloud.addAccount(OWNER, PASSWORD);
		cloud.addAccount(GUEST, "other");
		hub = HubTestSupport.start();
		hubCode = hub.login().getHubCodeId();
		cloud.addHub(hubCode, "Casa", OWNER);
		PhoneUser.preparePhone();
	}

	@After
	public void stop() {
		hub.stop();
		cloud.stop();
	}

	@Test
	public void aGuestFoundOnTheCloudIsAdded() throws Exception {
		final Activity users = PhoneMenu.open(PhoneMenu.enterHub(OWNER, PASSWORD, hub), PhoneMenu.USERS);
		final ListView list = (ListView) PhoneUser.content(users).findViewById(android.R.id.list);

		PhoneMenu.clickMenu(users, R.string.add_guest);
		final AlertDialog dialog = (AlertDialog) PhoneUser.waitForDialog((UsersListActivity) users, AddGuestDialogFragment.FragmentTag);
		((TextView) dialog.findViewById(R.id.search_guest_et)).setText(GUEST);
		dialog.findViewById(R.id.search_guest_btn).performClick();
		PhoneUser.waitFor("the guest found", new Callable<Boolean>() {
			public Boolean call() {
				return users.getString(R.string.found).equals(((TextView) dialog.findViewById(R.id.textMsg)).getText().toString());
			}
		});
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		PhoneUser.waitFor("the guest on the cloud and in the list", new Callable<Boolean>() {
			public Boolean call() {
				return cloud.getHub(hubCode).guests.contains(GUEST) && list.getAdapter().getCount() == 1;
			}
		});
		assertEquals(GUEST, ((UserListAdapter) list.getAdapter()).getItem(0).get(UserListAdapter.DESCRIPTION));
	}
}
