/*
 * Holds the fixed key strings for each command in nested enums, one enum per command, where each
 * constant carries its exact key text, such as "public_code". Callers pick a constant and call
 * getString to get the key. Every enum repeats the same pattern: a private value set once in its
 * constructor, and a getter that returns a copy of it. The enums share nothing, so keys with the
 * same text, such as PUBLIC_CODE, exist separately in each.
 */
package com.valnofen.lyt.protocol;

public class HttpAPICmdParam {

	/**
	 * Keys for the login command; here each key is its constant name in lowercase, e.g.
	 * PROTOCOL_VERSION yields "protocol_version".
	 */
	public static enum AlytLogin {
		USERNAME("username"),
		PASSWORD("password"),
		PUBLIC_CODE("public_code"),
		PROTOCOL_VERSION("protocol_version");
		
		
		/**
		 * Assigned only in the constructor below, so each constant's key stays fixed for the life
		 * of the program even though the field is not declared final.
		 */
		private String value;
		
		private AlytLogin (String value) {
			this.value = value;
		}
		
		/**
		 * Returns a new String with the same characters on each call, so two calls give equal but
		 * not identical strings; compare results with equals, never with ==.
		 */
		public String getString() {
			return new String(this.value);
		}
	};
	
	/**
	 * Logout, Unlink, GetDateTime, RestoreFactoryDefault, FirmwareUpdate, BleStopConnection and
	 * BleGetConnectionStatus each hold PUBLIC_CODE alone.
	 */
	public static enum Logout {
		PUBLIC_CODE("public_code");
		
		
		private String value;
		
		private Logout (String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
	};	
	
	public static enum Unlink {
		PUBLIC_CODE("public_code");
		
		
		private String value;
		
		private Unlink(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
	};	
	
	public static enum ChangePassword {
		LOCAL_PASSWORD("local_password"),
		NEW_PASSWORD("new_password"),
		PASSWORD_TYPE("password_type"),
		PUBLIC_CODE("public_code");
		
		
		private String value;
		
		private ChangePassword(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
	};
	
	/**
	 * PROT_TYPE maps to "prot_type"; key texts do not always follow the constant names, so match
	 * on the string, not the name, when a key is looked up elsewhere.
	 */
	public static enum Delete {
		CATEGORY("category"),
        PROT_TYPE("prot_type"),
		ID("id"),
		PUBLIC_CODE("public_code");
		
		
		private String value;
		
		private Delete(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};	

	public static enum Add {
		CATEGORY("category"),
		DATA("data"),
		PUBLIC_CODE("public_code");		
		
		private String value;
		
		private Add(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};	
	
	
	/**
	 * The largest set here, with nine keys; MACRO_CATEGORY maps to "macrocategory" with no
	 * underscore, unlike the other multi-word keys in this enum.
	 */
	public static enum GetList {
		CATEGORY("category"),
		FILTER("filter"),
		COMPLEX_FILTER("complex_filter"),
		PUBLIC_CODE("public_code"),
		EVENT_NUMBER("event_number"), 
		TIMESTAMP("timestamp"), 
		DATE("date"),
		MACRO_CATEGORY("macrocategory"),
		ENTITY("entity");
		
		private String value;
		
		private GetList(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}	
		
	};
	

	/**
	 * No blank line separates the constants from the field, so the semicolon after MODULE_INFO is
	 * what ends the constant list.
	 */
	public static enum CapabilityCmd {
		PROT_TYPE("prot_type"),
		ID("id"),
		CAPABILITY("capability"),		
		PUBLIC_CODE("public_code"),
		MODULE_INFO("module_info");
		private String value;
		
		private CapabilityCmd(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}		
	};
	
	public static enum SetProg {
		CATEGORY("category"),
		DATA("data"),
		PUBLIC_CODE("public_code");
		
		private String value;
		
		private SetProg(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
			
	};
	
	public static enum GetProg {
		CATEGORY("category"),
		ID("id"),
		FILTER("filter"),
		DEVICE_TYPE("device_type"),
		DATE("date"),
		PUBLIC_CODE("public_code");

		private String value;
		
		private GetProg(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
	};		
	
	
	public static enum SetDateTime {
		PUBLIC_CODE("public_code"),
		DATE_TIME("datetime");
		
		private String value;
		
		private SetDateTime(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};	
	
	public static enum GetDateTime {
		PUBLIC_CODE("public_code");
		
		private String value;
		
		private GetDateTime(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};		

	public static enum RestoreFactoryDefault {
		PUBLIC_CODE("public_code");
		
		private String value;
		
		private RestoreFactoryDefault(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};		
	
	/**
	 * This enum and StopRegistration have no PUBLIC_CODE key. Constant order also fixes ordinal()
	 * and values() order, e.g. INTERVAL has ordinal 3.
	 */
	public static enum StartRegistration {
		CATEGORY("category"), ID("id"), FRAME("frame"), INTERVAL("interval"), DURATION("duration");

		private String value;

		private StartRegistration(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};

	/**
	 * StartRemoving, StopRemoving, StartLearning and StopLearning list the same two keys in the
	 * same order, but they are distinct types, so a constant of one cannot be passed where another
	 * is expected.
	 */
	public static enum StartRemoving {
		PUBLIC_CODE("public_code"), CATEGORY("category");

		private String value;

		private StartRemoving(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};

	public static enum StopRegistration {
		CATEGORY("category"), ID("id");

		private String value;

		private StopRegistration(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};

	public static enum StopRemoving {
		PUBLIC_CODE("public_code"), CATEGORY("category");

		private String value;

		private StopRemoving(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};
	
	public static enum FirmwareUpdate{
		PUBLIC_CODE("public_code");
		
		private String value;
		
		private FirmwareUpdate(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
	}
	
	public static enum StartLearning {
		PUBLIC_CODE("public_code"), CATEGORY("category");

		private String value;

		private StartLearning(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};

	public static enum StopLearning {
		PUBLIC_CODE("public_code"), CATEGORY("category");

		private String value;

		private StopLearning(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};
	
	/**
	 * DEVICETYPE yields "type" and IRCODE yields "ircode", so here the constant name does not
	 * predict the key text.
	 */
	public static enum SendIr {
	    DEVICETYPE("type"), BRAND("brand"), IRCODE("ircode"), CODESET("codeset"), PUBLIC_CODE("public_code");

		private String value;

		private SendIr(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};
	
	public static enum GetLearningStatus {
		CATEGORY("category"), PUBLIC_CODE("public_code");

		private String value;

		private GetLearningStatus(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};

	public static enum SetStatus {
		CATEGORY("category"), STATE("state"), ID("id"), PUBLIC_CODE("public_code");

		private String value;

		private SetStatus(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};	

	/**
	 * Holds the single key NAME and no PUBLIC_CODE, as do DeleteRecording with DIRECTORY and
	 * ElepsClockSetAlarm with ALARM_DATA.
	 */
	public static enum AudioRecording {

		NAME("name");
		
		private String value;
		
		private AudioRecording(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};

	public static enum GetRecords {
		FILTER("filter"), DATE("date"), PUBLIC_CODE("public_code");
		
		private String value;
		
		private GetRecords(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};	
	
	/**
	 * GetFirstImage, GetHours, GetMinutes and GetNextImage all start with CATEGORY and ID.
	 * GetMinutes adds HOUR to the keys of GetHours, and GetNextImage adds PREVIOUS to those of
	 * GetFirstImage. None of the four has PUBLIC_CODE.
	 */
	public static enum GetFirstImage {
		CATEGORY("category"), ID("id"), RECID("recid");

		private String value;

		private GetFirstImage(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};

	public static enum GetHours {
		CATEGORY("category"), ID("id"), DATE("date");

		private String value;

		private GetHours(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};
	
	public static enum GetMinutes {
		CATEGORY("category"), ID("id"), DATE("date"), HOUR("hour");

		private String value;

		private GetMinutes(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};


	public static enum GetNextImage {
		CATEGORY("category"), ID("id"), RECID("recid"), PREVIOUS("previous");

		private String value;

		private GetNextImage(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};
	
	public static enum DeleteRecording {
		DIRECTORY("directory");
		
		private String value;
		
		private DeleteRecording(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};
	
	/**
	 * IP_CAM_LIST maps to "ipcam_list", which has one underscore fewer than the constant name.
	 */
	public static enum SaveIpcamList {
		IP_CAM_LIST("ipcam_list"), PUBLIC_CODE("public_code");

		private String value;

		private SaveIpcamList(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};
	
	public static enum SaveBle {
		BLUETOOTH_LIST("bluetooth_list"), PUBLIC_CODE("public_code");

		private String value;

		private SaveBle(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};
	
	/**
	 * ServerLogin and Registration carry the same two keys as the first two of AlytLogin, without
	 * PUBLIC_CODE or PROTOCOL_VERSION.
	 */
	public static enum ServerLogin {
		USERNAME("username"), PASSWORD("password");

		private String value;

		private ServerLogin(String value) {
			this.value = value;
		}

		public String getString() {
			return new String(this.value);
		}

	};
	
	public static enum Registration {
		USERNAME("username"),PASSWORD("password");
		
		private String value;
		
		private Registration(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};		
	
	public static enum UpdateAlytname {
		PUBLIC_CODE("public_code"),ALYT_NAME("alyt_name");

		private String value;
		
		private UpdateAlytname(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};
	/**
	 * REMOTECONTROL yields "remote_control_obj", the only key in these enums that ends in "_obj".
	 */
	public static enum SaveRemoteControl {
		REMOTECONTROL("remote_control_obj"),PUBLIC_CODE("public_code");

		private String value;
		
		private SaveRemoteControl(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
		
	};
	
	/**
	 * The constant list spans two lines and only the semicolon after FILTER ends it; BLUETOOTHOBJ
	 * yields "bluetoothobj" with no underscore.
	 */
	public static enum BluetoothCommand {
		BLUETOOTHOBJ("bluetoothobj"),ID("id"),COMMAND_TYPE("command_type"),PUBLIC_CODE("public_code"),
		DATE("date"),FILTER("filter");
		
		private String value;
		
		private BluetoothCommand(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String (this.value);
		}
	};
	public static enum ElepsClockSetAlarm{
		ALARM_DATA("alarm_data");
		private String value;
		
		private ElepsClockSetAlarm(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
	};
	public static enum ElepsFirstSetup{
		PUBLIC_CODE("public_code"),
		COMPLETE("complete");
		private String value;
		
		private ElepsFirstSetup(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
	};
	
	/**
	 * Adds DEVICEOBJ ("deviceobj") to PUBLIC_CODE, the only key of the two connection enums below.
	 */
	public static enum BleStartConnection {
		PUBLIC_CODE("public_code"),DEVICEOBJ("deviceobj");
		
		private String value;
		
		private BleStartConnection(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
	};
	
	public static enum BleStopConnection {
		PUBLIC_CODE("public_code");
		
		private String value;
		
		private BleStopConnection(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
	};
	
	public static enum BleGetConnectionStatus {
		PUBLIC_CODE("public_code");
		
		private String value;
		
		private BleGetConnectionStatus(String value) {
			this.value = value;
		}
		
		public String getString() {
			return new String(this.value);
		}
	};
}
