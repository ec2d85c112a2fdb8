/*
 * Shows a two-step dialog in which the user picks a comparison operator and then a numeric value
 * for a capability, and hands the result back to the hosting activity. newInstance keeps the
 * title, tag, capability and operator labels in static fields. onAttach binds the activity as
 * listener, and onCreateDialog builds a ViewFlipper whose first page is the operator list and
 * whose second is a seek bar. Tapping an operator flips forward and reveals OK and Back, and Back
 * flips back and hides them. OK writes the operator name and value into the capability and
 * notifies the listener with the dialog tag.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj.EComparisonOperator;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import org.json.JSONArray;

public class ComparisonDialogFragment extends DialogFragment{

	public static final String FragmentTAG = ComparisonDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	
	/**
	 * Static, so every instance shares the capability passed to the latest newInstance call.
	 */
	private static LYT_CapabilityObj mCapability;
	
	private static OnOperatorfinishListener mListener;
	private static String mDialogTag = "", mDialogTitle = "", mComparisonOperatorList[];
	/**
	 * Value chosen on the seek bar, computed as min plus progress times step; it starts at the
	 * range minimum.
	 */
	private double mValue;
	/**
	 * Stays null until a list row is tapped, and OK only becomes visible after that tap.
	 */
	private EComparisonOperator operator;
	
	/**
	 * Both buttons are fetched in the show listener, because an AlertDialog only creates them once
	 * it is shown; they are null before then.
	 */
	private Button dialogPositiveBtn = null;
	private Button dialogNegativeBtn = null;
	ViewFlipper mViewFlipper;
	AlertDialog mAlertDialog;
	
	/**
	 * Stores its arguments in static fields rather than in a Bundle, so they apply to every
	 * instance. The operator labels read here become the data of the list adapter in
	 * onCreateDialog.
	 */
	public static ComparisonDialogFragment newInstance(String dialogTitle, String dialogTag, LYT_CapabilityObj cap){
		ComparisonDialogFragment fragmentInstance = new ComparisonDialogFragment();
		mDialogTag = dialogTag;
		mDialogTitle = dialogTitle;
		mCapability = cap;
		mComparisonOperatorList = EComparisonOperator.getComparisonOperatorList();
		return fragmentInstance;
	}
	
    // Container Activity must implement this interface
    public interface OnOperatorfinishListener {
        /**
         * Called when OK is pressed, with the capability already holding the operator name and
         * value, plus the tag given to newInstance.
         */
        public void OnOperatorfinish(LYT_CapabilityObj capability, String dialogTag);
    }
    
    /*
     * we use this onAttach for have a listener with the container activity,
     * per mettere a contatto l'activity container ed il fragment
     * */
    @Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
        // The cast fails unless the activity implements the listener, and the exception is
        // rethrown with a message naming the activity.
        try {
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
    	View wholeView = inflater.inflate(R.layout.lyt_wifi_setting_dialog, null);
    	/** Creating the alert dialog window */
    	FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
    	// Buttons get null listeners here so that they exist; their real handlers are set on the
    	// Button views in the show listener, so OK does not close the dialog by itself. Cancel
    	// keeps the default behaviour of closing it.
    	builder.setTitle(mDialogTitle).setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(FlavorsGlobalValues.DialogColor)
    	.setCustomView(wholeView).setNegativeButton(R.string.back, null).setPositiveButton(R.string.ok, null).setNeutralButton(R.string.cancel, null);
    	mAlertDialog = builder.create();
    	mAlertDialog.setCanceledOnTouchOutside(true);
    	
    	/** Getting the view flipper object from the included layout */
        mViewFlipper = (ViewFlipper)wholeView.findViewById(R.id.viewFlipper);

//=========================================== STEP 1 ============================================================================================================================
    	/** the view that will be shown as first slide of the view flipper */
        View step_1_view = inflater.inflate(R.layout.lyt_list, mViewFlipper, false);
        ListView mlistView = (ListView)step_1_view.findViewById(android.R.id.list);
		TextView mEmptyView = (TextView)step_1_view.findViewById(android.R.id.empty);
		mlistView.setEmptyView(mEmptyView);
		mlistView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mComparisonOperatorList));
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row index is used as the enum ordinal, so the label list must follow
				// values() order; for example, row 2 selects values()[2].
				operator = EComparisonOperator.values()[position];
				mViewFlipper.setInAnimation(getActivity(),R.anim.slide_in_left);
	            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
	            mViewFlipper.showNext();
	            mAlertDialog.setTitle(operator.stringId);
	            // The Back handler is attached here because Back is only shown on the value page.
	            dialogNegativeBtn.setOnClickListener(getGoBackButtonListener());
	            dialogNegativeBtn.setText(R.string.back);
	            dialogNegativeBtn.setVisibility(View.VISIBLE);
				dialogPositiveBtn.setVisibility(View.VISIBLE);
			}
		});
//=========================================== END of STEP 1 ======================================================================================================================
		
//=========================================== STEP 2 ============================================================================================================================
		/** the view that will be shown as second slide of the view flipper */
        View step_2_view = inflater.inflate(R.layout.lyt_seekbar_dialog, mViewFlipper, false);
        final TextView value = (TextView) step_2_view.findViewById(R.id.value);
    	final SeekBar bar = (SeekBar) step_2_view.findViewById(R.id.seekLevel);
    	// Index 0 of the value range is the minimum and index 1 the maximum.
    	final double step = mCapability.getStep(), max = mCapability.getValueRange()[1], min = mCapability.getValueRange()[0];
    	mValue = min;
    	bar.setProgress(0);
    	// The seek bar counts steps. With min 0, max 10 and step 0.5 there are 20 positions. The
    	// cast truncates, so min 0, max 10 and step 3 give 3 positions, and the top value is 9.
    	bar.setMax((int) ((max-min)/step));
    	bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// With min 0 and step 0.5, progress 7 gives 3.5, shown followed by the
				// capability's unit name.
				mValue = (min+(double)progress*step);
				value.setText(mValue + " "+mCapability.geteValueUnit().name);
			}
		});
//====================================== END of STEP 2 ===========================================================================================================================

        /** Adding the views to the view flipper  */
		mViewFlipper.addView(step_1_view);
        mViewFlipper.addView(step_2_view);
        mAlertDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
			
				dialogPositiveBtn = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				dialogNegativeBtn = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				// Both buttons start hidden because no operator has been chosen yet.
				dialogNegativeBtn.setVisibility(View.INVISIBLE);
				dialogPositiveBtn.setVisibility(View.INVISIBLE);
				dialogPositiveBtn.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						// With no listener nothing happens, and the dialog stays open.
						if(mListener!=null)
						{
							JSONArray valuesArray = new JSONArray();
					    	// The capability values become a two-element array: the operator name,
					    	// then the value as a string.
					    	valuesArray.put(operator.name);
					    	// If the seek bar is never moved, mValue stays at min.
					    	valuesArray.put(mValue + "");
					    	mCapability.setCapabilityValues(valuesArray);
							mListener.OnOperatorfinish(mCapability, mDialogTag);
							// Dismissal comes only after the listener has been notified.
							mAlertDialog.dismiss();
						}
					}
				});						
			}
		});
        return mAlertDialog;
    }

    /**
     * Returns a listener that flips back to the operator list and hides the dialog buttons
     * */
    View.OnClickListener getGoBackButtonListener(){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right-hand slide animations mirror the left-hand ones used when moving
				// forward.
				mViewFlipper.setInAnimation(getActivity(),R.anim.slide_in_right);
	            mViewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_right);
	            mViewFlipper.showPrevious();
	            // Restores the title set at creation in place of the operator's title.
	            mAlertDialog.setTitle(mDialogTitle);
	            dialogNegativeBtn.setVisibility(View.INVISIBLE);
				dialogPositiveBtn.setVisibility(View.INVISIBLE);
			}
		};
	}
    
}
