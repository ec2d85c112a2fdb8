/*
 * Parses the IEEE address reply (type 0x45, ID 0x81) into the IEEE address, the responding node
 * ID, a start index and a raw list of associated node IDs. When a list is present and a notifier
 * is registered, the list is decoded into integers and pushed to that notifier. The notifier is
 * static, so one registration serves every instance.
 */
package com.bralerex.serialCommand.zb;

import android.util.Log;

import com.dratara.utils.ByteUtils;
import com.bralerex.devicemanager.ZB_SOFSerialFrame;

import java.util.ArrayList;

/**
 * 命令类型是:0x45, 命令ID :0x81，因此命令类型ID为:0x4581
 */
public class ZB_AREQIEEEAddr extends ZB_SOFSerialFrame {
	private static final byte COMMAND_TYPE = 0x45;	//命令类型
	private static final byte COMMAND_ID = (byte)0x81;	//命令ID

	public static final int COMMAND_TYPE_ID = 
			(COMMAND_TYPE&0x00FF) << 8
			| (COMMAND_ID&0x00FF);
	
	public interface ZigbeeNetworkNodesNotifier{
		//nodeId指的是responsor，关注的是IEEE地址为ieeeAddr对应的引用列表deviceNodes
		void nodesList(int resposorId, long associatedIEEEAddr, ArrayList<Integer> nodes);
	}
	
	private static ZigbeeNetworkNodesNotifier notifier;
	public static void setNetAddressesNotifier(ZigbeeNetworkNodesNotifier n){
		notifier = n;
	}
	
	private int startIndex;
	private int nodeId;
	private long mIEEEAddr;
	private byte[] deviceNodes;
	

	ZB_AREQIEEEAddr() {
		super(COMMAND_TYPE, COMMAND_ID);
	}

	@Override
	public boolean isLocalSerialFrame() {
		return false;
	}

	@Override
	protected byte[] packCommandContent() {
		return null;		//内容为空
	}

	/**
	 * A nonzero status at byte 2 fails at once. Bytes 3–10 give the IEEE address, 11–12 the node
	 * ID, 13 the start index and 14 the count, and the list then takes count × 2 bytes from byte
	 * 15. With a count of 0, deviceNodes keeps its previous value.
	 */
	@Override
	protected boolean parserCommandContent(byte[] content) {
		try{
			if(content[2] != 0)//failed
				return false;
			
			int index = 3;
			//索引3-10为IEEE地址(8byte)
			mIEEEAddr = ByteUtils.getLong(content[index++], content[index++], content[index++], content[index++],
					content[index++], content[index++], content[index++], content[index++]);
			//索引11/12为Node Id(2byte)
			nodeId = ByteUtils.getInteger(content[index++], content[index++]);
			//索引13
			startIndex = ByteUtils.getInteger(content[index++]);
			//索引14
			int count = ByteUtils.getInteger(content[index++]);
			
			if(count > 0){//拥有关联列表
				
				deviceNodes = new byte[count << 1];
				System.arraycopy(content, index, deviceNodes, 0, deviceNodes.length);
				
				if(notifier != null){
					try{
						ArrayList<Integer> nl = new ArrayList<Integer>();
						for(int i = 0; i < count; ++i){
							// Each pair is little-endian: bytes 0x34, 0x12 give 0x1234.
							int id = ((deviceNodes[i << 1] & 0x000000FF) | ((deviceNodes[(i << 1) + 1] & 0x000000FF) << 8)) & 0x0000FFFF;
							nl.add(id);
						}
						// The inner catch swallows errors from decoding or delivering the list, so
						// they never turn a parsed frame into a failure.
						notifier.nodesList(nodeId, mIEEEAddr, nl);
					}catch (Exception e){}
				}
			}

			return true;
		}catch(Exception e){
			
			Log.e("zigbee", "Parsing of command " + COMMAND_TYPE_ID + " failed: " + e.toString());
			return false;
		}

	}
	
	public long getIEEEAddr(){
		return mIEEEAddr;
	}
	
	public int getStartIndex(){
		return this.startIndex;
	}
	
	public byte[] getDeviceNodes(){
		return deviceNodes;
	}
	
	@Override
	public int getSourceDeviceNodeId() {
		return nodeId;
	}
}
