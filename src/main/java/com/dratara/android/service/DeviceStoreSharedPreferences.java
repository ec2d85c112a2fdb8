/*
 * Persists device records as strings in a private SharedPreferences file, and manages file backups
 * of the app's shared_prefs and databases folders on external storage. storeData, readDevice and
 * deleteDevice all build their key with getKey, so a record is found again only with the same low
 * nibble of the device type and the same node id. getValue and parserValue turn bytes into a
 * %-separated text and back. A backup named N is the folder backupDirpath + N, marked by a
 * configuration file whose timestamp getLastStoreDate reports, and restoreFromBackup copies its
 * .db and .xml files back into the app folders.
 */
package com.dratara.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dratara.utils.ByteUtils;
import com.dratara.utils.FileUtils;
import com.dratara.utils.ProtocolUtils;
import com.bralerex.devicemanager.IDeviceDataStore;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class DeviceStoreSharedPreferences implements IDeviceDataStore
{
  /**
   * Root of all backups, "/mnt/sdcard/" + application name + "/data/"; backup names are appended
   * with no separator, so the trailing slash from BACK_UP_PATH must stay.
   */
  private final String backupDirpath; 
  private final String sharedPreferencePath;
  private final String databasePath;
  
  private static final String DATA_APP = "/data/data/";
  private static final String DATA_SDCARD = "/mnt/sdcard/" ;
  private static final String BACK_UP_PATH = "/data/";
  
  private static final String SHAREDPREFERENCE_DIR_NAME = "/shared_prefs";
  private static final String DATABASE_DIR_NAME = "/databases";
  private static final String CONFIGURATION_FILE_NAME = "/configuration";
  private static final String SP_NAME = "SP_DEVICE_DATA_STORE";
  private SharedPreferences mPreferences;
  private Context mContext; 
  private String wifiMac;
  
  public DeviceStoreSharedPreferences(Context context)
  {
    this.mContext = context;
    this.mPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    
    String cacheRoot = DATA_APP + context.getPackageName();
    backupDirpath = DATA_SDCARD + ProtocolUtils.getApplicationName(context) + BACK_UP_PATH;  
	sharedPreferencePath = cacheRoot + SHAREDPREFERENCE_DIR_NAME; 
    databasePath = cacheRoot + DATABASE_DIR_NAME; 
    wifiMac = getMac(context);
  }
  
  private String getMac(Context context){
	  WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
	  WifiInfo wifiInfo = wifi.getConnectionInfo();  
	  return wifiInfo.getMacAddress();  
  }
  /**
   * Fetches the preferences object for SP_NAME again from the context; later reads and writes go
   * through the new object.
   */
  @Override
  public void update()
  {
    mPreferences = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
  }
  
  /**
   * Writes the encoded data under the key built from the device type and every given key,
   * replacing any earlier value; commit writes synchronously and its boolean result is returned.
   */
  public boolean storeData(int deviceType, byte[] data, int ... keys){
	  SharedPreferences.Editor mEditor = mPreferences.edit();
	  String value = getValue(data);
	  String key = getKey(deviceType, keys);
	  mEditor.putString(key, value);
	  return mEditor.commit()	;
  }
  /**
   * Encodes each byte as the text of ByteUtils.getInteger followed by "%", so two bytes with
   * values A and B give "A%B%"; the trailing separator does no harm because String.split drops
   * trailing empty tokens.
   */
  private String getValue(byte[] data){
	  StringBuilder builder = new StringBuilder();
	  for(byte i : data){
		  builder.append(ByteUtils.getInteger(i));
		  builder.append("%");
	  }
	  return builder.toString();
  }
  /**
   * Reverses getValue: each %-separated token goes through Integer.parseInt and ByteUtils.getByte,
   * so the array length equals the token count.
   */
  private byte[] parserValue(String data){
	  String[] bytes = data.split("%");
	  byte[] datas = new byte[bytes.length];
	  for(int i=0;i<datas.length;i++){
		  datas[i] = ByteUtils.getByte(Integer.parseInt(bytes[i]));
	  }
	  return datas;
  }
  /**
   * Builds an optional prefix followed by each key in lowercase hex, left-padded with zeros to 8
   * digits; for example deviceType 0x12 and node 26 give "ZW0000001a". Negative keys already print
   * 8 hex digits and get no padding.
   */
  private String getKey(int deviceType, int ... keys){
	  StringBuilder key = new StringBuilder();
	    // the low nibble of the device type selects the key prefix
	    switch(deviceType & 0x0F)
		{
		case 1:
			key.append("LD");
			break;
		case 2:
			key.append("ZW");
			break;
		case 3:
			key.append("ZB");
			break;
		// A low nibble other than 1, 2 or 3 adds no prefix, so the key is the bare hex digits.
		default:
			break;
		}
	  for(int k : keys){
		  String ks = Integer.toHexString(k);
		  
		  for(int i=ks.length();i<8;i++){
			  key.append(0);
		  }
		  key.append(ks);
	  }
	  return key.toString();
  }
  
  @Override
  public boolean storeDevice(int deviceType, int deviceNodeId, byte[] data)
  {
	  // A device record uses the node id as its only key.
	  return storeData(deviceType, data, deviceNodeId);
  }

  @Override
  public boolean deleteDevice(int deviceType, int deviceNodeId)
  {
	  SharedPreferences.Editor mEditor = mPreferences.edit();
	  String key = getKey(deviceType, deviceNodeId);
	  mEditor.remove(key);
	  return mEditor.commit();
  }

  @Override
  public byte[] readDevice(int deviceType, int deviceNodeId)
  {
	 String key = getKey(deviceType, deviceNodeId);
	 String data =  mPreferences.getString(key, null);
	 // Null when nothing is stored under the key, otherwise the decoded bytes.
	 return data == null?null:parserValue(data);
  }

  @Override
  public void storeDeviceNetCommand(int deviceType, int deviceDsc,
      int commandDsc, int methodDsc, byte[] commandData)
  {
    // do nothing
  }

  @Override
  public byte[] readDeviceNetCommand(int deviceType, int deviceDsc,
      int commandDsc, int methodDsc)
  {
    // This store does not keep net commands, so a read always yields null.
    return null;
  }
  @Override
  public boolean devicesDataBackup(String backupName)
  {
    boolean result = false;
    // A null name yields false without touching the file system.
    if(backupName != null)
    {
      String targetPath =backupDirpath + backupName;
      try
      {
        // The marker file is recreated before the copies so that its modification time records
        // this backup for getLastStoreDate.
        backupConfiguration(targetPath);
        FileUtils.copyFile(new File(sharedPreferencePath), targetPath);
        FileUtils.copyFile(new File(databasePath), targetPath);
        result = true;
      }
      catch (IOException e)
      {
        // Any IOException from the marker or from either copy reports false.
        result = false;
      }
    }
    return result;
  }

  private void backupConfiguration(String backupDir) throws IOException
  {
    File configuration = new File(backupDir + CONFIGURATION_FILE_NAME);
    // An existing marker is deleted first so that createFile makes a new one with a fresh
    // timestamp.
    if (configuration.exists() )
    {
      FileUtils.deleteFile(configuration);
    }
    FileUtils.createFile(configuration);
  }

  private boolean checkBackupConfiguration(String backupDir) throws IOException
  {
    // Its code accepts every backup, so restoreFromBackup never stops at this check.
    return true;
  }
  
  
  @Override
  public int restoreFromBackup(String backupName)
  {
    // Returns 0 when the folder was processed and also when it does not exist; returns 1 when any
    // exception is thrown, including the one a null result from listFiles causes in the loop.
    try
    {
      String backupPath = backupDirpath + backupName;
      if(checkBackupConfiguration(backupPath))
      {
        File restoreDir = new File(backupPath);
        if (restoreDir.exists() && restoreDir.isDirectory())
        {
          File[] backupDBFiles = restoreDir.listFiles();

          // Only plain files ending in .db or .xml are copied, so the configuration marker and any
          // subfolders are skipped.
          for (File f : backupDBFiles)
          {
            if (f.isFile())
            {
              if (f.getName().endsWith(".db"))
              {
                FileUtils.copyFile(f, databasePath + "/" + f.getName());
              }
              else if (f.getName().endsWith(".xml"))
              {
                FileUtils.copyFile(f, sharedPreferencePath + "/" + f.getName());
              }
            }
          }
          return 0;
        }
        else
        {
          return 0;
        }
      }
    }
    catch (Exception e)
    {
    }
    return 1;

  }

  @Override
  public String getBackupDirPath()
  {
    return backupDirpath;
  }

  @Override
  public String getDatabaseDirPath()
  {
    return databasePath;
  }

  @Override
  public String getSharedPreferencePath()
  {
    return sharedPreferencePath;
  }

  @Override
  public File[] getRestoreFiles()
  {
    File backupDir = new File(backupDirpath);
    // Returns the entries of the backup root, including each backup folder, or null when the root
    // is absent.
    if( backupDir.isDirectory() && backupDir.exists())
    {
      return backupDir.listFiles();
    }
    
    return null;
  }

  @Override
  public Date getLastStoreDate(String backupName)
  {
    // The marker's modification time is taken as the time of that backup; null when the backup has
    // no marker.
    File configuration = new File(backupDirpath + backupName + CONFIGURATION_FILE_NAME);
    
    if(configuration.exists())
    {
      return new Date(configuration.lastModified());
    }
    
    return null;
  }
  
  @Override
  public int deleteBackup(String backupName)
  {
    File backupdir =new File(backupDirpath + backupName + "/");
    // 0 means deleted; 1 means FileUtils.deleteFile returned false.
    if(FileUtils.deleteFile(backupdir))
    {
      return 0;
    }
    return 1;
  }

  @Override
  public boolean deleteAllBackups()
  {
    File backupdir =new File(backupDirpath );
    // Removes the whole backup root, and with it every backup.
    return FileUtils.deleteFile(backupdir);
  }

}
