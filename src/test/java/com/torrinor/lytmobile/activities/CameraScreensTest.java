package com.torrinor.lytmobile.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.torrinor.lytmobile.PhoneHubTest;
import com.torrinor.lytmobile.PhoneMenu;
import com.torrinor.lytmobile.PhoneUser;
import com.torrinor.lytmobile.R;
import com.valnofen.lyt.foscam.streaming.InternalLiveService;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.storageImageNew.PathCalculator;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lytmobile.live.LytLiveActivityV2;
import com.valnofen.lytmobile.views.LivePlayerViewMobileV3;
import com.valnofen.stubs.camera.CameraServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The camera screens: the live of the hub's on-board camera, and a recording found by its day and played. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest extends PhoneHubTest {

	@Test
	public void theLiveShowsTheOnBoardCamerasImage() throws Exception {
		Activity devices = PhoneMenu.enterHub(USER, PASSWORD, hub);
		PhoneMenu.deviceRow(devices, d -> d instanceof LYT_OnBoardCamObj).findViewById(R.id.action_button2).performClick();
		ActivityController<LytLiveActivityV2> live = Robolectric.buildActivity(LytLiveActivityV2.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		try {
			final LivePlayerViewMobileV3 player = (LivePlayerViewMobileV3) live.get().findViewById(R.id.live_player);
			// the phone's display, that Robolectric's surface lacks: a canvas to draw the live on
			final Bitmap display = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			field(player, "LiveSurfaceViewHolder").set(player, Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(display) : null));

			// the hub starts its camera's service: the system creates it and its surface, and the camera gives a red frame (NV21)
			PhoneUser.waitFor("the live service", () -> liveService() != null);
			final ServiceController<InternalLiveService> service = Robolectric.buildService(InternalLiveService.class, liveService()).create();
			SurfaceView surface = (SurfaceView) field(service.get(), "surfaceView").get(service.get());
			for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
				c.surfaceCreated(surface.getHolder());
			PhoneUser.waitFor("the preview", () -> camera(service) != null && shadowOf(camera(service)).isPreviewing());
			byte[] nv21 = new byte[640 * 480 * 3 / 2];
			Arrays.fill(nv21, 0, 640 * 480, (byte) 100);
			for (int i = 640 * 480; i < nv21.length; i += 2) {
				nv21[i] = (byte) 188;
				nv21[i + 1] = (byte) 108;
			}
			shadowOf(camera(service)).invokePreviewCallback(nv21);

			PhoneUser.waitFor("the camera's image on the screen", () -> player.getCurrentImage() != null && player.getCurrentImage().getWidth() == 640);
			BufferedImage shown = ImageIO.read(new ByteArrayInputStream(jpeg(player.getCurrentImage())));
			java.awt.Color c = new java.awt.Color(shown.getRGB(320, 240));
			assertTrue(c.toString(), Math.abs(c.getRed() - 184) < 6 && Math.abs(c.getGreen() - 64) < 6 && Math.abs(c.getBlue() - 65) < 6);
			service.destroy();
		} finally {
			// the user leaves the live: its polling of the hub ends
			live.pause();
			PhoneUser.waitFor("the live's end", () -> field(live.get(), "mStartLiveTask").get(live.get()) == null);
		}
	}

	@Test
	public void aRecordingIsFoundByItsDayAndItsImagesArePlayed() throws Exception {
		// three images of a camera on 4 January 2016, as the hub's recording stores them
		SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long rec = PathCalculator.getInstance().saveFile(LYT_ENTITY_TYPE.FOSCAM, 900, CameraServer.frame(1), at.parse("2016-01-04 10:30:00"),
				PathCalculator.RecordDbAction.createNewRec());
		for (int n = 2; n <= 3; n++)
			PathCalculator.getInstance().saveFile(LYT_ENTITY_TYPE.FOSCAM, 900, CameraServer.frame(n), at.parse("2016-01-04 10:30:0" + n),
					PathCalculator.RecordDbAction.updateRec(rec));

		final Activity recordings = PhoneMenu.open(PhoneMenu.enterHub(USER, PASSWORD, hub), PhoneMenu.RECORDINGS);
		final ExpandableListView months = (ExpandableListView) PhoneUser.content(recordings).findViewById(R.id.expandablelistview);
		PhoneUser.waitFor("January 2016 with its day", () -> months.getChildCount() == 1
				&& PhoneUser.screenText(recordings).contains("2016 | " + recordings.getString(R.string.january) + " | 4 | x1"));
		months.getChildAt(0).findViewById(R.id.id0).performClick();

		final RecordActivity day = (RecordActivity) PhoneUser.startNext();
		final ExpandableListView list = (ExpandableListView) PhoneUser.content(day).findViewById(R.id.expandablelistview);
		PhoneUser.waitFor("the day's recording", () -> list.getChildCount() == 1);
		assertTrue(PhoneUser.screenText(day), PhoneUser.screenText(day).startsWith("4-" + day.getString(R.string.january) + " | FOSCAM - 900\nStart: 4/1/2016 10:30:0"));
		list.getChildAt(0).findViewById(R.id.groupindicator).performClick();
		PhoneUser.waitFor("the recording opened", () -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.playbutton).performClick();
		final ImageView image = (ImageView) list.getChildAt(1).findViewById(R.id.playimage);
		PhoneUser.waitFor("the last image played", () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
				&& Arrays.equals(CameraServer.frame(3), jpeg(((BitmapDrawable) image.getDrawable()).getBitmap())));
	}

	/**
	 * The JPEG that the bitmap shows: decoded, or (the hub's start marks the process as a 4G hub,
	 * whose camera the screens turn) decoded and turned.
	 */
	private static byte[] jpeg(Bitmap shown) {
		return shadowOf(shown).getCreatedFromBitmap() != null ? shadowOf(shadowOf(shown).getCreatedFromBitmap()).getCreatedFromBytes()
				: shadowOf(shown).getCreatedFromBytes();
	}

	/** The hub's start of the on-board camera's service, if it has asked for it. */
	private static Intent liveService() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (i.getComponent() != null && InternalLiveService.class.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	private static Camera camera(ServiceController<InternalLiveService> service) throws ReflectiveOperationException {
		return (Camera) field(service.get(), "camera").get(service.get());
	}

	private static Field field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
