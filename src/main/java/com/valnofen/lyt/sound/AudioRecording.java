/*
 * Records microphone audio into `.aac` files in an `Alyt_recordings` folder under the public
 * Alarms directory, plays one back, and lists or deletes them. State is guarded by locking on
 * `sInstance`, so `getInstance` must be called before any instance method, or the `synchronized`
 * blocks throw on null. Starting a recording also starts a timer thread that calls `stopRecording`
 * after ten seconds if still recording. Names passed in are checked with a canonical path so they
 * resolve inside the recordings folder.
 */
package com.valnofen.lyt.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.valnofen.lyt.LytApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioRecording {

	private static final String REC_FORMAT = ".aac";
	private static final String REC_FOLDER = "Alyt_recordings";
	
	/**
	 * Values returned by `getMicrophoneStatus`.
	 */
	public static enum EMicStatus {
		IDLE		("IDLE"),
		RECORDING	("RECORDING");
		
		private String status;
		private EMicStatus(String status) {
			this.status = status;
		}
		
		public String getString() {
			return this.status;
		}
	}
	
	private boolean isRecording;
	private boolean isPlaying;
	private MediaRecorder mRecorder;
	private MediaPlayer	mPlayer;
	private ArrayList<String> recordingsList = new ArrayList<String>();
	
	private static AudioRecording sInstance = null;
	
	private AudioRecording() {
		
		isRecording = false;
		isPlaying = false;
	}
	
	public static synchronized AudioRecording getInstance() {
		if(sInstance == null) {
			sInstance = new AudioRecording();
		}
		return sInstance;
	}
	
	public boolean isRecording() {
		// Java locks are reentrant, so these accessors also work when called inside another
		// method's `synchronized (sInstance)` block.
		synchronized (sInstance) {
			return isRecording;
		}
	}
	
	public void setRecording(boolean value) {
		synchronized (sInstance) {
			this.isRecording = value;
		}
	}
	
	public boolean isPlaying() {
		synchronized (sInstance) {
			return isPlaying;
		}
	}
	
	public void setPlaying(boolean value) {
		synchronized (sInstance) {
			this.isPlaying = value;
		}
	}
	
	private static boolean isInRecordingsFolder(String name) {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), AudioRecording.REC_FOLDER);
		// A name like `../x` resolves outside the folder, and the prefix test then returns false.
		File file = new File(folder, name + AudioRecording.REC_FORMAT);
		try {
			return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public boolean startRecording(String name) {
		boolean bRet = false;
		synchronized (sInstance) {
			// A null name is allowed and records to `no_name.aac`.
			if( isRecording() == false && (name == null || isInRecordingsFolder(name)) ) {
				//Start the thread
				Thread timeThread=new Thread(timer);
				// The timer starts before `prepare`, so the ten-second limit counts from this
				// call.
				timeThread.start();	
				setRecording(true);
				
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
				// The order of source, format, file and encoder follows the sequence
				// `MediaRecorder` requires before `prepare`.
				mRecorder.setOutputFile(getFileName(name));
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				
		        try {
					mRecorder.prepare();
					mRecorder.start();
					bRet = true;
		        } catch (IOException e) {
		        	
		        }
			}
		}
		return bRet;
	}

	public boolean stopRecording() {
		boolean bRet = false;
		synchronized (sInstance) {
			try {
				if( isRecording() == true ) {
					// Cleared before stop so that if stop throws the state is still idle; the
					// recorder is then released in the catch.
					setRecording(false);
					mRecorder.stop();
					mRecorder.release();
					mRecorder = null;
					bRet = true;
				}
			}
			catch (Exception e) {
				if (mRecorder != null) {
					mRecorder.release();
					mRecorder = null;
				}
			}
		}
		return bRet;
	}

	private String getFileName(String name) {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), AudioRecording.REC_FOLDER);
		// Creates the folder so the recorder's output file has an existing parent.
		mediaStorageDir.mkdirs();
		
		String filePath = "";
		
		if(name != null) {
			filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) 
					  + File.separator + AudioRecording.REC_FOLDER 
					  + File.separator + name + AudioRecording.REC_FORMAT;
		}
		else {
			filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) 
					  + File.separator + AudioRecording.REC_FOLDER 
					  + File.separator + "no_name" + AudioRecording.REC_FORMAT;
		}
		
		return filePath;
	}

	private Runnable timer = new Runnable() {

		public void run() {
			/*
			 * Counts seconds with Thread.sleep to determine how much time
			 * the user is recording with the Microphone. If 10 seconds are exceeded, the
			 * recording is stopped.
			 */
			int timer = 0;
			while(timer<10) {
				timer++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			if (isRecording() == true) {
				// Recording started again within the ten seconds would also be stopped here, since
				// only the flag is checked.
				stopRecording();
			}
		}
	};
	
	public boolean startPlaying(String fileName) {
		boolean bRet = false;
		if (!isInRecordingsFolder(fileName)) {
			return bRet;
		}
		synchronized (sInstance) {
			mPlayer = new MediaPlayer();
			isPlaying = false;
			
			String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) 
								+ File.separator + AudioRecording.REC_FOLDER;

			try {
				
				// `isPlaying` was cleared just above, so this check always passes.
				if (isPlaying == false) {
					isPlaying = true;
					AudioManager mAudioManager = (AudioManager)LytApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
					// Raises the music stream to its maximum; nothing here restores the earlier
					// level.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// `fileName` is given without extension, and `REC_FORMAT` is appended.
					mPlayer.setDataSource(directory + File.separator + fileName + REC_FORMAT);
					mPlayer.prepare();
					mPlayer.start();
					bRet = true;
				}
			} catch (IOException e) {
				mPlayer.release();
				mPlayer = null;
				isPlaying = false;
			}
		
		}
		return bRet;
	}
	
	public boolean stopPlaying() {
		boolean bRet = false; 
		synchronized (sInstance) {
			// Only acts when `startPlaying` set the flag; otherwise returns false without touching
			// `mPlayer`.
			if (isPlaying == true) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
				isPlaying = false;
				bRet = true;
			}
		}
		return bRet;
	}

	public EMicStatus getMicrophoneStatus() {
		synchronized(sInstance) {
			EMicStatus status;
			if(isRecording()) {
				status = EMicStatus.RECORDING;
			}
			else {
				status = EMicStatus.IDLE;
			}
			return status;
		}
	}
	
	public boolean getAllRecordings() {
		boolean bRet = false;
		
		synchronized (sInstance) {

			try {
				recordingsList.clear();
				String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) 
							+ File.separator + AudioRecording.REC_FOLDER;
	
				File folder = new File(root);
	
				// `listFiles` returns null when the folder does not exist, and the resulting
				// exception is caught so the method returns false.
				File[] listOfFiles = folder.listFiles(); 
				for (int i = 0; i < listOfFiles.length; i++) 		      
				{ 
					if (listOfFiles[i].isFile()) 
						recordingsList.add(listOfFiles[i].getName()); 
				}
				
				bRet = true;
			} catch (Exception e) {
			}
		}
		return bRet;
	}
	
	public ArrayList<String> getRecordingsList() {
		synchronized (sInstance) {
			// Returns the live list that `getAllRecordings` clears and refills, not a copy.
			return this.recordingsList;
		}
	}
	
	public boolean deleteRecording(final String name) {
		boolean bRet = false;
		if (!isInRecordingsFolder(name)) {
			return bRet;
		}
		
		synchronized(sInstance) {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) 
					+ File.separator + AudioRecording.REC_FOLDER + File.separator + name + REC_FORMAT);
			
			// False when the file does not exist or cannot be removed.
			bRet = file.delete();
		}
		
		return bRet;
	}
}
