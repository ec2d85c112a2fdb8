/*
 * Lets the user pick a comparison operator from a grid and a numeric value from a seek bar, both
 * on one page, then writes them into a capability and reports it to the hosting activity. As in
 * the list-based dialog, newInstance keeps its arguments in static fields and onAttach binds the
 * activity as listener. A grid tap marks one GridObject as selected, refreshes the adapter so that
 * cell is highlighted, shows the operator symbol and reveals OK. The capability's value type
 * decides how the value is displayed and stored: INTEGER values are truncated to an int, and
 * DOUBLE values are kept as doubles.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EComparisonOperator;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EValueType;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;

public class ComparisonDialogFragmentV2 extends DialogFragment{

	public static final String FragmentTAG = ComparisonDialogFragmentV2.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	
	/**
	 * Static, so every instance shares the capability passed to the latest newInstance call.
	 */
	private static LYT_CapabilityObj mCapability;
	
	private static OnOperatorfinishListener mListener;
	private static String mDialogTag = "", mDialogTitle = "", mComparisonOperatorList[];
	private double mValue;
	private EComparisonOperator operator;
	
	private Button dialogPositiveBtn = null;
	private Button dialogNegativeBtn = null;
	ViewFlipper mViewFlipper;
	AlertDialog mAlertDialog;
	/**
	 * Grid cells in operator-list order; after a tap exactly one of them has state 1.
	 */
	private ArrayList<GridObject> myObjects;
	
	/**
	 * Stores its arguments in static fields rather than in a Bundle; the operator labels read here
	 * become the grid cells in onCreateDialog.
	 */
	public static ComparisonDialogFragmentV2 newInstance(String dialogTitle, String dialogTag, LYT_CapabilityObj cap){
		ComparisonDialogFragmentV2 fragmentInstance = new ComparisonDialogFragmentV2();
		mDialogTag = dialogTag;
		mDialogTitle = dialogTitle;
		mCapability = cap;
		mComparisonOperatorList = EComparisonOperator.getComparisonOperatorList();
		return fragmentInstance;
	}
	
    // Container Activity must implement this interface
    public interface OnOperatorfinishListener {
        public void OnOperatorfinish(LYT_CapabilityObj capability, String dialogTag);
    }
    
    /*
     * we use this onAttach for have a listener with the container activity,
     * per mettere a contatto l'activity container ed il fragment
     * */
    @Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
            // The cast fails unless the activity implements the listener, and the exception is
            // rethrown with a message naming the activity.
            mListener = (OnOperatorfinishListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement Listener");
        }
    }
    
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

    	/** Getting the layout inflater to inflate the view in an alert dialog */
    	LayoutInflater inflater = LayoutInflater.from(getActivity());
    	/** Inflating the view   WITH NULL parent view!!!! */
    	View wholeView = inflater.inflate(R.layout.lyt_comparison_dialog, null);
    	/** Creating the alert dialog window */
    	FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
    	// Buttons get null listeners so that they exist; the OK handler is set on the Button view
    	// in the show listener, so OK does not close the dialog by itself.
    	builder.setTitle(mDialogTitle).setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(FlavorsGlobalValues.DialogColor)
    	.setCustomView(wholeView).setNegativeButton(R.string.back, null).setPositiveButton(R.string.ok, null).setNeutralButton(R.string.cancel, null);
    	mAlertDialog = builder.create();
    	mAlertDialog.setCanceledOnTouchOutside(true);
    	
    	GridView gridview = (GridView) wholeView.findViewById(R.id.gridview);
    	final TextView operatorSymbol = (TextView)wholeView.findViewById(R.id.symbol);

    	// Every cell starts unselected, with state 0.
    	myObjects = new ArrayList<GridObject>();
    	for(String s: mComparisonOperatorList){
    		GridObject oggetto = new GridObject(s, 0);
    		myObjects.add(oggetto);
    	}

    	final MyCustomAdapter myAdapter = new MyCustomAdapter(getActivity(), myObjects);
    	gridview.setAdapter(myAdapter);
    	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {

    			// Clearing every state first keeps the highlight on a single cell.
    			for(int i = 0; i < myObjects.size(); i++){
    				myObjects.get(i).setState(0);
    			}

    			myObjects.get(position).setState(1);
    			// Redraws the grid so that getView applies the new backgrounds.
    			myAdapter.notifyDataSetChanged();
    			// The tap can only happen after the dialog is shown, so the button is already set.
    			// OK becomes visible only after an operator is picked, so operator is never null
    			// when OK is pressed.
    			dialogPositiveBtn.setVisibility(View.VISIBLE);
    			// The cell index is used as the enum ordinal, so the label list must follow
    			// values() order.
    			operator = EComparisonOperator.values()[position];
    			operatorSymbol.setText(operator.name);
    		}
    	});
    	
    	// Final so that the seek bar and OK listeners can read it.
    	final EValueType type = mCapability.geteValueType();
    	
    	final TextView value = (TextView) wholeView.findViewById(R.id.value);
    	final SeekBar bar = (SeekBar) wholeView.findViewById(R.id.seekLevel);
    	final double step = mCapability.getStep(), max = mCapability.getValueRange()[1], min = mCapability.getValueRange()[0];
    	bar.setProgress(0);
    	mValue = min;
    	// The seek bar counts steps. With min 0, max 10 and step 0.5 there are 20 positions, and
    	// progress 7 gives 3.5. The cast truncates, so step 3 gives 3 positions and a top value of
    	// 9.
    	bar.setMax((int) ((max-min)/step));

    	bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				mValue = (min+(double)progress*step);
				
				// Types other than INTEGER and DOUBLE leave the label unchanged.
				switch (type) {
				case INTEGER:
					// The cast truncates, so 3.9 is shown as 3.
					value.setText((int)mValue + " "+ mCapability.geteValueUnit().name);
					break;
				case DOUBLE:
				{
					// One decimal place with no required integer digit, so 3.5 shows as 3.5 and
					// 0.5 as .5.
					DecimalFormat df = new DecimalFormat("###.0");
					value.setText(df.format(mValue) + " "+ mCapability.geteValueUnit().name);
				}
					break;
				default:
					break;
				}
				
			}
		});
    	
        mAlertDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
			
				dialogPositiveBtn = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				dialogNegativeBtn = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				// Back stays hidden for the whole dialog because there is only one page; only OK
				// is revealed later.
				dialogNegativeBtn.setVisibility(View.INVISIBLE);
				dialogPositiveBtn.setVisibility(View.INVISIBLE);
				dialogPositiveBtn.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						if(mListener!=null)
						{
							JSONArray valuesArray = new JSONArray();
					    	valuesArray.put(operator.name);
					    	// The value string follows the type: INTEGER stores the truncated int,
					    	// DOUBLE the full double text, and any other type adds nothing,
					    	// leaving only the operator name.
					    	switch (type) {
							case INTEGER:
								valuesArray.put((int)mValue + "");
								break;
							case DOUBLE:
								valuesArray.put(mValue + "");
								break;
							default:
								break;
							}
					    	mCapability.setCapabilityValues(valuesArray);
							mListener.OnOperatorfinish(mCapability, mDialogTag);
							mAlertDialog.dismiss();
						}
					}
				});						
			}
		});
        
	return mAlertDialog;
}

	/**
	 * Label and selection flag for one grid cell; getView treats state 1 as selected and any other
	 * value as unselected.
	 */
	public class GridObject {
    
    	private String name;
    	private int state;
    
    	public GridObject(String name, int state){
    		this.name = name;
    		this.state = state;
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
	 * Holds the fragment's own cell list, so state changes made in the click handler show up after
	 * notifyDataSetChanged.
	 */
	private class MyCustomAdapter extends BaseAdapter {
    
		private LayoutInflater mInflater; 
	    private ArrayList<GridObject> myObjects;
	         
	    public MyCustomAdapter(Context context, ArrayList<GridObject> elts){
	    	
	        mInflater = LayoutInflater.from(context);
	        myObjects = elts;
	    }
      
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	GridObject object = myObjects.get(position);

	    	ViewHolder holder;
	    	// A row is inflated only when there is no recycled view; the holder stored in its tag
	    	// saves the text-view lookup on reuse.
	    	if (convertView == null) {
	         
	    		convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
	            holder = new ViewHolder();
	            holder.text = (TextView)convertView.findViewById(android.R.id.text1);
	            convertView.setTag(holder);
	    	} else {
	            holder = (ViewHolder)convertView.getTag();
	        }

	        holder.text.setText(object.getName());
	        // The background is set in both branches because a recycled view would otherwise keep
	        // the highlight of a cell it showed before.
	        if(object.getState() == 1){
	        	holder.text.setBackgroundColor(getResources().getColor(R.color.alyt_blue));
	        }else{
	        	holder.text.setBackgroundColor(Color.TRANSPARENT);
	        }


	        return convertView;
	    }

	    class ViewHolder{
	            
	        TextView text;
	    }
	         
	    @Override
	    public int getCount() {
	            
	        return myObjects.size();
	    }
	         
	    @Override
	    public Object getItem(int position) {
	            
	        // Returns the position rather than the GridObject itself.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	            
	        return position;
	    }
	}
}
