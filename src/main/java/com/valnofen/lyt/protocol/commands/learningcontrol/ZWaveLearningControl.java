/*
 * Runs the pairing and removal of devices across Z-Wave, Zigbee, a radio-security receiver and
 * Bluetooth lamps and plants, behind one lazily created singleton. A protocol session calls
 * startLearning or startRemoving, which records the session in the static lockOwner and starts the
 * radios. Each radio's callback stores the new device in its own database and keeps it in
 * lastLearntDeviceInfo. The callback then sets zwaveState to a terminal value, returns
 * controlState to IDLE and clears the lock. Clients poll getCurrentState, which reports the result
 * once and then resets zwaveState to IDLE. A nested timer thread ends a Zigbee pairing that stalls
 * after step 7.
 */
package com.valnofen.lyt.protocol.commands.learningcontrol;

import android.util.Log;

import com.bralerex.devicemanager.LocalDevice;
import com.bralerex.devicemanager.LocalDeviceListener;
import com.bralerex.devicemanager.RemoteDevice;
import com.bralerex.devices.zb_devices.ZBManuDevice;
import com.bralerex.devices.zb_devices.ZB_RemoteDevice;
import com.bralerex.devices.zb_devices.ZbBitronhome90201021;
import com.bralerex.devices.zb_devices.ZbBitronhome90201021A;
import com.bralerex.devices.zb_devices.ZbBitronhome90201022;
import com.bralerex.devices.zb_devices.ZbBitronhome90201023;
import com.bralerex.devices.zb_devices.ZbBitronhome90201024;
import com.bralerex.devices.zb_devices.ZbBitronhome90201025;
import com.bralerex.devices.zb_devices.ZbBitronhome90201026;
import com.bralerex.devices.zb_devices.ZbBitronhome90201027;
import com.bralerex.devices.zb_devices.ZbBitronhome90201029;
import com.bralerex.devices.zb_devices.ZbLedeLamp;
import com.bralerex.devices.zb_devices.ZbMdPhilipsHue;
import com.bralerex.devices.zb_devices.ZbRicisung7AB9_plug;
import com.bralerex.devices.zb_devices.ZbYifangGasDetector;
import com.bralerex.devices.zb_devices.ZbYifangSH320;
import com.bralerex.devices.zb_devices.ZbYifangSH650;
import com.bralerex.devices.zb_devices.ZbYifangWaterSensor;
import com.bralerex.devices.zb_devices.ZbYifang_PIR_SH665;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugAddNode;
import com.valnofen.datadealer.zw.serialplugs.ZwSerialPlugRemoveNode;
import com.valnofen.local.device.IRemoteDevice;
import com.valnofen.local.device.zw.ZwLocalDevice;
import com.valnofen.local.device.zw.ZwRemoteDevice;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.event.database.Event_V2_Generator;
import com.valnofen.lyt.hue.HuePairingController;
import com.valnofen.lyt.idunique.UIDDBController;
import com.valnofen.lyt.iplant.IPlantController_v2;
import com.valnofen.lyt.iplant.database.IPlantDbController;
import com.valnofen.lyt.lede.LedeController;
import com.valnofen.lyt.lede.database.LedeDbController;
import com.valnofen.lyt.limits.limits;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_EventObj_V2;
import com.valnofen.lyt.objects.entities.LYT_RuleObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolSession;
import com.valnofen.lyt.radiosecurity.RadioSecurityController;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.radiosecurity.database.RSDatabaseSensor;
import com.valnofen.lyt.radiosecurity.devices.DeviceLearningFrameHandler;
import com.valnofen.lyt.rule.database.RuleDBController;
import com.valnofen.lyt.rule.database.database;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.LYT_Log;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lyt.zigbee.ReportCommandListener;
import com.valnofen.lyt.zigbee.ZigbeeAlarmListener;
import com.valnofen.lyt.zigbee.ZigbeeRemoteKeyListener;
import com.valnofen.lyt.zigbee.ZigbeeStatusListener;
import com.valnofen.lyt.zigbee.database.ZBdbController;
import com.valnofen.lyt.zwave.database.ZWdbController;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Z-Wave callbacks and most entry points are synchronized methods, and the lamp and plant
 * reports take the same monitor through a synchronized block, so state changes from different
 * radios are serialised on this instance.
 */
public class ZWaveLearningControl implements ZwLocalDevice.OnZwDeviceManagerListener,LytProtocol.LytSessionEvents,LocalDeviceListener,DeviceLearningFrameHandler.RSDevicePairingCallback,LedeController.LedeFound,IPlantController_v2.IPlantFound_v2{
	public static final String ZW_CHANNEL_STATE_TAG="ZW_CHANNEL_STATE";
	public static final String ZW_STATE_MACHINE_TAG="ZW_STATE_MACHINE";
	public static final String ZW_DEVICE_LEARNT_TAG="DEVICE_LEARNT";
	public static final String ZW_DEVICE_REMOVED_TAG="DEVICE_REMOVED";
	public static final String ZWAVE_MODULE_TAG="ZWAVE_MODULE";

	/**
	 * This suffix is appended to the plain channel-state text when the polling session holds the
	 * lock. For example, ADDING reported to its owner becomes "learning_owner".
	 */
	private static final String controlStateOwnerString="_owner";
	
	/**
	 * Selects which Bluetooth discoveries startLearning lets through. The lamp report accepts LEDE
	 * or ALLBLUETOOTH, the plant report accepts IPLANT or ALLBLUETOOTH, and NOBLUETOOTH is the
	 * value the constructor starts with.
	 */
	public enum EBluetoothType{
		IPLANT("iplant"),
		ATMOTUBE("atmotube"),
		LEDE("lede"),
		ALLBLUETOOTH("all"),
	    NOBLUETOOTH("NOBLUETOOTH");
		String str;
		EBluetoothType(String str)
		{this.str=str;}
		String getString()
		{return new String(this.str);}
		/**
		 * Does a case-sensitive exact match on the wire text with a linear scan. For example,
		 * "all" yields ALLBLUETOOTH, while "ALL", an unknown text or null all yield null.
		 */
		static public EBluetoothType fromString(String str) {
			EBluetoothType rVal = null;
			if(str!=null) {
				for (EBluetoothType e : EBluetoothType.values())
				{
					if (e.str.compareTo(str)==0)
					{
						rVal=e;
						break;
					}
				}
			}
			return rVal;
		}
	}
	/**
	 * The coarse session state. Its wire text goes into ZW_CHANNEL_STATE, and IDLE is the only
	 * state in which startLearning or startRemoving will begin a new session.
	 */
	public enum EZWaveLearningControlState{
		IDLE("idle"),
		ADDING("learning"),
		REMOVING("removing"),
		ADDING_OWNER("learning_owner"),
		REMOVING_OWNER("removing_owner");
		String str;
		EZWaveLearningControlState(String str)
		{this.str=str;}
		String getString()
		{return new String(this.str);}
		/**
		 * Uses the same exact, case-sensitive scan as the Bluetooth lookup and returns null when
		 * no text matches.
		 */
		static EZWaveLearningControlState fromString(String str)
		{
			EZWaveLearningControlState rVal = null;
			for (EZWaveLearningControlState e : EZWaveLearningControlState.values())
			{
				if (e.str.compareTo(str)==0)
				{
					rVal=e;
					break;
				}
			}
			return rVal;
		}
	};
	/**
	 * The detailed progress value reported as ZW_STATE_MACHINE. The add values are set from
	 * onAdding, from Zigbee step 7 and from the lamp and plant reports. The remove values are set
	 * from onRemoving and deviceRemoved.
	 */
	public enum EZwaveStateMachine{
		IDLE("idle"),
		STARTING("starting"),
		READY("ready"),
		NODE_FOUND("node_found"),
		ADDING_SLAVE("adding_slave"),
		ADDING_CONTROLLER("adding_controller"),
		PROTOCOL_DONE("protocol_done"),
		STATUS_DONE("status_done"),
		STATUS_FAILED("status_failed"),
		STARTING_REMOVE("starting_remove"),
		READY_REMOVE("ready_remove"),
		NODE_FOUND_REMOVE("node_found_remove"),
	    NODE_STATUS_REMOVE("node_status_remove"),
	    NODE_STATUS_CONTROLLER_REMOVE("node_status_controller_remove"),
	    NODE_STATUS_DONE_REMOVE("node_status_done_remove"),
	    NODE_STATUS_FAILED_REMOVE("node_status_failed_remove");
	
	    
		String str;
		EZwaveStateMachine(String str)
		{this.str=str;}
		String getString()
		{return new String(this.str);}
		static EZwaveStateMachine fromString(String str)
		{
			EZwaveStateMachine rVal = null;
			for (EZwaveStateMachine e : EZwaveStateMachine.values())
			{
				if (e.str.compareTo(str)==0)
				{
					rVal=e;
					break;
				}
			}
			return rVal;
		}
	
	};
	
	//istance controller
	private static ZWaveLearningControl istance=null;
	
	/**
	 * Holds the one result slot shared by every radio. It carries the device just added or removed
	 * and is read by getCurrentState when it reports STATUS_DONE or NODE_STATUS_DONE_REMOVE.
	 */
	private LYT_EntitySuperObj lastLearntDeviceInfo=null;
	//control state
	EZWaveLearningControlState controlState=EZWaveLearningControlState.IDLE;
	/**
	 * Terminal values (STATUS_DONE, STATUS_FAILED, NODE_STATUS_DONE_REMOVE,
	 * NODE_STATUS_FAILED_REMOVE) last only until the next getCurrentState call, which reports them
	 * and then resets this to IDLE.
	 */
	EZwaveStateMachine zwaveState = EZwaveStateMachine.IDLE;


	private ZwLocalDevice mLocalDevice;
	private limits lim;
	/**
	 * Holds the session id of whoever started the current add or remove. It is static, so it is
	 * shared by every reference to the singleton, and each path that ends a session sets it back
	 * to null.
	 */
	private static String lockOwner=null;
	private LYT_Log log;
	/**
	 * mBluetoothType is set only by startLearning and is then read by the lamp and plant reports
	 * to decide whether a discovery is accepted. mAllDevice overrides that filter when it is true.
	 */
	private EBluetoothType mBluetoothType;
	private boolean mAllDevice = false; 
	
	/**
	 * Registers this instance with five callback sources: the Z-Wave manager, radio-security
	 * pairing, protocol session events, the lamp discovery and the plant discovery. Those
	 * callbacks can arrive as soon as this constructor returns.
	 */
	private ZWaveLearningControl()
	{
		lastLearntDeviceInfo = null;
		mLocalDevice=ZwLocalDevice.getZwLocalDevice();
		mLocalDevice.registOnDeviceManagerListener(this);
		lim = limits.getInstance();
		RadioSecurityController.getInstance().registerPairingCallback(this);
		LytProtocolSession.getInstance().registerForSessionEvents(this);
		
		//added for lede
		LedeController.getInstance().registerForLedeFoundCallback(this);
		
		//added for iplants
		IPlantController_v2.getInstance().registerForIPlantFoundCallback(this);
		
		log=new LYT_Log(ZWaveLearningControl.class);
		
		// NOBLUETOOTH is the value in place before the first startLearning, so lamp and plant
		// reports are rejected until a session picks a Bluetooth type.
		mBluetoothType=EBluetoothType.NOBLUETOOTH;
		
		
	}
	public EZWaveLearningControlState getControlState()
	{return controlState;}
	/**
	 * Lazily creates the single instance under the class lock. The private stopLearning entry and
	 * the timer thread reach the controller through this method.
	 */
	public static synchronized ZWaveLearningControl getInstance()
	{
		if (istance==null) 
			istance=new ZWaveLearningControl(); 
		return istance;
	}
	
	/**
	 * Builds {ZWAVE_MODULE:{ZW_CHANNEL_STATE, ZW_STATE_MACHINE, and optionally DEVICE_LEARNT or
	 * DEVICE_REMOVED}} for one polling session. Reading the result also consumes it, so a second
	 * poll after STATUS_DONE sees "idle" with no device.
	 */
	public synchronized JSONObject getCurrentState(LytProtocol protocol,LytProtocol.EProtocolVersion version)
	{
		JSONObject jsonZwaveModule=null;
		JSONObject jsonZwaveStatus=new JSONObject();
		jsonZwaveModule = new JSONObject();
		try {
			// While an add is still waiting for a device, in READY or STARTING, every poll also
			// calls reloadThread on the StartLearningController.
			if((controlState==EZWaveLearningControlState.ADDING) && 
			   ((zwaveState==EZwaveStateMachine.READY)||
			   (zwaveState==EZwaveStateMachine.STARTING)))
			{
				StartLearningController.getIstance().reloadThread();
			}
			// Example: controlState is ADDING and the caller's session matches lockOwner, so the
			// text is "learning_owner"; any other session sees "learning". While IDLE, the text is
			// "idle" for everyone.
			if (protocol.checkSessionId(lockOwner) && (controlState!=EZWaveLearningControlState.IDLE))
				jsonZwaveStatus.put(ZW_CHANNEL_STATE_TAG,controlState.getString()+controlStateOwnerString);
			else
				jsonZwaveStatus.put(ZW_CHANNEL_STATE_TAG,controlState.getString());
			jsonZwaveStatus.put(ZW_STATE_MACHINE_TAG,zwaveState.getString());
			// The learnt or removed device is serialised in the format of the caller's protocol
			// version. With org.json, putting a null value removes the key, so no device tag
			// appears when lastLearntDeviceInfo is null.
			if (zwaveState==EZwaveStateMachine.STATUS_DONE)
			{
				jsonZwaveStatus.put(ZW_DEVICE_LEARNT_TAG,(lastLearntDeviceInfo!=null)?lastLearntDeviceInfo.ToJsonObjRetroCompatibilityVersion(version):null);
				zwaveState=EZwaveStateMachine.IDLE;
			}
			else if (zwaveState==EZwaveStateMachine.NODE_STATUS_DONE_REMOVE)
			{
				jsonZwaveStatus.put(ZW_DEVICE_REMOVED_TAG,(lastLearntDeviceInfo!=null)?lastLearntDeviceInfo.ToJsonObjRetroCompatibilityVersion(version):null);
				zwaveState=EZwaveStateMachine.IDLE;
			}
			else if (zwaveState==EZwaveStateMachine.NODE_STATUS_FAILED_REMOVE)
			{
				zwaveState=EZwaveStateMachine.IDLE;
			}
			else if (zwaveState==EZwaveStateMachine.STATUS_FAILED)
			{
				zwaveState=EZwaveStateMachine.IDLE;
			}

			jsonZwaveModule.put(ZWAVE_MODULE_TAG, jsonZwaveStatus);
			
		} catch (JSONException e) {
			// On a JSON error the caller gets null rather than a partial object. Any reset of
			// zwaveState made before the throw has already happened.
			jsonZwaveModule=null;
		}
		return jsonZwaveModule;
		
	}

	
	/**
	 * Returns true only when it opens a new add session. The device limit is checked first, so a
	 * full system reports STATUS_FAILED and broadcasts it even while another session is busy.
	 */
	public synchronized boolean startLearning(LytProtocol protocol,EBluetoothType type, boolean AllDevices)
	{
		boolean bRet=false;
		// canAddDevice refreshes the limit from the current Zigbee and Z-Wave database counts
		// before asking whether one more device fits.
		if (!canAddDevice())
		{
			log.print("error adding new ZW device in db!, reached max number of devices!");
			zwaveState=EZwaveStateMachine.STATUS_FAILED;
			PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_FAILED);
			return bRet;
		}
		
		// A busy controller, whether adding or removing, makes this return false and leaves the
		// lock, the radios and the Bluetooth filter unchanged.
		if (controlState==EZWaveLearningControlState.IDLE)
		{
			controlState=EZWaveLearningControlState.ADDING;
			
			PairingLocalMessagesController.getInstance().sendStartingPairingReceiveBroadcast();
			// The lock is taken here, so only this session gets the "_owner" suffix and may stop
			// the session through stopLearning(LytProtocol).
			lockOwner=protocol.getSessionId();
			mBluetoothType = type;
			mAllDevice = AllDevices;
			// The Z-Wave and Zigbee adds start only for a plain radio session or when all devices
			// are wanted. A Bluetooth-only session leaves those two radios idle but still arms
			// radio security below.
			if ( mBluetoothType == EBluetoothType.NOBLUETOOTH ||
					mAllDevice ) {
				mLocalDevice.startAddDevice();
				LocalDevice.getInstance().startAddZBDevice();
			}
			zwaveState=EZwaveStateMachine.READY;
			StartLearningController.getIstance();
			
			// Radio-security pairing is armed for every add session, whatever the Bluetooth type.
			// Its result arrives through RSSensorPaired.
			RadioSecurityController.getInstance().addPir(false);//adding RS device 
			if ( mBluetoothType != EBluetoothType.NOBLUETOOTH ||
				 !mAllDevice) {
				zwaveState=EZwaveStateMachine.READY;
			}
			
			
			bRet=true;
			
		}
		
		return bRet;
	}
	
	/**
	 * This public entry has no session check and ends the session as a normal stop through the
	 * private overload. It goes through getInstance, so it always acts on the singleton.
	 */
	public void stopLearning() {
		getInstance().stopLearning(false);
	}
	
	public EZwaveStateMachine getState() {
		return zwaveState;
	}
	
	/**
	 * Begins a Z-Wave removal for the calling session and returns false if any session is already
	 * active. Progress then comes through onRemoving and deviceRemoved, and no pairing broadcast
	 * is sent for removals.
	 */
	public synchronized boolean startRemoving(LytProtocol protocol)
	{
		boolean bRet=false;
		if (controlState==EZWaveLearningControlState.IDLE)
		{
			controlState=EZWaveLearningControlState.REMOVING;
			lockOwner=protocol.getSessionId();
			mLocalDevice.startRemoveDevice();
			zwaveState=EZwaveStateMachine.STARTING_REMOVE;
			bRet=true;
		}
		return bRet;
	}
	
	/**
	 * Lets only the session holding the lock end its own add or remove and returns whether
	 * anything was stopped. An add stop shuts down all three radios and broadcasts IDLE, while a
	 * remove stop sends no broadcast.
	 */
	public synchronized boolean stopLearning(LytProtocol protocol)
	{
		boolean bRet=false;
		// A caller whose session differs from lockOwner gets false, and the state is left
		// unchanged.
		if (protocol.checkSessionId(lockOwner))
		{
			if ((controlState==EZWaveLearningControlState.ADDING) ||
				(controlState==EZWaveLearningControlState.REMOVING))
			{
				if (controlState==EZWaveLearningControlState.ADDING)
				{
					mLocalDevice.stopAddDevice();
					LocalDevice.getInstance().stopAddZBDevice();
					RadioSecurityController.getInstance().stopAdd();
					zwaveState=EZwaveStateMachine.IDLE;
					PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.IDLE);
					controlState=EZWaveLearningControlState.IDLE;
					bRet=true;
					if (lockOwner!=null)
						lockOwner=null;
				}
				else if (controlState==EZWaveLearningControlState.REMOVING)
				{
					mLocalDevice.stopRemoveDevice();
					zwaveState=EZwaveStateMachine.IDLE;
					controlState=EZWaveLearningControlState.IDLE;
					bRet=true;
					if (lockOwner!=null)
						lockOwner=null;
					
				}
			}
		}
		return bRet;
	}
	/**
	 * Shared stop used by the public no-argument stop, by session expiry and by the pairing timer.
	 * With error true, an add ends in STATUS_FAILED and the failure is broadcast; a remove always
	 * returns to IDLE.
	 */
	private synchronized boolean stopLearning(boolean error)
	{
		boolean bRet=false;
		if ((controlState==EZWaveLearningControlState.ADDING) ||
			(controlState==EZWaveLearningControlState.REMOVING))
		{
			if (controlState==EZWaveLearningControlState.ADDING)
			{
				mLocalDevice.stopAddDevice();
				LocalDevice.getInstance().stopAddZBDevice();
				RadioSecurityController.getInstance().stopAdd();
				// The timer passes true, so a pairing that runs out of time shows STATUS_FAILED on
				// the next poll instead of a plain idle state.
				zwaveState=error?EZwaveStateMachine.STATUS_FAILED:EZwaveStateMachine.IDLE;
				if(error)
					PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_FAILED);
				else
					PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.IDLE);
				controlState=EZWaveLearningControlState.IDLE;
				bRet=true;
				if (lockOwner!=null)
					lockOwner=null;
			}
			else if (controlState==EZWaveLearningControlState.REMOVING)
			{
				mLocalDevice.stopRemoveDevice();
				zwaveState=EZwaveStateMachine.IDLE;
				controlState=EZWaveLearningControlState.IDLE;
				bRet=true;
				if (lockOwner!=null)
					lockOwner=null;
			}
		}
		return bRet;
	}

	/**
	 * Handles a node that finished Z-Wave inclusion. It stops the Zigbee and radio-security adds,
	 * stores the node and reports STATUS_DONE or STATUS_FAILED, then releases the lock and returns
	 * controlState to IDLE on every outcome.
	 */
	@Override
	public synchronized void deviceAdded(IRemoteDevice<?, ?> dev) {
		MyLog.d("zigbee", "zigbee module sends deviceAdded");

		// The Zigbee and radio-security adds are stopped first, so no second device from another
		// radio can claim the same session.
		LocalDevice.getInstance().stopAddZBDevice();
		RadioSecurityController.getInstance().stopAdd();
		LYT_ZWDeviceObj dev_obj=null;
		ZWdbController controller = ZWdbController.getInstance();
		ZwRemoteDevice targetDev = (ZwRemoteDevice)dev;
		Integer zwaveDeviceID = targetDev.getDeviceId();
		// The specific type code chooses the automatic rule below and is compared against a stored
		// record when the insert fails.
		int devType = targetDev.getDeviceInfo().getSpecificType();
		// A false result with a stored device of the same id and type code counts as a
		// re-inclusion. In that case the stored device is reported with STATUS_DONE; only a
		// missing record or a type mismatch is reported as STATUS_FAILED.
		if (controller.addNewZwaveDeviceToDB(zwaveDeviceID,devType)) {

			dev_obj=controller.getZwDevInDb(zwaveDeviceID);
			// Only device types in the application's automatic-device map get a generated rule and
			// an ADDING_DEVICE event. Other types are stored with neither.
			if(LytApplication.getAutomaticDevices().containsKey(devType)){
        		LYT_RuleObj.automaticRule(LytApplication.getAppContext(), dev_obj, LytApplication.getAutomaticDevices().get(devType)); 
        		
        		Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZWAVE, dev_obj, LYT_EventObj_V2.TipoEvento.ADDING_DEVICE);

            }
			// The record is read again after rule creation and stamped with its unique id under
			// kind 1, the same kind passed to LYT_Utilities.deviceRemoved for Z-Wave nodes.
			lastLearntDeviceInfo = controller.getZwDevInDb(zwaveDeviceID);
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId(zwaveDeviceID,1).mUID);
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_DONE);
		} else {
			
			LYT_ZWDeviceObj old_dev=controller.getZwDevInDb(zwaveDeviceID);
			// a device already stored with the same id and type is not an error
			if (old_dev==null || devType!=old_dev.getLYTDeviceType().type_code)
			{
				Log.d("ZWAVE_DEBUG", "real error");
				log.print("error adding new ZW device in db!");
				zwaveState=EZwaveStateMachine.STATUS_FAILED;
				PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_FAILED);
			}
			else
			{
				lastLearntDeviceInfo = old_dev;
				zwaveState=EZwaveStateMachine.STATUS_DONE;
				PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_DONE);
			}
			
		}
		// The lock is released and controlState returns to IDLE whether the insert succeeded,
		// failed or matched an existing device.
		if (lockOwner!=null)
			lockOwner=null;
		controlState=EZWaveLearningControlState.IDLE;
		
	}
	/**
	 * Handles a node that left the Z-Wave network. It removes the stored record and the automatic
	 * rules that point at it, then always ends in NODE_STATUS_DONE_REMOVE with the lock released.
	 */
	@Override
	public synchronized void deviceRemoved(IRemoteDevice<?, ?> dev) {
		LocalDevice.getInstance().stopRemoveZBDevice();
		LYT_ZWDeviceObj zwaveobj=null;
		ZWdbController controller = ZWdbController.getInstance();
		ZwRemoteDevice targetDev = (ZwRemoteDevice)dev;
		Integer zwaveDeviceID = targetDev.getDeviceId();
		targetDev.getDeviceInfo().getSpecificType();
		
		zwaveobj = controller.getZwDevInDb(zwaveDeviceID);
		
		// A node with no stored record skips all cleanup and leaves lastLearntDeviceInfo as it
		// was, which after a LEARN_READY status is null.
		if (zwaveobj!=null) {
			lastLearntDeviceInfo = zwaveobj;
    		if (controller.removeZwaveDeviceFromDB(zwaveDeviceID)) {
    			RuleDBController ruledb = RuleDBController.getInstance();
    			ArrayList <LYT_RuleObj> ar = ruledb.getAutomaticRules();
    			
    			// Scans every automatic rule and deletes those whose first condition device is
    			// this node. One REMOVING_DEVICE event is generated per deleted rule, so a node
    			// with no such rule produces no event.
    			for (int i = 0 ; i<ar.size(); i++){
    				if(ar.get(i).getIfDevice(0).getId() == zwaveDeviceID){
    					database.getInstance().deleteRule(ar.get(i).getID());
    					Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZWAVE, zwaveobj, LYT_EventObj_V2.TipoEvento.REMOVING_DEVICE);
    				}
    			}
    			// The removal is passed on with kind 1, matching the kind used for Z-Wave unique
    			// ids in deviceAdded.
    			LYT_Utilities.deviceRemoved(zwaveDeviceID,1);
    		} else{
    			lastLearntDeviceInfo = null;
    			log.print("error removing ZW device in db!");
    		}

		}
		if (lockOwner!=null)
			lockOwner=null;
		controlState=EZWaveLearningControlState.IDLE;
		// The remove is reported as done even when the database removal failed. In that case the
		// report carries no device because lastLearntDeviceInfo was cleared just above.
		zwaveState=EZwaveStateMachine.NODE_STATUS_DONE_REMOVE;
	}

	/**
	 * Maps each inclusion status from the Z-Wave add procedure onto zwaveState. Only the FAILED
	 * status ends the session, and a status not listed leaves zwaveState as it was.
	 */
	@Override
	public synchronized void onAdding(byte status) {
		// Every add status clears the previous result, so a STATUS_DONE that was never polled is
		// lost once a new inclusion reports progress.
		lastLearntDeviceInfo = null;
		// status codes reported by the z-wave add procedure
		switch(status)
		{   
			case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_ADDING_CONTROLLER:{
	    		zwaveState=EZwaveStateMachine.ADDING_CONTROLLER;
				break;
	    	}
			case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_PROTOCOL_DONE: {				
				zwaveState=EZwaveStateMachine.PROTOCOL_DONE;
	    		break;
			}
	    	case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_ADDING_SLAVE: {	    		
	    		zwaveState=EZwaveStateMachine.ADDING_SLAVE;
	    		break;
	    	}
	    	case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_NODE_FOUND:{
	    		zwaveState=EZwaveStateMachine.NODE_FOUND;
	    		break;
			}
	    	// A failed inclusion is broadcast and releases the lock here. deviceAdded will not run
	    	// for it, so this is the only place this session ends.
	    	case ZwSerialPlugAddNode.AddNodeCommand.ADD_NODE_STATUS_FAILED:{
	    		zwaveState=EZwaveStateMachine.STATUS_FAILED;
		    	PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_FAILED);
	    		controlState=EZWaveLearningControlState.IDLE;
	    		if (lockOwner!=null)
					lockOwner=null;
	    		break;
	    	}
	    }

	}

	/**
	 * Maps each exclusion status onto zwaveState. DONE and FAILED end the session and release the
	 * lock; other statuses only advance the reported progress.
	 */
	@Override
	public synchronized void onRemoving(byte status) {
		// status codes reported by the z-wave remove procedure
		switch(status)
	    {
            case ZwSerialPlugRemoveNode.RemoveNodeCommand.REMOVE_NODE_STATUS_LEARN_READY:{
            	lastLearntDeviceInfo=null;
            	zwaveState=EZwaveStateMachine.READY_REMOVE;
            	break;
            }
	    	case ZwSerialPlugRemoveNode.RemoveNodeCommand.REMOVE_NODE_STATUS_NODE_FOUND:{
	    		zwaveState=EZwaveStateMachine.NODE_FOUND_REMOVE;
	    		break;
			}
	    	case ZwSerialPlugRemoveNode.RemoveNodeCommand.REMOVE_NODE_STATUS_REMOVING_SLAVE:{
	    		zwaveState=EZwaveStateMachine.NODE_STATUS_REMOVE;
	    		break;
			}
	    	case ZwSerialPlugRemoveNode.RemoveNodeCommand.REMOVE_NODE_STATUS_REMOVING_CONTROLLER:{
	    		zwaveState=EZwaveStateMachine.NODE_STATUS_CONTROLLER_REMOVE;
	    		break;
			}
	    	// Both this status and deviceRemoved set NODE_STATUS_DONE_REMOVE, so the state is the
	    	// same whichever of them arrives first.
	    	case ZwSerialPlugRemoveNode.RemoveNodeCommand.REMOVE_NODE_STATUS_DONE:{
	    		zwaveState=EZwaveStateMachine.NODE_STATUS_DONE_REMOVE;
	    		controlState=EZWaveLearningControlState.IDLE;
	    		if (lockOwner!=null)
					lockOwner=null;
	    		break;
			}
	    	case ZwSerialPlugRemoveNode.RemoveNodeCommand.REMOVE_NODE_STATUS_FAILED:{
	    		zwaveState=EZwaveStateMachine.NODE_STATUS_FAILED_REMOVE;
	    		controlState=EZWaveLearningControlState.IDLE;
	    		if (lockOwner!=null)
					lockOwner=null;
	    		break;
			}
	    }
		
	}

	@Override
	public synchronized void onDeviceStatusChanged(ZwRemoteDevice device) {
		
	}

	/**
	 * Only the expiry of the session that holds the lock stops the active add or remove, and it is
	 * treated as a normal stop rather than a failure. Expiries of other sessions are ignored.
	 */
	@Override
	public synchronized void sessionExpired(String sessionId) {
		if ((sessionId!=null) && (lockOwner!=null) && (sessionId.compareTo(lockOwner)==0))
		{
			stopLearning(false);
			lockOwner=null;
		}
		
	}
	@Override
	public void onDeviceReceivedManuInfo(ZwRemoteDevice device) {
		
	}
	/**
	 * The connection and disconnection callbacks from the Zigbee module only write a log line and
	 * change no state.
	 */
	@Override
	public void startDisconnect() {
		MyLog.d("zigbee", "zigbee module sends startDisconnect");
	}
	@Override
	public void startConnect() {
		MyLog.d("zigbee", "zigbee module sends startconnect");
	}
	@Override
	public void removingDevice(int step) {
		MyLog.d("zigbee", "zigbee module sends removingDevice step " + step);
	}
	@Override
	public void onLocalDeviceConnected(int localDeviceType, boolean isSucceed) {
		MyLog.d("zigbee", "zigbee module sends onLocalDeviceConnected");
	}
	@Override
	public void onError() {
		MyLog.d("zigbee", "zigbee module sends onError");
	}

	/**
	 * Handles a Zigbee device that completed joining. It picks the branch matching the
	 * manufacturer object's class, sends that device its first commands, stores it and records the
	 * result. The instanceof chain is tried top to bottom, and the first matching class wins.
	 */
	@Override
	public void deviceAdded(RemoteDevice rdevice) {
		// The Z-Wave and radio-security adds are stopped before the type is known, so even an
		// unrecognised Zigbee device closes those two radios.
		mLocalDevice.stopAddDevice();
		RadioSecurityController.getInstance().stopAdd();
		ZB_RemoteDevice device = (ZB_RemoteDevice)rdevice;
		ZBManuDevice mDev = device.getZBManuDevice();
		// Stays true when a known type was stored, which triggers the shared broadcast, Zigbee
		// stop and timeout stop at the end. An unknown type sets it false and leaves pairing and
		// the timeout running.
		boolean stop_zigbee_adding=true;
		if(mDev instanceof ZbMdPhilipsHue) {
	    	ZbMdPhilipsHue hue = (ZbMdPhilipsHue) mDev;			

	    	// Registers the status listener before any command, so the replies to setColor and
	    	// requestCurrentState reach ZigbeeStatusListener.
	    	hue.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			hue.setColor(255, 255, 0);	
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			// The returned id is cast to int for every later lookup. On -1 the procedure ends as a
			// failure.
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.LED_LIGHT_BULBS.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
			ZBdbController.getInstance().setColor((int)zigbeeid, new int[]{255,255,0});
			
			hue.getGenOnOffControl().requestCurrentState();
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
			// This branch alone also notifies HuePairingController with the new id after the state
			// is set to STATUS_DONE.
			HuePairingController.getInstance().huePaired(zigbeeid);
			
		}
		else if( mDev instanceof ZbLedeLamp ) {

	    	ZbLedeLamp lede = (ZbLedeLamp) mDev;			

	    	lede.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	lede.registZBRemoteDeviceListener(ReportCommandListener.getInstance());
	    	lede.setColor(255, 255, 0);
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.LED_LIGHT_BULBS.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
			ZBdbController.getInstance().setColor((int)zigbeeid, new int[]{255,255,0});
			lede.getGenOnOffControl().requestCurrentState();
			// The stored colour stays {255,255,0} while the lamp itself is switched to 255,0,0
			// after its current on/off state is requested.
			lede.setColor(255, 0, 0);
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbYifangSH320) {
	    	
	    	ZbYifangSH320 yfplug = (ZbYifangSH320) mDev;			
	    	
	    	yfplug.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			// The plug is toggled before it is stored, and its state is read back only after a
			// successful insert.
			yfplug.getGenOnOffControl().toggle();	
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YFPLUG.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
			yfplug.getGenOnOffControl().requestCurrentState();		
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		} 
		else if(mDev instanceof ZbRicisung7AB9_plug) {
	    	
			ZbRicisung7AB9_plug rcplug = (ZbRicisung7AB9_plug) mDev;			
	    	
			rcplug.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			rcplug.getGenOnOffControl().toggle();	
			
			// Besides the toggle, this plug gets setIntervalTime(30, 1) before it is stored under
			// the same YFPLUG type code as the previous branch.
			rcplug.setIntervalTime(30, 1); 
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YFPLUG.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
			rcplug.getGenOnOffControl().requestCurrentState();		
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		} 
		else if( mDev instanceof ZbYifangGasDetector ) {

	    	ZbYifangGasDetector yifang_air_quality = (ZbYifangGasDetector) mDev;			
	    	
	    	yifang_air_quality.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YIFANG_AIR_QUALITY.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
			// The four sensor readings are requested only after the device has an id, so their
			// replies can be matched to the stored record.
			yifang_air_quality.getYiFangGasDetectorControl().getTemperature();
			yifang_air_quality.getYiFangGasDetectorControl().getHumi();
			yifang_air_quality.getYiFangGasDetectorControl().getCO2();
			yifang_air_quality.getYiFangGasDetectorControl().getVOC();
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbBitronhome90201027) {
	    	
	    	ZbBitronhome90201027 urmetTempHumidity = (ZbBitronhome90201027) mDev;			
	    	
	    	urmetTempHumidity.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address, ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_TEMP_HUM_902010_27.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
	
			// Humidity and temperature are requested only once the device is stored.
			urmetTempHumidity.requestHumidity();
			urmetTempHumidity.requestTemperature();
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbBitronhome90201025) {
	    	
	    	ZbBitronhome90201025 bhplug = (ZbBitronhome90201025) mDev;			
	    	
	    	bhplug.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	bhplug.getGenOnOffControl().toggle();
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_PLUG_902010_25.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
	
			bhplug.getGenOnOffControl().requestCurrentState();
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbBitronhome90201026) {
	    	
	    	ZbBitronhome90201026 bhdimmer = (ZbBitronhome90201026) mDev;			
	    	
	    	bhdimmer.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	bhdimmer.getGenOnOffControl().toggle();
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_DIMMER_902010_26.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
	
			bhdimmer.getGenOnOffControl().requestCurrentState();
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbBitronhome90201022) {
	    	
	    	ZbBitronhome90201022 bhpir = (ZbBitronhome90201022) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhpir.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	// The interval write and read-back are each followed by a 100 ms sleep on the callback
	    	// thread, so this branch delays the database insert by at least 200 ms. An interrupt
	    	// during either sleep is ignored.
	    	bhpir.setIntervalTime(30);
	    	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				
			}
	    	bhpir.getIntervalTime();
	    	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				
			}
			
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_PIR_902010_22.type_code,ieee);
			if (zigbeeid!=-1) {
				// The alarm listener is created per stored id, so it can be attached only after
				// the insert returns a valid id.
				bhpir.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbBitronhome90201024) {
	    	
	    	ZbBitronhome90201024 bhsmoke = (ZbBitronhome90201024) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhsmoke.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_SMOKE_902010_24.type_code,ieee);
			if (zigbeeid!=-1) {
				bhsmoke.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbBitronhome90201029) {
	    	
	    	ZbBitronhome90201029 bhsiren = (ZbBitronhome90201029) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhsiren.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_SIREN_902010_29.type_code,ieee);
			if (zigbeeid!=-1) {
				bhsiren.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbBitronhome90201023) {
	    	
	    	ZbBitronhome90201023 bhremote = (ZbBitronhome90201023) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhremote.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			
			// Uses the insert overload that also stores the JSON built from RemoteProg(4). Key
			// presses are wired to a per-id remote-key listener rather than to an alarm listener.
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_REMOTE_902010_23.type_code,new LYT_DomoticaDevObj.RemoteProg(4).toJson(),ieee);
			if (zigbeeid!=-1) {
				bhremote.setRemoteKeyListener(ZigbeeRemoteKeyListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbBitronhome90201021) {
	    	
	    	ZbBitronhome90201021 bhmagnet = (ZbBitronhome90201021) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhmagnet.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_MAGNETIC_902010_21.type_code,ieee);
			if (zigbeeid!=-1) {
				bhmagnet.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if( mDev instanceof ZbYifangSH650 ) {
			ZbYifangSH650 yfdoor = (ZbYifangSH650) mDev;			
			
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			yfdoor.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	// The zone status and the coordinator address are requested before the insert, and the
	    	// alarm listener is attached only after it.
	    	yfdoor.getZBZoneIASControl().getIASZoneStaus();	      	
	    	yfdoor.getZBZoneIASControl().setIASCIEAddress();
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YIFANG_SH650_MAGNETIC.type_code,ieee);
			if (zigbeeid!=-1) {
				yfdoor.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbYifangWaterSensor) {
	    	
	    	ZbYifangWaterSensor yfflood = (ZbYifangWaterSensor) mDev;			
	    	
	    	yfflood.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	yfflood.registZBRemoteDeviceListener(ReportCommandListener.getInstance());
	    	yfflood.getZBZoneIASControl().getIASZoneStaus();
	    	yfflood.getZBZoneIASControl().setIASCIEAddress();
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YIFANG_FLOOD.type_code,ieee);
			if (zigbeeid!=-1) {
				yfflood.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbBitronhome90201021A) {
	    	
	    	ZbBitronhome90201021A bhmagnet = (ZbBitronhome90201021A) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhmagnet.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_MAGNETIC2_902010_21A.type_code,ieee);
			if (zigbeeid!=-1) {
				bhmagnet.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else {
			stop_zigbee_adding = false; 
		}

		// Runs only after a branch stored a device; a failed insert has already returned through
		// zbDeviceNotStored.
		if( stop_zigbee_adding ) {
			
			PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_DONE);
			LocalDevice.getInstance().stopAddZBDevice();
			
			// STOP PAIRING TOUT
			PairingToutHandler.getInstance().stopPairingTout();
			// END STOP PAIRING TOUT
			
		}
	}

	/**
	 * A Zigbee device joined but could not be stored (id -1): the procedure ends as a failure,
	 * releasing the lock and the Zigbee add and pairing timeout.
	 */
	private void zbDeviceNotStored() {
		lastLearntDeviceInfo = null;
		lockOwner=null;
		controlState=EZWaveLearningControlState.IDLE;
		zwaveState=EZwaveStateMachine.STATUS_FAILED;
		PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_FAILED);
		// The callers return straight after this, skipping their closing stop block, so the Zigbee
		// add and the timeout are stopped here.
		LocalDevice.getInstance().stopAddZBDevice();
		PairingToutHandler.getInstance().stopPairingTout();
	}

	/**
	 * Runs a second type dispatch when the module reports a device's manufacturer type. Unlike
	 * deviceAdded(RemoteDevice), it does not first stop the Z-Wave or radio-security adds.
	 */
	@Override
	public void onDeviceManuTypeSet(RemoteDevice rdevice, int type,
			boolean isInited) {
		MyLog.d("zigbee", "zigbee module sends onDeviceManuTypeSet");
		ZB_RemoteDevice device = (ZB_RemoteDevice)rdevice;
		boolean stop_zigbee_adding=true;
		ZbYifangSH650 yfdoor;
		ZbMdPhilipsHue hue;
		ZBManuDevice mDev = device.getZBManuDevice();
		// The branch order differs from deviceAdded(RemoteDevice), and a branch that reads the
		// zone through getZoneIASControl appears only in this method.
		if(mDev instanceof ZbMdPhilipsHue) {
	    	hue = (ZbMdPhilipsHue) mDev;			

	    	hue.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			// 00 is the integer 0, so this is the same yellow 255,255,0 that is written to the
			// database below.
			hue.setColor(255, 255, 00);	
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.LED_LIGHT_BULBS.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
			ZBdbController.getInstance().setColor((int)zigbeeid, new int[]{255,255,0});
			
			hue.getGenOnOffControl().requestCurrentState();
			
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			
			
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
			//send broadcast to notify
			HuePairingController.getInstance().huePaired(zigbeeid);
			
		}
		else if( mDev instanceof ZbLedeLamp ) {

			ZbLedeLamp lede;
	    	lede = (ZbLedeLamp) mDev;			

	    	// In this method the lamp gets only the status listener and is not registered with
	    	// ReportCommandListener, unlike the lamp branch in deviceAdded(RemoteDevice).
	    	lede.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	lede.setColor(255, 255, 0);
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.LED_LIGHT_BULBS.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
			ZBdbController.getInstance().setColor((int)zigbeeid, new int[]{255,255,0});
			lede.getGenOnOffControl().requestCurrentState();
			lede.setColor(255, 0, 0);
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			
			
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbYifangSH320) {
	    	
	    	ZbYifangSH320 yfplug = (ZbYifangSH320) mDev;			
	    	
	    	yfplug.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			yfplug.getGenOnOffControl().toggle();	
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YFPLUG.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
			yfplug.getGenOnOffControl().requestCurrentState();		
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		} 
		else if(mDev instanceof ZbRicisung7AB9_plug) {
	    	
			ZbRicisung7AB9_plug rcplug = (ZbRicisung7AB9_plug) mDev;			
	    	
			rcplug.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			rcplug.getGenOnOffControl().toggle();	
			
			rcplug.setIntervalTime(30, 1); 
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YFPLUG.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
			rcplug.getGenOnOffControl().requestCurrentState();		
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		} 
		else if( mDev instanceof ZbYifangSH650 ) {
			yfdoor = (ZbYifangSH650) mDev;			
			
			yfdoor.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			// Here the door sensor is also registered with ReportCommandListener, which the
			// matching branch in deviceAdded(RemoteDevice) does not do.
			yfdoor.registZBRemoteDeviceListener(ReportCommandListener.getInstance());
	    	yfdoor.getZBZoneIASControl().getIASZoneStaus();	      	
	    	yfdoor.getZBZoneIASControl().setIASCIEAddress();
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YIFANG_SH650_MAGNETIC.type_code,ieee);
			if (zigbeeid!=-1) {
				yfdoor.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbYifangWaterSensor) {
	    	
	    	ZbYifangWaterSensor yfflood = (ZbYifangWaterSensor) mDev;			
	    	
	    	yfflood.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	yfflood.registZBRemoteDeviceListener(ReportCommandListener.getInstance());
	    	yfflood.getZBZoneIASControl().getIASZoneStaus();
	    	yfflood.getZBZoneIASControl().setIASCIEAddress();
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YIFANG_FLOOD.type_code,ieee);
			if (zigbeeid!=-1) {
				yfflood.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;

			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
		}
		else if(mDev instanceof ZbYifang_PIR_SH665) {
	    	
	    	ZbYifang_PIR_SH665 yfpir = (ZbYifang_PIR_SH665) mDev;			
	    	
	    	yfpir.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	yfpir.registZBRemoteDeviceListener(ReportCommandListener.getInstance());
	    	yfpir.getZoneIASControl().getIASZoneState();
	    	yfpir.getZoneIASControl().setIASCIEAddress();
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YIFANG_SH665_PIR.type_code,ieee);
			if (zigbeeid!=-1) {
				yfpir.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;

			zwaveState=EZwaveStateMachine.STATUS_DONE;

			
		}
		else if(mDev instanceof ZbBitronhome90201027) {
	    	
	    	ZbBitronhome90201027 urmetTempHumidity = (ZbBitronhome90201027) mDev;			
	    	
	    	urmetTempHumidity.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	
	    	// Humidity and temperature are requested before the insert and again after it
	    	// succeeds.
	    	urmetTempHumidity.requestHumidity();
	    	urmetTempHumidity.requestTemperature();
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address, ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_TEMP_HUM_902010_27.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
	
			urmetTempHumidity.requestHumidity();
			urmetTempHumidity.requestTemperature();
			
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;

			zwaveState=EZwaveStateMachine.STATUS_DONE;

			
		}
		else if( mDev instanceof ZbYifangGasDetector ) {

			ZbYifangGasDetector yifang_air_quality;
	    	yifang_air_quality = (ZbYifangGasDetector) mDev;			
	    	
	    	yifang_air_quality.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
			
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.YIFANG_AIR_QUALITY.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
			yifang_air_quality.getYiFangGasDetectorControl().getTemperature();
			yifang_air_quality.getYiFangGasDetectorControl().getHumi();
			yifang_air_quality.getYiFangGasDetectorControl().getCO2();
			yifang_air_quality.getYiFangGasDetectorControl().getVOC();
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			
			
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			
			
			
		}
		else if(mDev instanceof ZbBitronhome90201025) {
	    	
	    	ZbBitronhome90201025 bhplug = (ZbBitronhome90201025) mDev;			
	    	
	    	bhplug.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	bhplug.getGenOnOffControl().toggle();
			
	    	
	    	
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_PLUG_902010_25.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
	
			bhplug.getGenOnOffControl().requestCurrentState();
			
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			
			
			zwaveState=EZwaveStateMachine.STATUS_DONE;

			
		}
		else if(mDev instanceof ZbBitronhome90201026) {
	    	
	    	ZbBitronhome90201026 bhdimmer = (ZbBitronhome90201026) mDev;			
	    	
	    	bhdimmer.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	bhdimmer.getGenOnOffControl().toggle();
			
	    	
	    	
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_DIMMER_902010_26.type_code,ieee);
			if (zigbeeid==-1) {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}
	
			bhdimmer.getGenOnOffControl().requestCurrentState();
			
			
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			
			
			zwaveState=EZwaveStateMachine.STATUS_DONE;

			
		}
		else if(mDev instanceof ZbBitronhome90201022) {
	    	
	    	ZbBitronhome90201022 bhpir = (ZbBitronhome90201022) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhpir.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	bhpir.setIntervalTime(30);
	    	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				
			}
	    	bhpir.getIntervalTime();
	    	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				
			}
			
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_PIR_902010_22.type_code,ieee);
			if (zigbeeid!=-1) {
				bhpir.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;
			
			
			zwaveState=EZwaveStateMachine.STATUS_DONE;

			
		}

		else if(mDev instanceof ZbBitronhome90201024) {
	    	
	    	ZbBitronhome90201024 bhsmoke = (ZbBitronhome90201024) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhsmoke.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	
			
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_SMOKE_902010_24.type_code,ieee);
			if (zigbeeid!=-1) {
				bhsmoke.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;

			zwaveState=EZwaveStateMachine.STATUS_DONE;

			
		}

		else if(mDev instanceof ZbBitronhome90201029) {
	    	
	    	ZbBitronhome90201029 bhsiren = (ZbBitronhome90201029) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhsiren.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	
			
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_SIREN_902010_29.type_code,ieee);
			if (zigbeeid!=-1) {
				bhsiren.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					

			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;

			zwaveState=EZwaveStateMachine.STATUS_DONE;

			
		}

		else if(mDev instanceof ZbBitronhome90201023) {
	    	
	    	ZbBitronhome90201023 bhremote = (ZbBitronhome90201023) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhremote.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	
			
			// Like the remote branch in deviceAdded(RemoteDevice), it stores the RemoteProg(4)
			// JSON and wires a remote-key listener to the new id.
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_REMOTE_902010_23.type_code,new LYT_DomoticaDevObj.RemoteProg(4).toJson(),ieee);
			if (zigbeeid!=-1) {
				bhremote.setRemoteKeyListener(ZigbeeRemoteKeyListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;

			zwaveState=EZwaveStateMachine.STATUS_DONE;

			
		}
		
		else if(mDev instanceof ZbBitronhome90201021) {
	    	
	    	ZbBitronhome90201021 bhmagnet = (ZbBitronhome90201021) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhmagnet.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	
			
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_MAGNETIC_902010_21.type_code,ieee);
			if (zigbeeid!=-1) {
				bhmagnet.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;

			zwaveState=EZwaveStateMachine.STATUS_DONE;

			
		}
		else if(mDev instanceof ZbBitronhome90201021A) {
	    	
	    	ZbBitronhome90201021A bhmagnet = (ZbBitronhome90201021A) mDev;
	    	
			ZBdbController zbcontroller = ZBdbController.getInstance();
			int network_address = device.getDeviceNodeId();
			long ieee = device.getIEEEAddr();
	    	
	    	bhmagnet.registZBRemoteDeviceReadRspListener(ZigbeeStatusListener.getInstance());
	    	
			
			long zigbeeid=	zbcontroller.addNewZBDeviceToDB(network_address,ConstantValueLYT.LYT_ENTITY_TYPE.BITRON_MAGNETIC2_902010_21A.type_code,ieee);
			if (zigbeeid!=-1) {
				bhmagnet.setZBZoneIASListener(ZigbeeAlarmListener.getInstance().addListener((int)zigbeeid));
			}
			else {
				log.print("error adding new ZB device in db!");
				zbDeviceNotStored();
				return;
			}		
			lastLearntDeviceInfo = zbcontroller.getZbDevInDb((int)zigbeeid);	    					
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId((int)zigbeeid,2).mUID);	 					
			if(lockOwner != null)
				lockOwner=null;
			
			controlState=EZWaveLearningControlState.IDLE;

			zwaveState=EZwaveStateMachine.STATUS_DONE;

			
		}
		else {
			// An unknown type leaves the session in ADDING, so the step-7 timeout can still end it
			// as STATUS_FAILED.
			stop_zigbee_adding = false; 
		}

		if( stop_zigbee_adding ) {
			
			PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_DONE);
			LocalDevice.getInstance().stopAddZBDevice();
			
			// STOP PAIRING TOUT
			PairingToutHandler.getInstance().stopPairingTout();
			// END STOP PAIRING TOUT
			
		}
	}

	@Override
	public void disconnecting() {
		MyLog.d("zigbee", "zigbee module sends disconnecting");
	}
	@Override
	public void disconnectSucceed() {
		MyLog.d("zigbee", "zigbee module sends disconnectSucceed");
	}
	@Override
	public void disconnectFailed() {
		MyLog.d("zigbee", "zigbee module sends disconnectFailed");
	}
	@Override
	public void deviceRemoved(RemoteDevice device) {
		MyLog.d("zigbee", "zigbee module sends deviceRemoved");
	}

	/**
	 * Counts only the Zigbee and Z-Wave database records. For example, 10 Zigbee and 5 Z-Wave
	 * devices pass 15 to the limits object, which then decides whether one more device is allowed.
	 */
	private boolean canAddDevice()
	{
		lim.updateNumDevices(ZBdbController.getInstance().getCount()+ZWdbController.getInstance().getCount());
			return lim.canNewDevice();
	}

	@Override
	public void connecting() {
		MyLog.d("zigbee", "zigbee module sends connecting");
	}
	@Override
	public void connectSucceed() {
		MyLog.d("zigbee", "zigbee module sends connectSucceed");
	}
	@Override
	public void connectFailed() {
		MyLog.d("zigbee", "zigbee module sends connectFailed");
	}

	/**
	 * Reacts only to step 7 and only while an add session is open. It then hands the session over
	 * to Zigbee by stopping the other two radios and starting the 25-step pairing timeout.
	 */
	@Override
	public synchronized void addingDevice(int step) {
		MyLog.d("zigbee", "Learning control: zigbee module sends addingDevice step "+step);

		// on step 7 stop the other radios and arm the pairing timeout
		switch( step ) {
		
		case 7:
			// Outside an add session step 7 is ignored, so no timeout starts during a removal or
			// while idle.
			if (controlState == EZWaveLearningControlState.ADDING) {
				mLocalDevice.stopAddDevice();
				RadioSecurityController.getInstance().stopAdd();
				zwaveState = EZwaveStateMachine.ADDING_SLAVE;
				
				PairingToutHandler.getInstance().startPairingTout();
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public void accessingDevice(int step) {
		MyLog.d("zigbee", "zigbee module sends accessingDevice step "+step);
	}
	
	/**
	 * Handles a radio-security sensor that paired. It closes the Z-Wave and Zigbee adds, gives the
	 * sensor a unique id and reports STATUS_DONE, or STATUS_FAILED if any step throws.
	 */
	@Override
	public void RSSensorPaired(int id) {

		mLocalDevice.stopAddDevice();
		LocalDevice.getInstance().stopAddZBDevice();
		RadioSecurityController.getInstance().stopAdd();
		
		try{
			// A missing sensor makes rsdev null, so setUniqueID throws; the catch then turns every
			// lookup, uid or event failure into a STATUS_FAILED result.
			LYT_RSDeviceObj rsdev= RSDatabaseSensor.getInstance().getAllDevices().get(id);
			//add uid
			UIDDBController.getInstance().addNewDeviceUniqueIdToDB(id,10);
			
			lastLearntDeviceInfo = rsdev;
			lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId(id,10).mUID);
			zwaveState=EZwaveStateMachine.STATUS_DONE;
			PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_DONE);
			Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.RS, rsdev, LYT_EventObj_V2.TipoEvento.ADDING_DEVICE);

		}
		catch (Exception e)	{
    		
    		lastLearntDeviceInfo = null;
    		zwaveState=EZwaveStateMachine.STATUS_FAILED;
	    	PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_FAILED);
    	}
    	
		
		
		// The lock and controlState are cleared whether the sensor was stored or not.
		if (lockOwner!=null)
			lockOwner=null;
		controlState=EZWaveLearningControlState.IDLE;
	}
	
	/**
	 * Accepts a discovered Bluetooth lamp only while an add session is still waiting (READY or
	 * STARTING) and the session's filter allows lamps. Any other report is ignored.
	 */
	@Override
	public void reportLedeNameAndMac(String description,String mac) {
		synchronized (this) {
			// After the first accepted discovery zwaveState leaves READY, so a second lamp
			// reported during the same session is ignored.
			if ( ( zwaveState==EZwaveStateMachine.READY ) ||
					( zwaveState==EZwaveStateMachine.STARTING ) ) {
				if ( ( mBluetoothType == EBluetoothType.LEDE ) ||
						( mAllDevice ) ||
						( mBluetoothType == EBluetoothType.ALLBLUETOOTH ) ) {
					
					zwaveState=EZwaveStateMachine.ADDING_SLAVE;
					mLocalDevice.stopAddDevice();
					LocalDevice.getInstance().stopAddZBDevice();
					RadioSecurityController.getInstance().stopAdd();

					boolean add_ok=false;
					
					LYT_ZBDeviceObj zblede = null;
					int lede_id=-1;
					
	   				try {
	   					
	   					// The name is the literal prefix plus the description; for example,
	   					// "Kitchen" becomes "LEDE_Kitchen". Only an id greater than 0 that also
	   					// loads back as a device counts as success, and any exception counts as
	   					// failure.
	   					lede_id=LedeDbController.getInstance().addNewLede("LEDE_"+description,mac);
	   					if (lede_id>0)
	   					{
	   						zblede = LYT_ZBDeviceObj.getDeviceLede(LedeDbController.getInstance().getFromId(lede_id));
	   						if (zblede!=null)
	   							add_ok=true;
	   					}
	   				} catch (Exception e) {}
					if (add_ok)
					{
						lastLearntDeviceInfo = zblede;
						//add uid
						lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId(lede_id+LYT_ZBDeviceObj.LEDE_ID_OFFSET,2).mUID);
						zwaveState=EZwaveStateMachine.STATUS_DONE;
						PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_DONE);
						// On success the lamp is set to 0,255,0, and an ADDING_DEVICE event is
						// generated with the Zigbee caller type.
						LedeController.getInstance().ledeSetRgb(lede_id, 0, 255, 0);
						
						Event_V2_Generator.getInstance().generateEventForDeviceEntity(Event_V2_Generator.callerType.ZIGBEE, zblede, LYT_EventObj_V2.TipoEvento.ADDING_DEVICE);
		
					}
					else
					{
						lastLearntDeviceInfo = null;
						zwaveState=EZwaveStateMachine.STATUS_FAILED;
				    	PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_FAILED);
					}
				
					// controlState returns to IDLE on both outcomes, but lockOwner is left as it
					// was in this method.
					controlState=EZWaveLearningControlState.IDLE;
				}
			}

		}
	}
	
	/**
	 * Accepts a discovered plant sensor under the same READY or STARTING and filter rules as the
	 * lamp report. It returns the new plant id, or -1 when the report is ignored or the insert
	 * throws.
	 */
	@Override
	public int reportIPlantNameAndMac(String description,String mac) {
		int rVal=-1;
		synchronized (this) {
			if ( ( zwaveState==EZwaveStateMachine.READY ) ||
					( zwaveState==EZwaveStateMachine.STARTING ) ) {
				if ( ( mBluetoothType == EBluetoothType.IPLANT ) ||
						( mAllDevice ) || 
						( mBluetoothType == EBluetoothType.ALLBLUETOOTH ) ) {
					
					zwaveState=EZwaveStateMachine.ADDING_SLAVE;
					mLocalDevice.stopAddDevice();
					LocalDevice.getInstance().stopAddZBDevice();
					RadioSecurityController.getInstance().stopAdd();

					int iplant_id=-1;
					boolean add_ok=false;
	   				try {
	   					// The description argument is not used. The name is "IPlant" plus the last
	   					// five characters of the MAC; for example, "AA:BB:CC:DD:EE:FF" gives
	   					// "IPlant_EE:FF", and a null or shorter MAC leaves just "IPlant".
	   					String descr="IPlant";
	   					if (mac!=null)
	   						if (mac.length()>=5)
	   							descr+="_"+mac.substring(mac.length()-5);
	   					iplant_id=IPlantDbController.getInstance().addNewIPlant(descr, mac);
	   					add_ok=true;
	   				} catch (Exception e) {}
					if (add_ok)
					{
						lastLearntDeviceInfo = IPlantDbController.getInstance().getIPlantObj(iplant_id);
						//add uid
						lastLearntDeviceInfo.setUniqueID(UIDDBController.getInstance().getUniqueId(iplant_id,5).mUID);
						zwaveState=EZwaveStateMachine.STATUS_DONE;
						PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_DONE);
						// The caller receives the id only after the device object has been loaded
						// and given its kind-5 unique id.
						rVal=iplant_id;
					}
					else
					{
						lastLearntDeviceInfo = null;
						zwaveState=EZwaveStateMachine.STATUS_FAILED;
				    	PairingLocalMessagesController.getInstance().sendPairResultReceiveBroadcast(EZwaveStateMachine.STATUS_FAILED);
					}
				
					controlState=EZWaveLearningControlState.IDLE;
				}
			}

		}
		return rVal;
	}
	
	/**
	 * A once-per-second countdown thread that ends a Zigbee pairing which started (step 7) but
	 * never produced a stored device. It is armed by addingDevice and disarmed by every Zigbee
	 * success or storage failure.
	 */
	private static class PairingToutHandler
	implements Runnable 
	{
		private final static int PAIRING_TOUT = 25; //tout in seconds
		private int tout;
		
		/**
		 * All reads and writes of active and tout are made while holding the monitor of the shared
		 * thread object t.
		 */
		private boolean active = false;
		private static Thread t = null;//singleton
		
		private static PairingToutHandler instance = null;
		private PairingToutHandler () 
		{	
			active = false;
		}
		
		/**
		 * The first call creates the instance and starts its thread. The thread is never stopped,
		 * so one timer thread runs for the life of the process.
		 */
		synchronized static PairingToutHandler getInstance() {
			if ( instance == null ) {
				instance = new PairingToutHandler();
				t = new Thread(instance);
				t.start();
			}
			return instance;
		}
		
		/**
		 * Re-arming always restarts from the full 25, even if a countdown is already running.
		 */
		void startPairingTout() {
			MyLog.d("zigbee", "zptout startPairingTout");
			synchronized(t) {
				tout = PAIRING_TOUT;
				active = true;
			}
		}
		
		/**
		 * Resets the count as well, so the next startPairingTout begins from the full value.
		 */
		void stopPairingTout() {
			MyLog.d("zigbee", "zptout stopPairingTout");
			synchronized(t) {
				tout = PAIRING_TOUT;
				active = false;
			}
		}
		
		/**
		 * Each loop iteration sleeps about one second. While the timer is armed it counts down,
		 * and on reaching zero it disarms itself and ends learning outside the t lock.
		 */
		@Override
		public void run() {
			int i = 0;
			while( true ) {
				boolean expired = false;
				synchronized( t ) {
					if ( active == true ) {

						i=0;
						
						// Starting from 25 and decreasing once per iteration, tout reaches 0 on
						// the 25th iteration, about 25 seconds after arming.
						tout--;
						if ( tout <= 0 ) {
							//Timeout pairing
							MyLog.d("zigbee", "zptout pairing Timeout reached");
							tout = PAIRING_TOUT;
							active =false;
	
							// Learning is stopped after the lock on t is released, so the timer
							// never holds t while it takes the controller's lock.
							expired = true;
	
						}
						else {
							MyLog.d("zigbee", "zptout pairing timeout "+tout);
						}
					}
					else {
						
						// The counter is reset on every active iteration, so the idle message is
						// logged on the first idle iteration and then every 60 iterations, about
						// once a minute.
						if ( (i++ % 60) == 0 ) {
							MyLog.d("zigbee", "zptout pairing timeout not active");
						}
					}
				}
				if ( expired ) {
					// stopLearning(true) acts only if a session is still adding or removing. If a
					// device was stored just before expiry, this call does nothing.
					ZWaveLearningControl.getInstance().stopLearning(true);
					
					// This request to the Zigbee module is sent after learning has been stopped,
					// so the STATUS_FAILED broadcast has already gone out.
					LocalDevice.getInstance().sendIEEEREQ(0, true, (byte)0);
				}
				try {
					// An interrupt only shortens this sleep; the loop carries on and never exits.
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				
			}	
		}
	}
}
