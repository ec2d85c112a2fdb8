/*
 * Immutable holder of one mobile-network reading: connection state, SIM presence, signal strength,
 * and a numeric network type with its text description, as filled in by createObjMobileFromJSON.
 * The fields are private and have getters only, so the values are fixed once the object is built.
 */
package com.valnofen.lyt.protocol.commands.status;

public class MobileStatus
{
	private boolean isConnected;
	private boolean hasSim;
	private int signalStrenght;
	private int networkType;
	private String networkTypeDescription;
	
	public MobileStatus(boolean gsm_is_connected,
			boolean gsm_has_sim,
			int gsm_signal_strenght,
			int gsm_network_type,
			String gsm_network_type_description)
	{
		this.isConnected = gsm_is_connected;
		this.hasSim = gsm_has_sim;
		this.signalStrenght = gsm_signal_strenght;
		this.networkType = gsm_network_type;
		this.networkTypeDescription = gsm_network_type_description;
	}
	
	public boolean isConnected() {
		return isConnected;
	}
	public boolean hasSim() {
		return hasSim;
	}
	public int getSignalStrenght() {
		return signalStrenght;
	}
	public int getNetworkType() {
		return networkType;
	}
	public String getNetworkTypeDescription() {
		return networkTypeDescription;
	}
}
