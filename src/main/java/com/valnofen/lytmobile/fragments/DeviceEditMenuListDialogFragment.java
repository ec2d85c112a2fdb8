package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;

public class DeviceEditMenuListDialogFragment extends DialogFragment {
	
	/** The Constant FragmentTAG. */
	public static final String FragmentTAG = DeviceEditMenuListDialogFragment.class.getSimpleName();
	
	/** The dialog. */
	private AlertDialog dialog;
	
	/** The item listener. */
	private static OnDevEditMemuListDialogItemClickListener mItemListener;
	
	/** The menu items. */
	private static ArrayList<DEV_EDIT_MENU_ITEM> mMenuItems;
	
	/** The the dev. */
	private static LYT_EntitySuperObj theDev;
	
	/**
	 * Starts the list empty so that onCreateDialog has a list to read before any newInstance call.
	 */
	static
	{
		mMenuItems = new ArrayList<DEV_EDIT_MENU_ITEM>();
	}
	
	/**
	 * Creates a new Instance of DeviceEditMenuListDialogFragment.
	 * 
	 * @param devObj the device
	 * @param Listener the listener
	 * @param menuItems the menu items
	 * @return the device edit menu list dialog fragment
	 */
	public static DeviceEditMenuListDialogFragment newInstance(LYT_EntitySuperObj devObj,OnDevEditMemuListDialogItemClickListener Listener,ArrayList<DEV_EDIT_MENU_ITEM> menuItems)
	{
		DeviceEditMenuListDialogFragment FragmentInstance = new DeviceEditMenuListDialogFragment();
		mItemListener = Listener;
		// The caller's list is stored as it is, in static fields shared by all instances, so later
		// changes to that list by the caller show up here, and a later newInstance call replaces
		// the data of any dialog that is still open.
		mMenuItems = menuItems;
		theDev = devObj;
		return FragmentInstance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system after the process ended: the static state that
		// newInstance set is gone, so the dialog closes instead of being built.
		if (theDev == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) { 
		
		// One label per entry, kept in the same order, so which in the click callback matches the
		// index into mMenuItems.
		Spanned[] MenuItemsTxt = new Spanned[mMenuItems.size()];
		for(int i= 0 ; i < mMenuItems.size();i++ ) {
			DEV_EDIT_MENU_ITEM item = mMenuItems.get(i);
			// DELETE is shown in red by wrapping its label in an HTML font tag.
			if(item == DEV_EDIT_MENU_ITEM.DELETE)
				MenuItemsTxt[i] =Html.fromHtml("<font color=\"#ff0000\">" + getString(item.mStrResID) + "</font>");
			else
				MenuItemsTxt[i] = Html.fromHtml(getString(item.mStrResID));
		}
		// Use the Builder class for convenient dialog construction
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		// theDev has to be set, because its description is used as the title.
		builder.setTitle(theDev.getDescription())
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.hideMessageView()
		.setIcon(R.drawable.alert_icon)
		.setNegativeButton(R.string.cancel, null);

		builder.setItems(MenuItemsTxt, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// mItemListener is not checked for null, so a null listener given to newInstance
				// throws on the first click.
				mItemListener.OnDevEditMenuDialogItemClick(which , mMenuItems.get(which) , theDev);
			}	
			
		});

		// Create the AlertDialog object and return it
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * The listener interface for receiving clicks on the device edit menu items.
	 */
	public interface OnDevEditMemuListDialogItemClickListener {
		
		/**
		 * On dev edit menu dialog item click.
		 *
		 * @param position the position
		 * @param item the item
		 * @param theDev the the dev
		 */
		public void OnDevEditMenuDialogItemClick(int position , DEV_EDIT_MENU_ITEM item , LYT_EntitySuperObj theDev);
	}

	/**
	 * The Enum DEV_EDIT_MENU_ITEM.
	 */
	public static enum DEV_EDIT_MENU_ITEM
	{
		
		/** The reset. */
		RESET(R.string.reset),
		/** The modify. */
		MODIFY(R.string.modify),
		/** The delete. */
		DELETE(R.string.delete),
		/** The rename. */
		RENAME(R.string.rename);
		
		/** The str res id. */
		public int mStrResID;
        
		/**
		 * Instantiates a new dev edit menu item.
		 *
		 * @param StrResID the str res id
		 */
		private DEV_EDIT_MENU_ITEM(int StrResID)
		{
			mStrResID = StrResID;
		}
	}
}
