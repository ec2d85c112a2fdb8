package com.valnofen.lyt.foscam.streaming;

import android.util.Log;

import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FoscamLiveThread extends Thread implements LiveThread {

    public static byte[] JPEG_SOI = new byte[] { (byte) 0xFF, (byte) 0xD8 };

    public static byte[] JPEG_EOI = new byte[] { (byte) 0xFF, (byte) 0xD9 };

    LYT_FoscamObj foscam;
    Date expireddate;
    private boolean RUNNING;

    public FoscamLiveThread(LYT_FoscamObj obj, Date expdate) {
        foscam = obj;
        expireddate = expdate;
        RUNNING = true;
        super.setName("JPEG_THREAD");
    }

    public Date getExpireddate() {
        return expireddate;
    }

    public void updateExpireddate(Date date) {
        expireddate = date;
    }

    public LYT_FoscamObj getFoscam() {
        return foscam;
    }

    public void run() {
        super.run();

        String model = getFoscamModel();

        if (model.equals("FC2402P") || model.equalsIgnoreCase("C1")) {
            runHDStream();
        } else {
            runVGAStream();
        }
    }

    private void runHDStream() {
        String URL = foscam.getmURL() + ":" + foscam.getmPort();
        String userName = foscam.getmUserName();
        String passWD = foscam.getmPassWord();

        String urlStr;


        HttpUriRequest request;
        WorkerThread worker;
        int apiCount = 0;
        while (RUNNING) {
            try {
                while (!isDateExpired()) {
                    apiCount++;
                    if (apiCount % 2 == 0) {
                        urlStr = "http://" + URL + "/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr=" + userName + "&pwd=" + passWD;
                        Log.e("FOSCAM_LIVE", "API 2");
                    } else {
                        urlStr = "http://" + URL + "/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr=" + userName + "&pwd=" + passWD;
                        Log.e("FOSCAM_LIVE", "API 2");
                    }
                    request = new HttpGet(urlStr);
                    worker = new WorkerThread(request);
                    worker.start();
                    Thread.sleep(400);
                }
                LiveStopped();
            } catch (Exception e) {
                LiveStopped();
                Log.e("FOSCAM_LIVE", e.getMessage());
            }
        }
    }


    private class WorkerThread extends Thread {
        private byte[] img;
        private HttpClient httpClient = new DefaultHttpClient();
        private HttpUriRequest request;

        public WorkerThread(HttpUriRequest snapshotRequest) {
            request = snapshotRequest;
        }

        public void run() {
            super.run();
            try {
                HttpResponse response = httpClient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    img = EntityUtils.toByteArray(entity);
                    Log.d("FOSCAM_LIVE", "img leght:  " + img.length);
                    newImage(img);
                } else {
                    Log.e("FOSCAM_LIVE", "Download failed, HTTP response code "
                            + statusCode + " - " + statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                Log.e("FOSCAM_LIVE", e.getMessage());
            }
        }
    }

    private void runVGAStream() {
        DataInputStream dis = null;
        HttpURLConnection hurlc = null;
        while (RUNNING) {
            try {
                String URL = foscam.getmURL() + ":" + foscam.getmPort();
                String userName = foscam.getmUserName();
                String passWD = foscam.getmPassWord();

                String urlStr = "http://" + URL + "/videostream.cgi?user="
                        + userName + "&pwd=" + passWD + "&resolution=32";

                URL url = new URL(urlStr);
                hurlc = (HttpURLConnection) url.openConnection();
                hurlc.setReadTimeout(3000);
                hurlc.connect();

                dis = new DataInputStream(hurlc.getInputStream());

                long frameStart = 0;
                while (!isDateExpired()) {
                    frameStart = System.currentTimeMillis();
                    byte[] data = readJpegAsByteArray(dis);
                    newImage(data);
                    System.out.println(System.currentTimeMillis() - frameStart);
                }
                LiveStopped();
                dis.close();
                hurlc.disconnect();
            } catch (Exception e) {
                LiveStopped();
                if (dis != null)
                    try {
                        dis.close();
                    } catch (IOException e1) {
                    }
                if (hurlc != null)
                    hurlc.disconnect();
            }
        }
    }

    private String getFoscamModel() {
        String model = "";
        String URL = foscam.getmURL() + ":" + foscam.getmPort();
        String userName = foscam.getmUserName();
        String passWD = foscam.getmPassWord();

        String urlStr = "http://" + URL + "/cgi-bin/CGIProxy.fcgi?cmd=getDevInfo&usr=" + userName + "&pwd=" + passWD;

        HttpUriRequest request;
        try {
            request = new HttpGet(urlStr);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse rs = httpClient.execute(request);
            StatusLine statusLine = rs.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = rs.getEntity();
                String stringResponse = EntityUtils.toString(entity);
                if (stringResponse.contains("FC2402P")) model = "FC2402P";
                else if (stringResponse.contains("C1")) model = "C1";
            }
        } catch (Exception e) {
            Log.e("FOSCAM_LIVE", e.getMessage(), e);
        }
        return model;
    }

    // Reads the stream until one complete JPEG (SOI .. EOI) has been collected.
    private static byte[] readJpegAsByteArray(DataInputStream di)
            throws IOException {
        byte prev = di.readByte();
        byte curr = di.readByte();
        boolean start = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
            if (prev == JPEG_SOI[0] && curr == JPEG_SOI[1])
                start = true;
            if (start)
                baos.write(prev);
            if (prev == JPEG_EOI[0] && curr == JPEG_EOI[1]) {
                baos.write(curr);
                return baos.toByteArray();
            } else {
                prev = curr;
                curr = di.readByte();
            }
        }
    }

    private void newImage(byte[] data) {
        Log.e("FOSCAM_LIVE", System.currentTimeMillis() + " " + new Date().toString());
        LiveManager.getIstance().setImage(ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM, foscam.getmDbID(), data);
    }

    private boolean isDateExpired() {
        boolean bRet = true;
        if (expireddate != null && expireddate.after(new Date())) {
            bRet = false;
        }
        return bRet;
    }

    private void LiveStopped() {
        if (foscam != null)
            LiveManager.getIstance().LiveStopped(ConstantValueLYT.LYT_ENTITY_TYPE.FOSCAM, foscam.getmDbID());
        RUNNING = false;
    }

}
