/*
 * The contract for a managed connection: start and stop it, send DataFrames, and report each frame
 * sent or received to one listener.
 */
package com.valnofen.connect;

import com.valnofen.objects.IObject;

public interface IConnectManager extends IObject {
	public void setConnectManagerListener(IConnectManagerListener l);

	public void start();
	public void stop();

	public boolean sendData(DataFrame f);

	public static interface IConnectManagerListener {
		public void sentData(DataFrame frame);
		public void receivedData(DataFrame frame);
	}
}
