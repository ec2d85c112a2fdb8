package com.valnofen.lyt.radiosecurity;

import android.content.Context;

import com.valnofen.MazeDomotics.LytCc1110;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.radiosecurity.ccFwUpdate.Cc1110Firmware;
import com.valnofen.lyt.radiosecurity.ccFwUpdate.Cc1110FwUpdate;
import com.valnofen.lyt.radiosecurity.database.RSDatabase;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;
import com.valnofen.lyt.radiosecurity.devices.DeviceLearningFrameHandler;
import com.valnofen.lyt.utilities.MyLog;

import java.io.IOException;

/**
 * Class controlling the radio security network.
 * 
 * @see RadioSecurityStatus
 *
 */
public class RadioSecurityController {
	
	/**
	 * Lazily created singleton. The check-then-create is not synchronized, so the first call
	 * should come from a single thread.
	 */
	private static RadioSecurityController instance = null;

	public static RadioSecurityController getInstance() {
		if (instance == null) {
			instance = new RadioSecurityController();
			// Loading the sensor database when the instance is first made means it is ready before
			// any add or remove call reaches cc1110Runnable.
			RSDatabaseSensor.getInstance();
		}
		return instance;
	}
	
	/**
	 * Runs the radio state machine. start() launches it only once the low level reader has
	 * started.
	 */
	RSStateMachineRunnable cc1110Runnable = new RSStateMachineRunnable("RadioSecurityController - RSStateMachineRunnable");

	private boolean stateMachineStarted = false;
	
	private RadioSecurityController() {
		RadioSecurityLogger.setLogActive(true);
	}
	
	enum ELearning {
		L_IDLE,
		L_ADD_SENSORS,
		L_ADD_REMOTES,
		L_ADD_SIRENS,
		L_STOP_ADD
	}

	/**
	 * Status of the radio security communication.
	 *
	 */
	public enum RadioSecurityStatus {
		POWER_OFF(0),
		STARTING(2),
		STARTED(1);

		RadioSecurityStatus(int id) {
			this.id = id;
		}

		int id;
	}

	private RadioSecurityStatus status = RadioSecurityStatus.POWER_OFF;

	/**
	 * call {@link RadioSecurityLowLevelReadRunnable} class to
	 * start serving serial port, and wait for serial port responses.
	 * 
	 * @return <b>true</b> if {@link RadioSecurityLowLevelReadRunnable} runnable
	 * started and no starting error has been found.
	 * <b>false</b> if {@link RadioSecurityLowLevelReadRunnable} runnable
	 * failed to start, or reader is already started.
	 */
	public boolean start(Context cont)
	{
		boolean bRet = false;
		//update cc1110 fw if necessary
		cc1110Update(cont);
		
		if (getStatus() == RadioSecurityStatus.POWER_OFF) {
			int res = LytCc1110.openCc1110();
			// Only a positive result counts as a successful open. Otherwise the device is closed
			// again and start() returns false.
			if(res > 0){
				setStatus(RadioSecurityStatus.STARTING);

				//load the radio security database
				RSDatabase.getInstance();

				//close and reopen the cc1110 device
				try {
					// The device is closed and reopened with pauses of 1 and 2 seconds before the
					// reader starts. The result of the second open is not checked.
					LytCc1110.closeCc1110();
					Thread.sleep(1000);
					LytCc1110.openCc1110();
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				
				//starting low level reader
				if(RadioSecurityLowLevelReadRunnable.getInstance().start()){
					// STARTED is set and the state machine is launched only when the reader
					// starts. If the reader fails, status stays STARTING, so a later start() or
					// restart() does nothing.
					setStatus(RadioSecurityStatus.STARTED);
					bRet = true;
					if (!stateMachineStarted) {
						stateMachineStarted = true;
						cc1110Runnable.start();
					}
				}
			}
			else {
				LytCc1110.closeCc1110();
			}
		}
		return bRet;
	}

	/**
	 * add a pir device
	 * 
	 * @param initPirDB 
	 * @return if the add pir command was run successfully. not returning if we found a device
	 *
	 */
	public synchronized boolean addPir(boolean initPirDB){
		return cc1110Runnable.AddPir(initPirDB);
	}
	
	/**
	 * add a remote control device
	 * 
	 * @param initRmtDB 
	 * @return if the add remote command was run successfully. not returning if we found a device
	 *
	 */
	public synchronized boolean addRmt(boolean initRmtDB){
		return cc1110Runnable.AddRmt(initRmtDB);
	}
	
	/**
	 * add a siren device
	 * 
	 * @param initSirDB
	 * @return if the add siren command was run successfully. not returning if we found a device
	 *
	 */
	public synchronized boolean addSir(boolean initSirDB){
		return cc1110Runnable.AddSir(initSirDB);
	}
	
	/**
	 * stop all the add command.
	 * 
	 * @return true if we manage to stop the add (if it was running)
	 * 
	 */
	public synchronized boolean stopAdd(){
		return cc1110Runnable.stopAdd();
	}
	
	/**
	 * send a cmd to the siren with the given id
	 * 
	 * @param id
	 * @param activate
	 * 
	 */
	public synchronized void sirCmd(byte id, boolean activate){
		cc1110Runnable.addSirenCmd(id, activate);
	}

	/**
	 * @return true if restarted
	 */
	public boolean restart()
	{
		boolean bRet = false;
		
		if (getStatus() == RadioSecurityStatus.STARTED) {
			// The device is closed and status reset to POWER_OFF only if the reader stops. This
			// lets start() pass its POWER_OFF check and reopen the port.
			if (RadioSecurityLowLevelReadRunnable.getInstance().stop()) {
				LytCc1110.closeCc1110();
				setStatus(RadioSecurityStatus.POWER_OFF);
				bRet = start(LytApplication.getAppContext());
			}
		}
		return bRet;
		
	}
	
	public boolean stop()
	{
		return true;
	}

	void setStatus(RadioSecurityStatus status) {
		// This locks on the current enum constant, and the assignment swaps which constant that
		// is, so two threads can hold different locks.
		synchronized(this.status) {
			this.status = status;
		}
	}

	RadioSecurityStatus getStatus() {
		synchronized(this.status) {
			return status;
		}
	}

	/**
	 * radio state machine states
	 * 
	 *
	 */
	public enum RADIO_STATE_MACHINE
	{
		RADIO_RESET,
		RADIO_SOFT_RESET,
		RADIO_GET_VERSION,
		RADIO_GET_FREQUENCIES,
		RADIO_SEND_DB_PROG,
		IDLE,
		RADIO_KEEP_ALIVE,
		RADIO_CHECK_DB,
		RADIO_LEARNING_MODE,
		RADIO_SIREN_CMD,
		RADIO_SEND_MTV_PROG, 			 
		
	}

	public synchronized boolean removeSensor(int devID) throws LytException {
		// The unique id is removed before the sensor, so it is gone even if removePir throws.
		UIDDBController.getInstance().removeUniqueId(devID,10);
		return cc1110Runnable.removePir(devID);
	}

	public synchronized void registerPairingCallback(DeviceLearningFrameHandler.RSDevicePairingCallback cb) {
		DeviceLearningFrameHandler.getInstance().setPairingCallback(cb);
	}

	public void cc1110Update(Context cont){

		Cc1110FwUpdate cc1110 = new Cc1110FwUpdate();

		/****** get from FW file ******/
		Cc1110Firmware fw = null;
		// A failure to read the firmware file leaves fw null, which takes the path that only
		// reprograms frequencies.
		try {
			fw = new Cc1110Firmware(cont);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		//no firmware found!
		if(fw == null){
			
			MyLog.d("cc1110_Update", "Cannot find firmware file!s");
			byte[] verFWbyte = cc1110.getVersionFromFW();
			String verFW	= cc1110.getVersion(verFWbyte);
			MyLog.d("cc1110_Update","actual fw version: "+verFW);
			if(cc1110.isFreqSettingsOnStorage()){
				// Busy-waits in one second steps, with no timeout, until getUpdate() succeeds.
				// Interrupts are logged and the wait goes on.
				while (! cc1110.getUpdate() ){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				MyLog.d("cc1110_Update","setting freq from file no update");
				try {
					cc1110.programLastPage(verFWbyte);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return;
		}

		// Offset 31760 is where the version is read inside the firmware file. It is compared as a
		// string with the version reported by the chip.
		String verFile = fw.getVersionFromFile(Cc1110FwUpdate.VERPOS);
		MyLog.d("cc1110_Update","file version: "+verFile);

		/******get from cc1110******/
		byte[] verFWbyte = cc1110.getVersionFromFW();
		String verFW	= cc1110.getVersion(verFWbyte);
		MyLog.d("cc1110_Update","actual fw version: "+verFW);

		/******check update FW******/
		if( !verFile.equals(verFW) ){ //update cc1110 with file fw
			MyLog.d("cc1110_Update","CC1110 need to be updated");
			while (! cc1110.getUpdate() ){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			/******** Update and verify *********/
			MyLog.d("cc1110_Update","CC1110 updating");
			try {
				long init = System.currentTimeMillis();
				cc1110.updateAndVerifyPage(fw);
				long elapsed = System.currentTimeMillis() - init;
				MyLog.d("cc1110_Update","update time: "+ (elapsed/1000) + " seconds");
			} catch (IOException e) {
				MyLog.d("cc1110_Update","CC1110 update failed");
				e.printStackTrace();
				// After a failed update the method returns without the final one second pause.
				return;
			}
		}
		else{
			//versions match: reprogram the frequency settings if they are stored
			if( cc1110.isFreqSettingsOnStorage() ){
				while (! cc1110.getUpdate() ){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				MyLog.d("cc1110_Update","setting freq from file no update");
				try {
					cc1110.programLastPage(verFWbyte);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		/******no update needed*******/
		MyLog.d("cc1110_Update","CC1110 up to date");
		// One second pause before start() goes on to open the device.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			MyLog.d("cc1110_Update","exception:"+ e.toString());
		}
	}

}
