/*
 * Keeps one alarm setting, stores it as JSON in a main file and a backup file, and queues LED
 * feedback when the clock reaches the stored hour and minute. The first getInstance call loads the
 * setting from either file, or saves a default when neither can be read. startCheckAlarm then
 * registers a receiver for minute ticks and for time and timezone changes, and each event checks
 * the time against the setting. setAlarm checks and replaces the setting and rewrites both files.
 * A one-shot alarm is reset as soon as it fires.
 */
package com.valnofen.lyt.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.led.LedControl;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lyt.utilities.MyLog;

import it.torrinor.uiusage.UiUsageBroadcastReceiver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmHandler {
	private static AlarmHandler instance = null;
	/**
	 * The order starts at Monday so that an index here is the same index into week_days, e.g.
	 * "Wed" from the US-locale "EEE" format is uppercased to "WED" and gives index 2.
	 */
	private static final String[] namesOfDays = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
    private SimpleDateFormat sdf_day;
	private SimpleDateFormat sdf_hour;
	private SimpleDateFormat sdf_minute;
	private final String DB_FILENAME = "ALARM_DB";
	private final String DB_BACKUP_FILENAME = DB_FILENAME + "_backup";
	private IntentFilter	s_intentFilter;
	/**
	 * The setting is replaced as a whole by saveAlarm and never edited in place, and the receiver
	 * reads it on every time event.
	 */
	AlarmSet setting;
	AlarmListener listener;
	
	public AlarmListener getListener() {
		return listener;
	}
	public void setListener(AlarmListener listener) {
		this.listener = listener;
	}
	/** receiver for events */
	private final UiUsageBroadcastReceiver m_timeChangedReceiver;

	// private constructor for singleton pattern
	private AlarmHandler() {
		// When neither file can be read, a default disabled AlarmSet is saved, so both files are
		// written again.
		setting = restoreFromFile();
		if (setting == null) {
			saveAlarm(new AlarmSet());
		}
        sdf_day = new SimpleDateFormat("EEE", Locale.US);
        sdf_hour = new SimpleDateFormat("HH", Locale.US);
		sdf_minute = new SimpleDateFormat("mm", Locale.US);
		// intent filter for time events
		s_intentFilter = new IntentFilter();
		s_intentFilter.addAction(Intent.ACTION_TIME_TICK);
		s_intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		s_intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		// receiver checking the alarm on each time event
		m_timeChangedReceiver = new UiUsageBroadcastReceiver("m_timeChangedReceiver") {
			// The formatters are built again on every event because a SimpleDateFormat keeps the
			// default time zone from when it was created, and a new one picks up a timezone
			// change.
			public void onReceiveUiCheck(Context context, Intent intent) {
				sdf_day = new SimpleDateFormat("EEE", Locale.US);
				sdf_hour = new SimpleDateFormat("HH", Locale.US);
				sdf_minute = new SimpleDateFormat("mm", Locale.US);
				try {
					if (setting.enabled) {
						Date now = new Date();
						boolean check_time;
						if (setting.recurring) {
							String sday = sdf_day.format(now);
							int day;
							// If no name matches, the loop ends with day equal to 7, week_days[7]
							// throws, and the catch below logs the error.
							for (day=0; day<namesOfDays.length; day++) {
								if (sday.toUpperCase(Locale.US).equals(namesOfDays[day])) break;
							}
							check_time = setting.week_days[day];
						} else {
							check_time = true;
						}
						if (check_time) {
							// Only the hour and minute are compared, e.g. a setting of 07:30 fires
							// on the tick at 07:30 and on no other tick that day.
							int h = Integer.parseInt(sdf_hour.format(now));
							int m = Integer.parseInt(sdf_minute.format(now));
							if (h==setting.hour && m==setting.minute) {
								// The sound is read first because clearAlarm puts in a default
								// setting whose sound is 1.
								int sound = setting.sound;
								if (!setting.recurring) {
									// one-shot alarm: reset after firing
									clearAlarm();
								}
								MyLog.d("alarm", "alarm check YES");
								if (listener != null) {
									listener.onNewAlarm();
								}
								// Sound 2 and sound 3 each pick their own LED pattern, and any
								// other value, including the default 1, picks the activation
								// pattern; every case queues the action three times.
								switch (sound) {
								case 2:
									LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_CORRECT_DEACTIVATION));
									LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_CORRECT_DEACTIVATION));
									LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_CORRECT_DEACTIVATION));
									break;
								case 3:
									LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_INCOMPLETE_SEQUENCE));
									LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_INCOMPLETE_SEQUENCE));
									LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_INCOMPLETE_SEQUENCE));
									break;
								default:
									LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_CORRECT_ACTIVATION));
									LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_CORRECT_ACTIVATION));
									LedControl.getInstance().addLedActivityToFifo(new LedControl.LedAction(LedControl.LedActivities.FB_CORRECT_ACTIVATION));
									break;
								}
							} else {
								MyLog.d("alarm", "alarm check NO " + h + " " + m + " " + setting.hour + " " + setting.minute);
							}
						}
					} else {
						MyLog.d("alarm", "alarm check NO");
					}
				} catch (Exception e) {
					MyLog.e("alarm", "alarm check ERROR " + e.toString());
				}
			}
		};
	}
	
	/**
	 * This is synchronized so that callers racing on first use build only one instance, and so the
	 * files are read only once.
	 */
	public static synchronized AlarmHandler getInstance() {
		if (instance == null) {
			instance = new AlarmHandler();
		}
		return instance;
	}
	
	/**
	 * getInstance has already loaded the setting; from this call on, the check runs on every time
	 * event, and any exception from registration is ignored.
	 */
	public void startCheckAlarm() {
		try {
			LytApplication.getAppContext().registerReceiver(m_timeChangedReceiver, s_intentFilter);
		} catch (Exception e) {}
	}
	
	/**
	 * On false the stored setting and the files stay as they were. For a one-shot alarm the
	 * week_days argument is not used, and enabled is stored without any check.
	 */
	public boolean setAlarm(boolean enabled, int hour, int minute, boolean recurring, boolean week_days[], int sound) {
		AlarmSet as = new AlarmSet();
		as.enabled = enabled;
		boolean bRet;
		if (recurring) {
			bRet = as.set(hour, minute, week_days, sound);
		} else {
			bRet = as.set(hour, minute, sound);
		}
		if (bRet) {
			saveAlarm(as);
		}
		return bRet;
	}
	
	/**
	 * This is the outside form, with the time written as "HH:mm", e.g. hour 7 and minute 5 give
	 * "07:05".
	 */
	public JSONObject getAlarm() {
		return setting.toJson(true);
	}
	
	private void clearAlarm() {
		saveAlarm(new AlarmSet());
	}
	
	private void saveAlarm(AlarmSet as) {
		if (as != null) {
			setting = as;
			save();
		}
	}

    /**
     * The main file is read first, and the backup only when the main file is missing or cannot be
     * parsed. After a good read, the file that was read is copied over the other one so the two
     * match.
     */
    private AlarmSet restoreFromFile() {
        AlarmSet rVal = null;
        FileInputStream fis = null;
        boolean tryBackup = false;
        try {
            fis = LytApplication.getAppContext().openFileInput(DB_FILENAME);
            rVal = restoreList(fis);
            if (rVal == null) {
                tryBackup = true;
            }
        } catch (FileNotFoundException e) {
            tryBackup = true;
        }
        if (tryBackup) {
            rVal = null;
            try {
                fis = LytApplication.getAppContext().openFileInput(DB_BACKUP_FILENAME);
                rVal = restoreList(fis);
            } catch (FileNotFoundException e) {
            }
        }
        if (rVal != null) {
            try {
                fis.close();
                // tryBackup being true means the backup was the source, so the copy restores the
                // main file.
                backupDBFile(tryBackup);    // backup one of the two files
            } catch (IOException e) {
            }
        }
        return rVal;
    }

    /**
     * Reads the whole stream into one string in the platform default charset and parses it. Any
     * read or parse error gives null instead of an exception.
     */
    private AlarmSet restoreList(FileInputStream fis){
		StringBuffer fileContent = new StringBuffer("");
		byte[] buffer = new byte[1024];
        AlarmSet rVal = null;
		try {
			int n;
			while ((n = fis.read(buffer)) != -1){
				fileContent.append(new String(buffer, 0, n));
			}
			JSONObject jobj = new JSONObject(fileContent.toString());
			rVal = AlarmSet.fromJson(jobj);
		} catch (Exception e) {}
		return rVal;
	}

    /**
     * Errors are ignored here, so a copy that fails partway can leave the target file incomplete.
     */
    private void backupDBFile(boolean useBackupFileAsSource) {
        String inputFileName, outputFileName;
        if (useBackupFileAsSource) {
            inputFileName = DB_BACKUP_FILENAME;
            outputFileName = DB_FILENAME;
        } else {
            inputFileName = DB_FILENAME;
            outputFileName = DB_BACKUP_FILENAME;
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = LytApplication.getAppContext().openFileInput(inputFileName);
            output = LytApplication.getAppContext().openFileOutput(outputFileName, Context.MODE_PRIVATE);
            copyLarge(input, output);
        } catch (FileNotFoundException e1) {
        } catch (IOException e) {
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {}
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until end of stream and returns the total number of bytes copied.
     */
    long copyLarge(FileInputStream input, FileOutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count=0;
        int n=0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * The file form keeps hour and minute as separate numbers because fromJson needs those keys,
     * and the same bytes go to both files.
     */
    private void save() {
        JSONObject jalarm = setting.toJson(false);
        byte[] balarm = jalarm.toString().getBytes();
        LYT_Utilities.writeBufferToFile(balarm, DB_FILENAME);
        LYT_Utilities.writeBufferToFile(balarm, DB_BACKUP_FILENAME);
    }


	/**
	 * A new instance is disabled, with hour and minute 0, sound 1 and all seven week days false.
	 */
	public static class AlarmSet {
		private static final String TAG_ENABLED = "enabled";
		private static final String TAG_TIME_EXTERNAL_PROTOCOL = "time";
		private static final String TAG_HOUR = "hour";
		private static final String TAG_MINUTE = "minute";
		private static final String TAG_SOUND = "sound";
		private static final String TAG_RECURRING = "recurring";
		private static final String TAG_WEEKDAYS = "week_days";
		private static final int WEEK_DAYS = 7;
		boolean recurring;
		int hour;
		int minute;
		int sound;
		boolean[] week_days = new boolean[WEEK_DAYS];
		boolean enabled = false;

		AlarmSet() {
			sound = 1;
		}

		/**
		 * The one-shot form checks only the ranges 0..23 and 0..59 and leaves week_days as it was.
		 */
		boolean set(int h, int m, int s) {
			boolean bRet = false;
			if (h>=0 && h<24 && m>=0 && m<60) {
				hour = h;
				minute = m;
				recurring = false;
				sound = s;
				bRet = true;
			}
			return bRet;
		}

		/**
		 * Needs exactly seven entries with at least one true. The caller's array is kept as it is,
		 * so later changes to that array change this setting.
		 */
		boolean set(int h, int m, boolean[] week_days, int s) {
			boolean bRet = false;
			if ((h>=0 && h<24 && m>=0 && m<60) && (week_days != null && week_days.length==WEEK_DAYS)) {
				boolean at_least_one_recurring_day = false;
				for (int i=0; i<WEEK_DAYS; i++) {
					if (week_days[i]) {
						at_least_one_recurring_day = true;
						break;
					}
				}
				if (at_least_one_recurring_day) {
					hour = h;
					minute = m;
					recurring = true;
					this.week_days = week_days;
					sound = s;
					bRet = true;
				}
			}
			return bRet;
		}

		/**
		 * When for_external_protocol is false, hour and minute are written as separate keys, which
		 * is the form fromJson can read back.
		 */
		JSONObject toJson(boolean for_external_protocol) {
			JSONObject rVal = new JSONObject();
			try {
				rVal.put(TAG_ENABLED, enabled);
				if (for_external_protocol) {
					rVal.put(TAG_TIME_EXTERNAL_PROTOCOL, String.format("%02d",hour) + ":" + String.format("%02d",minute));
				} else {
					rVal.put(TAG_HOUR, hour);
					rVal.put(TAG_MINUTE, minute);
				}
				rVal.put(TAG_RECURRING, recurring);
				JSONArray jw = new JSONArray();
				for (int i=0; i<WEEK_DAYS; i++) {
					jw.put(week_days[i]);
				}
				rVal.put(TAG_WEEKDAYS, jw);
				rVal.put(TAG_SOUND, sound);
			} catch (JSONException e) {}
			return rVal;
		}

		/**
		 * Every key must be present with the right type and week_days must have seven entries, or
		 * else null is returned. The hour and minute ranges are not checked again here.
		 */
		static AlarmSet fromJson(JSONObject jobj) {
			AlarmSet rVal = null;
			if (jobj != null) {
				rVal = new AlarmSet();
				try {
					rVal.enabled = jobj.getBoolean(TAG_ENABLED);
					rVal.hour = jobj.getInt(TAG_HOUR);
					rVal.minute = jobj.getInt(TAG_MINUTE);
					rVal.recurring = jobj.getBoolean(TAG_RECURRING);
					rVal.sound = jobj.getInt(TAG_SOUND);
					JSONArray jw = jobj.getJSONArray(TAG_WEEKDAYS);
					if (jw.length() != WEEK_DAYS) {
						throw new JSONException("");
					}
					for (int i=0; i<WEEK_DAYS; i++) {
						rVal.week_days[i] = jw.getBoolean(i);
					}
				} catch (JSONException e) {
					rVal = null;
				}
			}
			return rVal;
		}
	}
	
	public int getSound() {
		return setting.sound;
	}

	/**
	 * onNewAlarm is called when an alarm fires, after a one-shot setting has been reset and before
	 * the LED actions are queued.
	 */
	public interface AlarmListener {
		public void onNewAlarm();
	}
}
