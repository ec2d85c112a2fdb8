/*
 * Builds a test command that writes two 4-byte frequency values to the radio, taking them from the
 * shared FREQ_FROM_FILE array, and accepts any RF_ACK as the reply. The frame is a fixed 13 bytes:
 * message type, two sub-command bytes, the eight frequency bytes, then two zero bytes.
 */
package com.valnofen.lyt.radiosecurity.commands;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;

public class RSCmdWriteFrequencies extends RSCmd
{
    /**
     * Sub-command bytes: CMD_FREQ goes at index 1 and CMD_WRITE at index 2 of the request frame.
     */
    static final byte CMD_WRITE = (byte)0x04;
    static final byte CMD_FREQ = (byte)0x05;

    private static RSCmdWriteFrequencies instance;
    
    private static final boolean useFreqBand_868_200 = true;
    private static final byte[] FREQ_868_350 = new byte[] { 0x21, (byte)0x65, (byte)0xfc, (byte)0x00 };
    private static final byte[] FREQ_868_850 = new byte[] { 0x21, (byte)0x65, (byte)0xfc, (byte)0x00 };
    private static final byte[] FREQ_868_200 = new byte[] { 0x21, (byte)0x64, (byte)0x9a, (byte)0x00 };

    /**
     * Must hold at least 8 bytes when getCmdFrame runs, or System.arraycopy throws
     * IndexOutOfBoundsException. Bytes 0 to 3 form the first frequency and bytes 4 to 7 the
     * second; if nothing fills it, eight zero bytes are sent.
     */
    public static byte[] FREQ_FROM_FILE = {   (byte)0,   (byte)0,   (byte)0, (byte)0,
                                              (byte)0,   (byte)0,   (byte)0, (byte)0
                                          };
    
    final int timeout_ms = 10 * 1000, nretry = 3;
    
    public RSCmdWriteFrequencies()
    {
        super();
    }

    static RSCmdWriteFrequencies getInstance()
    {
        if (instance == null)
            instance = new RSCmdWriteFrequencies();
        
        return instance;
    }

    @Override
    protected byte[] getCmdFrame()
    {
        // Layout: [0] TEST_CMD, [1] CMD_FREQ, [2] CMD_WRITE, [3..6] first frequency, [7..10]
        // second frequency, [11..12] zero.
        byte[] rVal = new byte[13];
        
        rVal[0] = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.TEST_CMD.getByteValue();
        rVal[1] = CMD_FREQ;
        rVal[2] = CMD_WRITE;
        
        byte[] frequency1 = new byte[4];
        byte[] frequency2 = new byte[4];
        System.arraycopy(FREQ_FROM_FILE, 0, frequency1, 0, 4);
        System.arraycopy(FREQ_FROM_FILE, 4, frequency2, 0, 4);
        
        rVal[3] = frequency1[0];
        rVal[4] = frequency1[1];
        rVal[5] = frequency1[2];
        rVal[6] = frequency1[3];
        rVal[7] = frequency2[0];
        rVal[8] = frequency2[1];
        rVal[9] = frequency2[2];
        rVal[10] = frequency2[3];;
        rVal[11] = 0;
        rVal[12] = 0;
        
        return rVal;
    }

    @Override
    protected FrameHandleResult frameReceived(byte[] frame)
    {
        FrameHandleResult result = FrameHandleResult.frameIgnored();
        
        if (frame != null)
        {
            RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE msgtype;
            
            msgtype = RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
            
            if (msgtype != null)
            {
                switch (msgtype)
                {
                    // Any RF_ACK is accepted without checking its contents; every other message
                    // type is left as ignored.
                    case RF_ACK:
                        result = FrameHandleResult.frameHandledOK(frame);
                        break;
                    default:
                } // switch()
            }
        }
        
        return result;
    }
    
}
