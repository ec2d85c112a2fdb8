package com.valnofen.local.device.zw.commands;

/**
 * Multilevel sensor control, version 7; the reports keep the layout that
 * ZwMultiSensorCmdCtrl already parses (type, precision/scale/size, value).
 */
public class ZwMultiLevelSensorV7 extends ZwMultiSensorCmdCtrl {

    @Override
    public void create() {
        // The version is set before super.create() runs, so that setup sees version 7.
        setVersion(7);
        super.create();
    }
}
