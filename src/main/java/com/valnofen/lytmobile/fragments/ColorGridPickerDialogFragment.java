/*
 * Shows a dialog with a grid of color swatches read from the color_grid_array string resource and
 * reports the touched color to a listener when OK is pressed. The caller sets title, start color,
 * listener and tag through setParameters before showing. Title and color are also saved in
 * onSaveInstanceState and read back in onCreateDialog; listener and tag are not. A touch listener
 * on the grid turns finger coordinates into a cell index, and on a press or drag into a new cell
 * it stores that cell's string in mColorStr and repaints the new-color box. OK splits mColorStr
 * into red, green and blue with LYT_MobileUtilities.getRGB for the callback.
 */
package com.valnofen.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;
import com.valnofen.lytmobile.views.SquareLayout;

public class ColorGridPickerDialogFragment extends DialogFragment{

    public static final String FragmentTAG = ColorGridPickerDialogFragment.class.getSimpleName();
    public static final String ArgumentsTag = "ArgumentsTag";
    private static final String STATE_TITLE = "StateTitle";
    private static final String STATE_COLOR = "StateColor";
    
    private String mDiaTitle;
    private String mDiaTag;

    /**
     * The touch mapping divides the grid width by this, so it is only right when the layout shows
     * this many columns.
     */
    private final static int GRID_COL_NUM = 13;
    
    // Default Value
    private String mColorStr = "#000000";

    /**
     * Last cell index the touch listener handled, -1 before any touch; a touch in that same cell
     * again is ignored. It is updated on every action, lift included.
     */
    private int currentColorPostion = -1;
    
    private OnColorGridPickListener mListener;
    
    public static ColorGridPickerDialogFragment newInstance() {
        return new ColorGridPickerDialogFragment();
    }
    
    /*
     * Interface used to return the data picked
     */
    public interface OnColorGridPickListener
    {
        public void OnColorGridPick(String colorString, int redVal, int greenVal, int blueVal, int[] rgb, String diaTag);
    }
    
    /**
     * Only stores values, so it must run before showing. defaultColor must be a string
     * Color.parseColor accepts, because onCreateDialog parses it with no catch.
     */
    public void setParameters(String dialogTitle, String defaultColor, OnColorGridPickListener listener, String dialogTag)
    {
        this.mDiaTitle = dialogTitle;
        this.mDiaTag = dialogTag;
        this.mListener = listener;
        this.mColorStr = defaultColor;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The listener and tag are not saved, so a recreated dialog still shows the saved title
        // and color, but OK finds mListener null and the pick is dropped.
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TITLE, mDiaTitle);
        outState.putString(STATE_COLOR, mColorStr);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mDiaTitle = savedInstanceState.getString(STATE_TITLE);
            // The two-argument getString falls back to the current value when the key is missing.
            mColorStr = savedInstanceState.getString(STATE_COLOR, mColorStr);
        }
        Context ctx = getActivity();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View wholeView = inflater.inflate(R.layout.color_grid, null);  
        
        
        final TextView oldColorTextView = (TextView) wholeView.findViewById(R.id.oldColor);
        oldColorTextView.setText(mColorStr);
        // White is the only start color that gets black text; every other start color gets white.
        if("#ffffff".equalsIgnoreCase(mColorStr))
            oldColorTextView.setTextColor(Color.BLACK);
        else
            oldColorTextView.setTextColor(Color.WHITE);
        oldColorTextView.setBackgroundColor(Color.parseColor(mColorStr));
        
        final TextView newColorTextView = (TextView) wholeView.findViewById(R.id.newColor);
        newColorTextView.setText(mColorStr);
        if("#ffffff".equalsIgnoreCase(mColorStr))
            newColorTextView.setTextColor(Color.BLACK);
        else
            newColorTextView.setTextColor(Color.WHITE);
        newColorTextView.setBackgroundColor(Color.parseColor(mColorStr));
        
        final GridView gView = (GridView) wholeView.findViewById(R.id.gridview);
        final ColorGridViewAdapter colorAdapter = new ColorGridViewAdapter(ctx);
        gView.setAdapter(colorAdapter);
        gView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Cells are taken to be square, so width / 13 serves for both columns and rows.
                // Example: width 520 gives cellSize 40, and a touch at (95, 130) gives column 2,
                // row 3 and position 3 * 13 + 2 = 41. The division is float, so a zero cellSize
                // gives an infinity that the clamps pull back in range.
                int cellSize = gView.getWidth() / GRID_COL_NUM;
                int ColNum = (int) (event.getX() / cellSize);

                // Clamping lets a drag that leaves the grid keep selecting the nearest edge cell
                // instead of indexing past the array.
                if (ColNum < 0) {
                    ColNum = 0;
                } else if (ColNum > GRID_COL_NUM - 1) {
                    ColNum = GRID_COL_NUM - 1;
                }

                int RowNum = (int) (event.getY() / cellSize);
                if (RowNum < 0) {
                    RowNum = 0;
                } else if (RowNum > gView.getCount() / GRID_COL_NUM - 1) {
                    RowNum = gView.getCount() / GRID_COL_NUM - 1;
                }

                final int position = RowNum * GRID_COL_NUM + ColNum;

                if (currentColorPostion != position) {
                    currentColorPostion = position;
                    // Only press and drag change the selection; lift and other actions just record
                    // the position above.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mColorStr = colorAdapter.getItem(position);
                        // Rows after index 6 get black text on the preview, and earlier rows get
                        // white.
                        if (RowNum > 6)
                            newColorTextView.setTextColor(Color.BLACK);
                        else
                            newColorTextView.setTextColor(Color.WHITE);
                        newColorTextView.setText(mColorStr);
                        newColorTextView.setBackgroundColor(Color.parseColor(mColorStr));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mColorStr = colorAdapter.getItem(position);
                        if (RowNum > 6)
                            newColorTextView.setTextColor(Color.BLACK);
                        else
                            newColorTextView.setTextColor(Color.WHITE);
                        newColorTextView.setText(mColorStr);
                        newColorTextView.setBackgroundColor(Color.parseColor(mColorStr));
                        break;
                    }
                }
                // Returning true consumes every event, so the GridView's own scrolling and item
                // clicks never run, and selection happens only here.
                return true;
            }
        });
        
        FlavorDialogBuilder builder = new FlavorDialogBuilder(ctx);
        builder.setTitle(mDiaTitle).setTitleColor(FlavorsGlobalValues.DialogColor)
                .setDividerColor(FlavorsGlobalValues.DialogColor)
                .setCustomView(wholeView)
                .setNegativeButton(R.string.cancel,null)
                .setPositiveButton(R.string.ok,null);
        final AlertDialog mDialog = builder.create();
        // A tap outside cancels the dialog, and like Cancel it never reaches the listener.
        mDialog.setCanceledOnTouchOutside(true);
        // getButton has no button until the dialog is shown, so OK's handler is attached here. It
        // replaces the automatic dismiss, hence the explicit dismiss call.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(final DialogInterface dialog)
            {
                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        if(mListener != null)
                        {
                            // Gets the last touched or restored string, and its first three
                            // entries go out as red, green and blue next to the whole array.
                            int[] RGB = LYT_MobileUtilities.getRGB(mColorStr);
                            mListener.OnColorGridPick(mColorStr, RGB[0], RGB[1], RGB[2], RGB, mDiaTag);
                        }
                    }
                });
            }
        });
        
        return mDialog;
    }
    
    /**
     * An inner class, so it can call the fragment's getResources; it is built inside
     * onCreateDialog, while the fragment is attached.
     */
    class ColorGridViewAdapter extends BaseAdapter {

        private Context mCtx;
        private String[] ColorArray = null;

        public ColorGridViewAdapter(Context ctx) {
            mCtx = ctx;
            Resources res = getResources();
            ColorArray = res.getStringArray(R.array.color_grid_array);
        }

        @Override
        public int getCount() {
            return ColorArray.length;
        }

        @Override
        public String getItem(int position) {
            return ColorArray[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, and nothing here reads item ids.
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;

            // New cells are built in code as a SquareLayout with a minimum width of 35 pixels;
            // recycled cells reuse the holder kept in their tag.
            if (convertView == null) {
                convertView = new SquareLayout(mCtx);
                convertView.setMinimumWidth(35);
                
                h = new ViewHolder();
                h.color = (SquareLayout) convertView;
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }
            // Runs for new and recycled views alike, so a reused cell always takes the color of
            // its new position; parseColor throws on an array entry it cannot read.
            h.color.setBackgroundColor(Color.parseColor(ColorArray[position]));

            return convertView;
        }

        private class ViewHolder {

            SquareLayout color;
        }
    }
}
