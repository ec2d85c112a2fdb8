/*
 * Holds a single IR command control on endpoint 1. The control is created in the public
 * constructor and configured by setCommand when prepare runs, and callers issue commands through
 * getZbirCmdControl.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBIRCmdControl;

public class ZbMdIR858ZB extends ZBManuDevice {
    private static final byte EP_ID = 0x01;      
    private ZBIRCmdControl mZBIRcmdControl;
    
    
    public ZbMdIR858ZB(ZB_RemoteDevice parent) {
        super(parent);
        onCreateControls(parent);
    }
    
    private void onCreateControls(ZB_RemoteDevice parent){
        
        mZBIRcmdControl = new ZBIRCmdControl(parent, EP_ID);
    }
    
    private void onInitControl(){
        mZBIRcmdControl.setCommand();
    }

    @Override
    protected void prepare(boolean isInitDevice) { onInitControl(); }

    public ZBIRCmdControl getZbirCmdControl(){
        return mZBIRcmdControl;
    }
       
}
