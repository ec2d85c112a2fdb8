/*
 * Holds the settings of a PPPoE link and converts them to and from a JSON object whose keys match
 * those read and written here. fromJson parses and checks every field into locals, then copies
 * them into the fields only when all succeed. createDefault fills a known starting set, and
 * getSharedPropertiesFileName supplies the name under which the inherited storage keeps them.
 */
package com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections;

import com.valnofen.lyt.localserver.connection.incoming.httpserver.utils.MtuValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPoeConnectionData extends ConnectionData{
	final private static String FILENAME="PPPoeConnectionData";
	/**
	 * Connection modes, each paired with the lowercase text used as the CONNECTION_MODE value;
	 * fromString does the case-sensitive reverse lookup, returning null for null or unmatched text
	 * such as "ALWAYS_ON".
	 */
	enum EConnectMode{
		
		ALWAYS_ON("always_on"),
		ONDEMAND("on_demand"),
		MANUAL("manual")
		;
		final String sprotocol;
		EConnectMode(String protocol){
			sprotocol=new String(protocol);
		}
		static EConnectMode fromString(String s){
			EConnectMode rVal=null;
			if(s!=null){
				for(EConnectMode temp:values())
					if(s.equals(temp.sprotocol)){
						rVal=temp;
						break;
					}
			}
			return rVal;
		}
	}
	boolean dynamic;
	String username;
	String password;
	String serviceName;
	String macAddress;
	String ipAddress;
	String dns1;
	String dns2;
	int mtu;
	int minimumIdleTime;
	EConnectMode connectMode;

	PPPoeConnectionData() {
		
	}
	
	
	private boolean isConnected(){
		return true;
	}

	/**
	 * With toProtocol true the password is left out and a STATUS entry is sent in its place;
	 * otherwise the password is included and no STATUS key appears.
	 */
	@Override
	JSONObject toJson(boolean toProtocol) {
		JSONObject rVal=new JSONObject();
		try {
			rVal.put("DYNAMIC_IP", dynamic);
			rVal.put("USERNAME", username);
			if(!toProtocol)rVal.put("PASSWORD", password);
			else rVal.put("STATUS", isConnected()?"connected":"disconnected");
			rVal.put("SERVICE", serviceName);
			rVal.put("MAC", macAddress);
			rVal.put("IP", ipAddress);
			rVal.put("DNS1", dns1);
			rVal.put("DNS2", dns2);
			rVal.put("MTU", mtu);
			rVal.put("TIME", minimumIdleTime);
			rVal.put("CONNECTION_MODE",connectMode.sprotocol);
			
			
		} catch (JSONException e) {
		}
		return rVal;
	}

	/**
	 * Returns false for null input, for any missing key or wrong type, or when a validator throws.
	 */
	@Override
	boolean fromJson(JSONObject jdata) {
		boolean bRet=false;
		if(jdata!=null){
			try {
				boolean dynamic=jdata.getBoolean("DYNAMIC_IP");
				String username=jdata.getString("USERNAME");
				String password=jdata.getString("PASSWORD");
				String serviceName=jdata.getString("SERVICE");
				String macAddress=validateMACAddress(jdata.getString("MAC"));
				String ipAddress=validateIPv4(jdata.getString("IP"));
				String dns1=validateIPv4(jdata.getString("DNS1"));
				String dns2=validateIPv4(jdata.getString("DNS2"));
				int mtu=validatePPPoEMtu(jdata.getInt("MTU"));
				int minimumIdleTime=jdata.getInt("TIME");
				EConnectMode connectMode=(EConnectMode) validateNotNull(EConnectMode.fromString(jdata.getString("CONNECTION_MODE")));

				// Reached only after every read and check above has succeeded, so a failed parse
				// leaves the previous values untouched.
				this.dynamic = dynamic;
				this.username = username;
				this.password = password;
				this.serviceName = serviceName;
				this.macAddress = macAddress;
				this.ipAddress = ipAddress;
				this.dns1 = dns1;
				this.dns2 = dns2;
				this.mtu = mtu;
				this.minimumIdleTime = minimumIdleTime;
				this.connectMode=connectMode;
				
				
				bRet=true;
			} catch (JSONException e) {
			} catch (Exception e){
			}
		}
		return bRet;
	}

	/**
	 * Passes the value through unchanged when the shared MtuValidator accepts it; a rejected value
	 * throws, which fromJson catches and turns into a false result.
	 */
	int validatePPPoEMtu(int mtu) throws Exception{
		 
		 if(!MtuValidator.getInstance().validatePPPoEMTU(mtu))
			 throw new Exception("Mtu value is not valid");
		 return mtu;
			
	}
	
	@Override
	void createDefault() {
		dynamic=true;
		username="user";
		password="";
		serviceName="";
		macAddress="00:00:00:00:00:00";
		ipAddress="0.0.0.0";
		dns1="0.0.0.0";
		dns2="0.0.0.0";
		mtu=1492;
		minimumIdleTime=0;
		connectMode=EConnectMode.ALWAYS_ON;
	}

	@Override
	String getSharedPropertiesFileName() {
		return FILENAME;
	}

}
