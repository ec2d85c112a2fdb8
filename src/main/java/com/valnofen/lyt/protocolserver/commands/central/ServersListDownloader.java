/*
 * Keeps one background thread that fetches the list of servers from the central server and hands
 * it to ServerListHandler. The first getInstance call creates the singleton and starts the thread.
 * The thread polls only when LytGlobalValues.horizontal_scalability_enable is true; otherwise run
 * returns at once. After a non-empty list arrives, it waits up to 24 hours in 10 second steps, or
 * less if check_status is called. The error field is shared: OnHttpConnectionErrorListener sets it
 * while getServersList runs, and the loop reads it right after that call returns.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocolserver.LytProtocolServerCentral;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.serverdata.database.ServerListHandler;
import com.valnofen.lyt.serverdata.database.ServerRootPool;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.utilities.RuntimeUtils;

import java.util.ArrayList;

/**
 * Each LytProtocolServerCentral it creates gets this object as its error listener, so connection
 * failures during a request reach OnHttpConnectionErrorListener.
 */
public class ServersListDownloader implements LytHttpConnection.HttpConnectionErrorListener{

	//Set to EERROR by the connection error listener while a request is running.
	enum Error{EOK,EERROR};
	private Error error;

	/**
	 * Pause of 2000 ms before retrying after an error, a null or empty list, or a code ID of "0".
	 */
	private static int SLEEP_ON_ERROR=2*1000;

	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, so with the 10 s step the wait loop runs at most 8640
	 * times.
	 */
	private static long SLEEP_ON_LIST_RECEIVED=24 * 3600 * 1000;	//Poll the server each 24 hours(or if a check now is requested)
	private static int SLEEP_ON_LIST_RECEIVED_STEP=10 * 1000;		//Sleep step while waiting for the next poll

	private static ServersListDownloader instance=null;

	private ServersListDownloader(){
	}

	/**
	 * Set by check_status and cleared by the thread once the wait it ends is over.
	 */
	private boolean check_now=false;
	/**
	 * When true, the next request goes straight to a root pool server; it is reset to false after
	 * a non-empty list is received.
	 */
	private boolean useDefaultRootServer=false;

	/**
	 * Synchronized, so concurrent first calls create a single instance and start its thread once;
	 * instance is assigned before start(), so the thread's uses of instance see the built object.
	 */
	public static synchronized  ServersListDownloader getInstance(){
		if (instance==null) {
			instance=new ServersListDownloader();
			instance.serverDownloaderThread.start();
		}
		return instance;
	}

	private Thread serverDownloaderThread=new Thread(new Runnable() {				
		@Override
		public void run() {
			String centralCodeID;
			LytProtocolServerCentral sc=null;
			ArrayList<String>ServerList=new ArrayList<String>();
			long time_slept;
			centralCodeID = ServerDatadbController.getInstance().GetCodeID();
			error=Error.EOK;
			if(LytGlobalValues.horizontal_scalability_enable){
				while(true){
					// Reset before each request, so only errors reported during this request
					// choose the branch below.
					error=Error.EOK;
					centralCodeID = ServerDatadbController.getInstance().GetCodeID();
					// While the code ID is "0", no request is made: the thread sleeps
					// SLEEP_ON_ERROR and reads the ID again.
					if (!centralCodeID.equals("0")){
						if (useDefaultRootServer){
							MyLog.d("SERVER", "serverlist from root pool...");
							sc=new LytProtocolServerCentral(centralCodeID, instance, ServerRootPool.getInstance().getNextRootServer());
						}else{
							MyLog.d("SERVER", "serverlist normal");
							// If the normal constructor throws LytException, the request falls
							// back to the next root pool server.
							try{
								sc=new LytProtocolServerCentral(centralCodeID, instance);
							}catch(LytException e){
								MyLog.d("SERVER", "serverlist normal failed, from root pool...");
								sc=new LytProtocolServerCentral(centralCodeID, instance, ServerRootPool.getInstance().getNextRootServer());
							}
						}
						ServerList = sc.getServersList(5000, 5000);
						// A null or empty list under EOK falls through into EERROR, so it gets the
						// same 2 s pause and retry.
						switch (error){
						case EOK:
							if (ServerList !=null &&  (ServerList.size()!=0)){
								useDefaultRootServer=false;
								ServerListHandler.getInstance().init_elements(ServerList);
								ServerListHandler.getInstance().check();
								time_slept=0;
								// check_now is tested once per 10 s step, so a request is seen
								// within one step; for example, check_status at 35 s ends the wait
								// at 40 s.
								do {
									try {
										Thread.sleep(SLEEP_ON_LIST_RECEIVED_STEP);
									} catch (InterruptedException e) {}
									// Adds a full step even when the sleep was interrupted, so
									// time_slept counts steps and not real elapsed time.
									time_slept+=SLEEP_ON_LIST_RECEIVED_STEP;
									MyLog.d("SERVER", "Time slept: " + time_slept);
								} while((time_slept < SLEEP_ON_LIST_RECEIVED) && !check_now);
								// Cleared so the next cycle waits the full period unless
								// check_status is called again.
								check_now=false;
								break;
							}
							//If here the returned server list is null or empty
							//"else" is intentionally not added
						case EERROR:
							//Wait before retrying
							try {
								Thread.sleep(SLEEP_ON_ERROR);
							} catch (InterruptedException e) {}
							break;
						}

					}else{
						try {
							Thread.sleep(SLEEP_ON_ERROR);
						} catch (InterruptedException e) {}
					}				
				}				
			}			
		}
	});

	@Override
	public void OnHttpConnectionErrorListener(LytHttpConnection.EErrorType ee) {
		// The current instance is blamed for every error type except IMPOSSIBLE_CONNECTION; for
		// that one it is blamed only when checkInternet returns true.
		boolean serverProblem = true;
		if (ee == LytHttpConnection.EErrorType.IMPOSSIBLE_CONNECTION){
			serverProblem = RuntimeUtils.getInstance().checkInternet();
		}
		if (serverProblem == true)
			ServerListHandler.getInstance().problemsOnCurrentInstance();
		error=Error.EERROR;

	}

	/**
	 * The root server choice takes effect on the next request, which starts after the current wait
	 * ends.
	 */
	public void check_status(boolean use_root_server){
		useDefaultRootServer=use_root_server;
		check_now=true;
	}

}
