/*
 * Reads a temperature and humidity sensor on endpoint 1 through one control per quantity. Both
 * controls are configured by setCommand from prepare and from onEndpointAdded. requestTemperature
 * and requestHumidity ask the device for new readings. The getters return what the controls
 * currently hold, either as floats or as display strings with a unit.
 */
package com.bralerex.devices.zb_devices;

import com.dratara.android.netcmd.zbcontrol.ZBRelativeHumidityControl;
import com.dratara.android.netcmd.zbcontrol.ZBTemperatureCfgControl;

public class ZbBitronhome90201027 extends ZBManuDevice{
    private static final byte EP_ID = 0x01;
    private ZBTemperatureCfgControl mTemperatureCfgControl;
    private ZBRelativeHumidityControl mRelativeHumidityControl;

    protected ZbBitronhome90201027(ZB_RemoteDevice parent) {
        super(parent);
        onCreateControl(parent);
    }

    private void onCreateControl(ZB_RemoteDevice parent){
        mTemperatureCfgControl = new ZBTemperatureCfgControl(parent, EP_ID);
        mRelativeHumidityControl = new ZBRelativeHumidityControl(parent,EP_ID);
    }
    
    private void onInitControl(){
        mTemperatureCfgControl.setCommand();
        mRelativeHumidityControl.setCommand();
    }
    @Override
    public void onEndpointAdded(ZBEndpoint Client) {
        onInitControl();
    }

    @Override
    protected void prepare(boolean isInitDevice) {
        onInitControl();
    }
    
    
    
    public void requestTemperature(){
        mTemperatureCfgControl.requestTemperature();
    }
    
    public void requestHumidity(){
        mRelativeHumidityControl.requestRelativeHumidity();
    }
    
    /**
     * Appends a space and the degree Celsius sign U+2103 to the reading.
     */
    public String getTemperature(){
        return new StringBuilder().append(mTemperatureCfgControl.getTemperature()).append(" \u2103").toString();
    }
    
    /**
     * Appends a space and a percent sign to the relative humidity the control holds.
     */
    public String getHumidity(){
        return new StringBuilder().append(mRelativeHumidityControl.getRelativeHumidity()).append(" %").toString();
    }
    
    public float getTemperatureVal(){
        return mTemperatureCfgControl.getTemperature();
    }
    
    public float getHumidityVal(){
        return mRelativeHumidityControl.getRelativeHumidity();
    }
    
    /**
     * Always returns 0; no battery value is read from either control.
     */
    public int getBattLevel(){
        return 0;
        
    }

}
