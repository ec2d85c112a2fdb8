/*
 * Generic base controller for tables that hold per-device data records whose value column type
 * varies. A subclass supplies an empty node and reads the value column. This class reads the three
 * integer columns and builds nodes from arguments. It also composes the WHERE clause for filtered
 * lookups.
 */
package com.valnofen.local.device.zw.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnofen.sqlite.utils.DefaultDBControllor;

import java.util.List;

public abstract class ZwSqlDevDataControllor<V, D extends ZwSqlDevDataNode<V>> extends DefaultDBControllor<D>{

	protected ZwSqlDevDataControllor(SQLiteDatabase db, String tableName) {
		super(db, tableName);
		
		setProjections(getProjections());
	}
	
	protected String[] getProjections(){
		return new String[]{
				ZwSqlDevDataNode.DEV_ID,
				ZwSqlDevDataNode.CMD_TYPE,
				ZwSqlDevDataNode.DATA_TYPE,
				ZwSqlDevDataNode.DATA_VALUE
		};
	}

	@Override
	public D findLastNode() {
		
		return findLastNode(ZwSqlDevDataNode.DEV_ID);
	}
	
	@Override
	protected D createNode(Cursor cursor){
		
		// Cursor indexes follow getProjections: 0 is dev_id, 1 is cmd_type, 2 is data_type and 3
		// is data_value.
		int i = 0;
		D node = createNode();
		node.setDevId(cursor.getInt(i++));
		node.setCmdType(cursor.getInt(i++));
		node.setDataType(cursor.getInt(i++));
		setNodeValue(node, cursor, i++);
		
		return node;
	}
	
	protected abstract void setNodeValue(D node, Cursor cursor, int index);
	
	protected abstract D createNode();
	
	public D addNode(int devId, int cmdType, int dataType, V value){
		
		D node = createNode();
		node.setDevId(devId);
		node.setCmdType(cmdType);
		node.setDataType(dataType);
		node.setDataValue(value);
		
		return addNode(node);
	}
	
	/**
	 * A cmdType or dataType of -1 and a null date each drop that filter. For example, devId 5,
	 * cmdType -1, dataType 2 and a null date give "dev_id = 5 AND data_type = 2", which is passed
	 * to findNodes.
	 */
	public List<D> findDataNodes(int devId, int cmdType, int dataType, String date){
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(ZwSqlDevDataNode.DEV_ID);
		sb.append(" = ");
		sb.append(devId);
		
		if(-1 != cmdType){
			
			sb.append(" AND ");
			sb.append(ZwSqlDevDataNode.CMD_TYPE);
			sb.append(" = ");
			sb.append(cmdType);
		}
		if(-1 != dataType){
			
			sb.append(" AND ");
			sb.append(ZwSqlDevDataNode.DATA_TYPE);
			sb.append(" = ");
			sb.append(dataType);
		}
		if(null != date){
			
			sb.append(" AND ");
			sb.append(ZwSqlDevDataNode.STORE_DATE);
			sb.append(" = ");
			sb.append("'");
			// escape quotes so the value stays a single SQL string literal
			sb.append(date.replace("'", "''"));
			sb.append("'");
		}
		
		return findNodes(sb.toString());
	}

	@Override
	public int sqlCounts() {
		
		// Counts every row with "*" and no selection.
		return sqlCounts(null, "*");
	}

}
