package com.torrinor.lytmobile.lytsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrinor.lytmobile.PhoneHubTest;
import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.fragments.LytRegisterDialogFragment;
import com.torrinor.lytmobile.fragments.WifiSettingDialogFragment;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lytmobile.fragments.BatteryWarningFotaFragment;
import com.valnofen.lytmobile.fragments.SdcardWarningFragment;
import com.valnofen.lyt.utilities.LYT_Utilities;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** The rows of the settings screen, each reached from the launcher into the hub. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends PhoneHubTest {

	private static final int FIRMWARE_VERSION = 1;
	private static final int FIRMWARE_UPDATE = 2;
	private static final int WIFI = 3;
	private static final int REGISTRATION = 4;
	private static final int NOTIFICATION_SOUND = 7;
	private static final int CRASH_REPORT = 8;

	private SettingListActivity settings;
	private ListView rows;

	@Before
	public void openSettings() throws Exception {
		settings = (SettingListActivity) PhoneMenu.open(PhoneMenu.enterHub(USER, PASSWORD, hub), PhoneMenu.SETTINGS);
		rows = (ListView) PhoneUser.content(settings).findViewById(android.R.id.list);
	}

	@Test
	public void theFirmwareVersionShowsTheHubsVersions() throws Exception {
		rows.performItemClick(null, FIRMWARE_VERSION, 0);
		AlertDialog dialog = (AlertDialog) PhoneUser.waitForDialog(settings, "settings");
		String hubText = ((TextView) dialog.findViewById(R.id.hubText)).getText().toString();
		assertTrue(hubText, hubText.endsWith(LYT_Utilities.getAppVersionName()));
		String romText = ((TextView) dialog.findViewById(R.id.hubRomText)).getText().toString();
		assertTrue(romText, romText.endsWith(Build.DISPLAY));
	}

	@Test
	public void aNetworkTheHubSeesIsChosenAndItsPasswordReachesTheHub() throws Exception {
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
		rows.performItemClick(null, WIFI, 0);
		AlertDialog dialog = (AlertDialog) PhoneUser.waitForDialog(settings, WifiSettingDialogFragment.FragmentTAG);
		ListView networks = (ListView) dialog.findViewById(android.R.id.list);
		assertEquals(1, networks.getAdapter().getCount());
		networks.performItemClick(null, 0, 0);
		((EditText) dialog.findViewById(R.id.editTextPassword)).setText("s3cretPassword");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the disconnect warning

		PhoneUser.waitFor("the network set on the hub", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				LYT_WifiDataObj set = hub.login().getWifiProg();
				return set != null && "HomeNet".equals(set.getNetwork().getSsid());
			}
		});
		LYT_WifiDataObj set = hub.login().getWifiProg();
		assertTrue(set.isUse_dhcp());
		assertEquals("s3cretPassword", set.getNetwork().getPassword());
	}

	@Test
	public void theNotificationSoundChosenIsShownInItsRow() throws Exception {
		// the phone's default notification sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		rows.performItemClick(null, NOTIFICATION_SOUND, 0);
		PhoneUser.waitFor("the sound list", new Callable<Boolean>() {
			public Boolean call() {
				android.app.DialogFragment sounds = (android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag("settings");
				return sounds != null && sounds.getDialog() != null && sounds.getDialog().isShowing();
			}
		});
		AlertDialog dialog = (AlertDialog) ((android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag("settings")).getDialog();
		ListView sounds = dialog.getListView();
		int alarm3 = -1;
		for (int i = 0; i < sounds.getAdapter().getCount(); i++)
			if ("alarm3".equals(sounds.getAdapter().getItem(i).toString()))
				alarm3 = i;
		sounds.performItemClick(sounds.getChildAt(alarm3), alarm3, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("alarm3", secondLine(NOTIFICATION_SOUND));
	}

	@Test
	public void theCrashReportIsCopiedOutAndSentByMail() throws Exception {
		rows.performItemClick(null, CRASH_REPORT, 0);
		AlertDialog dialog = (AlertDialog) PhoneUser.waitForDialog(settings, "settings");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		File report = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(settings.getDatabasePath("crashes").length(), report.length());
	}

	@Test
	public void theHubIsRegisteredOnTheUsersCloudAccount() throws Exception {
		register();
		assertEquals(USER, cloud.getHub(hub.login().getHubCodeId()).owner);
	}

	@Test
	public void aFirmwarePublishedOnTheCloudIsFoundByTheUpdateCheck() throws Exception {
		register();
		cloud.publishCentralFirmware("fw-2", "2.1.0", false, new byte[] { 1, 2, 3 });
		// the hub asks the cloud after a check: the user checks again while no update is found
		final int toasts = ShadowToast.shownToastCount();
		final int[] checks = { 0 };
		PhoneUser.waitFor("the update found", new Callable<Boolean>() {
			public Boolean call() {
				if (settings.getSupportFragmentManager().findFragmentByTag("settings") != null)
					return true;
				if (ShadowToast.shownToastCount() - toasts == checks[0]) {
					rows.performItemClick(null, FIRMWARE_UPDATE, 0);
					checks[0]++;
				}
				return false;
			}
		});
		// found: the update waits behind the hub's warning, as the hub here has its SD card in or a
		// low battery (an update itself would restart the hub)
		Fragment warning = settings.getSupportFragmentManager().findFragmentByTag("settings");
		assertTrue(String.valueOf(warning), warning instanceof SdcardWarningFragment || warning instanceof BatteryWarningFotaFragment);
	}

	/** Registers the hub with the saved cloud account from its row, and waits for the row to say so. */
	private void register() throws Exception {
		waitForSecondLine(REGISTRATION, settings.getString(R.string.not_registered));
		rows.performItemClick(null, REGISTRATION, 0);
		AlertDialog dialog = (AlertDialog) PhoneUser.waitForDialog(settings, LytRegisterDialogFragment.FragmentTAG);
		assertEquals(USER, ((EditText) dialog.findViewById(R.id.editTextUsername)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForSecondLine(REGISTRATION, settings.getString(R.string.registered));
	}

	/** The second line of the settings row, as the row shows it. */
	private String secondLine(int row) {
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.second_row)).getText().toString();
	}

	private void waitForSecondLine(final int row, final String text) throws Exception {
		PhoneUser.waitFor("the row " + row + " to show " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(secondLine(row));
			}
		});
	}
}
