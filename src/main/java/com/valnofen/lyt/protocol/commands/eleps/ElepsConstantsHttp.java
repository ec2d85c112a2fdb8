package com.valnofen.lyt.protocol.commands.eleps;

import com.valnofen.lyt.protocol.eleps.ElepsConstants;

/**
 * Definition of Eleps Commands relative web messages attributes
 * 
 */

public class ElepsConstantsHttp extends ElepsConstants {

	// RESULT : string
	protected static final String ESITO_TAG = "RESULT";
	// OK : string
	protected static final String ESITO_VAL_OK = "OK";

	// KO : string
	protected static final String ESITO_VAL_ERROR = "NO";
	// Error detail description : string
	protected static final String ESITO_VAL_ERROR_ERROR_MSG_TAG = "ERROR_MSG";
	/**
	 * Fixed text sent with every failure result; it carries no detail about the cause.
	 */
	protected static final String ESITO_VAL_ERROR_ERROR_MSG_VAL = "Something's wrong";

	// Webmessage tags
	
	public static final String QUERY_TAG = "QUERY";
	/**
	 * Key under which a command's input parameters are sent.
	 */
	public static final String PARAM_TAG = "PARAM";
	public static final String DATA_TAG = "DATA";
	
}
