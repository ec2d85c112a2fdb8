/*
 * Wraps a device reached through endpoint 1, exposing a Basic cluster control and an IAS Zone
 * control built over the same parent. The constructor creates both controls, and onEndpointAdded
 * and prepare each call setCommand on them, so the controls must exist before either callback
 * runs. Zone listeners are passed straight to the IAS Zone control.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBBasicControl;
import com.dratara.android.netcmd.zbcontrol.ZBZoneIASControl;
import com.bralerex.netcommand.zb.ZBZoneIASCmds;

public class ZbYifangSH650 extends ZBManuDevice {

    private static final byte EP_ID = 0X01;

    private ZBBasicControl mZBBasicControl;
    private ZBZoneIASControl mZoneIASControl;

    protected ZbYifangSH650(ZB_RemoteDevice parent) {
        super(parent);
        onCreateControl(parent);
    }

    @Override
    public void onEndpointAdded(ZBEndpoint ep) {
        onInitControl();
    }

    private void onCreateControl(ZB_RemoteDevice parent) {

        mZBBasicControl = new ZBBasicControl(parent, EP_ID);
        mZoneIASControl = new ZBZoneIASControl(parent, EP_ID);
    }


    private void onInitControl() {
        mZBBasicControl.setCommand();
        mZoneIASControl.setCommand();
    }

    public ZBBasicControl getZBBasicControl(){
        return mZBBasicControl;
    }

    @Override
    protected void prepare(boolean isInitDevice) {
        onInitControl();
    }

    public void setZBZoneIASListener(ZBZoneIASCmds.ZBZoneIASListener listener){
        mZoneIASControl.setZBZoneIASListener(listener);
    }

    public ZBZoneIASControl getZBZoneIASControl(){
        return mZoneIASControl;
    }
}
