package com.valnofen.local.device.zw.commands;

import com.valnofen.utils.ByteUtils;

@SuppressWarnings("unused")
public class ZwMultiSwitchCmdCtrlV1 extends ZwBaseCmdControl {

    public static final byte COMMAND_ID = 0x26;

    public static final byte SWITCH_MULTILEVEL_VERSION = (byte) 0x01;
    /**
     * Multilevel switch commands
     */
    public static final byte SWITCH_MULTILEVEL_SET = (byte) 0x01;
    public static final byte SWITCH_MULTILEVEL_GET = (byte) 0x02;
    public static final byte SWITCH_MULTILEVEL_REPORT = (byte) 0x03;

    public static final byte SWITCH_MULTILEVEL_START_LEVEL_CHANGE = (byte) 0x04;
    public static final byte SWITCH_MULTILEVEL_STOP_LEVEL_CHANGE = (byte) 0x05;

    public static final int DEFAULT_DIMMING_DURATION = 0xFF;

    @SuppressWarnings("WeakerAccess")
    protected byte mCurrentLevel;

    public ZwMultiSwitchCmdCtrlV1() {
        super(COMMAND_ID);
    }

    public void requestCurrentLevel() {
        setPacket(SWITCH_MULTILEVEL_GET);
    }

    public void open() {
        setLevel(SWITCH_LEVEL_OPEN);
    }

    public void close() {
        setLevel(SWITCH_LEVEL_CLOSE);
    }

    public void setLevel(byte level) {
        setPacket(SWITCH_MULTILEVEL_SET, level);
    }

    public byte getCurrentLevel() {
        return mCurrentLevel;
    }


    /**
     * The int 255 is narrowed to byte 0xFF, which reads as -1 when treated as a signed Java byte.
     */
    public static final byte SWITCH_LEVEL_OPEN = (byte) (100 + 155);
    public static final byte SWITCH_LEVEL_CLOSE = (byte) 0x00;

    // Payload: level change mode byte, then start level.
    // Mode: bit 6 set for down, bit 5 set when the start level is ignored.
    public void startLevelChange(int startLevel, boolean isUp, boolean isIgnoreStartLevel) {
        // The order is fixed: mode byte first, then start level; no duration byte is sent at this
        // version.
        byte[] data = new byte[]{
                getLevelChangeModel(isUp, isIgnoreStartLevel),
                ByteUtils.getByte(startLevel),
        };
        setPacket(SWITCH_MULTILEVEL_START_LEVEL_CHANGE, data);
    }

    public static final int DEFAULT_START_DOWN_LEVEL = 99;
    /**
     * Down starts from 99 and up from 0, and both ignore the start level, so the start byte is
     * sent but has no effect.
     */
    public void startDown() {
        startLevelChange(DEFAULT_START_DOWN_LEVEL, false, true);
    }

    public void startUp() {
        startLevelChange(0, true, true);
    }

    /**
     * Bit 6 is set only for down; bit 5 is set only when the start level is ignored. For
     * example, down with the level used gives 0x40, and up with the level ignored gives 0x20.
     */
    protected byte getLevelChangeModel(boolean isUp, boolean isIgnoreStartLevel) {
        byte model = ByteUtils.getByte(isUp ? 0 : (1 << 6));
        model |= (isIgnoreStartLevel ? 1 << 5 : 0);
        return ByteUtils.getByte(model);
    }

    public void stopLeveChange() {
        setPacket(SWITCH_MULTILEVEL_STOP_LEVEL_CHANGE);
    }

    @Override
    protected boolean onParserCommand(int version, byte method, byte[] data) {
        switch (method) {
            case SWITCH_MULTILEVEL_REPORT:
                // Only the first payload byte is read, so an empty report throws instead of
                // returning false.
                mCurrentLevel = data[0];
                return true;
        }
        return false;
    }
}
