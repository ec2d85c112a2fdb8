/*
 * Dialog-styled activity that lets the user pick a thermostat set-point mode and, for the manual
 * and max modes, a temperature and a duration, then returns the choice as capability JSON in the
 * result intent. onCreate parses the device JSON from the intent and reads the current mode,
 * temperature and stored away, frost-guard and program values from its status array into mostly
 * static fields. It then inflates the layout and preselects the current mode. Each set...Mode
 * method updates the views and selectedMode; manual and max also load their category's value
 * ranges into nValues and call manageDuration to set up the duration slider. OK and back both open
 * a confirmation dialog, and only OK with a selected mode reaches sendCommand, which sets the
 * result and finishes.
 */
package com.valnofen.lytmobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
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

/**
 * RESULT_OK with the CAP, EXTRA_INFO and DEVICE extras is set only in sendCommand; any other exit
 * finishes without setting a result.
 */
public class NetatmoThermostatDialogActivity extends Activity implements OnClickListener {

    /**
     * Intent keys: the caller supplies DEVICE as a device JSON string and EXTRA_INFO; CAP carries
     * the built capability back, and EXTRA_INFO and DEVICE are returned unchanged.
     */
    public static final String EXTRA_INFO = "extra_info";
    public static final String DEVICE = "device";
    public static final String CAP = "capability";

    private String extraInfo;
    /**
     * Manual set-point temperature sent by sendCommand; the manual branch of onCreate,
     * incrementTemp and decrementTemp write it.
     */
    private double mValue;
    /**
     * Duration in minutes: manageDuration's starting value, then min + progress * step from the
     * slider.
     */
    private static double mValue1; // final duration
    /**
     * step and min are shared by the temperature and duration logic: incrementTemp and
     * decrementTemp load the temperature step and lower bound, while manageDuration overwrites
     * both with the duration range from nValues entry 1.
     */
    double step;
    double min;
    private static String programMode;
    private static String mMode;
    private ImageView awayIcon;
    private ImageView fgIcon;
    private ImageView awaySwitch;
    private ImageView frostGardSwitch;
    private ImageView iconMode;
    private TextView untilText;
    private TextView temperatureText;
    private TextView programmingModeText;
    private SeekBar untilSeekBar;
    Button ok_btn;
    Button cancel_btn;
    /**
     * End time in epoch seconds: manageDuration shows the remaining minutes while it lies in the
     * future, and moving the slider rewrites it.
     */
    private static double initialDuration;
    private String selectedCatLabel = null;
    /**
     * Defaults read from the device status in onCreate; being static, a value missing from a later
     * device's status keeps whatever an earlier dialog stored.
     */
    private static String defaultProgramName;
    private static String defaultProgramDuration;
    private static String defaultProgram;
    private static double programDuration;
    private static String defaultAway;
    private static String defaultHg;
    /**
     * TAG_SET_N_VALUES_ARRAY of the category chosen by setManualMode or setMaxMode; entry 0 holds
     * the temperature step and range, entry 1 the duration step and range.
     */
    private JSONArray nValues = new JSONArray();
    /**
     * Whether the away or frost-guard switch is shown on; at most one is true at a time, and
     * setSwitchOff clears both.
     */
    private Boolean awaySwitchState = false;
    private Boolean frostGardSwitchState = false;
    /**
     * Temperature being edited, parsed from the status in onCreate and later from temperatureText.
     */
    protected static  double tempProg;
    /**
     * Mode that confirming OK would send; while it is null, confirming just finishes.
     */
    ThermostatModule.SetPointMode selectedMode = null;
    private ImageView plusButton;
    private ImageView minusButton;
    private ImageView offButton;
    private ImageView maxButton;
    private ImageView programButton;
    /**
     * Set by the long-press listeners and cleared on ACTION_UP; RepetitiveUpdater keeps repeating
     * only while one of them is true.
     */
    boolean autoIncrement = false;
    boolean autoDecrement = false;
    protected double tempRange;
    AlertDialog mAlertDialog;
    /**
     * Milliseconds between repeated steps while a plus or minus button is held.
     */
    final long REPEAT_DELAY = 150;
    /**
     * Built with the activity, so it uses the main thread's looper and the repeated steps can
     * update views.
     */
    Handler repeatUpdateHandler = new Handler();
    private static String mDialogTitle = "";
    /**
     * Capability list entries of the device's first output capability; setManualMode and
     * setMaxMode search them by TAG_LABEL.
     */
    private static JSONArray capabilityList = new JSONArray();
    private static LYT_CapabilityObj mCapability;
    private static ArrayList<String> labelList = new ArrayList<>();
    /**
     * Last category matched by TAG_LABEL; being static, a failed search reuses the previous match,
     * and when there is none the empty object makes the nValues lookup throw a JSONException,
     * which is printed.
     */
    private static JSONObject selectedCategory = new JSONObject();
    /**
     * Which button opened the confirmation dialog, OK or -1 for back; the dialog's positive button
     * reads it.
     */
    private static int CLICK = -1;

    private static final int OK = 0;

    /**
     * Loads the device state before inflating the layout so the views can be filled from the
     * parsed fields; a JSONException while parsing abandons the rest of the loading, but the
     * layout is still set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        String device = i.getStringExtra(DEVICE);
        extraInfo = i.getStringExtra( EXTRA_INFO );
        try {
            // The device arrives as a JSON string extra; only its first output capability is used.
            LYT_ExternalModuleDevice dev = new LYT_ExternalModuleDevice(new JSONObject(device));
            mDialogTitle = getString(R.string.modes);
            setTitle(mDialogTitle);
            final String tag_value_name;

            mCapability = dev.getCapabilities().getCapabilitiesOutputatpos(0);
            tag_value_name = mCapability.geteValueName().name;
            capabilityList = dev.getCapabilities().getCapabilitiesOutputatpos(0).getCapabilityListValues();
            labelList = LYT_CapabilityObj.getCategoryLabelsFromJSONArray(capabilityList);
            // Each status tag is found the same way: the first entry with a non-null value for the
            // tag wins, and entries that fail to parse are skipped.
            JSONArray liststates = dev.getjArrayStatus();
            String value = null;
            // This block encloses all the tag lookups below, so without a status array no mode,
            // duration or default values are loaded.
            if (liststates  != null) {
            for(int j=0;j<liststates.length();++j) {
                try {
                    if (!liststates.getJSONObject(j).isNull(tag_value_name)) {
                        value = liststates.getJSONObject(j).getString(tag_value_name);
                        break;
                    }
                } catch (JSONException ignore) {
                }
            }
            // A list-type status value has the form mode:temperature; for example a mode name, a
            // colon and 21.5 sets mMode to that name and tempProg to 21.5.
            if( value != null ) {
                if(mCapability.getCapabilityType().equals(LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST)) {
                    String[] choice = value.split(":");
                    tempProg = Double.valueOf(choice[1]);
                    mMode = choice[0];

                }
            }
                // TAG_REGISTER is read per mode: in program mode it goes to programDuration and
                // TAG_MODE is read too, otherwise it becomes the end time manageDuration uses;
                // with no register the end time is 0, which is always in the past.
                String tag_value_name1 = "TAG_REGISTER";
                value = null;
                for(int j=0;j<liststates.length();++j) {
                    try {
                        if (!liststates.getJSONObject(j).isNull(tag_value_name1)) {
                            value = liststates.getJSONObject(j).getString(tag_value_name1);
                            break;
                        }
                    } catch (JSONException ignore) {
                    }
                }
                if( value != null) {
                    if (ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.program).equals(mMode))
                    {
                        programDuration = Double.valueOf(value);
                        initialDuration = 0;
                        tag_value_name1 = "TAG_MODE";
                        value = null;
                        for (int j = 0; j < liststates.length(); ++j) {
                            try {
                                if (!liststates.getJSONObject(j).isNull(tag_value_name1)) {
                                    value = liststates.getJSONObject(j).getString(tag_value_name1);
                                    break;
                                }
                            } catch (JSONException ignore) {
                            }
                        }
                        if (value != null)
                            programMode = value;
                    }
                    else
                        initialDuration = Double.valueOf(value);
                }
                else
                    initialDuration = 0;

                tag_value_name1 = "hg_temp";
                value = null;
                for(int j=0;j<liststates.length();++j) {
                    try {
                        if (!liststates.getJSONObject(j).isNull(tag_value_name1)) {
                            value = liststates.getJSONObject(j).getString(tag_value_name1);
                            break;
                        }
                    } catch (JSONException ignore) {
                    }
                }
                // The away, frost-guard and program temperatures pass through Double and back to
                // String, so "19" is shown as "19.0"; a non-numeric value throws
                // NumberFormatException, which propagates because only JSONException is caught
                // here.
                if( value != null)
                    defaultHg = String.valueOf(Double.valueOf(value));

                tag_value_name1 = "away_temp";
                value = null;
                for(int j=0;j<liststates.length();++j) {
                    try {
                        if (!liststates.getJSONObject(j).isNull(tag_value_name1)) {
                            value = liststates.getJSONObject(j).getString(tag_value_name1);
                            break;
                        }
                    } catch (JSONException ignore) {
                    }
                }
                if( value != null)
                    defaultAway = String.valueOf(Double.valueOf(value));

                tag_value_name1 = "program_temp";
                value = null;
                for(int j=0;j<liststates.length();++j) {
                    try {
                        if (!liststates.getJSONObject(j).isNull(tag_value_name1)) {
                            value = liststates.getJSONObject(j).getString(tag_value_name1);
                            break;
                        }
                    } catch (JSONException ignore) {
                    }
                }
                if( value != null)
                    defaultProgram = String.valueOf(Double.valueOf(value));

                // Kept as a string; setProgramMode converts it to a time as epoch milliseconds.
                tag_value_name1 = "program_duration";
                value = null;
                for(int j=0;j<liststates.length();++j) {
                    try {
                        if (!liststates.getJSONObject(j).isNull(tag_value_name1)) {
                            value = liststates.getJSONObject(j).getString(tag_value_name1);
                            break;
                        }
                    } catch (JSONException ignore) {
                    }
                }
                if( value != null)
                    defaultProgramDuration = value;

                tag_value_name1 = "program_name";
                value = null;
                for(int j=0;j<liststates.length();++j) {
                    try {
                        if (!liststates.getJSONObject(j).isNull(tag_value_name1)) {
                            value = liststates.getJSONObject(j).getString(tag_value_name1);
                            break;
                        }
                    } catch (JSONException ignore) {
                    }
                }
                if( value != null)
                    defaultProgramName = value;
                }
        } catch (JSONException ignore) {}
        // Views exist only after the layout is set, so none of the loading above may touch them.
        setContentView(R.layout.lyt_netatmo_expendable_view);

        ok_btn = (Button) findViewById(R.id.ok_button);
        cancel_btn = (Button) findViewById(R.id.back_button);
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);

        awaySwitch = (ImageView) findViewById(R.id.away_switch);
        frostGardSwitch = (ImageView) findViewById(R.id.fg_switch);
        minusButton = (ImageView) findViewById(R.id.minus_view);
        plusButton = (ImageView) findViewById(R.id.plus_view);
        offButton = (ImageView) findViewById(R.id.off_view);
        maxButton = (ImageView) findViewById(R.id.max_view);
        awayIcon = (ImageView) findViewById(R.id.away_icon);
        awayIcon.setVisibility(View.VISIBLE);
        fgIcon = (ImageView) findViewById(R.id.fg_icon);
        fgIcon.setVisibility(View.VISIBLE);
        programButton = (ImageView) findViewById(R.id.timing_view);
        iconMode = (ImageView) findViewById(R.id.mode_icon);
        untilText = (TextView) findViewById(R.id.until_textView);
        temperatureText = (TextView) findViewById(R.id.temp_textView);
        programmingModeText = (TextView) findViewById(R.id.mode_textView);
        untilSeekBar = (SeekBar) findViewById(R.id.until_seek_bar);

        // From here temperatureText is the working temperature: the mode methods write it, and
        // incrementTemp, decrementTemp and the manual branch below read back the number before the
        // degree sign.
        temperatureText.setText(tempProg + "°C");
        LYT_Utilities.applyAlytOpen24DisplaySt(temperatureText,this);
        programmingModeText.setText(mMode);
        if (mMode == null) {
            // No mode is known, so nothing is preselected.
        } else if (mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.away))){
            setAwayMode();
        } else if (mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.hg))){
            setFrostGuardMode();
        } else if (mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.manual))) {
            // Parses the text just written, e.g. "21.5°C" gives 21.5, so mValue starts at the
            // current set point.
            String[] tag_model_split = temperatureText.getText().toString().split("°");
            mValue = Double.valueOf(tag_model_split[0]);
            setManualMode();
        } else if (mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.program))) {
            setProgramMode();
        } else if (mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.max))) {
            setMaxMode();
        } else if (mMode.equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.off))) {
            setOffMode();
        }

        // Both switches toggle: turning one on selects its mode and turns the other off, and
        // turning it off falls back to program mode.
        awaySwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (awaySwitchState){
                    awaySwitchState = false;
                    awaySwitch.setImageResource(R.drawable.netatmo_switch_off);
                    setProgramMode();

                } else {
                    setAwayMode();
                }
            }
        });

        frostGardSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frostGardSwitchState) {
                    frostGardSwitchState = false;
                    frostGardSwitch.setImageResource(R.drawable.netatmo_switch_off);
                    setProgramMode();

                } else {
                    setFrostGuardMode();
                }
            }
        });

        offButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOffMode();
            }
        });

        maxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMaxMode();
            }
        });
        programButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setProgramMode();
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementTemp();
            }
        });
        // A long press starts repetition by posting a RepetitiveUpdater, which reposts itself
        // every REPEAT_DELAY while autoIncrement stays true.
        plusButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                autoIncrement = true;
                repeatUpdateHandler.post(new RepetitiveUpdater(NetatmoThermostatDialogActivity.this));
                return false;
            }
        });
        // Clears autoIncrement when the finger lifts, so the repetition stops at its next run;
        // returning false leaves the button's own click and long-click handling in place.
        plusButton.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == android.view.MotionEvent.ACTION_UP
                        && autoIncrement ){
                    autoIncrement = false;
                }
                return false;
            }
        });
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementTemp();
            }
        });
        minusButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                autoDecrement = true;
                repeatUpdateHandler.post(new RepetitiveUpdater(NetatmoThermostatDialogActivity.this));
                return false;
            }
        });

        // Same release handling for the decrement repetition.
        minusButton.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == android.view.MotionEvent.ACTION_UP
                        && autoDecrement ){
                    autoDecrement = false;
                }
                return false;
            }
        });
    }

    /**
     * Confirms both OK and back: the positive button sends the command only when OK was pressed
     * and a mode is selected, and otherwise just finishes, while the negative button only
     * dismisses and leaves the activity open.
     */
    protected void closeFragment() {

        FlavorDialogBuilder builder = new FlavorDialogBuilder(this);
        builder.setMessage(R.string.are_you_sure)
                .setTitle(R.string.save );


        builder.setTitleColor(FlavorsGlobalValues.DialogColor)
                .setDividerColor(FlavorsGlobalValues.DialogColor);


        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(CLICK == OK){
                    if(selectedMode != null) {
                        sendCommand();
                    }else {
                        finish();
                    }

                }
                else finish();
            }
        });


        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Off shows no temperature and no duration; the text "OFF" is read as 0 by incrementTemp and
     * decrementTemp.
     */
    private void setOffMode() {
        setSwitchOff();
        untilSeekBar.setVisibility(View.GONE);
        iconMode.setVisibility(View.VISIBLE);
        iconMode.setImageResource(R.drawable.netatmo_off_mode);
        untilText.setText("");
        temperatureText.setText("OFF");
        programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.off));
        selectedMode = ThermostatModule.SetPointMode.off;
    }

    /**
     * Shows both switches off and clears their states; off, max, program and manual modes all
     * start with this.
     */
    private void setSwitchOff() {
        awaySwitchState = false;
        frostGardSwitchState = false;
        awaySwitch.setImageResource(R.drawable.netatmo_switch_off);
        frostGardSwitch.setImageResource(R.drawable.netatmo_switch_off);
    }

    /**
     * Max sends a duration only, so it loads the max category and sets up the slider; the text
     * "MAX" blocks incrementTemp and makes decrementTemp start one step above 30.
     */
    private void setMaxMode() {
        setSwitchOff();
        untilSeekBar.setVisibility(View.VISIBLE);
        iconMode.setVisibility(View.INVISIBLE);
        temperatureText.setText("MAX");
        programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.max));
        selectedMode = ThermostatModule.SetPointMode.max;

        try {
            // Finds the list entry whose TAG_LABEL equals the max mode name; entries without a
            // label are skipped.
            for (int i = 0; i < capabilityList.length(); i++) {
                try {
                    if (capabilityList.getJSONObject(i).getString("TAG_LABEL").equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.max))) {
                        selectedCategory = capabilityList.getJSONObject(i);
                        break;
                    }
                } catch (JSONException ignore) {}
            }
            nValues = selectedCategory
                    .getJSONObject("TAG_CATEGORY")
                    .getJSONArray("TAG_SET_N_VALUES_ARRAY");
            manageDuration();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Program mode hides the slider and shows the stored program temperature, plus the program
     * name and end time when that end time is known; sendCommand sends only the mode for it.
     */
    protected void setProgramMode() {
        setSwitchOff();
        untilSeekBar.setVisibility(View.GONE);
        iconMode.setVisibility(View.VISIBLE);
        iconMode.setImageResource(R.drawable.netatmo_time_small);
        temperatureText.setText(defaultProgram + "°C");
        programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.program));
        selectedMode = ThermostatModule.SetPointMode.program;
        // The calendar uses the default time zone; the locale only sets calendar conventions.
        Calendar c = GregorianCalendar.getInstance(Locale.ITALY);
        // defaultProgramDuration must hold epoch milliseconds. If it is not numeric, this throws.
        // If it is null, no end time is shown.
        if (defaultProgramDuration == null) {
            untilText.setText("");
            return;
        }
        c.setTime(new Date(Long.valueOf(defaultProgramDuration)));
        String hour ;
        String minute;
        // Hours and minutes below 10 get a leading zero, e.g. 9:05 becomes 09:05.
        if (c.get(Calendar.HOUR_OF_DAY) < 10){
            hour = "0" + String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        } else {
            hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        }
        if (c.get(Calendar.MINUTE) < 10){
            minute = "0" + String.valueOf(c.get(Calendar.MINUTE));
        } else {
            minute = String.valueOf(c.get(Calendar.MINUTE));
        }
        untilText.setText(defaultProgramName +" "+ getString(R.string.until) + " " +hour +":" + minute);
    }

    /**
     * Does not change temperatureText, so callers write the temperature first; it selects the
     * manual category by label and sets up the duration slider, since manual mode sends both a
     * temperature and a duration.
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
            for (int i = 0; i < capabilityList.length(); i++) {
                try {
                    if (capabilityList.getJSONObject(i).getString("TAG_LABEL").equals(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.manual))) {
                        selectedCategory = capabilityList.getJSONObject(i);
                        break;
                    }
                } catch (JSONException ignore) {}
            }
            nValues = selectedCategory
                    .getJSONObject("TAG_CATEGORY")
                    .getJSONArray("TAG_SET_N_VALUES_ARRAY");
            manageDuration();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the frost-guard switch on and away off, shows defaultHg and hides the slider;
     * sendCommand sends only the mode name.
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
        temperatureText.setText(defaultHg + "°C");
        programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.hg));
        selectedMode = ThermostatModule.SetPointMode.hg;
    }

    /**
     * Mirror of setFrostGuardMode for away mode, showing defaultAway.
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
        temperatureText.setText(defaultAway + "°C");
        programmingModeText.setText(ThermostatModule.SetPointMode.getName(ThermostatModule.SetPointMode.away));
        selectedMode = ThermostatModule.SetPointMode.away;
    }

    /**
     * Raises the shown temperature by one step and switches to manual mode unless the text is
     * "MAX"; values below min jump to min, 30 stays 30 and higher values drop to 30. E.g. "21.5°C"
     * with step 0.5 becomes 22.0, and "OFF" becomes min.
     */
    public void incrementTemp() {

        JSONObject range;
        // Defaults used when nValues has no temperature entry; a TAG_STEP in entry 0 replaces the
        // step.
        step = 0.5;
        double availableMax = 30;
        // The lower bound comes from the frost-guard temperature. If that temperature was never
        // loaded, min keeps its previous value.
        if (defaultHg != null)
            min = Double.valueOf(defaultHg);
        try {
            range = nValues
                    .getJSONObject(0)
                    .getJSONObject("TAG_RANGE");
            step = nValues.getJSONObject(0).getDouble("TAG_STEP");
            range.getDouble("TAG_MAX");
        } catch (JSONException ignore) {
        }
        if (!temperatureText.getText().toString().equals("MAX")) {
            if (temperatureText.getText().toString().equals("OFF")) {
                tempProg = 0;
            } else {
                String[] value = temperatureText.getText().toString().split("°");
                tempProg = Double.valueOf(value[0]);
            }
            if (tempProg < availableMax && tempProg >= min) {
                tempProg = tempProg + step;
            } else if (tempProg < min) {
                tempProg = min;
            } else if (tempProg > availableMax ){
                tempProg = availableMax;
            }
            temperatureText.setText(tempProg + "°C");
            mValue = tempProg;
            setManualMode();
        }
    }

    /**
     * Lowers the temperature by one step, with 35 as the upper bound unless entry 0 gives TAG_MAX;
     * values above it drop to it. "MAX" counts as 30 plus a step, so the first press lands on 30.
     * With min 7 and step 0.5, "7.5°C" becomes 7.0 and a further press keeps 7.0.
     */
    public void decrementTemp() {
        JSONObject range;
        step = 0.5;
        double max = 35;
        double availableMax = 30;
        if (defaultHg != null)
            min = Double.valueOf(defaultHg);
        try {
            range = nValues
                    .getJSONObject(0)
                    .getJSONObject("TAG_RANGE");
            step = nValues.getJSONObject(0).getDouble("TAG_STEP");
            max = range.getDouble("TAG_MAX");
        } catch (JSONException ignore) {
        }
        if (temperatureText.getText().toString().equals("MAX")) {
            tempProg = availableMax + step;
        } else if (temperatureText.getText().toString().equals("OFF")) {
            tempProg =  0;
        } else {
            String[] value = temperatureText.getText().toString().split("°");
            tempProg = Double.valueOf(value[0]);
        }
        if (tempProg <= max && tempProg > min) {
            tempProg = tempProg - step;
        } else if (tempProg > max){
            tempProg = max ;
        } else if (tempProg != 0 && tempProg < min){
            tempProg = min ;
        }

        // A result of 0, as from "OFF", shows "OFF" again and leaves the selected mode unchanged;
        // any other value switches to manual mode.
        if (tempProg != 0) {
            temperatureText.setText(tempProg + "°C");
            setManualMode();
        } else {
            temperatureText.setText("OFF");
        }

        // Written in every case, so after "OFF" mValue is 0.
        mValue = tempProg;
    }

    /**
     * Sets up the duration slider from nValues entry 1 and shows the end time as until HH:MM; the
     * start is 180 minutes unless initialDuration is in the future, e.g. an end 5400 seconds away
     * gives 90. A JSONException leaves the slider and text as they were, since every lookup comes
     * before the view updates.
     */
    protected void manageDuration() {
        // Epoch seconds, the same unit as initialDuration.
        long time = System.currentTimeMillis()/1000;
        int value = 180;
        try {
            double finalTime;
            if (initialDuration > time){
                finalTime = initialDuration;
                value = (int) ((finalTime - time) / 60);
            }
            JSONObject range = null;
            range = nValues
                    .getJSONObject(1)
                    .getJSONObject("TAG_RANGE");
            step = nValues.getJSONObject(1).getDouble("TAG_STEP");
            double max = range.getDouble("TAG_MAX");
            min = range.getDouble("TAG_MIN");
            nValues.getJSONObject(1).getString("TAG_VALUE_UNIT");
            // Progress is the duration counted in steps, and the maximum spans (max - min) / step
            // steps, e.g. min 30, max 720 and step 30 give 23.
            untilSeekBar.setProgress((int) ((value ) / step));
            untilSeekBar.setMax((int) ((max - min) / step));
            // mValue1 is in minutes; the end time adds it to now as seconds and is turned into
            // milliseconds for Date.
            mValue1 = (double) value ;
            long t;
            t = (long) (time + mValue1 * 60);
            Calendar c = GregorianCalendar.getInstance(Locale.ITALY);
            c.setTime(new Date(t * 1000));
            String hour ;
            String minute;
            if (c.get(Calendar.HOUR_OF_DAY) < 10){
                hour = "0" + String.valueOf(c.get(Calendar.HOUR_OF_DAY));
            } else {
                hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
            }
            if (c.get(Calendar.MINUTE) < 10){
                minute = "0" + String.valueOf(c.get(Calendar.MINUTE));
            } else {
                minute = String.valueOf(c.get(Calendar.MINUTE));
            }
                        untilText.setText(getString(R.string.until) +" "+ hour +":" + minute);

            // Each change sets the duration to min + progress * step minutes, e.g. min 30, step 30
            // and progress 2 give 90, and stores the new end in initialDuration so a later
            // manageDuration call starts from it; min and step are read when the callback runs,
            // not when it is set.
            untilSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar sk, int progress, boolean arg2) {
                    mValue1 = min + progress * step;
                    long t;
                    long currentMillis = System.currentTimeMillis()/1000;
                    t = (long) (currentMillis + mValue1 * 60);
                    Calendar c = GregorianCalendar.getInstance(Locale.ITALY);
                    c.setTime(new Date(t * 1000));
                    initialDuration = c.getTimeInMillis() / 1000;
                    String hour ;
                    String minute;
                    if (c.get(Calendar.HOUR_OF_DAY) < 10){
                        hour = "0" + String.valueOf(c.get(Calendar.HOUR_OF_DAY));
                    } else {
                        hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
                    }
                    if (c.get(Calendar.MINUTE) < 10){
                        minute = "0" + String.valueOf(c.get(Calendar.MINUTE));
                    } else {
                        minute = String.valueOf(c.get(Calendar.MINUTE));
                    }
                    untilText.setText(getString(R.string.until) +" "+ hour +":" + minute);
                }
            });
        } catch (JSONException e) {
        }
    }


    /**
     * Builds a list-type output capability copying the value name, type and list values of the
     * device's capability, adds the module name and the SET_VALUE action description, and stores
     * one mode string as its values; if building throws IllegalArgumentException or JSONException,
     * no result is set and the activity stays open.
     */
    public void sendCommand() {
        LYT_CapabilityObj selectedCapability = null;
        LYT_CapabilityObj origcapability = mCapability;
        try {
            selectedCapability = new LYT_CapabilityObj( "Output" , LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST);
            selectedCapability.seteValueName(origcapability.geteValueName());
            selectedCapability.seteValueType(origcapability.geteValueType());
            selectedCapability.setCapabilityListValues(origcapability.getCapabilityListValues());
            selectedCapability.setModuleInfo(NetatmoManager.getModuleName());
            selectedCapability.setSimpleDescription(NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.string_id,NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.action_code,NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.toStringCustom(NetatmoEntityObj.LYT_NETATMO_ACTION_TYPE.SET_VALUE.string_id));

            JSONArray capValues;
            // Value formats: manual is mode:temperature-duration, e.g. 21.5 with 90 minutes gives
            // mode:21.5-90.0; max is mode:duration; every other mode is the mode's toString()
            // alone.
            if(selectedMode.equals(ThermostatModule.SetPointMode.manual)) {
                capValues = new JSONArray();
                capValues.put(selectedMode.toString() + ":" + mValue + "-" + mValue1);
            } else if(selectedMode.equals(ThermostatModule.SetPointMode.max)) {
                capValues = new JSONArray();
                capValues.put(selectedMode.toString() + ":" + mValue1);
            } else {
                capValues = new JSONArray();
                capValues.put(selectedMode.toString());
            }
            selectedCapability.setCapabilityValues(capValues);

            // The result reuses the launching intent, adding the capability JSON and passing
            // EXTRA_INFO and the device string back unchanged.
            setResult(RESULT_OK, getIntent()
                    .putExtra(CAP , selectedCapability.ToJsonObject().toString() )
                    .putExtra(EXTRA_INFO,extraInfo)
                    .putExtra( DEVICE, getIntent().getStringExtra(DEVICE)));
            finish();
        } catch (IllegalArgumentException | JSONException ignore) {}

    }
    /**
     * Shows a short toast through the application context.
     */
    void showToastMessage(String message) {
        Toast.makeText(this.getApplicationContext(),message,Toast.LENGTH_SHORT).show();

    }

    /**
     * Records the pressed button in CLICK before opening the confirmation, whose positive button
     * reads it; any other view id does nothing.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ok_button) {
            CLICK = OK;
            closeFragment();

        } else if (i == R.id.back_button) {
            CLICK = -1;
            closeFragment();

        }
    }

}
