/*
 * Base list fragment for a navigation menu whose subclasses supply the items, the main activity
 * class and how to close the menu. The selected row travels between activities as the intent extra
 * "currentSelectedItem". setNewMenuItems reads it to highlight a row, and a click writes the
 * clicked position before opening that item's target activity. A click on the current activity's
 * own item just closes the menu. The inner adapter draws each item with an optional icon and a
 * selection highlight, reusing row views through a holder.
 */
package com.valnofen.lytmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;

import java.util.ArrayList;

public abstract class LYTMenuListFragment extends ListFragment {

	protected static final int HOME_MENU = 0;
	protected static final int DEVICES_MENU = 1;
	protected static final int EVENTS_MENU = 2;
	protected static final int RULES_MENU = 3;
	protected static final int SCENARIOS_MENU = 4;
	protected static final int MAPS_MENU = 5;
	protected static final int USERS_MENU = 6;

	protected SampleMenuAdapter mAdapter;
	protected Class<?> targetCls;
	/**
	 * Captured in onCreate; setNewMenuItems and SampleMenuItem constructors use it, so they must
	 * run after onCreate.
	 */
	protected FragmentActivity ContainerActivityCtx;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.lyt_menu_list, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContainerActivityCtx = getActivity();

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent();

		// The clicked position goes to the next activity so its menu can highlight the same row.
		intent.putExtra("currentSelectedItem", position);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		targetCls = mAdapter.getItem(position)
				.getTargetCls();
		// Items without a target class ignore clicks; a target equal to the current activity's
		// class only closes the menu.
		if (targetCls != null) {
			if (!ContainerActivityCtx.getClass().equals(targetCls)) {
				startNewActivty(intent, targetCls);
			} else {
				closeMenu();
			}

		}

	}

	public void setNewMenuItems(ArrayList<SampleMenuItem> MenuItems) {

		mAdapter = new SampleMenuAdapter(ContainerActivityCtx);
		for (SampleMenuItem SampleItem : MenuItems) {
			mAdapter.add(SampleItem);
		}

		// Reads the highlighted row from the container's intent, defaulting to 1. With 7 items, a
		// missing extra highlights item 1, and an extra of 7 highlights nothing.
		int currentSelectedItem = ContainerActivityCtx.getIntent()
				.getIntExtra("currentSelectedItem", 1);

		if (currentSelectedItem != mAdapter.getCount()) {
			SampleMenuItem sampleMenuItem = mAdapter
					.getItem(currentSelectedItem);

			sampleMenuItem.currentSelected = true;

		}

		setListAdapter(mAdapter);
	}
  
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public class SampleMenuAdapter extends ArrayAdapter<SampleMenuItem> {

		public SampleMenuAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			SampleMenuItem tmpItem = getItem(position);
			// Inflates a row only when none is recycled and caches its child views in the tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.lyt_menu_list_item, null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.row_icon);
				holder.text = (TextView) convertView
						.findViewById(R.id.row_title);
				holder.colorBar = (LinearLayout) convertView
						.findViewById(R.id.color_bar);
				holder.bgLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.bg_linearlayout);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Items created with NO_ICON hide the image view in place of showing an image.
			if (SampleMenuItem.NO_ICON == tmpItem.iconRes) {
				holder.icon.setImageDrawable(null);
				holder.icon.setVisibility(View.GONE);
				if (FlavorsGlobalValues.SlidingMenuWithIcons) {
					holder.icon.setImageResource(tmpItem.iconRes);
					holder.icon.setVisibility(View.VISIBLE);
				}
			} else {
				holder.icon.setImageResource(tmpItem.iconRes);
				holder.icon.setVisibility(View.VISIBLE);
			}
			
			
			holder.text.setText(tmpItem.tag);
            // Both branches set background, typeface and bar, because a recycled row may still
            // carry the previous item's styling.
            if (tmpItem.currentSelected) {
                holder.bgLinearLayout
                        .setBackgroundResource(R.color.list_selector_color);
                holder.text.setTypeface(null, Typeface.BOLD);
                holder.colorBar.setVisibility(View.VISIBLE);
            } else {
                holder.bgLinearLayout.setBackgroundColor(0);
                holder.text.setTypeface(null, Typeface.NORMAL);
                holder.colorBar.setVisibility(View.INVISIBLE);
            }

			return convertView;
		}

	}

	/**
	 * The label comes from a string resource through the container activity or is given directly.
	 * The two constructors without a class leave targetCls null, so those items do nothing when
	 * clicked.
	 */
	public class SampleMenuItem {

		public String tag;
		public int iconRes;
		public boolean currentSelected = false;
		/**
		 * Marks an item without an icon; the adapter tests for this value.
		 */
		public static final int NO_ICON = -100;
		public Class<?> targetCls;

		public SampleMenuItem(int tag, int iconRes) {
			this.tag = ContainerActivityCtx.getString(tag);
			this.iconRes = iconRes;
		}

		public SampleMenuItem(int tag, Class<?> targetCls) {
			this.tag = ContainerActivityCtx.getString(tag);
			setTargetCls(targetCls);
			this.iconRes = NO_ICON;
		}

		public SampleMenuItem(int tag, Class<?> targetCls, int iconRes) {
			this.tag = ContainerActivityCtx.getString(tag);
			setTargetCls(targetCls);
			this.iconRes = iconRes;
		}

		public SampleMenuItem(String fString, int iconRes) {
			this.tag = fString;
			this.iconRes = iconRes;

		}

		public Class<?> getTargetCls() {
			return targetCls;
		}

		public void setTargetCls(Class<?> targetCls) {
			this.targetCls = targetCls;

		}
	}

	static class ViewHolder {
		ImageView icon;
		TextView text;
		LinearLayout colorBar;
		LinearLayout bgLinearLayout;
	}

    protected abstract void closeMenu();

    protected abstract Class<?> getMainActivityClass();


    /**
     * Finishes the container unless it is the main activity. For the main activity as target, no
     * intent is started and only the slide animation is set, so leaving relies on the finish; any
     * other target is launched with the prepared intent.
     */
    protected void startNewActivty(Intent intent, Class<?> targetCls) {
        if (!ContainerActivityCtx.getClass().equals(getMainActivityClass()))
            ContainerActivityCtx.finish();

        if (targetCls.equals(getMainActivityClass()))
        {
            ContainerActivityCtx.overridePendingTransition(
                    R.anim.activity_slide_in_left,
                    R.anim.activity_slide_out_left);
        } else {
            intent.setClass(ContainerActivityCtx, targetCls);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

}
