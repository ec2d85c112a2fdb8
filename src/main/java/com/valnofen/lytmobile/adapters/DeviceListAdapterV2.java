/*
 * Builds one list row for each device entity and sends taps on the row back to the host through a
 * callback interface. getView inflates a fresh row, stores its widgets in a new ViewHolder in the
 * mHolder field, hides every control, and then fills the row in a branch chosen by the entity's
 * runtime class and type flags. The small set...Mode helpers change only visibility, and they act
 * on mHolder, so they work only after getView has assigned it for the current row. Every listener
 * stores the row position and passes it back, so the host finds the entity from that position.
 */
package com.valnofen.lytmobile.adapters;

import static com.valnofen.lyt.utilities.LYT_Utilities.applyAlytBoldFuturaLightFont;
import static com.valnofen.lyt.utilities.LYT_Utilities.applyAlytFuturaLightFont;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.ECapabilityName;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueName;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrDeviceType;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

import it.takeoff.netatmo.devices.NetatmoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter over a mutable list of device entities; rows are identified to the host only by their
 * position in that list.
 */
public class DeviceListAdapterV2 extends BaseAdapter {

	/**
	 * Action strings passed to onCameraRegistrationSelection: START_REGISTRATION when a record
	 * button switches from record to stop, STOP_REGISTRATION the other way.
	 */
	final static public String START_REGISTRATION = "start_registration";
	final static public String STOP_REGISTRATION = "stop_registration";

	protected Context mCtx = null;
	protected ArrayList<LYT_EntitySuperObj> mDeviceList = null;
	protected LayoutInflater mInflater;
	/**
	 * Holder of the row that getView is building right now; every mode helper writes into it, and
	 * it is replaced at the start of each getView call.
	 */
	protected ViewHolder mHolder;
	/**
	 * Record or stop drawable id most recently chosen for any camera row, shared by all rows; the
	 * click handlers read the tapped button's own tag, not this field.
	 */
	protected int CamButtonId;
	protected OnDevItemlayoutClickListener mDevItemLayoutClickListener = null;
	/**
	 * Last LED bulb entity rendered with a colour swatch; it is only assigned in this class.
	 */
	protected LYT_ZBDeviceObj changecolorobj;

	/**
	 * Callbacks that receive row positions from the list. Roller shutter commands are 0 for up, 1
	 * for stop and 2 for down, matching the up, stop and down buttons; onSwitchBackground receives
	 * 1 or 2 to select one of the two remote control panels.
	 */
	public interface OnDevItemlayoutClickListener {
		public void OnDevActionClick(int position);

		public void onRollerShutterAction(int position, int command);

		public void onDimmerUpAction(int position);

		public void onDimmerDownAction(int position);

		public void onCameraRegistrationSelection(int position, String action, boolean longMenu);

		public void onClickexpand(int position);

		public void onClickCollapse(int position);

		public void onClickSendIr(String command, int position);

		public void setAnimationfalse(LYT_RemoteControlObj object);

		public void onClickStartActivity(LYT_RemoteControlObj object);

		public void colorPick(int position);

		public void onSwitchBackground(int position, int state);
	}

	/**
	 * Keeps the context, list and listener as given and gets the layout inflater from the context,
	 * so ctx must not be null.
	 */
	public DeviceListAdapterV2(Context ctx, ArrayList<LYT_EntitySuperObj> DeviceList,

	OnDevItemlayoutClickListener TheLinstener) {
		mCtx = ctx;
		mDeviceList = DeviceList;
		mDevItemLayoutClickListener = TheLinstener;
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the new list reference, not a copy, and redraws; later changes to that list show up
	 * on the next redraw.
	 */
	public void setDataSource(ArrayList<LYT_EntitySuperObj> newDevcList) {
		mDeviceList = newDevcList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Throws if the list is null, so a list must be supplied through the constructor or
		// setDataSource before the view asks for rows.
		return mDeviceList.size();
	}

	@Override
	public LYT_EntitySuperObj getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so all callbacks in this adapter identify rows by position
		// instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convert;
		LYT_EntitySuperObj tmpDevObj = mDeviceList.get(position);

		// A fresh row is inflated on every call and convertView is never used, so no widget state
		// from an earlier row carries into this one.
		convert = mInflater.inflate(R.layout.lyt_device_list_item_v4, parent, false);

		// TV remotes use the expandable layout, which contains the panels and "rc" tagged buttons
		// that setIrRemoteControl looks up later.
		if (tmpDevObj instanceof LYT_RemoteControlObj) {
			if (((LYT_RemoteControlObj) tmpDevObj).getDeviceType() == ESendIrDeviceType.DEVICE_TYPE_TV) {
				convert = mInflater.inflate(R.layout.lyt_device_linear_with_expandble, parent, false);
			}
		}

		// riassegno ad ogni riga i componenti grafici contenuti nella view
		// "riutilizzabile" ViewHolder
		mHolder = new ViewHolder();
		mHolder.DevNameSx = (TextView) convert.findViewById(R.id.device_name_sx);
		mHolder.DevName = (TextView) convert.findViewById(R.id.device_name);

		mHolder.DevIcon = (ImageView) convert.findViewById(R.id.device_icon);
		mHolder.DevInfo = (TextView) convert.findViewById(R.id.info_value);
		mHolder.DevInfoLabel = (TextView) convert.findViewById(R.id.info_label);
		mHolder.DevActionLabel = (TextView) convert.findViewById(R.id.action_label);
		mHolder.DevActionValue = (TextView) convert.findViewById(R.id.action_value);
		mHolder.Action = (ImageView) convert.findViewById(R.id.action_button);
		mHolder.Action2 = (ImageView) convert.findViewById(R.id.action_button2);
		mHolder.Action3 = (ImageView) convert.findViewById(R.id.action_button3);
		mHolder.Background = (LinearLayout) convert.findViewById(R.id.background);
		mHolder.StatusArea = (LinearLayout) convert.findViewById(R.id.status_area);
		mHolder.InfoArea = (LinearLayout) convert.findViewById(R.id.info_area);
		mHolder.DynamicArea = (LinearLayout) convert.findViewById(R.id.dynamic_area);
		mHolder.StaticArea = (LinearLayout) convert.findViewById(R.id.static_area);
		mHolder.DevBattery = (ImageView) convert.findViewById(R.id.battery_level);

		// Motor controllers and the four camera types have their own buttons, so only other
		// devices get the whole-area tap that calls OnDevActionClick.
		if ((tmpDevObj.getLYTDeviceType() != LYT_ENTITY_TYPE.MICRO_MOTOR_CONTROLLER)
				&& (tmpDevObj.getLYTDeviceType() != LYT_ENTITY_TYPE.FOSCAM)
				&& (tmpDevObj.getLYTDeviceType() != LYT_ENTITY_TYPE.ONBOARD)
				&& (tmpDevObj.getLYTDeviceType() != LYT_ENTITY_TYPE.DLINK)
				&& (tmpDevObj.getLYTDeviceType() != LYT_ENTITY_TYPE.DROPCAM)) {

			// The anonymous listener stores the position through setpos, which returns the
			// listener itself, so the position is set and the listener is registered in one
			// expression; this pattern recurs for every button below.
			mHolder.DynamicArea.setOnClickListener(new OnClickListener() {
				int mpos = -1;

				public OnClickListener setpos(int pos) {
					mpos = pos;
					return this;
				}

				@Override
				public void onClick(View v) {
					mDevItemLayoutClickListener.OnDevActionClick(mpos);
				}
			}.setpos(position));
		}

		mHolder.DevStatus = (ImageView) convert.findViewById(R.id.device_status);

		// assegno ai componenti grafici i nuovi valori delle proprietà di ogni
		// lyt_device contenuto nella lista
		convert.setTag(mHolder);

		// Starting with the action buttons, labels, info area and status area all hidden means
		// each branch below only has to show what it needs.
		setDynamicAreaOff();
		setStaticModeOff();

		// valorizzo nome device
		if (!(tmpDevObj instanceof LYT_ExternalModuleDevice)) {
			mHolder.DevName.setVisibility(View.VISIBLE);
			mHolder.DevName.setText(tmpDevObj.getDescription());
			mHolder.DevNameSx.setVisibility(View.INVISIBLE);

		}
		mHolder.DevIcon.setImageResource(tmpDevObj.getLYTDeviceType().devIconID);

		// The status icon carries its row position as a tag.
		mHolder.DevStatus.setTag(Integer.valueOf(position));
		mHolder.DevStatus.setBackgroundColor(Color.TRANSPARENT);

		LYT_ENTITY_TYPE devType = tmpDevObj.getLYTDeviceType();

		// in base al tipo di devices riempo l'area dedicate in modo
		// personalizzato
		// inserisco le icone all'interno della Status Area con eventuali tags
		// oppure inserisco informazioni
		if (tmpDevObj instanceof LYT_RSDeviceObj) {
			// Alarm capable types show an alarm icon, crossed when state is 0; on/off types show
			// the switch in the middle action slot. If a type has both, setActionMode runs second
			// and decides the action slots.
			LYT_RSDeviceObj rsobj = (LYT_RSDeviceObj) tmpDevObj;
			if (devType.hasAlarmStatus()) {
				setStatusMode();

				if (rsobj.getState() == 0)
					mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm_x);
				else
					mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm);
			}
			if (devType.hasOnOffStatus()) {
				setActionMode();
				mHolder.Action2.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
				if (rsobj.getState() == 0)
					mHolder.Action2.setImageResource(R.drawable.dev_off);
				else
					mHolder.Action2.setImageResource(R.drawable.dev_on);
			}
		} else if (tmpDevObj instanceof LYT_OnBoardDeviceObj) {
			LYT_OnBoardDeviceObj tmpOBDObj = (LYT_OnBoardDeviceObj) tmpDevObj;

			// The on-board microphone is detected by its exact description text and gets its own
			// icon and a record button.
			if (tmpDevObj.getDescription().equals("Microphone")) {
				mHolder.DevIcon.setImageResource(R.drawable.microphone);
				mHolder.Action2.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
				mHolder.Action2.setVisibility(View.VISIBLE);
				mHolder.Action2.setImageResource(R.drawable.media_rec);
			}
			// A device with a remote program shows an edit icon in the middle action slot; later
			// on/off or dimmer checks can replace that image or hide the slot.
			if (tmpOBDObj.getRemoteProg() != null) {
				setStaticModeOff();
				setActionMode();
				mHolder.Action2.setImageResource(R.drawable.modify2);
				mHolder.Action2.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
			}

			if (devType.hasAlarmStatus()) {
				setStatusMode();

				if (tmpOBDObj.getState() == 0)
					mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm_x);
				else mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm);
			}
			if (devType.hasOnOffStatus()) {
				setActionMode();
				mHolder.Action2.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
				if (tmpOBDObj.getState() == 0)
					mHolder.Action2.setImageResource(R.drawable.dev_off);
				else  mHolder.Action2.setImageResource(R.drawable.dev_on);
			}
			// Dimmers show plus and minus buttons around an invisible middle slot; plus calls
			// onDimmerUpAction and minus calls onDimmerDownAction with this row's position.
			if (devType.hasDimmerStatus()) {
				setDimmerMode();
				mHolder.Action.setImageResource(R.drawable.cruscotto_plus_att);
				mHolder.Action3.setImageResource(R.drawable.cruscotto_minus_att);
				mHolder.Action.setOnClickListener(new OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.onDimmerUpAction(mpos);
					}
				}.setpos(position));

				mHolder.Action3.setOnClickListener(new OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.onDimmerDownAction(mpos);
					}
				}.setpos(position));
			}

		} else if (tmpDevObj instanceof LYT_ZWDeviceObj) {
			LYT_ZWDeviceObj tmpZwObj = (LYT_ZWDeviceObj) tmpDevObj;
			// A battery level of -100 means no reading, and then the battery icon keeps the
			// visibility the layout gives it.
			if (tmpZwObj.getBatteryLevel() != -100) setBatteryLevel(tmpZwObj.getBatteryLevel());
			
			// This first chain picks how the status or info area is shown; the second chain after
			// it picks the action buttons and may change the visibility set here.
			if (devType.hasAlarmStatus()) {
				setStatusMode();
				if (tmpZwObj.getState() == 0) {
					mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm_x);

				} else {
					mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm);
				}
			} else if (devType.hasParamInfo()) {
				if (devType == LYT_ENTITY_TYPE.SMART_ENERGY_SWITCH
						|| devType == LYT_ENTITY_TYPE.PLUG_IN_ON_OFF_MODULE
						|| devType == LYT_ENTITY_TYPE.WALL_PLUG
						|| devType == LYT_ENTITY_TYPE.POWER_READER) {
					// Power and energy readings: zero or negative values print as "0 W" or "0
					// kWh", and when both are at or below zero the whole info area is hidden.
					setInfoMode();

					float wattVal = tmpZwObj.getWatt();
					float energyVal = tmpZwObj.getEnergy();

					if (wattVal > 0) mHolder.DevInfoLabel.setText(String.valueOf(wattVal) + " W");
					else mHolder.DevInfoLabel.setText("0 W");

					if (energyVal > 0) {
						mHolder.DevInfo.setText(String.valueOf(energyVal) + " kWh");
						mHolder.DevInfo.setAllCaps(false);

					} else {
						mHolder.DevInfo.setText("0 kWh");
						mHolder.DevInfo.setAllCaps(false);
					}

					if (energyVal <= 0 && wattVal <= 0) {
						mHolder.InfoArea.setVisibility(View.INVISIBLE);
					}

				} else if (devType == LYT_ENTITY_TYPE.WIDOM_ENERGY_DRIVER_SWITCH) {
					// WiDom readings are laid out as two lines in each text view, for example watt
					// 12.5 and energy 3.2 give "-12.5 W" and "-3.2 kWh", and a missing value
					// prints as "- W". DevInfo turns yellow while the spike alarm is set.
					float wattVal = tmpZwObj.getWatt();
					float energyVal = tmpZwObj.getEnergy();
					float currentVal = tmpZwObj.getCurrent();
					float voltageVal = tmpZwObj.getVoltage();
					boolean spikeAlarm = tmpZwObj.getSpikeAlarm();

					setWiDomMode();

					if (wattVal > 0) mHolder.DevInfoLabel.setText("-" + String.valueOf(wattVal) + " W");
					else mHolder.DevInfoLabel.setText("- W");

					if (energyVal > 0) mHolder.DevInfoLabel.append("\n-" + String.valueOf(energyVal) + " kWh");
					else mHolder.DevInfoLabel.append("\n-kWh");

					// append adds to whatever text the layout gives DevInfo.
					if (currentVal > 0) mHolder.DevInfo.append("-" + String.valueOf(currentVal) + " A");
					else mHolder.DevInfo.append("-A");

					if (voltageVal > 0) mHolder.DevInfo.append("\n-" + String.valueOf(voltageVal) + " V");
					else mHolder.DevInfo.append("\n-V");

					if (spikeAlarm) mHolder.DevInfo.setTextColor(Color.YELLOW);
					else mHolder.DevInfo.setTextColor(Color.WHITE);

				} else if (devType == LYT_ENTITY_TYPE.MICRO_ILLUMINATOR_G2
						|| devType == LYT_ENTITY_TYPE.SMART_ENERGY_ILLUMINATOR
						|| devType == LYT_ENTITY_TYPE.GENERIC_DIMMER) {

					// Negative dimmer values are treated as 0, and the shown percentage is the
					// value plus one, so 49 is shown as "50 %" and 0 as "1 %".
					int dimmerVal = tmpZwObj.getDimmerVal();
					if (dimmerVal < 0) dimmerVal = 0;

					if (dimmerVal >= 0) {
						mHolder.DevInfoLabel.setVisibility(View.GONE);
						mHolder.DevInfo.setText(String.valueOf(dimmerVal + 1) + " %");
					}

				} else if (devType == LYT_ENTITY_TYPE.ZIPATO_BULB) {
					// Zipato bulbs show their luminance plus one as a percentage, for example 99
					// shows as "100 %", and replace the status icon with a round colour swatch
					// that opens the colour picker.
					setStatusMode();
					int luminance = (int) tmpZwObj.getLuminance();
					if (luminance < 0) luminance = 0;
					mHolder.DevInfoLabel.setVisibility(View.GONE);
					mHolder.DevInfo.setText(String.valueOf(luminance + 1) + " %");
					mHolder.DevStatus.setImageDrawable(null);
					mHolder.DevStatus.setBackgroundResource(R.drawable.round_back);

					int colorarray[] = ((LYT_ZWDeviceObj) tmpDevObj).getColor();

					mHolder.DevStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDevItemLayoutClickListener.colorPick(position);
						}
					});

					// The round_back background is cast to GradientDrawable so its fill can be set
					// to the colour built from the device's colour array.
					GradientDrawable drawable = (GradientDrawable) mHolder.DevStatus.getBackground();
					drawable.setColor(LYT_MobileUtilities.colorInt(colorarray));

				} else if (devType == LYT_ENTITY_TYPE.TEMPERATURE_HUMIDITY) {

					// Negative temperature and humidity readings are shown as 0, each after a
					// white icon and followed by the unit name.
					float tempVal = tmpZwObj.getTemperature();
					if (tempVal < 0) tempVal = 0;

					float humidityVal = tmpZwObj.getHumidity();
					if (humidityVal < 0) humidityVal = 0;
					mHolder.DevInfoLabel.setText(" " + tempVal + " "
							+ LYT_CapabilityObj.EValueUnit.Celsius.name);
					mHolder.DevInfoLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.temp_white_icon, 0, 0, 0);
					mHolder.DevInfo.setText(" " + humidityVal + " "
							+ LYT_CapabilityObj.EValueUnit.PERCENTAGE.name);
					mHolder.DevInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hum_white_icon, 0, 0, 0);

					if (tmpZwObj.getBatteryLevel() != -100) setBatteryLevel(tmpZwObj.getBatteryLevel());

				} else if (devType == LYT_ENTITY_TYPE.THERMOSTATIC_HEAD_DONFOSS
						|| devType == LYT_ENTITY_TYPE.GENERIC_THERMOSTAT) {
					// Thermostats show the temperature in the info area and an empty action value
					// framed by a thermometer icon and an arrow.
					float tempVal = tmpZwObj.getTemperature();
					if (tempVal < 0) tempVal = 0;
					setDynamicInfoMode();
					setInfoMode();
					mHolder.DevInfoLabel.setText(" " + tempVal + " "
							+ LYT_CapabilityObj.EValueUnit.Celsius.name);
					mHolder.DevActionValue.setMaxLines(10);
					mHolder.DevActionValue.setText("");
					mHolder.DevActionValue.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.temp_white_icon, 0, R.drawable.freccia_temp, 0);
					mHolder.DevActionLabel.setVisibility(View.GONE);

					if (tmpZwObj.getBatteryLevel() != -100) setBatteryLevel(tmpZwObj.getBatteryLevel());

				}
			} else if (devType == LYT_ENTITY_TYPE.SCREW_IN_ON_OFF) {
				// Screw-in switches hide the static area and then get their switch from the on/off
				// check below.
				setStaticModeOff();
			} else {
				// Any other Z-Wave type clears the status icon and hides the static area.
				mHolder.DevStatus.setImageResource(0);
				setStaticModeOff();
			}

			// Dimmer status is checked before on/off, so a type with both shows plus and minus
			// buttons and no switch.
			if (devType.hasDimmerStatus()) {
				setDimmerMode();
				mHolder.Action.setImageResource(R.drawable.cruscotto_plus_att);
				mHolder.Action3.setImageResource(R.drawable.cruscotto_minus_att);

				mHolder.Action.setOnClickListener(new OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.onDimmerUpAction(mpos);
					}
				}.setpos(position));

				mHolder.Action3.setOnClickListener(new OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.onDimmerDownAction(mpos);
					}
				}.setpos(position));

			} else if (devType.hasOnOffStatus()) {
				setActionMode();
				mHolder.Action2.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
				if (tmpZwObj.getState() == 0) 
					mHolder.Action2.setImageResource(R.drawable.dev_off);
				else mHolder.Action2.setImageResource(R.drawable.dev_on);

			} else if (devType == LYT_ENTITY_TYPE.MICRO_MOTOR_CONTROLLER) {
				// The roller shutter buttons send commands 0, 1 and 2 for up, stop and down.
				setRollerShutterMode();
				mHolder.Action.setImageResource(R.drawable.roller_shutter_up);
				mHolder.Action2.setImageResource(R.drawable.roller_shutter_stop);
				mHolder.Action3.setImageResource(R.drawable.roller_shutter_down);

				mHolder.Action.setOnClickListener(new OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.onRollerShutterAction(mpos, 0);
					}
				}.setpos(position));

				mHolder.Action2.setOnClickListener(new OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.onRollerShutterAction(mpos, 1);
					}
				}.setpos(position));

				mHolder.Action3.setOnClickListener(new OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.onRollerShutterAction(mpos, 2);
					}
				}.setpos(position));

			} else if (devType == LYT_ENTITY_TYPE.FIBARO_MULTI_SENSOR
					|| devType == LYT_ENTITY_TYPE.MOTION_DETECTOR) {

				// The temperature and luminance labels are only made visible when their reading is
				// positive; a zero reading leaves them hidden, as set at the top of getView,
				// although their text is still set.
				float temperatureVal = tmpZwObj.getTemperature();
				float luminanceVal = tmpZwObj.getLuminance();

				if (mHolder.DevActionLabel.getVisibility() != View.VISIBLE && temperatureVal > 0)
					mHolder.DevActionLabel.setVisibility(View.VISIBLE);

				if (mHolder.DevActionValue.getVisibility() != View.VISIBLE
						&& luminanceVal > 0)
					mHolder.DevActionValue.setVisibility(View.VISIBLE);

				mHolder.DevActionValue.setTextSize(16);
				mHolder.DevActionLabel.setTextSize(16);
				mHolder.DevActionLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thermometer, 0, 0, 0);
				mHolder.DevActionValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.light, 0, 0, 0);
				mHolder.DevActionLabel.setCompoundDrawablePadding(7);
				mHolder.DevActionValue.setCompoundDrawablePadding(7);
				mHolder.DevActionLabel.setText(String.valueOf(temperatureVal) + " \u00B0C");
				// The cast applies to luminanceVal before concatenation, so 120.7 lux prints as
				// "120 lx".
				mHolder.DevActionValue.setText(String.valueOf((int) luminanceVal + " lx"));

				mHolder.DevActionValue.setAllCaps(false);

			}
		} else if (tmpDevObj instanceof LYT_FoscamObj || tmpDevObj instanceof LYT_OnBoardCamObj
				|| tmpDevObj instanceof LYT_DLinkObj || tmpDevObj instanceof LYT_DropcamObj) {
			// Cameras show play in the middle slot, an optional record button on the right and the
			// status area for motion alarms.
			mHolder.Action2.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
			setStaticModeOff();
			setDynamicAreaOff();
			setCameraMode();
			// With video analysis enabled and an alarm-capable type, the icon is crossed when no
			// motion zone is active, shows an alarm when the camera reports one, and otherwise
			// shows the idle armed icon.
			if (LytGlobalValues.video_content_analysis_enable) {
				if (devType.hasAlarmStatus()) {

					// no event detection enabled
					if (!((LYT_OnBoardCamObj) tmpDevObj).ismotion1Active()
							&& !((LYT_OnBoardCamObj) tmpDevObj).ismotion2Active()
							&& !((LYT_OnBoardCamObj) tmpDevObj).isMotion3Active())
						mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm_x);
					else if (((LYT_OnBoardCamObj) tmpDevObj).getAlarm())
						mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm);
					else mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm_y);

				}
			}
			mHolder.Action2.setImageResource(R.drawable.ic_media_play);

			// The record button is only set up while an SD card is present; otherwise Action3
			// keeps its layout image and gets no listener here.
			if (LYT_MobileUtilities.isSdCardPresent) {
				switch (tmpDevObj.getLYTDeviceType()) {
				case FOSCAM:

					if (((LYT_FoscamObj) tmpDevObj).isRecording()) {
						mHolder.Action3.setImageResource(R.drawable.media_stop);

						CamButtonId = R.drawable.media_stop;
					} else {
						mHolder.Action3.setImageResource(R.drawable.media_rec);
						CamButtonId = R.drawable.media_rec;

					}
					break;
				case ONBOARD:
					if (((LYT_OnBoardCamObj) tmpDevObj).isRecording()) {
						mHolder.Action3.setImageResource(R.drawable.media_stop);

						CamButtonId = R.drawable.media_stop;

					} else {
						mHolder.Action3.setImageResource(R.drawable.media_rec);

						CamButtonId = R.drawable.media_rec;

					}

					break;

				case DLINK:

					if (((LYT_DLinkObj) tmpDevObj).isRecording()) {
						mHolder.Action3.setImageResource(R.drawable.media_stop);

						CamButtonId = R.drawable.media_stop;
					} else {
						mHolder.Action3.setImageResource(R.drawable.media_rec);

						CamButtonId = R.drawable.media_rec;

					}

					break;

				case DROPCAM:

					if (((LYT_DropcamObj) tmpDevObj).isRecording()) {
						mHolder.Action3.setImageResource(R.drawable.media_stop);
						CamButtonId = R.drawable.media_stop;
					} else {
						mHolder.Action3.setImageResource(R.drawable.media_rec);
						CamButtonId = R.drawable.media_rec;

					}

					break;

				default:
					break;
				}
				// The button's tag holds the drawable it shows, so each click handler decides from
				// the button's own state whether to start or stop.
				mHolder.Action3.setTag(Integer.valueOf(CamButtonId));
				mHolder.Action3.setOnClickListener(new OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {
						String reg = START_REGISTRATION;
						// Each camera button keeps its own record or stop drawable id in its tag,
						// so this toggle follows the row that was tapped.
						if (Integer.valueOf(R.drawable.media_rec).equals(v.getTag())) {
							((ImageView) v).setImageResource(R.drawable.media_stop);
							v.setTag(Integer.valueOf(R.drawable.media_stop));
							CamButtonId = R.drawable.media_stop;
							reg = START_REGISTRATION;
						} else {
							((ImageView) v).setImageResource(R.drawable.media_rec);
							v.setTag(Integer.valueOf(R.drawable.media_rec));
							CamButtonId = R.drawable.media_rec;
							reg = STOP_REGISTRATION;

						}
						mDevItemLayoutClickListener.onCameraRegistrationSelection(mpos, reg, false);
					}
				}.setpos(position));

				// A long press only acts while the button shows record: it switches to stop and
				// asks for recording with longMenu true. Returning true consumes the event, so the
				// short-click handler does not also fire. While it shows stop, the method returns
				// false and the press falls through to the normal click.
				mHolder.Action3.setOnLongClickListener(new OnLongClickListener() {
					int mpos = -1;

					public OnLongClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public boolean onLongClick(View v) {

						boolean ret = false;
						if (Integer.valueOf(R.drawable.media_rec).equals(v.getTag())) {
							((ImageView) v).setImageResource(R.drawable.media_stop);
							v.setTag(Integer.valueOf(R.drawable.media_stop));
							CamButtonId = R.drawable.media_stop;
							String reg = START_REGISTRATION;
							mDevItemLayoutClickListener.onCameraRegistrationSelection(mpos, reg, true);
							ret = true;
						}
						return ret;

					}
				}.setpos(position));

			}

			// The play button opens the camera through the generic device action callback.
			mHolder.Action2.setOnClickListener(new OnClickListener() {
				int mpos = -1;

				public OnClickListener setpos(int pos) {
					mpos = pos;
					return this;
				}

				@Override
				public void onClick(View v) {
					mDevItemLayoutClickListener.OnDevActionClick(mpos);
				}
			}.setpos(position));

		} else if (tmpDevObj instanceof LYT_RemoteControlObj) {
			final LYT_RemoteControlObj tmpRCObj = (LYT_RemoteControlObj) tmpDevObj;

			if (tmpRCObj.getDeviceType() == ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION) {
				// Air conditioner remotes use the battery icon slot as an arrow that opens another
				// screen for this remote.
				mHolder.DevBattery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.onClickStartActivity(tmpRCObj);
					}
				});

				mHolder.DevBattery.setVisibility(View.VISIBLE);
				mHolder.DevBattery.setImageResource(R.drawable.remote_control_arrowdown);
			}

			mHolder.Action2.setImageResource(R.drawable.generic_switch_x);
			// The content description is the IR command string that the click handler reads back
			// and sends, here "onoff".
			mHolder.Action2.setContentDescription("onoff");
			setActionMode();

			mHolder.Action2.setOnClickListener(new OnClickListener() {
				int mpos = -1;

				public OnClickListener setpos(int pos) {
					mpos = pos;
					return this;
				}

				@Override
				public void onClick(View v) {
					// Any button whose content description is null sends nothing but is still
					// painted blue; nothing in this listener restores the colour.
					String code = (String) v.getContentDescription();
					if (code != null) {
						mDevItemLayoutClickListener.onClickSendIr(code, mpos);
					}
					v.setBackgroundColor(mCtx.getResources().getColor(R.color.alyt_blue));

				}

			}.setpos(position));

			// Only TV remotes get the expandable keypad; the status area then holds the expand or
			// collapse arrow instead of an alarm icon.
			if (tmpRCObj.getDeviceType() == ESendIrDeviceType.DEVICE_TYPE_TV) {

				setIrRemoteControl(tmpRCObj, convert, position);
				mHolder.Action2.setImageResource(R.drawable.generic_switch_x);
				mHolder.StatusArea.setVisibility(View.VISIBLE);

			}

		} else if (tmpDevObj instanceof LYT_ZBDeviceObj) {

			LYT_ZBDeviceObj tmpZBObj = (LYT_ZBDeviceObj) tmpDevObj;
			// A remote program takes priority over the alarm and reading displays, and the ZigBee
			// device then shows an edit button.
			if (tmpZBObj.getRemoteProg() != null) {
				setStaticModeOff();
				setActionMode();
				mHolder.Action2.setImageResource(R.drawable.modify2);
			} else if (devType.hasAlarmStatus()) {

				setStatusMode();
				if (tmpZBObj.getState() == 0) {
					mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm_x);

				} else {
					mHolder.DevStatus.setImageResource(R.drawable.alyt_alarm);
				}
			} else if (devType.hasParamInfo()) {
				if (devType == LYT_ENTITY_TYPE.BITRON_TEMP_HUM_902010_27) {
					setInfoMode();

					float tempVal = tmpZBObj.getTemperature();
					if (tempVal < 0) tempVal = 0;

					float humidityVal = tmpZBObj.getHumidity();
					if (humidityVal < 0) humidityVal = 0;

					mHolder.DevInfoLabel.setText(" " + tempVal + " "
							+ LYT_CapabilityObj.EValueUnit.Celsius.name);
					mHolder.DevInfoLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.temp_white_icon, 0, 0, 0);
					mHolder.DevInfo.setText(" " + humidityVal + " "
							+ LYT_CapabilityObj.EValueUnit.PERCENTAGE.name);
					mHolder.DevInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hum_white_icon, 0, 0, 0);
				}
				if (devType == LYT_ENTITY_TYPE.BITRON_DIMMER_902010_26) {
					setInfoMode();

					// Bitron dimmer levels run 0 to 255 and are scaled with integer maths, so 128
					// gives 12800 / 255 = 50 and shows "50 %", and 255 shows "100 %".
					int dimmerVal = tmpZBObj.getDimmerVal();
					if (dimmerVal < 0) dimmerVal = 0;

					if (dimmerVal >= 0) {
						mHolder.DevInfoLabel.setVisibility(View.GONE);
						mHolder.DevInfo.setText((dimmerVal * 100) / 255 + " %");
					}
				}
				if (devType == LYT_ENTITY_TYPE.BITRON_PLUG_902010_25) {
					setInfoMode();

					float wattVal = tmpZBObj.getWatt();
					if (wattVal < 0) wattVal = 0;

					// Bitron plug watts are reported in tenths, so 235 shows as "23.5 W"; at zero
					// or below, the info text keeps whatever the layout gives it.
					if (wattVal > 0) {

						wattVal = wattVal / 10;
						mHolder.DevInfoLabel.setText(mCtx.getString(R.string.watt));

						mHolder.DevInfo.setText(wattVal + " W");

					}
				}

			}

			if (devType.hasOnOffStatus()) {
				setActionMode();
				mHolder.Action2.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
				if (tmpZBObj.getState() == 0)
					mHolder.Action2.setImageResource(R.drawable.dev_off);
				else mHolder.Action2.setImageResource(R.drawable.dev_on);
			}
			if (devType.hasDimmerStatus()) {
				setDimmerMode();
				mHolder.Action.setImageResource(R.drawable.cruscotto_plus_att);
				mHolder.Action3.setImageResource(R.drawable.cruscotto_minus_att);
				mHolder.Action.setOnClickListener(new OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.onDimmerUpAction(mpos);
					}
				}.setpos(position));

				mHolder.Action3.setOnClickListener(new OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.onDimmerDownAction(mpos);
					}
				}.setpos(position));
			}
			// Only LED bulbs with a colour array get the colour swatch, which is drawn the same
			// way as for Zipato bulbs.
			if (((LYT_ZBDeviceObj) tmpDevObj).getColor() != null && tmpZBObj.getLYTDeviceType().equals(LYT_ENTITY_TYPE.LED_LIGHT_BULBS)) {
				mHolder.StatusArea.setVisibility(View.VISIBLE);

				changecolorobj = tmpZBObj;
				mHolder.DevStatus.setImageDrawable(null);
				mHolder.DevStatus.setBackgroundResource(R.drawable.round_back);

				int colorarray[] = ((LYT_ZBDeviceObj) tmpDevObj).getColor();

				mHolder.DevStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDevItemLayoutClickListener.colorPick(position);
					}
				});

				GradientDrawable drawable = (GradientDrawable) mHolder.DevStatus.getBackground();
				drawable.setColor(LYT_MobileUtilities.colorInt(colorarray));
			}

		} else if (tmpDevObj instanceof LYT_ExternalModuleDevice) {

			// External modules put the device name on one side and the module name on the other,
			// and take the icon from the device.
			LYT_ExternalModuleDevice device = (LYT_ExternalModuleDevice) tmpDevObj;

			mHolder.DevName.setText(device.getDescription());
			mHolder.DevNameSx.setText(device.getModuleDescription());

			mHolder.DevIcon.setImageResource(device.getIcon().getGres());

			String value = null;
			// Only the first input capability is shown; its value name is the key looked up in the
			// status array.
			if ((device.getCapabilities().getInputCapabilities()) != null
					&& (device.getCapabilities().getInputCapabilities().length != 0)) {
				LYT_CapabilityObj cap = device.getCapabilities().getCapabilitiesInputatpos(0);

				if (cap != null) {
					String tag_value_name = cap.geteValueName().name;
					JSONArray liststates = device.getjArrayStatus();
					if (liststates != null) {
						// The first status object that has a non-null value for the key wins; a
						// JSONException on one entry clears the value and the search goes on to
						// the next entry.
						for (int i = 0; i < liststates.length(); i++) {
							try {
								if (!liststates.getJSONObject(i).isNull(tag_value_name)) {
									value = liststates.getJSONObject(i).getString(tag_value_name);
									break;
								}
							} catch (JSONException ex) {
								value = null;
							}
						}
						if (value != null) {
							// Keys containing "temperature" in lower or upper case show the value
							// with the capability's unit next to a "detected" caption.
							if ((tag_value_name.contains("temperature"))
									|| (tag_value_name.contains("TEMPERATURE"))) {
								setInfoMode();
								mHolder.DevInfoLabel.setText(" " + value + " "
										+ cap.geteValueUnit().name);
								mHolder.DevInfo.setText(mCtx.getString(R.string.detected));

							} else if ((cap.getModuleInfo().equalsIgnoreCase("NEST_MODULE")) || (cap.getModuleInfo().equalsIgnoreCase("NETATMO_MODULE"))) {
								setInfoMode();
								mHolder.DevInfo.setText(cap.getDescription(LanguageUtilities.Languages.ENGLISH));

								mHolder.DevInfoLabel.setVisibility(View.GONE);

								if (!device.isReachable()) mHolder.DevStatus.setImageResource(R.drawable.nest_gray);

								if (value.equals("emergency")) {
									mHolder.DevInfo.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.nest_red, 0, 0);
								} else if (value.equals("warning")) {
									mHolder.DevInfo.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.nest_yellow, 0, 0);
								} else if (value.equals("ok")) {
									mHolder.DevInfo.setCompoundDrawablesWithIntrinsicBounds(0,
											R.drawable.nest_green, 0, 0);
								}


							} else if (cap.getModuleInfo().equalsIgnoreCase("WEMO_MODULE")) {
								// controllo se la capability state e le assegno gli opportuni comandi
								if ((tag_value_name.contains("state")) || (tag_value_name.contains("STATE"))) {
									setActionMode();
									setStatusMode();

									mHolder.Action2.setBackgroundColor(mCtx.getResources().getColor(
											android.R.color.transparent));
									if (value.equals("false"))
										mHolder.Action2.setImageResource(R.drawable.dev_off);
									else mHolder.Action2.setImageResource(R.drawable.dev_on);

								}
							} else {
								// Other modules show the capability description as the label and
								// the value followed by a space and the unit, which is empty when
								// the capability has none, for example "42 ".
								setInfoMode();
								mHolder.DevInfoLabel.setText(cap.getDescription());
								String unit = "";
								if (cap.geteValueUnit() != null) unit = cap.geteValueUnit().name;
								mHolder.DevInfo.setText(value + " " + unit);

							}
						}
					}
				} else setStaticModeOff();
			}

			// Only the first output capability is read, and only when it has a value name.
			if ((device.getCapabilities().getOutputCapabilities()) != null
					&& (device.getCapabilities().getOutputCapabilities().length != 0)) {
				LYT_CapabilityObj cap = device.getCapabilities().getCapabilitiesOutputatpos(0);
				if (cap != null && cap.geteValueName() != null) {

					String tag_value_name = cap.geteValueName().name;
					String tag_value_name_modes = EValueName.MODES.name;
					cap.geteValueName();
					String mode = null;

					JSONArray liststates = device.getjArrayStatus();
					if (liststates != null) {
						// Unlike the input search, this loop goes through every status object, so
						// the last entry that has the key or the modes key is the one kept.
						for (int i = 0; i < liststates.length(); i++) {
							try {
								if (!liststates.getJSONObject(i).isNull(tag_value_name)) {
									value = liststates.getJSONObject(i).getString(tag_value_name);
								}
								if (!liststates.getJSONObject(i).isNull(tag_value_name_modes)) {
									mode = liststates.getJSONObject(i).getString(tag_value_name_modes);
								}
							} catch (JSONException ex) {
								value = null;
								mode = null;
								continue;
							}

						}
						// Only list capabilities are shown here. For a value of "Comfort:21" the
						// label is "Comfort" and the choice is "21"; on the Netatmo module the
						// choice also gets the Celsius unit name.
						if (value != null && cap.getCapabilityType().equals(ECapabilityName.CAPABILITY_LIST)) {
							setDynamicInfoMode();
							// A list value is expected as "label:choice". Without a colon,
							// the whole value is shown as the choice with an empty label.
							String[] choice = value.split(":");
							String scelta = choice.length > 1 ? choice[1] : value;
							if (cap.getModuleInfo().equals(NetatmoManager.getModuleName())) {
								scelta = scelta + " " + LYT_CapabilityObj.EValueUnit.Celsius.name;
							}
							mHolder.DevActionLabel.setText(choice.length > 1 ? choice[0] : "");
							// A mode containing max or off in either case replaces the choice with
							// "MAX" or "OFF", and max is checked first.
							if (mode != null && (mode.contains("max") || mode.contains("MAX"))) {
								mHolder.DevActionValue.setText("MAX");
							} else if (mode != null && (mode.contains("off") || mode.contains("OFF"))) {
								mHolder.DevActionValue.setText("OFF");
							} else {
								mHolder.DevActionValue.setText(scelta);
							}
						}
					}
				}
			}

		} else {
			// Entities of any other class hide the static area and clear the status icon.
			setStaticModeOff();
			mHolder.DevStatus.setImageBitmap(null);
		}

		// alternate backgrounds for even and odd rows
		if ((position % 2) == 0) convert.setBackgroundResource(R.drawable.even_trans_white_shape);
		else convert.setBackgroundResource(R.drawable.odd_transl_white_shape);

		applyAlytFuturaLightFont(mHolder.DevName, mCtx);
		applyAlytFuturaLightFont(mHolder.DevNameSx, mCtx);
		applyAlytBoldFuturaLightFont(mHolder.DevInfoLabel, mCtx);
		applyAlytFuturaLightFont(mHolder.DevInfo, mCtx);

		applyAlytFuturaLightFont(mHolder.DevActionLabel, mCtx);
		applyAlytBoldFuturaLightFont(mHolder.DevActionValue, mCtx);
		// The second font pass decides DevInfo's face: only WiDom switch rows end with it bold,
		// all other rows end with the light face.
		applyAlytFuturaLightFont(mHolder.DevName, mCtx);
		applyAlytFuturaLightFont(mHolder.DevNameSx, mCtx);
		applyAlytBoldFuturaLightFont(mHolder.DevInfoLabel, mCtx);
		if (devType == LYT_ENTITY_TYPE.WIDOM_ENERGY_DRIVER_SWITCH) applyAlytBoldFuturaLightFont(mHolder.DevInfo, mCtx);
		else applyAlytFuturaLightFont(mHolder.DevInfo, mCtx);

		applyAlytFuturaLightFont(mHolder.DevActionLabel, mCtx);
		applyAlytBoldFuturaLightFont(mHolder.DevActionValue, mCtx);

		return convert;
	}

	/**
	 * INVISIBLE keeps the middle slot's space, so the plus and minus buttons stay in their
	 * positions without the middle button.
	 */
	protected void setDimmerMode() {
		mHolder.DevActionLabel.setVisibility(View.GONE);
		mHolder.Action.setVisibility(View.VISIBLE);
		mHolder.Action3.setVisibility(View.VISIBLE);
		mHolder.Action2.setVisibility(View.INVISIBLE);
	}

	protected void setRollerShutterMode() {
		mHolder.DevActionLabel.setVisibility(View.GONE);
		mHolder.Action.setVisibility(View.VISIBLE);
		mHolder.Action2.setVisibility(View.VISIBLE);
		mHolder.Action3.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the text label and value in place of all three action buttons.
	 */
	public void setDynamicInfoMode() {
		mHolder.Action.setVisibility(View.GONE);
		mHolder.Action2.setVisibility(View.GONE);
		mHolder.Action3.setVisibility(View.GONE);
		mHolder.DevActionLabel.setVisibility(View.VISIBLE);
		mHolder.DevActionValue.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the middle action button is shown; the side buttons are made invisible, not gone, so
	 * the middle one keeps its position.
	 */
	public void setActionMode() {
		mHolder.DevActionLabel.setVisibility(View.GONE);
		mHolder.Action2.setVisibility(View.VISIBLE);
		mHolder.Action.setVisibility(View.INVISIBLE);
		mHolder.Action3.setVisibility(View.INVISIBLE);
	}

	/**
	 * Camera layout: play and record buttons, the status area for alarms, and no info area.
	 */
	public void setCameraMode() {
		mHolder.DevActionLabel.setVisibility(View.GONE);
		mHolder.Action2.setVisibility(View.VISIBLE);
		mHolder.Action.setVisibility(View.INVISIBLE);
		mHolder.Action3.setVisibility(View.VISIBLE);
		mHolder.StatusArea.setVisibility(View.VISIBLE);
		mHolder.InfoArea.setVisibility(View.GONE);
	}

	/**
	 * Action3 is removed and Action kept invisible; Action2 is left as the caller set it, so
	 * status and a switch can appear together.
	 */
	public void setStatusMode() {
		mHolder.InfoArea.setVisibility(View.GONE);
		mHolder.Action.setVisibility(View.INVISIBLE);
		mHolder.Action3.setVisibility(View.GONE);
		mHolder.StatusArea.setVisibility(View.VISIBLE);
	}

	public void setInfoMode() {
		mHolder.Action.setVisibility(View.GONE);
		mHolder.Action3.setVisibility(View.GONE);
		mHolder.StatusArea.setVisibility(View.GONE);
		mHolder.InfoArea.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the side buttons and both the info and status areas but leaves Action2 alone, so a
	 * branch can call it and then still show a middle button.
	 */
	public void setStaticModeOff() {
		mHolder.Action.setVisibility(View.GONE);
		mHolder.Action3.setVisibility(View.GONE);
		mHolder.InfoArea.setVisibility(View.GONE);
		mHolder.StatusArea.setVisibility(View.GONE);
	}

	public void setDynamicAreaOff() {
		mHolder.Action.setVisibility(View.GONE);
		mHolder.Action2.setVisibility(View.GONE);
		mHolder.Action3.setVisibility(View.GONE);
		mHolder.DevActionLabel.setVisibility(View.GONE);
		mHolder.DevActionValue.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	public void setWiDomMode() {

		// Wrap-content parameters with zero margins let both info views grow to the two lines of
		// text that the WiDom branch builds.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);

		mHolder.Action.setVisibility(View.GONE);
		mHolder.Action3.setVisibility(View.GONE);
		mHolder.StatusArea.setVisibility(View.GONE);
		mHolder.InfoArea.setVisibility(View.VISIBLE);
		mHolder.DevInfoLabel.setLayoutParams(lp);
		mHolder.DevInfoLabel.setSingleLine(false);
		mHolder.DevInfoLabel.setIncludeFontPadding(false);
		mHolder.DevInfoLabel.setGravity(Gravity.LEFT);
		mHolder.DevInfoLabel.setAllCaps(false);

		mHolder.DevInfo.setLayoutParams(lp);
		mHolder.DevInfo.setSingleLine(false);
		mHolder.DevInfo.setIncludeFontPadding(false);
		mHolder.DevInfo.setVisibility(View.VISIBLE);
		mHolder.DevInfo.setGravity(Gravity.LEFT);
		mHolder.DevInfo.setAllCaps(false);

	}

	/**
	 * Maps 0 to 100 onto five icons: up to 20, up to 40, up to 60, up to 90 and above 90, so 55
	 * gives the third icon. A value outside 0 to 100 shows the view but leaves its image
	 * unchanged.
	 */
	protected void setBatteryLevel(int batteryLevel) {
		mHolder.DevBattery.setVisibility(View.VISIBLE);
		// bringToFront draws the battery icon above its siblings in the same parent.
		mHolder.DevBattery.bringToFront();
		if (batteryLevel <= 20 && batteryLevel >= 0) mHolder.DevBattery.setImageResource(R.drawable.iconbattery01);
		else if (batteryLevel <= 40 && batteryLevel > 20) mHolder.DevBattery.setImageResource(R.drawable.iconbattery02);
		else if (batteryLevel <= 60 && batteryLevel > 40) mHolder.DevBattery.setImageResource(R.drawable.iconbattery03);
		else if (batteryLevel <= 90 && batteryLevel > 60) mHolder.DevBattery.setImageResource(R.drawable.iconbattery04);
		else if (batteryLevel <= 100 && batteryLevel > 90) mHolder.DevBattery.setImageResource(R.drawable.iconbattery05);
	}

	/**
	 * Depth first search through all descendants of root: each child group is searched before the
	 * child's own tag is compared. The comparison uses equals on the tag object, so only tags
	 * equal to the given string match, and views without a tag are skipped.
	 */
	protected static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
		ArrayList<View> views = new ArrayList<View>();
		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(getViewsByTag((ViewGroup) child, tag));
			}

			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag)) {
				views.add(child);
			}

		}
		return views;
	}

	protected void setIrRemoteControl(final LYT_RemoteControlObj tmpRCObj, View convertView,
			final int position) {
		// The holder is captured in a final local because mHolder is replaced when the next row is
		// built, and the animation end callbacks must hide panels in this row.
		final ViewHolder holder = mHolder;
		mHolder.ExpandbleItem = (LinearLayout) convertView.findViewById(R.id.expandbleview);
		mHolder.ExpandbleItem2 = (LinearLayout) convertView.findViewById(R.id.expandbleview2);
		mHolder.Action2.setImageResource(R.drawable.generic_switch_x);
		mHolder.StatusArea.setVisibility(View.VISIBLE);
		mHolder.numbers = new ArrayList<View>();
		// Every descendant tagged "rc" is treated as a remote key whose content description is the
		// IR code it sends.
		mHolder.numbers = getViewsByTag((ViewGroup) convertView, "rc");
		mHolder.switchRc = (LinearLayout) convertView.findViewById(R.id.switchback);
		mHolder.switchRc2 = (LinearLayout) convertView.findViewById(R.id.switchback2);

		final OnClickListener mylistener = new OnClickListener() {
			int mpos = -1;

			public OnClickListener setpos(int pos) {
				mpos = pos;
				return this;
			}

			@Override
			public void onClick(View v) {
				String code = (String) v.getContentDescription();
				if (code != null) {
					mDevItemLayoutClickListener.onClickSendIr(code, mpos);
				}
				v.setBackgroundColor(mCtx.getResources().getColor(R.color.alyt_blue));

			}

		}.setpos(position);

		for (View v : mHolder.numbers) {
			v.setOnClickListener(mylistener);
		}

		// A visible remote shows the panel chosen by its background value, 1 or 2, with an up
		// arrow; tapping that panel's switch asks the host for the other panel.
		if (tmpRCObj.isVisible()) {
			if (tmpRCObj.getBackground() == 1) {
				mHolder.ExpandbleItem.setVisibility(View.VISIBLE);
				mHolder.ExpandbleItem2.setVisibility(View.GONE);
				mHolder.DevStatus.setImageResource(R.drawable.remote_control_arrowup);
				mHolder.switchRc.setOnClickListener(new View.OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {

						mDevItemLayoutClickListener.onSwitchBackground(mpos, 2);

					}
				}.setpos(position));
				// The slide animation runs only while the object's animate flag is set, and
				// setAnimationfalse clears it so that rebuilding the row later does not replay it.
				if (tmpRCObj.getAnimate()) {
					Animation slide = AnimationUtils.loadAnimation(
							mCtx, R.anim.slide_down);
					if (slide != null) {
						slide.reset();
						if (mHolder.ExpandbleItem != null) {
							mHolder.ExpandbleItem.clearAnimation();

							mHolder.ExpandbleItem.startAnimation(slide);
							mDevItemLayoutClickListener.setAnimationfalse(tmpRCObj);
						}
					}
				}

			} else if (tmpRCObj.getBackground() == 2) {

				mHolder.ExpandbleItem2.setVisibility(View.VISIBLE);
				mHolder.ExpandbleItem.setVisibility(View.GONE);
				mHolder.DevStatus.setImageResource(R.drawable.remote_control_arrowup);
				mHolder.switchRc2.setOnClickListener(new View.OnClickListener() {
					int mpos = -1;

					public OnClickListener setpos(int pos) {
						mpos = pos;
						return this;
					}

					@Override
					public void onClick(View v) {

						mDevItemLayoutClickListener.onSwitchBackground(mpos, 1);

					}
				}.setpos(position));
				if (tmpRCObj.getAnimate()) {
					Animation slide = AnimationUtils.loadAnimation(
							mCtx, R.anim.slide_down);
					if (slide != null) {
						slide.reset();
						if (mHolder.ExpandbleItem2 != null) {
							mHolder.ExpandbleItem2.clearAnimation();

							mHolder.ExpandbleItem2.startAnimation(slide);
							mDevItemLayoutClickListener.setAnimationfalse(tmpRCObj);
						}
					}
				}

			}
		} else {
			// When collapsing, the selected panel is made visible first so the slide up can play,
			// and the end listener hides it afterwards through the captured holder.
			mHolder.DevStatus.setImageResource(R.drawable.remote_control_arrowdown);
			if (tmpRCObj.getBackground() == 1) {
				mHolder.ExpandbleItem2.setVisibility(View.GONE);
				if (tmpRCObj.getAnimate()) {
					Animation slide = AnimationUtils.loadAnimation(
							mCtx, R.anim.slide_up);

					mHolder.ExpandbleItem.setVisibility(View.VISIBLE);

					if (slide != null) {
						slide.reset();
						if (mHolder.ExpandbleItem != null) {
							mHolder.ExpandbleItem.clearAnimation();
							mHolder.ExpandbleItem.startAnimation(slide);
							mDevItemLayoutClickListener.setAnimationfalse(tmpRCObj);
						}

					}
					slide.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							holder.ExpandbleItem.setVisibility(View.GONE);

						}
					});
				}
			} else if (tmpRCObj.getBackground() == 2) {
				mHolder.ExpandbleItem.setVisibility(View.GONE);
				if (tmpRCObj.getAnimate()) {
					Animation slide = AnimationUtils.loadAnimation(
							mCtx, R.anim.slide_up);
					mHolder.ExpandbleItem2.setVisibility(View.VISIBLE);
					if (slide != null) {
						slide.reset();
						if (mHolder.ExpandbleItem2 != null) {
							mHolder.ExpandbleItem2.clearAnimation();
							mHolder.ExpandbleItem2.startAnimation(slide);
							mDevItemLayoutClickListener.setAnimationfalse(tmpRCObj);
						}

					}
					slide.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							holder.ExpandbleItem2.setVisibility(View.GONE);
						}
					});
				}
			}
		}
		// The arrow reads the object's visible flag at tap time, so it asks the host to collapse
		// an open keypad or expand a closed one.
		mHolder.DevStatus.setOnClickListener(new OnClickListener() {
			int mpos = -1;

			public OnClickListener setpos(int pos) {
				mpos = pos;
				return this;
			}

			@Override
			public void onClick(View v) {

				if (tmpRCObj.isVisible()) {
					mDevItemLayoutClickListener.onClickCollapse(mpos);
				} else {
					mDevItemLayoutClickListener.onClickexpand(mpos);
				}
			}
		}.setpos(position));

	}

	/**
	 * Widget references for one row; numbers, switchRc, switchRc2 and both expandable panels are
	 * only filled for TV remotes and stay null otherwise.
	 */
	protected static class ViewHolder {
		public TextView DevName;
		public TextView DevNameSx;

		public LinearLayout Background;
		public ImageView DevIcon;
		public ImageView DevStatus;
		public ImageView Action2;
		public ImageView Action;
		public ImageView Action3;

		public TextView DevInfo;
		public TextView DevInfoLabel;
		public TextView DevActionLabel;
		public TextView DevActionValue;
		public LinearLayout StatusArea;
		public LinearLayout InfoArea;
		public LinearLayout DynamicArea;
		public LinearLayout StaticArea;
		public ImageView DevBattery;
		public ArrayList<View> numbers;
		public LinearLayout switchRc;
		public LinearLayout switchRc2;
		public LinearLayout ExpandbleItem;
		public LinearLayout ExpandbleItem2;
	}
}
