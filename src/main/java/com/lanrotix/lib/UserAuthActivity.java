package com.lanrotix.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrotix.lib.API.AccessToken;
import com.valnofen.lyt.utilities.LytHosts;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The Nest authorization screen: shows the Nest login page of the client given in the intent;
 * when Nest redirects to the client's redirect URL with a code, the code is exchanged for an
 * {@link AccessToken}, which is returned as the activity's result (RESULT_OK). A refused login or
 * a failed exchange ends with RESULT_CANCELED.
 * (Stands in for the activity of the Nest Android library, which no registry serves.)
 */
public class UserAuthActivity extends Activity {

	private static final String TAG = "UserAuthActivity";
	private static final String KEY_CLIENT_METADATA = "client_metadata_key";
	private static final String KEY_ACCESS_TOKEN = "access_token_key";

	/** Addresses of the Nest authorization service; read through LytHosts. */
	private static final String AUTHORIZATION_URL = "https://home.nest.com/login/oauth2?client_id=%s&state=%s";
	private static final String ACCESS_URL = "https://api.home.nest.com/oauth2/access_token";

	private ClientMetadata clientMetadata;
	private String state;

	public static boolean hasAccessToken(Intent data) {
		return data != null && data.hasExtra(KEY_ACCESS_TOKEN);
	}

	public static AccessToken getAccessToken(Intent data) {
		return data == null ? null : (AccessToken) data.getParcelableExtra(KEY_ACCESS_TOKEN);
	}

	public static void launchAuthFlowForResult(Activity activity, int requestCode, ClientMetadata clientMetadata) {
		Intent intent = new Intent(activity, UserAuthActivity.class);
		intent.putExtra(KEY_CLIENT_METADATA, clientMetadata);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientMetadata = getIntent().getParcelableExtra(KEY_CLIENT_METADATA);
		if (clientMetadata == null) {
			finishWith(null);
			return;
		}
		state = UUID.randomUUID().toString();
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null || !url.startsWith(clientMetadata.getRedirectURL()))
					return false;
				Uri uri = Uri.parse(url);
				final String code = uri.getQueryParameter("code");
				if (code == null || !state.equals(uri.getQueryParameter("state"))) {
					finishWith(null);
					return true;
				}
				new Thread("Nest access token") {
					@Override
					public void run() {
						finishWith(requestAccessToken(code));
					}
				}.start();
				return true;
			}
		});
		webView.loadUrl(LytHosts.url(String.format(AUTHORIZATION_URL, clientMetadata.getClientID(), state)));
	}

	/**
	 * Exchanges the authorization code for a token; null on any failure.
	 */
	private AccessToken requestAccessToken(String code) {
		try {
			String body = "code=" + URLEncoder.encode(code, "UTF-8")
					+ "&client_id=" + URLEncoder.encode(clientMetadata.getClientID(), "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(clientMetadata.getClientSecret(), "UTF-8")
					+ "&grant_type=authorization_code";
			HttpURLConnection c = (HttpURLConnection) new URL(LytHosts.url(ACCESS_URL)).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "access token refused: " + c.getResponseCode());
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null)
				sb.append(line);
			in.close();
			JSONObject json = new JSONObject(sb.toString());
			return new AccessToken(json.getString("access_token"), json.optLong("expires_in", 0));
		} catch (Exception e) {
			Log.e(TAG, "access token: " + e.getMessage());
			return null;
		}
	}

	private void finishWith(final AccessToken token) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (token != null) {
					Intent data = new Intent();
					data.putExtra(KEY_ACCESS_TOKEN, token);
					setResult(RESULT_OK, data);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
	}
}
