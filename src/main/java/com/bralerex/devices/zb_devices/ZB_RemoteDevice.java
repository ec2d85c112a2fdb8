/*
 * Models one Zigbee node reached through the serial link. Discovery runs as a chain: connect sends
 * a node-descriptor request, its response triggers an active-endpoint request, that response
 * creates the endpoints and marks the device ready, and each endpoint's simple-descriptor response
 * loads its clusters. dealingSOFSerialFrame routes every incoming frame to these handlers by
 * command type. The device record (addresses, manufacturer code, type, endpoint ids) and one
 * cluster record per endpoint go to mDeviceDataStore, so prepare can rebuild endpoints without
 * radio traffic. Registered listeners get callbacks for connection, endpoint and bind events from
 * snapshots of the listener set.
 */
package com.bralerex.devices.zb_devices;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.DeviceInfo;
import com.bralerex.devicemanager.LocalDevice;
import com.bralerex.devicemanager.LocalDeviceListener;
import com.bralerex.devicemanager.RemoteDevice;
import com.bralerex.devicemanager.SOFSerialFrame;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;
import com.bralerex.netcommand.zb.ZBBaseCommand;
import com.bralerex.netcommand.zb.ZBBasicCmds;
import com.bralerex.serialCommand.zb.ZB_AREQActiveEPCommand;
import com.bralerex.serialCommand.zb.ZB_AREQDeviceBind;
import com.bralerex.serialCommand.zb.ZB_AREQEndDeviceAnnceInd;
import com.bralerex.serialCommand.zb.ZB_AREQEndDeviceBind;
import com.bralerex.serialCommand.zb.ZB_AREQIncomingMsg;
import com.bralerex.serialCommand.zb.ZB_AREQNodeDesc;
import com.bralerex.serialCommand.zb.ZB_AREQRecivedData;
import com.bralerex.serialCommand.zb.ZB_AREQSimpleDesc;
import com.bralerex.serialCommand.zb.ZB_SREQActiveEPCommand;
import com.bralerex.serialCommand.zb.ZB_SREQNodeDesc;
import com.bralerex.serialCommand.zb.ZB_SREQSendData;
import com.bralerex.serialCommand.zb.ZB_SREQSimpleDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ZB_RemoteDevice extends RemoteDevice
{
	/**
	 * Compared against the profile id in a simple-descriptor response; 0x0104 is the Zigbee Home
	 * Automation profile.
	 */
	public static int PROFILE_ID_ZHA = 0x0104;
	
	/**
	 * Becomes true once setManuType has created a manufacturer device object; nothing in this
	 * class resets it.
	 */
	boolean isSetManuTypeSuccess = false;
	
	private String tag = "zigbee";
	
	/**
	 * The node id becomes this device's key in the data store and the base of every endpoint's
	 * key.
	 */
	public static ZB_RemoteDevice createZBRemoteDevice(int nodeId)
	{
		return new ZB_RemoteDevice(nodeId);
	}
	
	/**
	 * The default name is built from the node id, so node 7 is named "ZB 7".
	 */
	protected ZB_RemoteDevice(int nodeId)
	{
		super(DEVICE_TYPE_NORMAL_ZB,nodeId);
		setDeviceType(DEVICE_TYPE_NORMAL_ZB);
		mDeviceInfo.setDeviceName("ZB "+nodeId);
	}
	
	
	/**
	 * Only updates the in-memory info; nothing is persisted here.
	 */
	protected void setDeviceInfo(int NWKAddr,long IEEEAddr)
	{
		Log.v(tag, "ZB_RemoteDevice>setDeviceInfo nwkaddr="+NWKAddr + " ieee=" + IEEEAddr);
		mDeviceInfo.setNwkAddr(NWKAddr);
		mDeviceInfo.setIEEEAddr(IEEEAddr);
	}
	
	/**
	 * Restores only while no endpoint ids are known, so a device already discovered or restored
	 * skips the store. Endpoint records are read only after the device record succeeds, because
	 * restoreEpsFromDataStore walks the ids that record supplies.
	 */
	@Override
	protected void prepare()
	{
		Log.v(tag, "ZB_RemoteDevice>prepare");
		if(getEndPointIds() == null)
		{
			boolean isSuccess = restoreDataFromDataStore();
			if(isSuccess)
			{
				isSuccess = restoreEpsFromDataStore();
				if(isSuccess)
				{
					onPrepareDevice();
				}
			}
		}
	}
	public int getNwkAddr()
	{
		return mDeviceInfo.getNwkAddr();
	}	

	/**
	 * A device that is not ready starts the discovery chain with a node-descriptor request. In any
	 * other state, listeners are told onConnected at once.
	 */
	@Override
	public void connect()
	{
		if(getDeviceState() == DEVICE_STATE_NOTREADY)
		{
			requestNodeDesc();
		}
		else
		{
			ArrayList<ZBRemoteDeviceListener> listeners = getZBRemoteDeviceListeners();
			if(mRemoteListeners.size() > 0)
			{
				for(ZBRemoteDeviceListener l:listeners)
				{
					l.onConnected();
				}
			}
		}
	}
	/**
	 * Second discovery step, sent from the node-descriptor branch of dealingSOFSerialFrame and
	 * addressed by the current network address.
	 */
	private void requestActiveEP()
	{
		ZB_SREQActiveEPCommand command = new ZB_SREQActiveEPCommand();
		command.setCommandContent(getDeviceNodeId(), mDeviceInfo.getNwkAddr());
		sendSerialFrameWithoutCheckState(command);
	}
	/**
	 * First discovery step; its reply arrives as a node-descriptor frame in dealingSOFSerialFrame.
	 */
	private void requestNodeDesc()
	{
		ZB_SREQNodeDesc command = new ZB_SREQNodeDesc();
		command.setCommand(getDeviceNodeId(), mDeviceInfo.getNwkAddr());
		sendSerialFrameWithoutCheckState(command);
	}
	
	/**
	 * Returns true as soon as a store and endpoint ids exist, whatever the individual results. An
	 * endpoint with no stored record is re-queried with a simple-descriptor request instead, and
	 * its clusters arrive later through dealingZBAREQSimpleDesc.
	 */
	public boolean restoreEpsFromDataStore()
	{
		Log.v("zigbee", "restoreEpsFromDataStore");
		boolean isSuccess = false;
		if(mDeviceDataStore != null && mEndPointIds != null)
		{
			isSuccess = true;
			for(byte id:mEndPointIds)
			{
				boolean isSuccess2 = restoreEpFromDataStore(id);
				if(!isSuccess2)
				{
					refreshEndpointCommand(id);
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Reads the record written by storeEpToDataStore: byte 0 is the in-cluster byte count, byte 1
	 * the out-cluster byte count, then the raw cluster bytes. Example: record 04 02 followed by
	 * six bytes gives four in bytes (two clusters) and two out bytes (one cluster). Returns true
	 * whenever a record exists, even if the endpoint was already present and left unchanged.
	 */
	public boolean restoreEpFromDataStore(byte epId)
	{
		boolean isSuccess = false;
		int deviceType = getDeviceNormalType();
		int deviceNodeId = getEpDeviceNodeId(epId);
		
		byte[] data = mDeviceDataStore.readDevice(deviceType, deviceNodeId);
		if(data != null)
		{
			ZBEndpoint ep = new ZBEndpoint(epId);
			if(ep != null)
			{
				int index = 0;
				// Counts are read unsigned, so byte counts up to 255 are accepted.
				int inLength = ByteUtils.getInteger(data[index++]);
				int outLength = ByteUtils.getInteger(data[index++]);
				
				byte[] inClusters = new byte[inLength];
				byte[] outClusters = new byte[outLength];
				
				System.arraycopy(data, index, inClusters, 0, inLength);
				index += inLength;
				System.arraycopy(data, index, outClusters, 0, outLength);
				
				// Clusters are applied and listeners notified only for a newly added endpoint; an
				// id already in mEndpoints keeps its current object. Here setOutClusers gets
				// false, whereas a live response passes true.
				if(addEndpoint(ep))
				{
					ep.setInClusers(inClusters);
					ep.setOutClusers(outClusters, false);
					ep.prepareEp();
					
					ArrayList<ZBRemoteDeviceListener> listeners = getZBRemoteDeviceListeners();
					if(mRemoteListeners.size() > 0)
					{
						for(ZBRemoteDeviceListener l:listeners)
						{
							l.onEndpointAdded(ep);
						}
					}
				}
			}
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Synchronized because endpoints are added both from frame handling and from the Timer threads
	 * in setEndPoints. A duplicate id returns false and leaves the existing endpoint and its
	 * parent link untouched.
	 */
	private synchronized boolean addEndpoint(ZBEndpoint ep)
	{
		boolean rst = false;
		if(!mEndpoints.containsKey(ep.getEndpointId()))
		{
			mEndpoints.put(ep.getEndpointId(), ep);
			ep.setParent(this);
			rst = true;
		}
		return rst;
	}
	
	/**
	 * Writes two count bytes, then two bytes per cluster, in clusters first. The counts are byte
	 * lengths, not cluster counts: three in clusters and one out cluster give a 10-byte record
	 * starting 6, 2. Returns false when there is no store.
	 */
	public boolean storeEpToDataStore(ZBEndpoint ep)
	{
		boolean rst = false;
		if(mDeviceDataStore != null)
		{
			int deviceType = getDeviceNormalType();
			int deviceNodeId = getEpDeviceNodeId(ep.getEndpointId());
			int[] inClusters = ep.getInCluesers();
			int[] outClusters = ep.getOutClusters();
			byte[] data = new byte[2 + ((inClusters.length + outClusters.length) << 1)];
			
			int index = 0;
			data[index++] = ByteUtils.getByte(inClusters.length << 1);
			data[index++] = ByteUtils.getByte(outClusters.length << 1);
			
			for(int cluster:inClusters)
			{
				// Two bytes are kept per cluster; restoreEpFromDataStore hands these bytes back to
				// setInClusers unchanged.
				System.arraycopy(ByteUtils.getBytes(cluster), 0, data, index, 2);
				index += 2;
			}
			for(int cluster:outClusters)
			{
				System.arraycopy(ByteUtils.getBytes(cluster), 0, data, index, 2);
				index += 2;
			}
			
			rst = mDeviceDataStore.storeDevice(deviceType, deviceNodeId, data);
		}
		return rst;
	}
	
	/**
	 * Builds a separate store key per endpoint, with the node id in the upper bits and the
	 * unsigned endpoint id in the low 16. Example: node 5, endpoint 1 gives 0x50001 (327681);
	 * endpoint byte 0xF2 counts as 242, not -14.
	 */
	private int getEpDeviceNodeId(byte epId)
	{
		return (getDeviceNodeId() << 16) | ByteUtils.getInteger(epId);
	}
	
	/**
	 * Returns true when there is no store, so callers see no failure in that case.
	 */
	public boolean deleteEpFromDataStore(byte epId)
	{
		boolean rst = true;
		if(mDeviceDataStore !=  null)
		{
			int deviceType = getDeviceNormalType();
			int deviceNodeId = getEpDeviceNodeId(epId);
			rst = mDeviceDataStore.deleteDevice(deviceType, deviceNodeId);
		}
		return rst;
	}
	/**
	 * Endpoint records are removed first, and their results are ignored; only the device record's
	 * deletion decides the return value. With no store or no known ids, nothing is deleted and
	 * true is returned.
	 */
	public boolean deleteDeviceFromDataStore()
	{
		boolean rst = true;
		if(mDeviceDataStore != null && mEndPointIds != null)
		{
			//now to delete all eps from datastore
			for(byte epId:mEndPointIds)
			{
				deleteEpFromDataStore(epId);
			}
			//delete device
			rst = mDeviceDataStore.deleteDevice(getDeviceNormalType(), getDeviceNodeId());
		}
		return rst;
	}
	public long getIEEEAddr()
	{
		return mDeviceInfo.getIEEEAddr();
	}
	/*
	 * nwkaddr:4bytes/ieee:8bytes/manucode:4bytes/type:4bytes/epids:N bytes.
	 */
	@Override
	public boolean storeDeviceToDataStore()
	{
		// The IEEE address is split into two ints: the low 32 bits go to bytes 4-7 and the high 32
		// bits to bytes 8-11. Endpoint ids are copied raw from byte 20. With no ids the record is
		// exactly 20 bytes, which restoreDataFromDataStore reads as having no endpoints.
		boolean rst = false;
		if(mDeviceDataStore != null)
		{
			int offset = 4 + 8 + 4 + 4;
			byte[] data = null;
			if(mEndPointIds != null)
			{
				data = new byte[offset + mEndPointIds.length];
				System.arraycopy(mEndPointIds, 0, data, offset, mEndPointIds.length);
			}
			else
			{
				data = new byte[offset];
			}
			
			byte[] nwkAddrBytes = ByteUtils.getBytes(mDeviceInfo.getNwkAddr());
			System.arraycopy(nwkAddrBytes, 0, data, 0, 4);
			byte[] IEEEAddrLowBytes = ByteUtils.getBytes((int)mDeviceInfo.getIEEEAddr());
			System.arraycopy(IEEEAddrLowBytes, 0, data, 4, 4);
			byte[] IEEEAddrHighBytes = ByteUtils.getBytes((int)(mDeviceInfo.getIEEEAddr() >> 32));
			System.arraycopy(IEEEAddrHighBytes, 0, data, 8, 4);
			
			//store manu code
			byte[] manuCode = ByteUtils.getBytes(mDeviceInfo.getManuCode());
			System.arraycopy(manuCode, 0, data, 12, 4);
			
			//store type
			
			byte[] type = ByteUtils.getBytes(mDeviceInfo.getManueType());
			System.arraycopy(type, 0, data, 16, 4);
			rst = mDeviceDataStore.storeDevice(getDeviceNormalType(), getDeviceNodeId(), data);
		}
		return rst;
	}
	
	/**
	 * Prints the first length bytes as unpadded hex, each followed by a separator, so bytes 0x0A,
	 * 0xFF give "0xa, 0xff, ". A null array yields null, and length must not exceed the array
	 * size.
	 */
	public static String getHexString(byte[] datas,int length)
	{
		String rst = null;
		if(datas != null)
		{
			StringBuilder sb = new StringBuilder();
			for(int i = 0;i < length;i++)
			{
				sb.append("0x");
				sb.append(Integer.toHexString(getInteger(datas[i])));
				sb.append(", ");
			}
			rst = sb.toString();
		}
		return rst;
	}
	

	
	/**
	 * Unsigned view of a byte, 0 to 255: (byte)0xFE becomes 254.
	 */
	public static int getInteger(byte bt1)
	{
		return bt1 & 0xff;
	}
	
	/*
	 * nwkaddr:4bytes/ieee:8bytes/manucode:4bytes/type:4bytes/epids:N bytes.
	 */
	@Override
	protected boolean restoreDataFromDataStore(byte[] data)
	{
		
		// Parses only while no endpoint ids are in memory; otherwise it returns true without
		// touching any field. The data must hold at least the 20 header bytes.
		Log.v(tag, "ZB_RemoteDevice>restoreDataFromDataStore");
		
			boolean rst = false;
			if(mEndPointIds != null)
			{
				rst = true;
			}
			else
			{
				int index = 0;
				
				byte[] nwkAddrBytes = new byte[4];
				nwkAddrBytes[0] = data[index++];
				nwkAddrBytes[1] = data[index++];
				nwkAddrBytes[2] = data[index++];
				nwkAddrBytes[3] = data[index++];
				int nwkaddr = ByteUtils.getInteger(nwkAddrBytes);
				byte[] ieeeAddrLowBytes = new byte[4];
				ieeeAddrLowBytes[0] = data[index++];
				ieeeAddrLowBytes[1] = data[index++];
				ieeeAddrLowBytes[2] = data[index++];
				ieeeAddrLowBytes[3] = data[index++];
				// The mask keeps a set top bit from sign-extending into the high half when the
				// halves are OR-ed. The high half needs no mask, because shifting left by 32
				// discards its sign-extension bits. Example: low int -1 becomes 0xFFFFFFFF rather
				// than all ones.
				long ieeeAddrLow = ByteUtils.getInteger(ieeeAddrLowBytes) & 0xFFFFFFFFL; 
				
				byte[] ieeeAddrHighBytes = new byte[4];
				ieeeAddrHighBytes[0] = data[index++];
				ieeeAddrHighBytes[1] = data[index++];
				ieeeAddrHighBytes[2] = data[index++];
				ieeeAddrHighBytes[3] = data[index++];
				long ieeeAddrHigh = ByteUtils.getInteger(ieeeAddrHighBytes);
				
				long ieeeAddr = ieeeAddrLow | ((ieeeAddrHigh) << 32);
				
				//go to reload manu code
				byte[] manuCodeBytes = new byte[4];
				manuCodeBytes[0] = data[index++];
				manuCodeBytes[1] = data[index++];
				manuCodeBytes[2] = data[index++];
				manuCodeBytes[3] = data[index++];
				int manuCode = ByteUtils.getInteger(manuCodeBytes);
				
				//go to reload type code
				byte[] typeBytes = new byte[4];
				typeBytes[0] = data[index++];
				typeBytes[1] = data[index++];
				typeBytes[2] = data[index++];
				typeBytes[3] = data[index++];
				int type = ByteUtils.getInteger(typeBytes);
				Log.v(tag, "ZB_RemoteDevice>restoreDataFromDataStore type: " + type);
				Log.v(tag, "ZB_RemoteDevice>restoreDataFromDataStore data: "+getHexString(data, data.length));
				setDeviceInfo(nwkaddr, ieeeAddr);
				// false marks this as a restore, so setManuType does not write the record back. An
				// unknown type here still triggers a query of endpoint 1 while no type has been
				// set.
				setManuType(type, false);
				mDeviceInfo.setManuCode(manuCode);
				
				// Everything after the 20 header bytes is endpoint ids. A 22-byte record yields
				// two ids; a 20-byte one yields a false result and leaves mEndPointIds null.
				int endPointLength = data.length - 4 - 8 - 4 - 4;
				if(endPointLength > 0)
				{
					mEndPointIds = new byte[endPointLength];
					System.arraycopy(data, index, mEndPointIds, 0, endPointLength);
					rst = true;
				}
				else
				{
					rst = false;
				}
			}
			return rst;
		
	}
	/**
	 * Endpoint objects keyed by endpoint id; only addEndpoint fills this map.
	 */
	private HashMap<Byte,ZBEndpoint> mEndpoints = new HashMap<Byte, ZBEndpoint>();
	/**
	 * Ids reported by the node or restored from the store; null until one of those happens.
	 */
	private byte[] mEndPointIds;
	private HashSet<ZBRemoteDeviceListener> mRemoteListeners = new HashSet<ZB_RemoteDevice.ZBRemoteDeviceListener>();
	private ZBDeviceInfo mDeviceInfo = new ZBDeviceInfo();
	/**
	 * Endpoint and cluster of the bind in progress, set when an end-device bind starts and cleared
	 * by onStopBind.
	 */
	private ZBEndpoint mCurrentBindEp;
	private int mCurrentClusterId;
	/**
	 * Incremented on every bind start, so a timeout thread can tell whether its bind is still the
	 * latest.
	 */
	private int mBindSeq;
	
	/**
	 * Single slot; registering replaces any previous read-response listener.
	 */
	private ZBRemoteDeviceReadRspListener mRemoteReadRspListeners;
	
	/**
	 * Persists the ids before creating endpoints, so the stored record already lists them. The
	 * first endpoint is queried at once; every other id gets its own Timer that fires once after
	 * 3000 ms. With ids 1, 2, 3, endpoints 2 and 3 are both queried about three seconds later. The
	 * device is marked ready before those timers fire, so onConnected can come before their
	 * onEndpointAdded.
	 */
	private void setEndPoints(byte[] EPs)
	{
		mEndPointIds = EPs;
		Log.d("zigbee", "ZB_RemoteDevice>setEndPoints eps="+getHexString(EPs, EPs.length));
		storeDeviceToDataStore();
        //here store ep to mEndpoints and set info
		if(EPs.length >= 1){
			dealEndPoint(EPs[0]);
			for(int i = 1; i < EPs.length; i++){
			    final byte id = EPs[i];
			    new Timer().schedule(new TimerTask(){
					@Override
					public void run() {
						dealEndPoint(id);
					}
			    }, 3000);
			}
		}
		setDeviceState(DEVICE_STATE_READY);
		onPrepareDevice();
		ArrayList<ZBRemoteDeviceListener> listeners = getZBRemoteDeviceListeners();
		if(mRemoteListeners.size() > 0)
		{
			for(ZBRemoteDeviceListener l:listeners)
			{
				l.onConnected();
			}
		}
	}
	
	/**
	 * addEndpoint rejects a duplicate id, so a repeated id causes no second query and no second
	 * onEndpointAdded. A new endpoint starts empty and gets its clusters when the
	 * simple-descriptor response arrives.
	 */
	public void dealEndPoint(byte b)
	{
		ZBEndpoint ep = new ZBEndpoint(b);
		if(addEndpoint(ep))
		{
			Log.d("zigbee", "ZB_RemoteDevice>dealEndPoint " + b);
			refreshEndpointCommand(b);
			ArrayList<ZBRemoteDeviceListener> listeners = getZBRemoteDeviceListeners();
			if(mRemoteListeners.size() > 0)
			{
				for(ZBRemoteDeviceListener l:listeners)
				{
					l.onEndpointAdded(ep);
				}
			}
		}
	}

	private void onPrepareDevice()
	{
	}

	/**
	 * Requires mEndPointIds to be set; sends one simple-descriptor request per id, back to back.
	 */
	public void refreshAllEndPointCommand()
	{
		Log.v("zigbee", "refreshAllEndPointCommand");
		for(byte endPointID:mEndPointIds)
		{
			refreshEndpointCommand(endPointID);
		}
	}
	/**
	 * Time of the latest simple-descriptor request and whether a response has come since. The flag
	 * is cleared on each request and set by dealingSOFSerialFrame. Both fields are shared by all
	 * endpoints, so they track only the most recent request.
	 */
	long startWaitSimpleDescRsp;
	boolean hasSimpleDescRsp;
	/**
	 * dealingZBAREQSimpleDesc handles the reply by looking the endpoint up in mEndpoints, so only
	 * an endpoint already added receives its clusters.
	 */
	public void refreshEndpointCommand(byte endPointID)
	{
		startWaitSimpleDescRsp = System.currentTimeMillis();
		hasSimpleDescRsp = false;
		ZB_SREQSimpleDesc command = new ZB_SREQSimpleDesc();
		
		command.setCommand(getDeviceNodeId(),mDeviceInfo.getNwkAddr(), endPointID);
		Log.d("zigbee", "sending command refreshEndpointCommand -> endpointid = "+endPointID);
		sendSerialFrameWithoutCheckState(command);
	}
	
	/**
	 * return the endpoint ids
	 * @return
	 */
	public byte[] getEndPointIds()
	{
		// Returns the internal array itself, so a caller that changes it changes this device's
		// ids.
		return mEndPointIds;
	}
	
	public ZBEndpoint getEndpoint(byte epId)
	{
		// Returns null for an id with no endpoint yet.
		return mEndpoints.get(epId);
	}
	
	/**
	 * this one should be called first,
	 * because it finds all endpoints
	 * 
	 * @param command
	 */
	protected void dealingZBAREQActiveEPCommand(ZB_AREQActiveEPCommand command)
	{
		
		// Once the device is ready, further active-endpoint responses are ignored, so endpoints
		// are not rebuilt; a failed response also changes nothing.
		int lastDeviceState = getDeviceState();
		//set endpoints if device state off line
		if(lastDeviceState != DEVICE_STATE_READY)
		{
			//if succeed set endpoients
			if(command.isSucceed())
			{
				setEndPoints(command.getEPList());
			}
		}
	}
	
	
	/**
	 * this one got all command set of endpoint
	 * @param command
	 */
	protected void dealingZBAREQSimpleDesc(ZB_AREQSimpleDesc command)
	{
		System.out.println(command.getProfileId());
		if(command.isScucced())
		{
			//judge is zha ,if is zha, deal
			if(command.getProfileId() == PROFILE_ID_ZHA)
			{
				//set in clusers
				int inClusters[] = null;
				if(command.getInputClusters() != null)
				{
					inClusters = getClusters(command.getInputClusters());
				}
				
				if(inClusters != null)
				{
					for(int i = 0; i < inClusters.length; i++){
						if(inClusters[i] == 0){
						}
					}
				}
				
				// The ZHA branch and the other-profile branch update the endpoint the same way.
				// The response's clusters replace the endpoint's lists, the endpoint is prepared,
				// and its record is rewritten so a later prepare can restore it without a query. A
				// response for an endpoint not in mEndpoints is dropped.
				ZBEndpoint ep = mEndpoints.get(command.getEndpointId());
				if(ep != null)
				{
					ep.setInClusers(command.getInputClusters());
					ep.setOutClusers(command.getOutputClusters(), true);
					ep.prepareEp();
					//here store ep clusts
					storeEpToDataStore(ep);
				}
			}
			else
			{
				ZBEndpoint ep = mEndpoints.get(command.getEndpointId());
				if(ep != null)
				{
					ep.setInClusers(command.getInputClusters());
					ep.setOutClusers(command.getOutputClusters(), true);
					ep.prepareEp();
					//here store ep clusts
					storeEpToDataStore(ep);
				}
			}
		}
	}
	
	
	/**
	 * Reads byte 2i as the low byte and byte 2i+1 as the high byte of each cluster id, so six
	 * bytes give three ids and an odd final byte is ignored. An empty array yields null rather
	 * than an empty array.
	 */
	private int[] getClusters(byte[] datas)
	{
		int[] rst = null;
		
		if(datas.length > 0)
		{
			rst = new int[(datas.length >> 1)];
			for(int i = 0; i < rst.length; i++)
			{
				int index = (i<<1);
				byte lowByte = datas[index];
				byte highByte = datas[index + 1];
				rst[i] = ByteUtils.getInteger(lowByte, highByte);
			}
		}
		
		return rst;
	}
	
	
	/**
	 * Returns a copy taken under the lock, so callers can loop over it while other threads
	 * register or remove listeners.
	 */
	public synchronized ArrayList<ZBRemoteDeviceListener> getZBRemoteDeviceListeners()
	{
		return new ArrayList<ZB_RemoteDevice.ZBRemoteDeviceListener>(mRemoteListeners);
	}
	
	public synchronized ZBRemoteDeviceReadRspListener getZBRemoteDeviceReadRspListeners()
	{
		return mRemoteReadRspListeners;
	}
	
	/**
	 * Records only the manufacturer code; dealingSOFSerialFrame has already sent the
	 * active-endpoint request before this runs.
	 */
	protected void dealingZBAREQNodeDescData(ZB_AREQNodeDesc command)
	{
		mDeviceInfo.setManuCode(command.getManuCode());
	}
	
	public int getManuCode()
	{
		return mDeviceInfo.getManuCode();
	}
	
	/**
	 * The node-descriptor case sends the next request and then stores the manufacturer code; the
	 * simple-descriptor case sets hasSimpleDescRsp before parsing. An end-device bind frame starts
	 * bind tracking, and a device bind frame ends it with the reported result.
	 */
	@Override
	protected void dealingSOFSerialFrame(SOFSerialFrame frame)
	{
		ZB_SOFSerialFrame zbFrame = (ZB_SOFSerialFrame)frame;
		switch (zbFrame.getCommandTypeId())
		{
			case ZB_AREQActiveEPCommand.COMMAND_TYPE_ID:
				dealingZBAREQActiveEPCommand((ZB_AREQActiveEPCommand)frame);
				break;
			case ZB_AREQSimpleDesc.COMMAND_TYPE_ID:
				hasSimpleDescRsp = true;
				dealingZBAREQSimpleDesc((ZB_AREQSimpleDesc)frame);
				break;
			case ZB_AREQNodeDesc.COMMAND_TYPE_ID:
				requestActiveEP();
				dealingZBAREQNodeDescData((ZB_AREQNodeDesc)frame);
				break;
			case ZB_AREQIncomingMsg.COMMAND_TYPE_ID:
				dealingZBAREQIncomingMsg((ZB_AREQIncomingMsg)frame);
				break;
			case ZB_AREQRecivedData.COMMAND_TYPE_ID:
				dealingZBAREQRecivedData((ZB_AREQRecivedData)frame);
				break;
			case ZB_AREQEndDeviceBind.COMMAND_TYPE_ID:
				dealingZBAREQDeviceBind((ZB_AREQEndDeviceBind)frame);
				break;
			case ZB_AREQDeviceBind.COMMAND_TYPE_ID:
				//here to set result of bind to remote devices.
				dealingZBAREQDeviceBind((ZB_AREQDeviceBind)frame);
				break;
			// After the announce handler, control falls into default, which only breaks.
			case ZB_AREQEndDeviceAnnceInd.COMMAND_TYPE_ID:
				//here to deal the annce to the device manager
				dealingZBAREQEndDeviceAnnceInd((ZB_AREQEndDeviceAnnceInd)frame);
				
			default:
				break;
		}
	}
	
	/**
	 * The endpoint parses the payload by cluster id. If the result is the basic cluster's model
	 * identifier attribute, its value becomes the manufacturer type and is treated as new, so
	 * setManuType stores it. Messages for unknown endpoints are dropped.
	 */
	protected void dealingZBAREQIncomingMsg(ZB_AREQIncomingMsg command)
	{
		ZBEndpoint ep = getEndpoint(command.getEp());
		if(ep != null)
		{
			ZBBaseCommand command2 = ep.parserIncomingMsgData(command.getClusterId(), command.getContent(), command.getSourceDeviceNodeId());
			if(command2 != null)
			{
				if(command2.getCommandId() == ZBBasicCmds.COMMAND_ID)
				{
					if(ZBBasicCmds.IDENTIFIER_MODEL_IDENTIFIER == command2.getCurrentAttrId())
					{
						setManuType(((ZBBasicCmds)command2).getManueType(),true);
					}
				}
			}
		}
	}
	
	/**
	 * Same model-identifier handling as dealingZBAREQIncomingMsg, but the endpoint parses the raw
	 * response data with no separate cluster id.
	 */
	protected void dealingZBAREQRecivedData(ZB_AREQRecivedData command)
	{
		ZBEndpoint ep = getEndpoint(command.getEndpoint());
		if(ep != null)
		{
			ZBBaseCommand command2 = ep.parserCommandData(command.getResData(), command.getSourceDeviceNodeId());
			if(command2 != null)
			{
				if(command2.getCommandId() == ZBBasicCmds.COMMAND_ID)
				{
					if(ZBBasicCmds.IDENTIFIER_MODEL_IDENTIFIER == command2.getCurrentAttrId())
					{
						setManuType(((ZBBasicCmds)command2).getManueType(),true);
					}
				}
			}
		}
	}
	
	
	/**
	 * Updates both addresses in memory only, then reports the announce to each local device
	 * listener through a copy of the list.
	 */
	private void dealingZBAREQEndDeviceAnnceInd(ZB_AREQEndDeviceAnnceInd command)
	{
		setDeviceInfo(command.getNwkAddr(), command.getIEEEAddr());
		
		List<LocalDeviceListener> listeners = new ArrayList<LocalDeviceListener>(LocalDevice.getInstance().getLocalDeviceListeners());
		if(listeners.size() > 0)
		{
			for(LocalDeviceListener l:listeners)
			{
				Log.e(tag, "ZB_RemoteDevice>onDeviceManuTypeSet");
				l.addingDevice(LocalDevice.LOCAL_DEVICE_ADDING_STATE_DEVICE_ANNOUNCE);
			}
		}
	}
	
	private void dealingZBAREQDeviceBind(ZB_AREQDeviceBind command)
	{
		onStopBind(command.isBindSucceed());
	}
	
	/**
	 * Notifies only when a bind is tracked and listeners exist; the endpoint and cluster are
	 * cleared inside that check, with -1 as the empty cluster id. A call after the bind was
	 * already cleared does nothing.
	 */
	private synchronized void onStopBind(boolean b)
	{
		ArrayList<ZBRemoteDeviceListener> listeners = getZBRemoteDeviceListeners();
		if(mCurrentBindEp != null && listeners.size() > 0)
		{
			for(ZBRemoteDeviceListener l:listeners)
			{
				l.onBindStop(mCurrentBindEp,mCurrentClusterId, b);
			}
			mCurrentBindEp = null;
			mCurrentClusterId = -1;
		}
	}
	
	/**
	 * Tracks a bind only for a known endpoint while listeners exist. The 15-second timeout fails
	 * the bind only if mBindSeq still equals the value taken here: a bind at seq 3 followed by
	 * another at 5 s (seq 4) is not failed by the first timer. If the bind already ended,
	 * onStopBind finds nothing tracked.
	 */
	private void dealingZBAREQDeviceBind(ZB_AREQEndDeviceBind command)
	{
		ZBEndpoint ep = this.getEndpoint(command.getEndpointId());
		ArrayList<ZBRemoteDeviceListener> listeners = getZBRemoteDeviceListeners();
		if(ep != null && listeners.size() > 0)
		{ 
			final int bindSeq;
			synchronized(this)
			{
				mCurrentBindEp = ep;
				mCurrentClusterId = command.getBindClusterId();
				bindSeq = ++mBindSeq;
			}
			for(ZBRemoteDeviceListener l:listeners)
			{
				l.onBindStart(ep,mCurrentClusterId);
			}
			// stop the bind as failed after 15 seconds
			new Thread(){

				@Override
				public void run()
				{
					try
					{
						sleep(15000);
					} catch (InterruptedException e)
					{
					}
					// Holding the device lock keeps the sequence check and onStopBind together
					// against a new bind start.
					synchronized(ZB_RemoteDevice.this)
					{
						if(bindSeq == mBindSeq)
						{
							onStopBind(false);
						}
					}
				};

			}.start();
		}
	}
	

	
	public synchronized void registRemoteDeviceListener(ZBRemoteDeviceListener listener)
	{
		Log.v(tag, "ZB_RemoteDevice>registRemoteDeviceListener");
		mRemoteListeners.add(listener);
	}
	
	public synchronized void removeRemoteDeviceListener(ZBRemoteDeviceListener listener)
	{
		mRemoteListeners.remove(listener);
	}
	
	/**
	 * Replaces any listener already registered.
	 */
	public synchronized void registRemoteDeviceReadRspListener(ZBRemoteDeviceReadRspListener listener)
	{
		mRemoteReadRspListeners = listener;
	}
	
	/**
	 * Clears the slot whatever listener is passed.
	 */
	public synchronized void removeRemoteDeviceReadRspListener(ZBRemoteDeviceReadRspListener listener)
	{
		mRemoteReadRspListeners = null;
	}
/**
 * 
 * @param isNewDeviceTag true, if now is the device is added, false, if the function is exesuted from restoredatastore
 */
	private void setManuType(int type, boolean isNewDeviceTag)
	{
		// An unknown type while none has been set only re-queries endpoint 1. Otherwise a new
		// manufacturer device is created only when the type differs from the current one; the
		// record is stored when isNewDeviceTag is true, and every local device listener is
		// notified even when the type is unchanged.
		Log.v(tag, "ZB_RemoteDevice>setManuType type: "+type);
		if(type == ZBManuDevice.ZBManuDeviceInfo.ZB_UNKNOW_DEV.mType && isManuNull)
		{
			//query the device type.
			Log.e(tag, "manu type = null");
			refreshEndpointCommand((byte)1);
			
		} else {
			if(type != getManuType())
			{
				isManuNull = false;
				mDeviceInfo.setManueType(type);
				// After isManuNull turns false, a later unknown type no longer triggers a re-query
				// and instead reaches this branch.
				mManuDevice = ZBManuDevice.createZBManueDevice(type, this);
				if(mManuDevice != null)
				{
					
					Log.v(tag, "ZB_RemoteDevice>setManuType success");
					
					mManuDevice.prepare(isNewDeviceTag);
					 
					isSetManuTypeSuccess = true;
					
				}
				else
				{
					Log.v(tag, "ZB_RemoteDevice>setManuType fail");
				}
			}
			//store to data base
			if(isNewDeviceTag)
			{
				storeDeviceToDataStore();
			}
			List<LocalDeviceListener> listeners = new ArrayList<LocalDeviceListener>(LocalDevice.getInstance().getLocalDeviceListeners());
			if(listeners.size() > 0)
			{
				for(LocalDeviceListener l:listeners)
				{
					Log.e(tag, "ZB_RemoteDevice>onDeviceManuTypeSet");
					l.onDeviceManuTypeSet(this,type,isNewDeviceTag);
				}
			}
		}
	}
	
	/**
	 * Created by setManuType for the current type; null until then, or when creation returns null.
	 */
	private ZBManuDevice mManuDevice;
	/**
	 * Stays true until a type differing from the current one is set; while true, an unknown type
	 * triggers a re-query instead.
	 */
	boolean isManuNull = true;
	
	/**
	 * Callbacks can run on the Timer and bind-timeout threads this class starts, as well as on the
	 * thread delivering frames.
	 */
	public static interface ZBRemoteDeviceListener
	{
		public void onConnected();
		
		public void onEndpointAdded(ZBEndpoint ep);
		
		public void onReceivedData(ZBEndpoint ep,ZBBaseCommand command,int destDeviceNodeId);
		
		public void onBindStart(ZBEndpoint ep,int clusterId);
		
		public void onBindStop(ZBEndpoint ep, int clusterId,boolean isBinded);
	}
	
	public static interface ZBRemoteDeviceReadRspListener
	{
		public void onReceivedReadRspData(ZBEndpoint ep,ZBBaseCommand command,int destDeviceNodeId);
	}
	
	/**
	 * Starts two threads: one sleeps three seconds and ends, and the other blocks in
	 * Monitor.watching until gotMessage is called on that monitor.
	 */
	public void getManu()
	{
		Monitor monitor = new Monitor();
		Runnable myObject = new MyObject(monitor);
		
		Thread mWaitThread = new Thread(myObject);
		mWaitThread.start();
		Thread monitorThread = new Thread(monitor);
		monitorThread.start();
	}
	
	class MyObject implements Runnable {
		private Monitor monitor;

		public MyObject(Monitor monitor) {
			this.monitor = monitor;
		}

		public void run() {
			try {
				TimeUnit.SECONDS.sleep(3);
			} catch(InterruptedException imp) {
				imp.printStackTrace();
			}
		}
	}
	
	/**
	 * The wait loop rechecks go after each wakeup; gotMessage sets it and wakes one waiter.
	 */
	class Monitor implements Runnable {
		private volatile boolean go = false;

		public synchronized void gotMessage() throws InterruptedException {
			this.go = true;
			notify();
		}

		public synchronized void watching() throws InterruptedException {
			while(!go) {
				wait();
			}
		}

		public void run() {
			try {
				watching();
			} catch (InterruptedException imp) {
				imp.printStackTrace();
			}

		}
	}
	
	/**
	 * Null commands are ignored; the command is wrapped in a send-data frame addressed by node id
	 * and endpoint and sent through sendSerialFrame.
	 */
	public void sendNetCommand(byte endpointId,ZBBaseCommand command)
	{
		if(command != null)
		{
			ZB_SREQSendData sCmd = ZB_SREQSendData.createSendDataCmd();
			sCmd.setZBNewworkCommand(getDeviceNodeId(), endpointId, command);
			sendSerialFrame(sCmd);
		}
	}
	
	
	
	/**
	 * Same wrapping as sendNetCommand, but sent through sendSerialFrameWithoutCheckState, the path
	 * the discovery requests use.
	 */
	public void sendNwtCommandWithoutCheck(byte endpointId,ZBBaseCommand command)
	{
		if(command != null)
		{
			ZB_SREQSendData sCmd = ZB_SREQSendData.createSendDataCmd();
			sCmd.setZBNewworkCommand(getDeviceNodeId(), endpointId, command);
			sendSerialFrameWithoutCheckState(sCmd);
		}
		
	}
	
	public ZBManuDevice getZBManuDevice()
	{
		Log.v(tag, "ZB_RemoteDevice>getZBManuDevice");
		return mManuDevice;
	}
	
	@Override
	public int getManuType()
	{
		return mDeviceInfo.getManueType();
	}
	
	public String getDeviceName()
	{
		return mDeviceInfo.getDeviceName();
	}
	
	@Override
	public DeviceInfo getDeviceInfo()
	{
		return mDeviceInfo;
	}
	
	/**
	 * This device's endpoint is the controlling side; an unknown epid passes null.
	 */
	public void bindDeviceAsControl(byte epid,ZBEndpoint binderEndpoint,int clusterId)
	{
		//control->bind
		LocalDevice.getInstance().bindZBEndpoint(getEndpoint(epid), binderEndpoint, clusterId);
	}
	
	/**
	 * Deletes the endpoint records and then the device record.
	 */
	@Override
	protected void removedSucceed() {
		//here delete data devices.
		deleteDeviceFromDataStore();
	}	
}
