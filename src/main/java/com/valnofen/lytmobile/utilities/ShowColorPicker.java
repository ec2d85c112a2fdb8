/*
 * Launches a grid-style or bar-style color picker dialog from one shared instance, and passes the
 * chosen color to the caller's listener along with the color the dialog started from. Each start
 * method stores the caller's listener and starting color in instance fields. It then shows a
 * dialog with this object as its callback and extraInfo as both the fragment tag and the extra
 * parameter. When a dialog reports a pick, the stored listener receives the new color string, the
 * RGB array, the stored old color and the dialog tag. Because the singleton holds only one
 * listener and one old color, starting a second picker before the first reports replaces both
 * values for the first.
 */
package com.valnofen.lytmobile.utilities;

import com.valnofen.lytmobile.fragments.ColorBarPickerDialogFragment;
import com.valnofen.lytmobile.fragments.ColorGridPickerDialogFragment;

public class ShowColorPicker implements ColorBarPickerDialogFragment.OnColorBarPickListener, ColorGridPickerDialogFragment.OnColorGridPickListener  {
	public static interface OnColorPickListener
	{
		public void OnColorPick(String color, int[] RGB, String oldColor, String tag); 
	}
	
	private static ShowColorPicker myInstance = null;
	/**
	 * Creates the instance lazily on the first call; synchronized so concurrent first calls cannot
	 * create two instances.
	 */
	public static synchronized ShowColorPicker getInstance() {
		if (myInstance == null)
			myInstance = new ShowColorPicker();
		
		return myInstance;
	}
	
	/**
	 * Color reported as oldColor when a pick arrives; every start method overwrites it before
	 * showing a dialog.
	 */
	private String OldColor = "#000000";
	private OnColorPickListener mListener;
	
	public void startColorGridPicker(android.support.v4.app.FragmentManager manager, String dialogTitle, int[] defaultColorRGB, OnColorPickListener Listener, String extraInfo)
	{
		mListener = Listener;
		// Reads indexes 0 to 2, so defaultColorRGB needs at least three elements or this throws
		// before any dialog is shown.
		OldColor = LYT_MobileUtilities.ColorString(defaultColorRGB[0], defaultColorRGB[1], defaultColorRGB[2]);
		
		ColorGridPickerDialogFragment dia = ColorGridPickerDialogFragment.newInstance();
		// The grid dialog takes only a color string, so the RGB array is converted a second time
		// here rather than passed through.
		dia.setParameters(dialogTitle, LYT_MobileUtilities.ColorString(defaultColorRGB[0], defaultColorRGB[1], defaultColorRGB[2]), this, extraInfo);
		dia.show(manager, extraInfo);
	}
	
	public void startColorGridPicker(android.support.v4.app.FragmentManager manager, String dialogTitle, String defaultColor, OnColorPickListener Listener, String extraInfo)
	{
		mListener = Listener;
		OldColor = new String(defaultColor);
		
		ColorGridPickerDialogFragment dia = ColorGridPickerDialogFragment.newInstance();
		dia.setParameters(dialogTitle, defaultColor, this, extraInfo);
		dia.show(manager, extraInfo);
	}
	
	public void startColorBarPicker(android.support.v4.app.FragmentManager manager, String dialogTitle, String defaultColor, OnColorPickListener Listener, String extraInfo)
	{
		mListener = Listener;
		OldColor = new String(defaultColor);
		
		ColorBarPickerDialogFragment colorDia = ColorBarPickerDialogFragment.newInstance();
		colorDia.setParameters(dialogTitle, defaultColor, this, extraInfo);
		colorDia.show(manager, extraInfo);
	}
	
	public void startColorBarPicker(android.support.v4.app.FragmentManager manager, String dialogTitle, int[] defaultColorRGB, OnColorPickListener Listener, String extraInfo)
	{
		mListener = Listener;
		OldColor = LYT_MobileUtilities.ColorString(defaultColorRGB[0], defaultColorRGB[1], defaultColorRGB[2]);
		
		ColorBarPickerDialogFragment colorDia = ColorBarPickerDialogFragment.newInstance();
		// Unlike the grid variant, the bar dialog receives the RGB array directly, while OldColor
		// still holds the converted string.
		colorDia.setParameters(dialogTitle, defaultColorRGB, this, extraInfo);
		colorDia.show(manager, extraInfo);
	}
	
	public void startColorBarPicker(android.support.v4.app.FragmentManager manager, String dialogTitle, String defaultColor, int R_max, int G_max, int B_max, OnColorPickListener Listener, String extraInfo)
	{
		mListener = Listener;
		OldColor = new String(defaultColor);
		
		ColorBarPickerDialogFragment colorDia = ColorBarPickerDialogFragment.newInstance();
		// The per-channel maximums are passed to the bar dialog unchanged; this class does not
		// check them against defaultColor.
		colorDia.setParameters(dialogTitle, defaultColor, R_max, G_max, B_max, this, extraInfo);
		colorDia.show(manager, extraInfo);
	}

	@Override
	public void OnColorGridPick(String color, int R_val, int G_val, int B_val, int[] RGB, String dialogTag) {
		// A pick with no listener set is dropped; R_val, G_val and B_val are not forwarded, only
		// the RGB array.
		if (mListener != null)
			mListener.OnColorPick(color, RGB, OldColor, dialogTag);
	}

	@Override
	public void OnColorBarPick(String color, int R_val, int G_val, int B_val, int[] RGB, String dialogTag) {
		if (mListener != null)
			mListener.OnColorPick(color, RGB, OldColor, dialogTag);	
	}
}
