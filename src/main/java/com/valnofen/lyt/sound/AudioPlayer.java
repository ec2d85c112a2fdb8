/*
 * Plays short sounds for the app: bundled raw resources, `.aac` recordings from the public Alarms
 * folder, or text spoken through a shared text-to-speech engine. The first `getInstance` call must
 * come before anything else, since it stores the static context and starts that engine. The
 * engine's init callback hands out a single semaphore permit, and each speaking path takes it and
 * gives it back, so speech waits until init has run. `playAsync` runs `playSound` on a new thread.
 * `playSound` is synchronized, so queued plays run one at a time, and each play restores the
 * music-stream volume it found. `play`, `stop` and `playfor` use the separate `volume` field as
 * per-player gain.
 */
package com.valnofen.lyt.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Semaphore;

public class AudioPlayer {
	
	public static final String TEXT_TO_SPEECH = "text_to_speech";
	public static final String resourcesFolder = "raw";
	public static final String SYSTEM_DEFAULT_NOTIF = "mobile_default";
	private static Context context;
	private static TextToSpeech tts;
	private static Semaphore mutex;
	private TextToSpeech text2speechTts;
	private static AudioPlayer instance = null;
	
	public static final String myPreferences = "preferentoooos";
	public static final String volumeKey = "volume";
	public static final String notifSoundKey = "nofifSound";
	public static final String notifSoundName = "nofifName";
	public static final String notifSoundResuorce = "nofifResource";
	
	private int volume = 50;
	private MediaPlayer mediaPlayer;
	
	private AudioPlayer() {}

	/**
	 * Builds a new engine on every call and speaks only after its init succeeds. If the locale is
	 * unsupported, it switches that engine to English and speaks nothing on this call.
	 */
	public void text2speech(final String text, final Locale language) {
		text2speechTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					int result = text2speechTts.setLanguage(language);

					if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
						Log.e("sound", "This Language is not supported");
						text2speechTts.setLanguage(Locale.ENGLISH);
					}
					else {
						text2speechTts.speak(text, TextToSpeech.QUEUE_ADD, null);
					}
				} else
					Log.e("sound", "Initilization Failed!");
			}
		});
	}
	
	/**
	 * Only the first call stores `c` and creates the engine; later calls return the same instance
	 * and ignore their argument.
	 */
	public static AudioPlayer getInstance(Context c) {
		if (instance == null) {
			context = c;
			instance = new AudioPlayer();
			
			// released once the shared text-to-speech engine finishes initializing
			mutex = new Semaphore(0, true);
			tts = new TextToSpeech(c, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						int result = tts.setLanguage(Locale.ENGLISH);

						if (result == TextToSpeech.LANG_MISSING_DATA || 
							result == TextToSpeech.LANG_NOT_SUPPORTED) {
							Log.e("sound","This Language is not supported");
						}
						else {
							// Warm-up utterance; the permit is released below whatever the outcome
							// of initialization.
							if (tts.speak(" ", TextToSpeech.QUEUE_ADD, null) == TextToSpeech.SUCCESS) {
								Log.d("sound", "Caonstructor invoked!");
							}
						}
					}
					else
						Log.e("sound", "Initilization Failed!");
					// Reached on every init outcome, so callers blocked in `acquire` proceed even
					// when init or the language setup failed.
					mutex.release();
				}
			});
		}
		return instance;
	}
	
	public void setApplicationVolume(final int volume_percentage)
	{
		AudioManager am = 
	    (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	
		int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Integer math truncates: with a maximum of 15, 50% gives 15*50/100 = 7.
		int curVol = maxVol * volume_percentage / 100;
		am.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, 0);
		
	}
	
	public void setAudioPlayerVolume(final int volume_percentage) {
		this.volume = volume_percentage;
	}
	
	public int getAudioPlayerVolume() {
		return volume;
	}
	
	public int getApplicationVolume()
	{
		AudioManager am = 
			    (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int appVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The inverse of `setApplicationVolume`, also truncating: 7 of 15 reads back as 46, not
		// 50.
		return appVol * 100 / maxVol;

	}
	
	public void updateVolumePreference(int volume_value) {
		SharedPreferences sharedpreferences =
		context.getSharedPreferences(myPreferences, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putInt(volumeKey, volume_value);
		
		if (editor != null) {
			// `commit` writes the preference synchronously on the calling thread.
			editor.commit();
		}
	}
	
	/**
	 * Returns at once. The new thread then waits on this object's lock if another `playSound` is
	 * still running.
	 */
	public void playAsync(final int resource, final int vol, final String text, final Locale language) {

		Thread thread = new Thread() {
			public void run() {
				playSound(resource, vol, text, language);
			}
		};
		
		thread.start();
	}
	
	public void playAsync(final String resourceString, final int vol, final String text, final Locale language) {

		Thread thread = new Thread() {
			public void run() {
				playSound(resourceString, vol, text, language);
			}
		};
		
		thread.start();
	}
	
	private synchronized void playSound(final int resource, final int vol, final String text, final Locale language) 
	{
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int previousVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		// An empty text or a null language selects resource playback; anything else is spoken.
		if (text.equals("") || language == null) {

			setApplicationVolume(vol);
		
			MediaPlayer mp = MediaPlayer.create(context, resource);
			mp.start();

			try {
				// `getDuration` is in milliseconds. Sleeping holds the object lock for the whole
				// sound, which is what serializes queued plays.
				Thread.sleep(mp.getDuration());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mp.stop();
			mp.release();
		}
		else {
			// Wait until the text-to-speech engine is initialized
			try {
				// Blocks the first speaker until the engine's init callback releases the permit.
				// The release below lets the next speaker in.
				mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			int result = tts.setLanguage(language);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("error", "This Language is not supported");
				tts.setLanguage(Locale.ENGLISH);
			}
			HashMap<String, String> m = new HashMap<String, String>();
			m.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_MUSIC));
			// Maps the percentage to the engine's 0.0–1.0 gain, e.g. a `vol` of 75 becomes 0.75.
			m.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(1
					* (vol / (float) 100)));
			// Only queues the utterance, so the volume restore below runs right after queuing
			// rather than after the speech.
			tts.speak(text, TextToSpeech.QUEUE_ADD, m);
			mutex.release();
		}
		am.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
		Log.d("sound", "thread out!");
	}
	
	private synchronized void playSound(String resourceString, final int vol, final String text, final Locale language) 
	{
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int previousVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Speech happens only when `resourceString` equals `TEXT_TO_SPEECH` and text and language
		// are given. Any other string is treated as a sound name.
		if (text.equals("") || language == null || !resourceString.equals(TEXT_TO_SPEECH)) {

			setApplicationVolume(vol);
			MediaPlayer mp = new MediaPlayer();
			Resources res = context.getResources(); 
			// `getIdentifier` returns 0 when no raw resource has this name, and the URI is still
			// built from that id.
			int soundId = res.getIdentifier(resourceString, "raw", context.getPackageName()); 
			final Uri mediaPath = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
			
			// falls back to a user recording when no bundled resource can be played
			boolean externalPath = false;
			boolean started = false;
			try {
				mp.setDataSource(context, mediaPath);
				mp.prepare();
				mp.start();
				started = true;
			}
			catch(IOException e) {
				// An `IOException` while loading the bundled URI switches to looking for a user
				// recording of the same name; other exceptions are only logged.
				externalPath = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if(externalPath) {
				String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) 
							+ File.separator + "Alyt_recordings"
							+ File.separator + resourceString + ".aac";
				File recordingsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "Alyt_recordings");
				// The canonical-path check keeps a name such as one containing `..` from resolving
				// to a file outside the recordings folder.
				if (isInFolder(recordingsDir, new File(filePath))) {
					try {
						mp.setDataSource(filePath);
						mp.prepare();
						mp.start();
						started = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					Log.e("sound", "Recording not found: " + resourceString);
				}
			}
			
			try {
				// The wait and stop only happen when one of the sources was started.
				if (started)
					Thread.sleep(mp.getDuration());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// `stop` is called only on a started player, while `release` always runs.
			if (started)
				mp.stop();
			mp.release();
		}
		else {
			// Wait until the text-to-speech engine is initialized
			try {
				mutex.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			int result = tts.setLanguage(language);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("error", "This Language is not supported");
				tts.setLanguage(Locale.ENGLISH);
			}
			HashMap<String, String> m = new HashMap<String, String>();
			m.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					String.valueOf(AudioManager.STREAM_MUSIC));
			m.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(1
					* (vol / (float) 100)));
			tts.speak(text, TextToSpeech.QUEUE_ADD, m);
			mutex.release();
		}
		am.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
		Log.d("sound", "thread out!");
	}
	
	private static boolean isInFolder(File folder, File file) {
		try {
			// The appended separator stops a sibling such as `Alyt_recordings2` from matching the
			// prefix. If a path cannot be resolved, the answer is false.
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void play(int resource) {
		// Releases the previous player and halts both speech engines before the new sound starts.
		stop();
		mediaPlayer = MediaPlayer.create(context, resource);
		// Scales the 0–100 field to gain, e.g. 50 gives 0.5 on both channels.
		mediaPlayer.setVolume(volume/100.0f, volume/100.0f);
		mediaPlayer.start();
	}
	
	public void stop() {
		if (mediaPlayer != null)
			mediaPlayer.release();
		if (tts != null)
			tts.stop();
		if (text2speechTts != null)
			text2speechTts.stop();
	}
	
	/**
	 * `time` is in milliseconds; the sound is cut off after it even if longer.
	 */
	public void playfor(int resource, int time) {
		PlayThread playThread = new PlayThread(resource, time);
		playThread.start();
	}
	
	private class PlayThread extends Thread {
		private int time;
		private int res;
		
		public PlayThread(int resource, int timeToSleep) {
			time = timeToSleep;
			res = resource;
		}
		
		public void run() {
			MediaPlayer threadPlayer = MediaPlayer.create(context, res);
			// Reads `volume` when the thread runs, not when `playfor` was called.
			threadPlayer.setVolume(volume/100.0f, volume/100.0f);
			threadPlayer.start();
			try {
				sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			threadPlayer.stop();
			threadPlayer.release();
		}
	}
	
	
}
