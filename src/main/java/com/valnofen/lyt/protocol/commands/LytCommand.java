package com.valnofen.lyt.protocol.commands;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocol.EProtocolVersion;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider.ELLoginPwdCheck;

import org.json.JSONObject;

/**
 * One handler per command name, looked up through LytCommandFactory.
 */
public interface LytCommand {
	/** checks whether the given string is the one used to begin the command
	 * @return true if the string matches the command
	 */

	public boolean checkCommandStringMatch(String strCmd);
	
	
	/** checks if the POST method is available in the command, useful for the "multi protos" requiring them because
	 * the Server will be not able to check it without doing LytCommand objects.
	 */
	public boolean isPOSTAvailable();
	
	/** checks if the GET method is available in the command, usefull for the "multi protos" requiring them because
	 * the Server will be not able to check it without doing LytCommand objects.
	 */
	public boolean isGETAvailable();

	
	/** create a json response for the central, that's the value inside the value of the tag "response" (TAG_RESPONSE)
	 * 
	 * this method is responsible of the json contents depending on the command, bit prograssing, errors detection/response
	 * all this realted with each command itself, not with global things (myId, status etc)
	 * the global things will be added elsewhere
	 * 
	 * @param jsonCommand
	 * @return null if there is some error
	 * @throws LytException 
	 */
	public JSONObject createResponseCentral(JSONObject jsonCommand,LytProtocol prot,EProtocolVersion version) throws LytException;
	
	/**
	 * Tells whether the login result is enough to run this command with the given request.
	 */
	public boolean checkCommandLoginLevel( ELLoginPwdCheck loginRet, JSONObject json);
}
