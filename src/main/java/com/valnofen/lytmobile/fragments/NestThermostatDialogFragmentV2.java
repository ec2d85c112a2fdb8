/*
 * Builds a thermostat mode dialog. newInstance puts the title, tag, capability and listener into
 * static fields and takes the category list and its labels from the capability; onCreateDialog
 * then fills a grid with those labels. Tapping a mode highlights it and reads that mode's
 * set-values array. It shows one temperature slider, two for "heat-cool" or none for "off", and
 * reconfigures the sliders through initTempView and initTempView2. The OK button stays hidden
 * until a mode is tapped, then writes the chosen values into the capability and hands it to the
 * listener. Because this state is static, newInstance must run before the dialog is built, and a
 * later call replaces it for every instance.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment for thermostat management
 *
 *
 */
public class NestThermostatDialogFragmentV2 extends DialogFragment {
	public static final String FragmentTAG = NestThermostatDialogFragmentV2.class.getSimpleName();
	private TextView label1;
	private TextView label2;
	private SeekBar seekBar0;
	private SeekBar seekBar1;
	/**
	 * Value of the first slider, always derived as min + progress * step.
	 */
	private double mValue;
	private double min;
	private double step;
	private TextView targetTemperature;
	private TextView chosenCategory;
	private TextView label1Res;
	private TextView label2Res;
	private TextView targetTemperature1;
	private LinearLayout firstDimmer;
	private LinearLayout secondDimmer;
	private LinearLayout firstLine;
	private LinearLayout secondLine;
	/**
	 * Range start of the second slider; min1, step1 and mValue1 mirror min, step and mValue for
	 * it.
	 */
	private double min1;
	private double step1;
	private double mValue1;
	/**
	 * Scratch values used only by the rule that keeps the two slider values apart.
	 */
	protected int tempProg;
	protected double tempRange;
	private JSONObject selectedCategory = new JSONObject();
	private String selectedCatLabel = null;
	/**
	 * Static, so it is shared by every instance and is the object mutated and returned by the OK
	 * button.
	 */
	private static LYT_CapabilityObj mCapability;
	/**
	 * Set-values array of the selected mode: entry 0 configures the first slider, entry 1 the
	 * second.
	 */
	private JSONArray nValues = new JSONArray();
	private Button dialogPositiveBtn = null;
	private Button dialogNegativeBtn = null;
	private static OnTemperatureSettingfinishListener mListener;
	/**
	 * True only while "heat-cool" is selected; it switches on the slider coupling in initTempView
	 * and picks the two-value result format.
	 */
	private Boolean heat_cool = false;
	public static final String ArgumentsTag = "ArgumentsTag";
	private static String mDialogTag = "";
	private static String mDialogTitle = "";
	/**
	 * The click handler indexes this array and labelList with the same grid position, so the two
	 * are treated as aligned.
	 */
	private static JSONArray capabilityList = new JSONArray();
	private static ArrayList<String> labelList = new ArrayList<String>();
	private ArrayList<GridObject> myObjects;
	AlertDialog mAlertDialog;

	/**
	 * @param dialogTitle dialog title
	 * @param dialogTag dialog tag
	 * @param cap capability to edit
	 * @param listener listener notified when the temperature is set
	 * @return NestThermostatDialogFragmentV2 instance
	 */
	public static NestThermostatDialogFragmentV2 newInstance(String dialogTitle, String dialogTag, LYT_CapabilityObj cap, OnTemperatureSettingfinishListener listener) {
		// Inputs go into static fields rather than the fragment's arguments, so a recreated
		// fragment sees whatever the last newInstance call stored.
		NestThermostatDialogFragmentV2 fragmentInstance = new NestThermostatDialogFragmentV2();
		mDialogTag = dialogTag;
		mDialogTitle = dialogTitle;
		mCapability = cap;
		mListener = listener;
		// cap must not be null; the categories and labels are read here, once, before any dialog
		// exists.
		capabilityList = cap.getCapabilityListValues();
		labelList = LYT_CapabilityObj.getCategoryLabelsFromJSONArray(capabilityList);
		return fragmentInstance;
	}

	/**
	 * A listener that is the host activity is let go when the dialog leaves it, and an activity
	 * recreated around the dialog takes its place.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mListener == null && activity instanceof OnTemperatureSettingfinishListener)
			mListener = (OnTemperatureSettingfinishListener) activity;
	}

	@Override
	public void onDetach() {
		// The listener is released only when it is the host activity itself, so a listener passed
		// to newInstance survives detach.
		if (mListener == getActivity())
			mListener = null;
		super.onDetach();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState){
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.lyt_nest_thermostat_dialog, null);
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle)
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setCustomView(view)
		.setPositiveButton(R.string.ok, null)
		.setNegativeButton(R.string.back, null)
		.setNeutralButton(R.string.cancel, null);
		mAlertDialog = builder.create();
		mAlertDialog.setCanceledOnTouchOutside(true);
		//set object
		final GridView modes = (GridView) view.findViewById(R.id.gridview);
		label1 = (TextView) view.findViewById(R.id.label1);
		label2 = (TextView) view.findViewById(R.id.label2);
		seekBar0 = (SeekBar) view.findViewById(R.id.seekLevel);
		seekBar1 = (SeekBar) view.findViewById(R.id.seekLevel1);
		chosenCategory = (TextView) view.findViewById(R.id.editCategory);
		label1Res = (TextView) view.findViewById(R.id.label1Choise);
		label2Res = (TextView) view.findViewById(R.id.label2Choise);
		targetTemperature = (TextView) view.findViewById(R.id.editlabel1);
		targetTemperature1 = (TextView) view.findViewById(R.id.editlabel2);
		firstDimmer = (LinearLayout) view.findViewById(R.id.firstDimmer);
		secondDimmer = (LinearLayout) view.findViewById(R.id.secondDimmer);
		firstLine = (LinearLayout) view.findViewById(R.id.firstLine);
		secondLine = (LinearLayout) view.findViewById(R.id.secondLine);
		//Create Grid
		myObjects = new ArrayList<GridObject>();
		// One grid cell per label, all starting unselected with state 0.
		for (String s:labelList) {
			myObjects.add(new GridObject(s, 0));
		}
		final MyCustomAdapter myAdapter  = new MyCustomAdapter(getActivity(), myObjects);
		modes.setAdapter(myAdapter);
		//Grid click manager
		modes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing every state before marking the tapped cell keeps a single highlighted
				// cell; notifyDataSetChanged redraws the background colours.
				for(int i = 0; i < myObjects.size(); i++){
					myObjects.get(i).setState(0);
				}
				myObjects.get(position).setState(1);
				myAdapter.notifyDataSetChanged();
				try {
					selectedCategory = capabilityList.getJSONObject(position);
					selectedCatLabel = labelList.get(position);
					chosenCategory.setText(selectedCatLabel);
					// For "off", nValues is not reassigned and keeps the previous mode's array;
					// the sliders are only hidden.
					if(!selectedCatLabel.equals("off")){
						nValues = selectedCategory.getJSONObject("TAG_CATEGORY").getJSONArray("TAG_SET_N_VALUES_ARRAY");
						String text = nValues.getJSONObject(0).getString("TAG_DEF_DESC");
						firstDimmer.setVisibility(LinearLayout.VISIBLE);
						firstLine.setVisibility(LinearLayout.VISIBLE);
						label1.setText(text);
						label1Res.setText(text);
						// "heat-cool" takes two values, and the second slider's caption comes from
						// entry 1 of the array.
						if(selectedCatLabel.equals("heat-cool")){
							heat_cool = true;
							secondDimmer.setVisibility(LinearLayout.VISIBLE);
							secondLine.setVisibility(LinearLayout.VISIBLE);
							text = nValues.getJSONObject(1).getString("TAG_DEF_DESC");
							label2.setText(text);
							label2Res.setText(text);
						}
						else{
							heat_cool = false;
							secondDimmer.setVisibility(LinearLayout.GONE);
							secondLine.setVisibility(LinearLayout.GONE);
						}
					}
					else{
						heat_cool = false;
						firstDimmer.setVisibility(LinearLayout.GONE);
						firstLine.setVisibility(LinearLayout.GONE);
						secondDimmer.setVisibility(LinearLayout.GONE);
						secondLine.setVisibility(LinearLayout.GONE);
					}
					// Both init methods run for every mode; for a one-value mode,
					// nValues.getJSONObject(1) throws, so initTempView2 leaves through its catch
					// before touching the second slider.
					initTempView();
					initTempView2();
				} catch (JSONException e) {}
				// This line is outside the try, so OK appears after the first tap even if reading
				// the mode's JSON failed.
				dialogPositiveBtn.setVisibility(View.VISIBLE);
			}
		});
		mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The buttons can only be fetched once the dialog is shown. Back stays hidden, and
				// OK stays hidden until a mode is tapped.
				dialogPositiveBtn = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				dialogNegativeBtn = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				dialogNegativeBtn.setVisibility(View.INVISIBLE);
				dialogPositiveBtn.setVisibility(View.INVISIBLE);
				dialogPositiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Result format, for example "heat-cool" with 18.0 and 22.0 gives
						// "heat-cool:18.0-22.0", and a one-value mode labelled m at 20.5 gives
						// "m:20.5".
						if(mListener != null){
							JSONArray valuesArray;
							if(heat_cool){
								valuesArray = new JSONArray().put(selectedCatLabel+":"+mValue+"-"+mValue1);
							}
							else{
								valuesArray = new JSONArray().put(selectedCatLabel+":"+mValue);
							}
							mCapability.setCapabilityValues(valuesArray);
							mListener.OnTemperatureSettingfinish(mCapability, mDialogTag);
							mAlertDialog.dismiss();
						}
					}
				});
			}
		});
		return mAlertDialog;
	}

	/*****************************************************************************************************
	 * 
	 * Temperature 2 settings
	 * 
	 *******************************************************************************************************/

	private void initTempView2() {
		try {
			JSONObject range = nValues.getJSONObject(1).getJSONObject("TAG_RANGE");
			step1 = nValues.getJSONObject(1).getDouble("TAG_STEP");
			double max1 = range.getDouble("TAG_MAX");
			min1 = range.getDouble("TAG_MIN");
			final String unit = nValues.getJSONObject(0).getString("TAG_VALUE_UNIT");
			seekBar1.setProgress(0);
			// Progress counts steps from min1. For example, min1 10, max1 30 and step1 0.5 give a
			// max of 40, and progress 40 maps back to 10 + 40 * 0.5 = 30; the int cast drops any
			// partial final step.
			seekBar1.setMax((int)((max1 - min1) / step1));
			seekBar1.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()  {

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {}

				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
					mValue1 = min1 + progress * step1;
					targetTemperature1.setText(mValue1 + " " + unit);
					// If the gap falls to 2 or less, the first value is pushed down to mValue1 -
					// 2. For example, with min 10 and step 0.5, mValue1 21 and mValue 20 give
					// mValue 19 and progress 18; moving seekBar0 then runs its own listener.
					tempRange = mValue1 - mValue;
					if(tempRange <= 2) {
						mValue = mValue1 - 2;
						tempProg = (int) ((mValue - min) / step);
						seekBar0.setProgress(tempProg);
					}
				}
			});
			// Right after the reset to progress 0, this shows min1.
			mValue1 = min1 + seekBar1.getProgress() * step1;
			targetTemperature1.setText(mValue1 + " " + unit);
		} catch (JSONException e) {}
	}

	/*****************************************************************************************************
	 * 
	 * Temperature 1 settings
	 * 
	 *******************************************************************************************************/

	protected void initTempView() {
		try {
			JSONObject range = nValues.getJSONObject(0).getJSONObject("TAG_RANGE");
			step = nValues.getJSONObject(0).getDouble("TAG_STEP");
			double max = range.getDouble("TAG_MAX");
			min = range.getDouble("TAG_MIN");
			final String unit = nValues.getJSONObject(0).getString("TAG_VALUE_UNIT");
			seekBar0.setProgress(0);
			// Same step mapping as the second slider: progress p means min + p * step.
			seekBar0.setMax((int)((max - min) / step));
			seekBar0.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()  {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
					mValue = min + progress * step;
					targetTemperature.setText(mValue + " " + unit);
					// Mirror of the second slider's rule, applied only in heat-cool mode: the
					// upper value is raised to mValue + 2 when the gap is 2 or less.
					if(heat_cool) {
						tempRange = mValue1 - mValue;
						if(tempRange <= 2) {
							mValue1 = mValue + 2;
							tempProg = (int) ((mValue1 - min1) / step1);
							seekBar1.setProgress(tempProg);
						}
					}
				}
			});
			// Shows min, because progress was just reset to 0.
			mValue = min + seekBar0.getProgress() * step;
			targetTemperature.setText(mValue + " " + unit);
		} catch (JSONException e) {}
	}

	/*****************************************************************************************************
	 * 
	 * CLASSES
	 * 
	 *******************************************************************************************************/

	public class GridObject{
		/**
		 * state 1 marks the selected grid cell and 0 an unselected one; the adapter colours cells
		 * by it.
		 */
		private String name;
		private int state;
		public GridObject(String name, int state){
			this.name = name;
			this.state = state;
		}
		public String getName() {
			return name;
		}

		public void setName( String name) {
			this.name = name;
		}
		public int getState() {
			return state;
		}
		public void setState(int newState) {
			this.state = newState;
		}
	}

	/**
	 * Adapter over the same list the click handler mutates, so notifyDataSetChanged is enough to
	 * show a new selection.
	 */
	private class MyCustomAdapter extends BaseAdapter {

		private ArrayList<GridObject> myObjects;
		private LayoutInflater mInflater;

		public MyCustomAdapter(Context context, ArrayList<GridObject> elt) {

			mInflater= LayoutInflater.from(context);

			myObjects = elt;
		}

		@Override
		public int getCount() {
			return myObjects.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the GridObject.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridObject object = myObjects.get(position);
			final ViewHolder holder;

			// Recycled views keep their ViewHolder in the tag, so the text view is looked up only
			// when a view is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(object.getName());
			if (object.getState() == 1) {
				holder.text.setBackgroundColor(getResources().getColor(R.color.alyt_blue));
			} else {
				// Colour 0 is fully transparent, which clears the highlight on recycled views.
				holder.text.setBackgroundColor(0);
			}
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	/*****************************************************************************************************
	 * 
	 * INTERFACE
	 * 
	 *******************************************************************************************************/

	public interface OnTemperatureSettingfinishListener {
		/**
		 * Called from the OK button with the updated capability and the tag given to newInstance.
		 */
		public void OnTemperatureSettingfinish(final LYT_CapabilityObj capability, String dialogTag);
	}

}
