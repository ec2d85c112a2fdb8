package com.valnofen.lyt.protocol;

import com.torrinor.apnlib422.ApnObj;
import com.torrinor.apnlib422.ApnCommands;
import com.valnofen.lyt.objects.entities.SpecialDaysObj;
import com.valnofen.lyt.protocol.authentication.LocalLogin;
import com.valnofen.lyt.protocol.authentication.RemoteLogin;
import com.valnofen.lyt.protocol.commands.add.LytCommandAdd;
import com.valnofen.lyt.protocol.commands.audiorecording.LytAudioRecordingCommand;
import com.valnofen.lyt.protocol.commands.cameracommand.LytCameraCommand;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandDeleteRec;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetFirstImage;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetHours;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetMinutes;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetNextImage;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandStartRegistration;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandStopRegistration;
import com.valnofen.lyt.protocol.commands.changepassword.LytCommandChangePassword;
import com.valnofen.lyt.protocol.commands.datetime.LytCommandDateTime;
import com.valnofen.lyt.protocol.commands.delete.LytCommandDelete;
import com.valnofen.lyt.protocol.commands.devicescommand.LytDeviceZigbeeCommand;
import com.valnofen.lyt.protocol.commands.devicescommand.LytDevicesCommand;
import com.valnofen.lyt.protocol.commands.getprog.LytCommandGetProg;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR;
import com.valnofen.lyt.protocol.commands.irsend.LytSaveRemoteControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.ZWaveLearningControl;
import com.valnofen.lyt.protocol.commands.serverregistration.LytCommandServerRegistration;
import com.valnofen.lyt.protocol.commands.setprog.LytCommandSetProg;
import com.valnofen.lyt.protocol.commands.status.LytCommandNetworkStatus;
import com.valnofen.lyt.protocol.commands.update.LytFirmwareUpdate;
import com.valnofen.lyt.protocolserver.LytProtocolServer;
import com.valnofen.lyt.sound.AudioRecording;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.notifications.LYT_NotificationObj;
import com.valnofen.lyt.objects.entities.DateObj;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.objects.entities.LYT_BleDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_BluetoothObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.objects.entities.LYT_InfraRedObj;
import com.valnofen.lyt.objects.entities.LYT_NetatmoObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ScenarioObj;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.objects.entities.NetatmoAccount;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lyt.protocol.commands.LytCommand;
import com.valnofen.lyt.protocol.commands.LytCommandFactory;
import com.valnofen.lyt.protocol.commands.bluetooth.BleConnectioncontrolCommand;
import com.valnofen.lyt.protocol.commands.bluetooth.BluetoothCommand;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetRecords;
import com.valnofen.lyt.protocol.commands.capabilitycommand.LytCapabilityCommand;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.getprog.BatteryStatus;
import com.valnofen.lyt.protocol.commands.learningcontrol.HueRemoveControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.protocol.commands.serverregistration.ServerRegistrationControl;
import com.valnofen.lyt.protocol.commands.setstate.LytCommandSetState;
import com.valnofen.lyt.protocol.commands.status.MobileStatus;
import com.valnofen.lyt.protocol.commands.status.WifiStatus;
import com.valnofen.lyt.protocol.commands.update.DownloadState;
import com.valnofen.lyt.protocol.commands.update.DownloadStateRom;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.storageImage.RecordingObj;
import com.valnofen.lyt.utilities.BluetoothBPData;
import com.valnofen.lyt.utilities.BluetoothCharacteristic;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.DeviceContainer;
import com.valnofen.lyt.wifi.WifiNetworkScanner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol object shared by the two programs: on the hub it runs the received commands through
 * the handlers of LytCommandFactory (LytProtocolCentral), on the phone it sends the calls of
 * LytProtocolMobile to the hub over LytHttpConnection.
 */
public class LytProtocol implements LytProtocolMobile, LytProtocolCentral {

	/**
	 * Protocol version exchanged at login; getVersion() is the number on the wire.
	 */
	public static enum EProtocolVersion {
		V0(0),
		V1(1),
		V2(2),
		V3(3),
		V4(4),
		V5(5),
		V6(6),
		V7(7),
		V8(8),
		;

		private int version;

		private EProtocolVersion(int version) {
			this.version = version;
		}

		public int getVersion() {
			return version;
		}

		public boolean isAtLeast(EProtocolVersion other) {
			return this.version >= other.version;
		}

		/**
		 * A number newer than this hub knows is read as the most recent version, a lower one as V0.
		 */
		public static EProtocolVersion getEnumFromInt(int version) {
			EProtocolVersion rVal = getOldVersion();
			for (EProtocolVersion cycle : EProtocolVersion.values()) {
				if (cycle.version == version)
					return cycle;
			}
			if (version > getRecentVersion().version)
				rVal = getRecentVersion();
			return rVal;
		}

		public static EProtocolVersion getRecentVersion() {
			return V8;
		}

		public static EProtocolVersion getOldVersion() {
			return V0;
		}
	}

	public interface LytSessionEvents {
		public void sessionExpired(String sessionId);
	}

	public interface LytProtocolErrorListener {
		public void OnLytProtocolErrorListener(LytHttpConnection.EErrorType e);
	}

	private static LytProtocol protocolCentral = null;

	public static synchronized LytProtocolCentral getProtocolCentral() {
		if (protocolCentral == null)
			protocolCentral = new LytProtocol();
		return protocolCentral;
	}

	public static void registerForSessionEvents(LytSessionEvents listener) {
		LytProtocolSession.getInstance().registerForSessionEvents(listener);
	}

	/* hub side */

	private static final String CMD_TAG = "CMD";
	/** the phone reads the answer of the command under this tag (CentralLoginProvider) */
	private static final String RISP_CMD_TAG = "TAG_RISP_CMD";
	/** session of the request and of the answer in the header of the JSON */
	public static final String SESSION_ID_TAG = "TAG_SESSION_ID";

	/**
	 * Session of the request being served; one per thread, since the HTTP server and the cloud
	 * polling serve requests on their own threads with the same central protocol.
	 */
	private ThreadLocal<String> currentSession = new ThreadLocal<String>();
	private boolean connected = false;

	public String getSessionId() {
		return currentSession.get();
	}

	/**
	 * true if the given lock owner is the session of the request being served.
	 */
	public boolean checkSessionId(String lockOwner) {
		return (lockOwner != null) && lockOwner.equals(currentSession.get());
	}

	/**
	 * Called by the login command: the new session becomes the session of this request, so the
	 * answer carries it back to the client.
	 */
	public String createSession(CentralLoginProvider.ELLoginPwdCheck level, EProtocolVersion version) {
		String sessionId = LytProtocolSession.getInstance().createSession(level, version);
		currentSession.set(sessionId);
		return sessionId;
	}

	/**
	 * Called by the logout command: removes the session of this request.
	 */
	public boolean removeSession() {
		boolean bRet = LytProtocolSession.getInstance().removeSession(currentSession.get());
		currentSession.set(null);
		return bRet;
	}

	public void setConnection(boolean connected) {
		this.connected = connected;
	}

	@Override
	public boolean isConnectedToClient() {
		return connected;
	}

	/**
	 * Runs the command through its handler with the login level and the protocol version of the
	 * session of the request; the answer is put under TAG_RISP_CMD.
	 */
	@Override
	public JSONObject receiveLytCommand(JSONObject jobject) throws LytException {
		String cmdStr = jobject.optString(CMD_TAG, null);
		LytCommand cmd = LytCommandFactory.getInstance().getLytCommand(cmdStr);
		if (cmd == null)
			throw new LytException(HttpCmdErrors.EHttpCmdErrors.C404005_COMMAND_NOT_FOUND, "command not found: " + cmdStr);

		String sessionId = currentSession.get();
		if (sessionId == null) {
			sessionId = getSessionId(jobject);
			currentSession.set(sessionId);
		}
		LytProtocolSession session = LytProtocolSession.getInstance();
		CentralLoginProvider.ELLoginPwdCheck level = session.getSessionStatus(sessionId);
		EProtocolVersion version = session.getSessionVersion(sessionId);

		if (!cmd.checkCommandLoginLevel(level, jobject))
			throw new LytException(HttpCmdErrors.EHttpCmdErrors.C403003_INVALID_SESSION, "command refused: " + cmdStr);

		JSONObject resp = cmd.createResponseCentral(jobject, this, version);

		JSONObject answer = new JSONObject();
		try {
			answer.put(RISP_CMD_TAG, resp);
		} catch (JSONException e) {
			throw new LytException(e.toString());
		}
		return answer;
	}

	/**
	 * Command with its session in the header tag TAG_SESSION_ID (cloud); the answer carries the
	 * session after the command (a new one after a login).
	 */
	@Override
	public JSONObject lytProtocolHeaderCentral(JSONObject jobject) throws LytException {
		return serveWithSession(jobject, getSessionId(jobject));
	}

	/**
	 * Command received by the local HTTP server, with the session from its cookie.
	 */
	@Override
	public JSONObject lytProtocolHeaderCentral_for_Http(JSONObject jobject, String cookie) throws LytException {
		return serveWithSession(jobject, cookie);
	}

	private JSONObject serveWithSession(JSONObject jobject, String sessionId) throws LytException {
		try {
			currentSession.set(sessionId);
			JSONObject answer = receiveLytCommand(jobject);
			String newSession = currentSession.get();
			if (newSession != null) {
				try {
					answer.put(SESSION_ID_TAG, newSession);
				} catch (JSONException e) {
				}
			}
			return answer;
		} finally {
			currentSession.remove();
		}
	}

	@Override
	public String getSessionId(JSONObject jobject) {
		String rVal = null;
		if ((jobject != null) && jobject.has(SESSION_ID_TAG))
			rVal = jobject.optString(SESSION_ID_TAG, null);
		return rVal;
	}

	@Override
	public void endSession(String sessionId) {
		LytProtocolSession.getInstance().removeSession(sessionId);
	}

	/* mobile side */

	private static final int DEFAULT_TIMEOUT = 10 * 1000;
	private static final String MODE_LOCAL = "local";
	private static final String MODE_REMOTE = "remote";

	private LytHttpConnection httpConnection;
	private String POST_PARAM = "alyt_cmd";
	private CentralLoginProvider loginProvider;
	private LytProtocolErrorListener errorListener;
	private int timeout = DEFAULT_TIMEOUT;
	private String mode;
	private String baseUrl;
	private String userName;
	private String password;
	private String lytId;

	/**
	 * Protocol of the phone towards the hub: logs in with the password of the selected hub
	 * (ApplicationContext.CurrentImpiantiObj), locally on ip:port or through the cloud ("remote").
	 */
	public static LytProtocolMobile getProtocolMobile(String ip, int port, String mode, LytProtocolErrorListener listener) throws LytException, IllegalArgumentException {
		LYTMobileImpiantiObj hub = ApplicationContext.CurrentImpiantiObj;
		if (hub == null)
			throw new IllegalArgumentException("no hub selected");
		LytProtocol protocol = new LytProtocol();
		protocol.errorListener = listener;
		protocol.mode = mode;
		protocol.userName = hub.getImpiantiUserName();
		protocol.password = hub.getImpiantiPassword();
		if (MODE_LOCAL.equals(mode)) {
			protocol.baseUrl = "http://" + ip + ":" + port;
		} else if (MODE_REMOTE.equals(mode)) {
			if (LytProtocolServer.SERVER_LINK == null)
				throw new IllegalArgumentException("no server");
			protocol.baseUrl = LytProtocolServer.SERVER_LINK;
			protocol.lytId = hub.getExtraInfo();
		} else {
			throw new IllegalArgumentException("unknown mode: " + mode);
		}
		protocol.login();
		return protocol;
	}

	/**
	 * New connection and login: LocalLogin on the hub (its crypter is the one of the connection),
	 * RemoteLogin through the cloud with the hub's public code.
	 */
	private void login() throws LytException {
		if (MODE_LOCAL.equals(mode)) {
			LocalLogin local = new LocalLogin(password, EProtocolVersion.getRecentVersion());
			httpConnection = new LytHttpConnection(baseUrl, local.getCryptClientInterface());
			loginProvider = local;
		} else {
			httpConnection = new LytHttpConnection(baseUrl, null, null);
			if (lytId != null)
				httpConnection.setLytId(lytId);
			loginProvider = new RemoteLogin(userName, password, EProtocolVersion.getRecentVersion());
		}
		loginProvider.doLogin(this);
		CentralLoginProvider.ELLoginPwdCheck level = loginProvider.getLoginLevel();
		if ((level != CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN) && (level != CentralLoginProvider.ELLoginPwdCheck.LEVEL_USER))
			throw new LytException("login failed", LytHttpConnection.EErrorType.WRONG_LOGIN);
	}

	public LytHttpConnection getHttpConnection() {
		return httpConnection;
	}

	public void setPOST_PARAM(String param) {
		this.POST_PARAM = param;
	}

	/**
	 * Sends the JSON command in the POST_PARAM field to the generic link; returns the answer of the
	 * command (TAG_RISP_CMD), null on error. An expired session gets a new login and one more try.
	 */
	private JSONObject sendCmd(JSONObject jsonCmd) {
		if (jsonCmd == null)
			return null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(POST_PARAM, jsonCmd.toString()));
		return send(ConstantValueLYT.GENERIC_CMD_LINK, params);
	}

	/**
	 * Sends the form fields of a command to its link. One request at a time: each answer of the
	 * hub gives the IV of the next encrypted request.
	 */
	private synchronized JSONObject send(String link, List<NameValuePair> params) {
		JSONObject rVal = null;
		boolean retry = true;
		while (true) {
			try {
				httpConnection.initParam();
				httpConnection.addParameters(params);
				if (httpConnection.sendPost(link, timeout, timeout)) {
					JSONObject response = httpConnection.getJsonResponse();
					if (response != null)
						rVal = response.optJSONObject(RISP_CMD_TAG);
				}
				break;
			} catch (LytException e) {
				if (retry && (e.getError() == LytHttpConnection.EErrorType.INVALID_SESSION)) {
					retry = false;
					try {
						login();
						continue;
					} catch (LytException e1) {
						e = e1;
					}
				}
				if (errorListener != null)
					errorListener.OnLytProtocolErrorListener(e.getError());
				break;
			}
		}
		return rVal;
	}

	private static JSONObject getCmdInfo(JSONObject answer) {
		return (answer != null) ? LytCommandGetProg.checkGetProgResponseMobile(answer) : null;
	}

	private JSONObject getProg(LytCommandGetProg.EGetProgCategory category) {
		return getCmdInfo(sendCmd(LytCommandGetProg.createGetProgCmdMobile(category)));
	}

	private JSONObject getProg(LytCommandGetProg.EGetProgCategory category, int id) {
		return getCmdInfo(sendCmd(LytCommandGetProg.createGetProgCmdMobile(category, id)));
	}

	private boolean setProg(LytCommandSetProg.ESetProgCategory category, JSONObject data) {
		JSONObject answer = sendCmd(LytCommandSetProg.createSetProgCmdMobile(category, data));
		return (answer != null) && LytCommandSetProg.checkSetProgResponseMobile(answer);
	}

	private boolean addProg(LytCommandAdd.EAddProgCategory category, JSONObject data) {
		JSONObject answer = sendCmd(LytCommandAdd.createAddProgCmdMobile(category, data));
		return (answer != null) && LytCommandAdd.checkAddProgResponseMobile(answer, getProtocolVersionMobile());
	}

	private JSONObject toJson(LYT_EntitySuperObj obj) {
		return (obj != null) ? obj.ToJsonObj(getProtocolVersionMobile()) : null;
	}

	private static JSONObject enable(boolean value) {
		JSONObject j = new JSONObject();
		try {
			j.put("ENABLE", value);
		} catch (JSONException e) {
		}
		return j;
	}

	private JSONObject learningControl(LytCommandLearningControl.ELearningControlCategory category, String subCmd) {
		return sendCmd(LytCommandLearningControl.createLearningControlCmdMobile(category, subCmd,
				ZWaveLearningControl.EBluetoothType.NOBLUETOOTH));
	}

	private boolean learningControlOk(LytCommandLearningControl.ELearningControlCategory category, String subCmd) {
		JSONObject answer = learningControl(category, subCmd);
		return (answer != null) && LytCommandLearningControl.checkLearningControlResponseMobile(answer);
	}

	private JSONObject learningStatus(LytCommandLearningControl.ELearningControlCategory category, String subCmd) {
		JSONObject answer = learningControl(category, subCmd);
		return (answer != null) ? LytCommandLearningControl.checkLearningControlStatusResponseMobile(answer) : null;
	}

	private boolean audio(LytAudioRecordingCommand.LytAudioRecordingCategory category, String name) {
		JSONObject answer = sendCmd(LytAudioRecordingCommand.createAudioRecordingCmd(category, name));
		return (answer != null) && LytAudioRecordingCommand.checkAudioRecordingResponseMobile(answer);
	}

	private boolean firmware(LytFirmwareUpdate.LytFirmwareUpdateCategory category) {
		JSONObject answer = sendCmd(LytFirmwareUpdate.createFirmwareUpdateCmd(category));
		return (answer != null) && LytFirmwareUpdate.checkFirmwareUpdateResponseMobile(answer);
	}

	private boolean apn(JSONObject apnCmd) {
		return (apnCmd != null) && setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_APN_COMMAND, apnCmd);
	}

	private ArrayList<Object> getListOf(LytCommandGetList.EGetListCategory category, LytCommandGetList.EGetListFilter filter,
										LytCommandGetList.EGetListDeviceType type) {
		DeviceContainer dc = getList(category, filter);
		return (dc != null) ? dc.getDeviceArrayList(type) : null;
	}

	private ArrayList<LYT_EventObj_V2> getEvents(JSONObject jsonCmd) {
		JSONObject answer = sendCmd(jsonCmd);
		DeviceContainer dc = (answer != null) ? LytCommandGetList.checkGetListResponseMobile(answer) : null;
		if (dc == null)
			return null;
		ArrayList<LYT_EventObj_V2> rVal = new ArrayList<LYT_EventObj_V2>();
		ArrayList<Object> list = dc.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_EVENT);
		if (list != null) {
			for (Object o : list)
				rVal.add(new LYT_EventObj_V2((JSONObject) o));
		}
		return rVal;
	}

	private ArrayList<LYT_NotificationObj> getNotifications(JSONObject jsonCmd) {
		JSONObject answer = sendCmd(jsonCmd);
		DeviceContainer dc = (answer != null) ? LytCommandGetList.checkGetListResponseMobile(answer) : null;
		if (dc == null)
			return null;
		ArrayList<LYT_NotificationObj> rVal = new ArrayList<LYT_NotificationObj>();
		ArrayList<Object> list = dc.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_NOTIFICATION);
		if (list != null) {
			for (Object o : list)
				rVal.add(new LYT_NotificationObj((JSONObject) o));
		}
		return rVal;
	}

	private ArrayList<BluetoothBPData> getBPData(JSONObject jsonCmd) {
		JSONObject info = getCmdInfo(sendCmd(jsonCmd));
		if (info == null)
			return null;
		ArrayList<BluetoothBPData> rVal = new ArrayList<BluetoothBPData>();
		JSONArray list = info.optJSONArray(LytCommandGetProg.LIST_DEVICE_TYPE_BPDATA);
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null)
					rVal.add(new BluetoothBPData(o));
			}
		}
		return rVal;
	}

	private boolean bluetoothCommand(JSONObject jsonCmd) {
		JSONObject answer = sendCmd(jsonCmd);
		return (answer != null) && BluetoothCommand.checkBluetoothConnectResponseMobile(answer);
	}

	private boolean capability(LytCapabilityCommand.ECapabilityCommandType type, int id, LYT_CapabilityObj capObj) {
		JSONObject answer = sendCmd(LytCapabilityCommand.createCapabilityCmdMobile(type, capObj, id));
		return (answer != null) && LytCapabilityCommand.checkCapabilityCommandResponseMobile(answer);
	}

	private boolean switching(LYT_EntitySuperObj entity, LytDeviceZigbeeCommand.ESwitchType value) {
		LytDevicesCommand.EDevicesCommandCategory category = (entity instanceof LYT_ZBDeviceObj)
				? LytDevicesCommand.EDevicesCommandCategory.ZIGBEE : LytDevicesCommand.EDevicesCommandCategory.ZWAVE;
		JSONObject answer = sendCmd(LytDevicesCommand.createDevicesCmdMobile(category,
				LytDevicesCommand.EDevicesCommandType.SWITCHING, value.getString(), entity.getID()));
		return (answer != null) && LytDevicesCommand.checkSwitchResponseMobile(answer);
	}

	private String cameraImage(ConstantValueLYT.LYT_ENTITY_TYPE type, int id) {
		JSONObject answer = sendCmd(LytCameraCommand.createCameraCmdMobile(type, id));
		return (answer != null) ? LytCameraCommand.checkResponseMobile(answer) : null;
	}

	/**
	 * Onboard camera request with the flash setting of the camera command (FLASH 1/0).
	 */
	private JSONObject onBoardImage(boolean flash) {
		JSONObject jsonCmd = LytCameraCommand.createCameraCmdMobile(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD, 0);
		try {
			if (jsonCmd != null)
				jsonCmd.getJSONObject("PARAM").put(LytCameraCommand.FLASH_TAG, flash ? 1 : 0);
		} catch (JSONException e) {
			jsonCmd = null;
		}
		return sendCmd(jsonCmd);
	}

	private static LytCommandDelete.EDeleteCategory deleteCategory(LYT_EntitySuperObj device) {
		if (device instanceof LYT_RuleObj)
			return LytCommandDelete.EDeleteCategory.CATEGORY_RULE;
		if (device instanceof LYT_ScenarioObj)
			return LytCommandDelete.EDeleteCategory.CATEGORY_SCENARIO;
		if (device instanceof LYT_FoscamObj)
			return LytCommandDelete.EDeleteCategory.CATEGORY_FOSCAM;
		if (device instanceof LYT_DLinkObj)
			return LytCommandDelete.EDeleteCategory.CATEGORY_DLINK;
		if (device instanceof LYT_DropcamObj)
			return LytCommandDelete.EDeleteCategory.CATEGORY_DROPCAM;
		if (device instanceof LYT_BluetoothObj)
			return LytCommandDelete.EDeleteCategory.CATEGORY_BLUETOOTH;
		if (device instanceof LYT_RemoteControlObj)
			return LytCommandDelete.EDeleteCategory.CATEGORY_IR_REMOTE_CONTROL;
		if (device instanceof LYT_NetatmoObj)
			return LytCommandDelete.EDeleteCategory.CATEGORY_NETATMO;
		if (device instanceof NetatmoAccount)
			return LytCommandDelete.EDeleteCategory.CATEGORY_NETATMO_ACCOUNT;
		return LytCommandDelete.EDeleteCategory.CATEGORY_DEVICE;
	}

	@Override
	public boolean changeMasterPassword(String oldPassword, String newPassword) {
		JSONObject answer = sendCmd(LytCommandChangePassword.createChangePasswordCmdMobile(
				LytCommandChangePassword.EChangePasswordType.PWD_MASTER, oldPassword, newPassword));
		return (answer != null) && LytCommandChangePassword.checkChangePasswordResponseMobile(answer);
	}

	@Override
	public boolean changeLocalPassword(String oldPassword, String newPassword) {
		JSONObject answer = sendCmd(LytCommandChangePassword.createChangePasswordCmdMobile(
				LytCommandChangePassword.EChangePasswordType.PWD_LOCAL, oldPassword, newPassword));
		boolean bRet = (answer != null) && LytCommandChangePassword.checkChangePasswordResponseMobile(answer);
		// the next login (a new session) uses the new password
		if (bRet && MODE_LOCAL.equals(mode))
			password = newPassword;
		return bRet;
	}

	@Override
	public DeviceContainer getList(LytCommandGetList.EGetListCategory category_filter, LytCommandGetList.EGetListFilter filter) {
		JSONObject answer = sendCmd(LytCommandGetList.createGetListCmdMobile(category_filter, filter));
		return (answer != null) ? LytCommandGetList.checkGetListResponseMobile(answer) : null;
	}

	@Override
	public boolean deleteEntity(LYT_EntitySuperObj device) {
		JSONObject answer = sendCmd(LytCommandDelete.createDeleteCmdMobile(deleteCategory(device), device.getID(), device.getProtocolType()));
		return (answer != null) && LytCommandDelete.checkDeleteCmdResponseMobile(answer);
	}

	@Override
	public MobileStatus getMobileStatus() {
		JSONObject answer = sendCmd(LytCommandGetProg.createGetProgCmdMobile(LytCommandGetProg.EGetProgCategory.CATEGORY_MOBILE_STATS));
		return (getCmdInfo(answer) != null) ? LytCommandNetworkStatus.createObjMobileFromJSON(answer) : null;
	}

	@Override
	public ArrayList<LYT_EventObj_V2> GetEventsWithDate(DateObj date) {
		return getEvents(LytCommandGetList.createGetEventListCmdWithDateMobile(LytCommandGetList.EGetListCategory.CATEGORY_EVENTS,
				LytCommandGetList.EGetListFilter.FILTER_DATE, date));
	}

	@Override
	public ArrayList<LYT_EventObj_V2> GetEventsWith2Dates(DateObj fromDay, DateObj toDays) {
		return getEvents(LytCommandGetList.createGetEventListCmdWith2DatesMobile(LytCommandGetList.EGetListCategory.CATEGORY_EVENTS,
				LytCommandGetList.EGetListFilter.FILTER_TWO_DATES, fromDay, toDays));
	}

	@Override
	public ArrayList<LYT_EventObj_V2> getEventList(int maxEventNeeded) {
		return getEvents(LytCommandGetList.createGetListEventCmdMobile(LytCommandGetList.EGetListCategory.CATEGORY_EVENTS,
				LytCommandGetList.EGetListFilter.FILTER_LAST_N, maxEventNeeded));
	}

	@Override
	public ArrayList<LYT_EventObj_V2> GetEventsWithMacroCategory(LYT_EventObj_V2.MacroCategoria cat) {
		return getEvents(LytCommandGetList.createGetEventListCmdWithMacroCategoryMobile(LytCommandGetList.EGetListCategory.CATEGORY_EVENTS,
				LytCommandGetList.EGetListFilter.FILTER_MACRO_CATEGORY, cat));
	}

	@Override
	public ArrayList<LYT_EventObj_V2> GetEventsWithTypeDevice(ConstantValueLYT.LYT_ENTITY_TYPE entityType) {
		return getEvents(LytCommandGetList.createGetEventListCmdWithEntityMobile(LytCommandGetList.EGetListCategory.CATEGORY_EVENTS,
				LytCommandGetList.EGetListFilter.FILTER_DEVICE_TYPE, entityType));
	}

	@Override
	public ArrayList<LYT_NotificationObj> getNotificationList(Date filterDate) {
		return getNotifications(LytCommandGetList.createGetListAfterTimestampCmdMobile(LytCommandGetList.EGetListCategory.CATEGORY_NOTIFICATIONS, filterDate));
	}

	@Override
	public ArrayList<LYT_NotificationObj> getNotificationList() {
		return getNotifications(LytCommandGetList.createGetListCmdMobile(LytCommandGetList.EGetListCategory.CATEGORY_NOTIFICATIONS,
				LytCommandGetList.EGetListFilter.FILTER_ALL));
	}

	@Override
	public String getLauncherMainActivity_version() {
		return loginProvider.getLauncherMainActivityVersion();
	}

	@Override
	public String getFirmware_version() {
		return loginProvider.getFirmware();
	}

	@Override
	public String getEth0_version() {
		return loginProvider.getEth0Version();
	}

	@Override
	public String getWatchDog_version() {
		return loginProvider.getWatchDogVersion();
	}

	@Override
	public String getRom_version() {
		return loginProvider.getRomVersion();
	}

	@Override
	public String getDateTime() {
		JSONObject answer = sendCmd(LytCommandDateTime.createDateTimeCmdMobile(LytCommandDateTime.EDateTimeSubCmd.GET, null, null));
		return (answer != null) ? LytCommandDateTime.getDateTimeFromAnswer(answer) : null;
	}

	@Override
	public boolean setDateTime(GregorianCalendar dateTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		df.setTimeZone(dateTime.getTimeZone());
		JSONObject answer = sendCmd(LytCommandDateTime.createDateTimeCmdMobile(LytCommandDateTime.EDateTimeSubCmd.SET,
				df.format(dateTime.getTime()), dateTime.getTimeZone().getID()));
		return (answer != null) && "OK".equals(answer.optString("RESULT"));
	}

	@Override
	public LYT_ZWDeviceObj getZWDeviceObj(int position) {
		JSONObject info = getProg(LytCommandGetProg.EGetProgCategory.CATEGORY_ZW_DEVICE, position);
		try {
			return (info != null) ? new LYT_ZWDeviceObj(info) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public LYT_ZBDeviceObj getZBDeviceObj(int position) {
		JSONObject info = getProg(LytCommandGetProg.EGetProgCategory.CATEGORY_ZB_DEVICE, position);
		try {
			return (info != null) ? new LYT_ZBDeviceObj(info) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public LYT_RSDeviceObj getRSDeviceObj(int position) {
		JSONObject info = getProg(LytCommandGetProg.EGetProgCategory.CATEGORY_RADIOSECURITY, position);
		try {
			return (info != null) ? new LYT_RSDeviceObj(info) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public boolean setZWDeviceObj(LYT_ZWDeviceObj objToSet) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_ZW_DEVICES, toJson(objToSet));
	}

	@Override
	public boolean setZBDeviceObj(LYT_ZBDeviceObj objToSet) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_ZB_DEVICES, toJson(objToSet));
	}

	@Override
	public boolean setRSDeviceObj(LYT_RSDeviceObj objToSet) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_RS_DEVICE, toJson(objToSet));
	}

	@Override
	public boolean setScenarioObj(LYT_ScenarioObj objToSet) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_SCENARIO, toJson(objToSet));
	}

	@Override
	public boolean addScenarioObj(LYT_ScenarioObj objToAdd) {
		return addProg(LytCommandAdd.EAddProgCategory.CATEGORY_SCENARIO, toJson(objToAdd));
	}

	@Override
	public boolean setRuleObj(LYT_RuleObj objToSet) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_RULES, toJson(objToSet));
	}

	@Override
	public boolean addRuleObj(LYT_RuleObj objToAdd) {
		return addProg(LytCommandAdd.EAddProgCategory.CATEGORY_RULES, toJson(objToAdd));
	}

	@Override
	public boolean setDropcamObj(LYT_DropcamObj objToSet) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_DROPCAM, toJson(objToSet));
	}

	@Override
	public boolean addDropcamObj(LYT_DropcamObj objToAdd) {
		return addProg(LytCommandAdd.EAddProgCategory.CATEGORY_DROPCAM, toJson(objToAdd));
	}

	@Override
	public NetatmoAccount getNetatmoAccountObj(int position) {
		JSONObject info = getProg(LytCommandGetProg.EGetProgCategory.CATEGORY_NETATMO_ACCOUNT, position);
		return (info != null) ? new NetatmoAccount(info) : null;
	}

	@Override
	public boolean setNetatmoAccountObj(NetatmoAccount netatmoAccountObj) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_NETATMO_ACCOUNT, toJson(netatmoAccountObj));
	}

	@Override
	public boolean addNetatmoAccountObj(NetatmoAccount netatmoAccountObj) {
		return addProg(LytCommandAdd.EAddProgCategory.CATEGORY_NETATMO_ACCOUNT, toJson(netatmoAccountObj));
	}

	@Override
	public boolean setNetatmoObj(LYT_NetatmoObj objToSet) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_NETATMO, toJson(objToSet));
	}

	@Override
	public boolean addNetatmoObj(LYT_NetatmoObj objToAdd) {
		return addProg(LytCommandAdd.EAddProgCategory.CATEGORY_NETATMO, toJson(objToAdd));
	}

	@Override
	public String getDropcamImage(int position) {
		return cameraImage(ConstantValueLYT.LYT_ENTITY_TYPE.DROPCAM, position);
	}

	@Override
	public String getFoscamImage(int foscam_position) {
		JSONObject answer = sendCmd(LytCameraCommand.createCameraCmdMobile(foscam_position));
		return (answer != null) ? LytCameraCommand.checkResponseMobile(answer) : null;
	}

	@Override
	public String getDlinkImage(int dlink_position) {
		return cameraImage(ConstantValueLYT.LYT_ENTITY_TYPE.DLINK, dlink_position);
	}

	@Override
	public boolean setDlinkObj(LYT_DLinkObj objToSet) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_DLINK, toJson(objToSet));
	}

	@Override
	public boolean addDlinkObj(LYT_DLinkObj objToAdd) {
		return addProg(LytCommandAdd.EAddProgCategory.CATEGORY_DLINK, toJson(objToAdd));
	}

	@Override
	public String getOnBoardImage() {
		return cameraImage(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD, 0);
	}

	@Override
	public String getOnBoardImage(boolean fullSize) {
		JSONObject answer = onBoardImage(fullSize);
		return (answer != null) ? LytCameraCommand.checkResponseMobile(answer) : null;
	}

	@Override
	public JSONObject getOnBoardImageObj(boolean fullSize) {
		JSONObject answer = onBoardImage(fullSize);
		return (answer != null) ? LytCameraCommand.checkResponseMobileWithVCA(answer) : null;
	}

	@Override
	public LYT_OnBoardDeviceObj getOnBoardDeviceObj(int position) {
		JSONObject info = getProg(LytCommandGetProg.EGetProgCategory.CATEGORY_OBD_DEVICE, position);
		try {
			return (info != null) ? new LYT_OnBoardDeviceObj(info) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public boolean setOnBoardDeviceObj(LYT_OnBoardDeviceObj objToSet) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_OBD_DEVICES, toJson(objToSet));
	}

	@Override
	public boolean setOnBoardCamObj(LYT_OnBoardCamObj objToSet) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_ONBOARD, toJson(objToSet));
	}

	@Override
	public boolean commandBluetooth(LYT_BluetoothObj obj, BluetoothCommand.EBluetoothCommandType commandType) {
		return bluetoothCommand(BluetoothCommand.createBluetoothConnectCmdMobile(toJson(obj), commandType));
	}

	@Override
	public boolean saveBluetoothObj(ArrayList<LYT_BluetoothObj> bluethoothObj) {
		JSONObject answer = sendCmd(LytCommandLearningControl.createBluetoothLearningControlCmdMobile(
				LytCommandLearningControl.ELearningControlCategory.BLUETOOTH,
				LytCommandLearningControl.EBluetoothLearningCmd.SAVE_BLUETOOTH.getDescription(), bluethoothObj));
		return (answer != null) && LytCommandLearningControl.checkLearningControlResponseMobile(answer);
	}

	@Override
	public boolean deleteBPDataUntil(LYT_BluetoothObj btObj, DateObj endingDate) {
		return bluetoothCommand(BluetoothCommand.createBluetoothConnectCmdMobile(toJson(btObj),
				BluetoothCommand.EBluetoothCommandType.DEVICE_DELETE_DATA_UNTIL,
				BluetoothCommand.EBluetoothCommandFilter.FILTER_DATE, endingDate));
	}

	@Override
	public boolean deleteAllBPData(LYT_BluetoothObj btObj) {
		return bluetoothCommand(BluetoothCommand.createBluetoothConnectCmdMobile(toJson(btObj),
				BluetoothCommand.EBluetoothCommandType.DEVICE_DELETE_ALL_DATA));
	}

	@Override
	public ArrayList<BluetoothBPData> getAllBPData(int deviceId) {
		return getBPData(LytCommandGetProg.createGetProgCmdMobile(LytCommandGetProg.EGetProgCategory.CATEGORY_BLUETOOTH_DEVICE,
				LytCommandGetProg.EGetProgFilter.FILTER_ALL, LytCommandGetProg.EGetProgDeviceType.TYPE_DEV_BPMONITOR, deviceId));
	}

	@Override
	public ArrayList<BluetoothBPData> getBPDataWith2Dates(int deviceId, DateObj beginDate, DateObj endingDate) {
		return getBPData(LytCommandGetProg.createGetProgCmdMobile(LytCommandGetProg.EGetProgCategory.CATEGORY_BLUETOOTH_DEVICE,
				LytCommandGetProg.EGetProgFilter.FILTER_TWO_DATES, LytCommandGetProg.EGetProgDeviceType.TYPE_DEV_BPMONITOR,
				beginDate, endingDate, deviceId));
	}

	@Override
	public boolean capabilityCoomand(LytCapabilityCommand.ECapabilityCommandType capabilityType, int id, LYT_CapabilityObj capObj) {
		return capability(capabilityType, id, capObj);
	}

	@Override
	public boolean setLytName(String name) {
		JSONObject answer = sendCmd(LytCommandServerRegistration.createServerRegistrationCmdMobile_changelytname(name));
		return (answer != null) && LytCommandServerRegistration.checkChangeLytNameResponseMobile(answer);
	}

	@Override
	public boolean restoreFactoryDefault() {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_FACTORY_DEFAULT, new JSONObject());
	}

	@Override
	public boolean setState(LytCommandSetState.ESetStateCategory entity, LytCommandSetState.ESetState modality, int position) {
		JSONObject answer = sendCmd(LytCommandSetState.createSetStateCmdMobile(entity, position, modality));
		return (answer != null) && LytCommandSetState.checkSetStateResponseMobile(answer);
	}

	@Override
	public boolean playMicRecording(String record) {
		return audio(LytAudioRecordingCommand.LytAudioRecordingCategory.PLAY_MIC_REGISTRATION, record);
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public DownloadState getFirmwareUpdateStatus() {
		JSONObject answer = sendCmd(LytFirmwareUpdate.createFirmwareUpdateCmd(LytFirmwareUpdate.LytFirmwareUpdateCategory.GET_STATUS));
		return (answer != null) ? LytFirmwareUpdate.checkFirmwareUpdateStatusResponseMobile(answer) : null;
	}

	@Override
	public DownloadStateRom getRomUpdateStatus() {
		JSONObject answer = sendCmd(LytFirmwareUpdate.createFirmwareUpdateCmd(LytFirmwareUpdate.LytFirmwareUpdateCategory.GET_STATUS_ROM_UPDATE));
		return (answer != null) ? LytFirmwareUpdate.checkRomUpdateStatusResponseMobile(answer) : null;
	}

	@Override
	public boolean firmwareUpdate() {
		return firmware(LytFirmwareUpdate.LytFirmwareUpdateCategory.FIRMWARE_UPDATE);
	}

	@Override
	public boolean romUpdate() {
		JSONObject answer = sendCmd(LytFirmwareUpdate.createFirmwareUpdateCmd(LytFirmwareUpdate.LytFirmwareUpdateCategory.START_ROM_UPDATE));
		return (answer != null) && LytFirmwareUpdate.checkRomUpdateResponseMobile(answer);
	}

	@Override
	public boolean checkRomUpdate() {
		JSONObject answer = sendCmd(LytFirmwareUpdate.createFirmwareUpdateCmd(LytFirmwareUpdate.LytFirmwareUpdateCategory.CHECK_ROM_UPDATE));
		return (answer != null) && LytFirmwareUpdate.checkRomUpdateResponseMobile(answer);
	}

	@Override
	public boolean checkFirmwareUpdate() {
		return firmware(LytFirmwareUpdate.LytFirmwareUpdateCategory.CHECK_FIRMWARE_UPDATE);
	}

	@Override
	public String getHubCodeId() {
		return loginProvider.getHubCodeId();
	}

	@Override
	public LYT_WifiDataObj getWifiProg() {
		JSONObject info = getProg(LytCommandGetProg.EGetProgCategory.CATEGORY_WIFI_NETWORKS);
		try {
			return (info != null) ? new LYT_WifiDataObj(info) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public boolean setwifiprog(LYT_WifiDataObj wifiData) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_WIFI_NETWORKS, toJson(wifiData));
	}

	@Override
	public boolean startMicRecording(String filename) {
		return audio(LytAudioRecordingCommand.LytAudioRecordingCategory.START_MIC_REGISTRATION, filename);
	}

	@Override
	public boolean stopMicRecording() {
		return audio(LytAudioRecordingCommand.LytAudioRecordingCategory.STOP_MIC_REGISTRATION, null);
	}

	@Override
	public boolean stopPlayingMicRecording() {
		return audio(LytAudioRecordingCommand.LytAudioRecordingCategory.STOP_PLAYING_MIC_REGISTRATION, null);
	}

	@Override
	public boolean deleteMicRecording(String recording) {
		return audio(LytAudioRecordingCommand.LytAudioRecordingCategory.DELETE_MIC_REGISTRATION, recording);
	}

	@Override
	public ArrayList<Object> getCameraDevicesList() {
		DeviceContainer dc = getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL);
		if (dc == null)
			return null;
		ArrayList<Object> rVal = new ArrayList<Object>();
		for (LytCommandGetList.EGetListDeviceType type : new LytCommandGetList.EGetListDeviceType[] {
				LytCommandGetList.EGetListDeviceType.TYPE_DEV_FOSCAM, LytCommandGetList.EGetListDeviceType.TYPE_DEV_ONBOARD_CAM,
				LytCommandGetList.EGetListDeviceType.TYPE_DEV_DLINK, LytCommandGetList.EGetListDeviceType.TYPE_DEV_DROPCAM }) {
			ArrayList<Object> list = dc.getDeviceArrayList(type);
			if (list != null)
				rVal.addAll(list);
		}
		return rVal;
	}

	@Override
	public ArrayList<Object> getMicrophoneDevicesList() {
		return getListOf(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL,
				LytCommandGetList.EGetListDeviceType.TYPE_DEV_ONBOARD_MIC);
	}

	@Override
	public boolean deleteRecord(String recording) {
		JSONObject answer = sendCmd(LytCommandDeleteRec.createDeleteCmd(recording));
		return (answer != null) && "OK".equals(answer.optString("RESULT"));
	}

	@Override
	public boolean doNetworkScan() {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_NETWORK_SCAN, new JSONObject());
	}

	@Override
	public JSONArray getSpecialDaysObj() {
		JSONObject info = getProg(LytCommandGetProg.EGetProgCategory.CATEGORY_SPECIAL_DAYS);
		return (info != null) ? info.optJSONArray(SpecialDaysObj.TAG_SD) : null;
	}

	@Override
	public boolean setSpecialDaysObj(JSONArray ja) {
		JSONObject data = new JSONObject();
		try {
			data.put(SpecialDaysObj.TAG_SD, ja);
		} catch (JSONException e) {
			return false;
		}
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_SPECIAL_DAYS, data);
	}

	@Override
	public boolean saveRemoteControl(LYT_RemoteControlObj obj) {
		JSONObject answer = sendCmd(LytSaveRemoteControl.createSaveRemoteControlCmdMobile(toJson(obj)));
		return (answer != null) && LytSaveRemoteControl.checkSaveRemoteContrlResponseMobile(answer);
	}

	@Override
	public boolean setFoscamObj(LYT_FoscamObj obj) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_FOSCAM, toJson(obj));
	}

	@Override
	public boolean sendIr(LYT_InfraRedObj infraRed) {
		JSONObject jsonCmd;
		if (infraRed.getTvCode() != null)
			jsonCmd = LytCommandSendIR.createSendIrCmdMobile(infraRed.getDeviceType(), infraRed.getBrand(), infraRed.getCodeset(), infraRed.getTvCode());
		else if (infraRed.getAirCode() != null)
			jsonCmd = LytCommandSendIR.createSendIrCmdMobile(infraRed.getDeviceType(), infraRed.getBrand(), infraRed.getCodeset(), infraRed.getAirCode());
		else
			jsonCmd = LytCommandSendIR.createSendIrCmdMobile(infraRed.getDeviceType(), infraRed.getBrand(), infraRed.getCodeset(), infraRed.getDecoderCode());
		JSONObject answer = sendCmd(jsonCmd);
		return (answer != null) && LytCommandSendIR.checkSendIrResponseMobile(answer);
	}

	@Override
	public boolean SaveFocamList(ArrayList<LYT_FoscamObj> foscamList) {
		JSONObject answer = sendCmd(LytCommandLearningControl.createLearningControlCmdMobile(
				LytCommandLearningControl.ELearningControlCategory.FOSCAM,
				LytCommandLearningControl.EFoscamLearningCmd.SAVE_FOSCAMS.getDescription(), foscamList));
		return (answer != null) && LytCommandLearningControl.checkLearningControlResponseMobile(answer);
	}

	@Override
	public boolean startFoscamLearningMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.FOSCAM,
				LytCommandLearningControl.EFoscamLearningCmd.START_LEARNING.getDescription());
	}

	@Override
	public boolean stopFoscamLearningMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.FOSCAM,
				LytCommandLearningControl.EFoscamLearningCmd.STOP.getDescription());
	}

	@Override
	public LytCommandLearningControl.FoscamGetStatusResponse getFoscamLearningModeStatus() {
		JSONObject info = learningStatus(LytCommandLearningControl.ELearningControlCategory.FOSCAM,
				LytCommandLearningControl.EFoscamLearningCmd.GET_STATUS.getDescription());
		return (info != null) ? LytCommandLearningControl.FoscamGetStatusResponse.getFoscamGetStatusResponse(info) : null;
	}

	@Override
	public ArrayList<BluetoothCharacteristic> getBluetoothCharacteristics(int deviceId) {
		BleConnectioncontrolCommand.BleConnectionGetStatusResponse status = getBleConnectionStatus();
		return (status != null) ? BleConnectioncontrolCommand.BleConnectionGetStatusResponse.mlist : null;
	}

	@Override
	public boolean startZWaveLearningAddMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.ZWAVE,
				LytCommandLearningControl.EZWaveLearningCmd.START_LEARNING.getDescription());
	}

	@Override
	public boolean stopZWaveLearningAddMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.ZWAVE,
				LytCommandLearningControl.EZWaveLearningCmd.STOP_LEARNING.getDescription());
	}

	@Override
	public boolean startZWaveLearningRemoveMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.ZWAVE,
				LytCommandLearningControl.EZWaveLearningCmd.START_REMOVING.getDescription());
	}

	@Override
	public boolean stopZWaveLearningRemoveMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.ZWAVE,
				LytCommandLearningControl.EZWaveLearningCmd.STOP_REMOVING.getDescription());
	}

	@Override
	public LytCommandLearningControl.ZwaveGetStatusResponse getZWaveLearningModeStatus() {
		JSONObject info = learningStatus(LytCommandLearningControl.ELearningControlCategory.ZWAVE,
				LytCommandLearningControl.EZWaveLearningCmd.GET_STATUS.getDescription());
		return (info != null) ? LytCommandLearningControl.ZwaveGetStatusResponse.getZwaveGetStatusResponse(info) : null;
	}

	@Override
	public ArrayList<String> getHours(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int position, String day) {
		JSONObject answer = sendCmd(LytCommandGetHours.createGetHoursCmd(entityType, position, day));
		return (answer != null) ? LytCommandGetHours.checkResponseMobile(answer) : null;
	}

	@Override
	public ArrayList<String> getMinutes(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int position, String day, String hour) {
		JSONObject answer = sendCmd(LytCommandGetMinutes.createGetMinutesCmd(entityType, position, day, hour));
		return (answer != null) ? LytCommandGetMinutes.checkResponseMobile(answer) : null;
	}

	@Override
	public ImageObj getFirstImage(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int position, int imagesPerPage) {
		JSONObject answer = sendCmd(LytCommandGetFirstImage.createGetFirstImage(entityType, position, imagesPerPage));
		return (answer != null) ? LytCommandGetFirstImage.checkResponseMobile(answer) : null;
	}

	@Override
	public ImageObj getNextImage(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int position, int imagesPerPage, String name) {
		JSONObject answer = sendCmd(LytCommandGetNextImage.createGetNextImage(entityType, position, imagesPerPage, name));
		return (answer != null) ? LytCommandGetNextImage.checkResponseMobile(answer) : null;
	}

	@Override
	public ArrayList<RecordingObj> getRecords(LytCommandGetRecords.EGetRecordsFilter filter, String filterCriteria) {
		JSONObject answer = sendCmd(LytCommandGetRecords.createGetRecordsCmd(filter, filterCriteria));
		return (answer != null) ? LytCommandGetRecords.checkResponseMobile(answer) : null;
	}

	@Override
	public boolean startBleConnection(LYT_BleDeviceObj obj) {
		JSONObject answer = sendCmd(BleConnectioncontrolCommand.createConnectionControlCmdMobile(
				BleConnectioncontrolCommand.EConnectionControlCmd.START_CONNECTING.getDescription(), obj));
		return (answer != null) && BleConnectioncontrolCommand.checkConnectionControlResponseMobile(answer);
	}

	@Override
	public boolean stopBleConnection() {
		JSONObject answer = sendCmd(BleConnectioncontrolCommand.createConnectionControlCmdMobile(
				BleConnectioncontrolCommand.EConnectionControlCmd.STOP_CONNECTING.getDescription()));
		return (answer != null) && BleConnectioncontrolCommand.checkConnectionControlResponseMobile(answer);
	}

	@Override
	public BleConnectioncontrolCommand.BleConnectionGetStatusResponse getBleConnectionStatus() {
		JSONObject answer = sendCmd(BleConnectioncontrolCommand.createConnectionControlCmdMobile(
				BleConnectioncontrolCommand.EConnectionControlCmd.GET_STATUS.getDescription()));
		JSONObject info = (answer != null) ? BleConnectioncontrolCommand.checkConnectionControlStatusResponseMobile(answer) : null;
		return (info != null) ? BleConnectioncontrolCommand.BleConnectionGetStatusResponse.getBleConnectionGetStatusResponse(info) : null;
	}

	@Override
	public boolean startRsLearningAddMode(boolean secure) {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.RS, secure
				? LytCommandLearningControl.ERsLearningCmd.START_LEARNING_SENS.getDescription()
				: LytCommandLearningControl.ERsLearningCmd.START_LEARNING.getDescription());
	}

	@Override
	public boolean stopRsLearningAddMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.RS,
				LytCommandLearningControl.ERsLearningCmd.STOP_LEARNING.getDescription());
	}

	@Override
	public boolean startRsLearningRemoveMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.RS,
				LytCommandLearningControl.ERsLearningCmd.START_REMOVING.getDescription());
	}

	@Override
	public boolean stopRsLearningRemoveMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.RS,
				LytCommandLearningControl.ERsLearningCmd.STOP_REMOVING.getDescription());
	}

	@Override
	public LytCommandLearningControl.RsGetStatusResponse getRsLearningModeStatus() {
		JSONObject info = learningStatus(LytCommandLearningControl.ELearningControlCategory.RS,
				LytCommandLearningControl.ERsLearningCmd.GET_STATUS.getDescription());
		return (info != null) ? LytCommandLearningControl.RsGetStatusResponse.getRsGetStatusResponse(info) : null;
	}

	@Override
	public ArrayList<String> getListAudioRecordings() {
		JSONObject answer = sendCmd(LytAudioRecordingCommand.createAudioRecordingCmd(
				LytAudioRecordingCommand.LytAudioRecordingCategory.GET_LIST_AUDIO_REGISTRATION, null));
		if ((answer == null) || !LytAudioRecordingCommand.checkAudioRecordingResponseMobile(answer))
			return null;
		// the names without their extension, as play and delete take them
		return LytAudioRecordingCommand.createObjMobileFromJSON(answer);
	}

	@Override
	public boolean isSdCardPresent() {
		JSONObject info = getProg(LytCommandGetProg.EGetProgCategory.CATEGORY_SDCARD);
		return (info != null) && info.optBoolean("IS_PRESENT");
	}

	@Override
	public boolean startBluetoothLearningMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.BLUETOOTH,
				LytCommandLearningControl.EBluetoothLearningCmd.START_LEARNING.getDescription());
	}

	@Override
	public boolean stopBluetoothLearningMode() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.BLUETOOTH,
				LytCommandLearningControl.EBluetoothLearningCmd.STOP.getDescription());
	}

	@Override
	public LytCommandLearningControl.BluetoothGetStatusResponse getBluetoothLearningModeStatus() {
		JSONObject info = learningStatus(LytCommandLearningControl.ELearningControlCategory.BLUETOOTH,
				LytCommandLearningControl.EBluetoothLearningCmd.GET_STATUS.getDescription());
		return (info != null) ? LytCommandLearningControl.BluetoothGetStatusResponse.getBluetoothStatusResponse(info) : null;
	}

	@Override
	public boolean startHueRemoving() {
		return learningControlOk(LytCommandLearningControl.ELearningControlCategory.PHILIPS_HUE,
				LytCommandLearningControl.EHueRemoveCmd.START_REMOVE.getDescription());
	}

	@Override
	public HueRemoveControl.HueGetStatusResponse getHueRemoveStatus() {
		JSONObject info = learningStatus(LytCommandLearningControl.ELearningControlCategory.PHILIPS_HUE,
				LytCommandLearningControl.EHueRemoveCmd.GET_STATUS.getDescription());
		return (info != null) ? HueRemoveControl.HueGetStatusResponse.fromJSon(info) : null;
	}

	@Override
	public boolean clearAllSavedImages() {
		JSONObject answer = sendCmd(LytCommandDelete.createDeleteCmdMobile(LytCommandDelete.EDeleteCategory.CATEGORY_RECORDS,
				LytCommandDelete.EDeleteCategory.RECORDS_ALL, 0));
		return (answer != null) && LytCommandDelete.checkDeleteCmdResponseMobile(answer);
	}

	@Override
	public LytApplication.DataNetwork.DataNetworkData getDataMobileProg() {
		JSONObject info = getProg(LytCommandGetProg.EGetProgCategory.CATEGORY_DATA_CONNECTION_FULL_PROG);
		try {
			return (info != null) ? new LytApplication.DataNetwork.DataNetworkData(info) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public WifiStatus getWifiStatus() {
		JSONObject answer = sendCmd(LytCommandGetProg.createGetProgCmdMobile(LytCommandGetProg.EGetProgCategory.CATEGORY_WIFI_STATS));
		return (getCmdInfo(answer) != null) ? LytCommandNetworkStatus.createObjWifiFromJSON(answer) : null;
	}

	@Override
	public boolean setDataMobile(boolean value) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_DATA_CONNECTION_DATA, enable(value));
	}

	@Override
	public boolean getMicStatus() {
		JSONObject answer = sendCmd(LytAudioRecordingCommand.createAudioRecordingCmd(
				LytAudioRecordingCommand.LytAudioRecordingCategory.GET_MIC_STATUS, null));
		if ((answer == null) || !LytAudioRecordingCommand.checkAudioRecordingResponseMobile(answer))
			return false;
		JSONObject info = answer.optJSONObject("CMD_INFO");
		return (info != null) && AudioRecording.EMicStatus.RECORDING.getString().equals(info.optString("STATUS"));
	}

	@Override
	public WifiNetworkScanner.NetworkScanStatus getNetworkScanStatus() {
		// the status reads CMD_INFO itself, from the whole answer
		JSONObject answer = sendCmd(LytCommandGetProg.createGetProgCmdMobile(LytCommandGetProg.EGetProgCategory.CATEGORY_NETWORK_SCAN));
		return (getCmdInfo(answer) != null) ? new WifiNetworkScanner.NetworkScanStatus(answer) : null;
	}

	@Override
	public BatteryStatus getBatteryStatus() {
		JSONObject info = getProg(LytCommandGetProg.EGetProgCategory.CATEGORY_BATTERY_STATS);
		if (info == null)
			return null;
		return new BatteryStatus(info.optInt("BATTERY_LEVEL_PERCENTAGE", -1), info.optBoolean("IS_CHARGING"),
				info.optBoolean("AC_CHARGE"), info.optBoolean("USB_CHARGE"));
	}

	@Override
	public boolean setRoaming(boolean isRomaing) {
		return setProg(LytCommandSetProg.ESetProgCategory.CATEGORY_DATA_CONNECTION_ROAMING, enable(isRomaing));
	}

	@Override
	public boolean setRGBColor(LYT_EntitySuperObj dev, LYT_CapabilityObj capObj) {
		return capability(LytCapabilityCommand.ECapabilityCommandType.getType(dev.getProtocolType()), dev.getID(), capObj);
	}

	@Override
	public boolean createNewApn(ApnObj currentApn) {
		return apn(ApnCommands.getInstance().getCreateCmd(currentApn));
	}

	@Override
	public boolean setApnAsDefault(String apnName) {
		return apn(ApnCommands.getInstance().getSetDefaultCmd(apnName));
	}

	@Override
	public boolean deleteApn(String apnName) {
		return apn(ApnCommands.getInstance().getDeleteCmd(apnName));
	}

	@Override
	public boolean modifyApn(ApnObj apnToUpdate) {
		return apn(ApnCommands.getInstance().getModifyCmd(apnToUpdate));
	}

	@Override
	public ArrayList<RecordingObj> getRecords() {
		JSONObject answer = sendCmd(LytCommandGetRecords.createGetRecordsCmd());
		return (answer != null) ? LytCommandGetRecords.checkResponseMobile(answer) : null;
	}

	@Override
	public ServerRegistrationControl.ServerStatus getServerRegistrationStatus() {
		JSONObject answer = sendCmd(LytCommandServerRegistration.createServerRegistrationCmdMobile_getstatus());
		return (answer != null) ? LytCommandServerRegistration.checkGetServerRegistrationStatusResponseMobile(answer) : null;
	}

	@Override
	public boolean startRegistration(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int entityPosition, int imagesPerPage, int refreshSeconds, int notificationId) {
		JSONObject answer = sendCmd(LytCommandStartRegistration.createRegistrationCmd(entityType, entityPosition, imagesPerPage, refreshSeconds, notificationId));
		return (answer != null) && "OK".equals(answer.optString("RESULT"));
	}

	@Override
	public boolean stopRegistration(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int entityPosition) {
		JSONObject answer = sendCmd(LytCommandStopRegistration.createStopRegistrationCmd(entityType, entityPosition));
		return (answer != null) && "OK".equals(answer.optString("RESULT"));
	}

	@Override
	public CentralLoginProvider.ELLoginPwdCheck getLoginLevel() {
		return loginProvider.getLoginLevel();
	}

	@Override
	public boolean registerLytOnServer(String serialNumberFilter, String passwordFilter) {
		JSONObject answer = sendCmd(LytCommandServerRegistration.createServerRegistrationCmdMobile_register(serialNumberFilter, passwordFilter));
		return (answer != null) && LytCommandServerRegistration.checkGetServerRegistrationResponseMobile(answer);
	}

	@Override
	public boolean deregisterLytOnServer() {
		JSONObject answer = sendCmd(LytCommandServerRegistration.createServerRegistrationCmdMobile_deregister());
		return (answer != null) && LytCommandServerRegistration.checkServerDeregistrationResponseMobile(answer);
	}

	@Override
	public boolean switchOn(LYT_EntitySuperObj entity) {
		return switching(entity, LytDeviceZigbeeCommand.ESwitchType.SWITCH_ON);
	}

	@Override
	public boolean switchOff(LYT_EntitySuperObj entity) {
		return switching(entity, LytDeviceZigbeeCommand.ESwitchType.SWITCH_OFF);
	}

	@Override
	public EProtocolVersion getProtocolVersionMobile() {
		EProtocolVersion rVal = (loginProvider != null) ? loginProvider.getProtocolVersion() : null;
		return (rVal != null) ? rVal : EProtocolVersion.getOldVersion();
	}
}
