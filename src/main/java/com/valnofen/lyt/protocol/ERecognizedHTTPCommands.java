package com.valnofen.lyt.protocol;

/**
 * This is used to provide some list of recognized HTTP commands that this class
 * can manage.<br>
 * The command list is converted into easy-to-read form.
 */
public enum ERecognizedHTTPCommands {
	/** generic command to ALYT (string command, value) */
	EHTTPCMD_GENERIC_CMD("/generic_cmd.php"),
	/** command to perform the login send command, username, password */
	EHTTPCMD_01_LOGIN("/alyt/login"),
	/** get list send command */
	EHTTPCMD_02_GET_LIST("/alyt/get_list"),
	/** get programm data from ALYT send command */
	EHTTPCMD_03_GET_PROG("/alyt/get_prog"),
	/** set function list to ALYT send command, ar1, ar2, ar3 ,ar4 */
	EHTTPCMD_04_SET_PROG("/alyt/set_prog"),
	/** set function list to ALYT send command, ar1, ar2, ar3 ,ar4 */
	EHTTPCMD_04_SET_PROG_v2("/alyt/set_prog_with_check"),
	/** set new login password send command, old_password, new_password */
	EHTTPCMD_05_CHANGE_PASSWORD("/alyt/change_password"),
	/** send a registration status request to the lyt send command */
	EHTTPCMD_06_REGISTRATION_STATUS("/alyt/registration_status"),
	/** start registration procedure send command, value */
	EHTTPCMD_07_REGISTRATION("/alyt/registration"),
	/** remove ALYT send command, remove_name, value (pos) */
	EHTTPCMD_08_UNLINK("/alyt/unlink"),
	/** update ALYT name send command, alyt_name, value (index) */
	EHTTPCMD_09_UPDATE_LYTNAME("/alyt/update_alyt_name"),
	/** starts a learning (the real one not the RFID) send command, value */
	EHTTPCMD_10_START_LEARNING("/alyt/start_learning"),
	/** starts a delete cycle (the real one not the RFID) send command, value */
	EHTTPCMD_11_START_REMOVING("/alyt/start_removing"),
	/** stop the current learning send command */
	EHTTPCMD_12_STOP_LEARNING("/alyt/stop_learning"),
	/** set a new status for the given endpoint send command, index, status */
	EHTTPCMD_13_SET_STATUS("/alyt/set_status"),
	/** set a new status for the given endpoint send command, index, status */
	EHTTPCMD_13_SET_STATUS_v2("/alyt/set_status_with_check"),
	/** send delete command for one or more endpoints send command, value (poschain) */
	EHTTPCMD_14_DELETE("/alyt/delete"),
	/** send ipcam list to ALYT send command, list_foscam (value) */
	EHTTPCMD_15_SAVE_FOSCAM("/alyt/save_ipcam_list"),
	/** restore the aly with the factory default parameters send command, value */
	EHTTPCMD_16_RESTORE_FACTORY_DEFAULT("/alyt/restore_factory_default"),
	/** make ALYT to check and eventually to download a new sw version send command */
	EHTTPCMD_17_UPDATE_FIRMWARE("/alyt/firmware_update"),
	/** set alyt date and time !!! local date and time string (format yyyy-mm-dd hh:MM:ss)  send command, date_time */
	EHTTPCMD_18_SET_DATE_TIME("/alyt/set_date_time"),
	/** get date and time, date_time: yyyy-mm-dd_hh:mm:ss*/
	EHTTPCMD_19_GET_DATE_TIME("/alyt/get_date_time"),
	/** capability_cmd */
	EHTTPCMD_20_CAPABILITY_CMD("/alyt/capability_cmd"),
	/** logout send command, value (1) */
	EHTTP_CMD_21_LOGOUT("/alyt/logout"),
	/** aggiunge l elemento richiesto al db value e' lo stesso di com set_status_v2 */
	EHTTP_CMD_22_ADD("/alyt/add"),
	/** aggiunge l elemento richiesto al db value e' lo stesso di com set_status_v2 */
	EHTTP_CMD_22_ADD_v2("/alyt/add_with_check"),
	/** gets a learning status view status send command */
	EHTTP_CMD_23_GET_LEARNING_STATUS("/alyt/get_learning_status"),
	/** stop the current removing send command */
	EHTTP_CMD_24_STOP_REMOVING("/alyt/stop_removing"),
	/** get battery status view status send command */
	EHTTP_CMD_25_GET_BATTERY_STATUS("/alyt/get_battery_status"),
	/** command to get the image from ALYT for the given endpoint send command, value */
	EHTTP_CMD_26_GET_IMAGE("/alyt/get_image"),
	/** gets a firmware updated status view status send command */
	EHTTP_CMD_27_GET_FIRMWARE_UPDATE_STATUS("/alyt/get_firmware_update_status"),
	/** commands the alyt to have a check on server for firmware update send command */
	EHTTP_CMD_28_CHECK_FIRMWARE_UPDATE("/alyt/check_firmware_update"),
	/** gets a network scan status view status send command */
	EHTTP_CMD_29_GET_NETWORK_SCAN_STATUS("/alyt/get_network_scan_status"),
	/** do a ip scan the network in order to search IP cameras send command, scan_mode */
	EHTTP_CMD_30_NETWORK_SCAN("/alyt/network_scan"),
	/** get ALYT mobile internet parameters*/
	EHTTP_CMD_31_GET_DATA_CONNECTION_PROG("/alyt/get_data_connection_prog"),
	/** set ALYT mobile internet parameters - enable, reset_statistic, value*/
	EHTTP_CMD_32_SET_DATA_CONNECTION_DATA("/alyt/set_data_connection_data"),
	/** set ALYT mobile roaming parameters - enable, value*/
	EHTTP_CMD_33_SET_DATA_CONNECTION_ROAMING("/alyt/set_data_connection_roaming"),
	/** set ALYT mobile APN parameters - apn_name, apn_username, apn_password, value*/
	EHTTP_CMD_34_SET_DATA_CONNECTION_APN("/alyt/set_data_connection_apn"),
	/** send a code to the IR board form LYT - ir_code */
	EHTTP_CMD_35_SEND_IR("/alyt/send_ir"),
	/** get the ALYT information */
	EHTTP_CMD_36_GET_ALYT_INFORMATION("/alyt/get_alyt_information"),
	
	/** send all data for the first setup - password; timezone; wifi weather (city code); mail; notification */
	EHTTP_CMD_37_ELEPS_FIRST_SETUP("/eleps/first_setup"),
	
	/** Set clock alarm**/
	EHTTP_CMD_38_ELEPS_CLOCK_SET_ALARM("/alyt/clock_set_alarm"),
	/** Get all alarm set**/
	EHTTP_CMD_39_ELEPS_CLOCK_GET_ALARM("/alyt/clock_get_alarm"),
	/** find a city (returns a list of cities) name*/
	EHTTP_CMD_40_ELEPS_CLOCK_WEATHER_FIND_CITY("/alyt/weather_find_city"),
	/** set the weather city **/
	EHTTP_CMD_41_ELEPS_CLOCK_WEATHER_SET_CITY("/alyt/weather_set_city"),
	/** set the clock widget **/
	EHTTP_CMD_42_ELEPS_CLOCK_SET_WIDGET("/alyt/set_widget"),
	/** get the active widgets **/
	EHTTP_CMD_43_ELEPS_CLOCK_GET_WIDGETS("/alyt/get_widget"),
	/** refresh the weather **/
	EHTTP_CMD_44_ELEPS_CLOCK_WEATHER_REFRESH("/alyt/weather_refresh"),
	/** set led brightness**/
	EHTTP_CMD_45_ELEPS_CLOCK_BRIGHTNESS("/alyt/clock_brightness"),
	/** Stabilisci una connessione bluetooth e salva i dati del dispositivo **/
	EHTTP_CMD_46_SAVE_BLUETOOTH("/alyt/save_bluetooth"),
	/** Invia un comando predefinito via bluetooth al dispositivo **/
	EHTTP_CMD_47_COMMAND_BLUETOOTH("/alyt/bluetooth_command"),
	
	
	
	/** Avvia il servizio BLE */
	EHTTP_CMD_48_BLE_START_CONNECTION("/alyt/ble_start_connection"),
	/** Ferma il servizio BLE */
	EHTTP_CMD_49_BLE_STOP_CONNECTION("/alyt/ble_stop_connection"),
	/** Ottieni lo stato della connessione BLE */
	EHTTP_CMD_50_BLE_GET_CONNECTION_STATUS("/alyt/ble_get_connection_status"),
	
	/** Comanda il controllo led per status led del LYT */
	EHTTP_CMD_51_LED_CONTROL("/alyt/ledcontrol"),
	
	/** Controlla se ci sono aggiornamenti per la ROM del LYT **/
	EHTTP_CMD_52_CHECK_ROM_UPDATE("/alyt/check_rom_update"),
	
	/**Comanda l'aggiornamento del firmware del LYT **/
	EHTTP_CMD_53_START_ROM_UPDATE("/alyt/start_rom_update"),
	/*** Comanda il controllo dello status del aggiornamento del firmware del LYT */
	EHTTP_CMD_54_GET_STATUS_ROM_UPDATE("/alyt/get_status_rom_update"),	
	/** Registra il telecomando **/
	EHTTP_CMD_55_SAVE_REMOTE_CONTROL("/alyt/save_remote_control"),
	
	/**
	 * These paths follow the same "/alyt/" pattern as the documented commands above.
	 */
	EHTTP_CMD_56_START_REGISTRATION("/alyt/start_recording"),
	EHTTP_CMD_57_STOP_REGISTRATION("/alyt/stop_recording"),
	EHTTP_CMD_58_GET_HOURS("/alyt/get_hours"),
	EHTTP_CMD_59_GET_MINUTES("/alyt/get_minutes"),
	EHTTP_CMD_60_GET_FIRST_IMAGE("/alyt/get_first_image"),
	EHTTP_CMD_61_GET_NEXT_IMAGE("/alyt/get_next_image"),
	EHTTP_CMD_62_GET_RECORDS("/alyt/get_records"),
	EHTTP_CMD_63_DELETE_RECORD("/alyt/delete_record"),
	EHTTP_CMD_64_SET_TIMEZONE("/alyt/set_timezone"),
	EHTTP_CMD_65_CAPABILITY_CMD_LIST("/alyt/capability_cmd_list"),
	EHTTP_CMD_66_SET_TRUPLA("/alyt/set_trupla"),
	EHTTP_CMD_67_GET_NETWORK_STATUS("/alyt/get_network_status"),
	EHTTP_CMD_68_START_MIC_REGISTRATION("/alyt/start_mic_registration"),
	EHTTP_CMD_69_STOP_MIC_REGISTRATION("/alyt/stop_mic_registration"),
	EHTTP_CMD_70_PLAY_MIC_REGISTRATION("/alyt/play_mic_registration"),
	EHTTP_CMD_71_STOP_PLAYING_MIC_REGISTRATION("/alyt/stop_playing_mic_registration"),
	EHTTP_CMD_72_GET_LIST_AUDIO_REGISTRATION("/alyt/get_list_audio_registration"),
	EHTTP_CMD_73_GET_MIC_STATUS("/alyt/get_mic_status"),
	EHTTP_CMD_74_DELETE_MIC_REGISTRATION("/alyt/delete_mic_registration"),
	
	
	/** Chiediamo i dati della connessione ZENTARIX */
	EHTTP_CMD_ZENTARIX_GETSTATUS("/alyt/zentarix_get_status"),
	/** Starta lo stream su Zentarix */
	EHTTP_CMD_ZENTARIX_STARTSTREAMING("/alyt/zentarix_start_streaming"),
	/** Stoppa lo stream su Zentarix */
	EHTTP_CMD_ZENTARIX_STOPSTREAMING("/alyt/zentarix_stop_streaming"),
	/** Impostiamo i parametri della connessione ZENTARIX */
	EHTTP_CMD_ZENTARIX_SETCREDENTIALS("/alyt/zentarix_set_parameters"),
	
	/** Esegui uno script sul LYT */
	EHTTP_CMD_EXECUTE_SCRIPT("/alyt/execute_script"),
	/** Ottieni il log dell'ultima esecuzione */
	EHTTP_CMD_EXECUTE_SCRIPT_LOG("/alyt/execute_script_log"),
	/** Carica il file sul LYT */
	EHTTP_CMD_UPLOAD_FILE("/alyt/upload_file"),

	/** command to perfom a request for log switching */
	EHTTP_CMD_LOGSWITCH("/log"),
	/** command to perfom a request to send all hub logfiles(debug log + remote) to a receiver*/
	EHTTP_CMD_HUBLOG("/hublog"),
	/** command to send a local login request to alyt **/
	EHTTPCMD_LOCAL_LOGIN("/local_login.php");

	/** internal uri string */
	private String uri;

	/**
	 * Simple constructor
	 * 
	 * @param uri
	 *            the uri for the event
	 */
	private ERecognizedHTTPCommands(String uri)
	{
		// Paths must be unique; a duplicate would make lookup always return the first declared
		// constant.
		this.uri = uri;
	}

	/**
	 * As the enumeration is associated to a string representation of the uri
	 * this method returns the string value
	 */
	public String getString()
	{
		// Returns a fresh copy, so compare results with equals, not ==.
		return new String(this.uri);
	}
	
	/**
	 * Find the proper HTTP command from the URI
	 * 
	 * @param uri
	 *            the HTTP command in URI string form
	 * @return the enumeration value or null if the given uri string is not
	 *         present in this enumeration
	 */
	public static ERecognizedHTTPCommands getHTTPCommandFromUri(String uri)
	{
		// Null or unknown paths give null, so callers must check before use.
		ERecognizedHTTPCommands rVal = null;
		if (uri != null) {
			for (ERecognizedHTTPCommands ei : ERecognizedHTTPCommands.values()) {
				// Exact, case-sensitive match on the whole string: "/alyt/login/" or one with a
				// query part such as "?x=1" does not match "/alyt/login".
				if (uri.compareTo(ei.getString()) == 0) {
					// Keeps the first match in declaration order.
					rVal = ei;
					break;
				}
			}
		}
		return rVal;
	}
}
