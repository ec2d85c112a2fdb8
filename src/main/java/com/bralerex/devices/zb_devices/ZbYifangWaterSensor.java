/*
 * Wraps a device on endpoint 1 with a Basic cluster control and an IAS Zone control. Both are
 * created in the constructor, and setCommand is called on them again whenever an endpoint is added
 * or prepare runs. Alarm helpers forward to the zone control: some call its request methods, and
 * one returns the int state the control reports.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBBasicControl;
import com.dratara.android.netcmd.zbcontrol.ZBZoneIASControl;
import com.bralerex.netcommand.zb.ZBZoneIASCmds;

public class ZbYifangWaterSensor extends ZBManuDevice {

    private static final byte EP_ID = 0X01;

    private ZBBasicControl mZBBasicControl;
    private ZBZoneIASControl mZoneIASControl;

    protected ZbYifangWaterSensor(ZB_RemoteDevice parent) {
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


    public ZBBasicControl getZBBasicControl() {
        return mZBBasicControl;
    }

    @Override
    protected void prepare(boolean isInitDevice) {
        onInitControl();
    }



    public void setZBZoneIASListener(ZBZoneIASCmds.ZBZoneIASListener listener) {
        mZoneIASControl.setZBZoneIASListener(listener);
    }

    public ZBZoneIASControl getZBZoneIASControl() {
        return mZoneIASControl;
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
        // Unlike getAlarmStatus and getAlarmType, this returns an int straight from the zone
        // control rather than calling one of its request methods.
        return mZoneIASControl.getIASZoneState();
    }
    /**
     * Returns the same instance as getZBZoneIASControl.
     */
    public ZBZoneIASControl getZoneIASControl(){
        return mZoneIASControl;
    }
}
