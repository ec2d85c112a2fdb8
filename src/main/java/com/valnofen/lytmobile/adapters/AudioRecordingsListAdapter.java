/*
 * Shows recording names in a list, one text row per string. Rows are inflated once and reused
 * through a ViewHolder kept in the view tag. The adapter keeps the caller's list itself rather
 * than a copy, so changes to that list appear after notifyDataSetChanged.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnofen.alytuilib.R;

import java.util.ArrayList;

public class AudioRecordingsListAdapter extends BaseAdapter{
	
	private ArrayList<String> listRecordings;
	protected Context mCtx;
    protected LayoutInflater mInflater;

	public AudioRecordingsListAdapter(Context ctx, ArrayList<String> list) {
		this.listRecordings = list;     
		mCtx = ctx;
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	@Override
	public int getCount() {
		return listRecordings.size();
	}

	@Override
	public String getItem(int position) {
		return listRecordings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View view = convertView;
		 ViewHolder holder;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.lyt_audio_rec_list_item, parent, false);
            
            // cache views for faster scrolling
            holder = new ViewHolder();
            holder.tvListRow = (TextView) view.findViewById(R.id.rec_name);
            // Marking the TextView selected lets a marquee run for long names, provided the layout
            // enables marquee ellipsizing.
            holder.tvListRow.setSelected(true);
            
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        // The text is set on every bind, not only at creation, because a recycled row still holds
        // the previous name.
        holder.tvListRow.setText(listRecordings.get(position));
		
		return view;
	}
	
	protected static class ViewHolder {
        public TextView tvListRow;
    }

}
