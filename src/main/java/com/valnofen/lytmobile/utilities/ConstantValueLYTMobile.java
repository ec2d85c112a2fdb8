/*
 * Holds string keys and values shared by the mobile code: shared-preference file names and the
 * keys inside them, keys for notification extra info, tag names and result values of POST
 * exchanges, and tags of the lyt list commands.
 */
package com.valnofen.lytmobile.utilities;

public class ConstantValueLYTMobile {

	/**
	 * The lyt list polling time
	 */
	public static final int LIST_POLLING_TIME = 2000; 
	
	/** LYT MOBILE preference file name */ 
	public static final String LYT_MOBILE_SHEARED_PREFS_NAME = "lyt_mobile_shared_prefs";
	/** LYT MOBILE Account preference file name */ 
	public static final String LYT_MOBILE_ACCOUNT_SHEARED_PREFS_NAME = "lyt_mobile_account_shared_prefs";
	/** LYT MOBILE Shortcut preference file name */ 
	public static final String LYT_MOBILE_SHORTCUTS_SHEARED_PREFS_NAME = "lyt_mobile_shortcuts_shared_prefs";
	
	//Simple Light Access
	public static final String LYT_MOBILE_COPY_IP = "lyt_mobile_copy_ip";
	
	//lytBox type remote
	public static final String CMD_TAG = "CMD";
	/**
	 * Keys of the account preference file under which saveAccount writes and readAccount reads the
	 * user name and password.
	 */
	public static final String USERNAME="username";
	public static final String PASSWORD="password";
	
	//LytAcademy Shortcut Widget
	public static final String SHORTCUT_1="shortcut_1";
	/**
	 * One key per shortcut slot of the widget, numbered 1 to 4.
	 */
	public static final String SHORTCUT_2="shortcut_2";
	public static final String SHORTCUT_3="shortcut_3";
	public static final String SHORTCUT_4="shortcut_4";	
	
	//Notifiche Extra Info
	public static final String DEVICE_ID = "devID";
	/**
	 * Keys for the extra information carried by a notification.
	 */
	public static final String DEVICE_TYPE = "devType";
	public static final String DEVICE_ACTION = "devAction";
	public static final String EXTRA_INFO = "extraInfo";
	public static final String VALUE_UNIT = "valueUnit";
	public static final String ACTION_VALUE = "actionValue";
	
	//post
	public static final String POST_USERNAME_TAG = "POST_USERNAME";
	/**
	 * Tag names of the fields sent in a POST request.
	 */
	public static final String POST_PASSWORD_TAG = "POST_PASSWORD";
	public static final String POST_VERSION_TAG = "POST_VERSION";
	
	public static final String POST_CMD_TAG = "POST_CMD";
	
	/**
	 * Result tag of a POST response; its value is one of the two strings indented below it.
	 */
	public static final String POST_RESULT_TAG = "RESULT"; 
		public static final String POST_RESULT_TAG_VALUE_SUCCESS = "success";
		public static final String POST_RESULT_TAG_VALUE_ERROR = "error";
		
	/**
	 * Description tag of a POST response, with its possible values indented below it.
	 */
	public static final String POST_RESULT_DESCRIPTION_TAG = "RESULT_DESCRIPTION";
		public static final String POST_RESULT_DESCRIPTION_TAG_VALUE_AUTHENTICATED = "authenticated";
		public static final String POST_RESULT_DESCRIPTION_TAG_VALUE_NO_COMMAND = "no_command";
		public static final String POST_RESULT_DESCRIPTION_TAG_VALUE_INVALID_USER = "invalid_user";
		public static final String POST_RESULT_DESCRIPTION_TAG_VALUE_WRONG_PASSWORD = "wrong_password";
		public static final String POST_RESULT_DESCRIPTION_TAG_VALUE_COMMAND_ERROR = "command_error";
		public static final String POST_RESULT_DESCRIPTION_TAG_VALUE_PARAM_ERROR = "param_error";
	
	//command local alytname
	public static final String ACCESS_LYT_LIST_TAG = "ACCESS_LYT_LIST";
		/**
		 * Same "PUBLIC_CODE" and "ALYTNAME" strings as the owned list tags below, so either
		 * constant matches the same field.
		 */
		public static final String ACCESS_LYT_LIST_TAG_PUBLIC_CODE = "PUBLIC_CODE";
		public static final String ACCESS_LYT_LIST_TAG_LYTNAME = "ALYTNAME";
		public static final String LYT_LIST_LINKED_TAG = "LINKED";
			
	
	//command get alytname
	public static final String OWNED_LYT_LIST_TAG = "OWNED_LYT_LIST";
		/**
		 * Field tags inside the owned lyt list, equal in value to the access list tags above.
		 */
		public static final String OWNED_LYT_LIST_TAG_PUBLIC_CODE = "PUBLIC_CODE";
		public static final String OWNED_LYT_LIST_TAG_LYTNAME = "ALYTNAME";
}
