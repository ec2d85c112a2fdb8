/*
 * Supplies the Netatmo base client with its OAuth credentials and scope, and keeps tokens in the
 * app's default shared preferences. The constructor binds that preferences store. The token
 * getters read the keys "access_token", "refresh_token" and "expires_at", storeTokens writes them,
 * and clearTokens empties the store. login saves the user name in a static field and sends the
 * credentials. A parsed response goes to processOAuthResponse and marks the NetatmoManager account
 * as logged if an access token is then stored, while a Volley error marks it not logged.
 */
package it.takeoff.netatmo.devices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.takeoff.netatmo.com.netatmo_api_android.api.NetatmoHttpClient;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is our http client. We extend NetatmoHttpClient to abstract Netatmo methods
 */
public class SampleHttpClient extends NetatmoHttpClient {

    Context context;
    SharedPreferences mSharedPreferences;

    public SampleHttpClient(Context c) {
        super(c);
        context = c;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected String getClientId() {
        return clientId;
    }

    @Override
    protected String getClientSecret() {
        return clientSecret;
    }

    @Override
    protected String getAppScope() {
        return appScope;
    }


    @Override
    protected String getAccessToken() {
        // Stays null, with an error logged, when no access token has been stored yet.
        String accessToken = null;
        if (mSharedPreferences.contains("access_token")) { //access
            accessToken = mSharedPreferences.getString("access_token", null);
        } else {
            Log.e("NETATMO", "CANNOT connect!!");

        }
        return accessToken;
    }

    @Override
    protected String getRefreshToken() {
        String refreshToken = null;
        if (mSharedPreferences.contains("refresh_token")) { //refresh
            refreshToken = mSharedPreferences.getString("refresh_token", null);
        } else {
            Log.e("NETATMO", "CANNOT connect!!");

        }
        return refreshToken;
    }

    @Override
    protected long getExpiresAt() {
        // A missing key returns -1, so callers can tell it from a stored expiry of 0.
        long t = 0;
        if (mSharedPreferences.contains("expires_at")) {   //time
            t = mSharedPreferences.getLong("expires_at", 0);
        } else {
            Log.e("NETATMO", "CANNOT connect!!");
            return -1;

        }

        return t;
    }

    @Override
    protected void storeTokens(String refreshToken, String newAccessToken, long at) {
        // Both puts of "username" use the same editor, so the later put wins and the stored name
        // is the static user from login, or an empty string if login never ran.
        String name = "";
        if (mSharedPreferences.contains("username")) {
            name = mSharedPreferences.getString("username", "no");
        }

        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.putString("username", name);
        e.putString("refresh_token", refreshToken);
        e.putString("access_token", newAccessToken);
        e.putLong("expires_at", at);
        e.putString("username", user);
        e.apply();

    }

    @Override
    protected void clearTokens() {

        SharedPreferences.Editor prefsWriter = mSharedPreferences.edit();
        // This empties the whole default preferences file, so any other keys the app keeps there
        // are removed along with the tokens.
        prefsWriter.clear(); // remove all
        prefsWriter.apply();
    }

    private static final String clientId = "YOUR_CLIENT_ID";
    private static final String clientSecret = "YOUR_CLIENT_SECRET";
    private static final String appScope = "read_station read_thermostat write_thermostat";

    /**
     * Static, so every instance shares it, and each login call overwrites it.
     */
    private static String user = "";

    public void login(final String user, String password) throws UnknownHostException, NoConnectionError {
        Log.d("NETATMO", "netatmo logging");
        // Set before the request is sent, so the token store that follows a successful reply
        // writes this name.
        SampleHttpClient.user = user;
        login(user, password, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    processOAuthResponse(json);
                    Log.d("NETATMO", "User correctly logged");
                    // The account counts as logged only if an access token is now in preferences,
                    // not merely because the reply parsed.
                    if (mSharedPreferences.contains("access_token")) {
                        NetatmoManager.getNetAcc().setLogged(true);
                        NetatmoManager.getNetAcc().setdUsername(mSharedPreferences.getString("username", "no"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed, and the logged flag is left
                    // as it was.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("NETATMO", "User NOT logged:  " + error.toString());
                NetatmoManager.getNetAcc().setLogged(false);
            }
        });
    }


}
