package com.valnofen.lyt.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.scenario.database.ScenarioDBController;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the hub and the phone app.
 */
public class LYT_Utilities {

	private static final LYT_Log log = new LYT_Log(LYT_Utilities.class);

	private static final String PREFS_NAME = "LytUtilitiesPrefs";
	private static final String PREF_UNIQUE_ID = "lyt_unique_id";

	/** Font assets, under src/main/assets. */
	private static final String FONT_OPEN24_DISPLAY_ST = "fonts/Open24DisplaySt.ttf";
	private static final String FONT_FUTURA_LIGHT = "fonts/FuturaLight.ttf";
	private static final String FONT_BOLD_FUTURA_LIGHT = "fonts/BoldFuturaLight.ttf";

	private static Typeface open24DisplaySt;
	private static Typeface futuraLight;
	private static Typeface boldFuturaLight;

	/**
	 * Writes buf to the private file name of the application (openFileOutput), replacing what it
	 * held; the readers open it again with openFileInput. A failure is logged and leaves the file
	 * as the write left it.
	 */
	public static void writeBufferToFile(byte[] buf, String name) {
		FileOutputStream fos = null;
		try {
			fos = LytApplication.getAppContext().openFileOutput(name, Context.MODE_PRIVATE);
			fos.write(buf);
			fos.flush();
		} catch (IOException e) {
			log.print("error writing file " + name + ": " + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** a followed by b, e.g. {1,2} and {3} give {1,2,3}. */
	public static byte[] concatenateByteArrays(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * Purges what names a device that has been removed (devId and protocolType as the rules and
	 * scenarios store them: 1 Z-Wave, 2 ZigBee with Lede ids + 10000, 5 Bluetooth, 10 radio
	 * security): every rule with the device in its IF or THEN part is deleted, together with its
	 * notifications, and every scenario action on the device, or on one of those rules, becomes a
	 * NONE action labelled as deleted, as LytCommandDelete does for a deleted rule.
	 */
	public static void deviceRemoved(int devId, int protocolType) {
		RuleDBController rdc = RuleDBController.getInstance();
		ArrayList<Integer> deletedRules = new ArrayList<Integer>();
		for (LYT_RuleObj rule : rdc.getRules(devId, protocolType)) {
			// RuleDBController keeps the automatic rules in the DB, so only the others are gone
			if (rdc.deleteRule(rule.getID()) && !rule.isAutomatic_rule()) {
				deletedRules.add(rule.getID());
				log.print("rule " + rule.getID() + " removed with device " + devId + "/" + protocolType);
			}
		}

		ScenarioDBController sdc = ScenarioDBController.getInstance();
		for (LYT_ScenarioObj scenario : sdc.getScenaries()) {
			ArrayList<ScenarioActionElement> elt = scenario.getDeviceActionElementFromID(devId, protocolType);
			for (int ruleId : deletedRules) {
				elt.addAll(scenario.getRuleActionElementFromID(ruleId));
			}
			for (ScenarioActionElement e : elt) {
				e.setDevType(LYT_ENTITY_TYPE.NONE.type_code);
				e.setDescription(LytApplication.getAppContext().getString(R.string.deleted_entity));
				scenario.changeAction(e.getPosition(), e.getDevId(), e.getDevType(), e.getProtocolType(),
						e.getPosAction(), e.getNegAction(), e.getDescription());
			}
			if (!elt.isEmpty()) {
				sdc.modifyScenario(scenario.ToJsonObj(EProtocolVersion.getRecentVersion()));
			}
		}
	}

	/** versionName of this application. */
	public static String getAppVersionName() {
		return getAppVersionName(LytApplication.getAppContext());
	}

	/** versionName of the application of context, or "" when the package is unknown. */
	public static String getAppVersionName(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.print("package not found: " + e.getMessage());
		}
		return version;
	}

	/**
	 * Unique id of this Android device: its ANDROID_ID; where the system gives none, a random id
	 * made on the first call and kept in the preferences of the application.
	 */
	public static synchronized String LytUniqueId() {
		Context context = LytApplication.getAppContext();
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			id = prefs.getString(PREF_UNIQUE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(PREF_UNIQUE_ID, id).commit();
			}
		}
		return id;
	}

	/**
	 * Local password of a new hub: its Wi-Fi MAC in lower case without colons (the rule of the
	 * default access point password, APConnectionData), or "12345678" when the MAC is unknown.
	 */
	public static String getDefaultPassword() {
		String mac = IpUtils.getWifiMACAddress();
		if (mac == null) {
			return "12345678";
		}
		return mac.toLowerCase(Locale.ENGLISH).replace(":", "");
	}

	/** Dotted form of a prefix length: 24 gives "255.255.255.0", 0 gives "0.0.0.0". */
	public static String MaskBit2Decimal(int bits) {
		long mask = bits <= 0 ? 0 : (0xFFFFFFFFL << (32 - Math.min(bits, 32))) & 0xFFFFFFFFL;
		return ((mask >> 24) & 0xFF) + "." + ((mask >> 16) & 0xFF) + "." + ((mask >> 8) & 0xFF) + "." + (mask & 0xFF);
	}

	/** True when the device has a connected network. */
	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	public static void applyAlytOpen24DisplaySt(TextView tv, Context context) {
		if (open24DisplaySt == null) {
			open24DisplaySt = Typeface.createFromAsset(context.getAssets(), FONT_OPEN24_DISPLAY_ST);
		}
		tv.setTypeface(open24DisplaySt);
	}

	public static void applyAlytFuturaLightFont(TextView tv, Context context) {
		if (futuraLight == null) {
			futuraLight = Typeface.createFromAsset(context.getAssets(), FONT_FUTURA_LIGHT);
		}
		tv.setTypeface(futuraLight);
	}

	public static void applyAlytBoldFuturaLightFont(TextView tv, Context context) {
		if (boldFuturaLight == null) {
			boldFuturaLight = Typeface.createFromAsset(context.getAssets(), FONT_BOLD_FUTURA_LIGHT);
		}
		tv.setTypeface(boldFuturaLight);
	}
}
