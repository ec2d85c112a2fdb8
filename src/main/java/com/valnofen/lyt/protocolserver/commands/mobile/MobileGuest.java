/*
 * Shared base for guest-related server commands: it maps the numeric ERROR_CODE of a JSON reply to
 * a result enum. Each enum entry carries a protocol tag and a string resource for display.
 * Subclasses supply the request through getPostObj and reuse checkCmd to read the reply.
 */
package com.valnofen.lyt.protocolserver.commands.mobile;

import android.content.Context;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MobileGuest extends ServerCommand 
{
	protected static final String ERROR_CODE = "ERROR_CODE";
	protected static final String ERROR_MESSAGE = "ERROR_MESSAGE";
	
	protected static final String ERROR_SERVER_SESSION_NO_LONGER_VALID_TAG = "server_session_no_longer_valid";
	protected static final int ERROR_SERVER_SESSION_NO_LONGER_VALID_CODE = 403002;
	
	protected static final String ERROR_EMPTY_FIELDS_TAG = "empty_fields";
	protected static final int ERROR_EMPTY_FIELDS_CODE = 400002;
	
	protected static final String ERROR_WRONG_PARAMETERS_TAG = "wrong_parameters";
	protected static final int ERROR_WRONG_PARAMETERS_CODE = 400003;
	
	protected static final String ERROR_MISSING_PARAMETERS_TAG = "missing_parameters";
	protected static final int ERROR_MISSING_PARAMETERS_CODE = 400001;
	
	public static final String USERS_LIST_TAG = "USERS_LIST";
	public static final String USERNAME_TAG = "USERNAME";
	public static final String PUBLIC_CODE_TAG = "PUBLIC_CODE";
	
	/**
	 * Each constant pairs a server tag with a string resource id. getString resolves the id
	 * through the given Context, so it returns localized text, not the tag.
	 */
	public enum EGuestResult
	{
		OK ("ok",R.string.ok), 
		NO("no",R.string.no),
		MISING_PARAMETERS (ERROR_MISSING_PARAMETERS_TAG,R.string.error_missing_parameters), 
		EMPTY_FIELDS(ERROR_EMPTY_FIELDS_TAG,R.string.error_empty_fields),
		WRONG_PARAMETERS (ERROR_WRONG_PARAMETERS_TAG,R.string.wrong_parameters), 
		SERVER_SESSION_NO_LONGER_VALID(ERROR_SERVER_SESSION_NO_LONGER_VALID_TAG,R.string.error_server_session_no_longer_valid);
		
		int id;
		String name;
		
		EGuestResult(String name,int id)
		{
			this.id = id;
			this.name = name;
		}
		
		public String getString(Context ctx)
		{
			return ctx.getString(id);
		}
	};
	
	public EGuestResult checkCmd(JSONObject cmdResult)
	{
		// Starts as NO, so an unrecognised error code or a JSONException leaves NO as the answer.
		EGuestResult retVal = EGuestResult.NO;
		
		try 
		{
			// An absent or JSON-null ERROR_CODE counts as success. For example,
			// {"ERROR_CODE":400002} gives EMPTY_FIELDS, while {"ERROR_CODE":500} matches no case
			// and stays NO.
			if(cmdResult.isNull(ERROR_CODE)==false)
			{
				int errorCode = cmdResult.getInt(ERROR_CODE);
				
				switch (errorCode)
				{
					case ERROR_MISSING_PARAMETERS_CODE:
					{
						retVal = EGuestResult.MISING_PARAMETERS;
					}
					break;
					case ERROR_EMPTY_FIELDS_CODE:
					{
						retVal = EGuestResult.EMPTY_FIELDS;
					}
					break;
					case ERROR_WRONG_PARAMETERS_CODE:
					{
						retVal = EGuestResult.WRONG_PARAMETERS;
					}
					break;
					case ERROR_SERVER_SESSION_NO_LONGER_VALID_CODE:
					{
						retVal = EGuestResult.SERVER_SESSION_NO_LONGER_VALID;
					}
					break;
				}
			}
			else
			{
				retVal = EGuestResult.OK;
			}
		} 
		catch (JSONException e)
		{
			System.out.println("LytProtocol Exception: " + e.toString());
		}
		
		return retVal;
	}
	
}
