/*
 * Package-private response frame for command type 0x65 and id 0x01, with no own parsing.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_RESSerialFrame;

class ZB_SRSPIEEEAddr extends ZB_RESSerialFrame {
    /**
     * Equals 0x6501 (25856 + 1), the type byte high and the id low.
     */
    public static final int COMMAND_TYPE_ID = 25857;

    private static final byte COMMAND_TYPE = 0X65;
    private static final byte COMMAND_ID = 0X01;
    protected ZB_SRSPIEEEAddr() {
        super(COMMAND_TYPE, COMMAND_ID);
    }



}
