package com.bralerex.devicemanager;

import java.util.List;

/**
 * B is the concrete device type this local device manages.
 */
interface ILocalDevice<B extends BaseDevice> {

    /**
     * 根据nodeid查找对应设备，找不到就返回null
     * 
     * @param nodeId
     * @return B
     */
    B findDevice(int nodeId);

    /**
     * 将一个设备添加到系统上
     * 
     * @param device
     * @return false表示失败 true表示成功
     */
    boolean addDevice(B device);

    /**
     * 删除一个存在的设备，如果设备不存在不作处理
     * 
     * @param device
     */
    void removeDevice(B device);

    void startRemovingDeviceFromNetwork();

    void stopRemovingDeviceFromNetwork();

    /**
     * 开始开始添加设备，如果已经存在返回，请等待上次添加完毕完，如果下次添加就需等待当前添加完成
     * 
     * @return true 表示这次设备开始搜索 false 表示已经存在搜索了需但是已经失败或者成功了真才算有结果
     */
    boolean startAddingDeviceToNetwork();

    boolean stopAddingDeviceToNetwork();

    /**
     * 获取所有的设备
     * 
     * @return
     */
    List<B> getAllDevices();
}
