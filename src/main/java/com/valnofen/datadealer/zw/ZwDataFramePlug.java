/*
 * Frame plug for data frame type 1 that multiplexes serial command plugs by a one-byte id. On
 * create it scans a package for classes tagged with IZwSerialCmdPlugTag, instantiates and
 * registers them, then starts a send queue. Outgoing commands are cloned into that queue and
 * handed to the plug matching their serialCmdId, and the result is reported to the command and to
 * the listener. Incoming frames are routed by the id byte in their head to a plug's parser, and
 * parsed commands go to the listener. Direct sends use the frame manager given to
 * initDataFramePlug and return false before it is set.
 */
package com.valnofen.datadealer.zw;

import com.valnofen.connect.DataFrame;
import com.valnofen.datadealer.DeviceCommand;
import com.valnofen.datadealer.IDataFrameManager;
import com.valnofen.datadealer.IDataFramePlug;
import com.valnofen.datadealer.zw.serialplugs.ZwBaseSerialCmdPlug;
import com.valnofen.local.device.zw.ProtocolUtils;
import com.valnofen.objects.ZwUtils;
import com.valnofen.utils.ThreadListManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * zwave 设备命令转包插件
 * 
 *
 */
public class ZwDataFramePlug implements IDataFramePlug{
	
	private static final long DEALING_TIME_MIN = 100;
	/**串口插件的包*/
	public static final String SERIAL_PLUGS_PACKAGE = ZwBaseSerialCmdPlug.class.getPackage().getName();
	
	/**zwave 数据帧与设备命令监听接口*/
	public interface OnZwDataFramePlugListener{
		/**设备命令已经发送
		 * @param command 已经发送的设备命令
		 * @param isSucceed 是否发送成功
		 */
		void onSentDeviceCommand(final ZwBaseDeviceCommand command, boolean isSucceed);
		
		/**已经接收到设备命令
		 * @param command 接收到的设备命令
		 */
		void onReceivedDeviceCommand(final ZwBaseDeviceCommand command);
	}

	private OnZwDataFramePlugListener mZwDataFramePlugListener;
	/**数据帧管理器*/
	private IDataFrameManager mDataManager;
	/**zwave 串口插件*/
	private HashMap<Byte, IZwSerialCommandPlug> mZwscPlugs = new HashMap<Byte, IZwSerialCommandPlug>();
	
	/**设备命令发送线程，同一命令在队列中只保留一份*/
	private ThreadListManager<ZwBaseDeviceCommand> mDeviceCommandDealer = new ThreadListManager<ZwBaseDeviceCommand>(1) {

		@Override
		protected void dealingElement(ZwBaseDeviceCommand command) {
			// With no plug for the id the send counts as failed, yet the callback and listener are
			// still told.
			IZwSerialCommandPlug plug = findPlug(command.serialCmdId());
			boolean isSucceed = false;
			if(plug != null){
				isSucceed = plug.sendZwDeviceCommand(command);
			}

			command.callback.onSended(isSucceed);
			if(mZwDataFramePlugListener != null){
				mZwDataFramePlugListener.onSentDeviceCommand(command, isSucceed);
			}
		}

		@Override
		protected Queue<ZwBaseDeviceCommand> createQueue() {
			return new LinkedList<ZwBaseDeviceCommand>();
		}
		
		@Override
		public void addElement(ZwBaseDeviceCommand element) {
			// Any queued equal command is dropped before appending, so only one copy waits and it
			// moves to the end; equality follows the command class's equals.
			synchronized (mList) {
				mList.remove(element);
			}
			super.addElement(element);
		}
	};
	
	@Override
	public int dataFramePlugType() {
		return 1;
	}

	@Override
	public void initDataFramePlug(IDataFrameManager dataManager) {
		mDataManager = dataManager;
		// Sets the send queue's dealing time before create starts the queue.
		mDeviceCommandDealer.setDealingTime(DEALING_TIME_MIN);
	}

	@Override
	public void create() {

		List<Class<?>> serisalPlugsClasses = ProtocolUtils.findPackageClasses(Thread.currentThread().getContextClassLoader(), SERIAL_PLUGS_PACKAGE);
		for(Class<?> plugs : serisalPlugsClasses){
			IZwSerialCmdPlugTag pluginsTag = plugs.getAnnotation(IZwSerialCmdPlugTag.class);
			if(pluginsTag != null){
				try {
					// Needs a public no-argument constructor; tagged classes that fail to build or
					// are not IZwSerialCommandPlug are printed and skipped.
					IZwSerialCommandPlug plugHandler = (IZwSerialCommandPlug)plugs.newInstance();
					if(plugHandler != null){
						registZwSerialCommandPlug(plugHandler);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mDeviceCommandDealer.start();
	}

	@Override
	public void recycle() {
		mDeviceCommandDealer.stop();

		for(IZwSerialCommandPlug p : mZwscPlugs.values()){
			p.recycle();
		}
		mZwscPlugs.clear();
		mZwDataFramePlugListener = null;
	}

	public boolean sendDataFrameDirectly(final DataFrame df){
		return mDataManager != null? mDataManager.sendDataFrame(df):false;
	}
	
	/**
	 * 发送命令
	 * @param command 待发送的命令
	 * @return 命令的副本加入发送队列后始终返回true
	 */
	public boolean sendDeviceCommand(final ZwBaseDeviceCommand command){
		
		// Queuing a clone lets the caller change or reuse its command after this returns.
		ZwBaseDeviceCommand clone = (ZwBaseDeviceCommand)command.clone();
		mDeviceCommandDealer.addElement(clone);
		return true;
	}
	
	/**
	 * 注册zw串口插件
	 * @param zwcp zw串口插件
	 */
	public synchronized boolean registZwSerialCommandPlug(final IZwSerialCommandPlug zwcp){
		boolean succeed = false;
		// The first plug with a given id wins; a duplicate gets false and is neither initialized
		// nor created.
		if(!mZwscPlugs.containsKey(zwcp.serialCommandId())){
			mZwscPlugs.put(zwcp.serialCommandId(), zwcp);
			zwcp.initSerialCommandPlug(this);
			zwcp.create();
			succeed = true;
		}
		return succeed;
	}
	
	/**
	 * 取消注册zw串口插件
	 * @param zwcp zw串口插件
	 */
	public synchronized boolean unregistZwSerialCommandPlug(IZwSerialCommandPlug zwcp){
		boolean succeed = false;
		// Removal is by id, so a plug with the same id recycles the registered instance, not the
		// argument.
		if((zwcp = mZwscPlugs.remove(zwcp.serialCommandId())) != null){
			zwcp.recycle();
			succeed = true;
		}
		return succeed;
	}

	@Override
	public DeviceCommand dealingDataFrame(DataFrame draftDF) {

		byte[] stream = draftDF.data;
		// A frame must hold more than the head to be routed; the id byte then picks the plug, and
		// the frame type is passed as cmdId.
		if(stream != null && stream.length > ZwUtils.SERIAL_COMMAND_HEAD_SIZE){
			IZwSerialCommandPlug plugHandelr = mZwscPlugs.get(stream[ZwUtils.SERIAL_COMMAND_COMMAND_ID_INDEX]);
			if(plugHandelr != null){
				ZwBaseDeviceCommand command = plugHandelr.parserDataFrame(draftDF.type,stream);
				if(mZwDataFramePlugListener != null && command != null){
					mZwDataFramePlugListener.onReceivedDeviceCommand(command);
				}
			}
		}
		// Always null, so parsed commands reach only OnZwDataFramePlugListener, and the frame
		// manager's received-frame listener does not fire for these frames.
		return null;
	}
	
	public IZwSerialCommandPlug findPlug(byte plugId){
		return mZwscPlugs.get(plugId);
	}

	/**
	 * 设置 {@link OnZwDataFramePlugListener}
	 * @param l OnZwDataFramePlugListener接口监听事件实例
	 */
	public void setOnZwDataFramePlugListener(final OnZwDataFramePlugListener l){
		this.mZwDataFramePlugListener = l;
	}
}
