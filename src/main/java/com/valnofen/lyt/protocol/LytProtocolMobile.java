package com.valnofen.lyt.protocol;

import com.torrinor.apnlib422.ApnObj;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Interface for controlling the mobile protocol exchange
 *
 */
public interface LytProtocolMobile {

  /*
   * Login And Configuration
   */

  /**
   * Changes the password for accessing into the LYT
   *
   * @param newPassword password arbitrarily defined by the user
   *
   * @return true if the command was successful, false otherweise
   */
  public boolean changeMasterPassword(String oldPassword, String newPassword);

  /**
   * Changes the local access password, given the current one; returns true if the command was
   * successful.
   */
  public boolean changeLocalPassword(String oldPassword, String newPassword);



  /*
   * DeviceList and Object controlling
   */

  /**
   * Returns a list of devices contained in the LYT system
   *
   * @return DeviceContainer
   */

  public DeviceContainer getList(LytCommandGetList.EGetListCategory category_filter, LytCommandGetList.EGetListFilter filter);

  /**
   * Deletes the given entity from the LYT; returns true if the command was successful.
   */
  public boolean deleteEntity(LYT_EntitySuperObj device);

  /**
   * Returns the status of the MobileInterface <br>
   * This command will retrieve all the MIS received events
   *
   * @return MobileStatus, the object that represent the MIS status of the mobile
   *         device
   */
  public MobileStatus getMobileStatus();

  /**
   * Returns a list of LYT events of the given day
   *
   * @param date, the day of the events
   * @return ArrayList<LYT_EventObj_V2>
   */
  public ArrayList<LYT_EventObj_V2> GetEventsWithDate(DateObj date);

  /**
   * Returns a list of LYT events in an interval between two dates
   *
   * @param fromDay,the date from when you want to take the events
   * @param toDays,  the date until you want to take the events
   * @return
   */
  public ArrayList<LYT_EventObj_V2> GetEventsWith2Dates(DateObj fromDay, DateObj toDays);

  /**
   * Returns at most maxEventNeeded of the LYT events.
   */
  public ArrayList<LYT_EventObj_V2> getEventList(int maxEventNeeded);

  /**
   * Returns the LYT events belonging to the given macro category.
   */
  public ArrayList<LYT_EventObj_V2> GetEventsWithMacroCategory(LYT_EventObj_V2.MacroCategoria cat);

  /**
   * Returns the LYT events produced by entities of the given type.
   */
  public ArrayList<LYT_EventObj_V2> GetEventsWithTypeDevice(ConstantValueLYT.LYT_ENTITY_TYPE entityType);

  /**
   * Returns the notifications filtered by the given date; the overload below takes no filter.
   */
  public ArrayList<LYT_NotificationObj> getNotificationList(Date filterDate);

  public ArrayList<LYT_NotificationObj> getNotificationList();

  public String getLauncherMainActivity_version();

  public String getFirmware_version();

  public String getEth0_version();

  public String getWatchDog_version();

  public String getRom_version();

  public String getDateTime();

  /**
   * Set the LYT date in LYT to the current day/time that is passed as parameter
   * The dataTime can be written with the help of the GegorianCalendar object in
   * java
   *
   * @param dateTime
   * @return true if the command was successful, false otherwise
   */
  public boolean setDateTime(GregorianCalendar dateTime);

  /**
   * The position argument of these getters indexes the entity within its list as returned by
   * getList, not a device id.
   */
  public LYT_ZWDeviceObj getZWDeviceObj(int position);

  public LYT_ZBDeviceObj getZBDeviceObj(int position);

  public LYT_RSDeviceObj getRSDeviceObj(int position);

  /**
   * Each set method writes back an existing object and each add method creates a new one; both
   * return true on success.
   */
  public boolean setZWDeviceObj(LYT_ZWDeviceObj objToSet);

  public boolean setZBDeviceObj(LYT_ZBDeviceObj objToSet);

  public boolean setRSDeviceObj(LYT_RSDeviceObj objToSet);

  public boolean setScenarioObj(LYT_ScenarioObj objToSet);

  public boolean addScenarioObj(LYT_ScenarioObj objToAdd);

  public boolean setRuleObj(LYT_RuleObj objToSet);

  public boolean addRuleObj(LYT_RuleObj objToAdd);


  /*
   * CameraControlling
   */

  public boolean setDropcamObj(LYT_DropcamObj objToSet);

  public boolean addDropcamObj(LYT_DropcamObj objToAdd);

  /**
   * Accessors for the Netatmo account, by position, in the same get, set and add pattern as the
   * device objects.
   */
  NetatmoAccount getNetatmoAccountObj(int position);
  public boolean setNetatmoAccountObj(NetatmoAccount netatmoAccountObj);
  public boolean addNetatmoAccountObj(NetatmoAccount netatmoAccountObj);

  public boolean setNetatmoObj(LYT_NetatmoObj objToSet);

  public boolean addNetatmoObj(LYT_NetatmoObj objToAdd);

  /**
   * Camera image getters return the image as a String for the camera at the given list position.
   */
  public String getDropcamImage(int position);

  public String getFoscamImage(int foscam_position);

  public String getDlinkImage(int dlink_position);

  public boolean setDlinkObj(LYT_DLinkObj objToSet);

  public boolean addDlinkObj(LYT_DLinkObj objToAdd);

  // VerifyOnBoard camera

  public String getOnBoardImage();

  /**
   * fullSize selects the full image instead of the reduced one; the overload without it takes no
   * size choice.
   */
  public String getOnBoardImage(boolean fullSize);

  /**
   * Same image as getOnBoardImage(boolean) but wrapped in a JSON object.
   */
  JSONObject getOnBoardImageObj(boolean fullSize);

  public LYT_OnBoardDeviceObj getOnBoardDeviceObj(int position);

  public boolean setOnBoardDeviceObj(LYT_OnBoardDeviceObj objToSet);

  boolean setOnBoardCamObj(LYT_OnBoardCamObj objToSet);

  /*
   * Blue Tooth
   */

  public boolean commandBluetooth(LYT_BluetoothObj obj, BluetoothCommand.EBluetoothCommandType commandType);

  public boolean saveBluetoothObj(ArrayList<LYT_BluetoothObj> bluethoothObj);

  /**
   * Removes the stored blood pressure readings of the device up to endingDate.
   */
  public boolean deleteBPDataUntil(LYT_BluetoothObj btObj, DateObj endingDate);

  public boolean deleteAllBPData(LYT_BluetoothObj btObj);

  public ArrayList<BluetoothBPData> getAllBPData(int deviceId);


  /**
   * Returns the blood pressure readings of the device between beginDate and endingDate.
   */
  public ArrayList<BluetoothBPData> getBPDataWith2Dates(int deviceId, DateObj beginDate, DateObj endingDate);

  /*
   * capability functions
   */
  /**
   * Send the desired capability to the desired entity, id represent the position of entity in ArryList
   *
   * @param capabilityType the type of the capability command
   * @param id             the position of the entity
   * @param capObj         the capability to set on the device
   * @return true if the request is sent to the LYT, false otherwise
   */
  public boolean capabilityCoomand(LytCapabilityCommand.ECapabilityCommandType capabilityType, int id, LYT_CapabilityObj capObj);


  public boolean setLytName(String name);

  public boolean restoreFactoryDefault();

  /**
   * Sets the given modality on the entity of the category at the given list position.
   */
  public boolean setState(LytCommandSetState.ESetStateCategory entity, LytCommandSetState.ESetState modality, int position);

  public boolean playMicRecording(String record);

  /**
   * Sets the timeout used for the requests to the LYT.
   */
  public void setTimeout(int timeout);

  public DownloadState getFirmwareUpdateStatus();

  public DownloadStateRom getRomUpdateStatus();

  /**
   * The update commands start a download; progress is read with getFirmwareUpdateStatus and
   * getRomUpdateStatus.
   */
  public boolean firmwareUpdate();

  public boolean romUpdate();

  /**
   * The check commands ask whether a newer rom or firmware exists, without installing it.
   */
  public boolean checkRomUpdate();

  public boolean checkFirmwareUpdate();


  public String getHubCodeId();

  public LYT_WifiDataObj getWifiProg();

  public boolean setwifiprog(LYT_WifiDataObj wifiData);

  public boolean startMicRecording(String filename);

  public boolean stopMicRecording();

  public boolean stopPlayingMicRecording();

  public boolean deleteMicRecording(String recording);

  public ArrayList<Object> getCameraDevicesList();

  public ArrayList<Object> getMicrophoneDevicesList();

  public boolean deleteRecord(String recording);

  public boolean doNetworkScan();

  public JSONArray getSpecialDaysObj();

  public boolean setSpecialDaysObj(JSONArray ja);

  public boolean saveRemoteControl(LYT_RemoteControlObj obj);

  public boolean setFoscamObj(LYT_FoscamObj obj);

  public boolean sendIr(LYT_InfraRedObj infraRed);

  public boolean SaveFocamList(ArrayList<LYT_FoscamObj> foscamList);

  /**
   * Learning modes are started and stopped in pairs and polled through the matching get status
   * call while active.
   */
  public boolean startFoscamLearningMode();

  public boolean stopFoscamLearningMode();

  public LytCommandLearningControl.FoscamGetStatusResponse getFoscamLearningModeStatus();

  public ArrayList<BluetoothCharacteristic> getBluetoothCharacteristics(int deviceId);

  public boolean startZWaveLearningAddMode();

  public boolean stopZWaveLearningAddMode();

  public boolean startZWaveLearningRemoveMode();

  public boolean stopZWaveLearningRemoveMode();

  public LytCommandLearningControl.ZwaveGetStatusResponse getZWaveLearningModeStatus();

  /**
   * Lists the hours of the given day for which stored images exist for the entity at the given
   * position.
   */
  public ArrayList<String> getHours(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int position, String day);

  public ArrayList<String> getMinutes(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int position, String day, String hour);

  /**
   * Image browsing is paged: getFirstImage opens the list with imagesPerPage entries and
   * getNextImage continues after the named image.
   */
  public ImageObj getFirstImage(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int position, int imagesPerPage);

  public ImageObj getNextImage(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int position, int imagesPerPage, String name);

  public ArrayList<RecordingObj> getRecords(LytCommandGetRecords.EGetRecordsFilter filter, String filterCriteria);

  /* bluetooth */

  public boolean startBleConnection(LYT_BleDeviceObj obj);

  public boolean stopBleConnection();

  public BleConnectioncontrolCommand.BleConnectionGetStatusResponse getBleConnectionStatus();


  /* Radio security */

  /* learn control */
  public boolean startRsLearningAddMode(boolean secure);

  public boolean stopRsLearningAddMode();

  public boolean startRsLearningRemoveMode();

  public boolean stopRsLearningRemoveMode();

  public LytCommandLearningControl.RsGetStatusResponse getRsLearningModeStatus();

  public ArrayList<String> getListAudioRecordings();


  public boolean isSdCardPresent();


  /*
   *	Bluetooth
   */
  public boolean startBluetoothLearningMode();

  public boolean stopBluetoothLearningMode();

  public LytCommandLearningControl.BluetoothGetStatusResponse getBluetoothLearningModeStatus();

  /*
   * Hue
   */
  public boolean startHueRemoving();

  public HueRemoveControl.HueGetStatusResponse getHueRemoveStatus();


  public boolean clearAllSavedImages();

  public LytApplication.DataNetwork.DataNetworkData getDataMobileProg();

  WifiStatus getWifiStatus();

  public boolean setDataMobile(boolean value);

  public boolean getMicStatus();

  public WifiNetworkScanner.NetworkScanStatus getNetworkScanStatus();

  public BatteryStatus getBatteryStatus();

  /**
   * Enables or disables data roaming for the mobile connection.
   */
  public boolean setRoaming(boolean isRomaing);

  public boolean setRGBColor(LYT_EntitySuperObj dev, LYT_CapabilityObj capObj);

  public boolean createNewApn(ApnObj currentApn);

  public boolean setApnAsDefault(String apnName);

  public boolean deleteApn(String apnName);

  public boolean modifyApn(ApnObj apnToUpdate);

  public ArrayList<RecordingObj> getRecords();

  ServerRegistrationControl.ServerStatus getServerRegistrationStatus();

  /**
   * Registers the entity for image notifications with the given page size, refresh interval in
   * seconds and notification id; stopRegistration ends it.
   */
  public boolean startRegistration(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int entityPosition, int imagesPerPage, int refreshSeconds,
                                   int notificationId);

  public boolean stopRegistration(ConstantValueLYT.LYT_ENTITY_TYPE entityType, int entityPosition);

  CentralLoginProvider.ELLoginPwdCheck getLoginLevel();

  /**
   * Registers this LYT on the server using the given serial number and password filters.
   */
  boolean registerLytOnServer(String serialNumberFilter, String passwordFilter);

  boolean deregisterLytOnServer();

  boolean switchOn(LYT_EntitySuperObj entity);

  boolean switchOff(LYT_EntitySuperObj entity);

  /**
   * Returns the protocol version used by the mobile interface.
   */
  LytProtocol.EProtocolVersion getProtocolVersionMobile();
}
