/*
 * Wraps the thermostat mode command class, id 0x40. Callers queue a Get or a Set packet through
 * setPacket. onParserCommand handles incoming replies by their method byte and keeps the last
 * reported mode byte in thermostatMode. The getters only read that field, so they return 0 until a
 * mode report has been parsed.
 */
package com.valnofen.local.device.zw.commands;

@SuppressWarnings("unused")
public class ZwThermostatModeCmdCtrlV1 extends ZwBaseCmdControl {
    /**
     * Thermostat mode command class id
     */
    public static final byte COMMAND_ID = 0x40;

    public static final byte THERMOSTAT_MODE_VERSION = 0x01;

    /**
     * Thermostat Mode Set command defines.
     */
    public static final byte THERMOSTAT_MODE_SET = 0x01;
    /**
     * The low five bits carry the mode and the top three bits are reserved, so a level byte of
     * 0x23 masked with 0x1F gives mode 0x03.
     */
    public static final byte THERMOSTAT_MODE_SET_LEVEL_MODE_MASK_V2 = 0x1F;
    public static final byte THERMOSTAT_MODE_SET_LEVEL_RESERVED_MASK_V2 = (byte) 0xE0;    // Reserved Level bits = 111
    public static final byte THERMOSTAT_MODE_SET_LEVEL_RESERVED_SHIFT_V2 = 5;
    public static final byte THERMOSTAT_MODE_SET_MODE_OFF_V2 = 0x00;
    public static final byte THERMOSTAT_MODE_SET_MODE_HEAT_V2 = 0x01;
    public static final byte THERMOSTAT_MODE_SET_MODE_COOL_V2 = 0x02;
    public static final byte THERMOSTAT_MODE_SET_MODE_AUTO_V2 = 0x03;
    public static final byte THERMOSTAT_MODE_SET_MODE_AUXILIARY_HEAT_V2 = 0x04;
    public static final byte THERMOSTAT_MODE_SET_MODE_RESUME_V2 = 0x05;
    public static final byte THERMOSTAT_MODE_SET_MODE_FAN_ONLY_V2 = 0x06;
    public static final byte THERMOSTAT_MODE_SET_MODE_FURNACE_V2 = 0x07;
    public static final byte THERMOSTAT_MODE_SET_MODE_DRY_AIR_V2 = 0x08;
    public static final byte THERMOSTAT_MODE_SET_MODE_MOIST_AIR_V2 = 0x09;
    public static final byte THERMOSTAT_MODE_SET_MODE_AUTO_CHANGEOVER_V2 = 0x0A;
    public static final byte THERMOSTAT_MODE_SET_MODE_ENERGY_SAVE_HEAT_V2 = 0x0B;
    public static final byte THERMOSTAT_MODE_SET_MODE_ENERGY_SAVE_COOL_V2 = 0x0C;
    public static final byte THERMOSTAT_MODE_SET_MODE_AWAY_V2 = 0x0D;

    /**
     * Thermostat Mode Get/Report command defines.
     */
    public static final byte THERMOSTAT_MODE_GET = 0x02;
    public static final byte THERMOSTAT_MODE_REPORT = 0x03;
    public static final byte THERMOSTAT_MODE_REPORT_LEVEL_MODE_MASK = 0x1F;
    public static final byte THERMOSTAT_MODE_REPORT_LEVEL_RESERVED_MASK = (byte) 0xE0;    // Reserved Level bits = 111
    public static final byte THERMOSTAT_MODE_REPORT_LEVEL_RESERVED_SHIFT = 5;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_OFF = 0x00;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_HEAT = 0x01;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_COOL = 0x02;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_AUTO = 0x03;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_AUXILIARY_HEAT = 0x04;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_RESUME = 0x05;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_FAN_ONLY = 0x06;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_FURNACE = 0x07;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_DRY_AIR = 0x08;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_MOIST_AIR = 0x09;
    public static final byte THERMOSTAT_MODE_REPORT_MODE_AUTO_CHANGEOVER = 0x0A;
    /**
     * Thermostat Mode Supported commands.
     */
    public static final byte THERMOSTAT_MODE_SUPPORTED_GET = 0x04;
    public static final byte THERMOSTAT_MODE_SUPPORTED_REPORT = 0x05;

    /**
     * Holds the whole first payload byte of the last mode report, reserved bits included; mask it
     * with THERMOSTAT_MODE_REPORT_LEVEL_MODE_MASK to get the mode alone.
     */
    private byte thermostatMode;

    public ZwThermostatModeCmdCtrlV1() {
        super(COMMAND_ID);
    }

    public void requestThermostatMode() {
        setPacket(THERMOSTAT_MODE_GET);
    }

    /**
     * Widening the signed byte extends its sign, so a stored 0x03 gives 3 but a stored 0xE3 gives
     * -29.
     */
    public int getThermostatMode() {
        return (int) thermostatMode;
    }

    /**
     * The mode goes out as the single payload byte exactly as passed, so any reserved bits the
     * caller sets are sent too.
     */
    public void setThermostatMode(byte mode) {
        setPacket(THERMOSTAT_MODE_SET, mode);
    }

    @Override
    protected boolean onParserCommand(int version, byte method, byte[] data) {
        switch (method) {
            case THERMOSTAT_MODE_REPORT:
                // Only the first payload byte is read, and an empty payload throws
                // ArrayIndexOutOfBoundsException here.
                thermostatMode = data[0];
                return true;

            // Counted as handled, but nothing from this payload is stored.
            case THERMOSTAT_MODE_SUPPORTED_REPORT:
                // TODO: Parse supported modes report;
                return true;
        }
        // Every other method byte, including Get and Set, is reported back as not handled.
        return false;
    }


    /**
     * Returns the same stored value as getThermostatMode, but as the raw signed byte.
     */
    public byte getCurrentThermostatMode() {

        return thermostatMode;
    }

    /**
     * Returns 0 whatever reports have been received.
     */
    public byte getSupportedThermostatMode() {
        //TODO: Implement
        return 0;
    }

}
