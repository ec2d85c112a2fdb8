/*
 * Shows a list of entity types and reports the tapped type together with a caller-supplied tag.
 * newInstance fills a static type list, the listener and the tag, and puts the title and the
 * showNone flag into the arguments. onCreateDialog turns each type's string resource into a row
 * and, when showNone was set, colours the first row red. The static fields are shared by all
 * instances and hold whatever the latest newInstance call set.
 */
package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;

public class SelectEntityTypeDialogFragment extends DialogFragment {
	public static final String FragmentTAG = SelectEntityTypeDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag="ArgumentsTag";
	
	private AlertDialog dialog;
	private static OnEntityTypeSelectListener mListener; 
	private static ArrayList<LYT_ENTITY_TYPE> mDeviceTypeList=new ArrayList<LYT_ENTITY_TYPE>();
    private static String mDialogTag ="";
    
    public static SelectEntityTypeDialogFragment newInstance(String dialogTitle, ArrayList<LYT_ENTITY_TYPE> deviceTypeList,boolean showNone,
    		OnEntityTypeSelectListener listener, String dialogTag){		
		SelectEntityTypeDialogFragment fragmentInstance = new SelectEntityTypeDialogFragment();
		mDeviceTypeList.clear();
		mDialogTag =dialogTag;
		mListener=listener;
		// With no list given, every enum value is offered and NONE is removed unless showNone is
		// set; with a list, NONE is put in front when showNone is set. Example: showNone true and
		// types A, B give the rows NONE, A, B.
		if(deviceTypeList==null){
		    for(LYT_ENTITY_TYPE dev: LYT_ENTITY_TYPE.values())
	            mDeviceTypeList.add(dev);
		    if(!showNone)
		        mDeviceTypeList.remove(LYT_ENTITY_TYPE.NONE);
		}
		else{
		    if(showNone){
		        mDeviceTypeList.add(LYT_ENTITY_TYPE.NONE);
		    }
		    mDeviceTypeList.addAll(deviceTypeList);
		}
		Bundle bundle = new Bundle();
		String[] Arguments = new String[2];
		Arguments[0] =(TextUtils.isEmpty(dialogTitle))?"":dialogTitle;
		if(showNone)
			Arguments[1] ="true";
		else
			Arguments[1] ="false";
		bundle.putStringArray(ArgumentsTag, Arguments);
		fragmentInstance.setArguments(bundle);
		return fragmentInstance;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
	public interface OnEntityTypeSelectListener {
	    public void OnEntityTypeSelect(LYT_ENTITY_TYPE SelectedEntityType,String dialogTag);
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){		
		String[] Arguments  = getArguments().getStringArray(ArgumentsTag);			
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(FlavorsGlobalValues.DialogColor).hideMessageView();
	
		if(TextUtils.isEmpty(Arguments[0]))
			builder.setTitle(R.string.device);
		else
			builder.setTitle(Arguments[0]);
		//Rename to change color to red for "None" option
		Spanned[] devName = new Spanned[mDeviceTypeList.size()];
		for(int i=0;i<devName.length;i++){
			// Each label comes from the type's string_id resource and is parsed as HTML.
			devName[i]=Html.fromHtml(getActivity().getString(mDeviceTypeList.get(i).string_id));
		}
		// The first row is coloured whenever showNone is true. In the supplied-list branch that
		// row is NONE; in the all-values branch it is whichever constant comes first in
		// declaration order.
		if(devName.length > 0 && Arguments[1].equalsIgnoreCase("true")){
			devName[0] = Html.fromHtml("<font color=\"#ff0000\">"+devName[0]+"</font>" );
		}
		
		builder.setItems(devName, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if(mListener !=null){
					// The row index equals the list index because the labels were built in list
					// order.
					mListener.OnEntityTypeSelect(mDeviceTypeList.get(which),mDialogTag);
				}
			}});

		builder.setNegativeButton(R.string.cancel, null);		
		dialog =builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}	
}
