/*
 * Wrapper for a Bitronhome device that drives a basic control and an IAS zone control, both bound
 * to endpoint 1 of the parent. The constructor creates the controls after the base class has
 * registered the wrapper with its parent. prepare and onEndpointAdded both run the same setup on
 * the two controls. The remaining methods forward alarm queries and report-time settings to the
 * zone control.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBBasicControl;
import com.dratara.android.netcmd.zbcontrol.ZBZoneIASControl;
import com.bralerex.netcommand.zb.ZBZoneIASCmds;

public class ZbBitronhome90201021 extends ZBManuDevice{
    private ZBBasicControl mBasicControl;
    /**
     * Bounds in seconds, 0 to 1800, passed with every setTime call.
     */
    public final int MAX_TIME_SECOND = 1800;
    public final int MIN_TIME_SECOND = 0;
    private static final byte EP_ID = 0x01;
    private ZBZoneIASControl mZoneIASControl;

    protected ZbBitronhome90201021(ZB_RemoteDevice parent) {
        super(parent);
        onCreateControl(parent);
    }

    private void onCreateControl(ZB_RemoteDevice parent){
        mBasicControl = new ZBBasicControl(parent, EP_ID);
        mZoneIASControl = new ZBZoneIASControl(parent,EP_ID);
    }

    protected void prepare(boolean hasEndpointInDevice) {
        onInitControl();
    }

    public ZBBasicControl getBasicControl(){
        return mBasicControl;
    }

    public void onEndpointAdded(ZBEndpoint ep) {
        onInitControl();
    }

    /**
     * Reached from both prepare and onEndpointAdded, so it can run more than once. It assumes the
     * constructor has already created both controls.
     */
    private void onInitControl(){
        mBasicControl.setCommand();
        mZoneIASControl.setCommand();
    }


    public ZBZoneIASControl getZoneIASControl(){
        return mZoneIASControl;
    }

    public void setZBZoneIASListener(ZBZoneIASCmds.ZBZoneIASListener listener){
        mZoneIASControl.setZBZoneIASListener(listener) ;
    }
    
    public void getAlarmStatus(){
    	mZoneIASControl.getIASZoneStaus();
    }
    
    public void getAlarmType(){
        mZoneIASControl.getIASZoneType();
    }
    
    public void setTime(int time){
    	mZoneIASControl.setReportTime(time, MIN_TIME_SECOND, MAX_TIME_SECOND);
    }

}
