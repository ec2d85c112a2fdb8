/*
 * Turns a raw received frame into the matching command object. It reads a two-byte key from the
 * frame, switches on it against each command class's COMMAND_TYPE_ID and creates a new instance of
 * the matching class. Requests, asynchronous indications and synchronous responses all go through
 * this single dispatch. A key that matches no class yields null, so callers must check the result
 * before parsing or using it.
 */
package com.bralerex.serialCommand.zb;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

public class ZB_SerialCommandFactory {
    /**
     * Each call creates a fresh frame, so separate frames never share parsed state. The input must
     * hold at least four bytes, or reading the key throws ArrayIndexOutOfBoundsException.
     */
    public static ZB_SOFSerialFrame createZB_SOFSerialFrame(byte[] rspContent) {
        ZB_SOFSerialFrame serialCommand = null;
        // The key is built from bytes 2 and 3, with byte 3 passed first. Keys in the known
        // constants follow the pattern type × 256 + id; for example, 0x61 and 0x02 give 24834.
        int commandType = ByteUtils.getInteger(rspContent[3], rspContent[2]);
        // Every case label must be a distinct compile-time constant, so two classes sharing one
        // COMMAND_TYPE_ID would not compile. Each new command class needs its own case here.
        switch (commandType) {
            case ZB_DebugStringCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_DebugStringCommand();
                break;

            case ZB_SREQGetVersionCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_SREQGetVersionCommand();
                break;

            case ZB_SRSPGetVersionCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_SRSPGetVersionCommand();
                break;

            case ZB_AREQDeviceBind.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQDeviceBind();
                break;
            case ZB_AREQEndDeviceBind.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQEndDeviceBind();
                break;


            case ZB_AREQActiveEPCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQActiveEPCommand();
                break;
            case ZB_AREQSimpleDesc.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQSimpleDesc();
                break;


            case ZB_AREQIEEEAddr.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQIEEEAddr();
                break;
            case ZB_AREQNodeDesc.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQNodeDesc();
                break;

            case ZB_SREQActiveEPCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_SREQActiveEPCommand();
                break;
            case ZB_SRSPBindCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_SRSPBindCommand();
                break;
            case ZB_SRSPNodeDesc.COMMAND_TYPE_ID:
                serialCommand = new ZB_SRSPNodeDesc();
                break;
            case ZB_SRSPActiveEPCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_SRSPActiveEPCommand();
                break;
            case ZB_SRSPPermitJoiningCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_SRSPPermitJoiningCommand();
                break;
            case ZB_AREQPermitJoiningCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQPermitJoiningCommand();
                break;
            case ZB_AREQEndDeviceAnnceInd.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQEndDeviceAnnceInd();
                break;

            case ZB_SRSPIEEEAddr.COMMAND_TYPE_ID:
                serialCommand = new ZB_SRSPIEEEAddr();
                break;
            case ZB_SRSPUnbindCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_SRSPUnbindCommand();
                break;
            case ZB_AREQIncomingMsg.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQIncomingMsg();
                break;
            case ZB_AREQRecivedData.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQRecivedData();
                break;
            case ZB_SRSPSendData.COMMAND_TYPE_ID:
                serialCommand = new ZB_SRSPSendData();
                break;
            case ZB_AREQMgmtLeaveCommand.COMMAND_TYPE_ID:
                serialCommand = new ZB_AREQMgmtLeaveCommand();
                break;
            case ZB_SRSPMgmtLeaveCommand.COMMAND_TYPE_ID:
                serialCommand= new ZB_SRSPMgmtLeaveCommand();
                break;
        }
        // It stays null when no case matched, for example for an unknown type and id pair.
        return serialCommand;
    }


}
