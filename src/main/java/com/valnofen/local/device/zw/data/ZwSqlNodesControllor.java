/*
 * Singleton controller for the ZwNodes table, with the same lifecycle as the devices controller.
 * ZwDeviceDB sets it once with the writable database, and recycle clears it. Cursor rows become
 * ZwSqlNodeInfoNode objects by reading the projection columns in order.
 */
package com.valnofen.local.device.zw.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnofen.sqlite.utils.DefaultDBControllor;

public class ZwSqlNodesControllor extends DefaultDBControllor<ZwSqlNodeInfoNode>{

	private static ZwSqlNodesControllor control;
	
	static synchronized void setInstance(SQLiteDatabase db){
		
		if(control == null){
			control = new ZwSqlNodesControllor(db);
			control.create();
		}
	}
	
	public static ZwSqlNodesControllor getInstance(){
		
		return control;
	}

	private ZwSqlNodesControllor(SQLiteDatabase db) {
		
		super(db, ZwSqlNodeInfoNode.TABLE_NAME);
		
		// createNode reads columns by position, so this order must match the setNodeInfos
		// parameters.
		setProjections(new String[]{
			ZwSqlNodeInfoNode.NODE_ID,
			ZwSqlNodeInfoNode.DEV_ID,
			ZwSqlNodeInfoNode.NODE_CMD_TYPE,
			ZwSqlNodeInfoNode.NODE_EP_SIZE,
			ZwSqlNodeInfoNode.CMD_CLSES,
			ZwSqlNodeInfoNode.MANU_INFO,
			ZwSqlNodeInfoNode.SPECIFICS			
		});
	}

	@Override
	public void create() {
		
	}

	@Override
	public void recycle() {
		
		control = null;
	}

	@Override
	public ZwSqlNodeInfoNode findLastNode() {
		
		// The last node is chosen by node_id.
		return findLastNode(ZwSqlNodeInfoNode.NODE_ID);
	}

	@Override
	protected ZwSqlNodeInfoNode createNode(Cursor cursor) {
		
		ZwSqlNodeInfoNode zwnd = new ZwSqlNodeInfoNode();
		
		int i = 0;
		// Four integer columns come first, then three blob columns: cmd_clses, manu_info,
		// specifics.
		zwnd.setNodeInfos(
				cursor.getInt(i++), 
				cursor.getInt(i++), 
				cursor.getInt(i++), 
				cursor.getInt(i++), 
				cursor.getBlob(i++), 
				cursor.getBlob(i++), 
				cursor.getBlob(i++));
		
		return zwnd;
	}

	@Override
	public int sqlCounts() {
		
		// Counts rows by the node_id column.
		return sqlCounts(null, ZwSqlNodeInfoNode.NODE_ID);
	}

}
