/*
 * Response frame for command type 0x65 and id 0x21, with no parsing of its own.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_RESSerialFrame;

public class ZB_SRSPBindCommand extends ZB_RESSerialFrame {
    /**
     * Equals 0x6521 (101 × 256 + 33), the type byte high and the id low.
     */
    public static final int COMMAND_TYPE_ID = 25889;

    private static final byte COMMAND_TYPE = 0X65;
    private static final byte COMMAND_ID = 0X21;

    protected ZB_SRSPBindCommand() {
        super(COMMAND_TYPE, COMMAND_ID);
    }


}
