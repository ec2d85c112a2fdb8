/*
 * Shows a list of string maps as one-line rows, taking each row's text from the SECOND_ROW key of
 * the map at that position. The constructors store the list, the context and a layout inflater.
 * getCount and getItem read the stored list directly. getView inflates a row or reuses it through
 * its holder tag, sets the text and alternates two backgrounds by even or odd position.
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

public class LytAccountsListAdapter extends BaseAdapter{

	public static interface OnCheckRadioButtonListener {
		public void onCheckRadioButton();
	}
	
	/**
	 * Held by reference rather than copied, so the caller's changes to the list are what later
	 * getCount and getView calls see.
	 */
	protected ArrayList<HashMap<String, String>> SettingListItem;
	protected LayoutInflater mInflater;
	protected Context mCtx;
	
	private ArrayList<LYT_EntitySuperObj> mAccountList;
	public static final String FIRST_ROW = "first_row";
	public static final String SECOND_ROW = "second_row";
	
	public LytAccountsListAdapter(Context ctx,
			ArrayList<HashMap<String, String>> mCopiedItemList) {
		this.SettingListItem = mCopiedItemList;
		this.mCtx = ctx;
		this.mInflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public LytAccountsListAdapter(Context ctx,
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
			convertView = mInflater.inflate(R.layout.simple_account_list_item,
					parent, false);
			holder = new ViewHolder();

			holder.tvListRow = (TextView) convertView
					.findViewById(R.id.list_row);
			// Runs only when a row is first inflated; recycled rows keep the selected state they
			// already had.
			holder.tvListRow.setSelected(true);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When SECOND_ROW is null or empty the text is cleared, so a recycled view does not
		// show the previous row's text.
		if (!TextUtils.isEmpty(tmpObj.get(SECOND_ROW))) {
				// The else branch leaves visibility as it is, so a row that has been made visible
				// stays visible even when its text is empty.
				holder.tvListRow.setVisibility(View.VISIBLE);
				holder.tvListRow.setText(tmpObj.get(SECOND_ROW));
		} else {
				holder.tvListRow.setText("");
		}

		// Position 0 gets the even shape, position 1 the odd shape, and so on, which gives striped
		// rows.
		if (position % 2 == 0) {
			convertView
					.setBackgroundResource(R.drawable.even_trans_white_shape);
		} else {
			convertView
					.setBackgroundResource(R.drawable.odd_transl_white_shape);
		}

		return convertView;
	}

	protected static class ViewHolder {
		public TextView tvListRow;

	}
}
