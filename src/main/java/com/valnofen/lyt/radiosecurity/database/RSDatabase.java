/*
 * Gathers the sensor, remote-controller and siren stores behind one shared accessor, each store
 * being its own singleton. Creating the first instance fetches all three stores, which loads them.
 * After that, getAllRsDevices merges their device lists and initData resets them.
 */
package com.valnofen.lyt.radiosecurity.database;

import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RSDatabase
{
    /**
     * Implemented by a store so it can be reset to its default contents.
     */
    public interface IsInitializable
    {
        public void init();
    }
    //******************************************************************************************************************
    // Class private variables
    RSDatabaseSensor        sensorDB;
    RSDatabaseRemoteController        remoteDB;
    RSDatabaseSiren         sirenDB;

    // Singleton
    private static RSDatabase instance = null;

    //******************************************************************************************************************
    // Class constructors

    // Singleton
    private RSDatabase(){
        initSelf();
    }

    public static synchronized RSDatabase getInstance(){
        if(instance == null){
            instance = new RSDatabase();
        }

        return instance;
    }

    void initSelf(){
        sensorDB = RSDatabaseSensor.getInstance();
        remoteDB = RSDatabaseRemoteController.getInstance();
        sirenDB = RSDatabaseSiren.getInstance();
    }
    //******************************************************************************************************************
    static long copyLarge(FileInputStream input, FileOutputStream output) throws IOException
    {
        // Copies in 4096-byte chunks until read returns -1 and returns the total bytes written,
        // e.g. 10000 bytes take reads of 4096, 4096 and 1808; neither stream is closed here.
        byte[] buffer = new byte[4096];
        long count = 0;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public ArrayList<LYT_RSDeviceObj> getAllRsDevices()
    {
        ArrayList<LYT_RSDeviceObj> rVal = new ArrayList<LYT_RSDeviceObj>();
        // Holding this monitor keeps the merge from interleaving with initData; the result order
        // is sensors, then remotes, then sirens.
        synchronized (this){
            rVal.addAll(sensorDB.getAllDevices());
            rVal.addAll(remoteDB.getAllDevices());
            rVal.addAll(sirenDB.getAllDevices());
        }
        return rVal;
    }

    public void initData(){
        synchronized (this){
            // Each store is reset first and its reference re-read afterwards, so the fields point
            // at the singletons just initialized.
            RSDatabaseSensor.getInstance().init();
            RSDatabaseRemoteController.getInstance().init();
            RSDatabaseSiren.getInstance().init();
            sensorDB = RSDatabaseSensor.getInstance();
            remoteDB = RSDatabaseRemoteController.getInstance();
            sirenDB = RSDatabaseSiren.getInstance();
        }
    }
}
