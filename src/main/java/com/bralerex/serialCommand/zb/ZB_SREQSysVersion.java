/*
 * Defines a fixed two-byte frame with type 0x21 and id 0x02, filled once in the constructor and
 * returned as the same array by every packCommandContent call. It counts as local, and
 * parserCommandContent returns false for any data.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQSysVersion extends ZB_SOFSerialFrame {

    private static final byte COMMAND_TYPE = 0x21;
    private static final byte COMMAND_ID = 0x02;

    private byte[] data = new byte[2];

    public ZB_SREQSysVersion() {
        super(COMMAND_TYPE, COMMAND_ID);
        data[0] = COMMAND_TYPE;
        data[1] = COMMAND_ID;
    }

    @Override
    protected byte[] packCommandContent() {
        return data;
    }

    @Override
    protected boolean parserCommandContent(byte[] data) {
        return false;
    }

    @Override
    public boolean isLocalSerialFrame() {
        return true;
    }

}
