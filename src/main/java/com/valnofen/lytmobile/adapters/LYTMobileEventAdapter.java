/*
 * Lists events as TextViews built in code rather than inflated. Each row shows the generator
 * description and the time on two lines. Row backgrounds alternate by position parity. The adapter
 * keeps the caller's list reference, and getView reads entries by direct index.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;

import java.util.ArrayList;

public class LYTMobileEventAdapter extends BaseAdapter{
	private ArrayList<LYT_EventObj_V2> listaEventi;
	private Context mContext;  
	
	public LYTMobileEventAdapter(Context context, ArrayList<LYT_EventObj_V2> listEventi) {
		listaEventi = listEventi;
		mContext = context;
	}

	public int getCount() {
		return listaEventi.size();
	}

	public Object getItem(int position) {
		return listaEventi.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		  TextView EventDes;
	}

	public View getView(int position, View convertView,  ViewGroup parent){
		LYT_EventObj_V2 evento = listaEventi.get(position);
		ViewHolder holder;
		
		if(convertView==null) {
	        convertView=new TextView(mContext);
	        holder=new ViewHolder();
	        
	        holder.EventDes=(TextView)convertView;
	         
	        // Converts 3dp padding to pixels so spacing matches across screen densities.
	        int dep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3 , mContext.getResources().getDisplayMetrics()); 
	        holder.EventDes.setPadding(dep, dep, dep, dep);
	        holder.EventDes.setTextAppearance(mContext, android.R.attr.textAppearanceMedium);
	      
	        holder.EventDes.setTextColor(Color.BLACK);
	         
	        convertView.setTag(holder);
		}
		else {
	         holder=(ViewHolder)convertView.getTag();
		}
		holder.EventDes.setText(evento.getGeneratorDescrption() + "\n" + evento.getTime());
		
		// The background is set on every bind, not only when the view is created, because a
		// recycled view can move between even and odd positions. For example, position 4 gets the
		// even colour and position 5 the odd one.
		if(position%2==0) {
			holder.EventDes.setBackgroundResource(R.color.even_row_white);
		}
		else {
			holder.EventDes.setBackgroundResource(R.color.odd_row_white);
		}
      return convertView;
	}

}
