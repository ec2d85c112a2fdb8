/*
 * Extends AlertDialog.Builder so that every setter returns FlavorDialogBuilder, keeping chained
 * calls able to reach the styling methods, which here change nothing.
 */
package com.valnofen.lytmobile.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Plain AlertDialog builder; the styling methods do nothing
 */
public class FlavorDialogBuilder extends AlertDialog.Builder {

	public FlavorDialogBuilder(Context context) {
		super(context);
	}
	
	/**
	 * The colour is ignored; the builder is returned unchanged.
	 */
	public FlavorDialogBuilder setDividerColor(int Color) {
		return this;
	}
	
	public FlavorDialogBuilder setTitle(CharSequence Title) {
		super.setTitle(Title);
		return this;
	}
	
	public FlavorDialogBuilder setTitleColor(int Color) {
		return this;
	}
	
	public FlavorDialogBuilder setMessage(int messageId) {
		super.setMessage(messageId);
		return this;
	}
	
	public FlavorDialogBuilder setMessage(CharSequence message) {
		super.setMessage(message);
		return this;
	}
	
	public FlavorDialogBuilder setIcon(int drawable) {
		super.setIcon(drawable);
		return this;
	}
	
	public FlavorDialogBuilder setIcon(Drawable icon) {
		super.setIcon(icon);
		return this;
	}
	
	/**
	 * Forwards to setView, so the view fills the dialog's content area.
	 */
	public FlavorDialogBuilder setCustomView(View customView) {
		super.setView(customView);
		return this;
	}
	
	/**
	 * Does not hide anything; it only keeps the chain going.
	 */
	public FlavorDialogBuilder hideTitleView() {
		return this;
	}
	
	public FlavorDialogBuilder hideMessageView() {
		return this;
	}
}
