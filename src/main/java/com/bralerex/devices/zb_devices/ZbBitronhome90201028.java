/*
 * Drives a switchable device on endpoint 1 through a single switch configuration control. The
 * control is built in the constructor with an extra argument of 7 and configured by setCommand
 * from prepare. turnOn, turnOff and toogle each set a different switch action on it.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffSwitchCfgControl;

public class ZbBitronhome90201028 extends ZBManuDevice{
    private static final byte EP_ID = 0x01;
    private ZBGenOnOffSwitchCfgControl mZBGenOnOffSwitchCfgControl;
    
    protected ZbBitronhome90201028(ZB_RemoteDevice parent) {
        super(parent);
        mZBGenOnOffSwitchCfgControl = new ZBGenOnOffSwitchCfgControl(parent, EP_ID, 7);
    }

    @Override
    protected void prepare(boolean isInitDevice) {
        onInitControl();
    }
    
    private void onInitControl(){
        mZBGenOnOffSwitchCfgControl.setCommand();
    }
    
    //valve on
    public void turnOn(){
        mZBGenOnOffSwitchCfgControl.setSwitchActionOffToOn();
    }
    //valve off
    public void turnOff(){
         mZBGenOnOffSwitchCfgControl.setSwitchActionOnToOff();
    }
    
    public void toogle(){
        mZBGenOnOffSwitchCfgControl.setSwitchActionToggle();
    }

}
