/*
 * Shows a plain string list with a cancel button and reports the tapped string, its position and a
 * caller tag. newInstance puts the items, title, tag and listener in static fields and sets no
 * arguments. onCreateDialog therefore reads only those statics, and every instance uses the values
 * from the most recent newInstance call.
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

public class SimpleListDialogFragment extends DialogFragment 
{
    public static final String FragmentTAG = SimpleListDialogFragment.class.getSimpleName();
    public static final String ArgumentsTag="ArgumentsTag";
    private static OnSimpleListDialogListItemClickListener mListener;
    private static String[] mItems;
    private static String mDialogTag = "";
    private static String mDialogTitle = "";
    private AlertDialog dialog = null;
    
    // new instance
    public static SimpleListDialogFragment newInstance(String dialogTitle, String[] Items,
            OnSimpleListDialogListItemClickListener listener, String dialogTag) 
    {
        SimpleListDialogFragment fragmentInstance = new SimpleListDialogFragment();
        
        // The array is kept by reference, and the click handler reads the tapped string back from
        // it by index.
        mItems = Items;
        mDialogTag = dialogTag;
        mDialogTitle = dialogTitle;
        mListener = listener;
        
        return fragmentInstance;
    }
    
    
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
    }
    
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        
        FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
        
        builder.setTitle(mDialogTitle).setTitleColor(FlavorsGlobalValues.DialogColor)
            .setDividerColor(FlavorsGlobalValues.DialogColor).hideMessageView();
        
        builder.setItems(mItems, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                // Without a listener, a tap only closes the dialog.
                if (mListener != null)
                    mListener.OnSimpleListDialogListClick(mItems[which], which, mDialogTag);
            }
        });
        
        builder.setNegativeButton(R.string.cancel, null);
        
        dialog = builder.create();
        // Touching outside cancels the dialog without any callback, as does the cancel button,
        // which has no handler.
        dialog.setCanceledOnTouchOutside(true);
        
        return dialog;
    }
    
    
    public interface OnSimpleListDialogListItemClickListener 
    {
        public void OnSimpleListDialogListClick(String item, int position, String dialogTag);
    }
}
