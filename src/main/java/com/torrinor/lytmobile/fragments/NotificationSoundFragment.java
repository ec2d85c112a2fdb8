/*
 * Offers a single-choice dialog of notification sounds: the device's default notification ringtone
 * first, then every resource in R.raw, found by reflection. The context constructor builds the
 * name list and looks up the saved choice under "nofifName". The no-argument constructor leaves
 * everything empty, so onCreate copies state from a throwaway instance. Tapping a row previews its
 * sound, OK writes the name to preferences and to the matching adapter row, and dismissal stops
 * whatever is playing.
 */
package com.torrinor.lytmobile.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.torrinor.lytmobile.R;
import com.valnofen.lyt.sound.AudioPlayer;
import com.valnofen.lytmobile.adapters.LytSettingListAdapter;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationSoundFragment extends DialogFragment {
	private LytSettingListAdapter mAdapter;
	private int index;
	private SharedPreferences prefs;
	private Context context;
	private Ringtone ringtone_mobile;
	private CharSequence[] cs;
	private List<String> files;
	private String soundname;
	private Field[] fields;
	private int displacement=0;

	public NotificationSoundFragment(Context context, LytSettingListAdapter adapter) {
		this.context = context;
		mAdapter = adapter;
		index=0;
		
		// R.raw's public fields become the selectable resource sounds, in the order reflection
		// returns them; their names are what gets listed and saved.
		fields=R.raw.class.getFields();
		files = new ArrayList<String>();

		// mobile default
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		ringtone_mobile = RingtoneManager.getRingtone(this.context, notification);
		// Position 0 is always the device default, so resource names start at position 1.
		files.add("mobile_default");
		index = 0;

		// list entries after the default one map to fields shifted by this amount
		displacement++; 

		int i;
		for (i = 0; i < fields.length; i++) {
			files.add(fields[i].getName());
		}

		cs = files.toArray(new CharSequence[files.size()]);
		prefs = this.context.getSharedPreferences("preferentoooos", this.context.MODE_PRIVATE);
		soundname = prefs.getString("nofifName", "mobile_default");
		// Preselects the row whose name matches the stored one; with no match, or nothing stored,
		// row 0 (the device default) stays selected.
		for (i = 0; i < files.size(); i++) {
			if ((files.get(i)).equals(soundname)) {
				index = i;
			}
		}

	}

	/**
	 * Used when the framework recreates the dialog; the choice list is rebuilt in onCreate.
	 */
	public NotificationSoundFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null context means the framework used the empty constructor; a temporary instance
		// built on the activity supplies the state with no adapter, so OK will only save the
		// preference.
		if (context == null) {
			NotificationSoundFragment built = new NotificationSoundFragment(getActivity(), null);
			context = built.context;
			index = built.index;
			prefs = built.prefs;
			ringtone_mobile = built.ringtone_mobile;
			cs = built.cs;
			files = built.files;
			soundname = built.soundname;
			fields = built.fields;
			displacement = built.displacement;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setDividerColor(FlavorsGlobalValues.DialogColor)
				.setTitleColor(FlavorsGlobalValues.DialogColor);

		builder.setTitle(R.string.notification_sound_select)
				.setSingleChoiceItems(cs, index, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Turns the list position into a field position, e.g. tapping row 3 plays
						// fields[2]; row 0 gives -1, but the default branch never reads fields.
						index = which - displacement;
						soundname = files.get(which);
						try {
							if (soundname.equals("mobile_default")) {
								AudioPlayer.getInstance(context).stop();
								ringtone_mobile.play();
							} else {
								ringtone_mobile.stop();
								// getInt on a static R field returns the resource id; the instance
								// argument is ignored for static fields.
								AudioPlayer.getInstance(context).play(
										fields[index].getInt(R.raw.class.newInstance()));
							}
						} catch (Exception e) {
							Log.e("sound", "crash on play! " + e.getMessage());
						}
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences.Editor editor = null;
						try {
							// Only the name is saved; the constructor finds the row again by
							// matching this name.
							editor = prefs.edit();
							editor.putString("nofifName", soundname);
							Log.d("sound", "index=" + index + " name=" + soundname);
							if (mAdapter != null) {
								for (int i = 0; i < mAdapter.getCount(); i++) {
									HashMap<String, String> map = mAdapter.getItem(i);
									// The settings row whose first column is the notification
									// sound label gets the chosen name as its second column.
									if (map.get("first_row").equals(
											context.getString(R.string.notification_sound))) {
										map.put("second_row", soundname);
										mAdapter.notifyDataSetChanged();
									}
								}
								mAdapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							Log.e("sound", "crash on onClick()!" + e.getMessage());
						}
						// Commit runs after the try, so a failure while updating the adapter does
						// not lose the choice, provided edit() itself succeeded.
						if (editor != null)
							editor.commit();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		return builder.create();
	}

	public String getSoundname() {
		return soundname;
	}

	public void setSoundname(String soundname) {
		this.soundname = soundname;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Both players are stopped because either may still be running, depending on which row was
		// previewed last.
		AudioPlayer.getInstance(context).stop();
		ringtone_mobile.stop();
	};

}
