/*
 * Adds a sliding side menu to the base activity. On first creation it installs a new menu list
 * fragment into the menu frame; after a restore it looks up the fragment already held there. The
 * action bar home item and a first Menu key press both toggle the menu, and all other items and
 * keys go to the superclass.
 */
package com.torrinor.lytmobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.actionbarsherlock.view.MenuItem;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.fragments.LYTMobileMenuListFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.fragments.LYTMenuListFragment;

public class LYTBasicActivityWithSlidingMenu extends
		LYTBasicActivityWithoutSlidingMenu {
	protected LYTMenuListFragment mFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored state means the fragment manager has already re-added the menu fragment, so
		// creating another here would add a second one.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new LYTMobileMenuListFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (LYTMenuListFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
		if (mActionBar != null)
			mActionBar.setLogo(R.drawable.menu_button);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			/* Open the SlidingMenu */
			toggle();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// A repeat count of zero limits toggling to the first press, so holding the key does not
		// open and close the menu repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_MENU)
				&& (event.getRepeatCount() == 0)) {
			/* Open the SlidingMenu */
			toggle();
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
}
