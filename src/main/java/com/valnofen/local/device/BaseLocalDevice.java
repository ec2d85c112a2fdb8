/*
 * Keeps a local device's child remote devices in a map keyed by device info, with locking on the
 * map itself, and tells registered listeners about some additions and removals. Subclasses hook in
 * through onAddDevice and onRemoveDevice, which run inside the map lock. Listener callbacks always
 * run on a copied listener list, so a listener may register or unregister while being notified.
 */
package com.valnofen.local.device;

import com.valnofen.datadealer.DeviceCommand;
import com.valnofen.local.device.zw.ZwDeviceInfo;
import com.valnofen.local.device.zw.ZwRemoteDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 这里的本地设备指U盘或者网关等，它内部可能含有N个远程设备，对这些远程设备进行管理，当然了，这些远程设备也同样实现了IRemoteDevice接口。
 * 
 * 
 * 
 */
public abstract class BaseLocalDevice<D extends IDeviceInfo, T extends DeviceCommand, R extends IRemoteDevice<D, T>>
		extends BaseDevice<D, T> implements IDeviceManager<D, T, R> {

	/**
	 * Keyed by each device's own info object, so lookups and removals depend on D's equals and
	 * hashCode.
	 */
	protected HashMap<D, IRemoteDevice<D, T>> mRemoteDevices = new HashMap<D, IRemoteDevice<D, T>>();
	private HashSet<OnDeviceManagerListener> mListeners = new HashSet<OnDeviceManagerListener>();

	@Override
	public void recycle() {
		// Each child is recycled before the map is cleared, so no child is left running once the
		// manager is recycled.
		synchronized (mRemoteDevices) {
			for (IRemoteDevice<D, T> dev : mRemoteDevices.values()) {
				dev.recycle();
			}
			mRemoteDevices.clear();
		}
		mListeners.clear();
	}

	@Override
	public boolean addDevice(IRemoteDevice<D, T> remoteDev) {
		// A device without info is rejected with false. The node ID lookup casts every stored
		// device to ZwRemoteDevice and this device's info to ZwDeviceInfo.
		if (remoteDev.getDeviceInfo() != null) {
			// 相同节点ID的设备不重复添加，只通知监听者
			IRemoteDevice<D, T> repeatDev = findRemoteDeviceByNodeID(((ZwDeviceInfo) remoteDev
					.getDeviceInfo()).getNodeId());
			// A device whose node ID is already present is not stored; listeners get the existing
			// instance and the call still returns true. A new device is stored, passed to
			// onAddDevice and created under the lock, with no listener callback here.
			if (repeatDev != null) {
				for (OnDeviceManagerListener listener : getAllDeviceManagerListeners())
					listener.deviceAdded(repeatDev);
			} else {
				synchronized (mRemoteDevices) {
					mRemoteDevices.put(remoteDev.getDeviceInfo(), remoteDev);
					onAddDevice(remoteDev.getDeviceInfo(), remoteDev);
					remoteDev.create();
				}
			}
			return true;
		}
		return false;

	}

	private IRemoteDevice<D, T> findRemoteDeviceByNodeID(int nodeid) {
		if (mRemoteDevices != null) {
			for (IRemoteDevice<D, T> dev : findAllRemoteDevices()) {
				ZwRemoteDevice zwDev = (ZwRemoteDevice) dev;
				if (zwDev.getDeviceInfo().getNodeId() == nodeid)
					return dev;
			}
		}
		return null;
	}

	@Override
	public IRemoteDevice<D, T> findRemoteDeviceByDeviceInfo(D devInfo) {
		return mRemoteDevices.get(devInfo);
	}

	protected abstract void onAddDevice(D deviceInfo, IRemoteDevice<D, T> device);

	protected abstract void onRemoveDevice(D deviceInfo,
			IRemoteDevice<D, T> device);

	@Override
	public boolean removeDevice(IRemoteDevice<D, T> remoteDev) {
		if (remoteDev.getDeviceInfo() != null) {
			IRemoteDevice<D, T> removedDev = null;
			synchronized (mRemoteDevices) {
				removedDev = mRemoteDevices.remove(remoteDev.getDeviceInfo());
				// onRemoveDevice runs even when nothing was stored, and then receives null;
				// recycling and listener notice happen only for a device actually removed, and
				// true is returned either way.
				onRemoveDevice(remoteDev.getDeviceInfo(), removedDev);
			}
			if (removedDev != null) {
				for (OnDeviceManagerListener listener : getAllDeviceManagerListeners())
					listener.deviceRemoved(removedDev);
				removedDev.recycle();
			}
			return true;
		}
		return false;
	}

	@Override
	public List<IRemoteDevice<D, T>> findAllRemoteDevices() {
		List<IRemoteDevice<D, T>> devices;
		synchronized (mRemoteDevices) {
			devices = new ArrayList<IRemoteDevice<D, T>>(
					mRemoteDevices.values());

		}
		// The copy is made under the lock and sorted outside it, ascending by deviceId: ids 7, 3,
		// 5 come back as 3, 5, 7.
		Collections.sort(devices, new Comparator<IRemoteDevice<D, T>>() {

			@Override
			public int compare(IRemoteDevice<D, T> lhs, IRemoteDevice<D, T> rhs) {
				return lhs.getDeviceInfo().deviceId()
						- rhs.getDeviceInfo().deviceId();
			}
		});

		return devices;
	}

	@Override
	public void registOnDeviceManagerListener(OnDeviceManagerListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	@Override
	public void unregistOnDeviceManagerListener(OnDeviceManagerListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	protected List<OnDeviceManagerListener> getAllDeviceManagerListeners() {
		synchronized (mListeners) {
			return new ArrayList<BaseLocalDevice.OnDeviceManagerListener>(
					mListeners);
		}
	}

}
