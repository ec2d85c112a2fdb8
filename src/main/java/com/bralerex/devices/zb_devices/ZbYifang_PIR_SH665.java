/*
 * Wraps a device that has only an IAS Zone control on endpoint 1, with no Basic cluster control.
 * The control is built in the constructor, and both onEndpointAdded and prepare call setCommand on
 * it. Listener registration and the alarm helpers all forward to that one control.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBZoneIASControl;
import com.bralerex.netcommand.zb.ZBZoneIASCmds;

public class ZbYifang_PIR_SH665 extends ZBManuDevice {
    private static final byte EP_ID = 0X01;
    /**
     * Assigned only from the constructor, so the listener, the helpers and the getter always act
     * on the same object.
     */
    private ZBZoneIASControl mZoneIASControl;
    protected ZbYifang_PIR_SH665(ZB_RemoteDevice parent) {
        super(parent);
        onCreateControls(parent);
    }

    private void onCreateControls(ZB_RemoteDevice parent) {
        mZoneIASControl = new ZBZoneIASControl(parent, EP_ID);
    }

    @Override
    public void onEndpointAdded(ZBEndpoint ep) {
        onInitControl();
    }

    private void onInitControl() {
        mZoneIASControl.setCommand();
    }

    @Override
    protected void prepare(boolean isInitDevice) {
        onInitControl();
    }

    public void setZBZoneIASListener(ZBZoneIASCmds.ZBZoneIASListener listener){
        mZoneIASControl.setZBZoneIASListener(listener);
    }

    /**
     * send request get alarm status command
     */
    public void getAlarmStatus(){
        mZoneIASControl.getIASZoneStaus();
    }

    /**
     * ZBZoneIASControl will handle the command
     */
    public void getAlarmType(){
        mZoneIASControl.getIASZoneType();
    }

    /**
     * get the current zone state
     */
    public int getAlarmState(){
        return mZoneIASControl.getIASZoneState();
    }
    public ZBZoneIASControl getZoneIASControl(){
        return mZoneIASControl;
    }
}
