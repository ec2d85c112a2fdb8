/*
 * Shows a list of scenario-item edit actions chosen by the caller and reports the tapped entry
 * with its position, enum value and the caller's tag. newInstance stores the listener, the item
 * list and the tag in static fields and puts only the title in the arguments bundle. As a result,
 * onCreateDialog reads the values passed by the most recent newInstance call, whichever instance
 * is being created. An empty or null title falls back to the action string resource.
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
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;

public class ScenarioItemEditDialogFragment extends DialogFragment {
	public static final String FragmentTAG =  ScenarioItemEditDialogFragment.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance and replaced by each newInstance call.
	 */
	private static String mDialogTag = "";
	private static final String DialogTitle = "dialogTitle";
	private AlertDialog    dialog = null;

	/**
	 * Each entry pairs a string resource for its label with a tag string.
	 */
	public enum SCE_EDIT_MENU_ITEM
	{
		DELETE(R.string.delete ,"delete"), 
		CHANGE_ATT_ACTION(R.string.change_att_action ,"change_att_action"), 
		CHANGE_ATT_VALUE(R.string.change_att_value ,"change_att_value"), 
		CHANGE_DEATT_ACTION(R.string.change_deatt_action ,"change_deatt_action"), 
		CHANGE_DEATT_VALUE(R.string.change_deatt_value ,"change_deatt_value"), 
		CHANGE_DEVICE(R.string.change_device ,"change_device_item"), 
		NEW_CONFIG(R.string.new_config ,"new_config");

		public int mStrResID;
		public String mMenuTag;

		SCE_EDIT_MENU_ITEM(int strResID, String MenuTag)
		{
			mStrResID = strResID;
			mMenuTag = MenuTag;
		}
	}
    
	/**
	 * Static like the tag and the item list; it is called without a null check, so newInstance
	 * needs a non-null listener.
	 */
	private static OnScenarioItemEditDialogItemClickListener mItemClickListener;

	public interface OnScenarioItemEditDialogItemClickListener 
	{
		/**
		 * Position is the index in the list passed to newInstance, and MENU_ITEM is the entry at
		 * that index.
		 */
		public void OnScenarioItemEditDialogItemClick(int Position, SCE_EDIT_MENU_ITEM MENU_ITEM, String DialogTag);
	}

	/**
	 * newInstance replaces this reference with the caller's list rather than copying its entries.
	 */
	private static ArrayList<SCE_EDIT_MENU_ITEM> mMenuItems = new ArrayList<SCE_EDIT_MENU_ITEM>();

	public static ScenarioItemEditDialogFragment newInstance(String dialogTitle, OnScenarioItemEditDialogItemClickListener Listener , ArrayList<SCE_EDIT_MENU_ITEM> MenuItems, String DialogTag) {

		ScenarioItemEditDialogFragment fragmentInstance = new ScenarioItemEditDialogFragment();
		mDialogTag = DialogTag;
		mItemClickListener = Listener;
		mMenuItems = MenuItems;
		// A null title is stored as empty, and onCreateDialog then swaps either one for the action
		// string.
		String title = TextUtils.isEmpty(dialogTitle) ? "" : dialogTitle;

		Bundle bundle = new Bundle();
		bundle.putString(DialogTitle, title);
		fragmentInstance.setArguments(bundle);

		return fragmentInstance;
	}

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
    @Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
    @Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The DELETE entry is shown in red
		Spanned []MenuItemsTxt = new Spanned[mMenuItems.size()];
		// Labels are built in list order, so the row index handed to the click handler maps back
		// to the same list entry.
		for(int i = 0 ; i < mMenuItems.size() ; i++)
		{
			SCE_EDIT_MENU_ITEM item = mMenuItems.get(i);
			if(item == SCE_EDIT_MENU_ITEM.DELETE) {
				// Wrapping the label in a font tag and passing it through Html.fromHtml renders it
				// in red.
				MenuItemsTxt[i] = Html.fromHtml("<font color=\"#ff0000\">"+ getString(item.mStrResID)+"</font>");
			}
			else
				MenuItemsTxt[i] = Html.fromHtml(getString(item.mStrResID));
		}

		String title = getArguments().getString(DialogTitle);
		if(TextUtils.isEmpty(title))
			title = getActivity().getString(R.string.action);

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(title)
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.hideMessageView()
		.setIcon(R.drawable.alert_icon)
		.setNegativeButton(R.string.cancel, null);

		builder.setItems(MenuItemsTxt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row, used both as the position and to look the enum entry
				// back up.
				mItemClickListener.OnScenarioItemEditDialogItemClick(which, mMenuItems.get(which), mDialogTag);
			}
		});

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return  dialog;


	}

}
