/*
 * Shows an action menu for editing a shortcut-bar item and reports which menu entry was tapped.
 * newInstance stores the listener and the caller's menu list in static fields and puts only the
 * title in the arguments. onCreateDialog builds one row per list entry from its string resource
 * and shows DELETE in red. The caller decides which entries appear and in what order, and a click
 * reports both the row index and the entry.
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

public class ShortcutEditMenuListDialogFragment extends DialogFragment   {
	public static final String FragmentTAG=ShortcutEditMenuListDialogFragment.class.getSimpleName();
	private static final String DialogTitle="dialogTitle";
	
	private static OnShortcutEditDialogItemClickListener mItemListener;
	private static ArrayList<SC_EDIT_MENU_ITEM> mMenuItems=new ArrayList<SC_EDIT_MENU_ITEM>();
	
	private AlertDialog dialog;
	
	/**
	 * The public no-argument constructor lets the framework create the fragment; the list and the
	 * listener travel through static fields instead.
	 */
	public ShortcutEditMenuListDialogFragment(){}
	
	public static ShortcutEditMenuListDialogFragment newInstance(String dialogTitle, OnShortcutEditDialogItemClickListener Listener, ArrayList<SC_EDIT_MENU_ITEM> menuItems) {
		ShortcutEditMenuListDialogFragment fragmentInstance = new ShortcutEditMenuListDialogFragment();
		mItemListener=Listener;
		// The caller's list is kept by reference, so changes the caller makes before the dialog is
		// built show up in the menu.
		mMenuItems=menuItems;
		String s  = (TextUtils.isEmpty(dialogTitle))?"":dialogTitle;
		Bundle bundle = new Bundle();
		bundle.putString(DialogTitle, s);
		fragmentInstance.setArguments(bundle);
		return fragmentInstance;
	}
	@Override
	public void onAttach(Activity activity){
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
		Spanned[] MenuItemsTxt = new Spanned[mMenuItems.size()];
		for(int i=0;i<mMenuItems.size();i++){
			SC_EDIT_MENU_ITEM item = mMenuItems.get(i);
			// DELETE is the only entry rendered in red; the others are their plain label parsed as
			// HTML.
			if(item== SC_EDIT_MENU_ITEM.DELETE){
				MenuItemsTxt[i]=   Html.fromHtml("<font color=\"#ff0000\">"+getString(item.mStrResID)+"</font>" );

			}else{
				MenuItemsTxt[i] = Html.fromHtml(getString(item.mStrResID));
			}
		}
		String title= getArguments().getString(DialogTitle);
		// An empty title falls back to the action string resource.
		if(TextUtils.isEmpty(title))
			title= getActivity().getString(R.string.action);
			
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(title).hideMessageView()
				.setTitleColor(FlavorsGlobalValues.DialogColor)
				.setDividerColor(FlavorsGlobalValues.DialogColor)
				.setIcon(R.drawable.alert_icon)
				.setNegativeButton(R.string.cancel, null);
		
		builder.setItems(MenuItemsTxt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// There is no null check here, so newInstance must be given a listener before any
				// row can be tapped.
				mItemListener.OnShortcutEditDialogItemClick(which,mMenuItems.get(which));

			}
		});
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	//menu item list for edit item on shortcut bar
	public enum SC_EDIT_MENU_ITEM{
		NONE(R.string.none),
		CHANGE_ACTION(R.string.change_action),
		CHANGE_DEVICE(R.string.change_device),
    	CHANGE_VALUE(R.string.change_value),
		DELETE(R.string.delete),
		NEW_CONFIG(R.string.new_config);
		
		/**
		 * Resource id of the row label, which onCreateDialog reads through getString.
		 */
		public int mStrResID;
		private SC_EDIT_MENU_ITEM(int strResID){
			mStrResID =strResID;
		}
	}
	public interface OnShortcutEditDialogItemClickListener{
		public void OnShortcutEditDialogItemClick(int item, SC_EDIT_MENU_ITEM mi);
	}
	

}
