/*
 * Asks the user for a description of a newly added device, prefilled with its current description
 * and limited in length. newInstance keeps the device and tag in static fields and puts the title,
 * default text and maximum length into the arguments. onCreate dismisses the dialog when the
 * static device is missing. On OK, a trimmed non-empty text hides the keyboard, closes the dialog
 * and is passed with the tag to the host activity, which must implement the listener interface.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

public class NewAddedDevDescriptionDialogFragment extends DialogFragment {

	public static final String FragmentTAG=NewAddedDevDescriptionDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag="ArgumentsTag";
	private static String mDialogTag="";
	/**
	 * Set only by newInstance; onCreateDialog reads its device type for the icon.
	 */
	private static LYT_EntitySuperObj mDevObj=null;
	
	 public  static NewAddedDevDescriptionDialogFragment newInstance(String DialogTitle, LYT_EntitySuperObj devObj, String DialogTAG) {
			mDialogTag=DialogTAG;
			mDevObj=devObj;
		    final NewAddedDevDescriptionDialogFragment fragmentInstance= new NewAddedDevDescriptionDialogFragment();
		    Bundle bundle=new Bundle();
		    // Argument layout: [0] title, or "" when empty, [1] default text, [2] maximum length
		    // as a string, parsed back in onCreateDialog.
		    String[] Arguments=new String[3];
		    String DefaultString="";
		    if(TextUtils.isEmpty(DialogTitle)) DialogTitle="";
			if(!TextUtils.isEmpty(devObj.getDescription()))
				DefaultString=devObj.getDescription();
			Arguments[0]=DialogTitle;
			Arguments[1]=DefaultString;
			Arguments[2]="100";
			bundle.putStringArray(ArgumentsTag, Arguments);
		 	fragmentInstance.setArguments(bundle);
		    return fragmentInstance;
		}
	    
	public interface OnNewAddedDevDescriptionDialogPositiveButtonClickListener{
    	public void onNewAddDevDescriptionDialogPositiveButtonClick(String DescriptionStr, String DialogTAG);
    }
	
    public OnNewAddedDevDescriptionDialogPositiveButtonClickListener mListener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// The host activity is the listener; any other activity makes attaching fail with a
        	// ClassCastException.
        	mListener = (OnNewAddedDevDescriptionDialogPositiveButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ "must implement Listener");
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system after the process ended: the static state that
		// newInstance set is gone, so the dialog closes instead of being built.
		if (mDevObj == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		String[] Arguments=getArguments().getStringArray(ArgumentsTag);
		final String DefaultString=Arguments[1];
		int maxLength=Integer.parseInt(Arguments[2]);
		FlavorDialogBuilder builder=new FlavorDialogBuilder(getActivity());
		LayoutInflater infl=LayoutInflater.from(getActivity());
		View descrizioneView=infl.inflate(R.layout.new_added_dev_description, null);
		
		builder.setCustomView(descrizioneView)
			.setTitleColor(FlavorsGlobalValues.DialogColor)
			.setDividerColor(FlavorsGlobalValues.DialogColor);
		// An empty title falls back to the new-device string resource.
		if(TextUtils.isEmpty(Arguments[0])) builder.setTitle(R.string.new_device_acquired);
		else builder.setTitle(Arguments[0]);
		ImageView iconImage=(ImageView)descrizioneView.findViewById(R.id.dev_icon);
		iconImage.setBackgroundResource(mDevObj.getLYTDeviceType().devIconID);
		final EditText DesEditText=(EditText)descrizioneView.findViewById(R.id.editValue);
        InputFilter[] FilterArray = new InputFilter[1];
        // The length filter also applies to the setText below, so a default longer than the limit
        // is cut to 100 characters.
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        DesEditText.setFilters(FilterArray);
        DesEditText.setText(DefaultString);
        // Place the cursor after the prefilled text.
        DesEditText.setSelection(DesEditText.getText().length());
        
        builder.setIcon(R.drawable.alert_icon)
				 .setPositiveButton(R.string.ok,null)
				 .setNegativeButton(R.string.cancel, null);
        // OK is added with a null listener and replaced in onShow, so an invalid entry leaves the
        // dialog open with an error instead of closing it.
        final AlertDialog mAlterDialog=builder.create();
        mAlterDialog.setCanceledOnTouchOutside(true);
        mAlterDialog.setOnShowListener(new DialogInterface.OnShowListener() {
								
			@Override
			public void onShow(final DialogInterface dialog) {
				
				Button dialogPositiveBtn = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				dialogPositiveBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override																																	
					public void onClick(View v) {
						String DescriptionStr = DesEditText.getText().toString().trim();
						// Text of only spaces becomes empty after trim and is rejected the same
						// way as no text.
						if(DescriptionStr.length() == 0){
							DesEditText.setError(getString(R.string.invalid));
						}else{
						 	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						    // The keyboard is hidden using the window token of the view that has
						    // focus, before the dialog is dismissed.
						    imm.hideSoftInputFromWindow(mAlterDialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								DesEditText.setError(null); 
								 dialog.dismiss();
								// The listener is told after dismissal and receives the trimmed
								// text and the tag from newInstance.
								if(mListener!=null) mListener.onNewAddDevDescriptionDialogPositiveButtonClick(DescriptionStr, mDialogTag);
						}
					}
				});
			}
		});
		return mAlterDialog;
    }
}
