/*
 * Reads frames from the shared GpsIOStream and passes each recognised one to a single listener.
 * start chooses the method by port type. On the serial port a runnable reads one frame byte by
 * byte, and on IIC a runnable splits a buffer of fixed-size blocks into frames. On SPI the Zigbee
 * helper pushes frames through a callback and no runnable is used. Every path ends in
 * onReceivedFrame. stop discards the singleton, so getInstance afterwards builds a fresh receiver.
 */
package com.bralerex.dataworker;

import com.dratara.utils.ByteUtils;
import com.dratara.utils.ProtocolUtils;
import com.dratara.utils.ServiceModel;
import com.valnofen.zigbeedemo.LytZigbeeHelper;

class DataFrameReceiver extends ServiceModel{
	
	private static final int DATA_BUFFER_SIZE = 650;
	private static final int DATA_ZIGBEE_HEAD_SIZE = 5;
	private static final int DATA_ZWAVE_HEAD_SIZE = 2;
	private GPSMCUService.SOFFrameReceivedListener mFrameReceivedListener;
	private GpsIOStream mStream;
	private static DataFrameReceiver mReceiver;
	private Runnable mDealingRunnable;
    private byte[] mDatas = new byte[DATA_BUFFER_SIZE];
	private byte[] sHeadType = new byte[1];
	private boolean isFrame = false;
	private byte[] mFrameContent;
	
	static synchronized void setReceiver () {
		if(mReceiver == null){
			mReceiver = new DataFrameReceiver();
		}
	}
	  
	static DataFrameReceiver getInstance () {
		if(mReceiver == null){
			setReceiver();
		}
		return mReceiver;
	}
	
	private DataFrameReceiver () {
		
	}
	
	@Override
	protected void onStart() {
		
	}
	
	@Override
	public void start() {
		// The port type is read only when mStream is first set, and a later start reuses the
		// runnable chosen then. super.start runs only when a runnable exists, so SPI depends
		// entirely on the helper callback.
		if(mStream == null){
			mStream = GpsIOStream.getInstance();
			switch (GpsIOStream.PORT_TYPE) {
			case GPSMCUService.PORT_TYPE_SERIAL_ZW:
				mDealingRunnable = new Runnable() {
					
					@Override
					public void run() {
						readSerialDataFrameRunnable();
					}
				};
				break;
			case GPSMCUService.PORT_TYPE_IIC:
				mDealingRunnable =  new Runnable() {
					
					@Override
					public void run() {
						readMcuDataFrameRunnable();
					}
				};
				break;
			}
		}
		
		if(mDealingRunnable == null){
			if(GpsIOStream.PORT_TYPE == GPSMCUService.PORT_TYPE_SPI){
				GpsIOStream.getInstance().setOnHelperListner(new LytZigbeeHelper.OnHelperListener() {
					
					@Override
					public void onReceivedFrame(byte[] content) {
						// Rebuilds the ZigBee layout the readers expect: 0xFE, then a length byte
						// equal to the content length minus two, then the content. For example, 6
						// incoming bytes become 8, with byte 1 set to 4.
						byte[] datas = new byte[content.length + 2];
						datas[0] = BaseSerialFrame.COMMAND_TYPE_ZIGBEE_SOF;
						datas[1] = ByteUtils.getByte(content.length - 2);
						System.arraycopy(content,0,datas,2,content.length);
						DataFrameReceiver.this.onReceivedFrame(datas);
					}
				});
			}
		}else{
			super.start();
		}
	}
	
	@Override
	public void stop() {
		super.stop();
		// Runs after super.stop() but before the stream reference is dropped, because the write
		// needs mStream. It is an MCU command: SPI has no MCU head to strip from it.
		if(GpsIOStream.PORT_TYPE != GPSMCUService.PORT_TYPE_SPI && mStream != null)
			mStream.write(GpsIOStream.MCU_GET_SERIAL_INFO);
		// Dropping the singleton means the next getInstance builds a new receiver with no stream
		// and no listener.
		mStream = null;
		mReceiver = null;
	}

	@Override
	protected void onStop() {
		if(mStream != null){
			mStream.recycle();
		}
	}
	
	@Override
	protected void onDealing() {
		mDealingRunnable.run();
	}
	
	private void onReadFrameError(){
	}
	
	private void onReadDataError(){
	}
	
	void setOnSOFFrameReceivedListener(GPSMCUService.SOFFrameReceivedListener listener){
		mFrameReceivedListener = listener;
	}
	
	private void readSerialDataFrameRunnable(){

		// Blocks until a known head byte arrives, skipping any other bytes, and delivers one frame
		// per call. For SOF with a length byte of 3, three more bytes are read, and frameData
		// holds the head, the length byte and those three bytes.
		isFrame = false;
		byte[] frameData = null;
		GpsIOStream stream = mStream;
		do {//读取数据帧
			int readcount = stream.read(sHeadType);//读取包头
			if (readcount > 0) {
				switch (sHeadType[0]) {
				case BaseSerialFrame.COMMAND_TYPE_ZWAVE_SOF:
					isFrame = true;
					byte[] length = new byte[1];
					stream.read(length);//读取数据帧长度
					int len = ByteUtils.getInteger(length[0]);
					byte[] content = new byte[len];
					frameData = new byte[len + BaseSerialFrame.MCU_HEAD_SIZE];
					stream.read(content);//读取数据帧内容
					frameData[0] = sHeadType[0];
					frameData[1] = length[0];
					System.arraycopy(content, 0, frameData, BaseSerialFrame.MCU_HEAD_SIZE, len);
					break;
				case BaseSerialFrame.COMMAND_TYPE_ZWAVE_ACK:
				case BaseSerialFrame.COMMAND_TYPE_ZWAVE_NAK:
				case BaseSerialFrame.COMMAND_TYPE_ZWAVE_CAN:
					frameData = new byte[]{sHeadType[0]};//单字节数据帧
					isFrame = true;
					break;
				}
			}
		} while (!isFrame);
		
		onReceivedFrame(frameData);
	}
	
	private void onReceivedFrame(byte[] frameData){
		// The hooks run in the order beforeReceiving, setContent, afterReceiving. The listener
		// hears only about frames whose setContent returned true, but afterReceiving runs either
		// way.
		if (frameData != null) {
			ProtocolUtils.DEBUG_BYTE_HEX("DataFrameReceiver", "received data ", frameData);
			BaseSerialFrame frame = BaseSerialFrame.createFrame(frameData);
			if(frame != null){
				frame.beforeReceiving();
				if(frame.setContent(frameData)){
					if (mFrameReceivedListener != null) {
						mFrameReceivedListener.onFrameReceived(frame);
					}
				}
				frame.afterReceiving();
			}else{
				onReadDataError();
			}
		}else{
			onReadFrameError();
		}
	}
	
	private void readMcuDataFrameRunnable(){
	
		// One read fills mDatas. Then, for each num below the count, block num is cut out and
		// scanned byte by byte, and every SOF, ACK, NAK or CAN found is delivered in turn. A block
		// that getContentData rejects counts as a frame error.
		int readcount = mStream.read(mDatas);
		// A count of 0xFF is treated as five, which is the MCU head plus the SOF head.
		if (readcount == 0xFF) {
			readcount = BaseSerialFrame.MCU_HEAD_SIZE + BaseSerialFrame.SOF_HEAD_SIZE;
		}
		
		if (readcount > 0) {
			for(int num = 0; num < readcount; ++num){
				mFrameContent = getContentData(mDatas,num);
				byte[] frameData = null;
				if(mFrameContent != null){

					byte headType;
					int datacount = mFrameContent.length;
					int size;
					for(int index = 0; index < datacount; index ++){

						headType = mFrameContent[index];
						
						
						switch (headType) {
						case BaseSerialFrame.COMMAND_TYPE_ZWAVE_SOF:
							if (index + 1 >= datacount) {
								frameData = null;
								index = datacount;
								break;
							}
							// The Z-Wave size is the length byte plus two, so a length byte of 3
							// means a 5-byte frame running from index to index + 4.
							size = ByteUtils.getInteger(mFrameContent[index + 1]) + DATA_ZWAVE_HEAD_SIZE;
							int position = index + size;
							if (size == mFrameContent.length) {
								frameData = mFrameContent;
							} else if (position <= datacount) {
								frameData = new byte[size];
								System.arraycopy(mFrameContent, index, frameData, 0, size);
							}
							// Moves past the frame. If the frame runs past the block, it still
							// jumps ahead, and nothing is delivered for it.
							index = position - 1;
							break;
						case BaseSerialFrame.COMMAND_TYPE_ZIGBEE_SOF:
							if (index + 1 >= datacount) {
								frameData = null;
								index = datacount;
								break;
							}
							// The ZigBee size is the length byte plus five, so a length byte of 4
							// means a 9-byte frame.
							size = ByteUtils.getInteger(mFrameContent[index + 1]) + DATA_ZIGBEE_HEAD_SIZE;
							position = index + size;
							if (size == mFrameContent.length) {
								frameData = mFrameContent;
							} else if (position <= datacount) {
								frameData = new byte[size];
								System.arraycopy(mFrameContent, index, frameData, 0, size);
							}
							index = position - 1;
							break;
						case BaseSerialFrame.COMMAND_TYPE_ZWAVE_ACK:
						case BaseSerialFrame.COMMAND_TYPE_ZWAVE_NAK:
						case BaseSerialFrame.COMMAND_TYPE_ZWAVE_CAN:
							frameData = new byte[] {headType};//单字节数据帧
							break;
						}
						// Runs only when this index produced a frame, which is passed on once.
						if (frameData != null) {
							onReceivedFrame(frameData);
							frameData = null;
						}
					}
				}else{
					onReadFrameError();
				}
			}
		}else{
			onReadDataError();
		}
	}
	
	// Each block in the buffer is 130 bytes: one length byte after the block start, then the content.
	private byte[] getContentData(final byte[] datas, final int num){
		int size;
		byte[] content;
		final byte[] headLength = new byte[1];
		// Block num starts at 2 + num * 130, with its length byte just before it. For num 0 the
		// length is read at [1] and the content starts at [2]; for num 1 these are [131] and
		// [132].
		int usePosition = BaseSerialFrame.MCU_HEAD_SIZE + num * 130;
		
		int _count = usePosition;
		
		// Returns null when the start lies past the buffer, when the length byte is zero, or when
		// the length runs past the end of the buffer.
		if (_count > datas.length) {
			return null;
		}
		
		headLength[0] = datas[_count - 1];
		size = ByteUtils.getInteger(headLength[0]);
		
		if(size > 0 && size <= datas.length - usePosition){
			content = new byte[size];
			System.arraycopy(datas, usePosition, content, 0, size);
		}else{
			content = null;
		}

		return content;
	}
	
}
