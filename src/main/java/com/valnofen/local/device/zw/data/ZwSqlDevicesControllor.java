/*
 * Singleton controller for the ZwDevice table, and the store for ZwRemoteDevice objects.
 * ZwDeviceDB calls setInstance with its writable database. getInstance returns null before that
 * call and after recycle. Rows become ZwSqlDevInfoNode objects by reading the projection columns
 * in order.
 */
package com.valnofen.local.device.zw.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnofen.local.device.zw.IStore;
import com.valnofen.local.device.zw.ZwRemoteDevice;
import com.valnofen.sqlite.utils.DefaultDBControllor;

import java.util.ArrayList;
import java.util.List;

public class ZwSqlDevicesControllor extends DefaultDBControllor<ZwSqlDevInfoNode> implements IStore<ZwRemoteDevice>{

	private static ZwSqlDevicesControllor control;
	
	static synchronized void setInstance(SQLiteDatabase db){
		
		// Later calls are ignored, so the first database handle stays in use until recycle.
		if(control == null){
			control = new ZwSqlDevicesControllor(db);
			control.create();
		}
	}
	
	public static ZwSqlDevicesControllor getInstance(){
		
		return control;
	}

	private ZwSqlDevicesControllor(SQLiteDatabase db) {
		super(db, ZwSqlDevInfoNode.TABLE_NAME);
		
		setProjections(new String[]{
				ZwSqlDevInfoNode.DEVICE_ID,
				ZwSqlDevInfoNode.DEVICE_SPECIFIC_TYPE, 
				ZwSqlDevInfoNode.DEVICE_STATUS
		});
	}

	@Override
	public void create() {
		
	}

	@Override
	public void recycle() {
		
		// Only the static reference is cleared; the database is closed by ZwDeviceDB.
		control = null;
	}

	@Override
	public ZwSqlDevInfoNode findLastNode() {
		
		return findLastNode(ZwSqlDevInfoNode.DEVICE_ID);
	}

	@Override
	protected ZwSqlDevInfoNode createNode(Cursor cursor) {
		
		ZwSqlDevInfoNode zdi = new ZwSqlDevInfoNode();
		
		int i = 0;
		// Columns arrive as device_id, dev_specific_type, dev_status, which matches the parameter
		// order of setDeviceInfos.
		zdi.setDeviceInfos(
				cursor.getInt(i++),
				cursor.getInt(i++), 
				cursor.getInt(i++));
		
		return zdi;
	}

	@Override
	public int sqlCounts() {
		
		return sqlCounts(null, ZwSqlDevInfoNode.DEVICE_ID);
	}

	@Override
	public boolean storeToStore(ZwRemoteDevice zwdev) {
		
		// Delegates to the device's info node, which reaches this controller again through
		// getInstance.
		return zwdev.getDeviceInfo().store();
	}

	@Override
	public boolean throwFromStore(ZwRemoteDevice zwdev) {
		
		return zwdev.getDeviceInfo().delete();
	}

	@Override
	public List<ZwRemoteDevice> getAllFromStore() {
		
		// Builds one ZwRemoteDevice per stored row; the list is sized to the row count.
		List<ZwSqlDevInfoNode> nodes = findAllNodes();
		List<ZwRemoteDevice> remotes = new ArrayList<ZwRemoteDevice>(nodes.size());
		for (ZwSqlDevInfoNode n : nodes) {
			remotes.add(new ZwRemoteDevice(n));
		}
		
		return remotes;
	}
	
}
