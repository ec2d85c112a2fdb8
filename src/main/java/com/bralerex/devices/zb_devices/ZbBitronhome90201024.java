/*
 * Wraps a device whose only control is a zone IAS control on endpoint 1. The control is created in
 * the constructor and set up through setCommand both from prepare and whenever an endpoint is
 * added. Callers hook zone events through setZBZoneIASListener or reach the control directly.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBZoneIASControl;
import com.bralerex.netcommand.zb.ZBZoneIASCmds;

public class ZbBitronhome90201024 extends ZBManuDevice{
    private ZBZoneIASControl mZoneIASControl;
    private static final byte EP_ID = 0x01;
    public final int MAX_TIME_SECOND = 1800;
    public final int MIN_TIME_SECOND = 0;
    protected ZbBitronhome90201024(ZB_RemoteDevice parent) {
        super(parent);
        onCreateControls(parent);
    }
    
    private void onCreateControls(ZB_RemoteDevice parent){
        mZoneIASControl = new ZBZoneIASControl(parent, EP_ID);
    }
    
    @Override
    public void onEndpointAdded(ZBEndpoint Client) {
        onInitControl();
    }
    
    private void onInitControl(){
        mZoneIASControl.setCommand();
    }

    @Override
    protected void prepare(boolean isInitDevice) {
        onInitControl();
    }
    /**
     * Forwards to the control, which exists from construction on, so this works even before
     * prepare runs.
     */
    public void setZBZoneIASListener(ZBZoneIASCmds.ZBZoneIASListener mListener){
        mZoneIASControl.setZBZoneIASListener(mListener);
    }
    
    public ZBZoneIASControl getZBZoneIASControl(){
        return mZoneIASControl;
    }

}
