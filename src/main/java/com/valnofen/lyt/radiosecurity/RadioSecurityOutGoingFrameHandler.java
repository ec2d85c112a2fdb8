/*
 * Sends one command at a time to the radio module and waits for its answer. sendCommand takes a
 * parameter set from RadioSecurityCommands, registers the command's listener with the incoming
 * frame handler and writes the frame. It then polls the command interface in 100 ms steps until a
 * response arrives or the timeout runs out, retrying up to the configured count. Each remaining
 * method wraps one command or a fixed sequence of them; the erase methods also call init on the
 * matching local database first.
 */
package com.valnofen.lyt.radiosecurity;

import com.valnofen.MazeDomotics.LytCc1110;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface;
import com.valnofen.lyt.radiosecurity.commands.RadioSecurityCommands;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseRemoteController;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSiren;

public class RadioSecurityOutGoingFrameHandler {
	static RadioSecurityOutGoingFrameHandler instance = null;
	RSCmdInterface.IncomingFrameListener listener;

	/**
	 * Working state of the current sendCommand call, overwritten at its start: attempts left,
	 * milliseconds left, and poll interval.
	 */
	int retry;
	int timeout;
	int timetick;

	byte[] responseFrame = null;
	final int threadsleep_ms = 100;	
	byte debugvalue;
	byte debugstep;
	
	public RadioSecurityOutGoingFrameHandler() {
		debugvalue = 0;
		debugstep  = 8;
	}

	static RadioSecurityOutGoingFrameHandler getInstance() {
		if (instance == null) {
			instance = new RadioSecurityOutGoingFrameHandler();
		}
		return instance;
	}
	
	void setRetry(int retry) {
		this.retry = retry;
	}

	/**
	 * Clamps the tick to the timeout, e.g. timeout 50 ms with tick 100 gives one 50 ms sleep.
	 */
	void setTimeout(int timeout, int timetick) {
		timetick = timetick > timeout ? timeout : timetick;
		this.timeout = timeout;
		this.timetick = timetick;
	}	
	
	/**
	 * An interrupted sleep leaves timeout unchanged, so the wait is extended rather than cut
	 * short.
	 */
	void timeWait() {
		try {
			Thread.sleep(timetick);
			timeout -= timetick;
		} catch (InterruptedException e) {
		}
	}

	boolean toutElapsed() {
		return (timeout <= 0); 
	}
	
	
	/**
	 * Returns true as soon as one attempt gets an OK response. The do-while makes at least one
	 * attempt, so Nretry 3 allows three attempts and 0 or 1 allow one.
	 */
	boolean sendCommand(RadioSecurityCommands.RadioCommandParam param) {
		boolean bRet = false;
		// init
		setRetry(param.getNretry());
		RadioSecurityIncomingFrameHandler.getInstance().registerListener(param.getListener());

		do {
			setTimeout(param.getTimeout_ms(), threadsleep_ms);
			param.getCmdinterface().resetCmdFlags();

			// The write's result is not checked; a failed send still waits out the full timeout
			// before the next attempt.
			RadioSecurityLowLevelWrite.getInstance().writeFrame(param.getCmdFrame());
		
			// With timeout 250 ms and tick 100 the loop sleeps at most three times (250, 150, 50,
			// then -50 ends it).
			while(!param.getCmdinterface().responseReceived() && !toutElapsed()) {
				timeWait();	
			}

			// Checked whether the loop ended by a response or by the timeout.
			if (param.getCmdinterface().isResponseOk()) {
				bRet = true;
			}
				
		} while (!bRet && (--retry > 0));

		// Unregistered only after all attempts, so the listener stays registered through every
		// retry.
		RadioSecurityIncomingFrameHandler.getInstance().unregisterListener(param.getListener());
		return bRet;
	}
	
	
	/**
	 * Sends a fixed byte sequence straight to cc1110Send, bypassing calculateCrc and the lock in
	 * writeFrame.
	 */
	void debugframe() {
		byte[] frame = {-91, 11, -1, 10, -1, 15};
		LytCc1110.cc1110Send(frame, frame.length);
	}	
	
	/**
	 * Fetches the parameter set for one command and returns sendCommand's result; the
	 * single-command methods below follow the same pattern.
	 */
	boolean softReset() {
		boolean bRet = false;

		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_SOFT_RESET);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}
	
	boolean getFrequencies() {
		boolean bRet = false;

		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_GET_FREQUENCIES);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}	

	boolean getFwVersion() {
		boolean bRet = false;

		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_GET_FW_VERSION);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}	

	boolean keepAlive() {
		boolean bRet = false;

		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_KEEPALIVE);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}		

	
	/**
	 * All three checks are always sent, since &= does not short-circuit; the result is true only
	 * if every one succeeded.
	 */
	boolean checkDB() {
		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_CHECK_DB_PIR);
		boolean bRet = sendCommand(cmdparam);

		cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_CHECK_DB_SIR);
		bRet &= sendCommand(cmdparam);

		cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_CHECK_DB_RMT);
		bRet &= sendCommand(cmdparam);

		return bRet;
	}		
		
	/**
	 * Same pattern as checkDB: all three tables are sent, and any failure makes the result false.
	 */
	boolean sendDBProg() {
		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_SEND_DB_PIR);
		boolean bRet = sendCommand(cmdparam);

		cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_SEND_DB_SIR);
		bRet &= sendCommand(cmdparam);

		cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_SEND_DB_RMT);
		bRet &= sendCommand(cmdparam);
		
		return bRet;
	}		
	
	/**
	 * The local sensor database's init runs before the command, so it happens even when the radio
	 * command fails.
	 */
	public boolean eraseDBPir() {
		boolean bRet = false;

		RSDatabaseSensor.getInstance().init();

		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_ERASE_DB_PIR);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}
	
	public boolean learnPir() {
		boolean bRet = false;
		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_ADD_PIR);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}		
		

	/**
	 * As with eraseDBPir, the local remote-controller database is initialised whether or not the
	 * command succeeds.
	 */
	public boolean eraseDBRmt() {
		boolean bRet = false;

		RSDatabaseRemoteController.getInstance().init();

		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_ERASE_DB_RMT);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}
	
	public boolean learnRmt() {
		boolean bRet = false;
		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_ADD_RMT);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}		

	/**
	 * The local siren database init precedes the command and is not undone on failure.
	 */
	public boolean eraseDBSir() {
		boolean bRet = false;

		RSDatabaseSiren.getInstance().init();

		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_ERASE_DB_SIR);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}
	
	public boolean learnSir() {
		boolean bRet = false;
		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_ADD_SIR);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}		
	
	public boolean stopLearning() {
		boolean bRet = false;
		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_STOP_ADDING);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}		
		
	public boolean setFrequencies() {
		boolean bRet = false;
		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_SET_FREQUENCIES);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}	

	public boolean sirenCmd() {
		boolean bRet = false;
		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_SIREN_CMD);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}	

	public boolean sendMTVProg() {
		boolean bRet = false;
		RadioSecurityCommands.RadioCommandParam cmdparam = RadioSecurityCommands.getInstance().getRadioCommandParam(RadioSecurityCommands.RSCommands.RS_SEND_MTV_PROG);
		if (sendCommand(cmdparam)) {
			bRet = true;
		}
		
		return bRet;
	}	
}
