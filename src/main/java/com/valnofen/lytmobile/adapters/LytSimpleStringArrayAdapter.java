/*
 * Shows a list of strings in the platform's one-line list item layout, with alternating row
 * colours. The constructor resolves both stripe colours once. getView inflates a row or reuses it
 * through its holder tag, then sets the string at that position and a background colour chosen by
 * even or odd position.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.ApplicationContext;

import java.util.ArrayList;

public class LytSimpleStringArrayAdapter extends BaseAdapter {
	
	private ArrayList<String> mItemslist;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Stays 0 until the constructor resolves it from resources; getView only reads the resolved
	 * value.
	 */
	private int EVEN_ROW_COLOR = 0;
	private int ODD_ROW_COLOR  = 0;
	
	
	public LytSimpleStringArrayAdapter(Context ctx, ArrayList<String> itemsList)
	{
		mItemslist = itemsList;
		mContext = ctx;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		EVEN_ROW_COLOR = mContext.getResources().getColor(R.color.even_row_white);
		ODD_ROW_COLOR  = mContext.getResources().getColor(R.color.odd_row_white);
	}
	@Override
	public int getCount() {
		return mItemslist.size();
	}

	@Override
	public String getItem(int position) {
		return mItemslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	       ViewHolder holder;
	       if(convertView == null){
	            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
	            holder = new ViewHolder();
	            holder.displayName = (TextView) convertView.findViewById(android.R.id.text1);
	            
	            convertView.setTag(holder);
	            // The text colour comes from the application context and is set only at inflation;
	            // recycled rows keep it.
	            holder.displayName.setTextColor(ApplicationContext.getAppContext().getResources().getColor(R.color.list_item_color));
	       } else {
	            holder = (ViewHolder)convertView.getTag();
	       }
	       holder.displayName.setText(mItemslist.get(position));
	       // Position 0 gets the even colour. The background is set on the text view, not on the
	       // row container.
	       if(position%2 == 0)
	       {
	    	   holder.displayName.setBackgroundColor(EVEN_ROW_COLOR);
	       }
	       else
	       {
	    	   holder.displayName.setBackgroundColor(ODD_ROW_COLOR);
	       }
	       
	       return convertView;
        }
	
	class ViewHolder {
        TextView displayName;
   }
}
