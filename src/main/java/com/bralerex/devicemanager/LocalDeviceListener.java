/*
 * Callback contract for following a local network through connecting, disconnecting, and adding or
 * removing devices. The int step arguments carry progress values chosen by the caller, and
 * device-level results arrive as RemoteDevice objects.
 */
package com.bralerex.devicemanager;

public interface LocalDeviceListener
{
    /**
     * 当本地域网络连接时
     * 
     * @param localDeviceType localDeviceZB等等
     */
    public void onLocalDeviceConnected(int localDeviceType, boolean isSucceed);

    /**
     * 开始重新连接该网络
     */
    public void startConnect();

    /**
     * 正在连接该网络
     */
    public void connecting();

    /**
     * 网络重连失败
     */
    public void connectFailed();

    /**
     * 网络重连成功
     */
    public void connectSucceed();

    /**
     * 正在加入一个设备
     */
    public void addingDevice(int step);

    public void accessingDevice(int step);

    /**
     * Passes the device together with the manuType value and a success flag, so one callback
     * covers both outcomes.
     */
    public void onDeviceManuTypeSet(RemoteDevice device, int manuType, boolean isSucceed);

    /**
     * 断开网络，会清除所有的远程节点
     */
    public void startDisconnect();

    public void disconnectFailed();

    public void disconnectSucceed();

    public void disconnecting();

    /**
     * 正在移除设备
     */
    public void removingDevice(int step);

    /**
     * 设备被添加
     * 
     * @param device
     */
    public void deviceAdded(RemoteDevice device);

    /**
     * 设备被移除
     * 
     * @param device
     */
    public void deviceRemoved(RemoteDevice device);

    /**
     * 连接过程中的错误信息
     */
    void onError();
}
