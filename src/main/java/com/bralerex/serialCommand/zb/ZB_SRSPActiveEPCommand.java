/*
 * Response frame for command type 0x65 and id 0x05, with no parsing of its own.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_RESSerialFrame;

/**
 * 同步响应的激活端点命令
 */
public class ZB_SRSPActiveEPCommand extends ZB_RESSerialFrame {
    /**
     * Equals 0x6505, the type byte in the high byte and the id in the low byte.
     */
    public static final int COMMAND_TYPE_ID = (0x6500) + 0x05;

    private static final byte COMMAND_TYPE = 0x65;
    private static final byte COMMAND_ID = 0x05;

    ZB_SRSPActiveEPCommand() {
        super(COMMAND_TYPE, COMMAND_ID);
    }


}
