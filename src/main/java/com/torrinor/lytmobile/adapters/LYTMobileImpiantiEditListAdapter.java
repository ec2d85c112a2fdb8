/*
 * Lists impianti for editing. Each row shows the entry's icon, its name, either "Remote" or its
 * ip:port, and a delete button. Rows are recycled through a ViewHolder, and the one click listener
 * set on each inflated delete button reports the position held in the button's tag to the
 * ImpiantideleteClickListener given at construction. Remote entries keep their delete button
 * invisible, and rows alternate two backgrounds by the parity of their position.
 */
package com.torrinor.lytmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum;

import java.util.ArrayList;

public class LYTMobileImpiantiEditListAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * The caller's list, held by reference; positions passed to the delete listener index into it.
	 */
	private ArrayList<LYTMobileImpiantiObj> mImpiantiList;
	private LayoutInflater mInflater;
	private ImpiantideleteClickListener mImpiantideleteClickListener;
		
	public LYTMobileImpiantiEditListAdapter(Context Ctx, ArrayList<LYTMobileImpiantiObj> MazeList, ImpiantideleteClickListener delListener)
	{
		
		mContext = Ctx;
		mImpiantiList = MazeList;				
		mImpiantideleteClickListener = delListener;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return mImpiantiList.size();
	}

	@Override
	public LYTMobileImpiantiObj getItem(int position)
	{
		return mImpiantiList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		
		LYTMobileImpiantiObj theImpiantiObj = mImpiantiList.get(position);
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.lyt_mobile_impianti_edit_list_item, parent, false);
			holder = new ViewHolder();
			
			holder.displayName = (TextView)convertView.findViewById(	R.id.displayName);
			holder.ipAddress = (TextView)convertView.findViewById(R.id.ip_address);
			holder.impiantiType = (ImageView)convertView.findViewById(R.id.impiantiType);						
			holder.deleteBtn = (ImageButton)convertView.findViewById(R.id.delete);
			// Created once per inflated row. Recycled rows show other items, so the position is
			// read from the tag set on each bind rather than captured here.
			holder.deleteBtn.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v)
				{
					final int position = (Integer) v.getTag();
					mImpiantideleteClickListener.onDeleteBtnClick(position);
				}
			});
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Init data
		holder.impiantiType.setBackgroundResource(theImpiantiObj.getDrawableIconID());
		holder.displayName.setText(theImpiantiObj.getImpiantiName());
		
		
		if(theImpiantiObj.getImpiantiType() == LYTMobileImpiantiTypeEnum.LYT_REMOTE)
		{
			holder.ipAddress.setText("Remote");
		}
		else
		{
		    holder.ipAddress.setText(theImpiantiObj.getImpiantiIP() + ":" + theImpiantiObj.getImpiantiPort());
		}
		
		// Refreshed on every bind so that a recycled button reports its current position.
		holder.deleteBtn.setTag(position);
		// Kept unfocusable so the list row itself stays clickable.
		holder.deleteBtn.setFocusable(false);
		
		if(theImpiantiObj.getImpiantiType() == LYTMobileImpiantiTypeEnum.LYT_REMOTE)
		{
			// INVISIBLE keeps the button's space, so remote and local rows stay aligned.
			holder.deleteBtn.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.deleteBtn.setVisibility(View.VISIBLE);
		}
		
		// Example: positions 0 and 2 use the even shape, and positions 1 and 3 use the odd one.
		if(position%2 == 0)
		{
		    convertView.setBackgroundResource(R.drawable.even_trans_white_shape);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.odd_transl_white_shape);
		}	
		
		return convertView;
	}
	
	static class ViewHolder
	{	
		TextView displayName;
		TextView ipAddress;
		ImageView impiantiType;
		ImageButton deleteBtn;		
	}
	
	public interface ImpiantideleteClickListener
	{
		/**
		 * Receives the adapter position of the row whose delete button was tapped.
		 */
		public void onDeleteBtnClick(int position);
	}
}
