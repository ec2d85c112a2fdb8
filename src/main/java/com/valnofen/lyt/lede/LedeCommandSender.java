/*
 * Runs forever on the controller's worker thread. Every 500 ms it takes the pending per-bulb
 * command lists out of the shared map under LedeController.mMutex, then sends each list through
 * performLedeAction without holding the lock. After a successful send it marks the bulb as found
 * in the database.
 */
package com.valnofen.lyt.lede;

import com.valnofen.lyt.lede.database.LedeDbController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class LedeCommandSender implements Runnable {
	final LedeController.LedeControllerThread owner;

	LedeCommandSender(LedeController.LedeControllerThread t) {
		owner=t;
	}
	@Override
	public void run() {
		while(true) {
			HashMap<String, ArrayList<byte[]>> mLedeMapValues = null;
			// The map reference is swapped, not copied, so the lede methods can keep queuing into
			// the fresh map while the slow Bluetooth exchanges below run.
			synchronized (LedeController.mMutex) {
				// take the pending commands and leave an empty map for new ones
				if(LedeController.getInstance().mLedeCmdMap.size()>0) {
					mLedeMapValues = LedeController.getInstance().mLedeCmdMap;
					LedeController.getInstance().mLedeCmdMap= new HashMap<String, ArrayList<byte[]>> ();
				}
			}
			if(mLedeMapValues!=null) {
				Iterator<Map.Entry<String, ArrayList<byte[]>>> it = mLedeMapValues.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry<String, ArrayList<byte[]>> pair = it.next();
					// Blocks for up to about 30 s per bulb, so the bulbs are served one after
					// another.
					boolean done = owner.performLedeAction(pair.getKey(), pair.getValue());
					if(done) {
						try {
							LedeDbController.getInstance().getFromMac(pair.getKey()).found();
						}catch(Exception e){}//lede may have been deleted
					}
					it.remove();
				}
				mLedeMapValues=null;
			}
			// Polling interval; the loop has no exit.
			owner.waitfor(500);
		}
	}
}
