/*
 * Response frame for command type 0x65 and id 0x02, with no parsing of its own.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_RESSerialFrame;

public class ZB_SRSPNodeDesc extends ZB_RESSerialFrame {
    /**
     * The type byte sits high and the id low; the factory switches on this value.
     */
    public static final int COMMAND_TYPE_ID = 0x6502;

    private static final byte COMMAND_TYPE = 0X65;
    private static final byte COMMAND_ID = 0X02;
    protected ZB_SRSPNodeDesc() {
        super(COMMAND_TYPE, COMMAND_ID);
    }


}
