/*
 * Wrapper for a Bitronhome device that drives only an IAS zone control on endpoint 1 of the
 * parent. The control is created in the constructor, after the base class has registered the
 * wrapper as a listener. prepare and onEndpointAdded both run its setup. The other methods forward
 * alarm, reporting-interval, timeout and CIE-address requests to the control. getAlarmState is the
 * only getter that returns a value from it; the void get methods return nothing here.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBZoneIASControl;
import com.bralerex.netcommand.zb.ZBZoneIASCmds;

public class ZbBitronhome90201022 extends ZBManuDevice{

    private ZBZoneIASControl mZoneIASControl;
    private final static byte EP_ID = 0x01;
    /**
     * Bounds in seconds, 0 to 1800, sent with every setIntervalTime call and exposed through
     * getMinInterval and getMaxInterval.
     */
    public final int MAX_TIME_SECOND = 1800;
    public final int MIN_TIME_SECOND = 0;

    protected ZbBitronhome90201022(ZB_RemoteDevice parent) {
        super(parent);
        onCreateControls(parent);
    }


    private void onCreateControls(ZB_RemoteDevice parent){
        mZoneIASControl = new ZBZoneIASControl( parent, EP_ID );
    }

    @Override
    public void onEndpointAdded(ZBEndpoint ep) {
        onInitControl();
    }

    /**
     * Called from both prepare and onEndpointAdded, so it may run repeatedly. It needs the control
     * that the constructor creates.
     */
    private void onInitControl(){
        mZoneIASControl.setCommand();
    }

    @Override
    protected void prepare(boolean hasEndPoint) {
        onInitControl();
    }
    
    public void setZBZoneIASListener(ZBZoneIASCmds.ZBZoneIASListener listener){
    	mZoneIASControl.setZBZoneIASListener(listener);
    }

    /**
     * Returns the same control as getZoneIASControl.
     */
    public ZBZoneIASControl getZBZoneIASControl(){
        return mZoneIASControl;
    }

    public void getAlarmStatus(){
        mZoneIASControl.getIASZoneStaus();
    }

    public void getAlarmType(){
        mZoneIASControl.getIASZoneType();
    }

    public int getAlarmState(){
        return mZoneIASControl.getIASZoneState();
    }
    
    public ZBZoneIASControl getZoneIASControl(){
    	return mZoneIASControl;
    }
    
    public void setIntervalTime(int time){
    	mZoneIASControl.setReportTime(time,MIN_TIME_SECOND, MAX_TIME_SECOND);
    }
    
    public void getIntervalTime(){
    	mZoneIASControl.getReportTime();
    }
    
    public void setTimeout(int timeoutInSecond){
    	mZoneIASControl.setTimeout(timeoutInSecond);
    }
    
    public void getTimeout(){
    	mZoneIASControl.getTimeout();
    }
    
    public void setCIEAddress(){
    	mZoneIASControl.setIASCIEAddress();
    }

    public int getMinInterval(){
        return MIN_TIME_SECOND;
    }

    public int getMaxInterval(){
        return MAX_TIME_SECOND;
    }
    
}
