/*
 * Passes JSON actions to the plugs of Z-Wave remote devices and forwards outgoing actions to a
 * parent sender. One static instance is made by setZwRemotePlugsActionAdapter and read back with
 * getZwRemotePlugsActionAdapter. create must run before doAction, because it starts the protocol
 * layer and fetches the local device that doAction searches. recycle shuts the protocol down and
 * clears the static instance, so the next set call builds a new adapter. The device-manager
 * listener callbacks are all empty.
 */
package com.valnofen.device.plugadapter;

import android.content.Context;
import android.os.Environment;

import com.valnofen.connect.ConnectManagerFactory;
import com.valnofen.connect.zwzb.ZwZbMazeConnector;
import com.valnofen.datadealer.IDataFrameManager;
import com.valnofen.datadealer.zw.DefaultDataFrameManager;
import com.valnofen.datadealer.zw.ZwBaseDeviceCommand;
import com.valnofen.json.action.IZwActionActor;
import com.valnofen.json.action.IZwActionSender;
import com.valnofen.json.action.ZwJsonAction;
import com.valnofen.json.action.ZwSpecificTypeAction;
import com.valnofen.local.device.IRemoteDevice;
import com.valnofen.local.device.zw.ProtocolUtils;
import com.valnofen.local.device.zw.ZwLocalDevice;
import com.valnofen.local.device.zw.ZwRemoteDevice;
import com.valnofen.objects.IObject;
import com.valnofen.zw.device.plugs.ZwBaseRemoteDevicePlug;

import java.util.List;

public class ZwRemotePlugsActionAdapter implements IObject, IZwActionActor,
		IZwActionSender, ZwLocalDevice.OnZwDeviceManagerListener {
	public static final String REMOTE_DEVICE_PLUGS_PACKAGE_NAME = ZwBaseRemoteDevicePlug.class
			.getPackage().getName();

	public static final String ZW_PLUGS_DIR = "zwPlugs";

	private static ZwRemotePlugsActionAdapter mActionAdapter;

	private Context mContext;

	private IZwActionSender mParent;

	private ZwLocalDevice mLocalDevice;

	/**
	 * Only the first call uses its arguments; later calls return the existing adapter unchanged
	 * until recycle clears it.
	 */
	public synchronized static ZwRemotePlugsActionAdapter setZwRemotePlugsActionAdapter(
			Context c, IZwActionSender parent) {
		if (mActionAdapter == null) {
			mActionAdapter = new ZwRemotePlugsActionAdapter(c, parent);
		}
		return mActionAdapter;
	}

	/**
	 * Returns null before the first set call and after recycle.
	 */
	public static ZwRemotePlugsActionAdapter getZwRemotePlugsActionAdapter() {
		return mActionAdapter;
	}

	private ZwRemotePlugsActionAdapter(Context c, IZwActionSender parent) {
		this.mContext = c;
		this.mParent = parent;
	}

	@Override
	public void create() {
		// Runs only once per adapter, since mLocalDevice stays set until recycle.
		if (mLocalDevice == null) {
			// Plug files are looked for under external storage, in a folder named after the app
			// package followed by zwPlugs.
			String sdPlugsPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ mContext.getPackageName()
					+ "/"
					+ ZW_PLUGS_DIR;
			IDataFrameManager dataManger = new DefaultDataFrameManager(
					ConnectManagerFactory.createConnectManager(0,
					new ZwZbMazeConnector()));
			ProtocolUtils.initProtocol(mContext, dataManger,
					REMOTE_DEVICE_PLUGS_PACKAGE_NAME, sdPlugsPath);
			// Read after initProtocol, so it gets the local device that initProtocol set up.
			mLocalDevice = ZwLocalDevice.getZwLocalDevice();
		}
	}

	@Override
	public void recycle() {
		ProtocolUtils.recycleProtocol();
		mActionAdapter = null;
		mLocalDevice = null;
	}

	@Override
	public boolean sendAction(ZwJsonAction action) {
		// Without a parent the action is dropped and the send reports false.
		if (mParent != null) {
			return mParent.sendAction(action);
		}
		return false;
	}

	@Override
	public boolean doAction(ZwJsonAction action) {
		boolean isDone = false;

		// A nonzero device id sends the action to that single device. It is done only if the
		// device exists, has a plug, and the plug accepts the action.
		if (action.getDevId() != 0) {
			ZwRemoteDevice dev = mLocalDevice.findDeviceByDevId(action
					.getDevId());
			if (dev != null) {
				ZwBaseRemoteDevicePlug plug = (ZwBaseRemoteDevicePlug) dev
						.getRemoteDevicePlug();
				if (plug != null) {
					isDone = plug.doAction(action);
				}
			}
		} else {
			// Device id 0 is only handled as a specific-type broadcast. Any other action name
			// leaves isDone false.
			String actionName = action.getActionName();
			if (actionName != null
					&& actionName
							.equals(ZwSpecificTypeAction.ACTION_NAME)) {
				ZwSpecificTypeAction sact = new ZwSpecificTypeAction();
				sact.setZwJsonAction(action);
				List<?> devices = mLocalDevice.findDevicesBySpecificType(sact
						.getSpecificType());
				// One parameter action object is shared by all matching devices, and its device id
				// is rewritten before each plug call.
				ZwJsonAction pact = sact.getParameterAction();
				for (Object rdev : devices) {
					ZwRemoteDevice dev = (ZwRemoteDevice) rdev;
					ZwBaseRemoteDevicePlug plug = (ZwBaseRemoteDevicePlug) dev
							.getRemoteDevicePlug();
					if (plug != null) {
						pact.setActionDevId(plug.getParent().getDeviceId());
						plug.doAction(pact);
					}
				}
				// Reported as done even when no device matched and whatever each plug returned.
				isDone = true;
			}
		}
		return isDone;
	}

	@Override
	public void deviceAdded(IRemoteDevice<?, ?> remoteDevice) {
	}

	@Override
	public void deviceRemoved(IRemoteDevice<?, ?> remoteDevice) {
	}

	@Override
	public void onAdding(byte status) {

	}

	@Override
	public void onRemoving(byte status) {

	}

	public void onSendCmdResult(ZwBaseDeviceCommand cmd, boolean isOk) {

	}

	@Override
	public void onDeviceStatusChanged(ZwRemoteDevice dev) {

	}

	@Override
	public void onDeviceReceivedManuInfo(ZwRemoteDevice dev) {

	}
}
