/*
 * Posts a bodiless unlink request. It reports success only when the reply has RESULT "success" and
 * RESULT_DESCRIPTION "unlinked".
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.protocolserver.commands.ServerCommand;
import com.valnofen.lyt.utilities.LYT_Log;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUnlink extends ServerCommand {

	private String error_msg;
	private static final String UNLINK_LINK = "/ServerLYT/LYT_Server/LYT_Unlink.php";
	private LYT_Log log = new LYT_Log(ServerUnlink.class);
	
	@Override
	public HttpPost getPostObj(final String link) {
		final HttpPost post_obj = new HttpPost(link + UNLINK_LINK);
		
		return post_obj;
	}

	public boolean checkCmd(final JSONObject jsonCmdAnswer) {

		boolean retVal = false;
		String strEsito;
		String strDesc;


		try {
			strEsito = jsonCmdAnswer.getString("RESULT");
			// Both keys are read before the test, so a success reply lacking RESULT_DESCRIPTION
			// throws and is reported as false.
			strDesc = jsonCmdAnswer.getString("RESULT_DESCRIPTION");
			
			if (strEsito.compareTo("success") == 0 && strDesc.compareTo("unlinked")==0) {
				retVal = true;
			}else{
				// Any other combination stores the description in error_msg and logs it.
				error_msg = strDesc;
				log.print("LytProtocol Exception: " + error_msg);
			}
		} catch (final JSONException e) {
			System.out.println("LytProtocol Exception: " + e.toString());
		}
	
		return retVal;
	}
}
