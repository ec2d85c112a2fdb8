/*
 * Runs one background thread that keeps pulling batches of unsent hourly history rows from
 * DeviceHistoryControllerV2 and sends them. It sends either through a LytProtocolServerCentral
 * connection or through HttpEventSender, depending on LytGlobalValues.rabbit, and marks the rows
 * sent only when the send returns true. The singleton also serves as the HTTP error listener
 * handed to each server connection, and it records the last error in its error fields.
 */
package com.valnofen.lyt.Device_History.codev2;

import com.valnofen.lyt.connection.outgoing.HttpEventSender;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;

public class DeviceHistoryCloud extends DeviceHistoryAbstract implements
        LytHttpConnection.HttpConnectionErrorListener {
    private static DeviceHistoryCloud sInstance;
    private final String mCentralCodeID;

    enum Error {
        EOK,
        EERROR,
    }

    Error error;
    LytHttpConnection.EErrorType errorType;

    private DeviceHistoryCloud(String code_id) {
        mCentralCodeID = code_id;
    }

    /**
     * The thread is started once, on the first call, and the code_id passed on any later call is
     * ignored.
     */
    public static synchronized DeviceHistoryCloud getInstance(String code_id) {
        if (sInstance == null) {
            sInstance = new DeviceHistoryCloud(code_id);
            sInstance.mDeviceHistoryCloudthread.start();
        }
        return sInstance;
    }

    private Thread mDeviceHistoryCloudthread = new Thread(new Runnable() {
        private static final int TWO_MINUTES = 2 * 60;

        @Override
        public void run() {
            while (true) {
                // Shifting back two minutes means the current hour's row is picked up only from
                // two minutes past the hour. At 10:01 the cutoff is 10:00, so only older hours
                // qualify; at 10:03 it is 11:00, which includes the 10:00 row.
                long now = (System.currentTimeMillis() / 1000)
                        - TWO_MINUTES;
                long this_hour = getTimeStampHour(now);
                ArrayList<DeviceHistoryRecord> dhr_list = DeviceHistoryControllerV2
                        .getInstance().getRecordsNotSentToCloud(
                                this_hour + (60 * 60));
                if ((dhr_list != null) && (dhr_list.size() > 0)) {
                    // When the send fails, the rows stay unsent and are fetched again on the next
                    // pass.
                    if (sendDHRToCloud(dhr_list)) {
                        DeviceHistoryControllerV2.getInstance()
                                .setSentToCloud(dhr_list);
                    }
                    // A short pause is used while there is backlog, and a one-minute pause when
                    // nothing is pending.
                    goToSleep(3000);
                } else {
                    goToSleep(60000);
                }
            }
        }

        private boolean sendDHRToCloud(ArrayList<DeviceHistoryRecord> dhr_list) {
            if (!LytGlobalValues.rabbit) {
                LytProtocolServerCentral sc = null;
                // Blocks, retrying every two seconds, until a connection object is constructed
                // without a LytException.
                while (sc == null) {
                    MyLog.d("server device_history", "waiting for server connection obj");
                    sc = getValidServerConnection();
                    if (sc == null) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                return sc.sendDHRList(dhr_list);
            } else {
                return HttpEventSender.getInstance().rabbitSendHistory(dhr_list);
            }
        }

        private LytProtocolServerCentral getValidServerConnection() {
            LytProtocolServerCentral rVal = null;
            try {
                rVal = new LytProtocolServerCentral(mCentralCodeID, sInstance);
            } catch (LytException e) {
            }
            return rVal;
        }
    });

    @Override
    public void OnHttpConnectionErrorListener(
            LytHttpConnection.EErrorType eErrorType) {
        error = Error.EERROR;
        this.errorType = eErrorType;
    }

    private void goToSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

}
