package com.valnofen.lyt.protocol.commands.update;

/**
 * State of a firmware download as the hub reports it: the status and its detail, as strings,
 * exactly as received.
 */
public class DownloadState {

	String status;
	String detail;
	
	public DownloadState(String status, String detail) {
		this.status=status;
		this.detail=detail;
	}

	
	public String getStatus() {
		return status;
	}

	public String getDetail() {
		return detail;
	}

}
