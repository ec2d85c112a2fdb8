/*
 * Queues command frames on the shared ZB_BaseFrameSender and reports true. It reports itself busy
 * while that sender holds a current frame.
 */
package com.bralerex.devicemanager;

/**
 * Device默认的是DevicePool的方法
 */
class ZBDefaultSendMethod extends DefaultSendMethod
{

    @Override
    protected boolean onSendCommand(SOFSerialFrame serialframe)
    {
        ZB_BaseFrameSender.getInstance().addElement((ZB_SOFSerialFrame) serialframe);
        return true;
    }

    @Override
    public boolean isSendingFrame()
    {
        return ZB_BaseFrameSender.getInstance().isDealingFrame();
    }

}
