/*
 * Feeds a list view with rule elements, one row per element, showing an optional if/then label, a
 * remove button and a description of the chosen device and capability; other rows are a "+" add
 * row or a time-band row. getView inflates a portrait or landscape row layout only when there is
 * no recycled view. It caches the row's child views in a ViewHolder tag, then rebinds the visible
 * state for the current element. Clicks go to the OnItemlayoutClickListener with the element's own
 * getPosition value and its if/then side, not the list position. The list given to the constructor
 * or setDataSource is kept by reference and read on every getCount, getItem and getView call.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lytmobile.rules.RuleElementUI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RuleElementListAdapter extends BaseAdapter {

	/**
	 * Callbacks raised by row widgets; number is the element's getPosition value and isIF tells
	 * which side of the rule the row belongs to.
	 */
	public interface OnItemlayoutClickListener {
		public void OnRemoveClick(int number, boolean isIF);

		public void OnRuleEltClick(int number, boolean isIF);

		public void AddRuleEltIfClick();

		public void AddRuleEltThenClick();
	}

	private Context mCtx;
	private LayoutInflater mInflater;

	/**
	 * May be null; each click handler checks for null before calling it, so rows still render when
	 * no listener is set.
	 */
	private OnItemlayoutClickListener mItemLayoutClickListener;
	/**
	 * Held as given, not copied, so changes the caller makes to this list show up the next time
	 * the list view asks for rows.
	 */
	private ArrayList<RuleElementUI> mRuleEltList;

	public RuleElementListAdapter(Context ctx,
			ArrayList<RuleElementUI> RuleEltList,
			OnItemlayoutClickListener listener) {
		super();

		mCtx = ctx;
		mRuleEltList = RuleEltList;
		mItemLayoutClickListener = listener;

		mInflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps the backing list reference; the adapter keeps no other per-item state, so nothing else
	 * has to be reset here.
	 */
	public void setDataSource(ArrayList<RuleElementUI> RuleEltList) {
		mRuleEltList = RuleEltList;
	}

	@Override
	public int getCount() {
		return mRuleEltList.size();
	}

	@Override
	public RuleElementUI getItem(int position) {
		return mRuleEltList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final so the click listeners created below can capture this element.
		final RuleElementUI tmpObj = mRuleEltList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			// Orientation is read only when a new row is inflated; a recycled view keeps whichever
			// layout it was created with.
			if (mCtx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				convertView = mInflater.inflate(R.layout.lyt_rule_single_elt,
						parent, false);
			else
				convertView = mInflater.inflate(
						R.layout.lyt_rule_single_elt_land, parent, false);

			holder = new ViewHolder();

			holder.ifThenLabel = (TextView) convertView
					.findViewById(R.id.ifThen);
			holder.RemoveButton = (ImageView) convertView
					.findViewById(R.id.remove);
			holder.Choice = (TextView) convertView
					.findViewById(R.id.singledescription);
			holder.thenComplexChoice = (LinearLayout) convertView
					.findViewById(R.id.singleComplexDescription);
			holder.thenComplexDev = (TextView) convertView
					.findViewById(R.id.singleDevice);
			holder.thenComplexAct = (TextView) convertView
					.findViewById(R.id.singleAction);

			// Storing the holder in the tag lets recycled rows skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The null check allows a row layout without an ifThen view; the other holder views are
		// used without such a check.
		if (holder.ifThenLabel != null) {
			if (tmpObj.isShowLabel()) {
				holder.ifThenLabel.setVisibility(View.VISIBLE);

				if (tmpObj.isIF())
					holder.ifThenLabel.setText(mCtx.getString(R.string.se));
				else
					holder.ifThenLabel
							.setText(mCtx.getString(R.string.allora));
			} else
				holder.ifThenLabel.setVisibility(View.GONE);
		}

		// Hidden with INVISIBLE rather than GONE, so the button keeps its space in the row. The
		// listener is set again on each bind because the view may be recycled from another
		// element.
		if (tmpObj.isShowRemoveButton()) {
			holder.RemoveButton.setVisibility(View.VISIBLE);
			holder.RemoveButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mItemLayoutClickListener != null)
						mItemLayoutClickListener.OnRemoveClick(
								tmpObj.getPosition(), tmpObj.isIF());
				}
			});
		} else
			holder.RemoveButton.setVisibility(View.INVISIBLE);

		// Exactly one of three branches runs: add row, time-band row, or a capability row. isAdd
		// is tested first, so it wins if both flags are set.
		if (tmpObj.isAdd()) {
			holder.thenComplexChoice.setVisibility(View.GONE);

			holder.Choice.setVisibility(View.VISIBLE);
			holder.Choice.setText("+");

			holder.Choice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mItemLayoutClickListener != null) {
						if (tmpObj.isIF())
							mItemLayoutClickListener.AddRuleEltIfClick();
						else
							mItemLayoutClickListener.AddRuleEltThenClick();

					}

				}
			});

		} else if (tmpObj.isTimeBand()) {
			holder.thenComplexChoice.setVisibility(View.GONE);

			holder.Choice.setVisibility(View.VISIBLE);
			holder.Choice.setText(mCtx.getString(R.string.time_band));
			holder.Choice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mItemLayoutClickListener != null)
						mItemLayoutClickListener.OnRuleEltClick(
								tmpObj.getPosition(), tmpObj.isIF());
				}
			});

		} else {

			View ClickV;

			// Reset first because a recycled view may still carry the color set by an earlier RGB
			// row.
			holder.thenComplexAct.setBackgroundColor(Color.TRANSPARENT);

			if (tmpObj.getChoosenCap().getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_COLOR_RGB) {

				holder.thenComplexChoice.setVisibility(View.VISIBLE);
				holder.thenComplexDev.setText(tmpObj.getChoosenDev() + ": ");
				holder.thenComplexAct.setText(tmpObj.getChoosenCap()
						.getDescription());

				holder.Choice.setVisibility(View.GONE);
				ClickV = holder.thenComplexChoice;

				JSONArray JArray = tmpObj.getChoosenCap()
						.getCapabilityValues();
				int []colorArray;
				try{
					colorArray=RGBCapability.getRGBIntArray(JArray);
					// With a parsed array of {255, 0, 0}, Color.rgb gives opaque red. Any
					// exception leaves the transparent background set above.
					holder.thenComplexAct.setBackgroundColor(Color.rgb(
							colorArray[0],
							colorArray[1], colorArray[2]));
				}
				catch(Exception ex){}
			} else if (tmpObj.getChoosenCap().getCapabilityType() == LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST){

				JSONArray JArray = tmpObj.getChoosenCap()
						.getCapabilityValues();


				holder.thenComplexChoice.setVisibility(View.VISIBLE);
				// device name is cut to at most 20 characters
				String s = tmpObj.getChoosenDev();
				// Math.min keeps the end index in range: a 7-character name is kept whole, while a
				// 25-character name keeps only its first 20 characters.
				s = s.substring(0, Math.min(s.length(), 20));
				holder.thenComplexDev.setText(s);

				try {

					// Only the first capability value is shown, followed by a fixed suffix. On
					// JSONException the action view keeps whatever text it already had.
					holder.thenComplexAct.setText(JArray.getString(0) + "\ufffdC");

				} catch (JSONException e) {
				}
				holder.Choice.setVisibility(View.GONE);
				ClickV = holder.thenComplexChoice;
			}  else if (tmpObj.getChoosenCap().getCapabilityType() == LYT_CapabilityObj.ECapabilityName.COMPLEX){

				JSONArray JArray = tmpObj.getChoosenCap()
						.getCapabilityValues();


				holder.thenComplexChoice.setVisibility(View.VISIBLE);
				String s = tmpObj.getChoosenDev();
				s = s.substring(0, Math.min(s.length(), 20));
				holder.thenComplexDev.setText(s);

				try {
					// Joins the description, the first two values and the unit name with spaces. A
					// JSONException from either getString leaves the previous text in place.
					holder.thenComplexAct.setText(tmpObj.getChoosenCap().getDescription()+ " "+JArray.getString(0)+" " +JArray.getString(1)+" " +tmpObj.getChoosenCap().geteValueUnit().name);

				} catch (JSONException e) {
				}
				holder.Choice.setVisibility(View.GONE);
				ClickV = holder.thenComplexChoice;
			} else if (tmpObj.getChoosenCap().getCapabilityType() == LYT_CapabilityObj.ECapabilityName.THREE_STATE ||
					tmpObj.getChoosenCap().getCapabilityType() == LYT_CapabilityObj.ECapabilityName.BOOLEAN_STATE ||
					tmpObj.getChoosenCap().getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SWITCH ||
					tmpObj.getChoosenCap().getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_VALUE) {

				JSONArray JArray = tmpObj.getChoosenCap()
						.getCapabilityValues();

				holder.thenComplexChoice.setVisibility(View.VISIBLE);
				String s = tmpObj.getChoosenDev();
				s = s.substring(0, Math.min(s.length(), 20));
				holder.thenComplexDev.setText(s);

				try {
					// With a default capability the row shows the first value, the time in seconds
					// and the default's first value. For example, "ON", 30 and "OFF" give "ON 30s
					// - after: OFF".
					if (tmpObj.getDeafaultCap() != null) {

						JSONArray JArrayDefault = tmpObj.getDeafaultCap()
								.getCapabilityValues();
						holder.thenComplexAct.setText( JArray.getString(0) + " "
								+ tmpObj.getTime() + "s - after: " + JArrayDefault.getString(0));

					} else
						holder.thenComplexAct.setText(tmpObj.getChoosenCap()
								.getDescription() + " = " + JArray.getString(0));
				} catch (JSONException e) {
				}
				holder.Choice.setVisibility(View.GONE);
				ClickV = holder.thenComplexChoice;

			} else {

				holder.thenComplexChoice.setVisibility(View.GONE);
				holder.Choice.setVisibility(View.VISIBLE);

				// Covers any other capability type: a single text line with device and
				// description. Timing and the default's description are added when a default
				// capability exists.
				if (tmpObj.getDeafaultCap() != null) {

					holder.Choice
							.setText(tmpObj.getChoosenDev() + ": "
									+ tmpObj.getChoosenCap().getDescription()
									+ " " + tmpObj.getTime() + "s - after: "
									+ tmpObj.getDeafaultCap().getDescription());
				} else

					holder.Choice.setText(tmpObj.getChoosenDev() + ": "
							+ tmpObj.getChoosenCap().getDescription());
				
				ClickV = holder.Choice;
			}

			// ClickV is the view the branch above made visible, so the tap target always matches
			// what is shown.
			ClickV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mItemLayoutClickListener != null)
						mItemLayoutClickListener.OnRuleEltClick(
								tmpObj.getPosition(), tmpObj.isIF());
				}
			});

		}

		return convertView;
	}

	/**
	 * Holds one row's child views; one is created for each inflated view and reused through the
	 * view tag.
	 */
	static class ViewHolder {
		TextView ifThenLabel;
		TextView Choice;

		TextView thenComplexDev;
		TextView thenComplexAct;
		LinearLayout thenComplexChoice;

		ImageView RemoveButton;

	}

}
