/*
 * Shows a dialog with a seek bar for picking a measurement value between the bounds of a
 * MeasureElement, in fixed steps. newInstance stores the title, tag, element and listener in
 * static fields, and the dialog built later reads them back. onCreateDialog builds the view,
 * initTempView maps seek bar positions to values, and the show listener wires the OK button. OK
 * reports the current value and tag to the listener.
 */
package com.valnofen.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.capabilities.MeasureElement;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class MeasureDialogFragment extends DialogFragment {
	public static final String FragmentTAG=MeasureDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag="ArgumentsTag";
	
	/**
	 * These fields are static, so every instance shares them and the latest newInstance call
	 * decides what any dialog shows and whom it notifies.
	 */
	private static OnMeasureChoosenListener mListener;
	private static String mDialogTag="";
	private static String mDialogTitle="";
	private static MeasureElement element;
	
	private SeekBar seekBar0;

	private double min;
	private double step;
	private TextView label;
	private TextView measureView;
	protected int tempProg;
	protected double tempRange;

	AlertDialog mAlertDialog;
	
	private double mValue;
	
	private Button dialogPositiveBtn = null;
	private Button dialogNegativeBtn = null;
	
	
	public static MeasureDialogFragment newInstance(String dialogTitle, String dialogTag, MeasureElement me, OnMeasureChoosenListener listener){
		
		MeasureDialogFragment fragmentInstance = new MeasureDialogFragment();
		mDialogTag = dialogTag;
		mDialogTitle = dialogTitle;
		element=me;
		mListener = listener;
		
		return fragmentInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system after the process ended: the static state that
		// newInstance set is gone, so the dialog closes instead of being built.
		if (element == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.lyt_measure_dialog, null);
		
		final FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle)
				.setTitleColor(FlavorsGlobalValues.DialogColor)
				.setDividerColor(FlavorsGlobalValues.DialogColor)
				.setCustomView(view)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.back, null)
				.setNeutralButton(R.string.cancel, null);
		mAlertDialog = builder.create();
		mAlertDialog.setCanceledOnTouchOutside(true);
		
		label=(TextView) view.findViewById(R.id.label);
		label.setText(element.getLabel());
		seekBar0=(SeekBar) view.findViewById(R.id.seekLevel);
		measureView=(TextView) view.findViewById(R.id.value);		
		
		initTempView();
		
		mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				// i bottoni esistono solo dopo che la dialog e' stata mostrata
				dialogPositiveBtn = (mAlertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
				dialogNegativeBtn = (mAlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
				// INVISIBLE rather than GONE keeps the Back button's space in the button bar, but
				// it can never be pressed.
				dialogNegativeBtn.setVisibility(View.INVISIBLE);
				
				dialogPositiveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// If the seek bar was never moved, this reports min, the value
						// initTempView set.
						mListener.OnMeasureChoosen(mValue, mDialogTag);
						mAlertDialog.dismiss();
					}
				});
				
			}
		
			
		});
		
		return mAlertDialog;
	};
	
	public interface OnMeasureChoosenListener{
		public void OnMeasureChoosen(double value, String tag); 
		
	}
	
	protected void initTempView() {
		step = element.getStep();
		double max = element.getRange()[1];
		min = element.getRange()[0];
		mValue = min;
		final String unit = element.getUnit();
		
		// ogni passo della seekbar corrisponde a uno step della misura a partire da min
		seekBar0.setProgress(0);
		// Each seek bar position is one step, and the cast truncates. With range [10, 30] and step
		// 0.5, max is 40. With range [0, 1] and step 0.3, 3.33 becomes 3, so the highest value is
		// 0.9.
		seekBar0.setMax((int) ((max-min)/step));
		
		seekBar0.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// With min 10 and step 0.5, progress 3 gives 11.5, shown with the element's unit
				// after it.
				mValue = min+progress*step;

				measureView.setText(mValue + " " + unit);	
			}
		});
		
	}
	
}
