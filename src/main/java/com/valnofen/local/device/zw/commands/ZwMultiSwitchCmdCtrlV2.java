package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

public class ZwMultiSwitchCmdCtrlV2 extends ZwMultiSwitchCmdCtrlV1 {

    @Override
    public void create() {
        // The version is set before super.create() runs, so that setup sees version 2.
        setVersion(2);
        super.create();
    }

    @Override
    public void setLevel(byte level) {
        // The one-argument call always sends the default duration of 0xFF in seconds mode, so a V2
        // set is three bytes long.
        setLevel(level, DEFAULT_DIMMING_DURATION, false);
    }

    public void setLevel(byte level, int time, boolean isMinutes) {
        setPacket(SWITCH_MULTILEVEL_SET, level, getTime(time, isMinutes));
    }

    @Override
    public void startLevelChange(int startLevel, boolean isUp, boolean isIgnoreStartLevel) {
        startLevelChange(startLevel, isUp, isIgnoreStartLevel, DEFAULT_DIMMING_DURATION, false);
    }

    /**
     * Bits 0 to 6 hold the value and bit 7 marks minutes. For example, 200 seconds becomes 200 &
     * 0x7F = 72, so values above 127 wrap instead of clamping. The default 0xFF is sent as is.
     */
    protected byte getTime(int time, boolean isMinutes) {
        if (time == DEFAULT_DIMMING_DURATION)
            return ByteUtils.getByte(time);
        time &= 0x7F;
        time |= (isMinutes ? 1 << 7 : 0);
        return ByteUtils.getByte(time);
    }

    public void startLevelChange(int startLevel, boolean isUp, boolean isIgnoreStartLevel, int time, boolean isMinutes) {
        setPacket(SWITCH_MULTILEVEL_START_LEVEL_CHANGE,
                getLevelChangeModel(isUp, isIgnoreStartLevel),
                ByteUtils.getByte(startLevel),
                getTime(time, isMinutes)
        );
    }

}
