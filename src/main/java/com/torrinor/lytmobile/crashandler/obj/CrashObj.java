package com.torrinor.lytmobile.crashandler.obj;

/**
 * One stored crash: the stack trace text and the date it happened, as kept in the "crashes" table.
 */
public class CrashObj {

	private String message;
	private String date;

	public CrashObj() {
	}

	public CrashObj(String message, String date) {
		this.message = message;
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return date + " " + message;
	}
}
