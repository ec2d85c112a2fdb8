/*
 * Lets the user pick one capability of a device from a list and returns the choice, together with
 * the device and the caller's tag, through a listener. The two public factories either take an
 * explicit capability list or derive it from the device with an input, output or all filter. Both
 * go through a private factory that fills static fields and, if asked, adds a none entry. Only the
 * title and the showNone flag travel in the arguments bundle, as strings, while onCreateDialog
 * reads the device, list, listener and tag from the static fields last set.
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
import com.valnofen.lyt.objects.entities.LYT_CapabilitiesList;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;

public class SelectCapabilityDialogFragment extends DialogFragment 
{
	public static final String FragmentTAG =  SelectCapabilityDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag =  "ArgumentsTag";
	/**
	 * Static state shared by every instance; each newInstance call overwrites these fields and
	 * empties mActionList.
	 */
	private static LYT_EntitySuperObj mDevObj=null;
	private static String mDialogTag = "";
	private static ArrayList<LYT_CapabilityObj> mActionList = new ArrayList<LYT_CapabilityObj>();
	private static OnCapabilitySelectListener mListener = null;
	private static LytCommandGetList.EGetListFilter mActionFilter;
	
	
	public interface OnCapabilitySelectListener 
	{
		public void OnCapabilitySelect(LYT_EntitySuperObj devObj, LYT_CapabilityObj Capability, String DialogTag);	
	}

	public static SelectCapabilityDialogFragment newInstance(String dialogTitle, LYT_EntitySuperObj devObj,  ArrayList<LYT_CapabilityObj> actionList, boolean showNone, OnCapabilitySelectListener Listener, String DialogTag) 
	{
		// Passes FILTER_ALL; the filter only matters when no explicit list is given.
		return newInstance(dialogTitle, devObj, actionList, showNone, LytCommandGetList.EGetListFilter.FILTER_ALL, Listener, DialogTag);
	}
	
	public static SelectCapabilityDialogFragment newInstance(String dialogTitle, LYT_EntitySuperObj devObj,  LytCommandGetList.EGetListFilter actionFilter, boolean showNone, OnCapabilitySelectListener Listener, String DialogTag) 
	{
		// A null list makes the private factory read capabilities from devObj, so devObj must not
		// be null on this path.
		return newInstance(dialogTitle, devObj, null, showNone, actionFilter, Listener, DialogTag);
	}
	
	private static SelectCapabilityDialogFragment newInstance(String dialogTitle, LYT_EntitySuperObj devObj,  ArrayList<LYT_CapabilityObj> actionList, boolean showNone, LytCommandGetList.EGetListFilter actionFilter, OnCapabilitySelectListener Listener, String DialogTag) 
	{
		mDevObj = devObj;
		mDialogTag = DialogTag;
		mListener = Listener;
		mActionFilter =actionFilter;
		SelectCapabilityDialogFragment fragmentInstance = new SelectCapabilityDialogFragment();
		// Cleared in place, so the same list object is the one read by every instance's click
		// handler.
		mActionList.clear();
		// Without an explicit list, take the device capabilities matching the filter
		if(actionList == null)
		{
			LYT_CapabilitiesList capList = devObj.getCapabilities();
			if(capList != null)
			{
				LYT_CapabilityObj[] array;
				// FILTER_INPUT copies only the input capabilities and FILTER_OUTPUT only the
				// outputs; FILTER_ALL and any other value take the full array.
				switch(mActionFilter)
				{
				case FILTER_INPUT:
					array = capList.getInputCapabilities();
					break;
				case FILTER_OUTPUT:
					array  = capList.getOutputCapabilities();
					break;
				case FILTER_ALL:
				default:
					array = capList.getCapabilitiesArray();
				}
				// A null capability list or null array leaves mActionList empty, apart from an
				// optional none entry.
				if(array != null)
				{
					for(int i = 0 ; i < array.length ; i++)
					{
						mActionList.add(array[i]);
					}
				}
			}
		}
		else
			mActionList.addAll(actionList);

		if(showNone)
		{
			// Inserted at index 0, so each real capability shifts down one row; with 3
			// capabilities and showNone, row 0 is none and row 1 is the first capability.
			mActionList.add(0, LYT_CapabilityObj.NONE_LYT_CapabilityObj());
		}

		Bundle bundle = new Bundle();
		// Index 0 holds the title, with null turned into empty, and index 1 holds showNone as
		// "true" or "false"; onCreateDialog reads both back.
		String []Arguments = new String[2];
		Arguments[0] = TextUtils.isEmpty(dialogTitle) ? "" : dialogTitle;
		Arguments[1] = showNone ? "true" : "false";
		bundle.putStringArray(ArgumentsTag, Arguments);
		fragmentInstance.setArguments(bundle);        
        
		return fragmentInstance;
	}

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		String []Arguments = getArguments().getStringArray(ArgumentsTag);

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.hideMessageView();

		// An empty title falls back to the action string resource.
		if(TextUtils.isEmpty(Arguments[0]))
			builder.setTitle(R.string.action);
		else 
			builder.setTitle(Arguments[0]);

		Spanned []actionName = new Spanned[mActionList.size()];
		// Each description goes through Html.fromHtml, so any markup in it is rendered.
		for(int i = 0 ; i < actionName.length ; i++)
			actionName[i] = Html.fromHtml(mActionList.get(i).getDescription());

		// The "none" entry is shown in red
		if(actionName.length > 0 && Arguments[1].equalsIgnoreCase("true"))
			actionName[0] = Html.fromHtml("<font color=\"#ff0000\">"+ actionName[0]+"</font>");

		// which matches the mActionList index because the labels were built in the same order,
		// none entry included.
		builder.setItems(actionName, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if(mListener != null)
				{
					// The listener gets the static device and tag as they were when newInstance
					// last ran.
					LYT_CapabilityObj retVal = mActionList.get(which);				
					mListener.OnCapabilitySelect(mDevObj, retVal, mDialogTag);						  
				}
			}
		});

		// Cancel has no listener, so it only closes the dialog and nothing is reported.
		builder.setNegativeButton(R.string.cancel, null);

		// Create the AlertDialog object and return it
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
