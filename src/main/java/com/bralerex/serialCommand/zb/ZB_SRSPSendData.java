/*
 * Response frame for command type 0x64 and id 0x01, with no parsing of its own.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_RESSerialFrame;

/**
 * 网关的发送数据命令
 */
public class ZB_SRSPSendData extends ZB_RESSerialFrame {
    /**
     * Equals 0x6401, the type byte high and the id low, matched by the factory switch.
     */
    public static final int COMMAND_TYPE_ID = 0x6401;

    private static final byte COMMAND_TYPE = 0x64;
    private static final byte COMMAND_ID = 0x01;

    ZB_SRSPSendData() {
        super(COMMAND_TYPE, COMMAND_ID);
    }


}
