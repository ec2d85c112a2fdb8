/*
 * Lists up to four remote-control keys. Each key is shown with a numbered image and either a "+"
 * or the description of the scenario assigned to it. The constructor fetches all scenarios once.
 * getView matches each element's position against their IDs and attaches a click handler that
 * reports the row position to the listener passed in. setDataSource swaps in a new element list.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;
import com.valnofen.lytmobile.utilities.OnKeyClickListener;
import com.valnofen.lytmobile.utilities.RemoteControlElementUI;

import java.util.ArrayList;

public class RemoteControlElementListAdapter  extends BaseAdapter{

	private Context mCtx;
	private LayoutInflater mInflater;
	private ArrayList<RemoteControlElementUI> mRemoteControlEltList;
	private ArrayList<LYT_EntitySuperObj> deviceItemsList;
	private OnKeyClickListener mItemLayoutClickListener;
	
	public RemoteControlElementListAdapter(Context ctx,
			ArrayList<RemoteControlElementUI> RemoteControlEltList, OnKeyClickListener listener) {
		
		this.mCtx = ctx;
		this.mRemoteControlEltList = RemoteControlEltList;
		this.mItemLayoutClickListener = listener;
		this.mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Fetched once, so descriptions shown later come from this snapshot even if scenarios
		// change afterwards.
		deviceItemsList = LYT_MobileUtilities.getDeviceAllItems(ConstantValueLYT.LYT_ENTITY_TYPE.SCENARIO,true, LytCommandGetList.EGetListFilter.FILTER_ALL);
	}

	/**
	 * Only replaces the list; observers are not notified here, so the list redraws only when the
	 * caller triggers it.
	 */
	public void setDataSource(ArrayList<RemoteControlElementUI> RemoteControlEltList) {
		
		this.mRemoteControlEltList = RemoteControlEltList;
	}

	@Override
	public int getCount() {
		
		return mRemoteControlEltList.size();
	}

	@Override
	public RemoteControlElementUI getItem(int position) {
		
		return mRemoteControlEltList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		RemoteControlElementUI tmpObj = mRemoteControlEltList.get(position);
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lyt_remote_control_single_elt, parent, false);
			holder = new ViewHolder();

			holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.click_layout);
			holder.keyNumber = (ImageView) convertView.findViewById(R.id.number);
			holder.Choice = (TextView) convertView.findViewById(R.id.singledescription);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only positions 0 to 3 set an image. A row at position 4 or more keeps whatever image its
		// recycled view or the layout already had.
		switch (position)
		{
			case 0:
				holder.keyNumber.setImageResource(R.drawable.remote1);
				break;
			case 1:
				holder.keyNumber.setImageResource(R.drawable.remote2);
				break;
			
			case 2:
				holder.keyNumber.setImageResource(R.drawable.remote3);
				break;
			
			case 3:
				holder.keyNumber.setImageResource(R.drawable.remote4);
				break;
		}

		
		if (tmpObj.isAdd())
		{
			holder.Choice.setVisibility(View.VISIBLE);
			holder.Choice.setText("+");
		}
		else
		{
			holder.Choice.setVisibility(View.VISIBLE);
			
			// show the description of the scenario assigned to this key
			holder.Choice.setText("");
			for (LYT_EntitySuperObj obj : deviceItemsList)
			{
				// The element's position is matched against scenario IDs. If nothing matches, the
				// text stays empty. If several match, the last match wins.
				if (obj.getID() == tmpObj.getPosition())
				{
					holder.Choice.setText(obj.getDescription());
				}
			}
		}
		
		
		// Set on every bind so that a recycled row reports its current position. The listener is
		// checked at click time, so a null listener makes clicks do nothing.
		holder.clickLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{

				if (null != mItemLayoutClickListener)
				{
					mItemLayoutClickListener.OnRemoteControlEltClick(position);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the child views in the row's tag so that rebinding a row skips findViewById.
	 */
	static class ViewHolder {
		ImageView keyNumber;
		TextView Choice;
		LinearLayout clickLayout;
	}
}
