package com.torrinor.lytmobile.activities;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragment;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.fragments.RecordingFragmentAudio;
import com.torrinor.lytmobile.fragments.RecordingFragmentVideo;
import com.valnofen.lytmobile.adapters.RecordingsAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Recordings screen: a ViewPager holding a video page and an optional audio page, kept in step
 * with action-bar tabs.
 */
public class MainRecordActivity extends
		LYTBasicActivityWithSlidingMenu {

	private RecordingsAdapter mRecordingsAdapter;

	private ViewPager mViewPager;

	MainRecordActivity mCtx;
	
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mCtx = this;

		setContentView(R.layout.recordings_viewpager);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		actionBar = getActionBar();
				
		//Enable tabs on action bar
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		// Creating Tab Listener for action bar
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// on tab selected
				// show respected fragment view
				mViewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};

		// Add the Video tab, and the Audio tab when audio recording is enabled

		for (int i = 0; i < 2; i++) {
			// Tab i must match page i from thisGetListFragments. Both add audio under the same
			// flag, so the two stay aligned.
			switch (i) {
			case 0:
				actionBar.addTab(actionBar.newTab().setText("Video").setTabListener(tabListener));
				break;
			case 1:
				// Audio recordings are only shown when enabled
				// for the flavor; otherwise the tabs are turned off
				if (FlavorsGlobalValues.AudioRecordingEnabled) {
					actionBar.addTab(actionBar.newTab().setText("Audio").setTabListener(tabListener));
					break;
				} else {
					// With only the Video page there is nothing to switch between, so the tab bar
					// is turned off.
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					break;
				}
			default:
				break;
			}
		}
		/**
		 * page change listener for the ViewPager to show respected tab.
		 */
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});

		List<SherlockFragment> fragments = thisGetListFragments();

		// Creating an instance of RecordingsAdapter
		mRecordingsAdapter = new RecordingsAdapter(
				getSupportFragmentManager(), fragments, this);

		// Setting the adapter to the ViewPager
		mViewPager.setAdapter(mRecordingsAdapter);

		// Change the touch mode for opening the sliding menu
		getSlidingMenu().setTouchModeAbove(0);

		// The padding will be the double of the actionbar height
		int actionBarSize = ApplicationContext
				.obtainActionBarHeight();

		// For example, an action-bar height of 48 gives a top padding of 96.
		mViewPager.setPadding(0, 2 * actionBarSize, 0, 0);

		setTitle(R.string.alyt_mobile_app_name);

		//Set subtitle
		setSubtitle(R.string.recordings);
	}

	/**
	 * List order is the page order: video first, then audio when enabled. This must match the tab
	 * order in onCreate.
	 */
	private List<SherlockFragment> thisGetListFragments() {

		List<SherlockFragment> newFragmentList = new ArrayList<SherlockFragment>();

		RecordingFragmentVideo mRecordingFragmentVideo = 
				new RecordingFragmentVideo();

		newFragmentList.add(mRecordingFragmentVideo);

		// the audio fragment is only added when enabled
		// for the flavor
		if (FlavorsGlobalValues.AudioRecordingEnabled) {
			RecordingFragmentAudio mRecordingFragmentAudio = 
					new RecordingFragmentAudio();

			newFragmentList.add(mRecordingFragmentAudio);
		}
		return newFragmentList;
	}
}
