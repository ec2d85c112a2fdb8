/*
 * Models one endpoint of a remote zigbee device. It stores the endpoint's incoming and outgoing
 * cluster ids and creates a ZBBaseCommand handler for each cluster that
 * ZBBaseCommand.createBaseCommand recognizes. Received payloads are routed to the handler keyed by
 * cluster id. Outgoing commands are wrapped in a ZB_SREQSendData frame, addressed with the
 * parent's node id and this endpoint id, and dispatched through the parent device. setParent must
 * run before any send, request or binding call, because those dereference the parent; each cluster
 * list is filled only while it is still empty.
 */
package com.bralerex.devices.zb_devices;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.netcommand.zb.ZBBaseCommand;
import com.bralerex.netcommand.zb.ZBBasicCmds;
import com.bralerex.netcommand.zb.ZBElectrinicCmds;
import com.bralerex.serialCommand.zb.ZB_SREQSendData;

import java.util.HashMap;

public class ZBEndpoint
{
	//关于端点
	private byte mEndpointId; //endpoint id
	private ZB_RemoteDevice mParent;

	/** 设备可接受的命令*/
	private int[] mInClusers = new int[0];
	   
	/** 可解析的指记录Key：cluster_id, value 可解析的指令类型*/
	private HashMap<Integer, ZBBaseCommand> mCommands = new HashMap<>();

	/** 设备可发送的命令*/
	private int[] mOutClusters = new int[0];
	
	private boolean isGuardianStart;
	/** 在 inClusters 为空时定时重新请求端点命令，最多重试数次 */
	private Runnable mGuardian = new Runnable()
	{
		// Counts refresh attempts; it is reset at the start of every run.
		private int step = 0;
		@Override
		public void run()
		{
			step  = 0;
			do
			{
				try
				{
					Thread.sleep(SLEEP_TIME);
					// Checks every 300 ms. step++ > 3 is false for steps 0 to 3, so at most four
					// refresh requests go out before the loop breaks on the fifth check.
					if((mInClusers != null && mInClusers.length > 0) 
							|| step++ > 3)
					{
						break;
					}
					Log.v("zigbee", "ZBEndpoint>run");
					getParent().refreshEndpointCommand(mEndpointId);
				}
				catch (InterruptedException e){}
			}
			while(mInClusers == null || mInClusers.length == 0);
			// Cleared on every exit, whether clusters arrived or the retries ran out.
			isGuardianStart = false;
		}
		
	};
	private static final int SLEEP_TIME = 300;
	
	ZBEndpoint(byte Id)
	{
		this.mEndpointId = Id;
	}
	
	void setParent(ZB_RemoteDevice device)
	{
		// Only the first parent sticks; later calls keep the original owner.
		if(mParent == null)
		{
			mParent = device;
		}
	}
	
	public ZB_RemoteDevice getParent()
	{
		return this.mParent;
	}
	
	/**
	 * 将 endPoint 准备为初始化上报数据（提供命令与其下的命令相关联）
	 */
	void prepareEp()
	{
		for(ZBBaseCommand cmd : mCommands.values())
		{
			cmd.prepare(this);
		}
	}
	
	/**
	 * zigbee协议上的端点初始化过程，目前不做任何处理
	 * @param isInitDevice 是否为设备初始化
	 */
	void initEndpoint(boolean isInitDevice)
	{
	}
	
	/**
	 * 请求终端返回 器inClusters数据
	 */
	public void requestCommands()
	{
		Log.v("zigbee", "requestCommands");
		mParent.refreshEndpointCommand(mEndpointId);
	}
	
	public byte getEndpointId()
	{
		return mEndpointId;
	}

	public void sendNwtCommand(ZBBaseCommand command)
	{
		if(command == null)
		{
			return;
		}
		// The three send variants build the same frame and differ only in which parent dispatch
		// method they call.
		ZB_SREQSendData sCmd = ZB_SREQSendData.createSendDataCmd();
		sCmd.setZBNewworkCommand(mParent.getDeviceNodeId(), mEndpointId, command);
		mParent.sendSerialFrame(sCmd);
	}
	
	public void sendNwtCommandWithoutCheck(ZBBaseCommand command)
	{
		if(command == null)
		{
			return;
		}
		ZB_SREQSendData sCmd = ZB_SREQSendData.createSendDataCmd();
		sCmd.setZBNewworkCommand(mParent.getDeviceNodeId(), mEndpointId, command);
		mParent.sendSerialFrameWithoutCheckState(sCmd);
	}
	
	public void sendNwtCommandDirectly(ZBBaseCommand command)
	{
		if(command == null)
		{
			return;
		}
		ZB_SREQSendData sCmd = ZB_SREQSendData.createSendDataCmd();
		sCmd.setZBNewworkCommand(mParent.getDeviceNodeId(), mEndpointId, command);
		mParent.sendSerialFrameDirectly(sCmd);
	}

	/**
	 * 从给定的数据中还原出命令
	 * @param data 数据内容
	 * @param deviceId 设备ID
	 * @return 指令对象。无法还原时返回null
	 */
	ZBBaseCommand parserCommandData(byte[] data, int deviceId)
	{
		ZBBaseCommand result = null;
		if(data != null)
		{
			// The first two bytes carry the cluster id, so data must hold at least two bytes; a
			// cluster with no registered handler yields null without parsing.
			int cId = ByteUtils.getInteger(data[0], data[1]);
			result = getNetCommand(cId);
			if(result != null)
			{
				result.parser(cId, data, deviceId);
			}
		}
		return result;
	}

	/**
	 * 从给定的数据中还原出命令
	 * @param cId cluster Id
	 * @param data 数据内容
	 * @param deviceId 设备ID
	 * @return 指令对象。无法还原时返回null
	 */
	ZBBaseCommand parserIncomingMsgData(int cId, byte[] data, int deviceId)
	{
		ZBBaseCommand result = null;
		if(data != null)
		{
			result = getNetCommand(cId);
			if(result != null)
			{
				result.parserIncomingMsg(cId, data, deviceId);
			}
		}
		return result;
	}


	protected void setInClusers(byte[] inClusters)
	{
		// First delivery only. Once mInClusers holds entries, later lists are ignored, and the
		// else branch just re-requests the model identifier if the manufacturer type is still
		// unknown.
		if(inClusters != null && mInClusers.length == 0 && inClusters.length > 0)
		{
			
			mInClusers = getClusters(inClusters);
			//生成指令
			for(int clusterId : mInClusers)
			{
				ZBBaseCommand command = ZBBaseCommand.createBaseCommand(clusterId);
				if(command != null)
				{
					// Handlers are keyed by their own command id, which getNetCommand looks up
					// with the cluster id.
					mCommands.put(command.getCommandId(), command);
					
					/**
					 * 请求型号指令 (Basic cluster)
					 */
					if(command.getCommandId() == ZBBasicCmds.COMMAND_ID)
					{
						Log.e("zigbee", "requestModelIdentifier just asking");
							// The Basic cluster handler is switched into a model-identifier
							// request and sent directly, but only while the parent's manufacturer
							// type is still the unknown default.
							if(getParent().getManuType() == ZBManuDevice.ZBManuDeviceInfo.ZB_UNKNOW_DEV.mType)
							{
								//请求ZBManuType供应商信息
								((ZBBasicCmds)command).requestModelIdentifier();//转变为请求ModelIdentifier，供应商ID,终端ID的相关后续处理
								sendNwtCommandDirectly(command);
							}
					}
					
					//自动绑定-in 控制命令
					if(command.getCommandId() == ZBElectrinicCmds.COMMAND_ID)
					{
						// A ZBElectrinicCmds cluster triggers an immediate bind of this endpoint
						// for that cluster.
						mParent.bindDeviceAsControl(mEndpointId, null, clusterId);
					}
				}
			}
		}
		else
		{
			if(mInClusers.length > 0)
			{
				for(int clusterId : mInClusers)
				{
					ZBBaseCommand command = getNetCommand(clusterId);
					
					if(command != null && command.getCommandId() == ZBBasicCmds.COMMAND_ID)
					{
						if(getParent().getManuType() == ZBManuDevice.ZBManuDeviceInfo.ZB_UNKNOW_DEV.mType)
						{
							//请求ZBManuType供应商信息
							((ZBBasicCmds)command).requestModelIdentifier();//转变为请求ModelIdentifier，供应商ID,终端ID的相关后续处理
							sendNwtCommandDirectly(command);
						}
					}
				}
			}
		}
	}

	
	private int[] getClusters(byte[] inClusters)
	{
		// Each cluster id spans two bytes, so an odd trailing byte is dropped: 5 bytes give 2 ids,
		// built from indices 0,1 and 2,3.
		int[] dec = new int[inClusters.length >> 1];
		
		for(int i = 0; i < dec.length; i++)
		{
			dec[i] = ByteUtils.getInteger(inClusters[i << 1], inClusters[(i << 1) + 1]);
		}
		return dec;
	}

	/**
	 * 获取特定命令处理器 - 实际为指令处理策略
	 * @param cId cluster Id
	 * @return 指令对象或null
	 */
	public ZBBaseCommand getNetCommand(int cId)
	{
		return mCommands.get(cId);
	}



	protected void setOutClusers(byte[] outClusters, boolean isInitDevice)
	{
		// Same once-only rule as setInClusers; binding of every out cluster starts only when this
		// call is part of device initialisation.
		if(outClusters != null && mOutClusters.length == 0 && outClusters.length > 0)
		{
			mOutClusters = getClusters(outClusters);
			//生成指令
			for(int cluster:mOutClusters)
			{
				ZBBaseCommand command = ZBBaseCommand.createBaseCommand(cluster);
				if(command != null)
				{
					mCommands.put(command.getCommandId(), command);
				}
			}
			if(isInitDevice)
			{
				bindDeviceAsControl();
			}
		}
	}

	private boolean isHasCluster(int clusterId, int[] clusters)
	{
		boolean result = false;
		// A null list counts as having no clusters.
		if(clusters != null)
		{
			for(int cluster: clusters)
			{
				if(clusterId == cluster)
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public boolean isOutCluster(int clusterId)
	{
		return isHasCluster(clusterId, mOutClusters);
	}

	public boolean isInCluster(int clusterId)
	{
		return isHasCluster(clusterId, mInClusers);
	}

	public int[] getInCluesers()
	{
		// Returns the live array, not a copy.
		return mInClusers;
	}

	public int[] getOutClusters()
	{
		return mOutClusters;
	}

	public void bindDeviceAsControl()
	{
		if(mOutClusters != null && mOutClusters.length > 0)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						// Runs off the caller's thread: it waits 3 s, then binds each out cluster
						// 600 ms apart; an interruption just ends that wait early.
						Thread.sleep(3000);
					}
					catch (InterruptedException e)
					{

					}
					for(int cluster:mOutClusters)
					{
						mParent.bindDeviceAsControl(mEndpointId, null, cluster);
						try
						{
							Thread.sleep(600);
						}
						catch (InterruptedException e)
						{

						}
					}
				}
			}.start();
		}
	}
}
