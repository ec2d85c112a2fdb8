/*
 * Binds a list of Wi-Fi network objects to rows of an Android list view. getView inflates
 * wifi_list_item only when no recycled row is offered, keeps the row's three child views in a
 * ViewHolder stored as the row's tag, then fills in the SSID, a localized security label and a
 * signal icon chosen by getWifiDrawableRes. The adapter keeps the caller's list by reference, so
 * count, items and rows all read that same list.
 */
package com.torrinor.lytmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.valnofen.lyt.objects.entities.LYT_WifiNetworkObj;

import java.util.ArrayList;

public class WiFiListAdapter extends BaseAdapter {
	
	
	public static final String WIFI_NAME = "wifi_name";
	public static final String WIFI_SECURITY = "wifi_security";
	public static final String WIFI_SIGNAL = "wifi_signal";
	public static final String WIFI_NETWORK_OBJ = "wifi_n";
	private Context mCtx;
	private LayoutInflater mInflater;
	private ArrayList<LYT_WifiNetworkObj> mWifiList;

	public WiFiListAdapter(Context ctx, ArrayList<LYT_WifiNetworkObj> wifiList){
		this.mCtx = ctx;
		this.mWifiList = wifiList;
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	@Override
	public int getCount() {
		return mWifiList.size();
	}

	@Override
	public LYT_WifiNetworkObj getItem(int position) {
		return mWifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LYT_WifiNetworkObj tmpObj = mWifiList.get(position);
		ViewHolder holder;
		// A null convertView means no row can be reused; otherwise the holder saved by setTag
		// gives the child views without calling findViewById again.
		if(convertView ==  null){
			convertView = mInflater.inflate(R.layout.wifi_list_item, parent,false);
			
			holder = new ViewHolder();
			holder.wifiName = (TextView)convertView.findViewById(R.id.wifiName);
			holder.wifiSecurity = (TextView)convertView.findViewById(R.id.security_type);
			holder.wifi_signal = (ImageView)convertView.findViewById(R.id.wifi_signal);
			
			convertView.setTag(holder);
			
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.wifiName.setText(tmpObj.getSsid());
		// The protection type is mapped through encryptionType.getType, and that entry's idString
		// is used as a string resource id.
		holder.wifiSecurity.setText(mCtx.getString(LYT_WifiNetworkObj.encryptionType.getType(tmpObj.getProtection_type()).idString));
		
		
		holder.wifi_signal.setImageResource(getWifiDrawableRes(tmpObj.getSignal_level()));
		
		return convertView;
	}
	
	/**
	 * Maps a signal level in dBm to one of six icons, with each boundary going to the weaker icon.
	 * For example, -75 gives wifi_2, -50 gives wifi_4 and -49 gives wifi_5.
	 */
	private int getWifiDrawableRes(int dBm){
		int retVal = R.drawable.wifi_0;
		if(dBm <= -100){
			retVal = R.drawable.wifi_0;
		}else if(dBm > -100 && dBm <= -80){
			retVal = R.drawable.wifi_1;
		}else if(dBm > -80 && dBm <= -70){
			retVal = R.drawable.wifi_2;
		}else if(dBm > -70 && dBm <= -60){
			retVal = R.drawable.wifi_3;
		}else if(dBm > -60 && dBm <= -50){
			retVal = R.drawable.wifi_4;
		}else if(dBm >= -50){
			retVal = R.drawable.wifi_5;
		}
		
		return retVal;
	}
	
	
	static class ViewHolder{
		TextView wifiName;
		TextView wifiSecurity;
		ImageView wifi_signal;
	}

}
