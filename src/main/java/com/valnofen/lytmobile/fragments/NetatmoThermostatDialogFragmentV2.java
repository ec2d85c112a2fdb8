/*
 * Shows a dialog for picking a thermostat mode from a grid of category labels read from a
 * capability, with sliders whose count depends on the chosen label. For "max", one slider sets a
 * number of minutes, shown as the clock time it ends at. For "manual", the first slider sets a
 * value with its unit and the second sets minutes, shown the same way. Any other label shows no
 * slider. newInstance writes static fields that onCreateDialog reads, so it must run before the
 * dialog is built, and a later call overwrites them for every instance. OK writes one string into
 * the capability, hands it to the listener and dismisses.
 */
package com.valnofen.lytmobile.fragments;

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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetatmoThermostatDialogFragmentV2 extends DialogFragment {

	public static final String FragmentTAG =NetatmoThermostatDialogFragmentV2.class.getSimpleName();
	public static final String ArgumentsTag="ArgumentsTag";
	/**
	 * These static fields are filled by newInstance and shared by every instance of this class,
	 * not kept in the fragment's arguments.
	 */
	private static String mDialogTag="";
	private static String mDialogTitle = "";
	private JSONObject selectedCategory = new JSONObject();
	private String selectedCatLabel = null;
	private static LYT_CapabilityObj mCapability;
	private static JSONArray capabilityList = new JSONArray();
	private static ArrayList<String> labelList=new ArrayList<String>();
	/**
	 * The TAG_SET_N_VALUES_ARRAY of the chosen category: entry 0 configures seekBar0 and entry 1
	 * configures seekBar1.
	 */
	private JSONArray nValues = new JSONArray();
	/**
	 * Slider progress is turned into a value as min + progress * step, so progress 0 always means
	 * the range minimum.
	 */
	private double min, step;
	private TextView targetTemperature,targetTemperatureDuration,label1,label2,label1Res,label2Res,textView1,textView2;
	private SeekBar seekBar0,seekBar1;
	private ArrayList<GridObject> myObjects;
	private LinearLayout firstDimmer,secondDimmer,firstLine,secondLine;

	protected double tempRange;
	/**
	 * The values written out on OK: mValue comes from seekBar0 and mValue1 from seekBar1.
	 */
	private double mValue,mValue1;

	protected int tempProg;

	private double min1, step1;

	private static NestThermostatDialogFragmentV2.OnTemperatureSettingfinishListener mListener = null;
	private Button dialogPositiveBtn = null, dialogNegativeBtn = null;
	/**
	 * At most one of these is true after a grid click; both false means only the label is sent.
	 */
	private Boolean manualMode=false,maxMode=false;
	AlertDialog mAlertDialog;
	private TextView chosenCategory;
	/**
	 * labelList is built from capabilityList, and a grid position is used as an index into both
	 * lists, so the two must keep the same order and length.
	 */
	public  static NetatmoThermostatDialogFragmentV2 newInstance(String DialogTitle, String DialogTAG, LYT_CapabilityObj cap, NestThermostatDialogFragmentV2.OnTemperatureSettingfinishListener listener) {
		final NetatmoThermostatDialogFragmentV2 fragmentInstance= new NetatmoThermostatDialogFragmentV2();
		mDialogTag=DialogTAG;
		mDialogTitle = DialogTitle;
		mCapability = cap;
		mListener = listener;
		capabilityList = cap.getCapabilityListValues();
		labelList = LYT_CapabilityObj.getCategoryLabelsFromJSONArray(capabilityList);
		return fragmentInstance;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.lyt_nest_thermostat_dialog, null);
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		
		// Buttons are added with null listeners; the positive button gets its real listener in
		// onShow, which replaces the default dismiss-on-click.
		builder.setTitle(mDialogTitle)
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setCustomView(view)
		.setPositiveButton(R.string.ok,null)
		.setNegativeButton(R.string.back,null)
		.setNeutralButton(R.string.cancel, null);
		mAlertDialog=builder.create();
		mAlertDialog.setCanceledOnTouchOutside(true);

		final GridView modes=(GridView)view.findViewById(R.id.gridview);
		label1=(TextView)view.findViewById(R.id.label1);
		label2=(TextView)view.findViewById(R.id.label2);
		seekBar0=(SeekBar)view.findViewById(R.id.seekLevel);
		seekBar1=(SeekBar)view.findViewById(R.id.seekLevel1);
		chosenCategory=(TextView)view.findViewById(R.id.editCategory);
		label1Res=(TextView)view.findViewById(R.id.label1Choise);
		label2Res=(TextView)view.findViewById(R.id.label2Choise);
		textView1=(TextView)view.findViewById(R.id.editlabel1);
		textView2=(TextView)view.findViewById(R.id.editlabel2);
		firstDimmer=(LinearLayout)view.findViewById(R.id.firstDimmer);
		secondDimmer=(LinearLayout)view.findViewById(R.id.secondDimmer);
		firstLine=(LinearLayout)view.findViewById(R.id.firstLine);
		secondLine=(LinearLayout)view.findViewById(R.id.secondLine);
		// One grid cell per label, all starting unselected (state 0).
		myObjects=new ArrayList<NetatmoThermostatDialogFragmentV2.GridObject>();
		for(String s:labelList){
			myObjects.add(new GridObject(s,0));
		}
		final MyCustomAdapter myAdapter=new MyCustomAdapter(getActivity(),myObjects);
		modes.setAdapter(myAdapter);
		modes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clear every cell before marking the tapped one, so exactly one cell is
				// highlighted at a time.
				for(int i=0;i<myObjects.size();i++)
					myObjects.get(i).setState(0);
				
				myObjects.get(position).setState(1);
				myAdapter.notifyDataSetChanged();
				try {
					selectedCategory = capabilityList.getJSONObject(position);
					selectedCatLabel = labelList.get(position);
					chosenCategory.setText(selectedCatLabel);

					// "max" reads only entry 0 of the values array and hides the second slider
					// row.
					if (selectedCatLabel.equals("max")) {
						maxMode=true;
						manualMode=false;
						nValues = selectedCategory.getJSONObject("TAG_CATEGORY").getJSONArray("TAG_SET_N_VALUES_ARRAY");
						label1.setText(nValues.getJSONObject(0).getString("TAG_DEF_DESC"));
						label1Res.setText(nValues.getJSONObject(0).getString("TAG_DEF_DESC"));
						firstDimmer.setVisibility(View.VISIBLE);
						firstLine.setVisibility(View.VISIBLE);
						secondDimmer.setVisibility(View.GONE);
						secondLine.setVisibility(View.GONE);
						label2.setText("");
						label2Res.setText("");
					} else if (selectedCatLabel.equals("manual")) {
						maxMode=false;
						manualMode=true;
						nValues = selectedCategory.getJSONObject("TAG_CATEGORY").getJSONArray("TAG_SET_N_VALUES_ARRAY");
						label1.setText(nValues.getJSONObject(0).getString("TAG_DEF_DESC"));
						label1Res.setText(nValues.getJSONObject(0).getString("TAG_DEF_DESC"));
						firstDimmer.setVisibility(View.VISIBLE);
						firstLine.setVisibility(View.VISIBLE);
						// A "manual" category needs at least two entries; a missing entry 1 throws
						// JSONException, which skips the rest of this block including
						// initTempView.
						label2.setText(nValues.getJSONObject(1).getString("TAG_DEF_DESC"));
						label2Res.setText(nValues.getJSONObject(1).getString("TAG_DEF_DESC"));
						secondDimmer.setVisibility(View.VISIBLE);
						secondLine.setVisibility(View.VISIBLE);
					} else {
						maxMode=false;
						manualMode=false;
						firstDimmer.setVisibility(View.GONE);
						firstLine.setVisibility(View.GONE);
						secondDimmer.setVisibility(View.GONE);
						secondLine.setVisibility(View.GONE);
						label1.setText("");
						label1Res.setText("");
						label2.setText("");
						label2Res.setText("");
					}
		
					// Resets both sliders to progress 0 and both values to their range minimum for
					// the new category.
					initTempView();
				} catch (JSONException e1) {
				}
				// OK stays hidden in onShow until a category has been picked here.
				dialogPositiveBtn.setVisibility(View.VISIBLE);
			}
		});
		mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// The dialog's buttons exist only once it is shown, so they are looked up here
				// rather than in onCreateDialog.
				dialogPositiveBtn = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				dialogNegativeBtn = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				dialogNegativeBtn.setVisibility(View.INVISIBLE);
				dialogPositiveBtn.setVisibility(View.INVISIBLE);
				dialogPositiveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Without a listener, OK does nothing and the dialog stays open.
						if (mListener != null) {
							JSONArray nArray;

						
							// Example: label "manual", mValue 21.5 and mValue1 60.0 produce the
							// single entry "manual:21.5-60.0".
							if(manualMode)
							{
								nArray = new JSONArray();
								// mValue and mValue1 start at the range minimum when a mode is
								// selected and follow the sliders after that.
								nArray.put(selectedCatLabel+":"+mValue+"-"+mValue1);
							}
							else if(maxMode)
							{
								nArray = new JSONArray();
								// Example: "max" with mValue 30.0 gives "max:30.0".
								nArray.put(selectedCatLabel+":"+mValue);
							}else{
								nArray = new JSONArray();
								nArray.put(selectedCatLabel);
							}

							// The capability's values are replaced by the one-element array before
							// the listener sees it, together with the tag passed to newInstance.
							mCapability.setCapabilityValues(nArray);
							mListener.OnTemperatureSettingfinish(mCapability,mDialogTag);
							mAlertDialog.dismiss();
						}					}
				});
			}
		});
		return mAlertDialog;
	}

	/**
	 * Configures both sliders from nValues. Each block is wrapped separately, so a missing second
	 * entry still leaves the first slider set up.
	 */
	protected void initTempView(){
	
		try {
			JSONObject range1 =nValues.getJSONObject(0).getJSONObject("TAG_RANGE");
			step = nValues.getJSONObject(0).getDouble("TAG_STEP");
			double max = range1.getDouble("TAG_MAX");
			min = range1.getDouble("TAG_MIN");
			mValue = min;
			final String unit=nValues.getJSONObject(0).getString("TAG_VALUE_UNIT");
			seekBar0.setProgress(0);
			// Example: min 5, max 30, step 0.5 gives (30 - 5) / 0.5 = 50 positions. The int cast
			// drops a final partial step when the range is not a multiple of step.
			seekBar0.setMax((int) ((max - min) / step));
			seekBar0.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				TextView sel;
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					// Example: min 5, step 0.5 and progress 10 give mValue 10.0.
					mValue=min + progress * step;
					if(manualMode){
						textView1.setText(mValue+" "+unit);
				
					}else if(maxMode){
						// the value is a duration in minutes, shown as the resulting end time
						long t=(long) (System.currentTimeMillis()/1000 + Double.valueOf(mValue)*60);
						// Now plus mValue minutes, read back as hour and minute. For example,
						// 14:50 plus 30 minutes shows "until 15:20".
						Calendar c=GregorianCalendar.getInstance(Locale.ITALY);
						c.setTime(new Date(t*1000));
						String h,m;
						// Zero-pad hour and minute below 10 so the text always reads HH:MM.
						if(c.get(Calendar.HOUR_OF_DAY)<10) h="0"+String.valueOf(c.get(Calendar.HOUR_OF_DAY));
						else h=String.valueOf(c.get(Calendar.HOUR_OF_DAY));
						if(c.get(Calendar.MINUTE)<10) m="0"+String.valueOf(c.get(Calendar.MINUTE));
						else m=String.valueOf(c.get(Calendar.MINUTE));
						textView1.setText("until "+h+":"+m);
					}
				}
			});
		} catch (JSONException e1) {
		}
		// For a "max" category with one entry, the first line throws and seekBar1 keeps whatever
		// setup it had before.
		try {
			JSONObject range2 =nValues.getJSONObject(1).getJSONObject("TAG_RANGE");
			step1 = nValues.getJSONObject(1).getDouble("TAG_STEP");
			double max = range2.getDouble("TAG_MAX");
			min1 = range2.getDouble("TAG_MIN");
			mValue1 = min1;
			nValues.getJSONObject(1).getString("TAG_VALUE_UNIT");
			seekBar1.setProgress(0);
			seekBar1.setMax((int) ((max - min1) / step1));
			seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					// mValue1 is treated as minutes and formatted as an end time, in the same way
					// as the "max" case of seekBar0.
					mValue1=min1 + progress * step1;
				
					long t=(long) (System.currentTimeMillis()/1000 + Double.valueOf(mValue1)*60);
					Calendar c=GregorianCalendar.getInstance(Locale.ITALY);
					c.setTime(new Date(t*1000));
					String h,m;
					if(c.get(Calendar.HOUR_OF_DAY)<10) h="0"+String.valueOf(c.get(Calendar.HOUR_OF_DAY));
					else h=String.valueOf(c.get(Calendar.HOUR_OF_DAY));
					if(c.get(Calendar.MINUTE)<10) m="0"+String.valueOf(c.get(Calendar.MINUTE));
					else m=String.valueOf(c.get(Calendar.MINUTE));
					textView2.setText("until "+h+":"+m);
				}
			});
		} catch (JSONException e1) {
		}
	}
	
	/**
	 * One grid cell: state 1 marks the selected mode and 0 marks any other.
	 */
	public class GridObject{
		private String name="";
		private int state=0;
		
		public GridObject(String name,int selected){
				this.name=name;
				this.state=selected;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}


		public int getState() {
			return state;
		}
		public void setState(int state) {
			this.state = state;
		}
	}
	
	/**
	 * Holds the same list the click handler edits, so notifyDataSetChanged redraws the highlight
	 * after each tap.
	 */
	private class MyCustomAdapter extends BaseAdapter{

	    private LayoutInflater mInflater;
	    private ArrayList<GridObject> myObjects;


	    public MyCustomAdapter(Context context, ArrayList<GridObject> elts){
	            mInflater = LayoutInflater.from(context);
	            myObjects=elts;
	    }

	    @Override
	    public int getCount() {
	            return myObjects.size();
	    }

	    @Override
	    public Object getItem(int position) {
	            return position;
	    }

	    @Override
	    public long getItemId(int position) {
	            return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	    	GridObject object=myObjects.get(position);
	            ViewHolder holder;
	            // Reuses recycled cells through a ViewHolder, so the TextView lookup runs only
	            // once per inflated cell.
	            if(convertView == null){
	                    convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
	                    holder = new ViewHolder();

	                    holder.text = (TextView)convertView.findViewById(android.R.id.text1);
	                    convertView.setTag(holder);
	            }else{
	                    holder = (ViewHolder) convertView.getTag();
	            }

	            holder.text.setText(object.getName());
	            // The background is set in both branches because a recycled cell may still carry a
	            // previous highlight.
	            if(object.getState()==1)
	            holder.text.setBackgroundColor(getResources().getColor(R.color.alyt_blue));
	            else holder.text.setBackgroundColor(0);
	            
	            
	            return convertView;
	    }

	    class ViewHolder{
	            TextView text;
	    }
}

}
