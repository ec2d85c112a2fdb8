/*
 * Holds eth0 settings: a DHCP flag, static IPv4 address, mask, gateway, two DNS servers and MTU,
 * converted to and from JSON for ConnectionManager. fromJson validates every field before
 * assigning any, so a bad value leaves the previous settings intact. The protocol form of toJson
 * replaces the stored addresses with the DHCP-leased ones from system properties when dynamic, and
 * adds the eth0 MAC.
 */
package com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections;

import com.valnofen.lyt.localserver.connection.incoming.httpserver.utils.MtuValidator;
import com.valnofen.lyt.utilities.IpUtils;
import com.valnofen.lyt.utilities.RuntimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LanConnectionData extends ConnectionData {

	private static final String FILENAME = "LanConnectionData";
	
	/**
	 * Package-private so ConnectionManager can read them directly when it builds eth0 commands.
	 */
	boolean dynamic;
	String ipAddress;
	String mask;
	String gateway;
	String dns1;
	String dns2;
	int mtu;
	

	@Override
	JSONObject toJson( boolean toProtocol ) {
		JSONObject rVal = new JSONObject();
		try {
			rVal.put("DYNAMIC_IP", this.dynamic);
			rVal.put("IP", this.ipAddress);
			rVal.put("SUBNET", this.mask);
			rVal.put("GATEWAY", this.gateway);
			rVal.put("DNS1", this.dns1);
			rVal.put("DNS2", this.dns2);
			rVal.put("MTU", this.mtu);
			
			if( toProtocol && this.dynamic ){
				String localdns1 = RuntimeUtils.getInstance().getProp("dhcp.eth0.dns1");
				String localdns2 = RuntimeUtils.getInstance().getProp("dhcp.eth0.dns2");
				String localip = RuntimeUtils.getInstance().getProp("dhcp.eth0.ipaddress");
				String localmask = RuntimeUtils.getInstance().getProp("dhcp.eth0.mask");
				String localgateway = RuntimeUtils.getInstance().getProp("dhcp.eth0.gateway");
				
				try{ this.validateIPv4( localdns1 ); }
				catch( Exception e ){ localdns1 = "0.0.0.0"; }
				
				try{ this.validateIPv4( localdns2 ); }
				catch( Exception e ){ localdns2 = "0.0.0.0"; }
				
				try{ this.validateIPv4( localip ); }
				catch( Exception e ){ localip = "0.0.0.0"; }
				
				try{ this.validateIPv4( localmask ); }
				catch( Exception e ){ localmask = "0.0.0.0"; }
				
				try{ this.validateIPv4( localgateway ); }
				catch( Exception e ){ localgateway = "0.0.0.0"; }
			
				rVal.put("IP", localip);
				rVal.put("DNS1", localdns1);
				rVal.put("DNS2", localdns2);
				rVal.put("SUBNET", localmask);
				rVal.put("GATEWAY", localgateway);
			}
			if( toProtocol ){
				rVal.put("MAC", IpUtils.getEth0MACAddress());
			}
		} catch (JSONException e) {}
		
		return rVal;
	}

	/**
	 * Fields keep Java defaults (false, null, 0) until fromJson or createDefault sets them.
	 */
	LanConnectionData( ){
		
		
	}

	@Override
	boolean fromJson( JSONObject jdata ) {
		
		boolean bRet = false;
		
		if( jdata != null ){
			
			try{
				// Every key is required, and a missing key throws and returns false. The static
				// addresses are validated even when DYNAMIC_IP is true.
				boolean dynamic = jdata.getBoolean("DYNAMIC_IP");
				String ipAddress = this.validateIPv4( jdata.getString("IP") );
				String mask = this.validateIPv4( jdata.getString("SUBNET") );
				String gateway = this.validateIPv4( jdata.getString("GATEWAY") );
				String dns1 = this.validateIPv4( jdata.getString("DNS1") );
				String dns2 = this.validateIPv4( jdata.getString("DNS2") );
				int mtu = this.validateEthernetMtu( jdata.getInt("MTU") );
				
				this.dynamic = dynamic;
				this.ipAddress = ipAddress;
				this.mask= mask;
				this.gateway = gateway;
				this.dns1 = dns1;
				this.dns2 = dns2;
				this.mtu = mtu;
				
				bRet = true;
			} catch (JSONException e) {} catch( Exception e ){}

		}
		return bRet;
	}

	@Override
	void createDefault() {
			// The default is DHCP, but static fallback values are still filled in so that toJson
			// and the static command never see nulls.
			dynamic = true;
			ipAddress = "192.168.0.100";
			mask = "255.255.255.0";
			gateway = "192.168.0.1";
			dns1 = "8.8.8.8";
			dns2 = "8.8.4.4";
			mtu = 1500;
	}

	@Override
	String getSharedPropertiesFileName() {
		return FILENAME;
	}
	
	/**
	 * Throws for any MTU that MtuValidator refuses, so fromJson rejects the whole configuration.
	 */
	int validateEthernetMtu( int mtu ) throws Exception {
		    if( !MtuValidator.getInstance().validateEthernetMTU(mtu) ){
		    	throw new Exception("Mtu value is not valid");
		    }
		return mtu;
	}


}
