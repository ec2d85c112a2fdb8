package com.bralerex.devicemanager;

/**
 * 本地设备守护: started when the zigbee network connects, it asks the coordinator for its IEEE
 * address until the address is known or the network is disconnected.
 */
class LocalDeviceKeeper implements Runnable
{
    private static final long KEEP_TIME = 5000L;

    private final LocalDevice mLocalDevice;

    LocalDeviceKeeper(LocalDevice localDevice)
    {
        mLocalDevice = localDevice;
    }

    @Override
    public void run()
    {
        while (mLocalDevice.getZBIeeeAddr() == 0L
                && mLocalDevice.getZBDeviceState() != BaseDevice.DEVICE_STATE_DISCONNECTED)
        {
            mLocalDevice.requestZBLocalIEEEAddr();
            try
            {
                Thread.sleep(KEEP_TIME);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }
}
