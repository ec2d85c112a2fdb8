/*
 * Holds commands for sleeping nodes until they wake. sendCommand queues a copy per node id, but
 * only for nodes registered through createNode. A wake-up notification then flushes that node's
 * queue to the parent device, bundled into multi-command frames when the node supports them, or
 * answers with a no-more-information command when nothing is queued. Either way, the node's remote
 * device plug is told of the wake-up. Each queue is locked on itself while it changes, so queueing
 * and flushing from different threads do not interleave.
 */
package com.valnofen.local.device.zw.cmdlayer;

import android.util.Log;

import com.valnofen.datadealer.zw.serialplugs.ZwSerailPlugApplicationCommandHandler;
import com.valnofen.local.device.zw.ProtocolUtils;
import com.valnofen.local.device.zw.ZwLocalDevice;
import com.valnofen.local.device.zw.ZwNodeInfo;
import com.valnofen.local.device.zw.ZwRemoteDevice;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.commands.ZwMultiCommandCtrl;
import com.valnofen.local.device.zw.commands.ZwWakeUpCmdCtrlV1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ZwWakeUpLayer implements IZwDealingLayer, IZwSendingLayer {
	
	protected ZwLocalDevice mParent;
	
	/**
	 * Per-node queues keyed by node id; a missing key means this layer refuses commands for that
	 * node.
	 */
	protected HashMap<Integer, List<ZwBaseCmdControl>> mCmdsMap;

	public ZwWakeUpLayer() {
		mCmdsMap = new HashMap<Integer, List<ZwBaseCmdControl>>();
	}
	
	@Override
	public void create() {
		ProtocolUtils.DEBUG("ZwWakeUpLayer", "create Wake Up Layer");
	}

	@Override
	public void recycle() {
		mCmdsMap.clear();
		ProtocolUtils.DEBUG("ZwWakeUpLayer", "recycle Wake Up Layer");
	}

	public synchronized void createNode(ZwNodeInfo node) {
		ProtocolUtils.DEBUG("ZwWakeUpLayer", "create Wake Up node: " + node.nodeId());
		// Keeps an existing queue, so commands already waiting survive a repeated create.
		if (!mCmdsMap.containsKey(node.nodeId())) {
			mCmdsMap.put(node.nodeId(), new LinkedList<ZwBaseCmdControl>());
		}		
	}
	
	public synchronized void deleteNode(ZwNodeInfo node) {
		ProtocolUtils.DEBUG("ZwWakeUpLayer", "delete Wake Up node: " + node.nodeId());
		mCmdsMap.remove(node.nodeId());
	}
	
	@Override
	public boolean sendCommand(ZwBaseCmdControl cmd) {
		Log.v("command for wake up " + cmd.toString(), "Dev's wakeup Log");
		boolean ret = false;
		// Returns false and queues nothing when the node was never created or has been deleted.
		LinkedList<ZwBaseCmdControl> cmds = (LinkedList<ZwBaseCmdControl>) mCmdsMap.get(cmd.nodId());
		if (cmds != null) {
			synchronized (cmds) {
				// drop a queued duplicate before queuing a copy
				cmds.remove(cmd);
				// Adding at the tail means a resent command goes out after everything queued
				// before it.
				cmds.add((ZwBaseCmdControl)cmd.clone());
				ret = true;
			}
		}
		
		return ret;
	}

	@Override
	public void initLayer(ZwLocalDevice parent) {
		mParent = parent;
	}
	
	public void sendNoMoreInformationCommand(int nodId) {
		ZwWakeUpCmdCtrlV1 wcmd = new ZwWakeUpCmdCtrlV1();
		wcmd.setNodeId(nodId);
		wcmd.setPacket(ZwWakeUpCmdCtrlV1.WAKE_UP_NO_MORE_INFORMATION);
		mParent.sendDeviceCommand(wcmd);
	}

	@Override
	public boolean dealedCommand(byte commandHeadId, byte mth,
			ZwSerailPlugApplicationCommandHandler.ApplicationCommand command) {
		boolean isDealed = false;
		// Wake up class (0x84), wake up notification (0x07)
		if(commandHeadId == ZwWakeUpCmdCtrlV1.COMMAND_ID && mth == ZwWakeUpCmdCtrlV1.WAKE_UP_NOTIFICATION){
			ProtocolUtils.DEBUG("ZwWakeUpLayer", "Notify node: " + command.nodId());
			List<ZwBaseCmdControl> cmds = mCmdsMap.get(command.nodId());
			
			if(cmds!=null&&cmds.size()!=0)
				Log.v("cmds.size=" + cmds.size(), "dev");
			else Log.v("cmds = null ", "dev");
			
			if (cmds != null && cmds.size() > 0) {
				List<ZwBaseCmdControl> scmds;
				// The queue is copied and emptied under its lock, so commands queued during the
				// sends wait for the next wake-up instead of being sent twice.
				synchronized (cmds) {
					scmds = new ArrayList<ZwBaseCmdControl>(cmds);
					cmds.clear();
				}
				// Bundling depends on the node's command type as recorded by the local device
				// singleton; createMultiCommandCtr returns a list of frames, each sent in order.
				if (ZwNodeInfo.hasMultiCmd(ZwLocalDevice.getZwLocalDevice().findNodeCmdType(command.nodId()))) {
					List<ZwMultiCommandCtrl> mcmds = ZwMultiCommandCtrl.createMultiCommandCtr(command.nodId(), scmds);
					for (ZwMultiCommandCtrl mcmd : mcmds) {
						Log.v("command send for wake up " + mcmd.toString(), "Dev's wake up Log");
						mParent.sendDeviceCommand(mcmd);
					}
				} else {
					for (ZwBaseCmdControl cmd : scmds) {
						mParent.sendDeviceCommand(cmd);
					}
				}				
			} else {
				// An empty or missing queue is still answered at once.
				this.sendNoMoreInformationCommand(command.nodId());
			}
			
			ZwRemoteDevice tmpZwRemoteDevice = ZwLocalDevice.getZwLocalDevice().findDeviceByNodeId(command.nodId());
			if (tmpZwRemoteDevice != null && tmpZwRemoteDevice.getRemoteDevicePlug() != null){
				tmpZwRemoteDevice.getRemoteDevicePlug().onWakeupNotification();
			}
			
			isDealed = true;
		}	
		return isDealed;
	}
}
