/*
 * Lists users, where each row is a HashMap with the display text under DESCRIPTION and a selection
 * flag under the key ITEM_SELECTED. getView reuses rows through a ViewHolder tag and sets the
 * text. It picks the inner layout's background from the flag and row parity: a colour tint for
 * selected rows, alternating shapes for the rest.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.ApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListAdapter extends BaseAdapter
{
	public static final String USER_OBJ = "user_obj";
	public static final String DESCRIPTION = "description";
	
	/**
	 * this is used to check if the item is selected or not.
	 */
	public static final String ITEM_SELECTED = "0";

	private ArrayList<HashMap<String, Object>> mUserList;
	private LayoutInflater mInflater;

	@Override
	public int getCount()
	{
		return mUserList.size();
	}

	public UserListAdapter(Context ctx, ArrayList<HashMap<String, Object>> userList)
	{
		this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mUserList = userList;

	}

	@Override
	public HashMap<String, Object> getItem(int position)
	{
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Resources come from the context held by ApplicationContext. The context passed to the
		// constructor is used only to obtain the inflater.
		Context ctx = ApplicationContext.getAppContext();
		HashMap<String, Object> tmpMap = mUserList.get(position);

		ViewHolder holder;

		if (convertView == null)
		{
			// Inflating with a null parent means the list does not apply the layout's root layout
			// parameters.
			convertView = this.mInflater.inflate(R.layout.lyt_user_list_item, null);

			holder = new ViewHolder();
			holder.displayName = (TextView) convertView.findViewById(R.id.description);
			holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.bgLayout);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.displayName.setText(tmpMap.get(DESCRIPTION).toString());
		// The flag must be the string "1" to count as selected. A selected row resets the outer
		// background to the even shape and tints the inner layout by parity, so position 1, for
		// example, gets the odd selection colour.
		if (tmpMap.get(ITEM_SELECTED).equals("1"))
		{
			convertView.setBackgroundResource(R.drawable.even_trans_white_shape);
			if( (position % 2) == 0)      	
				holder.bgLayout.setBackgroundColor(ctx.getResources().getColor(R.color.list_selected_rulescenario));	
			else
				holder.bgLayout.setBackgroundColor(ctx.getResources().getColor(R.color.list_selected_rulescenario_odd));
		}
		else
		{
			// Unselected rows replace any tint with the alternating shape, so a reused row does
			// not keep a selection colour.
			if( (position % 2) == 0)      	
				holder.bgLayout.setBackgroundResource(R.drawable.even_trans_white_shape);
			else 
				holder.bgLayout.setBackgroundResource(R.drawable.odd_transl_white_shape);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views, stored as the row's tag and read back on reuse.
	 */
	private class ViewHolder
	{
		TextView displayName;
		RelativeLayout bgLayout;
		ImageView userEnable;
		ImageView adminUser;
	}
}
