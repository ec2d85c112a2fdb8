/*
 * Presents events as a list that seems to wrap forever. The constructor appends a copy of the
 * first event to the caller's list, and getView draws that extra last slot as a blank spacer
 * between cycles. getCount reports Integer.MAX_VALUE, and every position maps to a real entry by
 * modulo the list size. getFirstElementPos gives a starting scroll position far from both ends
 * that centres the first event among the visible rows.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;

import java.util.ArrayList;

public class LYTMobileCircularEventAdapter extends BaseAdapter {
	private ArrayList<LYT_EventObj_V2> listaEventi;
	private Context mContext;
	
	public LYTMobileCircularEventAdapter(Context context, ArrayList<LYT_EventObj_V2> listEventi) {
		// The caller's list itself is extended. For example, [A,B,C] becomes [A,B,C,A] with size
		// 4, and index 3 is later drawn blank.
		if (listEventi.size() > 0) {
			LYT_EventObj_V2 last = listEventi.get(0);
			listEventi.add(last);
		}
		listaEventi = listEventi;
		mContext = context;
	}

	public int getCount() {
		// virtually endless list, wrapped around the real events
		return (listaEventi.size() != 0) ? Integer.MAX_VALUE : 0;
	}
	
	public Object getItem(int position) {
		return listaEventi.get(position % listaEventi.size());
	}

	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		TextView EventDes;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Modulo maps any virtual position onto the real list. With size 4, position 999999 reads
		// index 3.
		LYT_EventObj_V2 evento = listaEventi.get(position % listaEventi.size());
		ViewHolder holder;
				
		if (convertView == null) {
			convertView = new TextView(mContext);
			holder = new ViewHolder();

			holder.EventDes = (TextView) convertView;

			// Converts 3dp to pixels for the current screen density.
			int dep = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 3, mContext.getResources()
							.getDisplayMetrics());
			holder.EventDes.setPadding(dep, dep, dep, dep);
			holder.EventDes.setTextAppearance(mContext,
					android.R.attr.textAppearanceMedium);
			holder.EventDes.setTextColor(Color.argb(255, 40, 193, 249));

			holder.EventDes.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// Only the appended last slot, index size-1, shows a bare newline as a spacer; every
			// other slot shows the description and time.
			if (position % listaEventi.size() != listaEventi.size() - 1)
				holder.EventDes.setText(""+ evento.getGeneratorDescrption() + "\n"
						+ evento.getTime());
			else
				holder.EventDes.setText("\n");
		return convertView;
	}
	
	public int getFirstElementPos(int visible_elements){
		// Picks a position near one million that starts a cycle, moved back by half the visible
		// rows. For example, with size 3 and 5 visible rows: 1000000 - (1000000 % 3 = 1) - 2 =
		// 999997, so index 0 sits at 999999, the middle row.
		return (listaEventi.size()!=0)?1000000-(1000000%listaEventi.size())-(visible_elements/2):0;
	}

}
