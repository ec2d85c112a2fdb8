/*
 * Response frame for command type 0x65 and id 0x36, with no parsing of its own.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_RESSerialFrame;

/**
 * 允许入网命令
 */
public class ZB_SRSPPermitJoiningCommand extends ZB_RESSerialFrame {
    /**
     * Gives 0x6536; this value is what the factory switch matches to create this frame.
     */
    public static final int COMMAND_TYPE_ID = (0X6500) + 0X36;

    private static final byte COMMAND_TYPE = 0X65;
    private static final byte COMMAND_ID = 0X36;
    ZB_SRSPPermitJoiningCommand() {
        super(COMMAND_TYPE, COMMAND_ID);
    }


}
