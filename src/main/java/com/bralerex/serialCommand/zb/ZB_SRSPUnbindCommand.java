/*
 * Response frame for command type 0x65 and id 0x22, with no parsing of its own.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_RESSerialFrame;

public class ZB_SRSPUnbindCommand extends ZB_RESSerialFrame {
    /**
     * Equals 0x6522 (25856 + 34), the type byte high and the id low.
     */
    public static final int COMMAND_TYPE_ID = 25890;

    private static final byte COMMAND_TYPE = 0X65;
    private static final byte COMMAND_ID = 0X22;
    protected ZB_SRSPUnbindCommand() {
        super(COMMAND_TYPE, COMMAND_ID);
    }



}
