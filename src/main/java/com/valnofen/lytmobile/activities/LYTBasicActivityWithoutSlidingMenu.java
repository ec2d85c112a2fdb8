/*
 * Base activity built on the sliding-menu activity class, with the swipe gesture turned off. It
 * adds slide transitions when the screen opens and closes, and makes the action-bar home button
 * close the screen. It also gives subclasses shared helpers for toasts, subtitles and a progress
 * dialog. One toast is created in onCreate and reused, so each new message replaces the text of
 * the last one.
 */
package com.valnofen.lytmobile.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.utilities.FlavorProgressDialog;

public class LYTBasicActivityWithoutSlidingMenu extends
		SlidingFragmentActivity {
	protected ApplicationContext mLYTAppCtx = null;
	protected ActionBar mActionBar;
	private Toast toast;
	private FlavorProgressDialog progDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_slide_in_left,
				R.anim.activity_slide_out_left);

		// showToast uses this field, so it needs onCreate to have run first.
		toast = Toast.makeText(LYTBasicActivityWithoutSlidingMenu.this, "", Toast.LENGTH_SHORT);

		mLYTAppCtx = (ApplicationContext) getApplication();

		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setHomeButtonEnabled(true);
		}
		/** Create rear view fragment **/
		setBehindContentView(R.layout.lyt_menu_frame);
		// TOUCHMODE_NONE stops the behind view from being dragged open by a swipe on the content.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	
	public FlavorProgressDialog getProgressDialog() {
		// Each call builds and shows a new dialog but keeps only the latest in progDialog, so
		// onDestroy can dismiss only that one.
		progDialog = new FlavorProgressDialog(this);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.show();
		return progDialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progDialog!=null && progDialog.isShowing()){
			progDialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish() is overridden below, so closing through the home button plays the
			// right-slide exit animation.
			this.finish();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;

	}

	public ApplicationContext getLYTAppContext() {
		return mLYTAppCtx;
	}

	public void setSubtitle(int resId) {
		// mActionBar may be null, as the check in onCreate allows, and these setters do not check
		// for it.
		mActionBar.setSubtitle(resId);
	}

	public void setSubtitle(CharSequence subtitle) {
		mActionBar.setSubtitle(subtitle);
	}

	public void showToast(int ResId) {
		showToast(getString(ResId));
	}

	public void showToast(String toastStr) {
		toast.setText(toastStr);
		toast.show();
	}

	@Override
	public void finish() {
		super.finish();
		// This is called after super.finish() so the closing transition slides right, mirroring
		// the left slide set in onCreate.
		overridePendingTransition(R.anim.activity_slide_in_right,
				R.anim.activity_slide_out_right);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else {
			int orientation = getResources().getConfiguration().orientation;

		}

	}
}
