/*
 * Models an external-module account entity that carries a username, a password and a logged-in
 * flag, and converts it to and from JSON for the protocol. Serialization picks one of two shapes
 * depending on whether both credentials are set. It always appends the device type code and the
 * protocol version passed in. The JSON constructor treats every key as optional and falls back to
 * V0 when the version is absent. refreshLogged replaces the flag and username from the default
 * shared preferences, so it must run before ToJsonObj when the stored login state matters.
 */
package com.valnofen.lyt.objects.entities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NetatmoAccount extends LYT_EntitySuperObj {

	private String user;
	private String password;

	public final static String TAG_NETATMO_USERNAME = "TAG_NETATMO_USERNAME";
	public final static String TAG_NETATMO_PASSWORD = "TAG_NETATMO_PASSWORD";
	public final static String TAG_LOGGED = "TAG_LOGGED";
	public final static String IS_VERSION = "Protocol_Version";
	public final static String TAG_DEV_TYPE = "TAG_DEV_TYPE";

	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_USERNAME = "username";

	/**
	 * Starts false; only the boolean constructor, the JSON constructor, setLogged and
	 * refreshLogged change it.
	 */
	private boolean logged = false;
	private ConstantValueLYT.LYT_ENTITY_TYPE type;
	private SharedPreferences mSharedPreferences;
	private LytProtocol.EProtocolVersion version;

	public NetatmoAccount() {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_OUTPUT_DEV);
		super.mDescription = "";
		version = LytProtocol.EProtocolVersion.getRecentVersion();
	}

	public NetatmoAccount(String user, String password) {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_OUTPUT_DEV);
		this.user = user;
		this.password = password;
		super.mDescription = "";
		version = LytProtocol.EProtocolVersion.getRecentVersion();
	}

	public NetatmoAccount(JSONObject j) {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_OUTPUT_DEV);
		try {
			// getInt throws when the version key is absent or not numeric, and the catch maps that
			// to V0; the other constructors use the most recent version instead.
			version = LytProtocol.EProtocolVersion.getEnumFromInt(j.getInt(IS_VERSION));
		} catch (JSONException e) {
			version = LytProtocol.EProtocolVersion.V0;
		}
		try {
			// Each has() check makes its key optional, but a present key of the wrong type jumps
			// to the catch and skips the keys after it.
			if (j.has(TAG_NETATMO_USERNAME)) {
				this.user = j.getString(TAG_NETATMO_USERNAME);
			}
			if (j.has(TAG_NETATMO_PASSWORD)) {
				this.password = j.getString(TAG_NETATMO_PASSWORD);
			}
			if (j.has(TAG_LOGGED)) {
				this.logged = j.getBoolean(TAG_LOGGED);
			}
		} catch (JSONException e) {
			LYT_Log log = new LYT_Log(this);
			log.print("error constructing the LYT_DLINK from jsonObj: "
					+ e.getMessage());
		}
	}

	public NetatmoAccount(boolean logged) {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_OUTPUT_DEV);
		this.logged = logged;
		super.mDescription = "";
		version = LytProtocol.EProtocolVersion.getRecentVersion();

	}

	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
		JSONObject netatmo = new JSONObject();
		try {
			// With both credentials set, the logged flag is left out; otherwise it is written,
			// plus the username when there is one. Example: NetatmoAccount(true) yields only
			// TAG_LOGGED true, TAG_DEV_TYPE and Protocol_Version.
			if (user != null && password != null) {
				netatmo.put(TAG_NETATMO_PASSWORD, getdPassword());
				netatmo.put(TAG_NETATMO_USERNAME, getdUsername());
			} else {
				netatmo.put(TAG_LOGGED, isLogged());
				if (user != null) {
					netatmo.put(TAG_NETATMO_USERNAME, getdUsername());
				}
			}
			netatmo.put(TAG_DEV_TYPE, this.mLYTDeviceType.type_code);
			// Uses the ver argument, not the version read at construction.
			netatmo.put(IS_VERSION, ver.getVersion());
		} catch (JSONException e) {
			LYT_Log log = new LYT_Log(this);
			log.print("error constructing the jsonObj: " + e.getMessage());
			netatmo = null;
		}
		return netatmo;
	}

	public String getdUsername() {
		return user;
	}

	public void setdUsername(String mDUsername) {
		this.user = mDUsername;
	}

	public String getdPassword() {
		return password;
	}

	public void setLogged(boolean logged) {
		this.logged = logged;
	}

	public boolean isLogged() {
		return logged;
	}

	/**
	 * Refreshes logged and the username from the default shared preferences, using the presence
	 * of an access token as the logged-in test.
	 */
	public void refreshLogged() {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(LytApplication.getAppContext());
		// A stored access token alone counts as logged in; if the username key is missing, the
		// name becomes "no". Without a token only the flag is cleared, and any earlier username
		// stays.
		if (mSharedPreferences.contains(KEY_ACCESS_TOKEN)) {
			setLogged(true);
			setdUsername(mSharedPreferences.getString(KEY_USERNAME, "no"));
		} else {
			setLogged(false);
		}
	}

}
