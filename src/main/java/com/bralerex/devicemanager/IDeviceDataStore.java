package com.bralerex.devicemanager;

import java.io.File;
import java.util.Date;

/**
 * 设备数据存储类
 * 
 */
public interface IDeviceDataStore {

	/**
	 * 删除成功
	 */
	int DELETE_SUCCEED = 0;
	/**
	 * 删除失败
	 */
	int DELETE_FAILED = 1;
	/**
	 * 备份成功
	 */
	int BACKUP_SUCCEED = 0;
	/**
	 * 备份失败
	 */
		int BACKUP_FAILED = 1;

	void update();

	/**
	 * 存储设备
	 * 
	 * @param deviceData
	 * @return
	 */
	boolean storeDevice(int deviceType, int deviceDsc, byte[] deviceData);
	
	/**
	 * 删除设备
	 */
	boolean deleteDevice(int deviceType, int deviceDsc);

	/**
	 * 获取存储的设备
	 * 
	 * @return
	 */
	byte[] readDevice(int deviceType, int deviceDsc);

	/**
	 * 存储设备指令
	 */
	void storeDeviceNetCommand(int deviceType, int deviceDsc, int comandDsc,
			int methodDsc, byte[] cmdData);

	/**
	 * 获取存储的设备指令
	 */
	byte[] readDeviceNetCommand(int deviceType, int deviceDsc, int comandDsc,
			int methodDsc);
	//	*******************存储与恢复使用
	 /**
	  * 获取上次备份时间
	  * @param backupDirName 
	  * 备份名称
	  */
	 Date getLastStoreDate(String backupDirName);
	
	/**
	 * 获取备份路径
	 */
	String getBackupDirPath();
	
	/**
	 * 获取数据库路径
	 */
	String getDatabaseDirPath();
	
	/**
	 * 获取SharedPreference
	 * @return
	 */
	String getSharedPreferencePath();
	/**
	 * 获取可备份文件
	 * @return
	 */
	File[] getRestoreFiles();
	/**
	 * 备份
	 *  @return
	 */
	boolean devicesDataBackup(String oldBackupDirName);
	/**
	 * 读取备份
	 * @return
	 */
	int restoreFromBackup(String backupDirName);
	
	/**
	 * 删除备份
	 * @return
	 */
	
	int deleteBackup(String backupDirName);

	
	/**
	 * 删除所有备份
	 */
	boolean deleteAllBackups();
}
