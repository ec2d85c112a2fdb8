package com.torrinor.lytmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torrinor.lytmobile.PhoneHubTest;
import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;
import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.fragments.ImpiantiEditDialogFragment;
import com.valnofen.lytmobile.fragments.ImpiantiLoginDialogFragment;
import com.valnofen.lytmobile.fragments.ReconnectDialogFragment;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud account and the hubs of the login screen and of the hub list. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends PhoneHubTest {

	private static final String NEW_USER = "carla@example.org";

	@Test
	public void aNewAccountIsRegisteredOnTheCloudAndLogsIn() throws Exception {
		Activity login = PhoneUser.launch();
		login.findViewById(R.id.register).performClick();
		final RegisterActivity register = (RegisterActivity) PhoneUser.startNext();
		PhoneUser.waitFor("the captcha", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) register.findViewById(R.id.captcha_image)).getDrawable() != null;
			}
		});
		type(register, R.id.mail_value, NEW_USER);
		type(register, R.id.password_value, "pa55word");
		type(register, R.id.repassword_value, "pa55word");
		type(register, R.id.first_name_value, "Carla");
		type(register, R.id.last_name_value, "Rossi");
		type(register, R.id.nation_value, "Italia");
		type(register, R.id.address_value, "Via Roma 1");
		type(register, R.id.phone_value, "3331234567");
		type(register, R.id.captcha_value, cloud.getLastCaptcha());
		register.findViewById(R.id.sign_up).performClick();

		MainActivity hubs = PhoneUser.logIn(PhoneUser.startNext(), NEW_USER, "pa55word");
		assertEquals(NEW_USER, hubs.getSupportActionBar().getSubtitle());
	}

	@Test
	public void aRemoteHubOfTheAccountIsLoggedInToThroughTheCloud() throws Exception {
		hub.register(USER, PASSWORD);
		String name = cloud.getHub(hub.login().getHubCodeId()).name;

		MainActivity main = PhoneUser.logIn(PhoneUser.launch(), USER, PASSWORD);
		Activity devices = PhoneUser.openHub(main, PhoneUser.waitForHub(main, name), HubTestSupport.defaultPassword());
		assertEquals(LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_REMOTE, ApplicationContext.CurrentImpiantiObj.getImpiantiType());
		// the hub's devices (its on-board camera at least), relayed by the cloud
		final ListView list = (ListView) PhoneUser.content(devices).findViewById(android.R.id.list);
		PhoneUser.waitFor("the device list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
	}

	/**
	 * Each account keeps its own hub list: a hub that one user adds by hand is not listed for the
	 * next user who logs in on the same phone after a logout, and is listed again for its owner.
	 * Nothing answers at its address, so opening it offers a reconnect, which a turn of the screen
	 * closes without a crash.
	 */
	@Test
	public void aHubAddedByOneUserIsNotListedForTheNextUser() throws Exception {
		String other = "bruno@example.org", seaside = "Casa al mare";
		cloud.addAccount(other, "pa55word");
		MainActivity main = PhoneUser.logIn(PhoneUser.launch(), USER, PASSWORD);
		PhoneUser.waitForHub(main, null); // the first search has added the hub of the network
		PhoneMenu.clickMenu(main, R.string.add);
		Dialog add = PhoneUser.waitForDialog(main, ImpiantiEditDialogFragment.FragmentTAG);
		PhoneUser.settle(500);
		((EditText) add.findViewById(R.id.impianti_name_edit)).setText(seaside);
		((EditText) add.findViewById(R.id.impianti_ip_edit)).setText("127.0.0.1");
		((EditText) add.findViewById(R.id.impianti_port_edit)).setText("8081");
		((EditText) add.findViewById(R.id.impianti_pass_edit)).setText("mare");
		((AlertDialog) add).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		PhoneUser.waitForHub(main, seaside);

		PhoneMenu.clickMenu(main, R.string.logout);
		MainActivity next = PhoneUser.logIn(PhoneUser.startNext(), other, "pa55word");
		assertFalse(listed(next, seaside));
		PhoneUser.waitForHub(next, null); // the search of the new user has ended
		assertFalse(listed(next, seaside));

		PhoneMenu.clickMenu(next, R.string.logout);
		MainActivity back = PhoneUser.logIn(PhoneUser.startNext(), USER, PASSWORD);
		int at = PhoneUser.waitForHub(back, seaside);

		// nothing answers at that hub's address, so the phone offers to reconnect; when the screen
		// turns, the offer closes instead of being built again without its hub
		ListView list = (ListView) back.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
		AlertDialog login = (AlertDialog) PhoneUser.waitForDialog(back, ImpiantiLoginDialogFragment.FragmentTAG);
		((EditText) login.findViewById(R.id.pass_edit)).setText("mare");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PhoneUser.waitForDialog(back, ReconnectDialogFragment.FragmentTAG);
		back.recreate();
		PhoneUser.settle(500);
	}

	private static boolean listed(MainActivity main, String name) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((LYTMobileImpiantiObj) list.getAdapter().getItem(i)).getImpiantiName()))
				return true;
		return false;
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}
}
