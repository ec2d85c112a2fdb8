package com.torrinor.lytmobile.lytsetting;

import com.torrinor.lytmobile.PhoneHubTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrinor.apnlib422.ApnRom422.EApnTableColumnsRom422;
import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The hub's APNs are listed (settings, mobile networks, APN list) and one is edited: the hub hands
 * the changed APN to the system (its broadcast it.takeoff.lyt.newDataNetworkSetting).
 */
@RunWith(RobolectricTestRunner.class)
public class APNScreensTest extends PhoneHubTest {



	/**
	 * Stand-in for the system's APN table (content://telephony/carriers) with one APN of the SIM's
	 * operator (222 10), which is also the preferred one.
	 */
	public static class Carriers extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			String[] columns = new String[29];
			for (EApnTableColumnsRom422 column : EApnTableColumnsRom422.values())
				columns[column.getColumn()] = column.getColumnName();
			MatrixCursor cursor = new MatrixCursor(columns);
			Object[] row = new Object[29];
			for (EApnTableColumnsRom422 column : EApnTableColumnsRom422.values())
				row[column.getColumn()] = "";
			row[0] = 1;
			row[1] = "Vodafone IT";
			row[2] = "22210";
			row[3] = "222";
			row[4] = "10";
			row[5] = "web.omnitel.it";
			row[14] = 0;
			row[16] = 1;
			row[17] = 0;
			row[24] = 1;
			row[25] = 0;
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void start() throws Exception {
		// the hub's SIM and the APN table of its system
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setNetworkOperator("22210");
		Robolectric.buildContentProvider(Carriers.class).create("telephony");
	}

	@Test
	public void theApnIsListedAndItsAddressChanged() throws Exception {
		Activity settings = PhoneMenu.open(PhoneMenu.enterHub(USER, PASSWORD, hub), PhoneMenu.SETTINGS);
		ListView rows = (ListView) PhoneUser.content(settings).findViewById(android.R.id.list);
		rows.performItemClick(null, 9, 0); // mobile networks
		final MobileNetworksActivity networks = (MobileNetworksActivity) PhoneUser.startNext();
		PhoneUser.waitFor("the default APN", new Callable<Boolean>() {
			public Boolean call() {
				return "Vodafone IT".equals(((TextView) networks.findViewById(R.id.mobile_networks_default_apn_name)).getText().toString());
			}
		});
		networks.findViewById(R.id.mobile_networks_apn_layout_id).performClick();
		final APNDisplayListActivity apns = (APNDisplayListActivity) PhoneUser.startNext();
		final ListView list = (ListView) PhoneUser.content(apns).findViewById(android.R.id.list);
		PhoneUser.waitFor("the APN in the list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});

		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // modify
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		APNEditorActivity editor = Robolectric.buildActivity(APNEditorActivity.class, edit).setup().get();
		((ListView) PhoneUser.content(editor).findViewById(android.R.id.list)).performItemClick(null, 1, 0); // the APN address
		AlertDialog field = (AlertDialog) PhoneUser.waitForDialog(editor, "APN_FIELD_DIALOG");
		((EditText) field.findViewById(R.id.apn_text_field)).setText("mobile.vodafone.it");
		field.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		editor.onBackPressed();
		shadowOf(apns).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		final Intent[] command = new Intent[1];
		PhoneUser.waitFor("the changed APN handed to the system", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
					if (sent.hasExtra("apn_command"))
						command[0] = sent;
				return command[0] != null;
			}
		});
		JSONObject apn = new JSONObject(command[0].getStringExtra("apn_command")).getJSONObject("APN_CMD_DATA");
		assertEquals("Vodafone IT", apn.getString("1"));
		assertEquals("mobile.vodafone.it", apn.getString("5"));
	}
}
