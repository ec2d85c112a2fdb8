package com.valnofen.lyt.storageImageNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;

import com.valnofen.lyt.HubTestSupport;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.objects.entities.ImageObj;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.camregistration.LytCommandGetRecords;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.learningcontrol.FoscamLearningControl;
import com.valnofen.lyt.protocol.commands.learningcontrol.LytCommandLearningControl;
import com.valnofen.lyt.storageImage.RecordingObj;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.stubs.camera.CameraServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** A camera found on the network is shown live, recorded, listed by hour and minute, read back image by image and deleted. */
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
	public void stop() {
		hub.stop();
		camera.stopCamera();
	}

	@Test
	public void aDiscoveredCameraIsRecordedReadImageByImageAndDeleted() throws Exception {
		LytProtocolMobile phone = hub.login();

		assertTrue(phone.startFoscamLearningMode());
		LytCommandLearningControl.FoscamGetStatusResponse status = null;
		for (int i = 0; i < 60 && (status == null || status.eFoscamControl != FoscamLearningControl.EFoscamLearningControlState.SEARCH_DONE); i++) {
			Thread.sleep(250);
			status = phone.getFoscamLearningModeStatus();
		}
		assertEquals(FoscamLearningControl.EFoscamLearningControlState.SEARCH_DONE, status.eFoscamControl);
		assertEquals(1, status.discoveryList.size());
		assertTrue(phone.SaveFocamList(status.discoveryList));
		int id = -1;
		for (Object o : phone.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL)
				.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_FOSCAM)) {
			if (status.discoveryList.get(0).getFoscamID().equals(((LYT_FoscamObj) o).getFoscamID()))
				id = ((LYT_FoscamObj) o).getID();
		}
		assertTrue(id >= 0);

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
