/*
 * Runs a background thread that drives a CC1110 radio through a state machine: a hardware close
 * and reopen, then a soft reset, firmware version query, frequency query and database programming,
 * an MTV programming step when the firmware supports it, then an idle loop. From idle it sends
 * keep-alives, checks the database instead on every sixth quiet pass, sends queued siren commands
 * or runs pairing. Other threads only set shared state through synchronized methods: the
 * LearningStatus object, the static siren queue and the reset flag, all read by the run loop. A
 * step whose send call returns false leads, after the 500 ms pause, to a full reset.
 */
package com.valnofen.lyt.radiosecurity;

import com.valnofen.MazeDomotics.LytCc1110;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.radiosecurity.RadioSecurityController.ELearning;
import com.valnofen.lyt.radiosecurity.RadioSecurityController.RADIO_STATE_MACHINE;
import com.valnofen.lyt.radiosecurity.commands.RSCmdGetVersion;
import com.valnofen.lyt.radiosecurity.commands.RSCmdSirenCmd;
import com.valnofen.lyt.radiosecurity.database.RSDatabase;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;

import java.util.LinkedList;

public class RSStateMachineRunnable extends Thread 
{	
	public static boolean debug_set_frequencies = false;
	/**
	 * Copied from the loop's local state at the start of each pass, so it shows the state about to
	 * run rather than the one just finished.
	 */
	static public RADIO_STATE_MACHINE sStatusReadOnly = RADIO_STATE_MACHINE.RADIO_RESET;
	
	/**
	 * Replaced with a fresh instance on every RADIO_RESET and after a stop is sent, so callers
	 * always act on whichever instance is current.
	 */
	LearningStatus lstatus = new LearningStatus();
	
	/**
	 * Set by removePir and consumed once by getResetCC1110 in the IDLE state.
	 */
	private boolean mReset = false;
	
	/**
	 * A FIFO of siren commands held in static fields, guarded by the shared lock and drained one
	 * command per RADIO_SIREN_CMD pass.
	 */
	static class SirenCmd
	{
		static final Object lock = new Object();
		
		static LinkedList<SirenCmd> sirenCmdFifo = new LinkedList<>();
		
		static void init()
		{
			synchronized (lock) {
				// Called on each RADIO_RESET, so commands queued but not yet sent are discarded.
				sirenCmdFifo = new LinkedList<>();
			}
		}
		
		static void put(byte id, boolean activate)
		{
			synchronized (lock) {
				sirenCmdFifo.add(new SirenCmd(id, activate));	
			}
		}
		
		static SirenCmd get()
		{
			synchronized (lock) {
				SirenCmd rVal = null;
				try {
					// removeFirst throws on an empty list; the catch turns that into a null
					// return.
					rVal = sirenCmdFifo.removeFirst();
				} catch(Exception e) {}
				return rVal;
			}
		}
		
		static boolean hasCommands()
		{
			synchronized (lock) {
				return !sirenCmdFifo.isEmpty();
			}
		}
		
		byte id;
		boolean activate;
		SirenCmd(byte id, boolean activate)
		{
			this.id = id;
			this.activate= activate;
		}
	}
	
	/**
	 * Add methods succeed only from L_IDLE, so only one pairing mode is requested at a time;
	 * stopAdd succeeds unless a stop is already pending.
	 */
	class LearningStatus
	{
		boolean erase = false;
		ELearning status = ELearning.L_IDLE; 

		/**
		 * For example, AddPir(true) from L_IDLE sets L_ADD_SENSORS with erase set, so the run loop
		 * first erases the sensor database and then learns on later passes.
		 */
		synchronized boolean AddPir(boolean initPirDB)
		{
			boolean bRet = false;
			if (status == ELearning.L_IDLE) {
				status = ELearning.L_ADD_SENSORS;
				erase = initPirDB;
				bRet = true;
			}
			return bRet;
		}
		
		synchronized boolean AddRmt(boolean initRmtDB)
		{
			boolean bRet = false;
			if (status == ELearning.L_IDLE) {
				status = ELearning.L_ADD_REMOTES;
				erase = initRmtDB;
				bRet = true;
			}
			return bRet;
		}
		
		synchronized boolean AddSir(boolean initSirDB)
		{
			boolean bRet = false;
			if (status == ELearning.L_IDLE) {
				status = ELearning.L_ADD_SIRENS;
				erase = initSirDB;
				bRet = true;
			}
			return bRet;
		}
		
		synchronized boolean stopAdd()
		{
			boolean bRet = false;
			if (status != ELearning.L_STOP_ADD) {
				status = ELearning.L_STOP_ADD;
				erase = false;
				bRet = true;
			}
			return bRet;
		}
		synchronized boolean learningOn()
		{
			// L_STOP_ADD also counts as on, so IDLE hands over to RADIO_LEARNING_MODE, which sends
			// the stop.
			return (status != ELearning.L_IDLE);
		}
		
		/**
		 * Deletes the sensor from the database and then asks the run loop to reset the CC1110. It
		 * returns true when it does not throw.
		 */
		synchronized boolean removePir(int devID) throws LytException
		{
			boolean bRet = false;
			if (status != ELearning.L_IDLE) {
				throw new LytException("Can't delete sensor while pairing is active");
			}
			if (!RSDatabaseSensor.getInstance().remove(devID))
				throw  new LytException("radiosensor " + devID + " does not exist");
			// IDLE sees the flag and goes to RADIO_RESET, whose chain reruns sendDBProg and so
			// reprograms the radio after the removal.
			setResetCC1110();
			bRet = true;
			return bRet;
		}
	}
	public RSStateMachineRunnable(String threadName)
	{
		super.setName(threadName);
	}

	/**
	 * Start adding pir/pir_bb
	 * @param initPirDB Erase Database before pairing
	 * @return success
	 */
	public synchronized boolean  AddPir(boolean initPirDB)
	{
		return lstatus.AddPir(initPirDB);
	}

	/**
	 * Start adding remotes
	 * @param initRmtDB Erase Database before pairing
	 * @return success
	 */
	public synchronized boolean AddRmt(boolean initRmtDB)
	{
		return lstatus.AddRmt(initRmtDB);
	}
	
	/**
	 * Start adding sirens
	 * @param initSirDB Erase Database before pairing
	 * @return success
	 */
	public synchronized boolean AddSir(boolean initSirDB)
	{
		return lstatus.AddSir(initSirDB);
	}
	
	/**
	 * Stop current pairing
	 * @return Success
	 */
	public synchronized boolean stopAdd()
	{
		return lstatus.stopAdd();
	}
	
	/**
	 * Remove sensor from pairing database
	 * @param devID device serial number
	 * @return Success
	 * @throws LytException if pairing is active or the sensor does not exist
	 */
	public synchronized boolean removePir(int devID) throws LytException
	{
		return lstatus.removePir(devID);
	}
	
	/**
	 * Add a siren activate/deactivate command to a queue
	 * @param id siren id
	 * @param activate true -> activate, false -> deactivate
	 */
	public synchronized void addSirenCmd(byte id, boolean activate)
	{
		// The queue is static and is cleared on reset, so a command still queued when a reset
		// happens is never sent.
		SirenCmd.put(id, activate);
	}
	
	@Override
	public void run()
	{
		RADIO_STATE_MACHINE state = RADIO_STATE_MACHINE.RADIO_RESET;
		boolean all_ok = false;
		// Counts down on each IDLE pass with no work: five keep-alives are sent, then the sixth
		// such pass does a database check and the count restarts at 6.
		int check_db_counter = 6;
		
		while(true)
		{
			sStatusReadOnly = state;
			switch(state)
			{
				case RADIO_RESET:
				{
					RadioSecurityLogger.log("RESET");
					// A reset abandons any pairing request that is in progress.
					lstatus = new LearningStatus();
					SirenCmd.init();
					try {
						LytCc1110.closeCc1110();
						Thread.sleep(1000);
						LytCc1110.openCc1110();
						Thread.sleep(2000);
					} catch (InterruptedException e) { }
					state = RADIO_STATE_MACHINE.RADIO_SOFT_RESET;
					break;
				}
				case RADIO_SOFT_RESET:
				{
					RadioSecurityLogger.log("RADIO_SOFT_RESET");
					all_ok = RadioSecurityOutGoingFrameHandler.getInstance().softReset();
					// On failure the state stays put, but the all_ok check at the end of the pass
					// forces a RADIO_RESET.
					if (all_ok) {
						state = RADIO_STATE_MACHINE.RADIO_GET_VERSION;
						RadioSecurityLogger.log("QUI");
					}
					break;
				}
				case RADIO_GET_VERSION:
				{
					RadioSecurityLogger.log("RADIO_GET_VERSION");
					all_ok = RadioSecurityOutGoingFrameHandler.getInstance().getFwVersion();
					if (all_ok) {
						state = RADIO_STATE_MACHINE.RADIO_GET_FREQUENCIES;
					}
					break;
				}
				case RADIO_GET_FREQUENCIES:
				{
					RadioSecurityLogger.log("RADIO_GET_FREQUENCIES");
					all_ok = RadioSecurityOutGoingFrameHandler.getInstance().getFrequencies();
					if (all_ok) {
						state = RADIO_STATE_MACHINE.RADIO_SEND_DB_PROG;
					}
					break;
				}
				case RADIO_SEND_DB_PROG:
				{
					RadioSecurityLogger.log("RADIO_SEND_DB_PROG");
					all_ok = RadioSecurityOutGoingFrameHandler.getInstance().sendDBProg();
					if (all_ok) {
						if (RSCmdGetVersion.getInstance().supportsMTV())
							state = RADIO_STATE_MACHINE.RADIO_SEND_MTV_PROG;
						else
							state = RADIO_STATE_MACHINE.IDLE;
					}
					break;
				}
				case IDLE:
				{
					RadioSecurityLogger.log("IDLE");
					boolean reset = false;
					int time_slept= 0;
					// Wait up to 5s, waking early on reset, learning or pending siren commands
					while (time_slept < 5000) {
						// The reset flag is tested first and getResetCC1110 clears it. Because of
						// short-circuiting, reset is true only when the wait ended for that
						// reason.
						if ((reset = getResetCC1110()) ||
							lstatus.learningOn() ||
							SirenCmd.hasCommands())
								break;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) { }
						time_slept += 100;
					}
					// Priority order is reset, then learning, then siren commands, then the
					// database check or keep-alive.
					if (reset) {
						state = RADIO_STATE_MACHINE.RADIO_RESET;
					} else {
						if (!lstatus.learningOn()) {
							if (!SirenCmd.hasCommands()) {
								if (--check_db_counter == 0) {
									check_db_counter = 6;
									state = RADIO_STATE_MACHINE.RADIO_CHECK_DB;
								}
								else {
									state = RADIO_STATE_MACHINE.RADIO_KEEP_ALIVE;
								}
							}
							else {
								state = RADIO_STATE_MACHINE.RADIO_SIREN_CMD;
							}
						}
						else {
							// Pairing restarts the count, so the next database check comes six
							// quiet passes after learning ends.
							check_db_counter = 6;
							state = RADIO_STATE_MACHINE.RADIO_LEARNING_MODE;
						}
					}
					break;
				}
				case RADIO_KEEP_ALIVE:
				{
					RadioSecurityLogger.log("RADIO_KEEP_ALIVE");
					all_ok = RadioSecurityOutGoingFrameHandler.getInstance().keepAlive();
					if (all_ok)
						state = RADIO_STATE_MACHINE.IDLE;
					break;
				}
				case RADIO_CHECK_DB:
				{
					RadioSecurityLogger.log("RADIO_CHECK_DB");
					all_ok = RadioSecurityOutGoingFrameHandler.getInstance().checkDB();
					if (all_ok)
						state = RADIO_STATE_MACHINE.IDLE;
					break;
				}
				case RADIO_LEARNING_MODE:
				{
					RadioSecurityLogger.log("RADIO_LEARNING_MODE");
					if (lstatus.learningOn()) {
						switch (lstatus.status) {
							case L_IDLE: {
								RadioSecurityLogger.log("L_IDLE");
								state = RADIO_STATE_MACHINE.IDLE;
								lstatus = new LearningStatus();
								break;				
							}
							case L_ADD_SENSORS: {
								RadioSecurityLogger.log("L_ADD_SENSORS");
								// erase is cleared before the send, so the erase happens once.
								// Later passes stay in this state and call learnPir every 500 ms
								// until a stop is requested.
								if (lstatus.erase) {
									lstatus.erase = false;
									all_ok = RadioSecurityOutGoingFrameHandler.getInstance().eraseDBPir();
								} else {
									all_ok = RadioSecurityOutGoingFrameHandler.getInstance().learnPir();
								}
								break;							
							}
							case L_ADD_REMOTES: {
								RadioSecurityLogger.log("L_ADD_REMOTES");
								if (lstatus.erase) {
									lstatus.erase = false;
									all_ok = RadioSecurityOutGoingFrameHandler.getInstance().eraseDBRmt();
								} else {
									all_ok = RadioSecurityOutGoingFrameHandler.getInstance().learnRmt();
								}
								break;							
							}
							case L_ADD_SIRENS: {
								RadioSecurityLogger.log("L_ADD_SIRENS");
								if (lstatus.erase)  {
									lstatus.erase = false;
									all_ok = RadioSecurityOutGoingFrameHandler.getInstance().eraseDBSir();
								} else{
									all_ok = RadioSecurityOutGoingFrameHandler.getInstance().learnSir();
								}
								break;							
							}
							// The status is reset even when stopLearning fails; in that case
							// all_ok is false, so the pass ends in a full reset.
							case L_STOP_ADD: {
								RadioSecurityLogger.log("L_STOP_ADD");
								all_ok = RadioSecurityOutGoingFrameHandler.getInstance().stopLearning();
								if (all_ok)
									state = RADIO_STATE_MACHINE.IDLE;
								lstatus = new LearningStatus();
								break;							
							}
						}
					}
					break;
				}
				case RADIO_SIREN_CMD:
				{
					RadioSecurityLogger.log("RADIO_SIREN_CMD");
					// Only one command is sent per pass. Further queued commands make the next
					// IDLE wait end at once, so they follow on later passes.
					SirenCmd cmd = SirenCmd.get();
					if (cmd != null) {
						if (RSCmdSirenCmd.setCmd(cmd.id, cmd.activate)) {
							all_ok = RadioSecurityOutGoingFrameHandler.getInstance().sirenCmd();
							if (all_ok)
								state = RADIO_STATE_MACHINE.IDLE;
						}
					}
					// The loop returns to IDLE even when the queue was empty or setCmd returned
					// false; in the latter case the command taken from the queue is not sent.
					state = RADIO_STATE_MACHINE.IDLE;
					break;	
				}
				case RADIO_SEND_MTV_PROG: {
					RadioSecurityLogger.log("RADIO_SEND_MTV_PROG");
					all_ok = RadioSecurityOutGoingFrameHandler.getInstance().sendMTVProg();
					if (all_ok) {
						state = RADIO_STATE_MACHINE.IDLE;
					}
					break;
				}
			}
			RSDatabase.getInstance();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {}
			// all_ok is set back to true so that the reset pass itself does not trigger a second
			// reset. IDLE never assigns it, so it keeps the previous step's result.
			if (!all_ok) {
				all_ok = true;
				state = RADIO_STATE_MACHINE.RADIO_RESET;
			}
		}
	}

	private synchronized void setResetCC1110()
	{
		mReset = true;
	}
	/**
	 * Reading clears the flag, so each removePir call causes at most one reset.
	 */
	private synchronized boolean getResetCC1110()
	{
		boolean bRet = mReset;
		mReset = false;
		return bRet;
	}
}
