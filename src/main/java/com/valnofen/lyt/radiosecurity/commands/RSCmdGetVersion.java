/*
 * Singleton command that asks the radio for its firmware version and keeps the three version bytes
 * it last reported. The frame it sends is the RF_VERSION type byte followed by two zero bytes. A
 * matching reply replaces fwVersion, which supportsMTV then reads.
 */
package com.valnofen.lyt.radiosecurity.commands;

import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler.RBUS_CTL_MSG_TYPE;
import com.valnofen.lyt.radiosecurity.RadioSecurityLogger;

public class RSCmdGetVersion extends RSCmd {

	private static RSCmdGetVersion instance;
	/**
	 * Holds three version bytes; the no-argument form fills them with 0xFF, which supportsMTV
	 * treats as no version reported yet.
	 */
	class RFFwVersion {		
		byte[] version = new byte[3];

		private RFFwVersion() {
			version[0] = (byte)0xff;
			version[1] = (byte)0xff;
			version[2] = (byte)0xff;
		}
		
		RFFwVersion(byte ver,byte sub, byte subsub) {
			version[0] = ver;
			version[1] = sub;
			version[2] = subsub;
		}
		
		public byte[] getVersion() {
			return version;
		}
		
	}
	
	RFFwVersion fwVersion = new RFFwVersion();
	
    public synchronized static RSCmdGetVersion getInstance()
    {
        if (instance == null)
            instance = new RSCmdGetVersion();
        return instance;
    }	
    
	
	@Override
	protected byte[] getCmdFrame() {
		byte[] rVal;
		rVal = new byte[]{RBUS_CTL_MSG_TYPE.RF_VERSION.getByteValue(),0,0};
		
		return rVal;
	}

	@Override
	protected FrameHandleResult frameReceived(byte[] frame) {
		FrameHandleResult result 			= FrameHandleResult.frameIgnored();
        RBUS_CTL_MSG_TYPE msgtype;
        
		if (frame != null){
	        msgtype = RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);

	        if (msgtype != null) {	        
	        	switch(msgtype) {
		        	case RF_VERSION:
		        		// Replies shorter than 6 bytes count as errors, and bytes 3 to 5 hold the
		        		// version; a null frame, an unparsed type or any other message type is
		        		// ignored.
		        		if (frame.length >= 6) {
		        			fwVersion = new RFFwVersion(frame[3],frame[4],frame[5]);
		        			RadioSecurityLogger.log("Version: " + (fwVersion.version[0]&0xff) + "."+ (fwVersion.version[1]&0xff) + "."+ (fwVersion.version[2]&0xff));
		        			result = FrameHandleResult.frameHandledOK(frame);
		        		} else
		        			result = FrameHandleResult.frameHandledError(frame);
		        			
		        		break;
		        	}	        	
	        }		       
		}
		
		return result;
	}
	
	public boolean supportsMTV() {
		boolean bRet = false;
		// True only when the first byte is neither 0x06 nor 0xFF: 7.x.x gives true, while 6.x.x,
		// or no reply yet, gives false.
		if ( fwVersion != null && ( (fwVersion.getVersion()[0] != (byte)0x06) && (fwVersion.getVersion()[0] != (byte)0xFF) ) ){
			bRet = true;
		}
		return bRet;
	}
}
