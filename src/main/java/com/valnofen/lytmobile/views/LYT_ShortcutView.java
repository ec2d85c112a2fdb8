/*
 * Shows a shortcut as two text lines, a device name and an action, backed by a device-action combo
 * object. The display has two states. The placeholder, set by reset, shows a gray "Shortcut" and
 * "N/A". Once the combo reports itself configured, it shows the device description in black and
 * the first action's description. reset also resets the held combo object, so returning the
 * display to the placeholder clears the model as well.
 */
package com.valnofen.lytmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.obj.LYT_MobileDeviceActionComboObj;

public class LYT_ShortcutView extends LinearLayout{

	/**
	 * Field initializers run before the constructor body, so the reset call in the constructor
	 * finds a non-null combo object to reset.
	 */
	private LYT_MobileDeviceActionComboObj mlytDeviceActionComboObj = new LYT_MobileDeviceActionComboObj();
	
	private TextView devNameTxt;
	private TextView devActionTxt;
	
	private Context ctx;

	public LYT_ShortcutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.lyt_shortcutview_layout, this, true);

		ctx = context;

		devNameTxt = (TextView)findViewById(R.id.shortcutDevName);
		devActionTxt = (TextView)findViewById(R.id.shortcutDevAction);
		
		reset();
	}
	
	/**
	 * This constructor inflates the same layout as the attribute constructor, with no attributes.
	 */
	public LYT_ShortcutView(Context context) {
		this(context, null);
	}
	
	public void setDeviceActionComboObj(LYT_MobileDeviceActionComboObj lytDeviceActionComboObj, boolean updateDisplay)
	{
		// Null is accepted; isConfigured and updateShortcutDisplay treat a null combo as
		// unconfigured and show the placeholder.
		mlytDeviceActionComboObj = lytDeviceActionComboObj;
		
		if (updateDisplay)
			updateShortcutDisplay();
	}
	
	public LYT_MobileDeviceActionComboObj getDeviceActionComboObj()
	{
		return mlytDeviceActionComboObj;
	}
	
	public void reset()
	{
		devNameTxt.setText("Shortcut");
		devNameTxt.setTextColor(Color.GRAY);
		devActionTxt.setText("N/A");
		
		// Resets the backing combo as well, so calling this on a view whose combo was set
		// externally also changes that shared object.
		if (mlytDeviceActionComboObj != null)
			mlytDeviceActionComboObj.reset();
	}
	
	public void setShortcutDevName(String devName)
	{
		devNameTxt.setText(devName);
		// Switching to black marks real content, in contrast with the gray placeholder that reset
		// sets.
		devNameTxt.setTextColor(Color.BLACK);
	}
	
	public void setShortcutDevAction(String devAction)
	{
		devActionTxt.setText(devAction);
	}
	
	public boolean isConfigured()
	{
		if (mlytDeviceActionComboObj == null)
			return false;
		else
			return mlytDeviceActionComboObj.isConfigured();
	}
	
	public void updateShortcutDisplay()
	{
		// An unconfigured combo goes through reset, which also calls the combo's own reset, not
		// just the text placeholders.
		if (mlytDeviceActionComboObj == null || !mlytDeviceActionComboObj.isConfigured())
			reset();
		else
		{
			setShortcutDevName(mlytDeviceActionComboObj.getDevDescription());
			// Only the first device action's description is shown, even if the combo holds more
			// than one.
			setShortcutDevAction(mlytDeviceActionComboObj.getFristDeviceActionObj().getDescription());
		}
	}
}
