/*
 * Routes security command traffic per node. It keeps a map from node id to security node, hands
 * each outgoing command to the node matching the command's id, and passes incoming commands of
 * class 0x98 to the matching node. All nodes share one nonce helper, created lazily on the first
 * createNode call, and the shared time node manager. initLayer should run before createNode,
 * because each new node is initialized with the stored parent.
 */
package com.valnofen.local.device.zw.cmdlayer.security;

import com.valnofen.datadealer.zw.serialplugs.ZwSerailPlugApplicationCommandHandler;
import com.valnofen.local.device.zw.ProtocolUtils;
import com.valnofen.local.device.zw.TimeNodeManager;
import com.valnofen.local.device.zw.ZwLocalDevice;
import com.valnofen.local.device.zw.ZwNodeInfo;
import com.valnofen.local.device.zw.ZwRemoteDevice;
import com.valnofen.local.device.zw.cmdlayer.IZwDealingLayer;
import com.valnofen.local.device.zw.cmdlayer.IZwSendingLayer;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;

import java.util.HashMap;

/**
 * This class is security command dealing or sending layer.
 * Mainly, do the security commands Sending and Receiving.
 * And Security node mangement is in this class.
 *
 */
public class ZwSecurityLayer implements IZwDealingLayer,IZwSendingLayer {
	
	/**
	 * Keyed by node id, so it holds at most one security node per id.
	 */
	private HashMap<Integer, ZwSecurityNode> mZwSecurityNodes;
	private TimeNodeManager mTimeNodeManager;
	private NonceHelper mNonceHelper;
	protected ZwLocalDevice mParent;
	
	public ZwSecurityLayer(){
		mZwSecurityNodes = new HashMap<Integer, ZwSecurityNode>();
		mTimeNodeManager = TimeNodeManager.getTimeNodeManager();
	}
	
	@Override
	public void create(){
		
	}

	@Override
	public void recycle() {
		// Checking the manager makes a second recycle call do nothing, since both fields are
		// cleared on the first call.
		if(mTimeNodeManager!=null){
			mTimeNodeManager.recycle();
			if(mNonceHelper!=null){
				mNonceHelper.recycle();
			}
			mTimeNodeManager = null;
			mNonceHelper = null;
		}
	}

	public synchronized void createNode(ZwNodeInfo node, ZwRemoteDevice sDevice, onKeySetListener listener) {
		ProtocolUtils.DEBUG("ZwSecurityLayer", "create Security node: " + node.nodeId());
		// Every node receives this same helper instance; it is created once, on first use.
		if(mNonceHelper==null){
			mNonceHelper = new NonceHelper();
			mNonceHelper.create();
		}
		// A repeat call for an existing id keeps the old node and ignores the new device and
		// listener.
		if (!mZwSecurityNodes.containsKey(node.nodeId())) {
			ZwSecurityNode sNode = new ZwSecurityNode(node.nodeId(), mNonceHelper, mTimeNodeManager);
			mZwSecurityNodes.put(node.nodeId(), sNode);
			sNode.setOnKeySetListener(listener);
			// Passes mParent as set by initLayer; if initLayer has not run yet, the node gets
			// null.
			sNode.initLayer(mParent);
			sNode.create();
			
			sNode.setSecurityDevice(sDevice);
		}
	}
	

	public synchronized void deleteNode(ZwNodeInfo node) {
		ProtocolUtils.DEBUG("ZwSecurityLayer", "delete Security node: " + node.nodeId());
		// Removing an id that is not in the map does nothing.
		mZwSecurityNodes.remove(node.nodeId());
	}
	
	private synchronized ZwSecurityNode findNodeByNodeId(int nodId){
		return mZwSecurityNodes.get(nodId);
	}
	@Override
	public synchronized boolean sendCommand(ZwBaseCmdControl command){
		ZwSecurityNode sNode = findNodeByNodeId(command.nodId());
		// Stays false when no security node exists for the command's node id.
		boolean isSended = false;
		if (sNode != null) {
			isSended = sNode.sendCommand(command);
		}
		
		return isSended;
	}

	@Override
	public synchronized void initLayer(ZwLocalDevice parent) {
		mParent = parent;		
	}
	
	@Override
	public boolean dealedCommand(byte commandHeadId, byte mth,
			ZwSerailPlugApplicationCommandHandler.ApplicationCommand command) {
		boolean isDealed = false;
		// Security command class (0x98)
		if((byte) 0x98 == commandHeadId){
			ZwSecurityNode sNode = findNodeByNodeId(command.nodId());
			if(sNode!=null){
				isDealed = sNode.dealedCommand(commandHeadId, mth, command);
			}
		}
		return isDealed;
	}
	
	/**
	 * This interface is used for Security node key set.
	 *
	 */
	public interface onKeySetListener {
		/**
		 * Called when the key set is OK.
		 * @param nodId
		 */
		public void onKeySetOK(int nodId);
		/**
		 * Called when the key set starts.
		 * @param nodId
		 */
		public void onKeySetStart(int nodId);
	}
}
