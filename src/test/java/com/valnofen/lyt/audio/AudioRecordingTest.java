package com.valnofen.lyt.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import com.valnofen.lyt.HubTest;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.sound.AudioRecording;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

/** A recording the phone starts and stops on the hub's microphone is listed, then deleted. */
public class AudioRecordingTest extends HubTest {

	@Test
	public void aRecordingIsListedAndDeleted() throws Exception {
		LytProtocolMobile phone = hub.login();
		assertTrue(phone.startMicRecording("memo"));
		assertTrue(phone.getMicStatus());

		// the microphone: Robolectric's recorder writes nothing, so the test fills the file the hub gave it
		Field f = AudioRecording.class.getDeclaredField("mRecorder");
		f.setAccessible(true);
		FileOutputStream out = new FileOutputStream(shadowOf((MediaRecorder) f.get(AudioRecording.getInstance())).getOutputPath());
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		assertTrue(phone.stopMicRecording());
		assertFalse(phone.getMicStatus());
		assertTrue(phone.getListAudioRecordings().contains("memo"));
		assertTrue(phone.deleteMicRecording("memo"));
		assertFalse(phone.getListAudioRecordings().contains("memo"));
	}
}
