/*
 * Requests settings from the settings endpoint, optionally sending a filter as a form field. The
 * JSON reply is reduced to one string: the DATA value on success, otherwise the RESULT_DESCRIPTION
 * text. The enum pairs result names with their wire strings.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSettings extends ServerCommand {

	public enum EGetSettingsResult {
		AUTHENTICATED("authenticated"),
		DB_ERROR("db_error"),
		PARAM_ERROR("param_error");

		private String str;
		EGetSettingsResult(String str) {
			this.str = str;
		}

		public String getString() {
			// Returns a new String holding the same characters, not the stored instance.
			return new String(str);
		}
	}

	private final String POST_FILTER = "POST_FILTER";

	private static final String TAG_RESULT = "RESULT";
	private static final String TAG_RESULT_VAL_ERROR = "error";
	private static final String TAG_RESULT_VAL_SUCCESS = "success";
	private static final String GET_SETTINGS_LINK = "/ServerLYT/LYT_Server/LYT_Get_Settings.php";
	private static final String RESULT_DESCRIPTION_TAG = "RESULT_DESCRIPTION";
	private static final String TAG_DATA = "DATA";
	private String filter_string;


	/**
	 * The filter may be null, in which case getPostObj attaches no body.
	 */
	public GetSettings(final String filter) {
		filter_string = filter;
	}

	@Override
	public HttpPost getPostObj(final String link) {
		HttpPost post = new HttpPost(link + GET_SETTINGS_LINK);

		// Without a filter no entity is set, so the POST is sent empty.
		if(filter_string != null) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(POST_FILTER, filter_string));

			try {
				// The form body is URL-encoded as UTF-8, so a filter "a b" is sent as
				// POST_FILTER=a+b.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return post;
	}

	/**
	 * Returns null for a null answer or when a required key is missing. Any RESULT other than
	 * "success", including "error", yields the description text, so the caller gets payload and
	 * error text in the same String.
	 */
	public String checkCmd( final JSONObject answer) {
		String rVal = null;
		try {
			if(answer != null) {
				final String res = answer.getString(TAG_RESULT);
				if(res != null) {
					if(res.equals(TAG_RESULT_VAL_SUCCESS)) {
						rVal = answer.getString(TAG_DATA);
					} else {
						rVal = answer.getString(RESULT_DESCRIPTION_TAG);
					}
				}
			}
		} catch (final JSONException e) {

		}
		return rVal;
	}

}
