/*
 * Puts command frames on the shared ZB_BaseFrameSender queue. It casts them to ZB_SOFSerialFrame
 * and reports false even though the frame is queued.
 */
package com.bralerex.devicemanager;

/**
 * Device默认的是DevicePool的方法
 */
class LocalDeviceDefaultSendMethod extends DefaultSendMethod
{
    @Override
    protected boolean onSendCommand(SOFSerialFrame serialframe)
    {
        ZB_BaseFrameSender.getInstance().addElement((ZB_SOFSerialFrame) serialframe);
        return false;
    }
}
