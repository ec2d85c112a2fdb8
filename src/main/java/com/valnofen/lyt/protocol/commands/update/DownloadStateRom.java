/*
 * Holds a download's status text and its current and total amounts, all kept as strings; the
 * fields are package-visible, so code in the same package can change them.
 */
package com.valnofen.lyt.protocol.commands.update;

public class DownloadStateRom {

	String status;
	String current;
	String total;
	
	public DownloadStateRom(String status, String current, String total) {
    	this.status=status;
    	this.current=current;
    	this.total=total;
    }

	
	public String getStatus() {
		return status;
	}

	public String getCurrent() {
		return current;
	}

	public String getTotal() {
		return total;
	}

}
