/*
 * Row model of the ZwDevice table that also persists itself. store, read and delete go through the
 * devices controller singleton and return false when it is null. deviceId is the autoincrement
 * key. createContentValues leaves it out, so SQLite assigns it on insert, and store copies the
 * returned node back into this object. getNodeInfo follows dev_id into the node table.
 */
package com.valnofen.local.device.zw.data;

import android.content.ContentValues;

import com.valnofen.local.device.IDeviceInfo;
import com.valnofen.local.device.zw.ISqlDataStorer;
import com.valnofen.sqlite.utils.ISqlNode;
import com.valnofen.sqlite.utils.SqlTableCreater;

public class ZwSqlDevInfoNode implements ISqlNode, ISqlDataStorer{
	
	public static final String TABLE_NAME = "ZwDevice";
	public static final String DEVICE_ID = "device_id";
	public static final String DEVICE_STATUS = "dev_status";
	public static final String DEVICE_SPECIFIC_TYPE = "dev_specific_type";
	
	/**
	 * store compares this to IDeviceInfo.DEVICE_ID_NULL to choose between insert and update.
	 */
	private int deviceId = 0;
	private int specific;
	private int devStatus;
	
	static String newTableString(){
		
		SqlTableCreater tc = new SqlTableCreater();
		tc.startCreateTable(TABLE_NAME);
		tc.addItem(DEVICE_ID, " INTEGER ", " PRIMARY KEY  AUTOINCREMENT ");
		tc.addItem(DEVICE_STATUS, " INTEGER ", " NOT NULL  DEFAULT (0)");
		tc.addItem(DEVICE_SPECIFIC_TYPE, " INTEGER ", " NOT NULL  DEFAULT (0)");
		
		return tc.createTable();
	}

	@Override
	public String selectCondition() {
		
		// For example, deviceId 7 gives "device_id = 7".
		return DEVICE_ID+" = "+deviceId;
	}

	@Override
	public String order() {
		
		return DEVICE_ID;
	}

	@Override
	public ContentValues createContentValues() {
		
		ContentValues values = new ContentValues();
		// device_id is not put, so inserts let the AUTOINCREMENT key assign it.
		values.put(DEVICE_STATUS, devStatus);
		values.put(DEVICE_SPECIFIC_TYPE, specific);
		
		return values;
	}
	
	public void setDeviceInfos(ZwSqlDevInfoNode info){
		
		// Copies all three fields from another node, including its id.
		setDeviceInfos(info.deviceId, info.specific, info.devStatus);
	}
	
	public void setDeviceInfos(int deviceId, int specific, int deviceStatus){

		this.deviceId = deviceId;
		this.specific = specific;
		this.devStatus = deviceStatus;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getSpecific() {
		return specific;
	}

	public void setSpecific(int specific) {
		this.specific = specific;
	}

	public int getDevStatus() {
		return devStatus;
	}

	public void setDevStatus(int devStatus) {
		this.devStatus = devStatus;
	}

	@Override
	public boolean store() {
		
		ZwSqlDevicesControllor sdc = ZwSqlDevicesControllor.getInstance();
		if(sdc != null){
			
			// An id other than DEVICE_ID_NULL means an update; success is a non-null result.
			if(deviceId != IDeviceInfo.DEVICE_ID_NULL){
				
				return sdc.updateNode(this) != null;
			}
			
			// The node returned by addNode is copied into this object, so this object takes the id
			// it carries.
			ZwSqlDevInfoNode node = sdc.addNode(this);
			if(node != null){
				
				setDeviceInfos(node);
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean read() {
		
		ZwSqlDevicesControllor sdc = ZwSqlDevicesControllor.getInstance();
		// read needs a known id, because the lookup uses selectCondition.
		if(sdc != null && deviceId != IDeviceInfo.DEVICE_ID_NULL){
			
			ZwSqlDevInfoNode n = sdc.findNode(selectCondition());
			if(n != null){
				
				setDeviceInfos(n);
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean equals(Object o){
		
		// The same reference is equal. Otherwise only deviceId is compared, against another info
		// node or an Integer; for example, a node with id 3 equals Integer 3.
		if(!super.equals(o)){
			
			if(o instanceof ZwSqlDevInfoNode){
				
				return ((ZwSqlDevInfoNode)o).deviceId == deviceId;
			}else if(o instanceof Integer){
				
				return deviceId == (Integer)o;
			}else {
				
				return false;
			}
		}
		
		return true;
	}

	@Override
	public boolean delete() {
		
		ZwSqlDevicesControllor sdc = ZwSqlDevicesControllor.getInstance();
		if(sdc != null){
			
			return sdc.removeNode(this);
		}
		return false;
	}
	
	public ZwSqlNodeInfoNode getNodeInfo(){
		
		ZwSqlNodesControllor snc = ZwSqlNodesControllor.getInstance();
		if(snc != null){
			
			// Looks up the node row whose dev_id matches this device's id; returns null when the
			// controller is absent.
			return snc.findNode(ZwSqlNodeInfoNode.DEV_ID+" = "+deviceId);
		}
		return null;
	}

}
