/*
 * Builds an IConnectManager that runs an IConnector inside the ServiceModel lifecycle. Starting
 * opens the connector, each dealing pass reads at most one frame and hands it to the listener,
 * sendData writes a frame and reports it, and stopping closes the connector.
 */
package com.valnofen.connect;

import com.valnofen.local.device.zw.ProtocolUtils;
import com.valnofen.utils.ServiceModel;

/**
 * 连接管理器工厂
 */
public class ConnectManagerFactory {
	/**
	 * 默认的连接管理器
	 */
	public static final int CONNECT_MANAGER_DEFUALT = 0;
	private static class DefaultConnectManager extends ServiceModel implements IConnectManager {
		DefaultConnectManager(IConnector c) {
			mCnct = c;
		}
		@Override
		public void create() {
			mCnct.create();
		}
		@Override
		protected void onStart() {
			// If the connector cannot open, the manager stops itself at once.
			if (!mCnct.open()) {
				stop();
			}
		}

		@Override
		protected void onStop() {
			mCnct.close();
		}
		@Override
		public void recycle() {
			// The connector is released before the base model's own recycling.
			mCnct.recycle();
			super.recycle();
		}
		@Override
		protected void onDealing() {
			DataFrame f = mCnct.read();
			if (f != null) {
				ProtocolUtils.DEBUG("ConnectManagerFactory", "dealing----read: "+f.toString());
				// The listener must be set before start, or the first frame received has no
				// listener to go to.
				mListener.receivedData(f);
			}
		}
		@Override
		public boolean sendData(DataFrame f) {
			ProtocolUtils.DEBUG("ConnectManagerFactory", "sendData----sent: "+f.toString());
			if (mCnct.write(f)) {
				mListener.sentData(f);
				return true;
			}
			return false;
		}
		@Override
		public void setConnectManagerListener(IConnectManagerListener l) {
			mListener = l;
		}
		private IConnector 					mCnct;
		private IConnectManagerListener 	mListener;
	}
	/**
	 * Every type value, including CONNECT_MANAGER_DEFUALT, takes the default branch. A null
	 * connector returns null.
	 */
	public static IConnectManager createConnectManager(int connectManagerType,
													   IConnector c) {
		switch (connectManagerType) {
		default: {
			if (c != null) {
				return new DefaultConnectManager(c);
			}
		}
			break;
		}
		return null;
	}
}
