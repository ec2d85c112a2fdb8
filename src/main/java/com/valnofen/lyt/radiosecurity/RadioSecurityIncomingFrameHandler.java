/*
 * Frames from the reader arrive through addFrame, which classifies each by the type code at index
 * 2, queues recognised ones first in, first out and acknowledges all of them except RF_ACK and
 * RF_NACK. The listener thread starts when the singleton is created. It polls that queue every 100
 * ms. It sends status and learning frames, after writing an extra ack frame, to the device
 * handlers, and gives every other type to the registered listeners. The enums map protocol byte
 * codes for work types, device families, RF test types and frame types, and most of them have a
 * lookup from a byte.
 */
package com.valnofen.lyt.radiosecurity;

import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface;
import com.valnofen.lyt.radiosecurity.devices.DeviceLearningFrameHandler;
import com.valnofen.lyt.radiosecurity.devices.DeviceStatusFrameHandler;
import com.valnofen.lyt.radiosecurity.devices.RSDeviceRemoteController;
import com.valnofen.lyt.radiosecurity.devices.RSDeviceSensor;
import com.valnofen.lyt.radiosecurity.devices.RSDeviceSiren;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Class used by reader thread to notify entire class of RS protocol
 * when specific frame is being received.
 * 
 *
 */
public class RadioSecurityIncomingFrameHandler implements Runnable {

	/**
	 * Created lazily by getInstance, and creating it also starts the listener thread, so the first
	 * call to getInstance begins queue polling.
	 */
	static RadioSecurityIncomingFrameHandler instance = null;
	
	/**
	 * Field initializers run before this body, so listenerThread, frameFifo and listenerList
	 * already exist when the thread starts and run() first executes.
	 */
	RadioSecurityIncomingFrameHandler() {
		listenerThread.start();
	}
	
	static RadioSecurityIncomingFrameHandler getInstance() {
		if (instance == null) {
			instance = new RadioSecurityIncomingFrameHandler();
		}
		return instance;
	}
	
	/**
	 * Used first in, first out: frames are added at the tail and removed from the head.
	 */
	private LinkedList<byte[]> frameFifo = new LinkedList<byte[]>();
	private ArrayList<RSCmdInterface.IncomingFrameListener> listenerList = new ArrayList<RSCmdInterface.IncomingFrameListener>();
	private Thread listenerThread = new Thread(this,"RadioSecurityIncomingFrameHandler - listenerThread");
	
	/**
	 * A null frame, a frame shorter than three bytes or an unknown type code gives no type, so the
	 * frame is dropped with no ack and never queued. For example, a frame whose byte 2 is 0x41 is
	 * typed RF_DEV_STAT, queued and acked.
	 */
	void addFrame(byte[] incomingFrame) {
		if (incomingFrame != null) {
			
			RadioSecurityLogger.log("incoming frame: " , incomingFrame);
			RBUS_CTL_MSG_TYPE frameType = RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(incomingFrame);
			RadioSecurityLogger.log("frame type: " + frameType); 
			if (frameType != null) {
				synchronized(frameFifo) {
					frameFifo.addLast(incomingFrame);
				}
				// Only acks and nacks from the radio go unanswered, which keeps the two sides from
				// acknowledging each other's acknowledgements without end.
				switch(frameType) {
					case RF_ACK:
					case RF_NACK:
						break;
					default:
						RadioSecurityLowLevelWrite.getInstance().sendAck();
				}
			}
		}
	}
	
	/**
	 * Returns null when the queue is empty, which run() takes as a cue to sleep and poll again.
	 */
	byte[] getReceivedFrame() {
		byte[] rVal = null;
		synchronized(frameFifo) {
			if (!frameFifo.isEmpty()) {
				rVal = frameFifo.removeFirst();
			}
		}
		return rVal;
	}
	
	void resetFrameList() {
		synchronized(frameFifo) {
			frameFifo = new LinkedList<byte[]>();
		}
	}
	
	/**
	 * Null is ignored, and the same listener may be added more than once, in which case it
	 * receives each frame once per registration.
	 */
	void registerListener(RSCmdInterface.IncomingFrameListener listener) {
		if (listener != null) {
			synchronized (listenerList) {
				listenerList.add(listener);
			}
		}
	}
	
	/**
	 * remove deletes only one occurrence per call, so the loop repeats until it returns false and
	 * every duplicate registration is gone.
	 */
	void unregisterListener(RSCmdInterface.IncomingFrameListener listener) {
		if (listener != null) {
			synchronized (listenerList) {
				while(listenerList.remove(listener));
			}
		}
	}

	@Override
	public void run() {

		byte[] frame = null;
		// The loop never ends, and an interrupt during the sleep is swallowed, so the thread keeps
		// polling for the life of the process.
		while(true) {
			frame = getReceivedFrame();
			if (frame == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				continue;
			}
			else {
				RadioSecurityLogger.log("incoming frame being served: ",frame);
			}
			if (frame != null) {
				RBUS_CTL_MSG_TYPE msgtype = RBUS_CTL_MSG_TYPE.getRBUS_CTL_MSG_TYPE(frame);
				if (msgtype != null) {
					switch(msgtype) {
						
						// Status and learning frames get a second ack written here, on top of the
						// one addFrame already sent, and they are never passed to the generic
						// listeners.
						case RF_DEV_STAT:
							RadioSecurityLogger.log("RF_DEV_STAT message received");
							RadioSecurityLowLevelWrite.getInstance().writeFrame(getAckFrame());
							
							DeviceStatusFrameHandler.getInstance().handleStatusFrame(frame);
							break;
						case LEARN_DEV:
							RadioSecurityLogger.log("LEARN_DEV message received");
							RadioSecurityLowLevelWrite.getInstance().writeFrame(getAckFrame());
							
							DeviceLearningFrameHandler.getInstance().handleLearningFrame(frame);
							break;
						default:	
						
						// Listeners are called while the list lock is held. A listener that
						// registers or unregisters from another thread will block until dispatch
						// ends. Dispatch iterates over a copy of the list.
						synchronized (listenerList) {
							
								Iterator<RSCmdInterface.IncomingFrameListener> it = new ArrayList<RSCmdInterface.IncomingFrameListener>(listenerList).iterator();
								if (it.hasNext()) {									
									RadioSecurityLogger.log("has listeners");
									while(it.hasNext()) {
										// A RuntimeException from one listener is logged and
										// caught here, so the later listeners in the copy still
										// receive the same frame.
										try {
											it.next().incomingFrameHandler(frame);
										} catch (RuntimeException e) {
											RadioSecurityLogger.log("listener failed: " + e);
										}
									}
								}
								else {
									RadioSecurityLogger.log("no listeners");
								}
								
						}

					}
				}
			}
		}
		
	}
	
	private byte[] getAckFrame() {
		byte ack[] = {-91,0x03,0x01,0x00,0x00}; //"A503010000"
		return ack;
	}
	
	/**
	 * Work types for RF work mode either in Read or Write mode
	 *
	 */
	public enum RSWorkType { 
		REGULAR		(0x01),
		ATTENUATE	(0x02),
		LEARN_PIR	(0x03),
		LEARN_SIR	(0x04),
		LEARN_RMT	(0x05),
		FIND_PIR	(0x06),
		FIND_SIR	(0x07),
		FIND_RMT	(0x08),
		WALKTEST	(0x09);
		
		byte value;
		public byte getByteValue() { return value; }
		RSWorkType(int value) {
			this.value = (byte)value;
		}
	};
	
	/**
	 * Enum describing the RS device category.
	 *
	 */
	public enum RSDeviceFamilies {
		RF_NO_DEVICE (0x00),
		RF_PIR       (0x01),
		RF_SIR       (0x02),
		RF_RMT       (0x03);
		
		byte value;
		
		public byte getValue() { return value; }
		RSDeviceFamilies(int value) { this.value = (byte)value; }		
		
		/**
		 * A linear scan over the constants that returns the first match, or null when none
		 * matches. For example, 0x04 gives null because the families stop at 0x03.
		 */
		public static RSDeviceFamilies getRSDeviceFamily(byte value) {
			RSDeviceFamilies rVal = null;
			for (RSDeviceFamilies temp : RSDeviceFamilies.values()) {
				if (temp.value == value) {
					rVal = temp;
					break;
				}
			}
			return rVal;
		}
		
		/**
		 * Obtains {@link RSDeviceFamilies} from a {@link RSDeviceSensor.SensorType} or {@link RSDeviceSiren.SirenType} or {@link RSDeviceRemoteController.RemoteType}.
		 * @param value
		 * @return the {@link RSDeviceFamilies}
		 */
		public static RSDeviceFamilies fromSpecificType(byte value) {
			// The checks run in the order sensor, remote, siren, and the first family whose type
			// lookup is not NONE wins. A byte that matches none of them yields null.
			RSDeviceFamilies rVal = null;
			if (RSDeviceSensor.SensorType.fromByteValue(value) != RSDeviceSensor.SensorType.NONE) {
				rVal = RSDeviceFamilies.RF_PIR;
			}
			else
			if (RSDeviceRemoteController.RemoteType.fromByteValue(value) != RSDeviceRemoteController.RemoteType.NONE) {
				rVal = RSDeviceFamilies.RF_RMT;
			}
			else
			if (RSDeviceSiren.SirenType.fromByteValue(value) != RSDeviceSiren.SirenType.NONE) {
				rVal = RSDeviceFamilies.RF_SIR;
			}
			return rVal;
		}
	};

	/**
	 * Types of frame for receiving test through RF.
	 *
	 */
	public enum RF_TEST_TYPE {
		RX_ON   (0x01),
		RX_OFF  (0x02),
		RSSI_GET(0x03),
		TX_ON   (0x04),
		TX_OFF  (0x05),
		MSG_SENT(0x06),
		FREQ_GET(0x07),
		ID24_GET(0x08);
				
		byte value;
		
		public byte getValue() { return value; }
		RF_TEST_TYPE(int value) { this.value = (byte)value; }
		
		public static RF_TEST_TYPE getRfTestType(byte value) {
			RF_TEST_TYPE rVal = null;
			for (RF_TEST_TYPE temp : RF_TEST_TYPE.values()) {
				if (temp.value == value) {
					rVal = temp;
					break;
				}
			}
			return rVal;
		}
	};
	
	/**
	 * Codes identifying frame types. 
	 *
	 */
	public enum RBUS_CTL_MSG_TYPE {
		RF_ACK             (0x01),
		RF_NACK            (0x02),
		RF_RESET           (0x03),
		RF_INIT_DONE       (0x04),
		RF_VERSION         (0x05),
		RBUS_JAMMING       (0x06),
		WORK_MODE          (0x07),
		LEARN_DEV          (0x08),
		RBUS_ADD_DEV       (0x09),
		RBUS_DELETE_DEV    (0x0A),
		RBUS_ALIVE         (0x0B),
		RBUS_GET_DEV_LIST  (0x0C),
		RBUS_SET_DEV_LIST  (0x0D),
		RBUS_HOST_STAT     (0x0E),
		TEST_CMD           (0x14),
		RF_DEV_STAT        (0x41),
		RBUS_SET_OUTPUT    (0x42),
		SET_DEV_CONFIG     (0x44),
		GET_CONFIG_LIST    (0x46),
		SET_CONFIG_LIST    (0x47),
		RBUS_SET_STATE_LIST(0x48),
		RBUS_CTRL_CAMERA   (0x4A),
		RBUS_GET_PIC       (0x4B),
		RBUS_TAKE_PIC      (0x4C),
		RBUS_CANCEL_PIC    (0x4D),
		RBUS_DELETE_PIC    (0x4E),
		RBUS_DM_INIT       (0x71),
		RBUS_DM_FRAGMET    (0x72),
		RBUS_DM_CLOSE      (0x73),
		/**
		 * Codes above 0x7F are written minus 256 so the cast to byte keeps the same bit pattern.
		 * For example, 0xA0 - 256 = -96, which is the signed value of the byte 0xA0 read from a
		 * frame.
		 */
		WORK_MODE_FIND     (0x87-256),
		WORK_MODE_REGULAR  (0xA0-256),
		RF_TEST            (0xA2-256);
		
		public byte getByteValue() { return byteValue; }

		byte     byteValue;
		RBUS_CTL_MSG_TYPE(int byteValue) {
			this.byteValue = (byte)byteValue;
		}
		
		/**
		 * Reads only index 2 of the frame, and returns null for a null array, one shorter than
		 * three bytes, or a code that no constant carries.
		 */
		public static RBUS_CTL_MSG_TYPE getRBUS_CTL_MSG_TYPE(byte frame[]) {
			RBUS_CTL_MSG_TYPE rVal = null;
			if ((frame != null) && (frame.length >= 3)) {
				byte value = frame[2];
				for (RBUS_CTL_MSG_TYPE temp : RBUS_CTL_MSG_TYPE.values()) {
					if (temp.byteValue == value) {
						rVal = temp;
						break;
					}
				}
			}
			return rVal;
		}
	};
}
