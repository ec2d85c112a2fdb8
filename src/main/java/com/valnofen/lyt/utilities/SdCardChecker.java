/*
 * Background thread, created and started once by getInstance, that decides whether the SD card is
 * usable and then keeps probing it. run first calls check. On HUB_4G hardware, the card counts
 * when /storage/sdcard1 reports a nonzero total size. Otherwise, external storage must be mounted
 * and larger than 1300 MB. If check passes, run starts ImagesAutoDelete, creates the records
 * folder, and writes one byte to checksd.txt every 10 seconds. Eleven consecutive failed writes
 * mark the card absent and end the thread. getSdCardPresent and getSdSpace return what the thread
 * last set.
 */
package com.valnofen.lyt.utilities;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.valnofen.lyt.storageImageNew.ImagesAutoDelete;

import it.torrinor.hardware.AlytHardware;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SdCardChecker extends Thread{
    private boolean sdPresent=false;
    private static final int MINIMUM_SPACE_NEEDED_IN_MB = 1000;
    private static SdCardChecker instance;
    static FileOutputStream outStream;
    private static File file;
    private static String sdCardDirectory;
    /**
     * Total card size in MB. Only the non-HUB_4G branch of check sets it, so on HUB_4G it stays 0.
     */
    long sdSpace;
    private final int TIMEOUT = 10000;

    private SdCardChecker() {
        super.setName("SdCardChecker");
    }
    public long getSdSpace() {
        return sdSpace;
    }

    public static synchronized SdCardChecker getInstance() {
        if (instance == null) {
            instance = new SdCardChecker();
            instance.start();
        }
        return instance;
    }

    private boolean check() {
        boolean result = false;
        if(AlytHardware.hwVersion == AlytHardware.EHardwareVersion.HUB_4G) {
            //we assume that if /storage/sdcard1 has a filesize>0 is accessible
            StatFs stat = new StatFs("/storage/sdcard1");
            // Casting to long before multiplying keeps block size times block count from
            // overflowing int.
            long totalDiskSpace = (long) stat.getBlockSize() * stat.getBlockCount();
            if(totalDiskSpace != 0) {
                result = true;
                sdCardDirectory = "/storage/sdcard1";
            } else {
                result = false;
            }
        } else {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                MyLog.d("SdChecker","Media mounted ? " + Environment.getExternalStorageState());
                sdCardDirectory =
                        Environment.getExternalStorageDirectory().getAbsolutePath();
                MyLog.d("SdChecker","sd card directory? " + Environment.getExternalStorageDirectory().getAbsolutePath());
                StatFs s = new StatFs(sdCardDirectory);
                // Gets the size in MB not bytes
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // Divides bytes by 1048576 as a float and truncates to whole MB; 2147483648
                    // bytes gives 2048.
                    sdSpace = (long) (s.getBlockSizeLong() * s.getBlockCountLong() / 1048576f);
                } else {
                    sdSpace = (long) ((long) s.getBlockSize() * (long) s.getBlockCount() / 1048576f);
                }
                MyLog.d("SdChecker","sd card blocksize ? " + sdSpace);
                // Cards of 1300 MB or less leave result false. Larger cards get checkFreeSpace's
                // answer, which is always true.
                if (sdSpace > 1300) {
                    result = checkFreeSpace(sdSpace);
                }
            } else {
                MyLog.d("SdChecker","Media mounted ? " + Environment.getExternalStorageState());
            }
        }
        return result;
    }

    private boolean checkFreeSpace(long sdCardSizeInMB) {
        // once we know that the size of the card is ok
        // we can check if there is enough free space
        // before saving a pic we can check it.
        return true;
    }

    public boolean getSdCardPresent(){
        return sdPresent;
    }


    @Override
    public void run() {
        try{
            // This thread was built without a Runnable, so Thread.run does nothing here.
            super.run();
            int fail_counter=0;
            if(check()==true){
                sdPresent=true;
                ImagesAutoDelete.getInstance();  // for the auto update removal
                // The folder goes under the primary external storage directory, not
                // sdCardDirectory, and the mkdir result is not checked.
                File folder=new File(Environment.getExternalStorageDirectory()+"/records");
                if(!folder.exists()) {
                    folder.mkdir();
                }
                while(true) {
                    try {
                        // Each pass recreates the probe file and writes one byte. A success resets
                        // fail_counter, so only consecutive failures count.
                        file=new File(sdCardDirectory,"checksd.txt");
                        file.createNewFile();
                        outStream = new FileOutputStream(file);
                        outStream.write(1);
                        outStream.close();
                        Log.d("SdChecker","File wrote ? true");
                        sdPresent=true;
                        fail_counter=0;
                    } catch (IOException e) {
                        Log.d("SdChecker","File wrote ? false " + e.toString());
                        fail_counter++;
                        // The 11th consecutive failure, about 100 seconds after the first at 10 s
                        // per try, marks the card absent and exits the loop, ending the thread.
                        if(fail_counter==11){
                            sdPresent=false;
                            break;
                        }
                    }
                    try {
                        Thread.sleep(TIMEOUT);
                    } catch (InterruptedException e) {}
                }
            }
        } catch (Exception e){
            Log.d("SdChecker",e.toString());
            sdPresent=false;
        }

    }
}
