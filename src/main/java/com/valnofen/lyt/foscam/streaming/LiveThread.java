/*
 * Contract for a live session whose expiry can be moved.
 */
package com.valnofen.lyt.foscam.streaming;

import java.util.Date;

public interface LiveThread {
	public void start();
	public void updateExpireddate(Date expireddate);
}
