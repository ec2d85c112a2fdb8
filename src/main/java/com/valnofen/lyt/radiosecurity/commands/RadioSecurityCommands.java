/*
 * Gives each RSCommands value the RadioCommandParam built by that command's own singleton. A
 * caller chooses a command by enum and gets back its timeout, retry count, request frame, reply
 * listener and command interface in one object. The dispatcher keeps no per-command state; it only
 * forwards to the command classes.
 */
package com.valnofen.lyt.radiosecurity.commands;

import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface.CommandInterface;
import com.valnofen.lyt.radiosecurity.commands.RSCmdInterface.IncomingFrameListener;
import com.valnofen.lyt.radiosecurity.commands.checkdb.RSCmdCheckDBPir;
import com.valnofen.lyt.radiosecurity.commands.checkdb.RSCmdCheckDBRmt;
import com.valnofen.lyt.radiosecurity.commands.checkdb.RSCmdCheckDBSir;
import com.valnofen.lyt.radiosecurity.commands.learning.RSCmdAddDevicePir;
import com.valnofen.lyt.radiosecurity.commands.learning.RSCmdAddDeviceRmt;
import com.valnofen.lyt.radiosecurity.commands.learning.RSCmdAddDeviceSir;
import com.valnofen.lyt.radiosecurity.commands.learning.RSCmdEraseDBPir;
import com.valnofen.lyt.radiosecurity.commands.learning.RSCmdEraseDBRmt;
import com.valnofen.lyt.radiosecurity.commands.learning.RSCmdEraseDBSir;
import com.valnofen.lyt.radiosecurity.commands.learning.RSCmdStopLearning;
import com.valnofen.lyt.radiosecurity.commands.senddb.RSCmdSendDBPir;
import com.valnofen.lyt.radiosecurity.commands.senddb.RSCmdSendDBRmt;
import com.valnofen.lyt.radiosecurity.commands.senddb.RSCmdSendDBSir;

public class RadioSecurityCommands {
	
	private static RadioSecurityCommands instance = null;
	
	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static RadioSecurityCommands getInstance() {
		if (instance == null) {
			instance = new RadioSecurityCommands();
		}
		return instance;
	}
	
	/**
	 * These constants are the keys for getRadioCommandParam. Each one has a case there, so a new
	 * constant also needs a matching case, or the method returns null for it.
	 */
	public enum RSCommands
	{
		RS_SOFT_RESET,
		RS_GET_FREQUENCIES,
		RS_GET_FW_VERSION,
		RS_KEEPALIVE,
		RS_CHECK_DB_PIR,
		RS_CHECK_DB_SIR,
		RS_CHECK_DB_RMT,
		RS_SEND_DB_PIR,
		RS_SEND_DB_SIR,
		RS_SEND_DB_RMT,
		RS_ERASE_DB_PIR,
		RS_ADD_PIR,
		RS_ERASE_DB_RMT,
		RS_ADD_RMT,
		RS_ERASE_DB_SIR,
		RS_ADD_SIR,
		RS_STOP_ADDING,
		RS_SET_FREQUENCIES,
		RS_SIREN_CMD,
		RS_SEND_MTV_PROG
		
	}
	
	/**
	 * Each case asks the matching command singleton for its parameters, so the values come from
	 * that class and not from here. All twenty constants are handled. A null ecmd makes the switch
	 * throw NullPointerException rather than return null.
	 */
	public RadioCommandParam getRadioCommandParam(RSCommands ecmd) {
		RadioCommandParam rVal = null;
		switch (ecmd) {
		case RS_SOFT_RESET:
			rVal = RSCmdResetSoftware.getInstance().getCommandParams();
			break;
		case RS_GET_FREQUENCIES:
			rVal = RSCmdReadFrequencies.getInstance().getCommandParams();
			break;
		case RS_GET_FW_VERSION:
			rVal = RSCmdGetVersion.getInstance().getCommandParams();
			break;
		case RS_KEEPALIVE:
			rVal = RSCmdKeepAlive.getInstance().getCommandParams();
			break;
		case RS_CHECK_DB_PIR:
			rVal = RSCmdCheckDBPir.getInstance().getCommandParams();
			break;
		case RS_CHECK_DB_SIR:
			rVal = RSCmdCheckDBSir.getInstance().getCommandParams();
			break;
		case RS_CHECK_DB_RMT:
			rVal = RSCmdCheckDBRmt.getInstance().getCommandParams();
			break;
		case RS_SEND_DB_PIR:
			rVal = RSCmdSendDBPir.getInstance().getCommandParams();
			break;
		case RS_SEND_DB_SIR:
			rVal = RSCmdSendDBSir.getInstance().getCommandParams();
			break;
		case RS_SEND_DB_RMT:
			rVal = RSCmdSendDBRmt.getInstance().getCommandParams();
			break;
		case RS_ERASE_DB_PIR:
			rVal = RSCmdEraseDBPir.getInstance().getCommandParams();
			break;
		case RS_ADD_PIR:
			rVal = RSCmdAddDevicePir.getInstance().getCommandParams();
			break;
		case RS_ERASE_DB_RMT:
			rVal = RSCmdEraseDBRmt.getInstance().getCommandParams();
			break;
		case RS_ADD_RMT:
			rVal = RSCmdAddDeviceRmt.getInstance().getCommandParams();
			break;
		case RS_ERASE_DB_SIR:
			rVal = RSCmdEraseDBSir.getInstance().getCommandParams();
			break;
		case RS_ADD_SIR:
			rVal = RSCmdAddDeviceSir.getInstance().getCommandParams();
			break;
		case RS_STOP_ADDING:
			rVal = RSCmdStopLearning.getInstance().getCommandParams();
			break;
		case RS_SET_FREQUENCIES:
			rVal = RSCmdWriteFrequencies.getInstance().getCommandParams();
			break;
		case RS_SIREN_CMD:
			rVal = RSCmdSirenCmd.getInstance().getCommandParams();
			break;
		case RS_SEND_MTV_PROG:
			rVal = RSCmdSendMtvProg.getInstance().getCommandParams();
			break;
		}
		return rVal;
	}
	
	/**
	 * Holds the values a sender needs for one command exchange: how long to wait, how many times
	 * to retry, the bytes to send, and who handles the reply. The fields are set only in the
	 * constructor.
	 */
	public static class RadioCommandParam
	{
		int timeout_ms;
		int nretry;
		byte[] cmdFrame;
		IncomingFrameListener listener;
		CommandInterface cmdinterface;
		public RadioCommandParam(int tout, int retry,
				byte[] cmd, IncomingFrameListener l, CommandInterface c) {
			this.timeout_ms = tout;
			this.nretry = retry;
			this.cmdFrame = cmd;
			this.listener = l;
			this.cmdinterface = c;
		}
		public int getTimeout_ms() {
			return timeout_ms;
		}
		public int getNretry() {
			return nretry;
		}
		/**
		 * Returns the stored array itself, so a caller that writes into it changes this
		 * parameter's frame.
		 */
		public byte[] getCmdFrame() {
			return cmdFrame;
		}
		public IncomingFrameListener getListener() {
			return listener;
		}
		public CommandInterface getCmdinterface() {
			return cmdinterface;
		}
		
	}
	
}
