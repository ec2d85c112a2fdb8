/*
 * Bridges a connection manager and data frame plugs. Received frames are queued and handed, in
 * order, to the plug registered for the frame's type, while sent-frame events and outgoing sends
 * pass straight through. Plugs sit in a map keyed by dataFramePlugType, so there is one plug per
 * type; registering inits and creates a plug, and unregistering recycles it. create makes this
 * object the connection listener and starts the queue before the connection, and recycle stops
 * them in reverse order, then drops every plug.
 */
package com.valnofen.datadealer.zw;

import com.valnofen.connect.DataFrame;
import com.valnofen.connect.IConnectManager;
import com.valnofen.datadealer.DeviceCommand;
import com.valnofen.datadealer.IDataFrameManager;
import com.valnofen.datadealer.IDataFramePlug;
import com.valnofen.utils.ThreadListManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 添加版本说明：数据帧管理类，负责数据帧接收后向命令的转换 <br/>
 * 
 */
public class DefaultDataFrameManager implements IDataFrameManager, IConnectManager.IConnectManagerListener {

	/**当前管理器是否已经启动*/
	private boolean isStart;
	/**连接管理器*/
	private IConnectManager mConnectManager;
	/**数据帧处理插件模板*/
	private HashMap<Integer, IDataFramePlug> mDataFramePlugs = new HashMap<Integer, IDataFramePlug>();
	/**数据帧接收线程*/
	private ThreadListManager<DataFrame> mDFRDealer = new ThreadListManager<DataFrame>(1) {
		
		private IDataFramePlug plug;
		private DeviceCommand command;

		@Override
		protected void dealingElement(DataFrame draftDF) {
			
			plug = mDataFramePlugs.get(draftDF.type);
			if(plug != null){
				command = plug.dealingDataFrame(draftDF);
				// The listener hears about a received frame only when the plug produced a command
				// from it.
				if(mDataFrameManagerListener != null && command != null){
					mDataFrameManagerListener.onReceivedDataFrame(draftDF);
				}
			}
			// Clearing keeps the last plug and command from being held between frames.
			command = null;
			plug = null;
		}

		@Override
		protected Queue<DataFrame> createQueue() {
			return new LinkedList<DataFrame>();
		}
	};
	
	private OnDataFrameManagerListener mDataFrameManagerListener;
	
	/**
	 * 构造函数
	 * @param cm 连接管理
	 */
	public DefaultDataFrameManager(final IConnectManager cm){
		this.mConnectManager = cm;
	}

	@Override
	public void create() {
		if(!isStart){
			isStart = true;
			// The listener and the frame queue are in place before the connection starts, so early
			// frames have somewhere to go.
			mConnectManager.setConnectManagerListener(this);
			mDFRDealer.start();
			mConnectManager.create();
			mConnectManager.start();
		}
	}

	@Override
	public void recycle() {
		if(isStart){
			mConnectManager.stop();
			mConnectManager.recycle();
			mDFRDealer.stop();
			isStart = false;
		}
		// Iterates over a copy because unregisterSerialCommandPlug removes from the map being
		// walked; this runs even if the manager never started.
		for(IDataFramePlug plug : new ArrayList<IDataFramePlug>(mDataFramePlugs.values())){
			unregisterSerialCommandPlug(plug);
		}
	}

	@Override
	public synchronized boolean registerSerialCommandPlug(IDataFramePlug iDataPlug){
		boolean succeed = false;
		// A second plug of an already registered type is rejected with false and is neither
		// initialized nor created.
		if(!mDataFramePlugs.containsKey(iDataPlug.dataFramePlugType())){
			mDataFramePlugs.put(iDataPlug.dataFramePlugType(), iDataPlug);
			iDataPlug.initDataFramePlug(this);
			iDataPlug.create();
			succeed = true;
		}
		return succeed;
	}

	@Override
	public synchronized boolean unregisterSerialCommandPlug(IDataFramePlug iDataPlug) {
		boolean succeed = false;
		// Lookup is by type, so any plug reporting the same type removes and recycles the
		// registered one.
		iDataPlug = mDataFramePlugs.remove(iDataPlug.dataFramePlugType());
		if(iDataPlug != null){
			iDataPlug.recycle();
			succeed = true;
		}
		return succeed;
	}

	@Override
	public void receivedData(DataFrame draftDF) {
		mDFRDealer.addElement(draftDF);
	}

	@Override
	public void sentData(DataFrame draftDF) {
		if(mDataFrameManagerListener != null){
			mDataFrameManagerListener.onSentDataFrame(draftDF);
		}
	}

	@Override
	public boolean sendDataFrame(final DataFrame dataFrame) {
		return mConnectManager != null?mConnectManager.sendData(dataFrame):false;
	}

	@Override
	public void setOnDataFrameManagerListener(OnDataFrameManagerListener l) {
		mDataFrameManagerListener = l;
	}

}
