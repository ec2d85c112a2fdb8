/*
 * Combines the I2C and serial connectors and picks one at the first open(), trying the I2C path
 * first and falling back to the serial one. All later calls go to the chosen connector; with none
 * chosen, reads return null and writes return false.
 */
package com.valnofen.connect.zwzb;

import com.valnofen.connect.DataFrame;
import com.valnofen.connect.IConnector;

public class ZwZbMazeConnector implements IConnector {

	private IConnector mI2CConnector, mSerialConnector;

	private IConnector connector;

	public ZwZbMazeConnector() {
		mI2CConnector = new ZwZbI2CConnector();
		mSerialConnector = new ZwSerialConnector();
	}

	@Override
	public void create() {
		mI2CConnector.create();
		mSerialConnector.create();
		// Forgets the choice, so the next open() probes both connectors again.
		connector = null;
	}

	@Override
	public void recycle() {
		connector = null;
		mI2CConnector.recycle();
		mSerialConnector.recycle();
	}

	@Override
	public boolean open() {
		boolean isSuccess = false;
		if (null == connector) {
			if (mI2CConnector.open()) {
				connector = mI2CConnector;
			} else if (mSerialConnector.open()) {
				connector = mSerialConnector;
			}
			isSuccess = (null != connector);
		} else {
			isSuccess = connector.open();
		}
		return isSuccess;
	}

	@Override
	public boolean close() {
		// close() keeps the choice, so a later open() reopens the same connector instead of
		// probing again.
		return (null != connector) ? connector.close() : true;
	}

	@Override
	public DataFrame read() {
		return (null != connector) ? connector.read() : null;
	}

	@Override
	public boolean write(DataFrame frame) {
		return (null != connector) ? connector.write(frame) : false;
	}

}
