/*
 * Base for devices addressed by a node id and an int type, where the low byte
 * (DEVICE_TYPE_NORMAL_MASK) holds the network kind and higher bits are kept across type updates. A
 * change of type picks a new ISendMethod, then calls onDeviceTypeChanged. Every send, busy check
 * and release goes through that ISendMethod. Incoming frames reach subclasses through
 * receivedSOFSerialFrame, which calls dealingSOFSerialFrame. An optional IDeviceDataStore, keyed
 * by the low-byte type and the node id, records commands and restores saved data. A successful
 * restore marks the device READY, the only state in which sendSerialFrame transmits.
 */
package com.bralerex.devicemanager;

import com.bralerex.dataworker.BaseSerialFrame;

public class BaseDevice {
    protected static final int DEVICE_TYPE_LOCALDEVICE = 0x00000001;
    protected static final int DEVICE_TYPE_NORMAL_MASK = 0x000000ff;
    private ISendMethod mSendMethod;
    public static final int DEVICE_TYPE_NORMAL_ZW = 0x00000002;
    public static final int DEVICE_TYPE_NORMAL_ZB = 0x00000003;
    public static final int DEVICE_STATE_NOTREADY = 0x00000000;
    public static final int DEVICE_STATE_READY = 0x00000001;
    public static final int DEVICE_STATE_DISCONNECTED = 0x00000002;

    public static final int DEVICE_NODEID_NULL = 0;

    private int mDeviceState;
    private int mNodeId;
    private int mDeviceType;

    BaseDevice() {

    }

    void setDeviceNodeId(int nodeId) {
        mNodeId = nodeId;
    }

    public int getDeviceNodeId() {
        return mNodeId;
    }

    protected void dealingSOFSerialFrame(SOFSerialFrame frame) {

    }

    void receivedSOFSerialFrame(SOFSerialFrame frame) {
        dealingSOFSerialFrame(frame);
    }

    public ISendMethod getSendMethod() {
        return mSendMethod;
    }

    protected void onDeviceTypeChanged(int deviceType) {

    }

    protected void prepare() {

    }

    public void connect() {

    }

    public void disconnect() {

    }

    private DeviceStateListener mDeviceStateListener;

    /**
     * 设备状态监听
     * 
     */
    public interface DeviceStateListener {
        /**
         * 当设备读取完毕Listener
         */
        void onDeviceReady();

        void onError(int deviceState);
    }

    protected IDeviceDataStore mDeviceDataStore;

    /**
     * Only the first store set sticks; later calls are ignored while one is held.
     */
    protected void setDeviceDataStore(IDeviceDataStore dataStore) {
        if (mDeviceDataStore == null) {
            mDeviceDataStore = dataStore;
        }
    }

    protected IDeviceDataStore getDeviceDataStroe() {
        return mDeviceDataStore;
    }

    /**
     * Does nothing without a store. The key is built from the low-byte type, the node id, then
     * method and cmd in that order, so a later readDeviceNetCommand must pass the values in the
     * same positions.
     */
    protected void storeCommandToDataStore(int method, int cmd, byte... datas) {
        if (mDeviceDataStore != null) {
            mDeviceDataStore.storeDeviceNetCommand(getDeviceNormalType(), getDeviceNodeId(), method, cmd, datas);
        }
    }

    /**
     * 存储设备
     * 
     * @return
     */
    public boolean storeDeviceToDataStore() {
        return false;
    }

    /**
     * 读取内存的数据
     * 
     * @param datas
     * @return
     */
    protected boolean restoreDataFromDataStore(byte[] datas) {
        return false;
    }

    /**
     * 从存储中恢复设备数据
     * 
     * @return
     */
    public boolean restoreDataFromDataStore() {
        // Only a non-null blob that the subclass hook accepts marks the device READY. The base
        // hook returns false, so restore fails unless a subclass overrides it.
        if (mDeviceDataStore != null) {
            byte[] datas = mDeviceDataStore.readDevice(getDeviceNormalType(), getDeviceNodeId());
            if (datas != null && restoreDataFromDataStore(datas)) {
                setDeviceState(DEVICE_STATE_READY);
                return true;
            }
        }
        return false;
    }

    /**
     * 从存储数据中删除当前设备
     * 
     */
    public boolean removeDeviceFromDataStore() {
        if (mDeviceDataStore != null) {
            mDeviceDataStore.deleteDevice(getDeviceNormalType(), getDeviceNodeId());
        }
        return false;
    }

    protected void setDeviceState(int deviceState) {
        mDeviceState = deviceState;
    }

    public int getDeviceState() {
        return mDeviceState;
    }

    public void setOnDeviceStateListener(DeviceStateListener l) {
        mDeviceStateListener = l;
    }

    protected void setDeviceType(int deviceType) {
        int oldDeviceType;
        // A type within the low byte replaces only the network kind: with mDeviceType 0x0103,
        // setDeviceType(0x02) keeps 0x0100 and gives 0x0102. A type with higher bits is OR-ed onto
        // the old value: 0x0200 on 0x0103 gives 0x0303.
        if ((deviceType & (~DEVICE_TYPE_NORMAL_MASK)) == 0) {
            // 现在只有3种类型，0x1 0x2 0x3，0x1是localDevice，0x2,0x3作为网络类型的子类型
            oldDeviceType = mDeviceType & (~DEVICE_TYPE_NORMAL_MASK);
            deviceType |= oldDeviceType;
        } else {
            oldDeviceType = mDeviceType & (~deviceType);
            deviceType |= oldDeviceType;
        }
        // type发生变化
        if (deviceType != mDeviceType) {
            mDeviceType = deviceType;
            mSendMethod = getSendMethods(mDeviceType);
            onDeviceTypeChanged(deviceType);
        }
    }

    /**
     * 仅仅是去发送
     * 
     * @param serialFrame
     */
    public void sendSerialFrameWithoutCheckState(SOFSerialFrame serialFrame) {
        mSendMethod.sendCommand(serialFrame);
    }

    /**
     * 直接发送
     * 
     * @param serialFrame
     */
    public void sendSerialFrameDirectly(BaseSerialFrame serialFrame) {
        mSendMethod.sendSerialFrameDirectly(serialFrame);
    }

    /**
     * A frame goes out only in DEVICE_STATE_READY. Otherwise it is not sent, and the listener, if
     * set, receives the current state through onError.
     */
    public void sendSerialFrame(SOFSerialFrame serialFrame) {
        if (DEVICE_STATE_READY == mDeviceState) {
            mSendMethod.sendCommand(serialFrame);
        } else {
            // 回调错误
            if (mDeviceStateListener != null) {
                mDeviceStateListener.onError(mDeviceState);
            }
        }
    }

    /**
     * 获取真实的类型，不区分子类型
     * 
     * @return
     */
    public int getDeviceType() {
        return mDeviceType;
    }

    /**
     * 获取类型，区分子类，比如wifi，zigbee
     * 
     * @return
     */
    public int getDeviceNormalType() {
        return (mDeviceType) & DEVICE_TYPE_NORMAL_MASK;
    }

    public boolean isSenderWorking() {
        return mSendMethod.isSendingFrame();
    }

    void recycle() {
        if (mSendMethod != null) {
            mSendMethod.recycle();
            mSendMethod = null;
        }
    }

    protected ISendMethod getSendMethods(int deviceType) {

        ISendMethod sendMethod;
        // The switch compares the full type, so 0x0102 falls to the default sender even though its
        // low byte is the ZW code. Only exactly 0x1 and 0x3 get the local and ZB senders.
        switch (deviceType) {
            case DEVICE_TYPE_LOCALDEVICE:
                sendMethod = new LocalDeviceDefaultSendMethod();
                break;
            case DEVICE_TYPE_NORMAL_ZW:
                sendMethod = new DefaultSendMethod();
                break;
            case DEVICE_TYPE_NORMAL_ZB:
                sendMethod = new ZBDefaultSendMethod();
                break;
            default:
                sendMethod = new DefaultSendMethod();
                break;
        }
        return sendMethod;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when it is the same object, or another BaseDevice with the same node id and the
        // same low-byte type: 0x0102 and 0x0202 on node 5 match.
        if (!super.equals(o)) {
            if (o instanceof BaseDevice) {
                BaseDevice device = ((BaseDevice) o);
                if (device.getDeviceNodeId() == getDeviceNodeId() && device.getDeviceNormalType() == getDeviceNormalType()) {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
        return false;
    }

}
