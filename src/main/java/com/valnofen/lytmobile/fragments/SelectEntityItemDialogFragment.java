/*
 * Shows a single-choice list dialog that reports the tapped row either as an entity object or as a
 * plain string. Each factory fills static lists, the listener and the tag, and sets a notification
 * flag that says which list the dialog shows. It also stores the title and the showNone choice in
 * the arguments bundle. onCreateDialog reads that flag and bundle to build the rows, optionally
 * turning row 0 into a red "none" entry. The lists, listener, tag and flag are static, so they
 * always hold whatever the most recent factory call set.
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
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.rules.RuleOptionAbsV3;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;

public class SelectEntityItemDialogFragment extends DialogFragment{
	public static final String FragmentTAG = SelectEntityItemDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag="ArgumentsTag";
	
	private AlertDialog dialog;
	/**
	 * Shared by all instances, set by each factory call and read only by the entity-mode click
	 * handler.
	 */
	private static OnEntityItemSelectListener mListener; 
	private static ArrayList<LYT_EntitySuperObj> mDeviceItemList=new ArrayList<LYT_EntitySuperObj>();
    private static String mDialogTag ="";
    private static boolean  notification = false;
    private static ArrayList<String> mNotificationItemList=new ArrayList<String>();
    
	public static SelectEntityItemDialogFragment newInstance(String dialogTitle, ArrayList<LYT_EntitySuperObj> deviceItemList,boolean showNone,
			OnEntityItemSelectListener listener, String dialogTag){		
		SelectEntityItemDialogFragment fragmentInstance = new SelectEntityItemDialogFragment();
		// The entity list is cleared so rows from an earlier dialog do not carry over; the
		// notification list is left as it was.
		mDeviceItemList.clear();
		mDialogTag =dialogTag;
		mListener=listener;
		notification=false;
		//add empty object
		if(showNone){
			// With showNone, an empty device object takes row 0, and onCreateDialog later
			// overwrites its description with the localized none text.
			LYT_EntitySuperObj NoneDevObj=new LYT_ZWDeviceObj();
			mDeviceItemList.add(NoneDevObj);
		}
		if(deviceItemList != null){
		    mDeviceItemList.addAll(deviceItemList);
		}
		Bundle bundle = new Bundle();
		// Index 0 holds the title (empty when none is given) and index 1 holds showNone as "true"
		// or "false", which onCreateDialog compares case-insensitively.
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
	/**
	 * An instance field, unlike mListener, so it must be set on the returned fragment through
	 * setDelayListener before the dialog is built.
	 */
	private RuleOptionAbsV3.onDelayItemSelectListener dListener;
	public static SelectEntityItemDialogFragment newInstance(String dialogTitle, String[] notificationElts,boolean showNone,
			OnEntityItemSelectListener listener, String dialogTag){		
		SelectEntityItemDialogFragment fragmentInstance = new SelectEntityItemDialogFragment();
		mNotificationItemList.clear();
		mDialogTag =dialogTag;
		mListener=listener;
		// Switches onCreateDialog to the string list and the nListener/dListener click path;
		// mListener is not called in this mode.
		notification=true;
		//add empty object
		if(showNone){
			// The none row in notification mode is an empty string, and onCreateDialog does not
			// relabel it.
			String NoneDevObj="";
			mNotificationItemList.add(NoneDevObj);
		}
		if(notificationElts != null){
			for(int i =0;i<notificationElts.length;i++)
				mNotificationItemList.add(notificationElts[i]);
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
	private RuleOptionAbsV3.OnNotificationItemSelectListener nListener;
	public void setNotifListener(RuleOptionAbsV3.OnNotificationItemSelectListener l){
		nListener = l;
	}
	public void setDelayListener(RuleOptionAbsV3.onDelayItemSelectListener l){
		dListener = l;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
	public interface OnEntityItemSelectListener {
		public void OnEntityItemSelect(LYT_EntitySuperObj SelectedEntitySuperObj,String dialogTag);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){		
		String[] Arguments  = getArguments().getStringArray(ArgumentsTag);			
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(FlavorsGlobalValues.DialogColor).hideMessageView();
	
		// An empty title falls back to the device string resource.
		if(TextUtils.isEmpty(Arguments[0]))
			builder.setTitle(R.string.device);
		else
			builder.setTitle(Arguments[0]);
		if(!notification) {
			//Rename to change color to red for "None" option
			Spanned[] devName = new Spanned[mDeviceItemList.size()];
			// Each description is parsed as HTML, so any markup in it is rendered rather than
			// shown literally.
			for(int i=0;i<devName.length;i++){
				devName[i]=Html.fromHtml(mDeviceItemList.get(i).getDescription());
			}
			// The isEmpty check guards get(0); with showNone true the placeholder already ensures
			// there is at least one row.
			if(Arguments[1].equalsIgnoreCase("true") && !mDeviceItemList.isEmpty()){
				mDeviceItemList.get(0).setDescription(getActivity().getString(R.string.none));
				devName[0]= Html.fromHtml(mDeviceItemList.get(0).getDescription());
				// Concatenating the Spanned uses its plain text, so only the text goes inside the
				// red font tag.
				devName[0] = Html.fromHtml("<font color=\"#ff0000\">"+devName[0]+"</font>" );
			}
			
			builder.setItems(devName, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					if(mListener !=null){
						// which is the tapped row index, and it matches the list index because
						// devName was built in the same order.
						mListener.OnEntityItemSelect(mDeviceItemList.get(which),mDialogTag);
					}
				}});
		}
		else{
			String[] devName = new String[mNotificationItemList.size()];
			for(int i=0;i<devName.length;i++){
				devName[i]=mNotificationItemList.get(i);
			}
			if(Arguments[1].equalsIgnoreCase("true")){
			}
			
			builder.setItems(devName, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					if(nListener!=null){
						// If both listeners are set, both are called, each with the chosen string
						// and the tag.
						nListener.NotificationItemSelect(mNotificationItemList.get(which),mDialogTag);
					}
					if(dListener != null){
						dListener.delayItemSelect(mNotificationItemList.get(which), mDialogTag);
					}
					
				}});
		}
		builder.setNegativeButton(R.string.cancel, null);		
		dialog =builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}	
}
