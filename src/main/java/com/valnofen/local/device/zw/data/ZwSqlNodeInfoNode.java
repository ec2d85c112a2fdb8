/*
 * Row model of the ZwNodes table: one row per node, keyed by a unique node_id. Each row can link
 * to a ZwDevice row through dev_id and carries three byte-array blobs. store, read and delete go
 * through the nodes controller singleton and return false when it is null. createContentValues
 * skips null arrays, so those columns keep their NULL default. equals compares by nodeId.
 */
package com.valnofen.local.device.zw.data;

import android.content.ContentValues;

import com.valnofen.local.device.zw.ISqlDataStorer;
import com.valnofen.local.device.zw.ProtocolUtils;
import com.valnofen.sqlite.utils.ISqlNode;
import com.valnofen.sqlite.utils.SqlTableCreater;

public class ZwSqlNodeInfoNode implements ISqlNode, ISqlDataStorer{
	
	public static final String TABLE_NAME = "ZwNodes";
	public static final String NODE_ID = "node_id";
	public static final String DEV_ID = "dev_id";
	public static final String NODE_CMD_TYPE = "cmd_type";
	public static final String NODE_EP_SIZE = "ep_size";
	public static final String CMD_CLSES = "cmd_clses";
	public static final String MANU_INFO = "manu_info";
	public static final String SPECIFICS = "specifics";
	
	private int nodeId;
	private int devId;
	private int nodeCmdType;
	private int epSize;
	private byte[] cmdclses;
	private byte[] manuInfo;
	private byte[] specifics;
	
	static String newTableString(){
		
		SqlTableCreater tc = new SqlTableCreater();
		tc.startCreateTable(TABLE_NAME);
		// A second row with the same node_id is rejected by the UNIQUE constraint.
		tc.addItem(NODE_ID, " INTEGER ", " NOT NULL ", " UNIQUE ");
		// dev_id defaults to NULL, so a node can exist without a device row.
		tc.addItem(DEV_ID, " INTEGER ", " DEFAULT ", " NULL ");
		tc.addItem(NODE_CMD_TYPE, " INTEGER ", " DEFAULT (0)");
		tc.addItem(NODE_EP_SIZE, " INTEGER ", " DEFAULT (0)");
		tc.addItem(CMD_CLSES, " BLOB ", " DEFAULT ", " NULL ");
		tc.addItem(MANU_INFO, " BLOB ", " DEFAULT ", " NULL ");
		tc.addItem(SPECIFICS, " BLOB ", " DEFAULT ", " NULL ");
		// Same foreign key rule as the data tables: dev_id refers to device_id in ZwDevice, and
		// updates cascade.
		tc.addForiegnKey(DEV_ID, ZwSqlDevInfoNode.TABLE_NAME, ZwSqlDevInfoNode.DEVICE_ID, " ON DELETE ", " SET DEFAULT ", " ON UPDATE ", " CASCADE ");
		
		return tc.createTable();
	}
	
	public void setNodeInfos(ZwSqlNodeInfoNode node){
		
		ProtocolUtils.DEBUG("ZwSqlNodeInfoNode", "setNodeInfos----nodeId: "+node.nodeId);
		
		// The arrays are shared by reference with the source node, not copied.
		setNodeInfos(node.nodeId, node.devId, node.nodeCmdType, node.epSize, node.cmdclses, node.manuInfo, node.specifics);
	}
	
	public void setNodeInfos(int nodeId, int devId, int nodeType, int epSize, byte[] cmdClses, byte[] manInfo, byte[] specifics){
		
		this.nodeId = nodeId;
		this.devId = devId;
		this.nodeCmdType = nodeType;
		this.epSize = epSize;
		// The caller's arrays are kept as given, so later changes to them show through the getters
		// and in the next createContentValues.
		this.cmdclses = cmdClses;
		this.manuInfo = manInfo;
		this.specifics = specifics;
	}
	
	public int getDevId() {
		return devId;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
	
	public int getNodeCmdType() {
		return nodeCmdType;
	}

	public void setNodeCmdType(int cmdType) {
		this.nodeCmdType = cmdType;
	}

	public int getEpSize() {
		return epSize;
	}

	public void setEpSize(int epSize) {
		this.epSize = epSize;
	}

	public byte[] getCmdclses() {
		return cmdclses;
	}

	public void setCmdclses(byte[] cmdclses) {
		this.cmdclses = cmdclses;
	}

	public byte[] getManuInfo() {
		return manuInfo;
	}

	public void setManuInfo(byte[] manuInfo) {
		this.manuInfo = manuInfo;
	}

	public byte[] getSpecifics() {
		return specifics;
	}

	public void setSpecifics(byte[] specifics) {
		this.specifics = specifics;
	}

	@Override
	public boolean store() {
		
		ZwSqlNodesControllor snc = ZwSqlNodesControllor.getInstance();
		// store only inserts. It returns true when addNode gives back a non-null node.
		if(snc != null && snc.addNode(this) != null){
			
			return true;
		}
		
		return false;
	}

	@Override
	public boolean read() {
		
		ZwSqlNodesControllor snc = ZwSqlNodesControllor.getInstance();
		if(snc != null){
			
			// Only nodeId is used for the lookup; on success every field, including the arrays, is
			// replaced by the row's values.
			ZwSqlNodeInfoNode nd = snc.findNode(selectCondition());
			if(nd != null){
				
				setNodeInfos(nd);
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean delete() {
		
		ZwSqlNodesControllor snc = ZwSqlNodesControllor.getInstance();
		if(snc != null){
			
			return snc.removeNode(this);
		}
		
		return false;
	}

	@Override
	public String selectCondition() {
		
		return NODE_ID+" = "+nodeId;
	}

	@Override
	public String order() {
		
		// Rows are ordered by dev_id, so nodes of the same device come together.
		return DEV_ID;
	}

	@Override
	public ContentValues createContentValues() {
		
		ContentValues values = new ContentValues();
		// node_id is written explicitly, unlike the device table's key, which SQLite assigns.
		values.put(NODE_ID, nodeId);
		values.put(DEV_ID, devId);
		values.put(NODE_CMD_TYPE, nodeCmdType);
		values.put(NODE_EP_SIZE, epSize);
		// A null array is left out, so on insert that column takes its NULL default.
		if(cmdclses != null){
			
			values.put(CMD_CLSES, cmdclses);
		}
		if(specifics != null){
			
			values.put(SPECIFICS, specifics);
		}
		if(manuInfo != null){
			
			values.put(MANU_INFO, manuInfo);
		}
		
		return values;
	}
	
	@Override
	public boolean equals(Object o){
		
		// The same reference is equal. Otherwise only nodeId is compared; for example, a node with
		// nodeId 12 equals Integer 12.
		if(!super.equals(o)){
			
			if(o instanceof ZwSqlNodeInfoNode){
				
				return ((ZwSqlNodeInfoNode)o).nodeId == nodeId;
			}else if(o instanceof Integer){
				
				return nodeId == (Integer)o;
			}else{
				
				return false;
			}
		}
		
		return true;
	}

}
