/*
 * Models a paired remote (keyfob): its type code, the four key states and a remote programme
 * object. The remote is written to and read from JSON on top of the shared device keys, and
 * fromJson returns null on any parse failure or family mismatch. The status handler pushes key
 * states in through setStatus. AddNodeCommand is a nested holder of node-add status codes and node
 * fields, exposed through getters.
 */
package com.valnofen.lyt.radiosecurity.devices;

import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.radiosecurity.RadioSecurityIncomingFrameHandler;
import com.valnofen.utils.ByteUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSDeviceRemoteController extends RSDevice{
	private static final String TAG_REMOTE_TYPE = "REMOTE_TYPE";
	private static final String TAG_REMOTE_PROG = "REMOTE_PROG";
	public enum RemoteType{
		REMOTE((byte)51),
		NONE((byte)0xff);
		byte type;
		public byte getByteValue() {
			return type;
		}
		private RemoteType(byte type){
			this.type = type;
		}
		
		/**
		 * A linear scan of the values; an unmatched byte returns NONE, so for example 0x10 gives
		 * NONE and 51 gives REMOTE.
		 */
		public static RemoteType fromByteValue(byte val){
			RemoteType rVal = NONE;
			for(RemoteType temp : RemoteType.values()){
				if(temp.getByteValue()==val){
					rVal = temp;
					break;
				}
			}
			return rVal;
		}
	}
	
	RemoteType type;
	/**
	 * One flag per key, so the length must stay 4 to match what setStatus accepts and what the
	 * status handler builds.
	 */
	boolean[] key_pressed = new boolean[4];
	LYT_DomoticaDevObj.RemoteProg rProg;

	public RSDeviceRemoteController(byte[] deviceAddress, RemoteType type, LYT_DomoticaDevObj.RemoteProg remote_prog, String description) {
		super(RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_RMT, deviceAddress, description);
		this.type = type;
		// A null programme is replaced by a new RemoteProg built with 4.
		rProg  = (remote_prog==null)? new LYT_DomoticaDevObj.RemoteProg(4):remote_prog;
	}

	public RemoteType getType() {
		return type;
	}
	
	@Override
		public JSONObject toJson(){
			JSONObject rVal = super.toJson();
			try{
				// The type is written as a signed byte, so NONE is stored as -1 and fromByteValue
				// maps it back.
				rVal.put(TAG_REMOTE_TYPE, this.type.getByteValue());
				rVal.put(TAG_REMOTE_PROG, this.rProg.toJson()); 
			}catch(JSONException e){
				
			}
			return rVal;
		}

	
	public static RSDeviceRemoteController fromJson(JSONObject jdevice){
		RSDeviceRemoteController rVal = null;
		
		try{
			if(jdevice!=null){
				// The family is read before any other key; a missing key throws JSONException and
				// the method returns null.
				RadioSecurityIncomingFrameHandler.RSDeviceFamilies family = RadioSecurityIncomingFrameHandler.RSDeviceFamilies.getRSDeviceFamily((byte)jdevice.getInt(TAG_FAMILY));
				byte[] deviceAddress = new byte[MAC_LENGTH];
				JSONArray jaddress = jdevice.getJSONArray(TAG_DEVICE_ADDRESS);
				byte type = (byte)jdevice.getInt(TAG_REMOTE_TYPE);
				LYT_DomoticaDevObj.RemoteProg rp = LYT_DomoticaDevObj.RemoteProg.fromJson(jdevice.getJSONArray(TAG_REMOTE_PROG));
				// A JSON null or an absent description becomes "remote", and a present one is read
				// as a string.
				String description = (jdevice.isNull(TAG_DESCRIPTION))? "remote" : jdevice.getString(TAG_DESCRIPTION);
				for(int i=0; i<MAC_LENGTH; i++)
					deviceAddress[i] = (byte)jaddress.getInt(i);
				// Only an RF_RMT family builds a remote; any other family, or one not found,
				// leaves the result null.
				if(family!=null){
					if(family==RadioSecurityIncomingFrameHandler.RSDeviceFamilies.RF_RMT){
						rVal = new RSDeviceRemoteController(deviceAddress, RemoteType.fromByteValue(type), rp, description);
					}
				}
			}
		}
		catch(JSONException e){
		
		}	
		
		return rVal;
	}

	public void setStatus(boolean[] key_pressed) {
		// Arrays of any other length, and null, are ignored silently; the caller's array is stored
		// directly, not copied.
		if((key_pressed!=null)&&(key_pressed.length==this.key_pressed.length))
			this.key_pressed = key_pressed;
	}

	public LYT_DomoticaDevObj.RemoteProg getRemoteProg(){
		return rProg;
	}
	
	public static class AddNodeCommand{
		/**
		 * Status codes 1 to 7 for a node-add sequence, from learn-ready through done or failed.
		 */
		public static final byte ADD_NODE_STATUS_LEARN_READY = 0x01;
		public static final byte ADD_NODE_STATUS_NODE_FOUND = 0x02;
		public static final byte ADD_NODE_STATUS_ADDING_SLAVE = 0x03;
		public static final byte ADD_NODE_STATUS_ADDING_CONTROLLER = 0x04;
		public static final byte ADD_NODE_STATUS_PROTOCOL_DONE = 0x05;
		public static final byte ADD_NODE_STATUS_DONE = 0x06;
		public static final byte ADD_NODE_STATUS_FAILED = 0x07;
		
		
		private byte nodeId;
		private byte status;
		private byte funcId;
		private byte[] specific = new byte[3];
		private byte[] cmdClses;
		
		public AddNodeCommand(){
			
		}
		
		public byte getFucId() {
			return funcId;
		}
		public byte getStatus() {
			return status;
		}
		public int getNodeId() {
			// The stored node id byte is passed through ByteUtils.getInteger rather than widened
			// directly.
			return ByteUtils.getInteger(nodeId);
		}
		public byte[] getSpecific() {
			return specific;
		}
		public byte[] getCmdClses() {
			return cmdClses;
		}

}
}
