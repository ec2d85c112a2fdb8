/*
 * Singleton that starts and stops the DataFrameReceiver on worker threads and sends frames through
 * GpsIOStream. isRealStop is guarded by the service monitor and lets start and stop launch their
 * runnables only on a change of state. The listener it holds hears about start, stop, sent frames
 * and received frames.
 */
package com.bralerex.dataworker;

public class GPSMCUService {
	
	private static final int SLEEP_TIME = 500;
	private static GPSMCUService mService;
	public static final int PORT_TYPE_NULL = 0x00;
	public static final int PORT_TYPE_SERIAL_ZW = 0x01;
	public static final int PORT_TYPE_IIC = 0x02;
	public static final int PORT_TYPE_SPI = 0x03;

    private boolean isRealStop = true;
	private GPSMCUServiceListener mListener;
	private GpsIOStream mStream;
	private DataFrameReceiver mReceiver;
	
	private Runnable mStartRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The monitor is held through the 500 ms sleep, so start, stop and the stop runnable
			// all wait until onStarted has fired.
			synchronized (GPSMCUService.this) {
				mReceiver.setOnSOFFrameReceivedListener(mListener);
				mReceiver.start();
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					stop();
				}
				if (mListener != null) {
					mListener.onStarted();
				}
			}
		}
	};
	
	private Runnable mStopRunnable = new Runnable() {
		
		@Override
		public void run() {
			synchronized (GPSMCUService.this) {
				if (!isRealStop) {
					mReceiver.stop();
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
					}
					if (mListener != null) {
						mListener.onStoped();
					}
					isRealStop = true;
				}
			}
		}
	};

	private static synchronized void setGPSMCUService(){
		if(mService == null){
			mService = new GPSMCUService();
		}
	}
	
	public static GPSMCUService getInstance(){
		if(mService == null){
			setGPSMCUService();
		}
		return mService;
	}
	
	private GPSMCUService(){
		mStream = GpsIOStream.getInstance();
		mReceiver = DataFrameReceiver.getInstance();
	}
	
	/**
	 * The first non-null listener is kept and later ones don't replace it, while null clears it;
	 * the receiver always gets the argument. For example, setting A and then B leaves mListener as
	 * A and the receiver on B.
	 */
	public void setServiceListener(GPSMCUServiceListener listener){
		if(mListener == null){
			mListener = listener;
		}else if(listener == null){
			mListener = null;
		}
		mReceiver.setOnSOFFrameReceivedListener(listener);
	}
	
	public void start() {
		synchronized (this) {
			// A listener must be set first: without one the flag is cleared but no thread starts.
			if(isRealStop){
				isRealStop = false;
				if(mListener != null){
					new Thread(mStartRunnable).start();
				}
			}
		}
	}
	
	public void stop() {
		synchronized (this) {
			if(!isRealStop){
				new Thread(mStopRunnable).start();
			}
		}
		// Cleared even while the stop thread is still pending, so the next getInstance builds a
		// new service.
		mService = null;
	}
	
	public int getPortType() {
		return mStream.getPortType();
	}

	/**
	 * Always returns true, after waiting 75 ms once the listener has been told.
	 */
	public boolean sendSerialCommandFrame(BaseSerialFrame frame) {
		mStream.write(frame.pack());
		if (mListener != null) {
			mListener.onFrameSended(frame);
		}
		try {
			Thread.sleep(75);
		} catch (InterruptedException e) {
		}
	
		return true;
	}
	
	public interface GPSMCUServiceListener extends SOFFrameReceivedListener{
		
		void onStarted();
		void onStoped();
		void onFrameSended(final BaseSerialFrame frame);
	}

	interface SOFFrameReceivedListener {
		
		void onFrameReceived(BaseSerialFrame frame);
	}
}
