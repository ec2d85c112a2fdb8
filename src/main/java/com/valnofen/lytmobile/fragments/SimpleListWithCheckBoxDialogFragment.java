/*
 * Shows a multi-choice list and reports the checked items, either when OK is pressed or when the
 * dialog is dismissed in any other way. Both factories store the items, checked states, title, tag
 * and listener in static fields. Checkbox clicks write straight into the static state array, and
 * BuildSelectedItems turns that array into the strings and positions passed to the listener.
 * PositiveBtnClicked stops onDismiss from reporting a second time after OK.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;

/** Multi-choice list dialog; reports the checked items on OK or on dismiss.
 */

public class SimpleListWithCheckBoxDialogFragment extends DialogFragment   {
	public static final String FragmentTAG=SimpleListWithCheckBoxDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag="ArgumentsTag";
	
	private static String[] mItems; 
	private String[] selectedStrs;
	private int[] selectedPos;
	
	private static String mDialogTag ="";
	private static String mDialogTitle = "";
	
	private static boolean[] mDefaultSelectedStatus;	

    private static OnSimpleListWithCheckboxDialogListener mListener; 
    private boolean PositiveBtnClicked=false;
	
	public static SimpleListWithCheckBoxDialogFragment newInstance(String dialogTitle,String[] Items, OnSimpleListWithCheckboxDialogListener listener,String dialogTag){
		// A new all-false array sized to Items, so the length check in the other factory passes;
		// Items must not be null, because its length is read before the try.
		mDefaultSelectedStatus =new  boolean[Items.length];
		try {
			return newInstance(dialogTitle,Items,mDefaultSelectedStatus,listener,dialogTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the other factory throws.
		return null;
	}
 
	public static SimpleListWithCheckBoxDialogFragment newInstance(String dialogTitle,String[] Items, boolean[] DefaultSelectedStatus,
			OnSimpleListWithCheckboxDialogListener listener, String dialogTag) throws Exception{		
		SimpleListWithCheckBoxDialogFragment fragmentInstance = new SimpleListWithCheckBoxDialogFragment();
		mItems= Items;
		mDialogTag =dialogTag;
		mDialogTitle =dialogTitle;
		mListener=listener;	
		// The caller's array is kept by reference, so checkbox taps change the caller's array as
		// well.
		mDefaultSelectedStatus=DefaultSelectedStatus;
		
		// Items and states must pair up one to one; a mismatch throws instead of returning a
		// fragment.
		if(mItems.length !=mDefaultSelectedStatus.length)
			throw new Exception("mItems.length != mDefaultSelectedStatus.length");
		return fragmentInstance;
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
	public interface OnSimpleListWithCheckboxDialogListener 
	{
	    public void OnSimpleListWithCheckboxDialogPositiveBtnClick(String[] selectedStrs, int[] selectedPos, String dialogTag);
	    public void OnSimpleListWithCheckboxDialogDismiss(String[] selectedStrs, int[] selectedPos, String dialogTag);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Cancel, back and an outside touch all end here and report the current checks as a
		// dismiss. After OK the flag suppresses this report, and nothing is reported while the
		// activity is finishing.
		if(!getActivity().isFinishing() && mListener != null && !PositiveBtnClicked){
            BuildSelectedItems();
            mListener.OnSimpleListWithCheckboxDialogDismiss(selectedStrs,selectedPos,mDialogTag);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){			
		AlertDialog dialog;
		
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle)
			.setTitleColor(FlavorsGlobalValues.DialogColor)
			.setDividerColor(FlavorsGlobalValues.DialogColor);
		
		builder.setMultiChoiceItems(mItems,mDefaultSelectedStatus, new DefaultMultiChoiceDialogListener());
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                {
            public void onClick(DialogInterface dialog, int which) 
            {
            	// Set before the dialog closes, so the onDismiss that follows skips the dismiss
            	// callback.
            	PositiveBtnClicked =true;
            	BuildSelectedItems();
            	
            	if(mListener != null)
            	    mListener.OnSimpleListWithCheckboxDialogPositiveBtnClick(selectedStrs,selectedPos,mDialogTag);
            }
        });
		
		builder.setNegativeButton(R.string.cancel, null);		
		
		dialog =builder.create();
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}
	
	private class DefaultMultiChoiceDialogListener implements DialogInterface.OnMultiChoiceClickListener 
	{
	    public void onClick(DialogInterface dialog, int which, boolean isChecked) 
	    {
	        // which is the row index, the same index used into mItems by BuildSelectedItems.
	        mDefaultSelectedStatus[which] = isChecked;
	    }
    }
	
	private void BuildSelectedItems(){
		ArrayList<String> selectedStrings = new ArrayList<String>();
		ArrayList<Integer> selectedPositionslList = new ArrayList<Integer>();
		// Example: items {"A","B","C"} with states {true,false,true} give selectedStrs {"A","C"}
		// and selectedPos {0,2}; with nothing checked, both arrays are empty.
		for(int i=0;i<mDefaultSelectedStatus.length;i++){
		    if(mDefaultSelectedStatus[i] == true){
		        selectedStrings.add(mItems[i]);
		        selectedPositionslList.add(i);
		    }		    
		}
		selectedStrs =selectedStrings.toArray(new String[selectedStrings.size()]);
		selectedPos = new int[selectedPositionslList.size()];
		
		for(int i=0;i<selectedPositionslList.size();i++)
		    selectedPos[i] = selectedPositionslList.get(i);
	}
}
