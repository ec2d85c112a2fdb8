/*
 * Wraps an application command in a data request frame with type 0x24 and id 0x01. sendCommand, or
 * setZBNewworkCommand, which takes its arguments from a ZBBaseCommand, first has fillBuildHdr
 * build a header of frame control, optional manufacturer code, sequence number and command byte,
 * then appends the command bytes. dataRequest prefixes the 12-byte addressing header and stores
 * the result in data for packCommandContent. The destination address is kept for
 * getSourceDeviceNodeId, and data stays null until sendCommand runs.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;
import com.bralerex.netcommand.zb.ZBBaseCommand;

public class ZB_SREQSendData extends ZB_SOFSerialFrame {

    private static final byte COMMAND_TYPE = 0x24;
    private static final byte COMMAND_ID = 0x01;
    public static final int COMMAND_TYPE_ID = ((int) COMMAND_TYPE) << 8
            | COMMAND_ID;

    private static final byte AF_DEFAULT_RADIUS = 0x1E;

    public static final byte OPTION_TYPE_OPTIONS_NONE = 0x00;
    public static final byte OPTION_TYPE_REQUEST = 0x10;

    public static final byte OPTION_AF_EN_SECURITY = 0x40;
    public static final byte OPTION_AF_DISCV_ROUTE = 0x20;
    public static final byte OPTION_AF_ACK_REQUEST = 0x10;
    public static final byte DEFAULT_RADIUS = AF_DEFAULT_RADIUS;

    /**
     * Counts the fixed bytes dataRequest writes before the payload: type, id, 2 address,
     * destination and source endpoints, 2 cluster, transaction id, option, radius and length = 12.
     */
    private static final int COMMAND_CONTENT_DATA_HEAD_SIZE = 3 + 2 + 1 + 1
            + 1 + 1 + 1 + 1 + 1;

    public static final byte SPECIFIC_TYPE_PROFILE_CMD = 0x00;
    public static final byte SPECIFIC_TYPE_SPECIFIC_CMD = 0x01;

    public static final byte DIRECTION_CLIENT_SERVER_DIR = 0x00;
    public static final byte DIRECTION_SERVER_CLIENT_DIR = 0x01;

    private byte[] data;
    private int dstNodeId;

    public static ZB_SREQSendData createSendDataCmd() {
        return new ZB_SREQSendData();
    }

    public ZB_SREQSendData() {
        super(COMMAND_TYPE, COMMAND_ID);
    }

    @Override
    public boolean isLocalSerialFrame() {
        return false;
    }

    @Override
    protected byte[] packCommandContent() {
        return data;
    }

    @Override
    protected boolean parserCommandContent(byte[] data) {
        return false;
    }

    /**
     * Passes OPTION_TYPE_REQUEST in the source endpoint position and takes everything else,
     * including the packed payload, from cmd.
     */
    public void setZBNewworkCommand(int dstAddr, byte dstEp,
                                    ZBBaseCommand cmd) {
        sendCommand(dstAddr, OPTION_TYPE_REQUEST, dstEp, cmd.getCommandId(),
                cmd.getCommandMethod(), cmd.isSpecific(), cmd.isDirection(),
                cmd.isDisableDefaultRsp(), cmd.getManueCode(), cmd.getSeqNum(),
                cmd.getOption(), cmd.pack());
    }

    public void sendCommand(int dstAddr, byte srcEp, byte dstEp,
                            int commandId, byte cmd, boolean specific, boolean direction,
                            boolean disableDefaultRsp, int manuCode, byte seqNum,
                            byte option, byte... cmdData) {
        dstNodeId = dstAddr;

        // seqNum goes into this header and also, in dataRequest, into the transaction id byte.
        byte[] bdhPatchBytes = fillBuildHdr(manuCode, cmd, seqNum, specific,
                direction, disableDefaultRsp);

        // A null cmdData is handled like an empty one, so the content is then only the header.
        int fullSize = bdhPatchBytes.length;
        if (cmdData != null) {
            fullSize += cmdData.length;
        }

        byte[] contentData = new byte[fullSize];
        System.arraycopy(bdhPatchBytes, 0, contentData, 0, bdhPatchBytes.length);
        if (cmdData != null){
            System.arraycopy(cmdData, 0, contentData, bdhPatchBytes.length, cmdData.length);
        }

        dataRequest(dstAddr, srcEp, dstEp, commandId, seqNum, option, DEFAULT_RADIUS, contentData);
    }

    /**
     * 数据请求，即发送命令
     */
    private void dataRequest(int dstAddr, byte srcEp, byte dstEp, int clusterId,
                             byte transId, byte option, byte radius, byte[] contentData) {
        // Example: a 3-byte header plus 4 command bytes gives contentData of 7 bytes and a frame
        // of 7 + 12 = 19 bytes.
        int fullSize = contentData.length + COMMAND_CONTENT_DATA_HEAD_SIZE;
        byte[] data = new byte[fullSize];
        byte[] desAddrs = ByteUtils.getBytes(dstAddr);
        byte[] clusterIds = ByteUtils.getBytes(clusterId);

        int pos = 0;

        // 帧类型
        data[pos++] = getCommandType();
        data[pos++] = getCommandId();

        // 16位目标地址
        data[pos++] = desAddrs[0];
        data[pos++] = desAddrs[1];

        // 目标端点地址
        data[pos++] = dstEp;

        // 源端点地址
        data[pos++] = srcEp;

        // 聚类ID
        data[pos++] = clusterIds[0];
        data[pos++] = clusterIds[1];

        // 交易序号[0, 255]
        data[pos++] = transId;

        // 选项
        data[pos++] = option;

        // 传播半径
        data[pos++] = radius;

        // 数据长度
        data[pos++] = ByteUtils.getByte(contentData.length);
        // The payload starts right after the length byte, at offset 12, and that length counts
        // only contentData.
        System.arraycopy(contentData, 0, data, pos, contentData.length);

        this.data = data;
    }

    /**
     * Picks the header size: 3 bytes without a manufacturer code, 5 with one. With a code, its
     * first two bytes sit at offsets 1 and 2 and index moves to 3, so the sequence number and
     * command byte follow them.
     */
    private byte[] fillBuildHdr(int manuCode, byte cmd, int seqNum,
                                boolean specific, boolean direction, boolean disableDefaultRsp) {
        int index = 1;

        byte[] buildHdr;
        if (manuCode != 0) {
            byte[] manus = ByteUtils.getBytes(manuCode);
            index += 2;
            buildHdr = new byte[3 + 2];
            buildHdr[1] = manus[0];
            buildHdr[2] = manus[1];
        } else {
            buildHdr = new byte[3];
        }

        return fillBuildHdr(buildHdr, index, manuCode, cmd, seqNum, specific,
                direction, disableDefaultRsp);
    }

    /**
     * Sets the frame control bits: 0x01 for a specific command, 0x04 when a manufacturer code is
     * present, 0x08 for the server-to-client direction and 0x10 to disable the default response.
     * Example: specific, no code, direction true, default response disabled gives 0x01|0x08|0x10 =
     * 0x19 and a header of 0x19, seqNum, cmd.
     */
    private byte[] fillBuildHdr(byte[] buildHdr, int index, int manuCode,
                                byte cmd, int seqNum, boolean specific, boolean direction,
                                boolean disableDefaultRsp) {
        int FC = 0x00;
        if (specific) {
            FC |= SPECIFIC_TYPE_SPECIFIC_CMD;
        } else {
            FC |= SPECIFIC_TYPE_PROFILE_CMD;
        }

        if (manuCode != 0) {
            FC |= 0x04;
        }
        if (direction) {
            FC |= DIRECTION_SERVER_CLIENT_DIR << 3;
        }

        if (disableDefaultRsp) {
            FC |= 0x10;
        }

        buildHdr[0] = ByteUtils.getByte(FC);
        buildHdr[index++] = ByteUtils.getByte(seqNum);
        buildHdr[index++] = cmd;

        return buildHdr;
    }

    @Override
    protected boolean isWaitingResponse() {
        return true;
    }

    @Override
    public int getSourceDeviceNodeId() {
        return dstNodeId;
    }

}
