/*
 * Binds a list of event objects to list rows, each showing a category icon, a label and a date
 * with its time below it. getView reads the event's macro category for the icon and string
 * resource. It parses the event's time text with a zone-aware pattern and splits it into a date
 * and HH:mm, and falls back to a plain split when parsing fails. A failed parse sets old_central,
 * which is never cleared here and makes later non-debug rows leave out the generator description.
 * Rows reuse inflated views through a holder tag and alternate two backgrounds.
 */
package com.valnofen.lytmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.protocol.LytProtocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class LYTMobileEventAdapterV2 extends BaseAdapter {
	private Context mContext;
	private ArrayList<LYT_EventObj_V2> eventList;
	/**
	 * Set to true inside getView whenever a time string does not parse, and nothing in this class
	 * sets it back, so one such row affects every row bound after it.
	 */
	private boolean old_central = false;

	public LYTMobileEventAdapterV2(Context context,
			ArrayList<LYT_EventObj_V2> list) {
		mContext = context;
		eventList = list;
	}

	@Override
	public int getCount() {
		return eventList.size();
	}

	@Override
	public Object getItem(int position) {
		return eventList.get(position);
	}

	@Override
	public long getItemId(int p) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder;

		LYT_EventObj_V2 evento = eventList.get(position);

		LYT_EventObj_V2.MacroCategoria macro = evento.getMacroCategoria();
		int iconId;
		iconId = macro.idIcon;
		int idString = macro.stringId;

		LytProtocol.EProtocolVersion.getRecentVersion();
		String tmp = "", date = "", time = "";
		int pos;
		tmp = evento.getTime().toString().trim();
		// Parsing honours the Z offset and the formatter uses the default zone, so
		// format(parse(...)) rewrites the time in local time before it is split.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");

		sdf.setTimeZone(TimeZone.getDefault());
		Date startDate = null;
		try {
			startDate = sdf.parse(tmp);
		} catch (ParseException e) {
		}

		if (startDate != null) {
			tmp = sdf.format(startDate);

			// The formatted text is the date, a space, then the time and offset, so pos is 10. The
			// date is the first 10 characters, and time takes characters 10 to 15, for example "
			// 18:07" with its leading space.
			pos = tmp.indexOf(" ");
			date = tmp.substring(0, pos);
			time = tmp.substring(pos, (pos + 6));
		} else {
			// time string not in the expected format: older central unit
			old_central = true;

			// If the unparsed text has no space, indexOf returns -1 and substring(0, -1) throws.
			pos = tmp.indexOf(" ");
			date = tmp.substring(0, pos);
			time = tmp.substring(pos + 1);

			pos = time.indexOf('.');
			// This cuts back to three characters before the first '.', so "05-03-2014
			// 18:07:42.123" yields "18:07". If there is no '.' or the dot comes too early,
			// the time is kept whole.
			if (pos >= 3)
				time = time.substring(0, pos - 3);
		}

		tmp = date + "\n" + time;

		// Inflates and looks up the child views only for a fresh row; a recycled row gets them
		// back from its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.lyt_event_list_single,
					parentView, false);
			holder = new ViewHolder();

			holder.Icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.Event = (TextView) convertView.findViewById(R.id.event);
			holder.Date = (TextView) convertView.findViewById(R.id.date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.Icon.setImageResource(iconId);
		// Debug events show only the generator description. Other events show the category string,
		// with the description on a second line unless old_central is set.
		if (macro == LYT_EventObj_V2.MacroCategoria.MACRO_DEBUG) {

			holder.Event.setText(evento.getGeneratorDescrption());
		} else {
			holder.Event.setText(idString);
			if (!old_central)
				holder.Event.append('\n'
						+ String.valueOf(evento.getGeneratorDescrption()));
		}
		holder.Date.setText(tmp);

		if (position % 2 == 0) {
			convertView
					.setBackgroundResource(R.drawable.even_trans_white_shape);
		} else {
			convertView
					.setBackgroundResource(R.drawable.odd_transl_white_shape);
		}

		return convertView;

	}

	private class ViewHolder {
		ImageView Icon;
		TextView Event;
		TextView Date;
	}
}
