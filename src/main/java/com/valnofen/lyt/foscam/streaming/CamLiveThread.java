package com.valnofen.lyt.foscam.streaming;

import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.onboardcam.database.OnboardCamDBController;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class CamLiveThread implements Camera.PreviewCallback, Runnable {
    private static final String TAG = "CamLiveThread";
    public static final int PREVIEW_SIZE_WIDTH = 640;
    public static final int PREVIEW_SIZE_HEIGHT = 480;
    public static final int JpegCompressionRatio = 60;
    private static YuvImage SYUVImage;
    private static Object sLock = new Object();
    private SurfaceHolder surfaceHolder;
    private InternalLiveService mService;
    private Handler mLiveHandler;

    int i = 0;

    public CamLiveThread(SurfaceHolder sh, InternalLiveService cService) {
        mService = cService;
        surfaceHolder = sh;
    }

    public void run() {
        mService.startCameraPreview(PREVIEW_SIZE_WIDTH, PREVIEW_SIZE_HEIGHT,
                surfaceHolder, this);
    }

    public void stop() {
    }

    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Parameters parameters = cam.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        if (LytGlobalValues.live_cam_in_greyscale) {
            // neutral chroma plane turns the frame grey
            try {
                Arrays.fill(data, size.width * size.height, data.length, (byte) -128);
            } catch (Exception e) {

            }
        }

        YuvImage image = new YuvImage(data, parameters.getPreviewFormat(),
                size.width, size.height, null);
        LYT_OnBoardCamObj onBoard = OnboardCamDBController
                .getInstance().getOnboard();
        if (LytGlobalValues.video_content_analysis_enable
                && (onBoard.ismotion1Active() || onBoard.ismotion2Active()
                || onBoard.isMotion3Active())) {
            setYUVImage(image);
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, image.getWidth(),
                    image.getHeight()), JpegCompressionRatio, out);
            byte[] imageBytes = out.toByteArray();
            newImage(imageBytes);
        }
    }

    private void newImage(byte[] data) {
        LiveManager.getIstance().setImage(ConstantValueLYT.LYT_ENTITY_TYPE.ONBOARD, 0, data);
    }

    public static YuvImage getYUVImage() {
        synchronized (sLock) {
            return SYUVImage;
        }
    }

    private static void setYUVImage(YuvImage image) {
        synchronized (sLock) {
            SYUVImage = image;
        }
    }
}
