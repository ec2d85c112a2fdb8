package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class DescriptionDialogFragment extends DialogFragment {
	/** The fragment tag. */
	public static final String FragmentTAG = DescriptionDialogFragment.class.getSimpleName();
	/** The arguments tag. */
	public static final String ArgumentsTag = "ArgumentsTag";
    
	
	/** The listener. */
	public OnDescriptionDialogPositiveButtonClickListener mListener;	
	
	/** The dialog tag. */
	private static String mDialogTag="";
	
	/**
	 * new Instance
	 * @param dialogTitle : String -> title of the dialog
	 * @param DefaultString : String -> contains the default value of the edit box.
	 * @param MaxLength : int -> maximum of the length of the description (Default is 100 if 0 is passed)
	 * @param DialogTag : String -> Dialog Tag
	 * @return DescriptionDialogFragment
	 */
	public static DescriptionDialogFragment newInstance(String dialogTitle, String DefaultString, int MaxLength, String DialogTag)
	{
		// The tag is kept in a static field and not in the arguments bundle, so it is shared by
		// all instances and lost if the process is recreated.
		mDialogTag = DialogTag;		
		DescriptionDialogFragment FragmentInstance = new DescriptionDialogFragment();
		Bundle bundle = new Bundle();
		
		dialogTitle = TextUtils.isEmpty(dialogTitle) ? ""  : dialogTitle;
		DefaultString = TextUtils.isEmpty(DefaultString) ? ""  : DefaultString;
		// A max length of 0 or less turns into 100; title and default text become "" when null or
		// empty.
		MaxLength = (MaxLength <= 0) ? 100  : MaxLength;
		
		// Everything goes in as strings; the length is stored as text, for example "100", and
		// parsed back in onCreateDialog.
		String[] Arguments = { dialogTitle ,  DefaultString , MaxLength + "" };  
		
		bundle.putStringArray(ArgumentsTag, Arguments);
		FragmentInstance.setArguments(bundle);
		return FragmentInstance;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host Activity has to implement the listener interface; otherwise attaching throws
		// ClassCastException, so mListener is not null after a successful attach.
		super.onAttach(activity);
	       // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            mListener = (OnDescriptionDialogPositiveButtonClickListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + "must implement Listener");
        }		
	}
 
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] Arguments;
		String DefaultString;
		int MaxLength;
		Arguments = getArguments().getStringArray(ArgumentsTag);
		DefaultString = Arguments[1];
		MaxLength = Integer.parseInt(Arguments[2]);

		
		// Use the Builder class for convenient dialog construction
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		
		builder.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		
		.hideMessageView();
		// Get the layout inflater
		LayoutInflater infl = LayoutInflater.from(getActivity());
		
		View descrizioneView = infl.inflate(R.layout.edit_field, null); 
		
		builder.setCustomView(descrizioneView);
		
		// An empty title, including one that was null and replaced with "", falls back to the
		// string resource.
		if(TextUtils.isEmpty(Arguments[0])) {
			builder.setTitle(R.string.description);
		}else {
			builder.setTitle(Arguments[0]);
		}
		 final EditText DesEditText = (EditText)descrizioneView.findViewById(R.id.editValue);

		final InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(MaxLength);
		DesEditText.setFilters(FilterArray);
		DesEditText.setText(DefaultString);
		DesEditText.setSelection(DesEditText.getText().length());
		// Create the AlertDialog object and return it

		builder.setIcon( R.drawable.alert_icon)
		.setPositiveButton(R.string.ok, null)
		.setNegativeButton(R.string.cancel, null);

		final AlertDialog mAlterDialog = builder.create();
		mAlterDialog.setCanceledOnTouchOutside(true);
		mAlterDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				
				// When the dialog shows, the MaxLength filter set earlier is applied again. The
				// default text was set before this and is not truncated.
				DesEditText.setFilters(FilterArray);
				DesEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

				// The click handler is set after showing so that empty input leaves the dialog
				// open and shows an error instead of dismissing it.
				Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String DescriptionStr = DesEditText.getText().toString().trim();
						
						if (DescriptionStr.length() == 0) {
							DesEditText.setError(getString(R.string.invalid));
						}
						else {
							DesEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
							DesEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
									Context.INPUT_METHOD_SERVICE);

							// getCurrentFocus can return null when no view in the dialog has
							// focus, and then this line throws.
							imm.hideSoftInputFromWindow(mAlterDialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							DesEditText.setError(null);
							dialog.dismiss();
							// The trimmed text is sent only after the dialog is dismissed.
							if(mListener != null) mListener.onDescriptionDialogPositiveButtonClick(DescriptionStr, mDialogTag );						
						}
					}
				});
			}
		});


		return mAlterDialog;
	}
	

	
	
	/**
	 * The listener interface for receiving the positive button click
	 * of the description dialog.
	 */
	public interface OnDescriptionDialogPositiveButtonClickListener {
		
		/**
		 * On description dialog positive button click.
		 * 
		 * @param DescriptionString
		 *            the description string
		 * @param Tag
		 *            the tag
		 */
		public void onDescriptionDialogPositiveButtonClick(String DescriptionString, String Tag);
	}
	
	
	

}
