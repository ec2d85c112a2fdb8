/*
 * Asks for one number within a minimum, a maximum and a step, with down and up buttons that move
 * the value by one step and an OK button that validates it before reporting. newInstance packs the
 * title, default, range, integer flag and unit into a string array in the arguments and keeps the
 * listener in a static field. onCreateDialog parses them back, builds the edit field and buttons,
 * and installs the OK handler once the dialog is shown. The down, up and OK paths share
 * scaled-integer arithmetic: the value and the step are multiplied by 10 to the power of the
 * step's decimal digits and then checked by remainder. A value is reported only if it parses, lies
 * in range, has no more decimals than the step and is a whole multiple of it.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.math.BigDecimal;

public class ValueDialogFragment extends DialogFragment
{
	public static final String FragmentTAG = ValueDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";
	public static final String DialogTagTag = "DialogTagTag";
	
	private static OnValueDialogPositiveButtonClickListener mListener;
	
	/**
	 * valueRange must hold at least three entries, read as minimum, maximum and step. In integer
	 * mode the default is truncated, so 3.7 is stored as "3", which lets onCreateDialog parse it
	 * with Integer.parseInt.
	 */
	public static ValueDialogFragment newInstance(String dialogTitle, float DefaultValue, float[] valueRange, boolean InputOnlyIntValue, String unit, OnValueDialogPositiveButtonClickListener listener, String dialogTag)
	{
		mListener = listener;
		
		ValueDialogFragment fragmentInstance = new ValueDialogFragment();
		Bundle bundle = new Bundle();
		String[] Arguments = new String[7];
		
		Arguments[0] = TextUtils.isEmpty(dialogTitle) ? "" : dialogTitle;
		
		if(InputOnlyIntValue)
			Arguments[1] = "" + (int)DefaultValue;
		else
			Arguments[1] = "" + DefaultValue;
		
		Arguments[2] = "" + valueRange[0];
		Arguments[3] = "" + valueRange[1];
		Arguments[4] = "" + valueRange[2];
		Arguments[5] = "" + InputOnlyIntValue;
		Arguments[6] = TextUtils.isEmpty(unit) ? "" : unit;
		
		bundle.putStringArray(ArgumentsTag, Arguments);
		// each dialog keeps its own tag
		bundle.putString(DialogTagTag, dialogTag);
		
		fragmentInstance.setArguments(bundle);
		
		return fragmentInstance;
	}

	/**
	 * A listener that is the host activity is let go when the dialog leaves it, and an activity
	 * recreated around the dialog takes its place.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Only a null listener is replaced, so a listener given to newInstance stays in place.
		if(mListener == null && activity instanceof OnValueDialogPositiveButtonClickListener)
			mListener = (OnValueDialogPositiveButtonClickListener) activity;
	}
	
	@Override
	public void onDetach()
	{
		// The check compares by reference, so a listener that is not the host activity survives
		// the detach.
		if(mListener == getActivity())
			mListener = null;
		super.onDetach();
	}
	
	/**
	 * onCreateDialog method is overrided returning the override Screen AlertDialog not the standard one
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final String[] Arguments = getArguments().getStringArray(ArgumentsTag);
		
		final float minVal = Float.valueOf(Arguments[2]);
        final float maxVal = Float.valueOf(Arguments[3]);
		final float step = Float.valueOf(Arguments[4]);
		
		String stepStr = String.valueOf(step);
		// This counts the step's decimal digits as Float.toString prints them: step 0.5 prints
		// "0.5" and gives 1, step 1 prints "1.0" and also gives 1, and step 0.25 gives 2.
		final int RequiredPrecision = stepStr.substring(stepStr.indexOf(".")+1).length();
		final boolean InputOnlyIntValue = Boolean.parseBoolean(Arguments[5]);
		
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		LayoutInflater infl = LayoutInflater.from(getActivity());
		View descrizioneView = infl.inflate(R.layout.lyt_value_edit_field, null);
		
		builder.setCustomView(descrizioneView).setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(FlavorsGlobalValues.DialogColor);
		if (TextUtils.isEmpty(Arguments[0]))
			builder.setTitle(R.string.description);
		else
			builder.setTitle(Arguments[0]);
		
		final EditText valueEditText = (EditText) descrizioneView.findViewById(R.id.editValue);
		if(InputOnlyIntValue)
		{
			valueEditText.setText("" + Integer.parseInt(Arguments[1]));
			valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		else
		{
			valueEditText.setText("" + Arguments[1]);
			valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		
		TextView Hints = (TextView) descrizioneView.findViewById(R.id.hints);
		Hints.setText(minVal + " < val < " + maxVal + " (step:" + step + ", unit: " + Arguments[6] +")");
		
		valueEditText.setHint("" + Arguments[1]);
		
		final Button valDownBtn = (Button)descrizioneView.findViewById(R.id.value_down);
		valDownBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String ValueStr = valueEditText.getText().toString().trim();
				
				if(ValueStr.length() == 0)
				{
					if(InputOnlyIntValue)
						valueEditText.setText("" + (int)minVal);
					else
						valueEditText.setText("" + minVal);
				}
				else
				{
					Float parsed = parseValue(ValueStr, valueEditText);
					if(parsed == null)
						return;
					float tmpVal = parsed;
					// Down subtracts one step, rounds to the step's precision, clamps at the
					// minimum and otherwise snaps up to the nearest step multiple. For example,
					// with step 0.5 and value 2.3: 2.3 - 0.5 = 1.8, which scales to 18 against a
					// scaled step of 5 and leaves remainder 3, so the result is (18 - 3 + 5) / 10
					// = 2.0.
					tmpVal -= step;
					tmpVal = new BigDecimal(""+tmpVal).setScale(RequiredPrecision, BigDecimal.ROUND_HALF_UP).floatValue();
					
					if(tmpVal < minVal)
					{
						tmpVal = minVal;
					}
					else
					{
						int scale =  (int) Math.pow(10.0, (double)RequiredPrecision);
						int scaledValue = Math.round(scale * tmpVal);
						int scaledStep = Math.round(scale * step);
						
						int remainder = scaledValue % scaledStep;
						
						// Only a positive remainder snaps. For negative values, Java's % gives a
						// remainder of zero or less, so they are left as computed.
						if(remainder > 0)
							tmpVal = (float)(scaledValue - remainder + scaledStep)/scale;
					}

					if(InputOnlyIntValue)
						valueEditText.setText("" + (int)tmpVal);
					else
						valueEditText.setText("" + tmpVal);
				}
			}
		});
		
		final Button valUpBtn = (Button)descrizioneView.findViewById(R.id.value_up);
		valUpBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String ValueStr = valueEditText.getText().toString().trim();
				
				if(ValueStr.length() == 0)
				{
					valueEditText.setText("" + maxVal);
				}
				else
				{
					Float parsed = parseValue(ValueStr, valueEditText);
					if(parsed == null)
						return;
					float tmpVal = parsed;
					// Up mirrors down: it adds a step, clamps at the maximum and otherwise snaps
					// down. For example, with step 0.5 and value 2.3: 2.8 scales to 28 with
					// remainder 3, so the result is (28 - 3) / 10 = 2.5.
					tmpVal += step;
					tmpVal = new BigDecimal(""+tmpVal).setScale(RequiredPrecision, BigDecimal.ROUND_HALF_UP).floatValue();
					
					if(tmpVal > maxVal)
					{
						tmpVal = maxVal;
					}
					else
					{
						int scale =  (int) Math.pow(10.0, (double)RequiredPrecision);
						int scaledValue = Math.round(scale * tmpVal);
						int scaledStep = Math.round(scale * step);
						
						int remainder = scaledValue % scaledStep;
						
						if(remainder > 0)
							tmpVal = (float)(scaledValue - remainder)/scale;
					}
					if(InputOnlyIntValue)
						valueEditText.setText("" + (int)tmpVal);
					else
						valueEditText.setText("" + tmpVal);
				}
			}
		});
		
		builder.setIcon(R.drawable.alert_icon).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null);
		final AlertDialog dialog = builder.create();
		
		/*
		 * abbiamo disabilitato il popup automatico sotto
		 * e gestiamo noi il click sul tasto ok
		 */
		dialog.setCanceledOnTouchOutside(true);
		// The buttons exist only once the dialog is shown, so the OK handler is attached here.
		// Replacing the button's own click listener keeps AlertDialog from closing the dialog, so
		// invalid input stays on screen with an error.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
		    @Override
		    public void onShow(DialogInterface dialog)
		    {
		        Button b = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		        b.setOnClickListener(new View.OnClickListener()
		        {
		            @Override
		            public void onClick(View v) {
		            	String ValueStr = valueEditText.getText().toString().trim();
		            	
		            	if(ValueStr.length() == 0)
						{
		            		valueEditText.setError(getString(R.string.invalid));
						}
		            	else
		            	{
		            		Float parsed = parseValue(ValueStr, valueEditText);
		            		if(parsed == null)
		            			return;
		            		float inputVal = parsed;
		            		
		            		// Both bounds are inclusive, so the minimum and the maximum themselves
		            		// are accepted.
		            		if(inputVal < minVal || inputVal > maxVal)
		            		{
		            			valueEditText.setError(getString(R.string.invalid));
		            		}
		            		else
		            		{
		            			String inputValStr = "" + inputVal;
		            			// Input with more decimals than the step allows is rejected; for
		            			// example, 2.25 has two decimals where step 0.5 allows one.
		            			int inputValprecision = inputValStr.substring(inputValStr.indexOf(".")+1).length();
		            			
		            			if(inputValprecision > RequiredPrecision)
			            		{
			            			valueEditText.setError(getString(R.string.invalid));
			            		}
			            		else
			            		{
			            			int scale =  (int) Math.pow(10.0, (double)RequiredPrecision);
			    					int scaledValue = Math.round(scale * inputVal);
			    					int scaledStep = Math.round(scale * step);
			    					// Any non-zero remainder is rejected, negative ones included.
			    					// With step 0.5, 2.5 scales to 25 and 25 % 5 = 0, so it is
			    					// accepted, while 2.3 leaves 3 and is rejected.
			    					int remainder = scaledValue % scaledStep;
			    					
			    					if(remainder != 0)
			    						valueEditText.setError(getString(R.string.invalid));
			    					else
			    					{
			    						valueEditText.setError(null);
					            		// The dialog closes before the listener runs. The value
					            		// reported is parsed again from the text and sent with the
					            		// unit and the tag stored in the arguments.
					            		dialog.dismiss();
					            		if(mListener != null)
					        				mListener.onValueDialogPositiveButtonClick(Float.valueOf(ValueStr), Arguments[6], getArguments().getString(DialogTagTag));
			    					}
			            		}
		            		}
		            	}
		            }
		        });
		    }
		});
		
		return dialog;
	}
	
	/**
	 * The value typed in the field, or null, with an error shown on the field, when the text is no
	 * number (the signed decimal keyboard lets "-" or "." through).
	 */
	private Float parseValue(String ValueStr, EditText valueEditText)
	{
		try
		{
			return Float.valueOf(ValueStr);
		}
		catch (NumberFormatException e)
		{
			valueEditText.setError(getString(R.string.invalid));
			return null;
		}
	}

	public interface OnValueDialogPositiveButtonClickListener
	{
		/**
		 * onValueDialogPositiveButtonClick method invoked on OK button press
		 * @param value the value
		 * @param unit the unit
		 * @param mDialogTag the dialog TAG
		 */
		public void onValueDialogPositiveButtonClick(float value, String unit, String mDialogTag);
	}
}
