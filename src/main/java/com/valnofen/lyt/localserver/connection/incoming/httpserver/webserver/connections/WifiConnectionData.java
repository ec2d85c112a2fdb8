/*
 * Holds the settings for joining a Wi-Fi network with either DHCP or static addressing, and moves
 * them between fields, JSON and storage. In protocol form toJson leaves out the password, adds the
 * interface MAC and a list of scanned networks, and, when dynamic, replaces the addresses with
 * those read from system properties. fromJson checks everything into locals before committing.
 * save hands off to the inherited storage and then records the same network in the Wi-Fi database,
 * with its mask turned into a prefix length.
 */
package com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections;

import android.net.wifi.ScanResult;

import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.objects.entities.LYT_WifiNetworkObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.IpUtils;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.utilities.RuntimeUtils;
import com.valnofen.lyt.wifi.database.wifiDbController;
import com.valnofen.lyt.wifi.manager.WifiAdmin;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiConnectionData extends ConnectionData{
	final private static String FILENAME = "WifiConnectionData";
	boolean dynamic;
	String ssid;
	EEncryptType eType;
	String password;
	String ipAddress;
	String mask;
	String gateway;
	String dns1;
	String dns2;

	public WifiConnectionData(boolean dynamic, String ssid, EEncryptType eType, String password,
			String ipAddress, String mask, String gateway, String dns1, String dns2) {
		this.dynamic = dynamic;
		this.ssid = ssid;
		this.eType = eType;
		this.password = password;
		this.ipAddress = ipAddress;
		this.mask = mask;
		this.gateway = gateway;
		this.dns1 = dns1;
		this.dns2 = dns2;
	}
	
	/**
	 * The result of fromJson is ignored, so invalid input leaves every field at its Java default
	 * (null or false).
	 */
	public WifiConnectionData(JSONObject jsonObj){
		this.fromJson(jsonObj);
	}
	
	WifiConnectionData() {

	}
	
	@Override
	public JSONObject toJson(boolean toProtocol) {
		JSONObject rVal = new JSONObject();
		try {
			rVal.put("DYNAMIC_IP", dynamic);
			rVal.put("SSID", ssid);
			rVal.put("ENCRYPTION", eType.sprotocol);
			if (!toProtocol)
				rVal.put("PASSWORD", password);
			rVal.put("IP", ipAddress);
			rVal.put("SUBNET", mask);
			rVal.put("GATEWAY", gateway);
			rVal.put("DNS1", dns1);
			rVal.put("DNS2", dns2);
			if (toProtocol&&dynamic) {
				// in dynamic mode report the addresses currently assigned to the wifi interface
				String localdns1=RuntimeUtils.getInstance().getProp("net.dns1");
				String localdns2=RuntimeUtils.getInstance().getProp("net.dns2");
				String localip=RuntimeUtils.getInstance().getProp("dhcp.wlan0.ipaddress");
				String localmask=RuntimeUtils.getInstance().getProp("dhcp.wlan0.mask");
				String localgateway=RuntimeUtils.getInstance().getProp("dhcp.wlan0.gateway");

				try{ validateIPv4(localdns1);}catch(Exception e){localdns1="0.0.0.0";}
				try{ validateIPv4(localdns2);}catch(Exception e){localdns2="0.0.0.0";}
				try{ validateIPv4(localip);}catch(Exception e){localip="0.0.0.0";}
				try{ validateIPv4(localmask);}catch(Exception e){localmask="0.0.0.0";}
				try{ validateIPv4(localgateway);}catch(Exception e){localgateway="0.0.0.0";}
				
				// put replaces the keys written above, so in dynamic protocol output the stored
				// static addresses are not sent.
				rVal.put("IP", localip);
				rVal.put("DNS1", localdns1);
				rVal.put("DNS2", localdns2);
				rVal.put("SUBNET", localmask);
				rVal.put("GATEWAY", localgateway);
			}
			if (toProtocol) {
				rVal.put("MAC", IpUtils.getWifiMACAddress());
				rVal.put("WIFI_LIST", getWifiList());
			}

		} catch (JSONException e) {
		}

		return rVal;
	}
	
	/**
	 * Builds one entry per scanned network with ENCRYPTION, SSID and SIGNAL_STRENGTH; entries with
	 * a null SSID or one containing the NVRAM WARNING text are left out.
	 */
	private JSONArray getWifiList()
	{
		JSONArray rVal=new JSONArray();
		List<ScanResult> list;
		WifiAdmin wa=WifiAdmin.getIstance();
		list=wa.getWifiList();
		if(list==null)
			return rVal;
		// Locks the list returned by WifiAdmin; a null list has already returned the empty
		// array above.
		synchronized (list) {
			
			if(list!=null){
				
				for(ScanResult r:list){
					
					if(r.SSID!=null && !(r.SSID.contains (new String("NVRAM WARNING")))){
						try{
						
								JSONObject jwifi=new JSONObject();
								// Order matters: WEP is tested first, then PSK, so a capabilities
								// string like [WPA2-PSK-CCMP][ESS] becomes WPA. Networks whose
								// capabilities contain EAP but neither WEP nor PSK are skipped,
								// and anything else is reported as open.
								if(r.capabilities.contains("WEP"))
									jwifi.put("ENCRYPTION", EEncryptType.WEP.sprotocol);
								else if(r.capabilities.contains("PSK"))
									jwifi.put("ENCRYPTION", EEncryptType.WPA.sprotocol);
								else if (r.capabilities.contains("EAP")){
									continue;
								} else jwifi.put("ENCRYPTION", EEncryptType.NONE.sprotocol);
								jwifi.put("SSID", r.SSID);
								jwifi.put("SIGNAL_STRENGTH",getWifiIntLevel(r.level));
								rVal.put(jwifi);
							
						}
						catch(Exception e){
							e.toString();
						}	
					}
				
				}
			}
			return rVal;
		}
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public EEncryptType geteType() {
		return eType;
	}

	public void seteType(EEncryptType eType) {
		this.eType = eType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getDns1() {
		return dns1;
	}

	public void setDns1(String dns1) {
		this.dns1 = dns1;
	}

	public String getDns2() {
		return dns2;
	}

	public void setDns2(String dns2) {
		this.dns2 = dns2;
	}

	/**
	 * Returns false, leaving the fields unchanged, for null input or any missing key, wrong type
	 * or failed check. PASSWORD is read only for WEP or WPA, each with its own validator, and IP,
	 * SUBNET and GATEWAY are read only in static mode; DNS1 and DNS2 are always required.
	 */
	@Override
	boolean fromJson(JSONObject jdata) {
		boolean bRet = false;
		try {
			if (jdata != null) {
				boolean dynamic = jdata.getBoolean("DYNAMIC_IP");
				String ssid = (String) validateNotNull(jdata.getString("SSID"));
				EEncryptType eType = (EEncryptType) validateNotNull(EEncryptType.fromString(jdata.getString("ENCRYPTION")));
				String password="";
				switch(eType){
				case NONE:
					password="";
					break;
				case WEP:
					password=validateWifiPasswordWep(jdata.getString("PASSWORD"));
					break;
				case WPA:
					password=validateWifiPassword(jdata.getString("PASSWORD"));
					break;
				default:
					break;
				}
				String ipAddress;
				String mask;
				String gateway; 
				if(!dynamic){
					ipAddress=validateIPv4( jdata.getString("IP"));
					mask = validateIPv4(jdata.getString("SUBNET"));
					gateway=validateIPv4(jdata.getString("GATEWAY"));
				} else {
					ipAddress="0.0.0.0";
					mask="0.0.0.0";
					gateway="0.0.0.0";
				}
				String dns1=validateIPv4(jdata.getString("DNS1"));
				String dns2=validateIPv4(jdata.getString("DNS2"));
				
				this.dynamic = dynamic;
				this.ssid = ssid;
				this.eType = eType;
				this.password = password;
				this.ipAddress = ipAddress;
				this.mask = mask;
				this.gateway = gateway;
				this.dns1 = dns1;
				this.dns2 = dns2;
				
				
				bRet = true;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return bRet;
	}

	@Override
	void createDefault() {
		dynamic=true;;
    	ssid = "wifiAP";
    	password = "";
    	eType = EEncryptType.NONE;
    	ipAddress = "192.168.0.100";
    	mask = "255.255.255.0";
    	gateway = "192.168.0.1";
    	dns1 = "8.8.8.8";
    	dns2 = "8.8.4.4";
	}

	@Override
	String getSharedPropertiesFileName() {
		return FILENAME;
	}
	
	public static JSONObject getJSONWifiConnectionData(String ssid, String password, EEncryptType type)
	{
		JSONObject rVal = new JSONObject();
		try
		{
			rVal.put("DYNAMIC_IP", true);
			rVal.put("SSID", ssid);
			rVal.put("ENCRYPTION", type.sprotocol);
			rVal.put("PASSWORD", password);
			rVal.put("IP", "0.0.0.0");
			rVal.put("SUBNET", "0.0.0.0");
			rVal.put("GATEWAY", "0.0.0.0");
			rVal.put("DNS1", "0.0.0.0");
			rVal.put("DNS2", "0.0.0.0");
		}
		catch(JSONException e)
		{
			/*do Nothing*/
		}
		return rVal;
	}
	
	/**
	 * The inherited save runs first, so a failure in the database step below is only logged and
	 * does not undo it.
	 */
	@Override
	void save(){
		super.save();
		//Save to wifiDb
		LYT_WifiNetworkObj.encryptionType et=LYT_WifiNetworkObj.encryptionType.NO_PASSWD;
		switch(eType){
		case NONE:
			et=LYT_WifiNetworkObj.encryptionType.NO_PASSWD;
			break;
		case WEP:
			et=LYT_WifiNetworkObj.encryptionType.WEP;
			break;
		case WPA:
			et=LYT_WifiNetworkObj.encryptionType.WPA;
			break;
		default:
			break;
		}
		try {
			LYT_WifiNetworkObj network=new LYT_WifiNetworkObj(ssid, -40, et.GetdbCode(),password);
			int bitmask=0;
			String[] iparray=mask.split("\\.");
			int i;
			for(i=0;i<4;i++) {
				bitmask |= (Integer.parseInt(iparray[i])&0xff) << (3-i)*8;
			}
			// count the leading one bits of the mask to get the prefix length
			int integermask=0;
			for(i=31;i>=0;i--){
				if((1<<i & bitmask)!=0) integermask++;
				else break;
			}
			
			LYT_WifiDataObj wifidata=new LYT_WifiDataObj(ipAddress,integermask,gateway,dns1,dns2,network,dynamic,false,false);
			wifiDbController.getInstance().setWifiData(wifidata.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()));
		} catch (Exception e) {
			MyLog.e("connection", "Error saving wifi prog "+e.toString());
		}
	}

	/**
	 * Maps a signal in dBm to a level from 1 to 4, with each upper bound inclusive: -85 and -80
	 * give 1, -75 gives 2, -65 gives 3, and -55 or anything stronger, such as -40, gives 4.
	 */
	private int getWifiIntLevel(int dBm)
	{
		int retVal = 1;
		
		if(dBm <= -100)
			retVal = 1;
		else if(dBm > -100 && dBm <= -80)
			retVal = 1;
		else if(dBm > -80 && dBm <= -70)
			retVal = 2;
		else if(dBm > -70 && dBm <= -60)
			retVal = 3;
		else if(dBm > -60 && dBm <= -50)
			retVal = 4;
		else if(dBm >= -50)
			retVal = 4;
			
		return retVal;
	}
}
