/*
 * Lets the user pick a notification sound and volume for one rule, and writes the choice back into
 * that rule's notification. The constructor builds the list of choices in a fixed order: text to
 * speech first, then every R.raw field name, then any recorded names passed in. It also finds the
 * list position of the sound already stored. onCreateDialog shows a volume bar above that list,
 * and tapping an item plays a preview through the shared AudioPlayer. Only OK changes the
 * notification, and onDismiss stops any preview.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.sound.AudioPlayer;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VolumeSetDialogFragment extends DialogFragment {
	private Context context;
	private LYT_RuleObj rule;
	private NotificationObjv3 notification;
	/**
	 * volume uses the seek bar's progress scale; index is the selected list position.
	 */
	private int volume,index;
	private Field[]fields;
	private Locale current;
	private CharSequence[]cs;
	private List<String>files;
	private String resourceName;
	/**
	 * True when the notification already names its sound by a string rather than a raw resource
	 * id; this decides whether OK stores a name or an id.
	 */
	private boolean soundResourceStringMode=false;
	/**
	 * Offset between list positions and index; it stays 0 in this class, so the two are equal.
	 */
	private int displacement=0;
	
	/**
	 * Used by the system to recreate the fragment; onCreate then closes it, as the rule is gone.
	 */
	public VolumeSetDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the three-argument constructor sets rule. Turning off showsDialog before dismissing
		// keeps onCreateDialog from running, since it needs the context and list that constructor
		// builds.
		if (rule == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	public VolumeSetDialogFragment(Context context, LYT_RuleObj rule,ArrayList<String>recList){
		this.context=context;
		this.rule=rule;
		this.notification=rule.getnotificationv3();
		this.index=0;
		volume=notification.getSoundVolume();
		current=context.getResources().getConfiguration().locale;
		if(notification.getSoundStringResource()!=null&&!notification.getSoundStringResource().equals(""))
			soundResourceStringMode=true;
		Log.d("sound"," current="+current.getLanguage());
		// Only English, Italian and French are kept; for any other language this falls back to
		// English. For example, a German device speaks and stores "en".
		if(!current.getLanguage().equals(Locale.ENGLISH.getLanguage())&&
				!current.getLanguage().equals(Locale.ITALIAN.getLanguage())&&
				!current.getLanguage().equals(Locale.FRENCH.getLanguage())){
			current=Locale.ENGLISH;
		}
		
		fields = R.raw.class.getFields();
		files=new ArrayList<String>();
		// Position 0 is always text to speech, so raw field k sits at position k+1; for example,
		// fields[2] is shown at position 3.
		files.add("text_to_speech");
		this.resourceName=soundResourceStringMode?notification.getSoundStringResource():"text_to_speech";
		index=0;
		for(int count=0; count < fields.length; count++)
		{
			files.add(fields[count].getName());
		}
		// Recorded names come after all raw names, so their positions start at fields.length + 1.
		if(recList!=null&&recList.size()>0)
		{
			for(int i=0;i<recList.size();i++)
			{
				files.add(recList.get(i));
			}
		}
		cs=files.toArray(new CharSequence[files.size()]);
		if(soundResourceStringMode){
			// Compares the stored name against every entry, so if a name appears twice the later
			// position wins.
			for(int count=0; count < files.size(); count++){
				if(files.get(count).equals(notification.getSoundStringResource()))
					this.index=displacement+count;
			}	
		}else{
			// match the stored raw resource id against the R.raw fields
			for(int count=0; count < fields.length; count++)
			{
			
				// R.raw fields are static ints, so getInt ignores the instance it is given. A
				// failure on one field is printed and the scan goes on. If no id matches, index
				// stays 0 and resourceName stays "text_to_speech".
				try {
					// The index set here is the list position, which is one higher than the field
					// position because of the text to speech entry.
					if(fields[count].getInt(R.raw.class.newInstance())==notification.getSoundResource()){
						this.index=displacement+count+1;
						this.resourceName=fields[count].getName();
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				}
			}			
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Stops preview playback on every dismissal, including cancel.
		AudioPlayer.getInstance(context).stop();
	}




	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());

		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.VERTICAL);

		final SeekBar seekBar = new SeekBar(context);
		Log.d("sound", "get-----------"+volume);
		// The stored volume goes straight into the seek bar, so it must use the bar's scale (0 to
		// 100 by default).
		seekBar.setProgress(volume);
		TextView text = new TextView(context);
		text.setText(R.string.volume);
		text.setPadding(10, 10, 10, 10);
		text.setTextColor(context.getResources().getColor(R.color.blue_light));

		linear.addView(text);
		linear.addView(seekBar);

		builder.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setTitle(R.string.notification_sound_select);
		builder.setCustomView(linear);
		builder.setSingleChoiceItems(cs, index, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Remembered until OK; resourceName is what OK stores or resolves.
				index=which-displacement;
				resourceName=files.get(which);
				AudioPlayer.getInstance(context).stop();
				try{
					// Text to speech speaks the localized rule_triggered text with the rule name.
					// Any other choice plays fields[index - 1], undoing the +1 shift, so position
					// 3 plays fields[2]. Any exception is only logged.
					if(files.get(which).equals("text_to_speech")){
			
						
						String toFormat=LanguageUtilities.getLocalString(current, R.string.rule_triggered);
						String plainTxt=String.format(toFormat, rule.getName());
						Log.d("sound",plainTxt);
						AudioPlayer.getInstance(context).text2speech(plainTxt,current);
					}
					else 
						AudioPlayer.getInstance(context).play(fields[index-1].getInt(R.raw.class.newInstance()));

				}catch(Exception e){Log.e("sound","crash on AudioPlayer.getInstance().play()!"+e.getMessage());}
			}
		})
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {		
				// Volume is read only here, so moving the bar and then cancelling leaves the
				// notification unchanged.
				volume=seekBar.getProgress();				
				notification.setSoundVolume(volume);
			
				if(soundResourceStringMode){
					notification.setSoundStringResource(resourceName);  
					Log.d("sound","ok, vol="+volume+"resourseName="+resourceName);
				}
				else{
				// Turns the chosen name back into a raw id; getIdentifier returns 0 when no raw
				// resource has that name.
				int resid=getResources().getIdentifier(resourceName, "raw", context.getPackageName());
				
					
						notification.setSoundResource(resid);
						Log.d("sound","ok, vol="+volume+"resourseId="+resid);
				
				}
				String s=current.getLanguage();
				Log.d("sound",s);
				// Stores the language that was actually used for speech, so it is always "en",
				// "it" or "fr".
				notification.setSoundLocale(current.getLanguage());
			}

		});

		return builder.create();			
	}
}
