package com.valnofen.zigbeedemo;

import it.torrinor.hardware.AlytHardware;

/**
 * Base for the per-hardware zigbee drivers; run is meant to be executed on its own thread as the
 * receive loop.
 */
public abstract class LytZigbeeHelper implements Runnable {
    
    /**
     * Codes passed as the what argument of OnScanListener.onReceivedScanResult.
     */
    public static final int START_SCAN = 1;
    
    public static final int SCAN_CHANNEL_NUM = 2;
    
    public static final int FIND_LIGHTLINK_DEVICE = 3;
    
    public static final int DEVICE_IS_ALREADY_FACTORY_NEW = 4;
    
    public static final int RESET_DONE = 5;
    
    public static final int STOP_SCAN = 6;
    
    public static final int SEND_RESET_COMMAND = 7;
    
    public static final int SCAN_FINISH_BUT_CAN_NOT_FIND_ANY_DEVICE = 8;
    
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static LytZigbeeHelper singInstance;
    
    /**
     * Get the singleton zigbee helper instance for the current hardware version.
     */
    public static synchronized LytZigbeeHelper getInstance() {
        // Stays null for an unsupported hardware version, so getInstance returns null and every
        // later call retries the switch.
        if (singInstance == null) {
            // The choice depends on AlytHardware.hwVersion, so that value must be set before the
            // first call.
            switch (AlytHardware.hwVersion) {
                case HUB_3G:
                    singInstance = new LytZigbeeHelper3G();
                    break;
                case HUB_4G:
                    singInstance = new LytZigbeeHelper4G();
                    break;
                default:
                    break;
            }
        }
        return singInstance;
    }
    
    /**
     * Interface for messages from zigbee helper.
     */
    public interface OnHelperListener {
        
        /**
         * Called when received zigbee info
         */
        public void onReceivedFrame(byte[] buffer);
    }
    
    /**
     * Interface for scan result.
     */
    public interface OnScanListener {
        
        /**
         * Called with a scan event and its argument
         */
        public void onReceivedScanResult(int what, int arg1);
    }
    
    /**
     * Initialize the zigbee helper.
     */
    public abstract void init();
    
    /**
     * Release the zigbee helper.
     */
    public abstract void recycle();
    
    /**
     * Redeclared abstract so each hardware variant supplies its own loop.
     */
    @Override
    public abstract void run();
    
    /**
     * Set callback listener.
     */
    public abstract void setOnHelperListener(OnHelperListener listener);
    
    /**
     * Set scanning device result callback listener.
     */
    public abstract void setScanListener(OnScanListener listener);
    
    /**
     * Send an AREQ zigbee command.
     */
    public abstract void sendAreqCommand(byte command[]);
    
    /**
     * Send a poll command and return the response.
     */
    public abstract byte[] sendPollCommand();
    
    /**
     * Start scan LightLinkDevice
     */
    public abstract void startScanDevice(int startChannel);
    
    /**
     * Stop scan Light Link Device.
     */
    public abstract void stopScanDevice();
    
    /**
     * Write data to zigbee.
     */
    public abstract void writeData(byte[] data);
    
    /**
     * Sleep for the given milliseconds.
     */
    public abstract void msleep(int milliseconds);
    
    /**
     * Send SREQ command and get RSP
     * @return responce data
     */
    protected abstract byte[] sendSreqCommand(byte query[]);
    
    /**
     * Check whether the SRDY IO level is low.
     */
    protected abstract boolean isSrdyLow();
    
    /**
     * Set MRDY IO level
     */
    protected abstract void setSpiMrdy(boolean level);
    
    /**
     * Set SPI CS
     */
    protected abstract void setSpiCs(boolean level);
    
    /**
     * Write data into the zigbee.
     */
    protected abstract void writeDataInner(byte data[]);
    
    /**
     * Wait for SRDY to reach the given level.
     */
    protected abstract boolean waitSrdy(boolean value);
    
    /**
     * Log the data.
     */
    protected abstract void showLog(byte data[]);
    
    /**
     * Read a frame from zigbee.
     */
    protected abstract byte[] readFrame();
    
    /**
     * Called when received zigbee info
     */
    protected abstract void onReceviedData(byte response[]);
    
    /**
     * Compare two byte values.
     */
    protected abstract boolean equalsByte(int a, int b);
    
    /**
     * Print the byte[]
     */
    protected abstract void printHexString(byte response[], int length);
    
}
