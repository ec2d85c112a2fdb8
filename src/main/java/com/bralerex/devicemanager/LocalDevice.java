/*
 * Manages the local Zigbee coordinator over a serial MCU link as a lazily created singleton that
 * keeps the known remote devices and persists them. connectDevice starts the GPSMCUService, and
 * incoming Zigbee/Z-Wave SOF frames go through a one-thread queue into ZBLocalDevice.
 * ZBLocalDevice hands each frame to the matching remote device or handles responses meant for the
 * coordinator itself. Registered LocalDeviceListeners get callbacks for connection,
 * adding/removing and device added/removed. The usual order is getInstance, setDeviceDataStore
 * (which restores saved devices), connectDevice, then add/remove/bind calls, and disconnectDevice,
 * which also drops the singleton reference.
 */
package com.bralerex.devicemanager;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.dratara.utils.ThreadListManager;
import com.bralerex.dataworker.BaseSerialFrame;
import com.bralerex.dataworker.GPSMCUService;
import com.bralerex.devices.zb_devices.ZBDeviceInfo;
import com.bralerex.devices.zb_devices.ZBEndpoint;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.netcommand.zb.ZBBaseCommand;
import com.bralerex.serialCommand.zb.ZB_AREQEndDeviceAnnceInd;
import com.bralerex.serialCommand.zb.ZB_AREQIEEEAddr;
import com.bralerex.serialCommand.zb.ZB_AREQMgmtLeaveCommand;
import com.bralerex.serialCommand.zb.ZB_AREQPermitJoiningCommand;
import com.bralerex.serialCommand.zb.ZB_SREQBindCommand;
import com.bralerex.serialCommand.zb.ZB_SREQGetVersionCommand;
import com.bralerex.serialCommand.zb.ZB_SREQIEEEAddr;
import com.bralerex.serialCommand.zb.ZB_SREQMgmtLeaveCommand;
import com.bralerex.serialCommand.zb.ZB_SREQPermitJoiningCommand;
import com.bralerex.serialCommand.zb.ZB_SREQSendData;
import com.bralerex.serialCommand.zb.ZB_SREQUnbindCommand;
import com.bralerex.serialCommand.zb.ZB_SRSPGetVersionCommand;
import com.bralerex.serialCommand.zb.ZB_SRSPPermitJoiningCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LocalDevice {
	private static final int ZW_NODE_BROADCAST = 0x00FF;
	/**
	 * Used as the destination node in sendBoardcastNetCommand.
	 */
	private static final int ZB_NODE_BROADCAST = 0xFFFF;
	public static final int LOCAL_DEVICE_TYPE_ZW = 1;
	public static final int LOCAL_DEVICE_TYPE_ZB = 2;
	
	/**
	 * Values compared with getDeviceState(); ACCESS is ADDING_NEW_DEVICE and REMOVING_DEVICE
	 * combined (0b10000 | 0b100000). Besides these, the device uses plain 1 after connect (idle)
	 * and 2 after disconnect.
	 */
	public static final int LOCAL_DEVICE_STATE_ZWDEVICE_ACCESS_START = 0b01;
	public static final int LOCAL_DEVICE_STATE_ZWDEVICE_ACCESS_STOP = 0b10;
	public static final int LOCAL_DEVICE_STATE_ADDING_NEW_DEVICE = 0b10000;
	public static final int LOCAL_DEVICE_STATE_REMOVING_DEVICE = 0b100000;
	public static final int LOCAL_DEVICE_STATE_ACCESS = 0b110000;
	
	/**
	 * Codes passed to LocalDeviceListener.addingDevice; READY equals 1, which is also the idle
	 * device state.
	 */
	public static final int LOCAL_DEVICE_ADDING_STATE_READY = 1;
	public static final int LOCAL_DEVICE_ADDING_STATE_ADDING = 2;
	public static final int LOCAL_DEVICE_ADDING_STATE_DOWN = 3;
	public static final int LOCAL_DEVICE_ADDING_STATE_STOPED = 4;
	public static final int LOCAL_DEVICE_ADDING_STATE_FAILED = 5;
	public static final int LOCAL_DEVICE_ADDING_STATE_DEVICE_ANNOUNCE = 0x07;
	
	/**
	 * Codes passed to LocalDeviceListener.removingDevice.
	 */
	public static final int LOCAL_DEVICE_REMOVING_STATE_READY = 1;
	public static final int LOCAL_DEVICE_REMOVING_STATE_REMOVING = 2;
	public static final int LOCAL_DEVICE_REMOVING_STATE_DOWN = 3;
	public static final int LOCAL_DEVICE_REMOVING_STATE_STOPED = 4;
	public static final int LOCAL_DEVICE_REMOVING_STATE_FAILED = 5;
	
	
	/**
	 * Endpoint that stands for this coordinator when a remote endpoint is bound or unbound with no
	 * outEp.
	 */
	public static final byte LOCAL_CONTROL_ZB_ENDPOINT = 0x10;
	public static final int LOCAL_DEVICE_ZW_ASSOCIATION_GROUP_ID = 1;
	
	private static final int LOCAL_DEVICE_ZW_NODE_ID = 1;
	public static final int LOCAL_DEVICE_ZB_NODE_ID = 0;
	/**
	 * Set at most once through setDeviceDataStore; stays null until then.
	 */
	protected IDeviceDataStore mLocalDeviceDataStore;
	
	
	/**
	 * Created by getInstance and cleared by reset and disconnectDevice, after which the next
	 * getInstance builds a fresh instance.
	 */
	private static LocalDevice mLocalDevice;
	
	/**
	 * Only touched inside synchronized methods; callbacks iterate the copy from
	 * getLocalDeviceListeners, so a listener may register or unregister while being notified.
	 */
	private HashSet<LocalDeviceListener> mLocaldeviceListeners;
	
	private OnFrameFlowListener mFlowListener;
	
	private GPSMCUService mMCUService;
	/**
	 * Service callbacks bind the MCU link to this class: start/stop drive the frame worker and
	 * isStarted, and every frame is also reported to mFlowListener.
	 */
	private GPSMCUService.GPSMCUServiceListener mGPSMCUServiceListener = new GPSMCUService.GPSMCUServiceListener() {
		
		@Override
		public void onStoped() {
			// With isStarted false, later sendSerialFrame calls are buffered in mFramesNotReady
			// until the worker prepares again.
			isStarted = false;
			isConnected = false;
			mZBLocalDevice.disconnect();
			mSerialSOFFrameDealingService.stop();
			List<LocalDeviceListener> listeners = getLocalDeviceListeners();
			if(!listeners.isEmpty()){
				for(LocalDeviceListener listener : listeners)
					listener.disconnectSucceed();
			}else{
			}
		}
		
		@Override
		public void onStarted() {
			// Starting the worker leads to onPrepare, which sets isStarted and flushes buffered
			// frames.
			mSerialSOFFrameDealingService.start();
			List<LocalDeviceListener> listeners = getLocalDeviceListeners();
			if(!listeners.isEmpty()){
				for(LocalDeviceListener listener : listeners)
					listener.connectSucceed();
			}else{
			}
		}

		@Override
		public void onFrameReceived(BaseSerialFrame frame) {
			switch (frame.getSerialFrameType()) {
			// Zigbee and Z-Wave SOF frames are queued for the single worker thread, so they are handled in
			// arrival order. Every frame, queued or not, is then passed to the flow listener.
			case BaseSerialFrame.COMMAND_TYPE_ZIGBEE_SOF:
			case BaseSerialFrame.COMMAND_TYPE_ZWAVE_SOF: 
			{
				mSerialSOFFrameDealingService.addElement((SOFSerialFrame) frame);
				break;
			}
			default:
				break;
			
			}
			if(mFlowListener != null)
				mFlowListener.onFrameReceived(frame);
		}

		@Override
		public void onFrameSended(BaseSerialFrame frame) {
			if(mFlowListener != null)
				mFlowListener.onFrameSended(frame);
		}
	};
	/**
	 * Set to true as soon as connectDevice begins, before the service is up, so a second
	 * connectDevice call reports connectFailed instead of starting again.
	 */
	private boolean isConnected;
	

	/**
	 * Frames sent while isStarted is false, kept in order; guarded by synchronizing on the list
	 * itself.
	 */
	private List<SOFSerialFrame> mFramesNotReady = new LinkedList<SOFSerialFrame>();
	
	
	/**
	 * Worker built with one thread (THREAD_SIZE); each queued frame is handed to ZBLocalDevice in
	 * dealingElement.
	 */
	class SerialSOFFrameDealingService extends ThreadListManager<SOFSerialFrame>{
		private final static int THREAD_SIZE = 1;
		
		private SerialSOFFrameDealingService(){
			super(THREAD_SIZE);
		}

		@Override
		protected void onPrepare() {
			// isStarted is set before the flush so the sendSerialFrame calls below go straight to
			// ZBLocalDevice instead of back into the buffer.
			isStarted = true;
			if(!mFramesNotReady.isEmpty()){
				List<SOFSerialFrame> frames;
				// The buffer is copied and cleared under the lock and sent outside it, so
				// concurrent callers of sendSerialFrame are not blocked while the copy is being
				// sent.
				synchronized (mFramesNotReady) {
					frames = new ArrayList<SOFSerialFrame>(mFramesNotReady);
					mFramesNotReady.clear();
				}
				for(SOFSerialFrame frame : frames)
					sendSerialFrame(frame);
			}
		}
		
		@Override
		protected void dealingElement(SOFSerialFrame element) {
			// ZBLocalDevice decides whether the frame is for the coordinator or for a known remote
			// device.
			mZBLocalDevice.receivedSOFSerialFrame(element);
			
		}
		@Override
		protected Queue<SOFSerialFrame> createQueue() {
			return new LinkedList<SOFSerialFrame>();
		}
	};
	
	private SerialSOFFrameDealingService mSerialSOFFrameDealingService;
	
	private ZBLocalDevice mZBLocalDevice ;
	
	
	
	/**
	 * Each newly built instance starts the shared ZB_BaseFrameSender, which
	 * ZBLocalDevice.onDisconnect stops again.
	 */
	private static synchronized void setLocalDevice(){
		if(mLocalDevice == null){
			mLocalDevice = new LocalDevice();
			ZB_BaseFrameSender.getInstance().start();
		}
	}
	
	
	public static synchronized LocalDevice getInstance(){
		if(mLocalDevice == null){
			setLocalDevice();
		}
		return mLocalDevice;
	}
	
	
	/**
	 * Only forgets the instance; it does not stop the service, the worker or the frame sender.
	 */
	public static synchronized void reset(){
		mLocalDevice = null;
	}

	/**
	 * The listener set and worker exist before ZBLocalDevice is built, and init then gives
	 * ZBLocalDevice its device info.
	 */
	private LocalDevice(){
		mLocaldeviceListeners = new HashSet<LocalDeviceListener>();
		mSerialSOFFrameDealingService = new SerialSOFFrameDealingService();
		mZBLocalDevice = new ZBLocalDevice();
		init();
	}
	
	/**
	 * Builds a management leave request for the given network and IEEE address and hands it to
	 * ZBLocalDevice, bypassing the isStarted buffering of sendSerialFrame.
	 */
	public void sendLeaveNetworkFrame(int networkaddr, long IEEE) {
		ZB_SREQMgmtLeaveCommand command = new ZB_SREQMgmtLeaveCommand();
		command.setDstAddress(networkaddr, IEEE);
		mZBLocalDevice.sendSerialFrameWithoutCheckState(command);
		
	}


	public void sendIEEEREQ(int networkaddr, boolean sons, byte index) {

        ZB_SREQIEEEAddr command = new ZB_SREQIEEEAddr();
		// sons and index go unchanged into the IEEE address request for networkaddr.
		command.setPackage(networkaddr,  sons,  index);
		mZBLocalDevice.sendSerialFrameWithoutCheckState(command);
	}


	/**
	 * 备份设备存储数据
	 */
	public boolean backupData(String backupFileName){
		// Like the other backup methods below, this calls the store directly, so
		// setDeviceDataStore must have been called first.
		return getDeviceDataStroe().devicesDataBackup(backupFileName);
	}
	/**
	 * get all backups file in device
	 */
	public File[] getBackups(){
		return getDeviceDataStroe().getRestoreFiles();
	}
	/**
	 * restore device data from backup
	 */
	public int restoreBackupData(String backupFileName){
		return getDeviceDataStroe().restoreFromBackup(backupFileName);
	}
	/**
	 * get backup last modify time in backup file
	 */
	public Date getLastModify(String backupFileName){
		return getDeviceDataStroe().getLastStoreDate(backupFileName);
	}
	/**
	 * delete backup
	 */
	public int deleteBackupData(String backupFileName){
		return getDeviceDataStroe().deleteBackup(backupFileName);
	}
	/**
	 * delete all backups
	 */
	public boolean deleteAllBackups(){
		return getDeviceDataStroe().deleteAllBackups();
	}
	/**
	 * @解释 设置设备存储库
	 * @param deviceStore
	 */
	public void setDeviceDataStore(IDeviceDataStore deviceStore){
		// A null store or a second store is ignored. The store is passed to ZBLocalDevice first so
		// devices created during the restore receive it.
		if(deviceStore != null && mLocalDeviceDataStore == null){
			mLocalDeviceDataStore = deviceStore;
			mZBLocalDevice.setDeviceDataStore(mLocalDeviceDataStore);
			restoreLocalDeviceFromDataStore();
		}
	}
	
	/**获取zigbee设备的状态，实例:LocalDevice.LOCAL_DEVICE_STATE_ACCESS
	 * @return
	 */
	public int getZBDeviceState(){
		return mZBLocalDevice.getDeviceState();
	}
	/**
	 * 获取本地设备存储库
	 */

	
	public IDeviceDataStore getDeviceDataStroe(){
		return mLocalDeviceDataStore;
	}
	/**
	 * 数据存储体
	 * 4 byte length of zw device data
	 * zw device data
	 * zb device data: 4 byte device count, then per device 4 byte type and 4 byte node id
	 */
	public void storeLocalDeviceToDataStore(){
		if(mLocalDeviceDataStore == null){
			return;
		}
		if(mLocalDeviceDataStore != null){
			// The Z-Wave section is a one-byte placeholder. With 2 Zigbee devices, zb_data is 4 +
			// 2*8 = 20 bytes and data is 4 + 1 + 20 = 25 bytes: bytes 0-3 hold size 1, byte 4
			// holds 0x01 and bytes 5-24 hold the Zigbee block.
			byte[] zw_data = new byte[1];
			zw_data[0] = 0x01;
			byte[] zb_data = mZBLocalDevice.getDeviceStoreData();
			
			byte[] data = new byte[zw_data.length + zb_data.length + 4];
			
			byte[] zw_data_size = ByteUtils.getBytes(zw_data.length);
			System.arraycopy(zw_data_size, 0, data, 0, 4);
			
			System.arraycopy(zw_data, 0, data, 4, zw_data.length);
			System.arraycopy(zb_data, 0, data, zw_data.length + 4, zb_data.length);
			
			
			// Written under type ZW and id 0, the same key restoreLocalDeviceFromDataStore reads.
			mLocalDeviceDataStore.storeDevice(LOCAL_DEVICE_TYPE_ZW, 0 ,data);
		}
	}
	
	public void removeDevice(RemoteDevice device){
		Log.d("zigbee", "Orin remove device");
		// The device leaves the local map, the store and the listeners before the leave command
		// goes out, so it is gone locally whatever the network answers; anything but a
		// ZB_RemoteDevice fails the cast.
		mZBLocalDevice.removeDevice((ZB_RemoteDevice) device);
		Log.d("zigbee", "Orin remove device net command");
		mZBLocalDevice.startRemoveDevice((ZB_RemoteDevice) device);
	}
	
	
	
	/**发送zb广播命令
	 * @param epId 广播的端点id
	 * @param command
	 */
	public void sendZBBoardcastNetCommand(byte epId, ZBBaseCommand command){
		// Wrapped in a ZB_SREQSendData addressed to node 0xFFFF on endpoint epId.
		mZBLocalDevice.sendBoardcastNetCommand(epId,command);
	}

	
	public List<ZB_RemoteDevice> getAllZBDevices(){
		return mZBLocalDevice.getAllDevices();
	}
	
	/**
	 * Snapshot taken under the lock, so callers iterate without holding it.
	 */
	public synchronized List<LocalDeviceListener> getLocalDeviceListeners(){
		return new ArrayList<LocalDeviceListener>(mLocaldeviceListeners);
	}
	
	/**
	 * @解释 更新本地设备存储库
	 */
	public void restoreLocalDeviceFromDataStore(){
		if(mLocalDeviceDataStore != null){
			// The store is refreshed before reading, so the restore sees its current contents.
			mLocalDeviceDataStore.update();
			byte[] data = mLocalDeviceDataStore.readDevice(LOCAL_DEVICE_TYPE_ZW, 0);
			if(data != null){
				// The first 4 bytes give the Z-Wave section length. For the 25-byte blob above,
				// zw_data_size is 1 and zb_data gets 25 - 4 - 1 = 20 bytes. A blob shorter than 4
				// + zw_data_size makes the array size negative and throws.
				int zw_data_size = ByteUtils.getInteger(data[0],data[1],data[2],data[3]);
				
				

				byte[] zw_data = new byte[zw_data_size];
				byte[] zb_data = new byte[data.length - 4 - zw_data_size];
				
				System.arraycopy(data, 4, zw_data, 0, zw_data.length);
				System.arraycopy(data, 4 + zw_data.length, zb_data, 0, zb_data.length);
				
				
				/**
				 * ------------------- dealing zigbee device data
				 */
				mZBLocalDevice.restoreDataFromDataStore(zb_data);
			}
		}
	}
	
	
	public void setOnAllZBRemoteDeviceListener(ZB_RemoteDevice.ZBRemoteDeviceListener listener){
		// Applied to devices already known and, through addDevice, to devices added later.
		mZBLocalDevice.setAllRemoteDeviceListener(listener);
	}
	public ZB_RemoteDevice findZBRemoteDevice(int nodeId){
		return mZBLocalDevice.findDevice(nodeId);
	}
	
	public void refreshDevices(){
		mZBLocalDevice.refreshDevices();
	}
	
	/**
	 * True from the worker's onPrepare until onStoped; decides whether sendSerialFrame sends at
	 * once or buffers.
	 */
	private boolean isStarted;
	
	private void init(){
		mZBLocalDevice.init();
	}
	/**
	 * 
	 * @return -1 if no MCU service, otherwise its port type
	 */
	public int getLocalDevicePortType(){
		// Also -1 after disconnectDevice, which clears mMCUService.
		return mMCUService != null ? mMCUService.getPortType() : -1;
	}
	
	
	/**
	 * @解释 连接本设备
	 */
	public void connectDevice(){
		if(!isConnected){
			isConnected = true;
			
			if(mMCUService == null){
				mMCUService = GPSMCUService.getInstance();
			}
			List<LocalDeviceListener> listeners = getLocalDeviceListeners();
			
			if(!listeners.isEmpty()){
				
				for(LocalDeviceListener listener : listeners)
					listener.connecting();
			}else{
				
			}
			
			// The listener is set before start so onStarted and incoming frames reach this class.
			mMCUService.setServiceListener(mGPSMCUServiceListener);
			// The service is started off the calling thread; ZBLocalDevice.connect, which sets
			// idle state 1 that add and remove requests require, runs 2 s after start returns. An
			// interrupt during the wait reports onError and disconnects.
			new Thread(){
				public void run() {
					try{
						mMCUService.start();
						Thread.sleep(2000L);
						mZBLocalDevice.connect();
					}catch(InterruptedException e){
						List<LocalDeviceListener> listeners = getLocalDeviceListeners();
						if(!listeners.isEmpty()){
							
							for(LocalDeviceListener listener : listeners)
								listener.onError();
							
						}else{
							
						}
						disconnectDevice();
					}
				};
			}.start();
		}else{
			List<LocalDeviceListener> listeners = getLocalDeviceListeners();
			if(listeners.size() > 0){
				for(LocalDeviceListener listener : listeners)
					listener.connectFailed();
				
			}
		}
	}
	/**
	 * @解释 断开本设备服务
	 */
	public void disconnectDevice(){
		
		if(isConnected){
			// The service listener is cleared before the Zigbee side is disconnected and the
			// service stopped.
			mMCUService.setServiceListener(null);
			List<LocalDeviceListener> listeners = getLocalDeviceListeners();
			if(!listeners.isEmpty()){
				
				for(LocalDeviceListener listener : listeners)
					listener.disconnecting();
				
			}else{
				
			}
			// Leaves adding mode, sets state 2 and stops the shared frame sender.
			mZBLocalDevice.disconnect();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				
			}finally{
				// In finally, so the service is stopped and dropped even if the 200 ms wait is
				// interrupted.
				mMCUService.stop();
				mMCUService = null;
			}
		}else{
			List<LocalDeviceListener> listeners = getLocalDeviceListeners();
			
			if(!listeners.isEmpty()){
				for(LocalDeviceListener listener : listeners)
						listener.disconnectFailed();
			}else{
				
			}
		}
		// Reached in both branches, so even a failed disconnect drops the singleton; the next
		// getInstance builds a new LocalDevice without the listeners registered here.
		isConnected = false;
		mLocalDevice = null;
	}
	/**
	 * @解释 注册本地设备监听器
	 * @param listener
	 */
	public synchronized void regiestLocalDeviceListener(LocalDeviceListener listener){
		// Backed by a HashSet, so registering the same listener twice keeps one entry.
		mLocaldeviceListeners .add(listener);
	}
	/**
	 * @解释 删除本地设备监听器
	 * @param listener
	 */
	public synchronized void removeLocalDeviceListener(LocalDeviceListener listener){
		mLocaldeviceListeners.remove(listener);
	}
	
	public void startAddAllDevice(){
		// Only an IIC port opens joining here; other port types do nothing. mMCUService must be
		// set, so this needs connectDevice first.
		switch (mMCUService.getPortType()) {
		case GPSMCUService.PORT_TYPE_IIC:
			mZBLocalDevice.startAddingDeviceToNetwork();
			break;
		default:
			break;
		}
	}
	/**
	 * @解释 停止配置所有设备
	 */
	public void stopAddAllDevice(){
		
		switch (mMCUService.getPortType()) {
		case GPSMCUService.PORT_TYPE_IIC:
			mZBLocalDevice.stopAddingDeviceToNetwork();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @解释 开始配置ZB节点
	 * @return 如果ZB设备处于连接状态，返回true，否则返回false
	 */
	public boolean startAddZBDevice(){
		// Returns false unless the Zigbee device is in idle state 1.
		return mZBLocalDevice.startAddingDeviceToNetwork();
	}
	/**
	 * @解释 停止配置ZB节点
	 * @return 停止成功，返回true,否则返回false
	 */
	public boolean stopAddZBDevice(){
		return mZBLocalDevice.stopAddingDeviceToNetwork();
	}
	
	/**
	 * @解释 开始删除ZB设备
	 */
	public void startRemoveZBDevice(){
		// The Zigbee start/stop removing hooks send nothing, so this and stopRemoveZBDevice only
		// change state and notify listeners.
		mZBLocalDevice.startRemovingDeviceFromNetwork();
	}
	
	/**
	 * @解释停止删除ZB设备
	 */
	public void stopRemoveZBDevice(){
		mZBLocalDevice.stopRemovingDeviceFromNetwork();
	}
	
	/**
	 * @解释 直接发送数据
	 * @param frame
	 */
	public void sendSerialFrameDirectly(BaseSerialFrame frame){
		// Skips the worker buffer and isStarted check; when no service is set the frame is
		// silently dropped.
		if(mMCUService != null)
			mMCUService.sendSerialCommandFrame(frame);
	}
	
	
	/**
	 * @解释 发送指令
	 * @param frame
	 */
	public void sendSerialFrame(SOFSerialFrame frame){
		// Buffered frames are sent in the order they arrived once the worker prepares.
		if(isStarted)
			mZBLocalDevice.sendSerialFrame(frame);
		else{
			synchronized (mFramesNotReady) {
				mFramesNotReady.add(frame);
			}
		}
	
	}
	/**
	 * @解释 获取正在发送的指令
	 * @return 返回正在发送的指令
	 */
	public ZB_SOFSerialFrame getZBSendingFrame(){
		return ZB_BaseFrameSender.getInstance().getCurrentSendingFrame();
	}
	/**
	 * @解释    静态配置端点 (设为null则为创建本地服务端)
	 * @param outEp
	 */
	public void bindZBEndpoint(ZBEndpoint inEp,ZBEndpoint outEp,int clusterId){
		// With outEp null, inEp is bound to this coordinator's own IEEE address and
		// LOCAL_CONTROL_ZB_ENDPOINT, so the local IEEE address should be known first (see
		// requestZBLocalIEEEAddr).
		if(outEp!=null)
		{
			mZBLocalDevice.bindDevice(inEp, outEp,clusterId);
		}else
		{
			mZBLocalDevice.bindSelfAsServer(inEp, clusterId);
		}
	}
	/**
	 * @解释    取消 静态配置端点(如果outEp设为null则为取消本地服务端)
	 */
	public void unbindZBEndpoint(ZBEndpoint inEp,ZBEndpoint outEp,int clusterId){
		if(outEp!=null)
		{
			mZBLocalDevice.unbindDevice(inEp, outEp,clusterId);
		}else
		{
			mZBLocalDevice.unbindSelfAsServer(inEp, clusterId);
		}
	}
	
	public long getZBIeeeAddr(){
		// Holds whatever the last ZB_AREQIEEEAddr handled as a local frame set in mDeviceInfo.
		return mZBLocalDevice != null ? mZBLocalDevice.mDeviceInfo.getIEEEAddr() : 0L;
	}
	
	public void requestZBLocalIEEEAddr(){
		// The answer arrives asynchronously and is stored by receivedLocalSOFSerialFrame.
		mZBLocalDevice.requestIEEEAddr();
	}
	
	public void setOnFrameFlowListener(OnFrameFlowListener listener){
		// Only one flow listener is kept; each call replaces it and null turns reporting off.
		mFlowListener = listener;
	}
	
	public interface OnFrameFlowListener {
		void onFrameReceived(BaseSerialFrame frame);
		
		void onFrameSended(BaseSerialFrame frame);
	}
	
	
	/**
	 * Zigbee side of the local device: fills in the send hooks of TempleLocalDevice and handles
	 * responses meant for the coordinator.
	 */
	private class ZBLocalDevice extends TempleLocalDevice<ZB_RemoteDevice, ZBDeviceInfo>{
		@Override
		protected void receivedLocalSOFSerialFrame(SOFSerialFrame frame) {
			switch (((ZB_SOFSerialFrame)frame).getCommandTypeId()) {
			
			case ZB_AREQIEEEAddr.COMMAND_TYPE_ID:
			

				// Stores the reported address as this coordinator's own IEEE address.
				mDeviceInfo.setIEEEAddr( ((ZB_AREQIEEEAddr)frame).getIEEEAddr());
				

				break;

			case ZB_AREQMgmtLeaveCommand.COMMAND_TYPE_ID:
				dealingZB_AREQMgmtLeaveCommand((ZB_AREQMgmtLeaveCommand) frame);
				break;
			case ZB_AREQPermitJoiningCommand.COMMAND_TYPE_ID:
				Log.d("zigbee", "received dealingZB_AREQPermitJoiningCommand");
				dealingZB_AREQPermitJoiningCommand((ZB_AREQPermitJoiningCommand) frame);
				break;
			case ZB_SRSPGetVersionCommand.COMMAND_TYPE_ID://0x6102
				
				// Marks the version reply as seen for requestVersion's timer. Listeners are told
				// the connection is up even when the reply reports failure; the release is stored
				// only on success.
				isZBConnected = true;
				List<LocalDeviceListener> listeners = getLocalDeviceListeners();
				if(!listeners.isEmpty()){
					for(LocalDeviceListener listener : listeners)
						listener.onLocalDeviceConnected(LOCAL_DEVICE_TYPE_ZB, true);
				}else{
					
				}
			
				ZB_SRSPGetVersionCommand version = (ZB_SRSPGetVersionCommand) frame;
				if(version.isSucceed)
					mDeviceInfo.setRelease(version.getRelease());
				break;

			case ZB_AREQEndDeviceAnnceInd.COMMAND_TYPE_ID:  //更新设备
				dealingZB_AREQEndDeviceAnnceInd((ZB_AREQEndDeviceAnnceInd) frame);
				break;
			case ZB_SRSPPermitJoiningCommand.COMMAND_TYPE_ID:  //开始配置或关闭
				dealingZB_SRSPPermitJoiningCommand((ZB_SRSPPermitJoiningCommand) frame);
			default:
				break;
			}
		}
		
		private boolean isZBConnected;
		
		@Override
		public void connect() {
			
			// The base connect sets idle state 1 before the keeper thread starts; each connect
			// call starts another keeper thread.
			super.connect();
		
			startZBKeeper();
		}

		@Override
		protected void onStartAccessDevice() {

		}

		@Override
		protected void onStopAccessDevice() {

		}
		
		private void startZBKeeper() {
			new Thread(new LocalDeviceKeeper(LocalDevice.this)).start();
			
		}
		
		private void requestIEEEAddr(){
			ZB_SREQIEEEAddr command = new ZB_SREQIEEEAddr();
			// Asks for the IEEE address of node 0, the coordinator's own node id
			// (LOCAL_DEVICE_ZB_NODE_ID).
			command.setPackage(0);
			sendSerialFrame(command);

		}
		
		public void sendBoardcastNetCommand(byte epId, ZBBaseCommand command) {
			ZB_SREQSendData cmd = new ZB_SREQSendData();
			cmd.setZBNewworkCommand(
					ZB_NODE_BROADCAST,
					epId,
					command);
			sendSerialFrame(cmd);
		}

		@Override
		protected void assignRouter(int srcNodeId, int dstNodeId) {
			
		}
		
		@Override
		protected void onSendStartAddingDeviceToNetworkCommand() {  //打开ZB 配置端的配置命令
			// Called by startAddingDeviceToNetwork after the state has already switched to adding
			// mode.
			ZB_SREQPermitJoiningCommand command = new ZB_SREQPermitJoiningCommand();
			command.allowed();
			sendSerialFrameWithoutCheckState(command);
		}
		
		@Override
		protected void onSendStopAddingDeviceToNetworkCommand() {  //关闭ZB 配置端的配置命令
			// Called by stopAddingDeviceToNetwork after the state is back to 1.
			ZB_SREQPermitJoiningCommand command = new ZB_SREQPermitJoiningCommand();
			command.unallowed();
			sendSerialFrameWithoutCheckState(command);
		}
		
		public void startRemoveDevice(ZB_RemoteDevice device){
			// A null device is ignored; otherwise the leave request carries the device's node id
			// and IEEE address.
			if(device != null){

				ZB_SREQMgmtLeaveCommand command = new ZB_SREQMgmtLeaveCommand();
				command.setDstAddress(device.getDeviceNodeId(),device.getIEEEAddr());
				sendSerialFrameWithoutCheckState(command);
			}
		}

		@Override
		protected void onSendStartRemovingDeviceFromNetworkCommand() {
		}
		@Override
		protected void onSendStopRemovingDeviceFromNetworkCommand() {
		}
		
		@Override
		protected void onDisconnect() {
			// Stops the shared sender that setLocalDevice starts for each new LocalDevice.
			ZB_BaseFrameSender.getInstance().stop();
		}


		@Override
		protected ZBDeviceInfo getDeviceInfo() {
			// Returns a new object on each call; init calls it once and keeps the result in
			// mDeviceInfo.
			return new ZBDeviceInfo();
		}
		
		private void dealingZB_AREQEndDeviceAnnceInd(
				ZB_AREQEndDeviceAnnceInd command) {
			
			
			// Announcements count only while in adding mode and are ignored otherwise. A node id
			// already known is first removed, with deviceRemoved sent to listeners, then recreated
			// as a new device.
			if(getDeviceState() == LOCAL_DEVICE_STATE_ADDING_NEW_DEVICE){
				int type = 0;
				RemoteDevice nDevice = findDevice(command.getNodeId());
				
				
				if(nDevice == null)
					nDevice =ZB_RemoteDevice.createZBRemoteDevice(command.getNodeId());
				
				else{   // an already known node is replaced by a fresh device
					removeDevice((ZB_RemoteDevice) nDevice);
					nDevice =ZB_RemoteDevice.createZBRemoteDevice(command.getNodeId());
				}
				
				if(nDevice != null){
					if(addDevice((ZB_RemoteDevice) nDevice)){
						Log.e("zigbee","step 3");
						type = LOCAL_DEVICE_ADDING_STATE_DOWN;
						// The new device gets the announcement itself, is marked not ready, and is
						// told it was added.
						nDevice.receivedSOFSerialFrame(command);
						nDevice.setDeviceState(DEVICE_STATE_NOTREADY);
						nDevice.addedSucceed();
					}
				}else
					type = LOCAL_DEVICE_ADDING_STATE_FAILED;
				
				// Joining is closed after the first announced device, so one device is added per
				// adding session. Listeners therefore see STOPED from this call before the DOWN
				// (or FAILED) code sent below.
				stopAddingDeviceToNetwork();
				
				
				
				if(type != 0){
					List<LocalDeviceListener> listeners = getLocalDeviceListeners();
					if(!listeners.isEmpty()){

						for(LocalDeviceListener listener : listeners)
							listener.addingDevice(type);
					}else{

					}
				}
			}
		}
		
		private void dealingZB_AREQMgmtLeaveCommand(ZB_AREQMgmtLeaveCommand command){
			List<LocalDeviceListener> listeners = getLocalDeviceListeners();
			if(!listeners.isEmpty()){
				
				for(LocalDeviceListener listener : listeners)
					listener.removingDevice(command.isSucceed()
							? LOCAL_DEVICE_REMOVING_STATE_DOWN : LOCAL_DEVICE_REMOVING_STATE_FAILED);
				
			}else{
				
			}
			
		}
		
		private void dealingZB_SRSPPermitJoiningCommand(ZB_SRSPPermitJoiningCommand command){
			// A failed permit-join reply counts only while the state is 2 or 1 (compared through
			// LOCAL_DEVICE_ADDING_STATE_READY). In that case the state is set to 1 and listeners
			// get STOPED; in adding state (0b10000) a failure is ignored here.
			boolean isFaile = (!command.isSucceed) && (getDeviceState() == 2 || LOCAL_DEVICE_ADDING_STATE_READY == getDeviceState());
			if(isFaile){
				setDeviceState(LOCAL_DEVICE_ADDING_STATE_READY);
				List<LocalDeviceListener> listeners = getLocalDeviceListeners();
				if(!listeners.isEmpty()){
					
					for(LocalDeviceListener listener : listeners)
						listener.addingDevice(LOCAL_DEVICE_ADDING_STATE_STOPED);
					
				}else{
					
				}
			}
		}
		
		private void dealingZB_AREQPermitJoiningCommand(ZB_AREQPermitJoiningCommand command){
			// Only a successful indication is reported, as ADDING; failures are not passed on.
			if(command.isSucceed()){
				List<LocalDeviceListener> listeners = getLocalDeviceListeners();
				if(!listeners.isEmpty()){
					
					for(LocalDeviceListener listener : listeners)
						listener.addingDevice(LOCAL_DEVICE_ADDING_STATE_ADDING);
					
				}else{
					
				}
			}
		}
		
		public void requestVersion(){
			// The flag is cleared before sending, and the request skips the worker buffer. If no
			// version reply sets the flag within 100 ms, listeners get a false connection report,
			// and a later reply still reports true.
			isZBConnected = false;
			sendSerialFrameDirectly(new ZB_SREQGetVersionCommand());
			// report a failed connection if no version response arrived in time
			new Thread(){
				public void run() {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						
					} finally {
						if(!isZBConnected){
							List<LocalDeviceListener> listeners = getLocalDeviceListeners();
							if(!listeners.isEmpty()){
								for(LocalDeviceListener listener : listeners)
									listener.onLocalDeviceConnected(LOCAL_DEVICE_TYPE_ZB, false);
							}
						}
					}
				};
			}.start();
		}

		void setAllRemoteDeviceListener(ZB_RemoteDevice.ZBRemoteDeviceListener listener){
			// Replaces the stored listener and registers it on every known device;
			// registAllRemoteDeviceListener registers it on devices added later.
			mAllRemoteDeviceListener = listener;
			if(mDevices.size() > 0){
				for(ZB_RemoteDevice device : mDevices.values())
					registAllRemoteDeviceListener(device);
			}
		}

		@Override
		void registAllRemoteDeviceListener(ZB_RemoteDevice device) {
			// A null listener registers nothing; a listener registered earlier is not removed.
			if(mAllRemoteDeviceListener != null)
			device.registRemoteDeviceListener(mAllRemoteDeviceListener);
			
		}
		
		ZB_RemoteDevice createDeviceByDataStore(int deviceType, int deviceNodeId){
			// Rebuilds a device from a stored node id and type, as read by
			// restoreDataFromDataStore.
			ZB_RemoteDevice device = ZB_RemoteDevice.createZBRemoteDevice(deviceNodeId);
			device.setDeviceType(deviceType);
			return device;
		}
		
		private ZB_RemoteDevice.ZBRemoteDeviceListener mAllRemoteDeviceListener;
		
		private void bindDevice(ZBEndpoint srcEp,ZBEndpoint destEp,int clusterId) {
			ZB_SREQBindCommand command = new ZB_SREQBindCommand();
			// Packet fields: source node id, source IEEE address and endpoint, destination IEEE
			// address and endpoint, cluster.
			command.setPacket(srcEp.getParent().getDeviceNodeId(), srcEp.getParent().getIEEEAddr(), srcEp.getEndpointId(),destEp.getParent().getIEEEAddr(), destEp.getEndpointId(), clusterId);
			sendSerialFrame(command);
		}
		
		
		
		private void bindSelfAsServer(ZBEndpoint srcEp,int clusterId) {
			ZB_SREQBindCommand command = new ZB_SREQBindCommand();
			// The destination is this coordinator's IEEE address with LOCAL_CONTROL_ZB_ENDPOINT.
			command.setPacket(srcEp.getParent().getDeviceNodeId(), srcEp.getParent().getIEEEAddr(), srcEp.getEndpointId(),mDeviceInfo.getIEEEAddr(), LOCAL_CONTROL_ZB_ENDPOINT, clusterId);
			sendSerialFrame(command);
		}
		
		private void unbindDevice(ZBEndpoint srcEp,ZBEndpoint destEp,int clusterId) {
			ZB_SREQUnbindCommand command = new ZB_SREQUnbindCommand();
			// Unbinds with 64-bit destination addressing, naming the destination by IEEE address.
			command.setPacket(srcEp.getParent().getDeviceNodeId(), srcEp.getParent().getIEEEAddr(), srcEp.getEndpointId(),ZB_SREQUnbindCommand.DSTMODE_ADDRESS_64_BIT,destEp.getParent().getIEEEAddr(), destEp.getEndpointId(), clusterId);
			sendSerialFrame(command);
		}
		
		
		
		private void unbindSelfAsServer(ZBEndpoint srcEp,int clusterId) {
			ZB_SREQUnbindCommand command = new ZB_SREQUnbindCommand();
			// For the local server case, this device's own IEEE address is passed as the
			// destination address, with the local control endpoint.
			command.setPacket(srcEp.getParent().getDeviceNodeId(), srcEp.getParent().getIEEEAddr(), srcEp.getEndpointId(),ZB_SREQUnbindCommand.DSTMODE_ADDRESS_64_BIT,mDeviceInfo.getIEEEAddr(), LOCAL_CONTROL_ZB_ENDPOINT, clusterId);
			sendSerialFrame(command);
		}

	}
	



	/**
	 * 本地设备
	 */
	abstract class TempleLocalDevice<R extends RemoteDevice, D extends DeviceInfo> extends BaseDevice implements ILocalDevice<R>{

		/**
		 * Created in init from getDeviceInfo.
		 */
		protected D mDeviceInfo;
		/**
		 * Known remote devices keyed by node id; adding a second device with the same node id
		 * replaces the first.
		 */
		protected HashMap<Integer, R> mDevices = new HashMap<Integer, R>();
		
		void init(){
			mDeviceInfo = getDeviceInfo();
			// Type 1 and the fixed name are applied to every local device at init.
			setDeviceType(1);
			mDeviceInfo.setDeviceName("LocalDevice");
		}
		
		protected abstract D getDeviceInfo();
		protected abstract void assignRouter(int srcNodeId, int dstNodeId);
		protected abstract void receivedLocalSOFSerialFrame(SOFSerialFrame frame);
		abstract void registAllRemoteDeviceListener(R device);
		abstract R createDeviceByDataStore(int deviceType, int deviceNodeId);
		@Override
		public void connect() {
			// State 1 is the idle connected state that access, adding and removing start from and
			// return to.
			setDeviceState(1);
		}
		
		/**
		 * switches the device into {@link #LOCAL_DEVICE_STATE_ACCESS}
		 */
		public void startAccess(){
			// Access can only begin from idle state 1, and stopAccess returns to 1 only from
			// ACCESS.
			if(getDeviceState() == 1){
				setDeviceState(LOCAL_DEVICE_STATE_ACCESS);
				onStartAccessDevice();
			}
		}
		public void stopAccess(){
			if(getDeviceState() == LOCAL_DEVICE_STATE_ACCESS){
				onStopAccessDevice();
				setDeviceState(1);
			}
		}
		
		protected abstract void onStartAccessDevice();
		protected abstract void onStopAccessDevice();
		protected abstract void onDisconnect();
		
		protected abstract void onSendStartAddingDeviceToNetworkCommand();
		protected abstract void onSendStopAddingDeviceToNetworkCommand();

		@Override
		public boolean restoreDataFromDataStore(byte[] data) {
			// Layout: a 4-byte count, then per device a 4-byte type and a 4-byte node id. A count
			// of 2 reads 4 + 2*8 = 20 bytes.
			int index = 0;
			
			byte[] bs = new byte[4];
			/**get device count*/
			bs[0] = data[index++];
			bs[1] = data[index++];
			bs[2] = data[index++];
			bs[3] = data[index++];
			
			int num = ByteUtils.getInteger(bs);
			
			
			
			// A count of zero or less returns false and leaves the devices unchanged.
			if(num <= 0){
				return false;
			}
			for(int i = 0; i < num; i++){
				byte[] bs1 = new byte[4];
				bs1[0] = data[index++];
				bs1[1] = data[index++];
				bs1[2] = data[index++];
				bs1[3] = data[index++];
				
				int deviceType = ByteUtils.getInteger(bs1);
				
				byte[] bs2 = new byte[4];
				bs2[0] = data[index++];
				bs2[1] = data[index++];
				bs2[2] = data[index++];
				bs2[3] = data[index++];
				
				int deviceNodeId = ByteUtils.getInteger(bs2);
				
				// Devices already in the map are not cleared first; a restored node id replaces
				// the existing entry without removal callbacks.
				R device = createDeviceByDataStore(deviceType, deviceNodeId);
				
				if(device != null ){
					// If a store is set, addDevice rewrites the whole store once per restored
					// device.
					if(addDevice(device))
						device.addedSucceed();
				}
			}
			return true;
		}
		byte[] getDeviceStoreData(){
			int num = mDevices.size();
			Collection<R> devices = mDevices.values();
			
			// num << 1 << 2 is num * 8, so 3 devices give 24 + 4 = 28 bytes; entries follow
			// HashMap iteration order.
			byte[] deviceData = new byte[(num << 1 << 2) + 4];
			
			int index = 0;
			
			byte[] data = ByteUtils.getBytes(num);
			System.arraycopy(data, 0, deviceData, index, 4);

			index += 4;
			
			/**set data of zb for deviceType and node id*/
			for(R device : devices){
				// The normal type written here is read back as the type passed to
				// createDeviceByDataStore.
				System.arraycopy(ByteUtils.getBytes(device.getDeviceNormalType()),0, deviceData, index, 4);
				index += 4;
				
				System.arraycopy(ByteUtils.getBytes(device.getDeviceNodeId()),0, deviceData, index, 4);
				index += 4;
			}
			return deviceData;
		}
		
		public void sendLeaveNetworkFrame(int networkaddr) {   //没有IEEE 地址参数的调用
			ZB_SREQMgmtLeaveCommand command = new ZB_SREQMgmtLeaveCommand();
			// Variant without an IEEE address, which is sent as 0.
			command.setDstAddress(networkaddr, 0);
			sendSerialFrameWithoutCheckState(command);
			
		}

		protected void assignSOFSerialFrame(SOFSerialFrame frame) {
			// A known source node gets the frame. Otherwise the frame is handled locally only if
			// its source is this device's own node id; frames from other unknown nodes are logged
			// and dropped.
			R device = mDevices.get(frame.getSourceDeviceNodeId());
			Log.d("zigbee", "device "+frame.getSourceDeviceNodeId() +" is null? " + (device == null));
			if(device != null)
				device.receivedSOFSerialFrame(frame);
			else
			{
				if(frame.getSourceDeviceNodeId() == getDeviceNodeId())
					receivedLocalSOFSerialFrame(frame);	
			}
		}
		
		
		
		
		/**
		 * For each listener, each device is replayed as removed and then added, and connecting()
		 * is called after the devices.
		 */
		public void refreshDevices(){
			List<LocalDeviceListener> listeners = getLocalDeviceListeners();
			if(!listeners.isEmpty()){
				for(LocalDeviceListener listener : listeners){
					for(R device : mDevices.values()){
						listener.deviceRemoved(device);
						listener.deviceAdded(device);
					}
					listener.connecting();
				}
			}else{
				
			}
		}
		
		@Override
		void receivedSOFSerialFrame(SOFSerialFrame frame) {
			// Frames that flag themselves as local go straight to receivedLocalSOFSerialFrame
			// without a device lookup.
			if(!frame.isLocalSerialFrame()){
				assignSOFSerialFrame(frame);
			}else{
				receivedLocalSOFSerialFrame(frame);
			}
		}

		@Override
		public void startRemovingDeviceFromNetwork() {
			// Removal mode can only start from idle state 1.
			if(getDeviceState() == 1){
				setDeviceState(LOCAL_DEVICE_STATE_REMOVING_DEVICE);
				onSendStartRemovingDeviceFromNetworkCommand();
				
				List<LocalDeviceListener> listeners = getLocalDeviceListeners();
				if(!listeners.isEmpty()){
					
					for(LocalDeviceListener listener : listeners)
						listener.removingDevice(LOCAL_DEVICE_REMOVING_STATE_READY);
					
				}else{
					
				}
			}
		}
		protected abstract void onSendStartRemovingDeviceFromNetworkCommand();

		@Override
		public void stopRemovingDeviceFromNetwork() {
			// Acts only in removal mode: the state returns to 1 and listeners get STOPED.
			if(getDeviceState() == LOCAL_DEVICE_STATE_REMOVING_DEVICE){
				onSendStopRemovingDeviceFromNetworkCommand();
				setDeviceState(1);
				List<LocalDeviceListener> listeners = getLocalDeviceListeners();
				if(!listeners.isEmpty()){
					
					for(LocalDeviceListener listener : listeners)
						listener.removingDevice(LOCAL_DEVICE_REMOVING_STATE_STOPED);
					
				}else{
					
				}
			}
			
		}
		protected abstract void onSendStopRemovingDeviceFromNetworkCommand();
		
		@Override
		public boolean startAddingDeviceToNetwork() {
			boolean bRet = false;
			// Returns true only when started from idle state 1. The state switches before the
			// start hook sends its command, and listeners then get READY.
			if(getDeviceState() == 1 ){
				setDeviceState(LOCAL_DEVICE_STATE_ADDING_NEW_DEVICE);
				onSendStartAddingDeviceToNetworkCommand();  //开启配置
				
				List<LocalDeviceListener> listeners = getLocalDeviceListeners();
				if(!listeners.isEmpty()){
					for(LocalDeviceListener listener : listeners)
						listener.addingDevice(LOCAL_DEVICE_ADDING_STATE_READY);
					
				}else{
					
				}
				bRet = true;
			}
			return bRet;
		}

		@Override
		public boolean stopAddingDeviceToNetwork() {
			boolean bRet = false;
			// Returns false unless in adding mode. The state goes back to 1 before the stop hook
			// runs, then listeners get STOPED; disconnect calls this, so an open joining window is
			// closed then.
			if(getDeviceState() == LOCAL_DEVICE_STATE_ADDING_NEW_DEVICE ){
				setDeviceState(1);
				
				onSendStopAddingDeviceToNetworkCommand();
				
				List<LocalDeviceListener> listeners = getLocalDeviceListeners();
				if(!listeners.isEmpty()){
					
					for(LocalDeviceListener listener : listeners){
						Log.e("zigbee","step 4");
						listener.addingDevice(LOCAL_DEVICE_ADDING_STATE_STOPED);
					}
					
				}else{
					
				}
				bRet = true;
			}
			return bRet;
		}

		
		protected void setDeviceDataStore(IDeviceDataStore store){
			// The store is also pushed to every device already known, not only to devices added
			// later.
			super.setDeviceDataStore(store);
			if(mDevices.size() > 0){
				for(R r : mDevices.values()){
					r.setDeviceDataStore(store);
				}
			}
		}
		
		@Override
		public boolean addDevice(R device) {
			
			// Always returns true. Any device already held under this node id is replaced without
			// removal callbacks, and the whole device list is rewritten to the store.
			mDevices.put(device.getDeviceNodeId(), device);
			if(mDeviceDataStore != null){
				device.setDeviceDataStore(mDeviceDataStore);
				storeLocalDeviceToDataStore();
			}
			registAllRemoteDeviceListener(device);
			List<LocalDeviceListener> listeners = getLocalDeviceListeners();
			if(!listeners.isEmpty()){
				
				for(LocalDeviceListener listener : listeners)
					listener.deviceAdded(device);
			}else{
				
			}
				return true;
		}

		@Override
		public void removeDevice(R device) {
			
			// An unknown node id does nothing. A known device is disconnected, marked removed and
			// recycled before the store is rewritten and listeners get deviceRemoved.
			RemoteDevice oDevice = mDevices.remove(device.getDeviceNodeId());
			if(oDevice != null){
				oDevice.disconnect();
				oDevice.removedSucceed();
				oDevice.recycle();
				if(mDeviceDataStore != null)
					storeLocalDeviceToDataStore();
				
				/**解释 广播删除设备*/
				
				synchronized (this) {
					if(oDevice != null && mLocaldeviceListeners.size() > 0){
						for(LocalDeviceListener listener : getLocalDeviceListeners())
							listener.deviceRemoved(oDevice);
					}
				}
			}
			
		}

		public void removeAllDevices(){
			// The store is rewritten once per device while all are still in the map. Clearing the
			// values view then empties mDevices, so the last write saves a count of 0.
			Collection<R> devices = mDevices.values();
			for(R d : devices){
				d.disconnect();
				d.removedSucceed();
				if(mDeviceDataStore != null)
					storeLocalDeviceToDataStore();
				
				/**解释 广播删除设备*/
				
				synchronized (this) {
					if(d != null && mLocaldeviceListeners.size() > 0){
						for(LocalDeviceListener listener : getLocalDeviceListeners())
							listener.deviceRemoved(d);
					}
				}
			}
			devices.clear();
			if(mDeviceDataStore != null)
				storeLocalDeviceToDataStore();
		}
		@Override
		public void disconnect() {  
			// Adding mode is left before the state becomes 2, so the permit-join close goes out
			// before onDisconnect stops the frame sender.
			stopAddingDeviceToNetwork();
		setDeviceState(2);
			onDisconnect();
		}
		@Override
		public R findDevice(int nodeId) {
			return mDevices.get(nodeId);
		}

		

		
		@Override
		public List<R> getAllDevices() {
			Collection<R> devices = mDevices.values();
			// Returns a copy, so callers may iterate while devices are added or removed.
			return new ArrayList<R>(devices);
		}
	}


}
