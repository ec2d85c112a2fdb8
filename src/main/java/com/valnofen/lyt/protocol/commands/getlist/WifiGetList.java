/*
 * Turns the current Wi-Fi scan results from WifiAdmin into network entries stored under
 * TYPE_WIFI_NETWORK in a DeviceContainer. The results are filtered and wrapped while the scan list
 * is locked, and then serialized into the container.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import android.net.wifi.ScanResult;

import com.valnofen.lyt.objects.entities.LYT_WifiNetworkObj;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.WifiNetworkInterface;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListDeviceType;
import com.valnofen.lyt.utilities.DeviceContainer;
import com.valnofen.lyt.wifi.manager.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

public class WifiGetList implements WifiNetworkInterface {

	private DeviceContainer container = new DeviceContainer();

	private void putListInContainer(List<LYT_WifiNetworkObj> list)
	{
		for (LYT_WifiNetworkObj wifi : list) 
		{
			container.putDeviceInList(EGetListDeviceType.TYPE_WIFI_NETWORK, wifi.ToJsonObj());
		}		
	}
	
	@Override
	public DeviceContainer getWifiList() {
		
		WifiAdmin wa = WifiAdmin.getIstance();
		
		List<ScanResult> list = wa.getWifiList();
		
		if (list == null) {
			// With no scan results, the caller gets an empty container.
			return container;
		}
		
		// Locks the scan list while it is read. A null list has already returned above.
		synchronized (list) {

			List<LYT_WifiNetworkObj> lista = new ArrayList<LYT_WifiNetworkObj>();

			if (list != null) {
				for (ScanResult r : list) {

					// Results with a null SSID, or whose SSID contains the text NVRAM WARNING, are
					// left out of the list.
					if(r.SSID != null)
					{
						if (!r.SSID.contains(new String("NVRAM WARNING"))) {
							try {
								lista.add(new LYT_WifiNetworkObj(r));
							} catch (LytException e) {
								// A result whose conversion throws LytException is skipped, and
								// the remaining networks are still listed.
								e.toString();
							}
						}
					}						
				}
			}
			putListInContainer(lista);
		}
		return container;
	}

}
