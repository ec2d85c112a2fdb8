/*
 * Sends a command that switches one siren (ids 0 to 15) on or off, and handles the device's reply.
 * setCmd stores the siren id and on/off flag in static fields. getCmdFrame reads those fields to
 * build the request, and frameReceived reads them again to log the outcome and update the siren's
 * stored status. So setCmd must run before the frame is built, and changing those fields while a
 * reply is still pending changes how that reply is reported.
 */
package com.valnofen.lyt.radiosecurity.commands;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.lyt.radiosecurity.RadioSecurityLogger;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSiren;
import com.valnofen.lyt.radiosecurity.devices.RSDeviceSiren;

public class RSCmdSirenCmd extends RSCmd
{
    /**
     * Value expected in byte 3 of an RBUS_SET_OUTPUT reply when the output was set; any other
     * value is logged as an error.
     */
    private static final byte RBUS_SET_OUTPUT_OK = 0; // SetOutput is done
    
    private static RSCmdSirenCmd instance;
    /**
     * Shared by every instance and by both frame methods; the reply is interpreted against
     * whatever values are stored when it arrives.
     */
    private static byte sirenId = 0;
    private static boolean activate = false;
    final int timeout_ms = 3000, nretry = 3;

    public RSCmdSirenCmd()
    {
        super();
    }

    /**
     * Accepts ids 0 to 15 only; (byte)16 or (byte)-1 returns false and keeps the previous id and
     * flag. The parameters shadow the static fields, hence the class-qualified assignments.
     */
    public static boolean setCmd(byte sirenId, boolean activate)
    {
        boolean bRet = false;
        
        if (sirenId >= 0 && sirenId < 16)
        {
            RSCmdSirenCmd.sirenId = sirenId;
            RSCmdSirenCmd.activate = activate;
            bRet = true;
        }
        
        return bRet;
    }

    static RSCmdSirenCmd getInstance()
    {
        if (instance == null)
            instance = new RSCmdSirenCmd();
        
        return instance;
    }

    @Override
    protected byte[] getCmdFrame()
    {
        // For setCmd((byte)3, true) the frame is {RBUS_SET_OUTPUT, 3, 1, 0, 0}.
        byte[] rVal = new byte[5];
        
        rVal[0] = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.RBUS_SET_OUTPUT.getByteValue();
        rVal[1] = RSCmdSirenCmd.sirenId;
        if (activate)
            rVal[2] = 1;
        else
            rVal[2] = 0;
        rVal[3] = 0;
        rVal[4] = 0;
        
        return rVal;
    }

    @Override
    protected FrameHandleResult frameReceived(byte[] frame)
    {
        FrameHandleResult result = FrameHandleResult.frameIgnored();
        RSDeviceSiren sir;
        
        if (frame != null)
        {
            RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE msgtype;
            
            msgtype = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
            
            if (msgtype != null)
            {
                switch (msgtype)
                {
                    case RBUS_SET_OUTPUT:
                        // Replies shorter than 4 bytes leave the result as ignored.
                        if (frame.length >= 4)
                        {
                            if (frame[3] == RBUS_SET_OUTPUT_OK)
                            {
                                // siren set state done
                                RadioSecurityLogger.log("siren " + 
                                        RSCmdSirenCmd.sirenId + 
                                        (RSCmdSirenCmd.activate?" ON":" OFF") +
                                        " OK");
                                
                                // Stored status changes only on a successful reply, and is skipped
                                // if the database has no siren with this id.
                                sir = RSDatabaseSiren.getInstance().getSiren(RSCmdSirenCmd.sirenId);
                                if (sir != null)
                                {
                                    sir.setStatus(activate);
                                }
                            }
                            else
                            {
                                // siren set state error
                                RadioSecurityLogger.log("siren " + 
                                        RSCmdSirenCmd.sirenId +
                                        (RSCmdSirenCmd.activate?" ON":" OFF") +
                                        " ERROR");
                            }
                            // Both success and error replies count as handled, so an error reply
                            // still consumes the response.
                            result = FrameHandleResult.frameHandledOK(frame);
                        }
                        break;
                    default:
                } // switch()
            }
        }
        
        return result;
    }
    
}
