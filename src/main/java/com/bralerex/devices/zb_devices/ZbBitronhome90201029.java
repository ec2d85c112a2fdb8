/*
 * Wraps a warning device with four controls on endpoint 1: zone IAS, zone WD, identify and basic.
 * All four are created in the constructor and configured by setCommand, in that order, from
 * prepare and from onEndpointAdded. Zone IAS events reach callers through setZBZoneIASListener.
 * Warning and squawk requests go to the WD control, and startWarning and stopWarning are fixed
 * presets of setWarning.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBBasicControl;
import com.dratara.android.netcmd.zbcontrol.ZBIdentifyControl;
import com.dratara.android.netcmd.zbcontrol.ZBZoneIASControl;
import com.dratara.android.netcmd.zbcontrol.ZBZoneWDControl;
import com.bralerex.netcommand.zb.ZBZoneIASCmds;

public class ZbBitronhome90201029 extends ZBManuDevice{
    private static final byte EP_ID = 0x01;
    private ZBZoneIASControl mZBZoneIASControl;
    private ZBZoneWDControl mZBZoneWDControl;
    private ZBIdentifyControl mZBIdentifyControl;
    private ZBBasicControl mZBBasicControl;

    protected ZbBitronhome90201029(ZB_RemoteDevice parent) {
        super(parent);
        onCreateControls(parent);
    }
    
    @Override
    public void onEndpointAdded(ZBEndpoint Client) {
        onInitControl();
    }
    
    private void onCreateControls(ZB_RemoteDevice parent){
        mZBZoneIASControl = new ZBZoneIASControl(parent, EP_ID);
        mZBZoneWDControl = new ZBZoneWDControl(parent, EP_ID);
        mZBIdentifyControl = new ZBIdentifyControl(parent, EP_ID);
        mZBBasicControl = new ZBBasicControl(parent, EP_ID);
    }

    @Override
    protected void prepare(boolean isInitDevice) {
        onInitControl();
    }
    
    private void onInitControl(){
        mZBZoneIASControl.setCommand();
        mZBZoneWDControl.setCommand();
        mZBIdentifyControl.setCommand();
        mZBBasicControl.setCommand();
    }
    public void setZBZoneIASListener(ZBZoneIASCmds.ZBZoneIASListener mListener){
        mZBZoneIASControl.setZBZoneIASListener(mListener);
    }
    
    public ZBZoneIASControl getZBZoneIASControl(){
        return mZBZoneIASControl;
    }
    
    public ZBBasicControl getZBBasicControl(){
        return mZBBasicControl;
    }
    
    /**
     * Passes the mode, strobe and time unchanged to the WD control; no range checks are made here.
     */
    public void setWarning(byte warnmode,byte strobe,int time){
        mZBZoneWDControl.setWarningControl(warnmode, strobe, time);
    }
    
    public void setSquawk(byte squawkMode,byte strobe,byte level){
        mZBZoneWDControl.setSquawkControl(squawkMode, strobe, level);
    }
    
    /**
     * Preset that sends mode 1, strobe 1 and a time of 60 through setWarning.
     */
    public void startWarning(){
        setWarning((byte)1, (byte)1, 60);
    }
    
    /**
     * Sends mode 0, strobe 0 and time 0, the all-zero counterpart of startWarning.
     */
    public void stopWarning(){
        setWarning((byte)0, (byte)0, 0);
    }

}
