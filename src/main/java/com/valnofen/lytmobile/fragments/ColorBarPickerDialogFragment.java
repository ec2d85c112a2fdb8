/*
 * Shows a dialog with three seek bars for red, green and blue, each running from 0 to its own
 * maximum, and reports the chosen color to a listener when OK is pressed. A caller creates the
 * fragment with newInstance and calls one of the setParameters overloads before the dialog is
 * shown. onCreateDialog then reads the stored title, maxima and start color. Each bar's change
 * callback keeps a two-digit hex string for its channel. Once SetInitValue has placed the bars at
 * the start color, every later change rebuilds the "#rrggbb" preview in DrawPreview, and OK passes
 * that string and the three bar positions to the listener.
 */
package com.valnofen.lytmobile.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

/**
 * Lint's NewApi check is silenced for the whole class; getThumb, which needs API 16, is guarded by
 * the SDK check in onCreateDialog.
 */
@SuppressLint("NewApi")
public class ColorBarPickerDialogFragment extends DialogFragment{

    public static final String FragmentTAG = ColorBarPickerDialogFragment.class.getSimpleName();
    public static final String ArgumentsTag = "ArgumentsTag";
    
    private String mDiaTitle;
    /**
     * Passed back unchanged in the callback so one listener can tell several dialogs apart.
     */
    private String mDiaTag;

    private TextView textR, textG, textB, textOldColor, textNewColor;
    private SeekBar SeekBarR, SeekBarG, SeekBarB;

    // Default Value
    private String R_Str = "00";
    /**
     * Each *_Str holds its bar's position as two lowercase hex digits, and each *_Max_Value
     * becomes that bar's setMax.
     */
    private int R_Max_Value = 255;
    private String G_Str = "00";
    private int G_Max_Value = 255;
    private String B_Str = "00";
    private int B_Max_Value = 255;
    /**
     * Holds the start color until a bar moves after setup; from then on it holds the last preview
     * string built by DrawPreview, and that is what OK reports.
     */
    private String mColorStr = "#000000";
    
    /**
     * Stays false while SetInitValue moves the bars, so their callbacks update labels and hex
     * strings without drawing the new-color preview.
     */
    private boolean initDone = false;
    
    private OnColorBarPickListener mListener;
    
    public static ColorBarPickerDialogFragment newInstance() {
        return new ColorBarPickerDialogFragment();
    }
    
    /*
     * Interface used to return the data picked
     */
    public interface OnColorBarPickListener
    {
        /**
         * redVal, greenVal, blueVal and rgb carry the same three bar positions, in red, green,
         * blue order.
         */
        public void OnColorBarPick(String colorStr, int redVal, int greenVal, int blueVal, int[] rgb, String diaTag);
    }
    
    /**
     * defaultColor must have at least three entries, read as red, green and blue;
     * LYT_MobileUtilities.ColorString turns them into the start string, and every bar keeps the
     * 0-255 range.
     */
    public void setParameters(String dialogTitle, int[] defaultColor, OnColorBarPickListener listener, String dialogTag)
    {
        setParameters(dialogTitle, LYT_MobileUtilities.ColorString(defaultColor[0], defaultColor[1], defaultColor[2]), 255, 255, 255, listener, dialogTag);
    }
    
    public void setParameters(String dialogTitle, String defaultColor, OnColorBarPickListener listener, String dialogTag)
    {
        setParameters(dialogTitle, defaultColor, 255, 255, 255, listener, dialogTag);
    }
    
    /**
     * Only stores values, and nothing is drawn until onCreateDialog, so this must run before the
     * dialog is shown. The start string is later read by LYT_MobileUtilities.getRGB and
     * Color.parseColor; if either throws, the exception is caught and the bars are not moved.
     */
    public void setParameters(String dialogTitle, String defaultColor, int R_MaxValue, int G_MaxValue, int B_MaxValue, OnColorBarPickListener listener, String dialogTag)
    {
        this.mDiaTitle = dialogTitle;
        this.mDiaTag = dialogTag;
        this.mListener = listener;
        
        this.mColorStr = defaultColor;
        this.R_Max_Value = R_MaxValue;
        this.G_Max_Value = G_MaxValue;
        this.B_Max_Value = B_MaxValue;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getActivity();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View wholeView = inflater.inflate(R.layout.lyt_color_picker_dialog, null);     
        
        // Init mySeekBar(R, G, B) and text View
        textR = (TextView) wholeView.findViewById(R.id.textR);
        textR.setTextColor(Color.RED);
        textG = (TextView) wholeView.findViewById(R.id.textG);
        textG.setTextColor(Color.GREEN);
        textB = (TextView) wholeView.findViewById(R.id.textB);
        textB.setTextColor(Color.BLUE);
        textOldColor = (TextView) wholeView.findViewById(R.id.oldColor);
        textNewColor = (TextView) wholeView.findViewById(R.id.newColor);

        SeekBarR = (SeekBar) wholeView.findViewById(R.id.seekBarR);
        // setMax runs before SetInitValue because setProgress clamps to the current maximum.
        SeekBarR.setMax(R_Max_Value);
        // SRC_ATOP tints the track with the channel color while keeping the drawable's own
        // transparency.
        SeekBarR.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP));
        SeekBarR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override 
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textR.setText("R: " + progress);
                // Integer.toHexString adds no leading zero, so 10 becomes "a" and is padded to
                // "0a", while 255 gives "ff".
                R_Str = Integer.toHexString(progress);
                if(R_Str.length() == 1)
                    R_Str = "0" + R_Str;
                // False only during SetInitValue, so the start position fills the label and hex
                // string without drawing the preview.
                if(initDone)
                    DrawPreview();
            }
        });
        
        SeekBarG = (SeekBar) wholeView.findViewById(R.id.seekBarG);
        SeekBarG.setMax(G_Max_Value);
        SeekBarG.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP));
        SeekBarG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override 
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textG.setText("G: " + progress);
                G_Str = Integer.toHexString(progress);
                if(G_Str.length() == 1)
                    G_Str = "0" + G_Str;
                if(initDone)
                    DrawPreview();
            }
        });

        SeekBarB = (SeekBar) wholeView.findViewById(R.id.seekBarB);
        SeekBarB.setMax(B_Max_Value);
        SeekBarB.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP));
        SeekBarB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override 
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textB.setText("B: " + progress);
                B_Str = Integer.toHexString(progress);
                if(B_Str.length() == 1)
                    B_Str = "0" + B_Str;
                if(initDone)
                    DrawPreview();
            }
        });
        
        // SeekBar.getThumb exists only from API 16, so older devices keep the default thumb color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SeekBarR.getThumb().setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN));
            SeekBarG.getThumb().setColorFilter(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN));
            SeekBarB.getThumb().setColorFilter(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN));
        }
        
        FlavorDialogBuilder builder = new FlavorDialogBuilder(ctx);
        builder.setTitle(mDiaTitle).setTitleColor(FlavorsGlobalValues.DialogColor)
                .setDividerColor(FlavorsGlobalValues.DialogColor)
                .setCustomView(wholeView).setNegativeButton(R.string.cancel,null)
                .setPositiveButton(R.string.ok,null);
        final AlertDialog mDialog = builder.create();
        // A tap outside cancels the dialog, and like Cancel it never reaches the listener.
        mDialog.setCanceledOnTouchOutside(true);
        // OK was given a null listener above; its real handler is attached here because getButton
        // has no button until the dialog is shown. A handler set directly on the button replaces
        // the automatic dismiss, hence the explicit dismiss call.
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
                        int[] RGB = { SeekBarR.getProgress(), SeekBarG.getProgress(), SeekBarB.getProgress() };
                        // mColorStr is only updated by DrawPreview, so if no bar moved after setup
                        // this returns the starting color string. The integers come straight from
                        // the bars either way. Only setParameters sets mListener, so it is null in a
                        // fragment the system recreated, and the pick is then dropped.
                        if (mListener != null)
                            mListener.OnColorBarPick(mColorStr, SeekBarR.getProgress(), SeekBarG.getProgress(), SeekBarB.getProgress(), RGB, mDiaTag);
                    }
                });
            }
        });
        
        // Runs after all three listeners are attached so that each setProgress fires them and
        // fills the labels and hex strings.
        SetInitValue(mColorStr);
        
        return mDialog;
    }
    
    /**
     * Splits the start string with LYT_MobileUtilities.getRGB, moves each bar, and shows the
     * string and its color in the old-color box. A null or empty string skips all of that, and any
     * exception is printed and swallowed. initDone is set in every case, so later moves always
     * reach DrawPreview.
     */
    private void SetInitValue(String initValue) {

        if (!TextUtils.isEmpty(initValue)) {
            try {
                int[] RGB = LYT_MobileUtilities.getRGB(initValue);
                SeekBarR.setProgress(RGB[0]);
                SeekBarG.setProgress(RGB[1]);
                SeekBarB.setProgress(RGB[2]);

                textOldColor.setText(initValue);
                textOldColor.setBackgroundColor(Color.parseColor(initValue));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initDone = true;
    }
    
    /**
     * Joins the three hex strings, so R 255, G 128, B 0 give "#ff8000", and paints the new-color
     * box. When Color.parseColor rejects the string, the box shows the error text instead and
     * keeps its last background.
     */
    private void DrawPreview() {
        try {
            mColorStr = "#" + R_Str + G_Str + B_Str;
            textNewColor.setText(mColorStr);
            textNewColor.setBackgroundColor(Color.parseColor(mColorStr));
        } 
        catch (IllegalArgumentException e) {
            textNewColor.setText(R.string.error);
        }
    }
}
