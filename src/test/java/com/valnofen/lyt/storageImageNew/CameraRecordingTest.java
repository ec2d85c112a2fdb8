package com.valnofen.lyt.storageImageNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.foscam.streaming.InternalLiveService;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetRecords;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.learningcontrol.FoscamLearningControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.storageImage.RecordingObj;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.SdCardChecker;
import com.valnofen.stubs.camera.CameraServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A camera found on the network is shown live, recorded, listed by hour and minute, read back image by image and deleted;
 * a D-Link and a Dropcam added from the phone are shown live, and so is the hub's on-board camera; the oldest images
 * go when the card is nearly full.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LytApplication.class)
public class CameraRecordingTest {

	private HubTestSupport hub;
	private CameraServer camera;

	@Before
	public void start() throws Exception {
		// the SD card is in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a camera as it comes: no user, no password
		camera = new CameraServer("", "");
		camera.setCameraId("CAM" + (System.currentTimeMillis() % 1000000000L));
		camera.startCamera();
		hub = HubTestSupport.start();
	}

	@After
	public void stop() throws Exception {
		hub.stop();
		camera.stopCamera();
		forgetCardChecker();
	}

	/** The card checker is one per process: the next hub looks at its card again. */
	private static void forgetCardChecker() throws Exception {
		Field f = SdCardChecker.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void aDiscoveredCameraIsRecordedReadImageByImageAndDeleted() throws Exception {
		LytProtocolMobile phone = hub.login();
		int id = discoverAndSave(phone).getID();

		// live: the placeholder first, then the camera's own images
		byte[] live = null;
		for (int i = 0; i < 40 && !isServed(live); i++) {
			String image = phone.getFoscamImage(id);
			live = (image == null) ? null : Base64.decode(image, Base64.DEFAULT);
			Thread.sleep(250);
		}
		assertTrue(isServed(live));

		assertTrue(phone.startRegistration(LYT_ENTITY_TYPE.FOSCAM, id, 1, 200, RecImageController.NO_DURATION));
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		RecordingObj rec = null;
		for (int i = 0; i < 40 && (rec == null || rec.getNumero() < 3); i++) {
			Thread.sleep(250);
			rec = recordOf(phone.getRecords(LytCommandGetRecords.EGetRecordsFilter.FILTER_DATE, today), id);
		}
		assertNotNull(rec);
		assertTrue(phone.stopRegistration(LYT_ENTITY_TYPE.FOSCAM, id));
		Thread.sleep(600);
		rec = recordOf(phone.getRecords(LytCommandGetRecords.EGetRecordsFilter.FILTER_DATE, today), id);
		assertTrue(rec.getNumero() >= 3);
		assertTrue(rec.getStart().startsWith(today + "/"));

		int read = 0;
		ImageObj img = phone.getFirstImage(LYT_ENTITY_TYPE.FOSCAM, id, rec.getDbID());
		while (img != null) {
			assertTrue(isServed(img.getData()));
			read++;
			img = phone.getNextImage(LYT_ENTITY_TYPE.FOSCAM, id, rec.getDbID(), img.getId());
		}
		assertEquals(rec.getNumero(), read);

		// listed by the hour of the day and the minute of that hour (start "yyyy-MM-dd/HH-mm-ss")
		String hour = rec.getStart().substring(11, 13), minute = rec.getStart().substring(14, 16);
		assertTrue(phone.getHours(LYT_ENTITY_TYPE.FOSCAM, id, today).contains(hour));
		assertTrue(phone.getMinutes(LYT_ENTITY_TYPE.FOSCAM, id, today, hour).contains(minute));

		// the day's recordings are deleted
		assertTrue(phone.deleteRecord(today));
		for (int i = 0; i < 20 && recordOf(phone.getRecords(), id) != null; i++) {
			Thread.sleep(250);
		}
		assertNull(recordOf(phone.getRecords(), id));
		assertNull(phone.getFirstImage(LYT_ENTITY_TYPE.FOSCAM, id, rec.getDbID()));
	}

	@Test
	public void aRecordingStoppedAndStartedAgainAtOnceKeepsRecording() throws Exception {
		LytProtocolMobile phone = hub.login();
		int id = discoverAndSave(phone).getID();
		assertTrue(phone.startRegistration(LYT_ENTITY_TYPE.FOSCAM, id, 1, 200, RecImageController.NO_DURATION));
		assertTrue(phone.stopRegistration(LYT_ENTITY_TYPE.FOSCAM, id));
		assertTrue(phone.startRegistration(LYT_ENTITY_TYPE.FOSCAM, id, 1, 200, RecImageController.NO_DURATION));
		// the first recording's thread ends meanwhile
		Thread.sleep(600);
		assertTrue(phone.stopRegistration(LYT_ENTITY_TYPE.FOSCAM, id));
	}

	/** The phone has no add command for a Foscam: the address, port, user and password typed by hand reach it through set_prog. */
	@Test
	public void aFoscamAddressAndPasswordEnteredOnThePhoneAreUsedForItsLive() throws Exception {
		LytProtocolMobile phone = hub.login();
		LYT_FoscamObj cam = discoverAndSave(phone);
		// another camera, with a password, that discovery does not find: its settings as the edit dialog sets them
		CameraServer other = new CameraServer("admin", "segreta").startCamera();
		try {
			cam.setmURL("127.0.0.1");
			cam.setmPort(String.valueOf(other.getPort()));
			cam.setmUserName("admin");
			cam.setmPassWord("segreta");
			cam.setFoscamID(cam.getFoscamID() + "-C1");
			assertTrue(phone.setFoscamObj(cam));
			boolean fromOther = false;
			for (int i = 0; i < 40 && !fromOther; i++) {
				Thread.sleep(250);
				byte[] live = decode(phone.getFoscamImage(cam.getID()));
				for (int n = other.getFramesServed(); n > 0 && !fromOther; n--)
					fromOther = Arrays.equals(CameraServer.frame(n), live);
			}
			assertTrue(fromOther);
			assertEquals(0, camera.getFramesServed());
		} finally {
			other.stopCamera();
		}
	}

	@Test
	public void dlinkAndDropcamAddedFromThePhoneAreShownLive() throws Exception {
		LytProtocolMobile phone = hub.login();
		assertTrue(phone.addDlinkObj(new LYT_DLinkObj("", "", String.valueOf(camera.getPort()), -1, "ingresso", "127.0.0.1", null)));
		// the Dropcam's images come from its cloud, played by the stand-in
		assertTrue(phone.addDropcamObj(new LYT_DropcamObj("utente", "segreta", -1, "salotto", "d0c4a3")));
		int dlink = -1, dropcam = -1;
		for (Object o : phone.getCameraDevicesList()) {
			if (o instanceof LYT_DLinkObj)
				dlink = ((LYT_DLinkObj) o).getID();
			if (o instanceof LYT_DropcamObj)
				dropcam = ((LYT_DropcamObj) o).getID();
		}
		byte[] d = null, c = null;
		for (int i = 0; i < 40 && !(isFrame(d) && isServed(c)); i++) {
			Thread.sleep(250);
			d = decode(phone.getDlinkImage(dlink));
			c = decode(phone.getDropcamImage(dropcam));
		}
		// the Dropcam's image as served; the D-Link's as the hub encodes it again
		assertTrue(isServed(c));
		assertTrue(isFrame(d));
	}

	@Test
	public void theOnBoardCameraIsShownLive() throws Exception {
		LytProtocolMobile phone = hub.login();
		// the phone lists the hub's own camera and asks for its live: the hub starts the camera's service
		assertTrue(phone.getCameraDevicesList().stream().anyMatch(o -> o instanceof LYT_OnBoardCamObj));
		assertNotNull(phone.getOnBoardImageObj(false));
		HubTestSupport.waitFor("the live service", () -> liveService() != null);
		// the system: it creates the service and its surface, and the camera gives a red 640x480 frame (NV21)
		ServiceController<InternalLiveService> live = Robolectric.buildService(InternalLiveService.class, liveService()).create();
		SurfaceView surface = (SurfaceView) field(live.get(), "surfaceView");
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(surface.getHolder());
		HubTestSupport.waitFor("the preview", () -> field(live.get(), "camera") != null && shadowOf((Camera) field(live.get(), "camera")).isPreviewing());
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, 0, 640 * 480, (byte) 100);
		for (int i = 640 * 480; i < nv21.length; i += 2) {
			nv21[i] = (byte) 188;
			nv21[i + 1] = (byte) 108;
		}
		shadowOf((Camera) field(live.get(), "camera")).invokePreviewCallback(nv21);
		byte[] jpeg = decode(phone.getOnBoardImageObj(false).getString("TAG_IMG"));
		live.destroy();
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertNotNull("not a JPEG: " + jpeg.length + " bytes", img);
		assertEquals(640, img.getWidth());
		assertEquals(480, img.getHeight());
		Color c = new Color(img.getRGB(320, 240));
		assertTrue(c.toString(), Math.abs(c.getRed() - 184) < 6 && Math.abs(c.getGreen() - 64) < 6 && Math.abs(c.getBlue() - 65) < 6);
	}

	/** The hub's start of the on-board camera's service, if it has asked for it. */
	private static Intent liveService() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (i.getComponent() != null && InternalLiveService.class.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void theOldestImagesAreDeletedWhenTheCardIsNearlyFull() throws Exception {
		Date old = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2016-01-04 10:30");
		long recId = PathCalculator.getInstance().saveFile(LYT_ENTITY_TYPE.FOSCAM, 900, CameraServer.frame(1), old,
				PathCalculator.RecordDbAction.createNewRec());
		RecordingObj rec = recordOf(hub.login().getRecords(), 900);
		assertEquals(recId, rec.getDbID());
		File dir = PathCalculator.getInstance().getRecordDirectory(rec);
		assertTrue(dir.isDirectory());

		// the hub starts again with its card (/storage/sdcard1, 2 GB) nearly full: 100 MB free
		hub.stop();
		forgetCardChecker();
		ShadowStatFs.registerStats("/storage/sdcard1", 524288, 25600, 25600);
		hub = HubTestSupport.start();
		LytProtocolMobile phone = hub.login();
		for (int i = 0; i < 20 && recordOf(phone.getRecords(), 900) != null; i++)
			Thread.sleep(250);
		assertNull(recordOf(phone.getRecords(), 900));
		assertFalse(dir.exists());
	}

	/** The stand-in camera, found by the hub's discovery and saved from the phone, as the hub lists it. */
	private static LYT_FoscamObj discoverAndSave(LytProtocolMobile phone) throws Exception {
		assertTrue(phone.startFoscamLearningMode());
		LytCommandLearningControl.FoscamGetStatusResponse status = null;
		for (int i = 0; i < 60 && (status == null || status.eFoscamControl != FoscamLearningControl.EFoscamLearningControlState.SEARCH_DONE); i++) {
			Thread.sleep(250);
			status = phone.getFoscamLearningModeStatus();
		}
		assertEquals(FoscamLearningControl.EFoscamLearningControlState.SEARCH_DONE, status.eFoscamControl);
		assertEquals(1, status.discoveryList.size());
		assertTrue(phone.SaveFocamList(status.discoveryList));
		for (Object o : phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL)
				.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_FOSCAM))
			if (status.discoveryList.get(0).getFoscamID().equals(((LYT_FoscamObj) o).getFoscamID()))
				return (LYT_FoscamObj) o;
		throw new AssertionError("the camera is not listed");
	}

	private static byte[] decode(String image) {
		return (image == null) ? null : Base64.decode(image, Base64.DEFAULT);
	}

	/** A JPEG with the ground colour of the stand-in's frames. */
	private static boolean isFrame(byte[] jpeg) throws IOException {
		BufferedImage img = (jpeg == null) ? null : ImageIO.read(new ByteArrayInputStream(jpeg));
		if (img == null)
			return false;
		Color c = new Color(img.getRGB(60, 2));
		return Math.abs(c.getGreen() - 90) < 6 && Math.abs(c.getBlue() - 160) < 6;
	}

	private boolean isServed(byte[] data) {
		if (data == null)
			return false;
		for (int n = camera.getFramesServed(); n > 0; n--) {
			if (Arrays.equals(CameraServer.frame(n), data))
				return true;
		}
		return false;
	}

	private static RecordingObj recordOf(ArrayList<RecordingObj> records, int id) {
		if (records != null)
			for (RecordingObj r : records)
				if (LYT_ENTITY_TYPE.FOSCAM.name().equals(r.getCamType()) && String.valueOf(id).equals(r.getCamID()))
					return r;
		return null;
	}
}
