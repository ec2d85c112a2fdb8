/*
 * Sends system notifications to the central server one at a time, in order. Producers such as
 * SNPowerController add items to a list, and a background thread started by the first getInstance
 * call takes and sends them. That thread first loops until it can build a LytProtocolServerCentral
 * from the stored code ID. Send failures reach the thread through OnHttpConnectionErrorListener,
 * which sets a shared flag that the thread checks after each send. On failure the same item is
 * kept and the connection is rebuilt before the item is retried.
 */
package com.valnofen.lyt.notifications.system;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.protocolserver.commands.central.SystemNotification;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;

public class SystemNotificationsController implements LytHttpConnection.HttpConnectionErrorListener {

	private static final long SLEEP_TIME = 2000;
	
	/**
	 * The item being sent. It stays set until a send finishes with no reported error, so a failed
	 * item is retried before any newer one.
	 */
	SystemNotification.SNAbstract mCurrentSN = null;
	private ArrayList<SystemNotification.SNAbstract> mSNList;
	private static SystemNotificationsController sInstance = null;
	
	private Error mError;
	
	private enum Error{
		EOK,
		EERROR
	}
	
	private SystemNotificationsController(){
		
		this.mSNList = new ArrayList<SystemNotification.SNAbstract>();
		// Creating this controller also starts the battery polling thread, which sends its updates
		// back through getInstance.
		SNPowerController.getInstance();
		
	}
	
	public static synchronized SystemNotificationsController getInstance(){
		
		if(sInstance == null){
			sInstance = new SystemNotificationsController();
			sInstance.mSNCThread.start();
		}
		
		return sInstance;
		
	}
	
	public void addSystemNotification(SystemNotification.SNAbstract sn){
		
		if(sn != null){
			// Producers and the sending thread lock on the same singleton, so additions and
			// removals on the list do not interleave; null items are dropped.
			synchronized(sInstance){
				this.mSNList.add(sn);
			}
		}
		
	}
	
	
	private Thread mSNCThread = new Thread (new Runnable() {
		
		@Override
		public void run() {
			
			final ServerDatadbController db_controller = ServerDatadbController.getInstance();
			String centralCodeID = db_controller.GetCodeID();
			LytProtocolServerCentral sc = null;
			
			// Repeats until a server object can be built, re-reading the code ID each time and
			// waiting ten seconds after each LytException.
			do{
				sc = null;
				try{
					centralCodeID = db_controller.GetCodeID();
					sc = new LytProtocolServerCentral(centralCodeID, sInstance);
				}catch(LytException e){
					try { Thread.sleep(10000); } catch (InterruptedException e1){}
				}
			}while(sc == null);
			
			while(true){
				
				// Each pass starts with this wait, so sends are spaced at least two seconds apart.
				try { Thread.sleep(SLEEP_TIME); } catch (InterruptedException e) {}
				
				if(mCurrentSN == null){
					
					synchronized (sInstance) {
						if(mSNList.size() > 0){
							// Takes the oldest queued item first.
							mCurrentSN = mSNList.remove(0);
						}
					}
					
				}
				
				if(mCurrentSN != null){
					
					// Reset before sending. Only an error reported through
					// OnHttpConnectionErrorListener before sendSystemNotification returns marks
					// this attempt as failed.
					mError = Error.EOK;
					MyLog.d("SystemNotificationsController", "send");
					sc.sendSystemNotification(mCurrentSN);
					
					switch(mError){
					case EOK:
						mCurrentSN = null;
						MyLog.d("SystemNotificationsController", "send OK");
						break;
					default:
						MyLog.d("SystemNotificationsController", "send ERROR");
						try { 
							Thread.sleep(10000);
							centralCodeID = db_controller.GetCodeID();
						} catch (InterruptedException e) {
							// If interrupted during the back-off, the reconnect is skipped and the
							// same item is resent on the old connection in the next pass.
							break;
						}
						
						// reconnect before retrying the pending notification
						do{
							sc = null;
							try{
								centralCodeID = db_controller.GetCodeID();
								sc = new LytProtocolServerCentral(centralCodeID, sInstance);
							}catch(LytException e){
								sc = null;
								try { Thread.sleep(10000); } catch (InterruptedException e1){}
							}
						}while(sc == null);
						break;
					}
					
				}
				
			}
			
		}// Run
	});
	
	@Override
	public void OnHttpConnectionErrorListener(LytHttpConnection.EErrorType ee) {
		
		this.mError = Error.EERROR;
		
	}
}
