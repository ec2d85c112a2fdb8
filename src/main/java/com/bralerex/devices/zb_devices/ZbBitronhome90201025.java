/*
 * Exposes a switch with a metering control, both on endpoint 1, as power readings. Both controls
 * are configured by setCommand from prepare and from onEndpointAdded. The request methods ask the
 * device for fresh values. The get methods read whatever the metering control currently holds, and
 * nothing here waits for a reply between the two.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBGenOnOffControl;
import com.dratara.android.netcmd.zbcontrol.ZBSimpleMeterCmdControl;

public class ZbBitronhome90201025 extends ZBManuDevice{
    private static final byte EP_ID = 0x01;
    private ZBGenOnOffControl mGenOnOffControl;
    private ZBSimpleMeterCmdControl mSimpleMeterCmdControl;
    /**
     * setIntervalTime passes these same two values as literals rather than reading these fields.
     */
    public final int attrId = 0x0000;
    public final byte dataType = 0x25;
    
    protected ZbBitronhome90201025(ZB_RemoteDevice parent) {
        super(parent);
        onCreateControls(parent);
    }
    
    private void onCreateControls(ZB_RemoteDevice parent){
        mGenOnOffControl = new ZBGenOnOffControl(parent, EP_ID);
        mSimpleMeterCmdControl = new ZBSimpleMeterCmdControl(parent, EP_ID);
    }
    @Override
    protected void prepare(boolean isInitDevice) {
        onInitControl();
    }
    @Override
    public void onEndpointAdded(ZBEndpoint Client) {
        onInitControl();
    }
    
    private void onInitControl(){
        mGenOnOffControl.setCommand();
        mSimpleMeterCmdControl.setCommand();
    }
    
    public ZBGenOnOffControl getGenOnOffControl(){
        return mGenOnOffControl;
    }
    
    public ZBSimpleMeterCmdControl getGenLevelControlCmdControl(){
        return mSimpleMeterCmdControl;
    }
    
    /**
     * The summation is cast to float before appending, so a value of 12 reads "12.0KwH", with no
     * space before the unit, unlike getPowerWatte.
     */
    public String getPowerConsume(){
       return new StringBuilder().append((float) mSimpleMeterCmdControl.getSummationDelivered()).append("KwH").toString();
    }
    
    public String getPowerWatte(){
        return new StringBuilder().append(mSimpleMeterCmdControl.getInstantaneous()).append(" W").toString();
    }
    
    /**
     * Raw numeric form of the same reading that getPowerWatte formats with a " W" suffix.
     */
    public int getPowerWatt(){
        return mSimpleMeterCmdControl.getInstantaneous();
    }
    
    public void requestPowerConsume(){
        mSimpleMeterCmdControl.requestSummationDelivered();
    }
    
    public void requestPowerWatt(){
        mSimpleMeterCmdControl.requestInstantaneous();
    }
    /**
     * time is passed as both the third and the fifth argument, with 0 between them. For example,
     * setIntervalTime(60) calls setReportTime(0x0000, 0x25, 60, 0, 60).
     */
    public void setIntervalTime(int time){
        mSimpleMeterCmdControl.setReportTime(0x0000, (byte)0x25, time, 0, time);
    }

}
