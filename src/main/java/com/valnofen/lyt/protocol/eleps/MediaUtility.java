package com.valnofen.lyt.protocol.eleps;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valnofen.lyt.LytApplication;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class MediaUtility extends Utility {

	/**
     * Returns list of custom ringtone filenames
     *
     * @return 	String[] of files with custom ringtones, or null if the directory does not exist
     */
	public static String[] getCustomRingtoneList() {
		// The match is case-insensitive, so ".MP3" is accepted too.
		FilenameFilter MP3Filter = new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				return name.toLowerCase(Locale.getDefault()).endsWith(".mp3");
			}
		};
		// The path is external storage plus ELEPS_MEDIA_DIRECTORY, which starts and ends with "/".
		File directory = new File(Environment.getExternalStorageDirectory().getPath() + ElepsConstants.ELEPS_MEDIA_DIRECTORY);
		if (directory.isDirectory()) { // check if the directory in which the custom ringtones MUST be stored does exist
			// This can still return null if listing fails, so callers must handle null.
			return directory.list(MP3Filter);
		}
		else {
			return null;
		}
	}
	    
    /**
     * Sets a custom tone from the media directory as the default alarm sound.
     *
     * @param 	_strCustomRingtone
     * 			the name of the custom ringtone to be set as an user defined system default
     * @return	if the specified file exists return true; else return false
     */
    public static boolean setCustomRingtone(String _strCustomRingtone) {
    	File ringtoneFile = new File(Environment.getExternalStorageDirectory().getPath() + ElepsConstants.ELEPS_MEDIA_DIRECTORY + _strCustomRingtone);
		
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, ringtoneFile.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		
		// The values are built before the existence check, so ringtoneFile.length() is 0 when the file is
		// missing.
		if(ringtoneFile.exists()) {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            // Delete the old entry when we set it as default ringtone
            LytApplication.getAppContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA+"=?", new String[] { ringtoneFile.getAbsolutePath() });
    		Uri newUri = LytApplication.getAppContext().getContentResolver().insert(uri, values);
    		
    		try
            {
                // The file is only set as the default alarm sound, not as the ringtone.
                RingtoneManager.setActualDefaultRingtoneUri(LytApplication.getAppContext() , RingtoneManager.TYPE_ALARM, newUri);
            } catch (Throwable t) {
                // A failure here is swallowed and still reports true.
                return true;
            }
		} else {
			return false;
		}
        
        return true;
    }    
    
    /**
     * Returns the maximum volume for alarm
     *
     * @return integer refering to the maximum alarm volume
     */
    public static int getMaxVolume(){
    	AudioManager audio = (AudioManager) LytApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);;
    	return audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    }
    
    /**
     * Method supposed to set the desired alarm volume level
     * Affects the global system alarm sound volume level.
     * 
     * @param value 
     * 			the target volume specified by the user for the alarm sound
     */
    public static void setAlarmVolume(int value){
    	putInt(ElepsConstants.SETTINGS_VOLUME, value);
		AudioManager audio = (AudioManager) LytApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		// The value is always saved, and the stream is changed for 0-100; other values leave the
		// volume as it is. Example: max 7 at 50 gives 7*50/100 = 3.
		if(value <= ElepsConstants.MAX_VOLUME && value >= 0){
			int max = getMaxVolume();
			audio.setStreamVolume(AudioManager.STREAM_ALARM, max * value / ElepsConstants.MAX_VOLUME, AudioManager.FLAG_PLAY_SOUND);
		}
	}
    
    /**
     * Method which retrieves the saved value of the custom volume.
     * If non-existing it returns 0.
     *
     * @return the saved alarm volume level
     */
    public static int getAlarmVolume(){
    	// A missing value reads as 0.
    	return getSettings().getInt(ElepsConstants.SETTINGS_VOLUME, 0);
    }
}
