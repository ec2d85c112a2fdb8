/*
 * Extends ProgressDialog with overrides that pass every title, message, icon and show call
 * straight to the parent, so it behaves exactly like a plain ProgressDialog.
 */
package com.valnofen.lytmobile.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Plain ProgressDialog that only forwards to the default implementation
 */
public class FlavorProgressDialog extends ProgressDialog {
	private View mDialogView;
	private ImageView mIcon;
	private View mDivider;
	private TextView mTitle;
	private TextView mMessage;

	public FlavorProgressDialog(Context ctx) {
		super(ctx);
	}
	
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}
	
	public void setMessage(CharSequence Message) {
		super.setMessage(Message);
	}
	
	public void setIcon(int resId) {
		super.setIcon(resId);
	}
	
	public void setIcon(Drawable Icon) {
		super.setIcon(Icon);
	}
	
	/**
	 * Shows the dialog with the parent's default layout and nothing added.
	 */
	@Override
    public void show() {
        super.show();
    }
}
