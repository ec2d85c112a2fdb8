/*
 * Response frame for command type 0x65 and id 0x34, with no parsing of its own.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_RESSerialFrame;

public class ZB_SRSPMgmtLeaveCommand extends ZB_RESSerialFrame {
    /**
     * Equals 0x6534 (25856 + 52), the type byte high and the id low.
     */
    public static final int COMMAND_TYPE_ID = 25908;

    private static final byte COMMAND_TYPE = 0X65;
    private static final byte COMMAND_ID = 0X34;
    protected ZB_SRSPMgmtLeaveCommand() {
        super(COMMAND_TYPE, COMMAND_ID);
    }



}
