/*
 * Builds a request frame whose content is the command type, the command id, an id byte, a length
 * byte and then the given bytes. The frame is marked local, and it parses no response.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SREQWrite_configuration extends  ZB_SOFSerialFrame{
    private static final byte COMMAND_TYPE = 0x26;
    private static final byte COMMAND_ID = 0x05;

    public ZB_SREQWrite_configuration() {
        super(COMMAND_TYPE, COMMAND_ID);
    }


    private byte[] data;
    /**
     * The packed content stays null until this runs, so call it before the frame is packed; for
     * example, id 3 with two bytes gives a 6-byte array.
     */
    public void writeData(byte id,byte... constant) {

        data = new byte[4 + constant.length];
        data[0] = COMMAND_TYPE;
        data[1] = COMMAND_ID;
        data[2] = id;
        data[3] = ByteUtils.getByte(constant.length);
        System.arraycopy(constant, 0, data, 4, constant.length);

    }

    @Override
    protected boolean parserCommandContent(byte[] rspContent) {
        return false;
    }



    @Override
    public boolean isLocalSerialFrame() {
        return true;
    }

    @Override
    protected byte[] packCommandContent() {

        return data;
    }
}
