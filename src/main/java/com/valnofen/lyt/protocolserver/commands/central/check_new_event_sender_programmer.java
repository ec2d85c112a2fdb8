/*
 * Runnable that asks the central server every ten minutes for new event sender programming and
 * passes each reply to LYT_event_sender_Obj.modify. It first builds a LytProtocolServerCentral
 * with itself as the error listener, retrying every 10 s while the constructor throws
 * LytException. The listener sets the shared error flag during a check. On EERROR the connection
 * is rebuilt with a freshly read code ID. While the code ID is "0" it rebuilds every 10 s instead
 * of checking.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.objects.entities.LYT_event_sender_Obj;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;

import org.json.JSONObject;

public class check_new_event_sender_programmer implements LytHttpConnection.HttpConnectionErrorListener,Runnable {

	enum Error {
		EOK,
		EERROR
	};
	Error error;
	private static final boolean debug = true;
	private String centralCodeID = null;
	private String choosed_server = null;
	private LytProtocolServerCentral sc=null;
	/**
	 * 10 * 60 * 1000 = 600,000 ms between checks.
	 */
	private static int MILLIS_TO_SLEEP_BETWEEN_CHECKS=10*60*1000; 	//ten minutes

	@Override
	public void run() {				
		centralCodeID = ServerDatadbController.getInstance().GetCodeID();
		error=Error.EOK;
		// Retries the constructor every 10 s and rereads the code ID each time, until it succeeds.
		do{
			try{
				centralCodeID = ServerDatadbController.getInstance().GetCodeID();
				sc=new LytProtocolServerCentral(centralCodeID,this);			
			}catch(LytException e){
				sc=null;
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e1) {
				}
			}
		}while (sc==null);
		while(true){			
			error=Error.EOK;

			// Tests the code ID read when sc was last built; it is reread only when sc is rebuilt.
			if (!centralCodeID.equals("0")){
				JSONObject new_prog = null;
				new_prog = sc.check_for_new_event_programmer();
				// Reads the flag set by OnHttpConnectionErrorListener during
				// check_for_new_event_programmer.
				switch(error){
				case EOK:
					LYT_event_sender_Obj.getInstance().modify(new_prog);
					break;
				case EERROR:
					// After the rebuild, control still reaches the ten minute sleep before the
					// next check.
					do{
						try{
							centralCodeID = ServerDatadbController.getInstance().GetCodeID();
							sc=new LytProtocolServerCentral(centralCodeID,this);			
						}catch(LytException e){
							sc=null;
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e1) {
							}
						}
					}while (sc==null);				
				}
				try {
					Thread.sleep(MILLIS_TO_SLEEP_BETWEEN_CHECKS);
				} catch (InterruptedException e) {}
			}else{
				try {
					Thread.sleep(10000);
					// The ID is reread here, so a code ID that is no longer "0" takes effect on
					// the next pass.
					do{
						try{
							centralCodeID = ServerDatadbController.getInstance().GetCodeID();
							sc=new LytProtocolServerCentral(centralCodeID,this);			
						}catch(LytException e){
							sc=null;
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e1) {
							}
						}
					}while (sc==null);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}		
		}		
	}

	@Override
	public void OnHttpConnectionErrorListener(LytHttpConnection.EErrorType ee) {
		// Only sets the flag; run rebuilds the connection when it sees EERROR.
		error=Error.EERROR;
	}

}
