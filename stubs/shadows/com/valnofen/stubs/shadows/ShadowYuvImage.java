/*
 * Robolectric shadow of android.graphics.YuvImage. On the hub, the on-board camera's live thread
 * (CamLiveThread) turns each NV21 preview frame into a JPEG with compressToJpeg, whose encoder is
 * native code that Robolectric leaves empty (no bytes written). Here the frame of Robolectric's
 * Camera shadow is converted to RGB and written as a JPEG with javax.imageio. NV21 only, the
 * preview format of the camera.
 */
package com.valnofen.stubs.shadows;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {

	@RealObject
	private YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		if (real.getYuvFormat() != ImageFormat.NV21)
			return false;
		byte[] yuv = real.getYuvData();
		int[] strides = real.getStrides();
		int chroma = strides[0] * real.getHeight();
		BufferedImage img = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < rectangle.height(); y++) {
			for (int x = 0; x < rectangle.width(); x++) {
				int px = rectangle.left + x, py = rectangle.top + y;
				int l = yuv[py * strides[0] + px] & 0xff;
				int uv = chroma + (py / 2) * strides[1] + (px & ~1);
				int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
				img.setRGB(x, y, (clamp(l + 1.402 * v) << 16) | (clamp(l - 0.344 * u - 0.714 * v) << 8) | clamp(l + 1.772 * u));
			}
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(img, null, null), param);
		} catch (IOException e) {
			return false;
		} finally {
			writer.dispose();
		}
		return true;
	}

	private static int clamp(double c) {
		return (int) Math.max(0, Math.min(255, Math.round(c)));
	}
}
