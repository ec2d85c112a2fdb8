package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Lyt representation for all wifi information on LYT_NODE
 * 
 * 
 */
public class LYT_WifiDataObj extends LYT_EntitySuperObj {

	private String ip_address;
	private int subnet_mask;
	private String gateway;
	private String dns_server;
	private String alt_dns_server;
	private boolean use_dhcp;
	private LYT_WifiNetworkObj network;
	
	private boolean hotspot_mode;
	private boolean connection_valid;

	public final static String TAG_IP_ADDRESS = "IP";
	public final static String TAG_SUBNET_MASK = "SUBNET_MASK";
	public final static String TAG_GATEWAY = "GATEWAY";
	public final static String TAG_DNS_SERVER = "DNS1";
	public final static String TAG_ALT_DNS_SERVER = "DNS2";
	
	private static final String TAG_WIFI_NETWORK = "WIFI_NETWORK";
	private static final String TAG_USE_DHCP = "USE_DHCP";
	private static final String TAG_HOTSPOT_MODE = "HOTSPOT_MODE";
	private static final String TAG_CONNECTION_VALID = "CONNECTION_VALID";

	public final static String STATIC = "STATIC";
	public final static String DHCP = "DHCP";

	/**
	 * creates a LYT_WifiDataObj
	 * 
	 * @param ip_address
	 *            of the client in a wifi network
	 * @param subnet_mask
	 *            of the client
	 * @param gateway
	 *            of the client
	 * @param dns_server
	 *            of the client
	 * @param alt_dns_server
	 *            of the client
	 * @param network
	 *            the network wifi information of the client
	 * @param use_dhcp
	 *            indicate if the client use the DHCP protocol
	 * @param hotspot_mode
	 *            indicate if the Lyt-node forms a wifi network to allow
	 *            possible client to connect to (AP)
	 * @param wifi_connection_valid
	 *            indicate if the connection is ready to use it
	 */
	public LYT_WifiDataObj(String ip_address, int subnet_mask, String gateway,
			String dns_server, String alt_dns_server,
			LYT_WifiNetworkObj network, boolean use_dhcp,
			boolean hotspot_mode, boolean wifi_connection_valid) {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.WIFI_DATA);

		this.ip_address = ip_address;
		this.subnet_mask = subnet_mask;
		this.gateway = gateway;
		this.dns_server = dns_server;
		this.alt_dns_server = alt_dns_server;
		this.setNetwork(network);
		this.setUse_dhcp(use_dhcp);
		this.setHotspot_mode(hotspot_mode);
		this.setConnectionValid(wifi_connection_valid);
	}

	// all the getters and setters
	public String getIp_address() {
		return ip_address;
	}

	public void setIp_address(String ip_address) {
		this.ip_address = ip_address;
	}

	public int getSubnet_mask() {
		return subnet_mask;
	}

	public void setSubnet_mask(int subnet_mask) {
		this.subnet_mask = subnet_mask;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getDns_server() {
		return dns_server;
	}

	public void setDns_server(String dns_server) {
		this.dns_server = dns_server;
	}

	public String getAlt_dns_server() {
		return alt_dns_server;
	}

	public void setAlt_dns_server(String alt_dns_server) {
		this.alt_dns_server = alt_dns_server;
	}

	public boolean isUse_dhcp() {
		return use_dhcp;
	}

	public void setUse_dhcp(boolean use_dhcp) {
		this.use_dhcp = use_dhcp;
	}

	public boolean isHotspot_mode() {
		return hotspot_mode;
	}

	public void setHotspot_mode(boolean hotspot_mode) {
		this.hotspot_mode = hotspot_mode;
	}

	public boolean isConnectionValid() {
		return connection_valid;
	}

	public void setConnectionValid(boolean connection_valid) {
		this.connection_valid = connection_valid;
	}

	public LYT_WifiNetworkObj getNetwork() {
		return network;
	}

	public void setNetwork(LYT_WifiNetworkObj network) {
		this.network = network;
	}

	/**
	 * Maps the DHCP flag to the DHCP or STATIC string.
	 */
	public String getIpAssign() {
		return use_dhcp ? DHCP : STATIC;
	}

	/**
	 * Creates a LYT_WifiDataObj from JSONObject
	 * 
	 * @param rawObj
	 *            a JSONObject with the following format: { IP: 192.168.0.12,
	 *            SUBNET_MASK: 24 , GATEWAY: 192.168.0.1, DNS1:
	 *            8.8.8.8, DNS2: 8.8.4.4 , WIFI_NETWORK: {.......},
	 *            USE_DHCP:true/false,HOTSPOT_MODE:true/false,
	 *            CONNECTION_VALID:true/false }
	 * @throws JSONException
	 */

	public LYT_WifiDataObj(JSONObject rawObj) throws JSONException {
		super(ConstantValueLYT.LYT_ENTITY_TYPE.WIFI_DATA);

		// USE_DHCP is read first because it decides whether the address keys are required at all.
		boolean useDhcp = rawObj.getBoolean(TAG_USE_DHCP);
		this.setUse_dhcp(useDhcp);
		// In DHCP mode the addressing keys in rawObj are ignored and fixed defaults are stored;
		// with USE_DHCP false, every address key must be present or JSONException is thrown.
		if (useDhcp) {
			this.setIp_address("192.168.0.100");
			this.setSubnet_mask(24);
			this.setGateway("192.168.0.1");
			this.setDns_server("8.8.8.8");
			this.setAlt_dns_server("8.8.4.4");
		} else {
			this.setIp_address(rawObj.getString(TAG_IP_ADDRESS));
			// The subnet mask is a prefix length, e.g. 24, not a dotted mask.
			this.setSubnet_mask(rawObj.getInt(TAG_SUBNET_MASK));
			this.setGateway(rawObj.getString(TAG_GATEWAY));
			this.setDns_server(rawObj.getString(TAG_DNS_SERVER));
			this.setAlt_dns_server(rawObj.getString(TAG_ALT_DNS_SERVER));
		}
		this.setHotspot_mode(rawObj.getBoolean(TAG_HOTSPOT_MODE));
		this.setConnectionValid(rawObj.getBoolean(TAG_CONNECTION_VALID));

		// The network object swallows its own parse errors, so a malformed WIFI_NETWORK yields a
		// partly filled object instead of an exception.
		this.setNetwork(new LYT_WifiNetworkObj(
				rawObj.getJSONObject(TAG_WIFI_NETWORK)));

	}

	@Override
	public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
		JSONObject wifiData = new JSONObject();
		try {

			wifiData.put(TAG_IP_ADDRESS, this.getIp_address());
			wifiData.put(TAG_SUBNET_MASK, this.getSubnet_mask());
			wifiData.put(TAG_GATEWAY, this.getGateway());
			wifiData.put(TAG_DNS_SERVER, this.getDns_server());
			wifiData.put(TAG_ALT_DNS_SERVER, this.getAlt_dns_server());
			// A null network throws NullPointerException here, which the JSONException handler
			// does not catch.
			wifiData.put(TAG_WIFI_NETWORK, this.getNetwork().ToJsonObj());
			wifiData.put(TAG_HOTSPOT_MODE, this.isHotspot_mode());
			wifiData.put(TAG_USE_DHCP, this.isUse_dhcp());
			wifiData.put(TAG_CONNECTION_VALID, this.isConnectionValid());

		} catch (JSONException e) {
			LYT_Log log = new LYT_Log(this);
			log.print("error constructing the jsonObj: " + e.getMessage());
			// Callers must handle a null result on serialization failure.
			wifiData = null;
		}
		return wifiData;
	}

}
