/*
 * Shows a thermostat dialog where the user picks a set-point mode (away, frost guard, off, max,
 * program or manual), adjusts a temperature and an end time, and hands the result to a listener.
 * newInstance reads the device's current mode, temperature, presets and end time from its status
 * array into static fields before the dialog exists. onCreateDialog inflates the view, preselects
 * the current mode and wires the buttons. Each mode method updates the shared widgets and
 * selectedMode, and sendCommand encodes selectedMode with mValue and mValue1 into a new
 * capability. Holding plus or minus posts RepetitiveUpdater tasks that keep stepping the
 * temperature.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import it.takeoff.netatmo.com.netatmo_api_android.api.model.NetatmoEntityObj;
import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatModule;
import it.takeoff.netatmo.devices.NetatmoManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetatmoThermostatDialogFragmentV3 extends DialogFragment {

    public static final String FragmentTAG = NetatmoThermostatDialogFragmentV3.class.getSimpleName();
    public static final String ArgumentsTag = "ArgumentsTag";
    /**
     * Static, so the tag and title from the latest newInstance call are shared by every instance
     * of this fragment.
     */
    private static String mDialogTag = "";
    private static String mDialogTitle = "";
    AlertDialog mAlertDialog;
    private ImageView minusButton;
    private ImageView plusButton;
    private ImageView awayIcon;
    private ImageView fgIcon;
    private ImageView awaySwitch;
    private ImageView frostGardSwitch;
    private ImageView offButton;
    private ImageView maxButton;
    private ImageView programButton;
    private ImageView iconMode;
    private TextView untilText;
    private TextView temperatureText;
    private TextView programmingModeText;
    
    /**
     * Static state written by newInstance and read by onCreateDialog and the mode methods, so
     * newInstance must run before the dialog is created.
     */
    private static LYT_CapabilityObj mCapability;
    /**
     * Receives the built capability in sendCommand; when it is null, sendCommand does nothing and
     * the dialog is not dismissed by it.
     */
    private static NestThermostatDialogFragmentV2.OnTemperatureSettingfinishListener mListener;
    /**
     * Categories of the capability, each holding a TAG_LABEL and a TAG_CATEGORY; setMaxMode and
     * setManualMode search them by label.
     */
    private static JSONArray capabilityList = new JSONArray();
    private static ArrayList<String> labelList = new ArrayList<String>();
    private String selectedCatLabel = null;
    /**
     * Category matched by the latest label search; it keeps its earlier value when no label
     * matches.
     */
    private static JSONObject selectedCategory = new JSONObject();
    /**
     * Temperature sent with manual mode; set from tempProg when the dialog is built and after
     * every plus or minus step.
     */
    private double mValue;
    /**
     * End time in epoch seconds used to preset the duration seek bar; zero means none, and the
     * seek bar listener rewrites it on every move.
     */
    private static double initialDuration;
    private static double programDuration;
    private static String programMode;
    /**
     * Duration in minutes from now, sent after the mode for manual and max.
     */
    private static double mValue1;
    private SeekBar untilSeekBar;
    /**
     * TAG_SET_N_VALUES_ARRAY of the selected category: entry 0 gives the temperature range and
     * step, entry 1 the duration range and step.
     */
    private JSONArray nValues= new JSONArray();
    /**
     * Shared by the temperature and duration controls: incrementTemp and decrementTemp set them
     * for temperature, then manageDuration overwrites them with the duration range that the seek
     * bar listener reads.
     */
    double min;
    double step;
    private static final int OK =0; 
    /**
     * Last dialog button pressed: OK after the positive button, -1 after back; closeFragment sends
     * only when it equals OK.
     */
    private static int CLICK = -1;
    private Activity mContext;
    /**
     * Mode name taken from the part before the colon of the state value; stays as set by an
     * earlier call when no value is found.
     */
    private static String mMode;
    private Boolean awaySwitchState = false;
    private Boolean frostGardSwitchState = false;
    /**
     * Preset temperatures and the program name and end time, kept as text and shown directly; a
     * key missing from the status leaves the value from any earlier call.
     */
    private static String defaultHg, defaultAway, defaultProgram, defaultProgramName, defaultProgramDuration;
    /**
     * Current temperature; parsed from the state value at creation, then re-parsed from the
     * displayed text on every step.
     */
    protected static double tempProg;
    protected double tempRange;
    /**
     * Mode that sendCommand encodes; set by every mode method, and unset until one of them runs.
     */
    ThermostatModule.SetPointMode selectedMode;
    
    /**
     * Flags read by RepetitiveUpdater; set by a long press and cleared on ACTION_UP.
     */
    boolean autoIncrement = false;
    boolean autoDecrement = false;
    final long REPEAT_DELAY = 150;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * repeated steps run on that thread.
     */
    Handler repeatUpdateHandler = new Handler() ;
    
    
    /**
     * Loads the device state into the static fields. Capability 0 supplies the value name and the
     * category list, and dev must be an LYT_ExternalModuleDevice because its status array is read
     * through a cast. Each key is found by scanning the status objects for the first one where it
     * is present and not null; entries that throw JSONException are skipped.
     */
    public static NetatmoThermostatDialogFragmentV3 newInstance(String dialogTitle, String dialogTag, LYT_EntitySuperObj dev, NestThermostatDialogFragmentV2.OnTemperatureSettingfinishListener listener) {
    	NetatmoThermostatDialogFragmentV3 fragmentInstance = new NetatmoThermostatDialogFragmentV3();
    	mDialogTag = dialogTag;
    	mDialogTitle = dialogTitle;
    	mCapability = dev.getCapabilities().getCapabilitiesOutputatpos(0);
    	String tag_value_name = mCapability.geteValueName().name;
    	mListener = listener;
    	capabilityList = dev.getCapabilities().getCapabilitiesOutputatpos(0).getCapabilityListValues();
    	labelList = LYT_CapabilityObj.getCategoryLabelsFromJSONArray(capabilityList);
    	JSONArray liststates = ( (LYT_ExternalModuleDevice) dev).getjArrayStatus();
    	if(liststates!= null){
	    	int i;
	    	String value = null;
	    	for(i =0; i<liststates.length();i++){
	    		try {
	    			// The first entry that holds a non-null value wins, which is why the loop
	    			// breaks.
	    			if(!liststates.getJSONObject(i).isNull(tag_value_name)){
	    				value = liststates.getJSONObject(i).getString(tag_value_name);
	    				break;
	    			}
	    		} 
	    		catch (JSONException exceptionmanaged) {
 
				}
	    	}
	    	if(value!= null){
	    		// The value must have a number after a colon; for example "X:21.5" gives mode "X"
	    		// and 21.5, while a value without a colon makes choice[1] throw.
	    		if(mCapability.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST)){
                    // state value has the form "mode:temperature"
                    String[] choice = value.split(":");
                    tempProg = Double.valueOf(choice[1]);
                    mMode = choice[0];
	    		}
	    	}
	    	value = null;
	    	for(i =0; i<liststates.length();i++){
	    		try {
	    			if(!liststates.getJSONObject(i).isNull("TAG_REGISTER")){
	    				value = liststates.getJSONObject(i).getString("TAG_REGISTER");
	    				break;
	    			}
	    		} 
	    		catch (JSONException exceptionmanaged) {

				}
	    	}
	    	// In program mode TAG_REGISTER becomes programDuration; in any other mode, or with no
	    	// mode known, it becomes initialDuration.
	    	if(value!= null){
	    		if(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.program).equals(mMode)){
	    			programDuration = Double.valueOf(value);
	    			initialDuration = 0;
		    		value = null;
		    		for(i =0; i<liststates.length();i++){
			    		try {
			    			// The TAG_MODE entry is read only when the mode is program and is
			    			// stored as programMode.
			    			if(!liststates.getJSONObject(i).isNull("TAG_MODE")){
			    				value = liststates.getJSONObject(i).getString("TAG_MODE");
			    				break;
			    			}
			    		} 
			    		catch (JSONException exceptionmanaged) {

						}
			    	}
		    		if(value!= null){
		    			programMode = value;
		    		}
	    		}
		    	else initialDuration = Double.valueOf(value);
	    		
	    	}
	    	else initialDuration =0;
	    	value = null;
	    	for(i =0; i<liststates.length();i++){
	    		try {
	    			if(!liststates.getJSONObject(i).isNull("hg_temp")){
	    				value = liststates.getJSONObject(i).getString("hg_temp");
	    				break;
	    			}
	    		} 
	    		catch (JSONException exceptionmanaged) {

				}
	    	}
	    	if(value!= null){
	    		// Parsing and re-printing normalises the number, so "7" is stored as "7.0"; text
	    		// that is not a number throws NumberFormatException.
	    		defaultHg = String.valueOf(Double.valueOf(value));
	    	}
	    	value = null;
	    	for(i =0; i<liststates.length();i++){
	    		try {
	    			if(!liststates.getJSONObject(i).isNull("away_temp")){
	    				value = liststates.getJSONObject(i).getString("away_temp");
	    				break;

	    			} 
	    		}
	    		catch (JSONException exceptionmanaged) {
		    	}
	    	}
	    	if(value!= null){
	    		defaultAway = String.valueOf(Double.valueOf(value));
	    	}
	    	value = null;
	    	for(i =0; i<liststates.length();i++){
	    		try {
	    			if(!liststates.getJSONObject(i).isNull("program_temp")){
	    				value = liststates.getJSONObject(i).getString("program_temp");
	    				break;
	    			}
	    		} 
	    		catch (JSONException exceptionmanaged) {

				}
	    	}
	    	if(value!= null){
	    		defaultProgram = String.valueOf(Double.valueOf(value));
	    	}
	    	value = null;
	    	for(i =0; i<liststates.length();i++){
	    		try {
	    			if(!liststates.getJSONObject(i).isNull("program_duration")){
	    				value = liststates.getJSONObject(i).getString("program_duration");
	    				break;
	    			}
	    		} 
	    		catch (JSONException exceptionmanaged) {

				}
	    	}
	    	if(value!= null){
	    		// Kept as raw text; setProgramMode later parses it as epoch milliseconds.
	    		defaultProgramDuration = value;
	    	}

	    	value = null;
	    	for(i =0; i<liststates.length();i++){
	    		try {
	    			if(!liststates.getJSONObject(i).isNull("program_name")){
	    				value = liststates.getJSONObject(i).getString("program_name");
	    				break;
	    			}
	    		} 
	    		catch (JSONException exceptionmanaged) {

				}
	    	}
	    	if(value!= null){
	    		defaultProgramName = value;
	    	}
    	}
    	return fragmentInstance;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for closeFragment, which builds its confirmation dialog on this activity.
        mContext = activity;
    }
    
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.lyt_netatmo_expendable_view, null);
        FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle)
      		   .setTitleColor(FlavorsGlobalValues.DialogColor)
               .setDividerColor(FlavorsGlobalValues.DialogColor)
	   		   .setCustomView(view)
	       	   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {	
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	        	   // sendCommand dismisses the dialog itself once the listener has been called.
	        	   CLICK = OK;
	        	   sendCommand();	
	        	   }
	       		})
	       	  .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) { 
	               CLICK = -1;	

	          	}
	      		});
	
		mAlertDialog = builder.create();
		mAlertDialog.setCanceledOnTouchOutside(true);
		
		// The views must be looked up before any mode method runs, because every mode method
		// writes to them.
		awaySwitch = (ImageView) view.findViewById(R.id.away_switch);
		frostGardSwitch = (ImageView) view.findViewById(R.id.fg_switch);
		minusButton = (ImageView) view.findViewById(R.id.minus_view);
		plusButton = (ImageView) view.findViewById(R.id.plus_view);
		offButton = (ImageView) view.findViewById(R.id.off_view);
		maxButton = (ImageView) view.findViewById(R.id.max_view);
		awayIcon = (ImageView) view.findViewById(R.id.away_icon);
		awayIcon.setVisibility(View.VISIBLE);
		fgIcon = (ImageView) view.findViewById(R.id.fg_icon);
		fgIcon.setVisibility(View.VISIBLE);
		programButton = (ImageView) view.findViewById(R.id.timing_view);
		iconMode = (ImageView) view.findViewById(R.id.mode_icon);
		untilText = (TextView) view.findViewById(R.id.until_textView);
		temperatureText = (TextView) view.findViewById(R.id.temp_textView);
		programmingModeText = (TextView) view.findViewById(R.id.mode_textView);
		
		untilSeekBar = (SeekBar) view.findViewById(R.id.until_seek_bar);
		
		// The state temperature is shown first and copied to mValue, so a manual send without any
		// step uses it.
		temperatureText.setText(tempProg + "\ufffdC");
		mValue = tempProg;
        LYT_Utilities.applyAlytOpen24DisplaySt(temperatureText, getActivity());
        programmingModeText.setText(mMode);
		
        // A mode name that matches none of these branches leaves every control as inflated and
        // selectedMode unset.
        if(mMode == null)
        {
        	// No mode is known, so nothing is preselected.
        }
        else if(mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.away)))
        {
        	setAwayMode();
        }
        else if(mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.hg)))
        {
        	setFrostGuardMode();
        }
        else if(mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.manual)))
        {
        	setManualMode();
        }
        else if(mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.program)))
        {
        	setProgramMode();
        }
        else if(mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.max)))
        {
        	setMaxMode();
        }
        else if(mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.off))){
        	setOffMode();
        }
        
        // Turning the away switch on also turns frost guard off in setAwayMode, so at most one
        // switch shows as on; turning it off falls back to program mode.
        awaySwitch.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View clickedView) {
				if(awaySwitchState){
    				awaySwitchState = false;
    				awaySwitch.setImageResource(R.drawable.netatmo_switch_off);
    				setProgramMode();
    			}
    			else{
    				setAwayMode();
    			}
				
			}
		});
        
        
        // Mirrors the away switch: on selects frost guard, off returns to program mode.
        frostGardSwitch.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View clickedView) {
				if(frostGardSwitchState){
    				frostGardSwitchState = false;
    				frostGardSwitch.setImageResource(R.drawable.netatmo_switch_off);
    				setProgramMode();
    			}
    			else{
    				setFrostGuardMode();
    			}
				
			}
		});
        
        offButton.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				setOffMode();	
			}
		});
        
        maxButton.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				setMaxMode();	
			}
		});
        
        
        programButton.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				setProgramMode();
			}
		});

        
        //set temperature +
        plusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				incrementTemp();
			}
		});
        
        
        // Starts the repeat chain; returning false leaves the long press unconsumed, so the
        // release also delivers a normal click.
        plusButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				autoIncrement = true;
				repeatUpdateHandler.post( new RepetitiveUpdater(NetatmoThermostatDialogFragmentV3.this) );
				return false;
			}
		});
        
        plusButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clearing the flag on release makes the next posted RepetitiveUpdater stop;
				// returning false lets click and long-click handling still run.
				if( (event.getAction()==MotionEvent.ACTION_UP) && autoIncrement ){
                    autoIncrement = false;
                }
				return false;
			}
		});
        
        
        //set temperature -
        minusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				decrementTemp();
			}
		});
        
        minusButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				autoDecrement = true;	
				repeatUpdateHandler.post( new RepetitiveUpdater(NetatmoThermostatDialogFragmentV3.this) );
				return false;
			}
		});
     
        minusButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Same as for plus: releasing the button ends the decrement chain.
				 if( (event.getAction()==MotionEvent.ACTION_UP) && autoDecrement ){
	                    autoDecrement = false;
	                }
				return false;
			}
		});
        
        return mAlertDialog;		
	}
    
    /**
     * Asks for confirmation and sends only when the last dialog button was the positive one;
     * cancel does nothing.
     */
    protected void closeFragment() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
           builder.setMessage(R.string.are_you_sure)
                  .setTitle(R.string.save);
           builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   if(CLICK==OK){
                	   sendCommand();
                   }
                   else{
                	   return;
                   }
               }
           });
           builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   //User clicked cancel button
               }
           });
           AlertDialog dialog = builder.create();
           dialog.show();
	
	}
    
    /**
     * Off has no duration, so the seek bar is hidden and the until text cleared; the shown
     * temperature comes from the off set-point.
     */
    private void setOffMode() {
    	setSwitchOff();
		untilSeekBar.setVisibility(View.GONE);
		iconMode.setVisibility(View.VISIBLE);
		iconMode.setImageResource(R.drawable.netatmo_off_mode);
		untilText.setText("");
		temperatureText.setText(ThermostatModule.SetPointMode.getTemp(ThermostatModule.SetPointMode.off) + "\ufffdC");
		programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.off));
		selectedMode = ThermostatModule.SetPointMode.off;
	}
	/**
	 * Resets both switches; called first by every mode method except away and frost guard, which
	 * set the switches themselves.
	 */
	private void setSwitchOff() {
    	awaySwitchState = false;
		frostGardSwitchState = false;
		awaySwitch.setImageResource(R.drawable.netatmo_switch_off);
		frostGardSwitch.setImageResource(R.drawable.netatmo_switch_off);
	}
	/**
	 * Looks up the category labelled with the max mode name, loads its nValues and lets
	 * manageDuration configure the seek bar. If no label matches and selectedCategory has no
	 * TAG_CATEGORY, the JSONException is printed and the seek bar keeps its earlier setup.
	 */
	private void setMaxMode() {
		setSwitchOff();
		untilSeekBar.setVisibility(View.VISIBLE);
		iconMode.setVisibility(View.INVISIBLE);
		temperatureText.setText(ThermostatModule.SetPointMode.getTemp(ThermostatModule.SetPointMode.max) + "\ufffdC");
		programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.max));
		selectedMode = ThermostatModule.SetPointMode.max;
		 try {
			 for(int i=0;i<(capabilityList.length());i++){
		           	try {
						if(capabilityList.getJSONObject(i).getString("TAG_LABEL").equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.max))){
							selectedCategory = capabilityList.getJSONObject(i);
							break;
						}
					} catch (JSONException e) {
					}
		           	
			}
			nValues = selectedCategory.getJSONObject("TAG_CATEGORY").getJSONArray("TAG_SET_N_VALUES_ARRAY");
			manageDuration();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	}
	
	/**
	 * Shows the program preset temperature and the program's end time; the seek bar is visible but
	 * not reconfigured here.
	 */
	protected void setProgramMode() {
		setSwitchOff();
		untilSeekBar.setVisibility(View.VISIBLE);
		iconMode.setVisibility(View.VISIBLE);
		iconMode.setImageResource(R.drawable.netatmo_time_small);
		temperatureText.setText(defaultProgram + "\ufffdC");
		programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.program));
		selectedMode = ThermostatModule.SetPointMode.program;
		// defaultProgramDuration is taken as epoch milliseconds. If it is not numeric, Long.valueOf
		// throws; if it is null, no end time is shown. The time is shown as HH:mm, zero-padded,
		// for example 7:05 becomes "07:05".
		final Calendar c = GregorianCalendar.getInstance(Locale.ITALY);
		if(defaultProgramDuration == null){
			untilText.setText("");
			return;
		}
    	c.setTime(new Date(Long.valueOf(defaultProgramDuration)));
    	String h,m;
    	if(c.get(Calendar.HOUR_OF_DAY)<10){
    		h = "0"+String.valueOf(c.get(Calendar.HOUR_OF_DAY));
    	}
    	else h = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
    	if(c.get(Calendar.MINUTE)<10){
    		m = "0"+String.valueOf(c.get(Calendar.MINUTE));
    	}
    	else m = String.valueOf(c.get(Calendar.MINUTE));
    	// Example: name "P", end 7:05 gives "P " plus the until string plus " 07:05".
    	untilText.setText(defaultProgramName + " " + getString(R.string.until) + " " + h + ":" + m);
	}
	
	/**
	 * Like setMaxMode but leaves the temperature text alone; incrementTemp and decrementTemp call
	 * it after every step, so each press switches to manual and reconfigures the seek bar.
	 */
	protected void setManualMode() {
		setSwitchOff();
		iconMode.setVisibility(View.INVISIBLE);
		untilSeekBar.setVisibility(View.VISIBLE);
		awaySwitch.setImageResource(R.drawable.netatmo_switch_off);
		frostGardSwitch.setImageResource(R.drawable.netatmo_switch_off);
		selectedMode = ThermostatModule.SetPointMode.manual;
		programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.manual));
		 try {
			 for(int i=0;i<(capabilityList.length());i++){
		           	try {
						if(capabilityList.getJSONObject(i).getString("TAG_LABEL").equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.manual))){
							selectedCategory = capabilityList.getJSONObject(i);
							break;
						}
					} catch (JSONException e) {
					}
		           	
			}
			nValues = selectedCategory.getJSONObject("TAG_CATEGORY").getJSONArray("TAG_SET_N_VALUES_ARRAY");
			manageDuration();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

	}   
	
   /**
    * Frost guard has no duration: the seek bar is hidden, the frost-guard switch shown on and away
    * off, and the frost-guard preset displayed.
    */
   private void setFrostGuardMode() {
		awaySwitchState = false;
		frostGardSwitchState = true;
    	awaySwitch.setImageResource(R.drawable.netatmo_switch_off);
    	frostGardSwitch.setImageResource(R.drawable.netatmo_switch_on);
    	untilSeekBar.setVisibility(View.GONE);
    	iconMode.setVisibility(View.VISIBLE);
		iconMode.setImageResource(R.drawable.netatmo_fg_mode);
		untilText.setText("");
		temperatureText.setText(defaultHg + "\ufffdC");
		programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.hg));
		selectedMode = ThermostatModule.SetPointMode.hg;
	}
   
    /**
     * Away has no duration: the seek bar is hidden, the away switch shown on and frost guard off,
     * and the away preset displayed.
     */
    private void setAwayMode() {
    	awaySwitchState = true;
		frostGardSwitchState = false;
    	awaySwitch.setImageResource(R.drawable.netatmo_switch_on);
    	frostGardSwitch.setImageResource(R.drawable.netatmo_switch_off);
    	untilSeekBar.setVisibility(View.GONE);
    	iconMode.setVisibility(View.VISIBLE);
		iconMode.setImageResource(R.drawable.netatmo_away_mode);
		untilText.setText("");
		temperatureText.setText(defaultAway + "\ufffdC");
		programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.away));
		selectedMode = ThermostatModule.SetPointMode.away;
	}

	/**
	 * Raises the shown temperature by one step. Defaults are step 0.5 and max 30, replaced by
	 * TAG_STEP and TAG_MAX from nValues entry 0 when present. The lower bound is the frost-guard
	 * preset, not TAG_RANGE; without it min keeps its last value. Example with min 7, max 30, step
	 * 0.5: 21.0 becomes 21.5, 5.0 becomes 7.0, and 30.0 stays 30.0.
	 */
	public void incrementTemp(){
    	step = 0.5;
    	double max = 30;
    	if(defaultHg != null)
    		min = Double.valueOf(defaultHg);
		JSONObject range;
		try {
			range = nValues.getJSONObject(0).getJSONObject("TAG_RANGE");
			step = nValues.getJSONObject(0).getDouble("TAG_STEP");
	    	max = range.getDouble("TAG_MAX");
		} catch (JSONException e) {
		}
    	// The number before the unit suffix is parsed, so a step starts from whatever is
    	// displayed, for example the away preset after switching to away.
    	tempProg= Double.valueOf(temperatureText.getText().toString().split("\ufffd")[0]);
    	if(tempProg<max && tempProg >= min)tempProg += step;
    	else if(tempProg<min) tempProg=min;
    	else if(tempProg>max)tempProg=max;
    	temperatureText.setText(tempProg + "\ufffdC");
    	mValue = tempProg;
    	// Every step moves the dialog to manual mode, so the new temperature is sent with a
    	// duration.
    	setManualMode();
    }
    
    /**
     * Lowers the shown temperature by one step with the same bounds as incrementTemp. Example with
     * min 7, step 0.5: 7.5 becomes 7.0, 7.0 stays 7.0, and 31.0 with max 30 becomes 30.0.
     */
    public void decrementTemp(){
    	step = 0.5;
    	double max = 30;
    	if(defaultHg != null)
    		min = Double.valueOf(defaultHg);
		JSONObject range;
		try {
			range = nValues.getJSONObject(0).getJSONObject("TAG_RANGE");
			step = nValues.getJSONObject(0).getDouble("TAG_STEP");
	    	max = range.getDouble("TAG_MAX");
		} catch (JSONException e) {
		}
    	tempProg = Double.valueOf(temperatureText.getText().toString().split("\ufffd")[0]);
    	if(tempProg<=max && tempProg > min)tempProg -= step;
    	else if(tempProg>max)tempProg = max;
    	else if(tempProg<min)tempProg = min;
    	temperatureText.setText(tempProg + "\ufffdC");
    	mValue = tempProg;
    	setManualMode();
    }
    

    
    /**
     * Presets the duration seek bar from initialDuration, defaulting to 180 minutes, using the
     * range and step in nValues entry 1, then shows the resulting end time and installs the
     * listener that follows later moves.
     */
    protected void manageDuration() {    
    	long time = System.currentTimeMillis()/1000;
     	int progress=180;
     	
     	// remaining minutes until the stored end time (seconds)
     	if(initialDuration > time){
 	    	// initialDuration is an end time in epoch seconds. For example, an end time 5400 s
 	    	// from now gives 90 minutes. An end time already past keeps the default progress.
 	    	progress= (int)((initialDuration - time)/60);
 	    }
 	      try {
 	    	  JSONObject range = nValues.getJSONObject(1).getJSONObject("TAG_RANGE");
 	          step = nValues.getJSONObject(1).getDouble("TAG_STEP");
 	          double max = range.getDouble("TAG_MAX");
 	          min = range.getDouble("TAG_MIN");
 	          nValues.getJSONObject(1).getString("TAG_VALUE_UNIT");	
 	          // The seek bar position counts steps, so 90 minutes with a step of 15 gives position
 	          // 6.
 	          untilSeekBar.setProgress((int)(progress/step));
 	          untilSeekBar.setMax((int)((max-min)/step));
 	       
     	  // mValue1 holds the preset minutes; the end time is now plus that many minutes,
     	  // converted from seconds to a Date in milliseconds.
     	  mValue1 = progress;
     	  long t = (long) (time + mValue1 * 60);
  		
  		final Calendar c = GregorianCalendar.getInstance(Locale.ITALY);
      	c.setTime(new Date(t*1000));
      	String h,m;
      	if(c.get(Calendar.HOUR_OF_DAY)<10){
      		h = "0"+String.valueOf(c.get(Calendar.HOUR_OF_DAY));
      	}
      	else h = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
      	if(c.get(Calendar.MINUTE)<10){
      		m = "0"+String.valueOf(c.get(Calendar.MINUTE));
      	}
      	else m = String.valueOf(c.get(Calendar.MINUTE));
      	untilText.setText(getString(R.string.until) + " " + h + ":" + m);
      	
      	 
      	// Installed after setProgress, so presetting the position does not trigger it; only later
      	// changes rewrite mValue1 and initialDuration.
      	untilSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {	
           	
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean FromUser) {
					// Position maps back to minutes as min plus position times step; with min 0
					// and step 15, position 4 gives 60 minutes and an end time one hour from now.
					mValue1 = min+progress*step;
		          	long t = (long) (System.currentTimeMillis()/1000 + mValue1 * 60);
		      		
		      		final Calendar c = GregorianCalendar.getInstance(Locale.ITALY);
		          	c.setTime(new Date(t*1000));
		          	// Stored so that a later manageDuration call presets the seek bar to this end
		          	// time.
		          	initialDuration = c.getTimeInMillis()/1000;
		          	String h,m;
		          	if(c.get(Calendar.HOUR_OF_DAY)<10){
		          		h = "0"+String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		          	}
		          	else h = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		          	if(c.get(Calendar.MINUTE)<10){
		          		m = "0"+String.valueOf(c.get(Calendar.MINUTE));
		          	}
		          	else m = String.valueOf(c.get(Calendar.MINUTE));
		          	untilText.setText(getString(R.string.until) + " " + h + ":" + m);
		          		}
	   	  	});
		} catch (JSONException e) {
		}      
    }
	
	/**
	 * Builds a new list capability copying value name, type and list values from the original,
	 * marks it as a SET_VALUE action for the Netatmo module and passes it to the listener.
	 * IllegalArgumentException and JSONException are swallowed, leaving the dialog open.
	 */
	public void sendCommand(){
        if (mListener != null) {
			LYT_CapabilityObj origcapability = mCapability;
			LYT_CapabilityObj selectedCapability = null;
			try {
				selectedCapability = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST);
				selectedCapability.seteValueName(origcapability.geteValueName());
                selectedCapability.seteValueType(origcapability.geteValueType());
                selectedCapability.setCapabilityListValues(origcapability.getCapabilityListValues());
                selectedCapability.setModuleInfo(NetatmoManager.getModuleName());
                selectedCapability
                        .setSimpleDescription(NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.string_id
                        , NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.action_code
                        , NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.toStringCustom((NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.string_id)));
				JSONArray selectedValue = null;
				// Encoding: manual gives mode, colon, temperature, dash, minutes, such as
				// mode:21.5-60.0; max gives mode:minutes; any other mode sends just its name.
				if(selectedMode.equals(ThermostatModule.SetPointMode.manual)){
					 selectedValue = new JSONArray();
					 selectedValue.put(selectedMode.toString() + ":" + mValue + "-" + mValue1);
				}
				else if(selectedMode.equals(ThermostatModule.SetPointMode.max)){
					selectedValue = new JSONArray();
					selectedValue.put(selectedMode.toString() + ":" + mValue1);
				}
				else {
					selectedValue = new JSONArray();
					selectedValue.put(selectedMode.toString());
				}
				selectedCapability.setCapabilityValues(selectedValue);
				mListener.OnTemperatureSettingfinish(selectedCapability, mDialogTag);

				// Dismissed only after the listener has been called, so a failure above keeps the
				// dialog open.
				mAlertDialog.dismiss();
			} 
			catch (IllegalArgumentException e) {
			} 
			catch (JSONException e) {
			}
		}
	}
	
}
