/*
 * Coordinates adding and removing Radio Security devices for one client session at a time through
 * a single shared instance. A start call succeeds only from IDLE. It records the caller's session
 * id as a static lock, starts the matching RadioSecurityController operation and sets the
 * fine-grained phase. Status bytes from the frame handler arrive through onAdding and move that
 * phase forward. getCurrentState reports both states as JSON, and a finished or failed phase is
 * reported once and then reset to IDLE. A stop call, or expiry of the owning session, returns both
 * states to IDLE and clears the lock.
 */
package com.valnofen.lyt.protocol.commands.learningcontrol;

import android.util.Log;

import com.bralerex.devicemanager.LocalDevice;
import com.valnofen.local.device.IRemoteDevice;
import com.valnofen.lyt.limits.limits;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.radiosecurity.RadioSecurityController;
import com.valnofen.lyt.radiosecurity.devices.DeviceLearningFrameHandler;
import com.valnofen.lyt.radiosecurity.devices.RSDeviceRemoteController;
import com.valnofen.lyt.utilities.LYT_Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RsLearningControl implements DeviceLearningFrameHandler.OnRsDeviceManagerListener, LytProtocol.LytSessionEvents {

	/**
	 * The fine-grained phase of an add or remove operation; its string is what getCurrentState
	 * reports under RS_STATE_MACHINE_TAG.
	 */
	public enum ERsStateMachine {
		IDLE("idle"),
		STARTING("starting"),
		// adding
		READY("ready"),
		NODE_FOUND("node_found"),
		ADDING_SLAVE("adding_slave"),
		ADDING_CONTROLLER("adding_controller"),
		PROTOCOL_DONE("protocol_done"),
		STATUS_DONE("status_done"),
		STATUS_FAILED("status_failed"),
		// removing
		STARTING_REMOVE("starting_remove"),
		READY_REMOVE("ready_remove"),
		NODE_FOUND_REMOVE("node_found_remove"),
		NODE_STATUS_REMOVE("node_status_remove"),
		NODE_STATUS_CONTROLLER_REMOVE("node_status_controller_remove"),
		NODE_STATUS_DONE_REMOVE("node_status_done_remove"),
		NODE_STATUS_FAILED_REMOVE("node_status_failed_remove");

		String str;

		// Constructor.
		ERsStateMachine(String str) {
			this.str = str;
		}

		String getString() {
			return new String(str);
		}

		/**
		 * Linear scan that returns the first constant whose string matches exactly, or null when
		 * none does; a null argument makes compareTo throw NullPointerException.
		 */
		static ERsStateMachine fromString(String str) {
			ERsStateMachine rVal = null;
			for (ERsStateMachine e : ERsStateMachine.values()) {
				if (e.str.compareTo(str) == 0) {
					rVal = e;
					break;
				}
			}
			return rVal;
		}
	}

	/**
	 * The coarse operation state, reported under RS_CHANNEL_STATE_TAG; the owner variants' strings
	 * equal the base string plus the owner suffix, e.g. "learning" + "_owner" gives
	 * "learning_owner".
	 */
	public enum ERsLearningControlState {
		IDLE("idle"),
		ADDING("learning"),
		REMOVING("removing"),
		ADDING_OWNER("learning_owner"),
		REMOVING_OWNER("removing_owner");

		String str;

		// Constructor.
		ERsLearningControlState(String str) {
			this.str = str;
		}

		String getString() {
			return new String(str);
		}

		static ERsLearningControlState fromString(String str) {
			ERsLearningControlState rVal = null;
			for (ERsLearningControlState e : ERsLearningControlState.values()) {
				if (e.str.compareTo(str) == 0) {
					rVal = e;
					break;
				}
			}
			return rVal;
		}
	}

	private RSDeviceRemoteController mLocalDevice;
	
	// Session lock
	private static String lockOwner = null;
	// Local variables
	ERsLearningControlState controlState = ERsLearningControlState.IDLE;
	/**
	 * Holds STATUS_DONE, STATUS_FAILED, NODE_STATUS_DONE_REMOVE or NODE_STATUS_FAILED_REMOVE only
	 * until the next getCurrentState call, which resets it to IDLE.
	 */
	ERsStateMachine rsState = ERsStateMachine.IDLE;
	ERsStateMachine esState;
	/**
	 * Reset to null by every onAdding call; a null value is written as a null entry in the learnt
	 * or removed report.
	 */
	private LYT_EntitySuperObj lastLearntDeviceInfo = null;
	// JSON labels
	public static final String RS_MODULE_TAG = "RS_MODULE";
	public static final String RS_CHANNEL_STATE_TAG = "RS_CHANNEL_STATE";
	public static final String RS_STATE_MACHINE_TAG = "RS_STATE_MACHINE";
	public static final String RS_DEVICE_LEARNT_TAG = "RS_LEARNT";
	public static final String RS_DEVICE_REMOVED_TAG = "RS_REMOVED";

	/**
	 * Appended to the control state string only in the report sent to the session that holds the
	 * lock.
	 */
	private static final String controlStateOwnerString = "_owner";

	private limits lim = limits.getInstance();
	private LYT_Log log;
	private static RsLearningControl istance = null;

	public ERsLearningControlState getControlState() {
		return controlState;
	}

	/**
	 * Registering here is what makes sessionExpired reach this instance, so the lock can be
	 * released when its owner's session ends.
	 */
	private RsLearningControl() {
		LytProtocol.registerForSessionEvents(this);
		log = new LYT_Log(ZWaveLearningControl.class);
	}

	public static RsLearningControl getInstance() {
		if (istance == null) {
			istance = new RsLearningControl();
		}
		return istance;
	}

	/**
	 * Only the expiry of the session stored in lockOwner matters; a null label or no lock at all
	 * leaves the running operation untouched.
	 */
	public synchronized void sessionExpired(String clientLabel) {
		if (clientLabel == null
				|| lockOwner == null
				|| clientLabel.compareTo(lockOwner) != 0) {
			// The session expired is not the one who asked to start the learning,
			// then ignore it
			return;
		}

		// If we are here the learning must be stopped
		stopLearning();
		// Clears the lock even when no add or remove was running, because the no-arg stopLearning
		// releases it only in ADDING or REMOVING.
		lockOwner = null;
	}

	// Return the current state of the Radio Security learning (intended as a subfunction of the standard device JSON)
	public synchronized JSONObject getCurrentState(LytProtocol p, LytProtocol.EProtocolVersion version) {
		JSONObject jRsStatus;
		JSONObject jRsModule = null;

		jRsStatus = new JSONObject();
		jRsModule = new JSONObject();
		try {
			// The owning session sees the suffixed state, e.g. "learning_owner" while ADDING, and
			// every other session sees plain "learning"; when idle, all sessions see "idle".
			if (p.checkSessionId(lockOwner) == true && controlState != ERsLearningControlState.IDLE) {
				jRsStatus.put(RS_CHANNEL_STATE_TAG, controlState.getString() + controlStateOwnerString);
			}
			else {
				jRsStatus.put(RS_CHANNEL_STATE_TAG, controlState.getString());
			}
			jRsStatus.put(RS_STATE_MACHINE_TAG, rsState.getString());
			
			// Terminal phases are consumed by this read: the first poll after success gets the
			// device entry, and later polls see IDLE; controlState is not changed here.
			if (rsState == ERsStateMachine.STATUS_DONE) {
				// The adding went right
				jRsStatus.put(RS_DEVICE_LEARNT_TAG, lastLearntDeviceInfo != null ? lastLearntDeviceInfo.ToJsonObjRetroCompatibilityVersion(version) : null);
				// Prepare for the next learning
				rsState = ERsStateMachine.IDLE;
			}
			else if (rsState == ERsStateMachine.NODE_STATUS_DONE_REMOVE) {
				// The removing went right
				jRsStatus.put(RS_DEVICE_REMOVED_TAG, lastLearntDeviceInfo != null ? lastLearntDeviceInfo.ToJsonObjRetroCompatibilityVersion(version) : null);
				// Prepare for the next removing
				rsState = ERsStateMachine.IDLE;
			}
			else if (rsState == ERsStateMachine.NODE_STATUS_FAILED_REMOVE) {
				// Prepare for the next removing
				rsState = ERsStateMachine.IDLE;
			}
			else if (rsState == ERsStateMachine.STATUS_FAILED) {
				// Prepare for the next operation (add or remove)
				rsState = ERsStateMachine.IDLE;
			}

			jRsModule.put(RS_MODULE_TAG, jRsStatus);
		} catch (JSONException e) {
			// Any JSON failure makes the whole module report null rather than a partial object.
			jRsModule = null;
		}

		Log.d("DEXxXED", jRsModule != null ? jRsModule.toString() : "null");
		return jRsModule;
	}

	/**
	 * Returns false without side effects while any add or remove is active; otherwise the caller
	 * becomes lock owner, and isRemote picks addRmt over addPir, both called with false.
	 */
	public synchronized boolean startLearning(LytProtocol p, boolean isRemote) {
		boolean bRet = false;

		if (controlState == ERsLearningControlState.IDLE) {
			// Start the learning
			controlState = ERsLearningControlState.ADDING;
			lockOwner = p.getSessionId();
			// Start adding a remote control or a PIR device
			if (isRemote) {
				RadioSecurityController.getInstance().addRmt(false);
			} else {
				RadioSecurityController.getInstance().addPir(false);
			}
			// Done
			rsState = ERsStateMachine.READY;
			bRet = true;
		}

		return bRet;
	}
	
	/**
	 * Removal goes through addRmt(true) whatever the device type, and the phase starts at
	 * STARTING_REMOVE rather than READY.
	 */
	public synchronized boolean startRemoving(LytProtocol p) {
		boolean bRet = false;

		if(controlState == ERsLearningControlState.IDLE) {
			// Start the removing
			controlState = ERsLearningControlState.REMOVING;
			lockOwner = p.getSessionId();
			RadioSecurityController.getInstance().addRmt(true);
			// Done
			rsState = ERsStateMachine.STARTING_REMOVE;
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Only the lock owner may stop; it returns false for other sessions and when the state is not
	 * ADDING or REMOVING. Stopping an add also calls stopAddZBDevice on LocalDevice, which
	 * stopping a removal does not.
	 */
	public synchronized boolean stopLearning(LytProtocol p) {
		boolean bRet = false;

		if (p.checkSessionId(lockOwner) == true) {
			if (controlState == ERsLearningControlState.ADDING || controlState == ERsLearningControlState.REMOVING) {

				if (controlState == ERsLearningControlState.ADDING) {
					RadioSecurityController.getInstance().stopAdd();
					LocalDevice.getInstance().stopAddZBDevice();
					rsState = ERsStateMachine.IDLE;
					controlState = ERsLearningControlState.IDLE;
					bRet = true;

					if (lockOwner != null) {
						lockOwner = null;
					}
				}
				else if (controlState == ERsLearningControlState.REMOVING) {
					RadioSecurityController.getInstance().stopAdd();
					rsState = ERsStateMachine.IDLE;
					controlState = ERsLearningControlState.IDLE;
					bRet = true;

					if (lockOwner != null) {
						lockOwner = null;
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Same teardown as the session-checked variant but without the owner check; sessionExpired
	 * uses it once it has matched the owner itself.
	 */
	public synchronized boolean stopLearning() {
		boolean bRet = false;

		if (controlState == ERsLearningControlState.ADDING || controlState == ERsLearningControlState.REMOVING) {
			if (controlState == ERsLearningControlState.ADDING) {
				RadioSecurityController.getInstance().stopAdd();
				LocalDevice.getInstance().stopAddZBDevice();
				rsState = ERsStateMachine.IDLE;
				controlState = ERsLearningControlState.IDLE;
				bRet = true;

				if (lockOwner != null) {
					lockOwner = null;
				}
			}
			else if (controlState == ERsLearningControlState.REMOVING) {
				RadioSecurityController.getInstance().stopAdd();
				rsState = ERsStateMachine.IDLE;
				controlState = ERsLearningControlState.IDLE;
				bRet = true;

				if (lockOwner != null) {
					lockOwner = null;
				}
			}
		}
		return bRet;
	}
	
	@Override
	public void deviceAdded(IRemoteDevice<?, ?> device) {
	}

	@Override
	public synchronized void onAdding(byte status) {
		lastLearntDeviceInfo = null;

		Log.d("DEXxXED", "status!" + status);
		switch (status) {
			case 0x01:
				rsState = ERsStateMachine.READY;
			break;

			case 0x02:
				rsState = ERsStateMachine.NODE_FOUND;
			break;

			case 0x03:
				rsState = ERsStateMachine.ADDING_SLAVE;
			break;

			case 0x04:
				// Success does not reset controlState, so it stays ADDING with the lock held, and
				// startLearning keeps returning false until a stop call or the owner's session
				// expiry.
				rsState = ERsStateMachine.STATUS_DONE;
			break;

			case 0x05:
				rsState = ERsStateMachine.PROTOCOL_DONE;
			break;

			// adding failed: release the lock
			case 0x07:
				rsState = ERsStateMachine.STATUS_FAILED;
				controlState = ERsLearningControlState.IDLE;
				if (lockOwner != null) {
					lockOwner = null;
				}
				break;

			default:
				break;
		}

	}

	@Override
	public void deviceRemoved(IRemoteDevice<?, ?> device) {
	}

	@Override
	public void onRemoving(byte status) {

	}

}
