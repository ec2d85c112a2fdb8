/*
 * Defines a two-byte start request frame with type 0x26 and id 0x00. The constructor sets byte 0
 * to the type, and byte 1 keeps its default 0, which equals the id; the frame counts as local.
 */
package com.bralerex.serialCommand.zb;

import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQStartRequest extends ZB_SOFSerialFrame {

    private static final byte COMMAND_TYPE = 0x26;
    private static final byte COMMAND_ID = 0x00;

    private byte[] data = new byte[2];

    public ZB_SREQStartRequest() {
        super(COMMAND_TYPE, COMMAND_ID);
        data[0] = COMMAND_TYPE;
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
