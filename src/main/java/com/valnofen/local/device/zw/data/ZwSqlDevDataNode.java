/*
 * Abstract row model for per-device data tables: three integer keys plus a value of type V. The
 * timestamp column is filled by the database default. newTableString builds the CREATE statement
 * from a subclass's table name and value SQL type. createContentValues writes the integers and
 * lets the subclass add the value.
 */
package com.valnofen.local.device.zw.data;

import android.content.ContentValues;

import com.valnofen.sqlite.utils.ISqlNode;
import com.valnofen.sqlite.utils.SqlTableCreater;

public abstract class ZwSqlDevDataNode<V> implements ISqlNode{
	
	public static final String DEV_ID = "dev_id";
	public static final String CMD_TYPE = "cmd_type";
	public static final String DATA_TYPE = "data_type";
	public static final String DATA_VALUE = "data_value";
	/**
	 * Column name used for the stored timestamp; findDataNodes compares it to a quoted date
	 * string.
	 */
	public static final String STORE_DATE = "timeMills";

	protected int devId;
	protected int cmdType;
	protected int dataType;
	protected V dataValue;
	
	protected ZwSqlDevDataNode() {}
	
	protected static String newTableString(String tableTitle, String valueType){
		
		SqlTableCreater tc = new SqlTableCreater();
		tc.startCreateTable(tableTitle);
		tc.addItem(DEV_ID, " INTEGER ", " NOT NULL ");
		tc.addItem(CMD_TYPE, " INTEGER ", " NOT NULL ");
		tc.addItem(DATA_TYPE, " INTEGER ", " NOT NULL ");
		tc.addItem(DATA_VALUE, valueType, " NOT NULL ");
		// createContentValues never writes this column, so each insert takes the local time from
		// datetime('now','localtime').
		tc.addItem(STORE_DATE, " TimeStamp ", " NOT NULL ", " DEFAULT ", " (datetime('now','localtime')) ");
		// Each data row's dev_id refers to device_id in the ZwDevice table; updates to that id
		// cascade.
		tc.addForiegnKey(DEV_ID, ZwSqlDevInfoNode.TABLE_NAME, ZwSqlDevInfoNode.DEVICE_ID, " ON DELETE ", " SET DEFAULT ", " ON UPDATE ", " CASCADE ");
		
		return tc.createTable();
	}

	@Override
	public String selectCondition() {
		
		// Data rows have no single key column, so no per-row condition is given.
		return null;
	}

	@Override
	public String order() {
		
		return DEV_ID;
	}

	@Override
	public ContentValues createContentValues() {
		
		ContentValues values = new ContentValues();
		values.put(DEV_ID, devId);
		values.put(CMD_TYPE, cmdType);
		values.put(DATA_TYPE, dataType);
		
		// The subclass must put DATA_VALUE here, because that column is NOT NULL and has no
		// default.
		onCreateContentValues(values);
		
		return values;
	}
	
	protected abstract void onCreateContentValues(ContentValues values);
	
	public void setInfo(int devId, int cmdType, int dataType, V value){
		
		this.devId = devId;
		this.cmdType = cmdType;
		this.dataType = dataType;
		this.dataValue = value;
	}

	public int getDevId() {
		return devId;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}

	public int getCmdType() {
		return cmdType;
	}

	public void setCmdType(int cmdType) {
		this.cmdType = cmdType;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public V getDataValue() {
		return dataValue;
	}

	public void setDataValue(V dataValue) {
		this.dataValue = dataValue;
	}
	
}
