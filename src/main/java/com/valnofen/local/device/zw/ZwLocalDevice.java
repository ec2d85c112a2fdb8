/*
 * Acts as the single Z-Wave controller object: it registers a ZwDataFramePlug with the data frame
 * manager, gets decoded frames back through the plug listener, and passes each frame first to the
 * security, multi-command and wake-up layers, then to add/remove-node handling or to the remote
 * device that owns the node. Outgoing commands go through the wake-up or security layer according
 * to node option bits, or else straight to the plug. Two maps, kept in step by onAddDevice and
 * onRemoveDevice, find device info by node id and by device id, and devices are saved through a
 * store. A free/adding/removing state gates inclusion and exclusion and stops ordinary sends while
 * it is not free. setDataFrameManager must run before create, and recycle clears the singleton so
 * the next lookup builds a new instance.
 */
package com.valnofen.local.device.zw;

import android.annotation.SuppressLint;
import android.util.Log;

import com.valnofen.datadealer.DeviceCommand;
import com.valnofen.datadealer.IDataFrameManager;
import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.datadealer.zw.ZwDataFramePlug;
import com.valnofen.datadealer.zw.serialplugs.ZwBaseSerialCmdPlug;
import com.valnofen.datadealer.zw.serialplugs.ZwSerailPlugApplicationCommandHandler;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugAddNode;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugAssignReturnRoute;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugDeleteReturnRoute;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugMemryGetId;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugRemoveNode;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugSendDataMutil;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugSetDefault;
import com.valnofen.local.device.BaseLocalDevice;
import com.valnofen.local.device.IDeviceManager;
import com.valnofen.local.device.IRemoteDevice;
import com.valnofen.local.device.zw.cmdlayer.ZwMultiCmdLayer;
import com.valnofen.local.device.zw.cmdlayer.ZwWakeUpLayer;
import com.valnofen.local.device.zw.cmdlayer.security.ZwSecurityLayer;
import com.valnofen.local.device.zw.commands.ZwBaseCmdControl;
import com.valnofen.local.device.zw.data.ZwSqlDevicesControllor;
import com.valnofen.local.device.zw.data.ZwSqlNodesControllor;
import com.valnofen.objects.ZwUtils;
import com.valnofen.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Lint for Integer-keyed HashMap is suppressed because both lookup maps below use boxed int keys.
 */
@SuppressLint("UseSparseArrays")
public class ZwLocalDevice extends BaseLocalDevice<ZwDeviceInfo, ZwBaseDeviceCommand, ZwRemoteDevice> implements ZwDataFramePlug.OnZwDataFramePlugListener{

	/**
	 * Callbacks fired from this class only reach listeners that implement this subtype: onAdding
	 * for every add-node status, onRemoving for every remove-node status, and
	 * onDeviceStatusChanged only when a device's status value really changes.
	 */
	public interface OnZwDeviceManagerListener extends IDeviceManager.OnDeviceManagerListener {
		void onDeviceReceivedManuInfo(ZwRemoteDevice device);
		void onDeviceStatusChanged(ZwRemoteDevice device);
		void onAdding(byte status);
		void onRemoving(byte status);
	}
	

	/**
	 * Only startAddDevice and startRemoveDevice leave FREE, and sendDeviceCommand refuses all
	 * traffic unless the state is FREE.
	 */
	private static final int LOCAL_DEV_STATE_FREE = 0;
	private static final int LOCAL_DEV_STATE_ADDING = 1;
	private static final int LOCAL_DEV_STATE_REMOVING = 2;
	

	/** 本地Z-Wave设备唯一实例 **/
	private static ZwLocalDevice mZwLocalDevice;
	
	/**
	 * The null check is repeated under the class lock, so two threads racing past the
	 * unsynchronized check in getZwLocalDevice still create just one instance.
	 */
	private static synchronized void setZwLocalDevice(){
		if(mZwLocalDevice==null){
			mZwLocalDevice = new ZwLocalDevice();
		}
	}
	
	/**
	 * @Title: getZwLocalDevice 
	 * @return : ZwLocalDevice
	 */
	public static ZwLocalDevice getZwLocalDevice(){
		if(mZwLocalDevice==null){
			setZwLocalDevice();
		}
		return mZwLocalDevice;
	}
	

	/**
	 * Filled in onAddDevice and emptied in onRemoveDevice; a device whose info has no node info
	 * appears only in the device-id map.
	 */
	private HashMap<Integer, ZwDeviceInfo> mDeviceInfoRefNodeId = new HashMap<Integer, ZwDeviceInfo>();
	private HashMap<Integer, ZwDeviceInfo> mDeviceInfoRefDeviceId = new HashMap<Integer, ZwDeviceInfo>();
	private IStore<ZwRemoteDevice> mDeviceStore;
	/**
	 * Raw plug classes sorted by setRemoteDevicePlugs; the matching List fields are the views that
	 * the find methods hand out.
	 */
	private List<Class<?>> mSpecificDevicePlugs = new ArrayList<Class<?>>();
	private List<Class<?>> mSpecificDevicePlugsList;
	private List<Class<?>> mManuDevicePlugs = new ArrayList<Class<?>>();
	private List<Class<?>> mManuDevicePlugsList;
	private ZwDataFramePlug mZwDfPlug;	// Z-Wave协议指令处理插件
	private IDataFrameManager mZwZbDfManager;	// 数据帧管理器
	private ZwMultiCmdLayer mMultiCmdLayer = new ZwMultiCmdLayer();
	private ZwWakeUpLayer mWakeUpLayer = new ZwWakeUpLayer();
	private ZwSecurityLayer mSecurityLayer = new ZwSecurityLayer();
	/**
	 * The node being included: created on the first add-node status that carries a node id and
	 * command classes, added on DONE, and dropped on DONE or FAILED.
	 */
	private ZwRemoteDevice newRemoteDevice;
	/** 本地设备的状态 **/
	private int localDeviceState = LOCAL_DEV_STATE_FREE;
	/**
	 * A HashSet, so registering the same listener twice keeps one entry; every access locks on the
	 * set itself.
	 */
	private HashSet<OnSendCmdResultListener> cmdSendResultListeners = new HashSet<OnSendCmdResultListener>();
	
	public interface OnSendCmdResultListener {
		void onSendCmdResult(ZwBaseDeviceCommand cmd, boolean isSucceed);
	}
	
	private ZwLocalDevice() {
		super();
	}
	
	/**
	 * @Title: getDataFrameManager 
	 * @return : IDataFrameManager
	 */
	public IDataFrameManager getDataFrameManager() {
		return mZwZbDfManager;
	}
	 
	/**
	 * @Title: setDataFrameManager 
	 * @param @param manager
	 * @return : void
	 */
	void setDataFrameManager(IDataFrameManager manager) {
		// Only the first manager is kept and later calls are ignored; recycle nulls the field,
		// which allows a new manager to be set afterwards.
		if (mZwZbDfManager == null) {
			mZwZbDfManager = manager;
		}
	}
	
	protected void setDevicesStore(IStore<ZwRemoteDevice> store) {
		mDeviceStore = store;
	}
	
	protected List<Class<?>> findAllManuDevicePlugs() {
		// The cached copy is rebuilt whenever its size differs from the source, e.g. an empty
		// cache (size 0) against three newly found plugs gives a fresh three-element copy.
		if (mManuDevicePlugsList == null || mManuDevicePlugsList.size() != mManuDevicePlugs.size()) {
			mManuDevicePlugsList = new ArrayList<Class<?>>(mManuDevicePlugs);
		}
		return mManuDevicePlugsList;
	}
	
	protected List<Class<?>> findAllSpecificDevicePlugs() {
		// Unlike the manufacturer list, this cache is the same list object, not a copy, so it
		// always shows the current contents of mSpecificDevicePlugs.
		if (mSpecificDevicePlugsList == null) {
			mSpecificDevicePlugsList = mSpecificDevicePlugs; 
		} 
		return mSpecificDevicePlugsList;
	}
	
	
	/**
	 * Finds the first manufacturer plug whose tag matches the manufacturer id, product type and
	 * product id, and returns a new instance of it made by its no-argument constructor. Any
	 * exception, such as an array shorter than six bytes or a plug class with no tag, ends the
	 * search and returns null.
	 */
	IZwRemoteDevicePlug createZwPlugByManuInfos(byte[] manuInofs) {
		try {
			
			 // Each id is built from a pair of bytes: bytes 0–1, 2–3 and 4–5.
			 int manufactoryId = ByteUtils.getInteger(manuInofs[1], manuInofs[0]);
			 int productType = ByteUtils.getInteger(manuInofs[3], manuInofs[2]);
			 int  productId = ByteUtils.getInteger(manuInofs[5], manuInofs[4]);
			 ProtocolUtils.DEBUG("ZwLocalDevice", "manuId:" + manufactoryId
					 + " pType:" + productType + " pId:" + productId);
			 IZwManuFactoryDevicePlugTag tag;
			 for (Class<?> plug : findAllManuDevicePlugs()) {
				 	tag = plug.getAnnotation(IZwManuFactoryDevicePlugTag.class);
				Log.v("manuId:" + manufactoryId
						 + " pType:" + productType + " pId:" + productId + " tagId "+tag.manufactoryId()+" "+tag.productId()+" "+tag.productType(), "Sam's manufacture Log");
			 	// All three values must match exactly; the loop returns on the first hit, so list
			 	// order decides between tags that are the same.
			 	if (productId == tag.productId() 
			 			&& manufactoryId == tag.manufactoryId()
			 			&& productType == tag.productType()) {
			 		
			 		Log.v(" get manuInfo ", "Sam's manufacture Log");
			 		return (IZwRemoteDevicePlug)plug.newInstance();
			 	}
			 }
		 } catch (Exception e) {
		 }
		 return null;
	}
	
	/**
	 * Only the second (generic) and third (specific) bytes are compared with the tag; the first
	 * (basic) byte is logged but never matched. A null or short array throws before the try block,
	 * while failures inside the loop return null.
	 */
	IZwRemoteDevicePlug createZwPlugBySpecifics(byte[] specifices) {
		
		 int basic =  ByteUtils.getInteger(specifices[0]);
		 int generic =  ByteUtils.getInteger(specifices[1]);
		 int specific =  ByteUtils.getInteger(specifices[2]);
		 ProtocolUtils.DEBUG("ZwLocalDevice", "basic:" + basic + " generic:" 
				 + generic + " specific:" + specific);
		try {
			IZwSpecificDevicePlugTag tag;
			for (Class<?> plug : findAllSpecificDevicePlugs()) {
				tag = plug.getAnnotation(IZwSpecificDevicePlugTag.class);
				if (generic == tag.generic()
						&& specific == tag.specific()) {
					Log.v("get specific ", "Sam's manufacture Log");
					return (IZwRemoteDevicePlug)plug.newInstance();
				}
			}
		} catch (Exception e) {	
		}
		return null;
	}
	
	/**
	 * Each layer gets this device before its create call.
	 */
	private void onCreateLayers() {
		mMultiCmdLayer.initLayer(this);
		mMultiCmdLayer.create();
		mWakeUpLayer.initLayer(this);
		mWakeUpLayer.create();
		mSecurityLayer.initLayer(this);
		mSecurityLayer.create();
	}
	/**
	 * Afterwards the layer fields are null, so the instance must not be used to send or receive
	 * again.
	 */
	private void onRecycleLayers() {
		mWakeUpLayer.recycle();
		mWakeUpLayer = null;
		mMultiCmdLayer.recycle();
		mMultiCmdLayer = null;
		mSecurityLayer.recycle();
		mSecurityLayer = null;
	}
	
	/**
	 * Returns early for a null device or an unchanged status, so the store write and listener
	 * callbacks happen only for a real change; the store is updated before listeners are told.
	 */
	private void setRemoteDeviceStatus(ZwRemoteDevice device, int devState){
		if(device!=null){
			if(device.getDeviceInfo().getDevStatus() == devState){
				return;
			}
			device.getDeviceInfo().setDevStatus(devState);
			storeDeviceToStore(device);
		}else{
			return;
		}
		for (IDeviceManager.OnDeviceManagerListener listener : getAllDeviceManagerListeners()) {
			if (listener instanceof OnZwDeviceManagerListener) {
				OnZwDeviceManagerListener l = (OnZwDeviceManagerListener) listener;
				l.onDeviceStatusChanged(device);
			}
		}
	}
	/**
	 * Registers the node with the wake-up and security layers according to its command classes.
	 * During inclusion newRemoteDevice is still set while addDevice runs, so a new secure node is
	 * first marked SECURITY_NOT_SET and made VISIBLE once its key is set; devices restored from
	 * the store reach the security layer with no device and no listener.
	 */
	private void onSetLayerInfo(ZwDeviceInfo devInfo, ZwNodeInfo nInfo) {
		if (nInfo.hasWakeUpCmd()) {
			mWakeUpLayer.createNode(nInfo);
		}
		
		if (nInfo.hasSecurityCmd()) {
			if(newRemoteDevice!=null){
				setRemoteDeviceStatus(newRemoteDevice, ZwDeviceInfo.DEV_STATUS_SECURITY_NOT_SET);
				mSecurityLayer.createNode(nInfo, newRemoteDevice, new ZwSecurityLayer.onKeySetListener() {					
					@Override
					public void onKeySetStart(int nodeId) {
					}				
					@Override
					public void onKeySetOK(int nodeId) {
						// The callback gives only a node id, and the node map already holds this
						// device because onAddDevice puts it there before calling this method.
						ZwRemoteDevice device = findDeviceByNodeId(nodeId);
						if(device!=null){
							device.initSecurityDevice();
							setRemoteDeviceStatus(device, ZwDeviceInfo.DEV_STATUS_VISIBLE);
						}
					}
				});
			}else{
				mSecurityLayer.createNode(nInfo, null, null);
			}
		}

	}
	
	/**
	 * Undoes onSetLayerInfo and also sends a delete-return-route command for the node.
	 */
	private void onDeleteLayerInfo(ZwNodeInfo nInfo) {
		if (nInfo.hasWakeUpCmd()) {
			mWakeUpLayer.deleteNode(nInfo);
		}
		
		if (nInfo.hasSecurityCmd()) {
			mSecurityLayer.deleteNode(nInfo);
		}
		deleteReturnRoute(nInfo.nodeId());
	}
	
	@Override
	protected void onAddDevice(ZwDeviceInfo devInfo,
			IRemoteDevice<ZwDeviceInfo, ZwBaseDeviceCommand> device) {
		// Stores the device first, then indexes it; the info is read from the device and not from
		// the devInfo argument.
		storeDeviceToStore((ZwRemoteDevice)device);
		ZwDeviceInfo devInfo1 = device.getDeviceInfo();
		ZwNodeInfo nInfo = devInfo1.getNodeInfo();
		
		
		mDeviceInfoRefDeviceId.put(devInfo1.deviceId(), devInfo1);
		if (nInfo != null) {
			// This put must come before onSetLayerInfo so that the security key callback can find
			// the device by node id.
			mDeviceInfoRefNodeId.put(nInfo.nodeId(), devInfo1);		
			onSetLayerInfo(devInfo1, nInfo);
			
		}
	}
	
	/**
	 * The set-default command goes through sendDeviceCommand, so it is dropped while adding or
	 * removing, but both SQL tables are cleared whether or not it was accepted.
	 */
	public void factoryReset(){
		ZwSerialPlugSetDefault.SendDefaultCommand cmd = 
				new ZwSerialPlugSetDefault.SendDefaultCommand();
		sendDeviceCommand(cmd);
		ZwSqlDevicesControllor.getInstance().clearTable();
		ZwSqlNodesControllor.getInstance().clearTable();
	}
	
	public void requestHomeId(){
		ZwSerialPlugMemryGetId.MemGetIdCommand cmd = 
				new ZwSerialPlugMemryGetId.MemGetIdCommand();
		sendDeviceCommand(cmd);		
	}
	
	/**
	 * Sends one command that gives srcNodeId a return route to dstNodeId.
	 */
	public void assignReturnRoute(int srcNodeId, int dstNodeId){
		ZwSerialPlugAssignReturnRoute.AssignReturnRouteCommand cmd =
				new ZwSerialPlugAssignReturnRoute.AssignReturnRouteCommand();
		cmd.assignReturnRoute(srcNodeId, dstNodeId);
		sendDeviceCommand(cmd);
	}
	
	public void deleteReturnRoute(int nodeId){
		ZwSerialPlugDeleteReturnRoute.DeleteReturnRouteCommand cmd =
				new ZwSerialPlugDeleteReturnRoute.DeleteReturnRouteCommand();
		cmd.setDeleteReturnRoute(nodeId);
		sendDeviceCommand(cmd);
	}

	/**
	 * Unindexes using the passed devInfo, tears down layer state and return routes, removes the
	 * device from the store, and only then tells the device it was removed.
	 */
	@Override
	protected void onRemoveDevice(ZwDeviceInfo devInfo,
			IRemoteDevice<ZwDeviceInfo, ZwBaseDeviceCommand> device) {
		ZwNodeInfo nInfo = devInfo.getNodeInfo();
		mDeviceInfoRefDeviceId.remove(Integer.valueOf(devInfo.deviceId()));
		
		if (nInfo != null) {
			mDeviceInfoRefNodeId.remove(Integer.valueOf(nInfo.nodeId()));		
			onDeleteLayerInfo(nInfo);
		}
		throwDeviceFromStore((ZwRemoteDevice)device);
		((ZwRemoteDevice)device).onDeviceRemoved();
		
 	}
	
	/**
	 * Only the packed command payload, without addressing, is put into a single multi-node frame;
	 * passing no node ids gives an empty array.
	 */
	public boolean sendMultiNodeCmd(ZwBaseCmdControl cmd, int ...nodeIds) {
		ZwSerialPlugSendDataMutil.SendDataMuti muticmd = new ZwSerialPlugSendDataMutil.SendDataMuti();
		muticmd.setContent(nodeIds, cmd.packCommandOnly());
		return sendDeviceCommand(muticmd);
	}
	
	/**
	 * Each stored device is initialised with false, meaning not newly included, and then goes
	 * through addDevice, which calls onAddDevice and so writes it back to the store and rebuilds
	 * both maps.
	 */
	protected void restoreDevicesFromStore() {
		for (ZwRemoteDevice device : mDeviceStore.getAllFromStore()) {
			device.initDevice(this, false);
			addDevice(device);
		}
		
	}

	protected void storeDeviceToStore(ZwRemoteDevice dev) {
		mDeviceStore.storeToStore(dev);
	}

	protected void throwDeviceFromStore(ZwRemoteDevice dev) {
		mDeviceStore.throwFromStore(dev);
	}
	
	
	
	/**
	 * A class with a manufacturer tag goes only to the manufacturer list, even if it also has a
	 * specific tag; a class with neither tag is ignored.
	 */
	private void setRemoteDevicePlugs() {
		List<Class<?>> zwRemotePlugs = ProtocolUtils.findAllZwRemoteDevicePlug();
		
		for (Class<?> cls : zwRemotePlugs) {
			IZwManuFactoryDevicePlugTag mtag = cls.getAnnotation(IZwManuFactoryDevicePlugTag.class);
			if (mtag != null) {
				mManuDevicePlugs.add(cls);
				continue;
			} else {
				IZwSpecificDevicePlugTag stag = cls.getAnnotation(IZwSpecificDevicePlugTag.class);			
				if (stag != null) {
					mSpecificDevicePlugs.add(cls);
				}
			}
		}
	}
	
	/**
	 * Clearing mSpecificDevicePlugsList also clears the same list object as mSpecificDevicePlugs.
	 */
	private void clearRemoteDevicePlugs() {
		mSpecificDevicePlugs.clear();
		mManuDevicePlugs.clear();
		if (mManuDevicePlugsList != null) {
			mManuDevicePlugsList.clear();
		}
		if (mSpecificDevicePlugsList != null) {
			mSpecificDevicePlugsList.clear();
		}
	}
	
	/**
	 * Restoring calls onAddDevice for each stored device, and its puts replace the existing
	 * node-id and device-id map entries.
	 */
	public void refreshRemoteDevicePlugs() {
		mRemoteDevices.clear();
		setRemoteDevicePlugs();
		restoreDevicesFromStore();
		
	}

	/**
	 * Plugs and layers are set up on each call, but the frame plug, manager startup, store choice
	 * and restore happen only while mZwDfPlug is null. A data frame manager must already be set.
	 */
	@Override
	public void create() {
		setRemoteDevicePlugs();			
		onCreateLayers();
		if (mZwDfPlug == null) {
			mZwDfPlug = new ZwDataFramePlug();		
			mZwDfPlug.setOnZwDataFramePlugListener(this);
			mZwZbDfManager.registerSerialCommandPlug(mZwDfPlug);		
			mZwZbDfManager.create();
			setDevicesStore(ZwSqlDevicesControllor.getInstance());
			restoreDevicesFromStore();
		}
		
	}

	/**
	 * Local-device commands carry add/remove-node progress; remote-device commands are passed to
	 * the device found by node id and are not handled when that node is unknown.
	 */
	@Override
	public boolean dealingDeviceCommand(ZwBaseDeviceCommand command) {
		boolean isDealing  = false;
		
		switch (command.getDeviceCommandType()) {
		case DeviceCommand.DEVICE_COMMAND_TYPE_LOCAL_DEVICE:
			// local controller commands: add / remove node
			switch (command.commandId()) {
			case ZwSerialPlugAddNode.AddNodeCommand.COMMADN_ID:
				isDealing = dealingAddNodeCommand((ZwSerialPlugAddNode.AddNodeCommand)command);
				break;
				
			case ZwSerialPlugRemoveNode.RemoveNodeCommand.COMMAND_ID:
				isDealing = dealingRemoveNodeCommand((ZwSerialPlugRemoveNode.RemoveNodeCommand)command);
				break;
			default:
				isDealing = false;
				break;
			}
			break;
			
		case DeviceCommand.DEVICE_COMMAND_TYPE_REMOTE_DEVICE:
			// commands addressed to a remote node
			ZwBaseSerialCmdPlug.ZwRemoteDeviceCommand cmd = (ZwBaseSerialCmdPlug.ZwRemoteDeviceCommand) command;
			ZwRemoteDevice dev = findDeviceByNodeId(cmd.nodId());
			if (dev != null) {
				isDealing = dev.dealingDeviceCommand(cmd);
				// After the device has handled a manufacturer-specific report from an application
				// command frame, Z-Wave listeners get deviceAdded, so they learn of the device
				// once its manufacturer info is in.
				if (command.serialCmdId() == ZwSerailPlugApplicationCommandHandler.SERIAL_ID 
						&& command.commandId() == ZwUtils.ZW_COMMAND_CLASS_MANUFACTURER_SPECIFIC && command.getCommandMethod() == ZwUtils.ZW_MANUFACTURER_SPECIFIC_REPORT) {
					for (IDeviceManager.OnDeviceManagerListener listener : getAllDeviceManagerListeners()) {
						if (listener instanceof OnZwDeviceManagerListener) {
							OnZwDeviceManagerListener l = (OnZwDeviceManagerListener) listener;
							l.deviceAdded(dev);
						}
					}
				}
				
			}

			break;
		default:
			isDealing = false;
			break;
		}
		
		return isDealing;
	}
	
	/**
	 * The state is set to ADDING before sending, so the command has to bypass the FREE check in
	 * sendDeviceCommand and go directly to the plug.
	 */
	public void startAddDevice() {
		if (localDeviceState == LOCAL_DEV_STATE_FREE) {
			localDeviceState = LOCAL_DEV_STATE_ADDING;
			ZwSerialPlugAddNode.AddNodeCommand cmd = new ZwSerialPlugAddNode.AddNodeCommand();
			cmd.startAddNode();
			sendDevicecommandDirectly(cmd);
		}
	}

	/**
	 * Stops inclusion with the variant that asks for no callback, then returns to FREE itself.
	 */
	public void stopAddDevice() {
		if (LOCAL_DEV_STATE_ADDING == localDeviceState) {
			ZwSerialPlugAddNode.AddNodeCommand cmd = new ZwSerialPlugAddNode.AddNodeCommand();
			cmd.stopAddNodeNoCallBack();
			sendDevicecommandDirectly(cmd);
			localDeviceState = LOCAL_DEV_STATE_FREE;
		}
	}

	public void startRemoveDevice() {
		if (localDeviceState == LOCAL_DEV_STATE_FREE) {
			localDeviceState = LOCAL_DEV_STATE_REMOVING;
			ZwSerialPlugRemoveNode.RemoveNodeCommand cmd = new ZwSerialPlugRemoveNode.RemoveNodeCommand();
			cmd.startRemoveNode();
			sendDevicecommandDirectly(cmd);
		}
	}
	
	/**
	 * FREE is set before the stop command is sent; this is allowed because the command goes
	 * directly and skips the state gate.
	 */
	public void stopRemoveDevice() {
		if (LOCAL_DEV_STATE_REMOVING == localDeviceState) {
			localDeviceState = LOCAL_DEV_STATE_FREE;
			ZwSerialPlugRemoveNode.RemoveNodeCommand cmd = new ZwSerialPlugRemoveNode.RemoveNodeCommand();
			cmd.stopRemoveNode();
			sendDevicecommandDirectly(cmd);
		}
	}


	/**
	 * Only the DONE status removes the device and frees the state; listeners get every status, and
	 * the method always reports the command as handled.
	 */
	private boolean dealingRemoveNodeCommand(ZwSerialPlugRemoveNode.RemoveNodeCommand cmd) {
		
		switch (cmd.getStatus()) {
		case ZwSerialPlugRemoveNode.RemoveNodeCommand.REMOVE_NODE_STATUS_DONE:
			ProtocolUtils.DEBUG("ZwLocalDevice", "dealingRemoveNodeCommand(down)----nodeId: " + cmd.getNodeId());
			ZwRemoteDevice device = findDeviceByNodeId(cmd.getNodeId());
			if (device != null) {
				removeDevice(device);
			}
			
			if (LOCAL_DEV_STATE_REMOVING == localDeviceState) {
				localDeviceState = LOCAL_DEV_STATE_FREE;
			}
			
			break;

		default:
			break;
		}
		
		for (IDeviceManager.OnDeviceManagerListener listener : getAllDeviceManagerListeners()) {
			if (listener instanceof OnZwDeviceManagerListener) {
				OnZwDeviceManagerListener l = (OnZwDeviceManagerListener) listener;
				l.onRemoving(cmd.getStatus());
			}
		}
		return true;
	}

	/**
	 * @Title: findDeviceByNodeId 
	 * @param @param nodeId
	 * @return : ZwRemoteDevice
	 */
	public ZwRemoteDevice findDeviceByNodeId(int nodeId) {
		// Node ids that were never added give a null info, which is passed on to the base lookup.
		ZwDeviceInfo info = mDeviceInfoRefNodeId.get(nodeId);
		return (ZwRemoteDevice) findRemoteDeviceByDeviceInfo(info);
	}
	
	public ZwRemoteDevice findDeviceByDevId(int devId) {
		return (ZwRemoteDevice) findRemoteDeviceByDeviceInfo(mDeviceInfoRefDeviceId.get(devId));
	}
	
	/**
	 * Returns the node's command-type option bits, or NODE_CMD_NORMAL when there is no device or
	 * no node info, which sends the command straight to the plug.
	 */
	public int findNodeCmdType(int nodeId){
		ZwRemoteDevice device = findDeviceByNodeId(nodeId);
		if(device!=null){
			ZwNodeInfo info = device.getDeviceInfo().getNodeInfo();
			if(info!=null){
				return info.getNodeCmdType();
			}
		}
		return ZwNodeInfo.NODE_CMD_NORMAL;
	}
	
	/**
	 * Builds device info that holds only node info; no device id is set here.
	 */
	private ZwRemoteDevice createNewDevice(int nodeId, byte specifics[], byte cmdclses[]){
		ZwDeviceInfo devInfo = new ZwDeviceInfo();
		ZwNodeInfo nInfo = new ZwNodeInfo();
		nInfo.setNodeId(nodeId);
		nInfo.setSpecifics(specifics);
		nInfo.setCmdclses(cmdclses);
		devInfo.setNodeInfo(nInfo);	
		return (new ZwRemoteDevice(devInfo));
	}
	/**
	 * Always returns true and reports every status to listeners through onAdding.
	 */
	private boolean dealingAddNodeCommand(ZwSerialPlugAddNode.AddNodeCommand cmd) {
		switch (cmd.getStatus()) {
		case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_DONE:
			if (LOCAL_DEV_STATE_ADDING == localDeviceState) {
				localDeviceState = LOCAL_DEV_STATE_FREE;
			}
			// initDevice runs before addDevice, and newRemoteDevice is cleared only after
			// addDevice returns, so onSetLayerInfo can still see it as the node being included.
			if(newRemoteDevice!=null){
				newRemoteDevice.initDevice(this, true);
				addDevice(newRemoteDevice);
			}
			newRemoteDevice = null;
			break;
		case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_FAILED:
			if (LOCAL_DEV_STATE_ADDING == localDeviceState) {
				localDeviceState = LOCAL_DEV_STATE_FREE;
			}
			newRemoteDevice = null;
			break;
		case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_LEARN_READY: 
		case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_NODE_FOUND:
		case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_ADDING_SLAVE:
		case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_ADDING_CONTROLLER:
			// Only the first qualifying status creates the device; later statuses in the same
			// inclusion keep it. A zero node id or missing command classes means the node is not
			// yet known.
			if (cmd.getNodeId() != 0 && cmd.getCmdClses() != null 
					&& newRemoteDevice == null) {
				 //create the new node's device
				newRemoteDevice = createNewDevice(cmd.getNodeId(), cmd.getSpecific(), cmd.getCmdClses());
			}
			break;
		default:
			break;
		}
		
		for (IDeviceManager.OnDeviceManagerListener listener : getAllDeviceManagerListeners()) {
			if (listener instanceof OnZwDeviceManagerListener) {
				OnZwDeviceManagerListener l = (OnZwDeviceManagerListener) listener;
				l.onAdding(cmd.getStatus());
			}
		}
		
		return true;
	}

	@Override
	public boolean sendDeviceCommand(ZwBaseDeviceCommand command) {
		return sendDeviceCommand(ZwNodeInfo.NODE_CMD_NORMAL, command);
	}

	/**
	 * Returns false without sending anything unless the state is FREE. For ZwBaseCmdControl
	 * commands, the wake-up layer is tried when the option has the wake-up bit, then the security
	 * layer when the option has the security bit; e.g. with only the wake-up bit set and the layer
	 * accepting, the result is true and nothing goes directly. Other command types and unaccepted
	 * commands go straight to the plug.
	 */
	@Override
	public boolean sendDeviceCommand(int option, ZwBaseDeviceCommand command) {
		boolean isSendCommand = false;
		if(localDeviceState==LOCAL_DEV_STATE_FREE){
			if(command instanceof ZwBaseCmdControl){
				if (ZwNodeInfo.hasWakeUpCmd(option) 
						&& command instanceof ZwBaseCmdControl
						&& mWakeUpLayer !=null) {
					isSendCommand = mWakeUpLayer.sendCommand((ZwBaseCmdControl) command);
				}
				if(isSendCommand==false && ZwNodeInfo.hasSecurityCmd(option)){
					isSendCommand = mSecurityLayer.sendCommand((ZwBaseCmdControl) command);
				}
			}			
			if(!isSendCommand){
				isSendCommand = sendDevicecommandDirectly(command);
			}
		}
		return isSendCommand;
	}
	
	/**
	 * Returns false before create or after recycle, when there is no plug.
	 */
	protected boolean sendDevicecommandDirectly(ZwBaseDeviceCommand command) {
		if (mZwDfPlug != null) {
			return mZwDfPlug.sendDeviceCommand(command);
		}
		return false;
	}

	/**
	 * The plug is unregistered before the manager is recycled; nulling the singleton makes the
	 * next getZwLocalDevice call build a new instance.
	 */
	@Override
	public void recycle() {
		mZwZbDfManager.unregisterSerialCommandPlug(mZwDfPlug);
		mZwZbDfManager.recycle();
		super.recycle();
		onRecycleLayers();
		clearRemoteDevicePlugs();
		mZwDfPlug = null;
		mZwZbDfManager = null;
		mZwLocalDevice = null;
	}

	/**
	 * Application commands are offered to the security, multi-command and wake-up layers in that
	 * order, and the first layer that claims one ends the chain. Any frame left unclaimed,
	 * including non-application commands, goes to dealingDeviceCommand.
	 */
	@Override
	public void onReceivedDeviceCommand(ZwBaseDeviceCommand command) {
		boolean isDealed = false; 
		if (command instanceof ZwSerailPlugApplicationCommandHandler.ApplicationCommand) {
			ZwSerailPlugApplicationCommandHandler.ApplicationCommand c = (ZwSerailPlugApplicationCommandHandler.ApplicationCommand) command;
			isDealed = 	mSecurityLayer.dealedCommand((byte)c.commandId(), 
						(byte)c.getCommandMethod(), 
						c);
			if (!isDealed) {
				isDealed = mMultiCmdLayer.dealedCommand((byte)c.commandId(), 
								(byte)c.getCommandMethod(), 
								c);
			}
			if (!isDealed) {
				isDealed = mWakeUpLayer.dealedCommand((byte)c.commandId(), 
						(byte)c.getCommandMethod(), 
						c);
			}
		}
		if (!isDealed) {
			dealingDeviceCommand(command);
		}
		
	}

	/**
	 * Iterates over a snapshot, so a listener can unregister itself during its callback.
	 */
	@Override
	public void onSentDeviceCommand(ZwBaseDeviceCommand command, boolean isSucceed) {
		for (OnSendCmdResultListener listener : getAllOnSendCmdResultListeners()) {
			listener.onSendCmdResult(command, isSucceed);
		}
	}
	
	/**
	 * Linear scan over all remote devices, keeping those whose info reports the given specific
	 * type; returns an empty list when none match.
	 */
	public List<ZwRemoteDevice> findDevicesBySpecificType(int type){
		List<?> devices = findAllRemoteDevices();
		List<ZwRemoteDevice> newDevices = new ArrayList<ZwRemoteDevice>(devices.size()); 
		for(Object obj : devices){
			ZwRemoteDevice device = (ZwRemoteDevice) obj;
			if(device.getDeviceInfo().getSpecificType()==type){
				newDevices.add(device);
			}
		}
		return newDevices;
	}
	
	public void registOnSendCmdResultListener(OnSendCmdResultListener listener) {
		synchronized (cmdSendResultListeners) {
			cmdSendResultListeners.add(listener);
		}
	}
	
	public void unregistOnSendCmdResultListener(OnSendCmdResultListener listener) {
		synchronized (cmdSendResultListeners) {
			cmdSendResultListeners.remove(listener);
		}
	}
	
	/**
	 * The copy is made under the lock, so callers can iterate it while other threads register or
	 * unregister listeners.
	 */
	public List<OnSendCmdResultListener> getAllOnSendCmdResultListeners() {
		synchronized (cmdSendResultListeners) {
			return new ArrayList<OnSendCmdResultListener>(cmdSendResultListeners);
		}
	}
	
	
}
