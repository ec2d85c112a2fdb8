/*
 * Shows a list of string maps as two-line rows: FIRST_ROW is the title and SECOND_ROW is a
 * subtitle that disappears when empty. The constructors store the list, the context and an
 * inflater. getView inflates a row or reuses it through its holder tag, fills both text views and
 * alternates two backgrounds by position.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;

import java.util.ArrayList;
import java.util.HashMap;

public class LytSettingListAdapter extends BaseAdapter{

	public static interface OnCheckRadioButtonListener {
		public void onCheckRadioButton();
	}
	
	/**
	 * Held by reference, so changes the caller makes to this list are read directly by getCount,
	 * getItem and getView.
	 */
	protected ArrayList<HashMap<String, String>> SettingListItem;
	protected LayoutInflater mInflater;
	protected Context mCtx;
	
	private ArrayList<LYT_EntitySuperObj> mAccountList;
	public static final String FIRST_ROW = "first_row";
	public static final String SECOND_ROW = "second_row";
	
	public LytSettingListAdapter(Context ctx,
			ArrayList<HashMap<String, String>> mCopiedItemList) {
		this.SettingListItem = mCopiedItemList;
		this.mCtx = ctx;
		this.mInflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public LytSettingListAdapter(Context ctx,
			ArrayList<HashMap<String, String>> mCopiedItemList, ArrayList<LYT_EntitySuperObj> DeviceList) {
		this.SettingListItem = mCopiedItemList;
		this.mAccountList = DeviceList;
		this.mCtx = ctx;
		this.mInflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return SettingListItem.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return SettingListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HashMap<String, String> tmpObj = SettingListItem.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.simple_two_rows_list_item,
					parent, false);
			holder = new ViewHolder();

			holder.tvFirstRow = (TextView) convertView
					.findViewById(R.id.first_row);
			holder.tvSecondRow = (TextView) convertView
					.findViewById(R.id.second_row);
			// Applied only when the row is first inflated; recycled rows keep the selected state.
			holder.tvSecondRow.setSelected(true);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty FIRST_ROW clears the text, so a recycled view does not show the
		// previous row's title.
		if (!TextUtils.isEmpty(tmpObj.get(FIRST_ROW))) {
				holder.tvFirstRow.setText(tmpObj.get(FIRST_ROW));
		} else {
				holder.tvFirstRow.setText("");
		}
		
		// VISIBLE must be set again here because a recycled view may have been set to GONE by an
		// earlier row with no subtitle. GONE, rather than an empty string, collapses the row down
		// to its title.
		if (!TextUtils.isEmpty(tmpObj.get(SECOND_ROW))) {
				holder.tvSecondRow.setVisibility(View.VISIBLE);
				holder.tvSecondRow.setText(tmpObj.get(SECOND_ROW));
		}
		else
		{
			holder.tvSecondRow.setVisibility(View.GONE);
		}

		// Even positions get the even shape and odd positions the odd shape.
		if (position % 2 == 0) {
			convertView
					.setBackgroundResource(R.drawable.even_trans_white_shape);
		} else {
			convertView
					.setBackgroundResource(R.drawable.odd_transl_white_shape);
		}

		return convertView;
	}

	/**
	 * Public, but its constructor is protected, so holders come from this package or from
	 * subclasses.
	 */
	public static class ViewHolder {
		public TextView tvFirstRow;
		public TextView tvSecondRow;

		protected ViewHolder() {
		}
	}
}
