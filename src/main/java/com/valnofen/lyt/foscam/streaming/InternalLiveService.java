package com.valnofen.lyt.foscam.streaming;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.IBinder;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.valnofen.lyt.utilities.MyLog;

import it.torrinor.uiusage.UiUsageBroadcastReceiver;

import java.io.IOException;

public class InternalLiveService extends Service implements SurfaceHolder.Callback {
    private static final String TAG = "BackgroundVideoRecorder";

    private WindowManager windowManager;
    private SurfaceView surfaceView;

    Camera camera;

    private CamLiveThread myRun;

    UiUsageBroadcastReceiver flashBReceiver = new UiUsageBroadcastReceiver("flashBReceiver") {

        public void onReceiveUiCheck(Context context, Intent intent) {
            boolean flash = (intent.getIntExtra("onboard_flash", 0) != 0) ? true
                    : false;
            setCameraFlash(flash);
        }

    };

    @Override
    public void onCreate() {
        MyLog.e("CAMERA", "DEXCAMERA onCreate CALLED");

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // 1x1 overlay surface so the camera preview can run in the background
        surfaceView = new SurfaceView(this);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(1, 1,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager.addView(surfaceView, layoutParams);

        surfaceView.getHolder().addCallback(this);

        IntentFilter xmlFilter = new IntentFilter();
        xmlFilter.addAction("com.hello.action");

        IntentFilter flashfilter = new IntentFilter();
        flashfilter
                .addAction("onboard_set_flash_mode");
        registerReceiver(flashBReceiver, flashfilter);
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        MyLog.e("CAMERA", "DEXCAMERA surfaceCreated CALLED");
        myRun = new CamLiveThread(surfaceHolder, this);
        new Thread(myRun, CamLiveThread.class.getSimpleName()).start();
    }

    @Override
    public void onDestroy() {
        MyLog.e("CAMERA", "DEXCAMERA onDestroy CALLED");
        setCameraFlash(false);
        releaseCamera();
        MyLog.e("CAMERA", "DEXCAMERA onDestroy after release");
        windowManager.removeView(surfaceView);
        MyLog.e("CAMERA", "DEXCAMERA onDestroy removeview");
        unregisterReceiver(flashBReceiver);
        MyLog.e("CAMERA", "DEXCAMERA onDestroy unregister receiver");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        MyLog.e("CAMERA", "DEXCAMERA surfaceChanged CALLED");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        MyLog.e("CAMERA", "DEXCAMERA surfaceDestroyed CALLED");
        setCameraFlash(false);
        releaseCamera();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public synchronized boolean getCamera() {
        boolean bRet = false;
        MyLog.e("CAMERA", "DEXCAMERA GETCAMERA CALLED");
        releaseCamera();
        if (camera == null) {
            try {
                camera = Camera.open();
                if (camera != null) {
                    MyLog.e("CAMERA", "DEXCAMERA GETCAMERA OK");
                    bRet = true;
                }
            } catch (Exception e) {
                MyLog.e("CAMERA", "DEXCAMERA GETCAMERA ERROR");
                camera = null;
            }
        } else {
            MyLog.e("CAMERA", "DEXCAMERA GETCAMERA OK");
            bRet = true;
        }
        return bRet;
    }

    public synchronized void releaseCamera() {
        MyLog.e("CAMERA", "DEXCAMERA RELEASE CALLED");
        if (camera != null) {
            MyLog.e("CAMERA", "DEXCAMERA RELEASING...");
            camera.stopPreview();
            MyLog.e("CAMERA", "DEXCAMERA stoppreview");
            camera.setPreviewCallback(null);
            MyLog.e("CAMERA", "DEXCAMERA previewcallback null");
            camera.unlock();
            MyLog.e("CAMERA", "DEXCAMERA unlock");
            camera.release();
            MyLog.e("CAMERA", "DEXCAMERA release");
            camera = null;
        }
    }

    public synchronized void setCameraFlash(boolean enableFlash) {
        MyLog.e("CAMERA", "DEXCAMERA CAMERA FLASH CALLED");
        if (camera != null) {
            MyLog.e("CAMERA", "DEXCAMERA CAMERA FLASH TRYING");
            try {
                Camera.Parameters p = camera.getParameters();
                if (p != null) {
                    if (enableFlash)
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    else
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(p);
                }
            } catch (Exception e) {
                MyLog.d("Camera", "setCameraFlash error:" + e.getMessage());
            }

        }
    }

    public synchronized void startCameraPreview(int PreviewSizeWidth,
                                                int PreviewSizeHeight, SurfaceHolder surfaceHolder,
                                                Camera.PreviewCallback pcb) {
        MyLog.e("CAMERA", "DEXCAMERA CAMERA START PREVIEW");
        try {
            if (getCamera()) {
                if (camera != null) {
                    MyLog.e("CAMERA", "DEXCAMERA CAMERA START PREVIEW OK");
                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters != null) {
                        parameters.setPreviewSize(PreviewSizeWidth,
                                PreviewSizeHeight);
                        parameters.setPreviewFrameRate(10);
                        String NowFocusMode = parameters.getFocusMode();
                        if (NowFocusMode != null) {
                            parameters
                                    .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                        camera.setParameters(parameters);
                        camera.setPreviewDisplay(surfaceHolder);

                        camera.setPreviewCallback(pcb);
                        camera.startPreview();

                    }
                }
            }
        } catch (IOException e) {
            MyLog.d("Camera error", "startCameraPreview" + e.getMessage());
        }

    }


}
