/*
 * Device reached over a network, built from a type and a node id and given a manufacturer type by
 * each subclass. Subclasses react to network add and remove results through addedSucceed and
 * removedSucceed.
 */
package com.bralerex.devicemanager;

public abstract class RemoteDevice extends BaseDevice {

    /**
     * RemoteDevice与DevicePool都有一个自己的类型， DevicePool只有只有两种一种正常的与LOCALDE， RemoteDevcie则是有多种， 如zigbee,zww
     */
    protected RemoteDevice(int deviceType, int nodeId) {
        // The type is set first so that a send method exists before any later call that sends.
        setDeviceType(deviceType);
        setDeviceNodeId(nodeId);
    }

    /**
     * 获取厂商类型
     * 
     * @return
     */
    public abstract int getManuType();

    public DeviceInfo getDeviceInfo() {
        return null;
    }

    /**
     * 设备重置时调用
     */
    protected void resetDevice() {

    }

    /**
     * 当设备从网络被删除成功时调用
     */
    protected abstract void removedSucceed();

    /**
     * 当设备添加到网络成功时
     * 
     */
    protected void addedSucceed() {
        // prepare runs before connect, so a subclass can set up state that connect relies on.
        prepare();
        connect();
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }
        // 是远程节点
        if (o instanceof RemoteDevice) {
            RemoteDevice device = (RemoteDevice) o;
            // 同一个类型且同一个nodeid
            if (device.getDeviceType() == getDeviceType() && device.getDeviceNodeId() == getDeviceNodeId()) {
                return true;
            }
        }
        return false;
    }

}
