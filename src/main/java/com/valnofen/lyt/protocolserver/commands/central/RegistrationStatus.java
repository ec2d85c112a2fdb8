/*
 * Queries registration status with a bodiless POST and maps the JSON reply to a RegStatus. The
 * result is REG with the owner username on success, NOT_BILLED for that specific error
 * description, and NOT_REG otherwise.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral.RegStatus.ERegStatus;
import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationStatus extends ServerCommand {


	private static final String TAG_RESULT_VAL_ERROR = "error";
	private static final String TAG_RESULT_VAL_SUCCESS = "success";
	private static final String TAG_RESULT = "RESULT";
	private static final String RESULT_DESCRIPTION_TAG = "RESULT_DESCRIPTION";
	private static final String REGISTRATION_STATUS_LINK = "/ServerLYT/LYT_Server/LYT_Registration_Status.php";
	private static final String TAG_USERNAME = "USERNAME";

	public RegistrationStatus() {

	}

	@Override
	public HttpPost getPostObj(final String link) {
		HttpPost post = new HttpPost(link + REGISTRATION_STATUS_LINK);

		return post;
	}

	public LytProtocolServerCentral.RegStatus checkCmd(final JSONObject answer) {
		// NOT_REG is the default. It is returned for a null answer, a missing key or any
		// unrecognised error description.
		LytProtocolServerCentral.RegStatus rVal = new LytProtocolServerCentral.RegStatus(ERegStatus.NOT_REG, null, true);
		try {
			if(answer != null) {
				String res = answer.getString(TAG_RESULT);
				if(res != null) {
					if(res.equals(TAG_RESULT_VAL_SUCCESS)) {
						// On success, the USERNAME value becomes the owner stored in the REG
						// status.
						String owner = answer.getString(TAG_USERNAME);
						if(owner != null) {
							rVal = new LytProtocolServerCentral.RegStatus(ERegStatus.REG, owner,true);
						}
					} else {
						// Only the exact description "not_billed" maps to NOT_BILLED; a
						// description such as "db_error" keeps NOT_REG.
						if(answer.getString(RESULT_DESCRIPTION_TAG).equals("not_billed")) {
							rVal = new LytProtocolServerCentral.RegStatus(ERegStatus.NOT_BILLED, null,true);
						}
					}
				}
			}
		} catch (JSONException e) {
			
		}
		return rVal;
	}

}
