/*
 * Builds an HTTP POST to LYT_Set_Settings.php that sends a setting name, its value and an
 * overwrite flag as UTF-8 form fields. checkAnswer turns the JSON reply into true only when RESULT
 * is "success". The nested EGetSettingsResult enum pairs each constant with its reply string.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSettings extends ServerCommand {

	private static final String SET_SETTINGS_LINK = "/ServerLYT/LYT_Server/LYT_Set_Settings.php";

	private static final String TAG_RESULT = "RESULT";
	private static final String RESULT_DESCRIPTION_TAG = "RESULT_DESCRIPTION";

	private static final String TAG_RESULT_VAL_SUCCESS = "success";
	private static final String TAG_RESULT_VAL_ERROR = "error";

	private final String POST_FILTER = "POST_FILTER";
	private final String POST_VALUE = "POST_VALUE";
	private final String POST_OVERWRITE = "POST_OVERWRITE";

	private String filter_string;
	private String setting_value;
	private boolean overwrite;


	/**
	 * setting_name is sent as the POST_FILTER field.
	 */
	public SetSettings (String setting_name, String setting_value, boolean overwrite ){
		filter_string=setting_name;
		this.setting_value=setting_value;
		this.overwrite=overwrite;
	}

	@Override
	public HttpPost getPostObj(String link) {
		HttpPost post = new HttpPost(link + SET_SETTINGS_LINK);

		ArrayList<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(POST_FILTER,filter_string));
		nameValuePairs.add(new BasicNameValuePair(POST_VALUE,setting_value));
		// The overwrite flag is sent as text: true becomes "1" and false becomes "0".
		if (overwrite)
			nameValuePairs.add(new BasicNameValuePair(POST_OVERWRITE,"1"));
		else
			nameValuePairs.add(new BasicNameValuePair(POST_OVERWRITE,"0"));

		try {
			// On an encoding failure the stack trace is printed and the post is returned with no
			// body.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}

		return post;
	}

	public boolean checkAnswer(JSONObject answer) {
		boolean bRet = false;

		// A null answer, a missing RESULT key (getString throws JSONException) or any value other
		// than "success" leaves the result false.
		if (answer != null)
		{

			try {

				String res = answer.getString(TAG_RESULT);
				if (res != null)
				{
					if (res.equals(TAG_RESULT_VAL_SUCCESS))
					{
						bRet = true;
					}

					// Leaves false unchanged; it only documents the "error" reply.
					if (res.equals(TAG_RESULT_VAL_ERROR))
					{
						bRet = false;
					}
				}

			} catch (JSONException e) {}
		}		

		return bRet;
	}
	
	/**
	 * Each constant stores its lower-case reply string; getString returns a new String with the
	 * same characters.
	 */
	public enum EGetSettingsResult
	{
		AUTHENTICATED("authenticated"),
		DB_ERROR("db_error"),
		PARAM_ERROR("param_error"),		
		NOT_SET("not_set");

		private String str;
		private EGetSettingsResult(String str){
			this.str=str;			
		}
		public String getString(){
			return new String(str);
		}
	}

}
