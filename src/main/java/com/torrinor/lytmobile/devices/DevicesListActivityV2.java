package com.torrinor.lytmobile.devices;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.lanrotix.codelab.demo.NestController;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.torrinor.lytmobile.fragments.HueRemoveDialogFragment;
import com.torrinor.lytmobile.fragments.RsLearningModeDialogFragment;
import com.torrinor.lytmobile.fragments.ZwLearingModeDialogFragment;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_DLinkObj;
import com.valnofen.lyt.objects.entities.LYT_DropcamObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_FoscamObj;
import com.valnofen.lyt.objects.entities.LYT_InfraRedObj;
import com.valnofen.lyt.objects.entities.LYT_NetatmoObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardCamObj;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.objects.entities.LYT_ZBDeviceObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.LytProtocolMobile;
import com.valnofen.lyt.protocol.commands.capabilitycommand.LytCapabilityCommand;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR;
import com.valnofen.lyt.radiosecurity.centralobjs.LYT_RSDeviceObj;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lytmobile.activities.RemoteControlSetup;
import com.valnofen.lytmobile.adapters.DeviceListAdapterV2;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.fragments.AlytCamEditDialogFragment;
import com.valnofen.lytmobile.fragments.DLinkAddFragmentDialog;
import com.valnofen.lytmobile.fragments.DescriptionDialogFragment;
import com.valnofen.lytmobile.fragments.DeviceEditMenuListDialogFragment;
import com.valnofen.lytmobile.fragments.DeviceEditMenuListDialogFragment.DEV_EDIT_MENU_ITEM;
import com.valnofen.lytmobile.fragments.DropcamAddFragmentDialog;
import com.valnofen.lytmobile.fragments.FoscamEditDialogFragment;
import com.valnofen.lytmobile.fragments.FoscamScerchingDialogFragment;
import com.valnofen.lytmobile.fragments.FoscamUsrPwdDialogFragment;
import com.valnofen.lytmobile.fragments.NestThermostatDialogFragmentV2;
import com.valnofen.lytmobile.fragments.NetatmoAddFragment;
import com.valnofen.lytmobile.fragments.NetatmoThermostatDialogFragmentV3;
import com.valnofen.lytmobile.fragments.NewAddedDevDescriptionDialogFragment;
import com.valnofen.lytmobile.fragments.RegistrationTimeDialogFragment;
import com.valnofen.lytmobile.fragments.RemoteControlConfigFragment;
import com.valnofen.lytmobile.fragments.RollerShutterDialogFragment;
import com.valnofen.lytmobile.fragments.ValueDialogFragment;
import com.valnofen.lytmobile.live.LytLiveActivityV2;
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask;
import com.valnofen.lytmobile.utilities.ShowColorPicker;

import it.takeoff.netatmo.devices.NetatmoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lista dei dispositivi dell'impianto, la schermata principale del menu: ogni riga comanda il suo
 * dispositivo (on/off, dimmer, tapparella, colore, valore, telecamere, telecomandi IR, termostati
 * Nest e Netatmo); il menu acquisisce nuovi dispositivi, la pressione lunga li modifica.
 */
public class DevicesListActivityV2 extends LYTBasicActivityWithSlidingMenu implements LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener,
		DeviceListAdapterV2.OnDevItemlayoutClickListener, AdapterView.OnItemLongClickListener,
		DeviceEditMenuListDialogFragment.OnDevEditMemuListDialogItemClickListener,
		DescriptionDialogFragment.OnDescriptionDialogPositiveButtonClickListener,
		NewAddedDevDescriptionDialogFragment.OnNewAddedDevDescriptionDialogPositiveButtonClickListener,
		ZwLearingModeDialogFragment.ZwLearningDialogOnDismissListener, RsLearningModeDialogFragment.RsLearningDialogOnDismissListener,
		HueRemoveDialogFragment.HueRemoveDialogOnDismissListener, FoscamScerchingDialogFragment.onFoscamLearningDialogOnDismissListener,
		FoscamUsrPwdDialogFragment.OnFoscomUsrPassDialogPositiveBtnClickListener, FoscamEditDialogFragment.OnFoscamObjModifyListener,
		DLinkAddFragmentDialog.OnDlinkClickListener, DropcamAddFragmentDialog.OnDropcamClickListener,
		AlytCamEditDialogFragment.OnBoardCamObjModifyListener, NetatmoAddFragment.OnNetatmoClickListener,
		RemoteControlConfigFragment.onRemoteControlConfigFragmentDismissListener, RollerShutterDialogFragment.OnRollerShutterCmdListener,
		ValueDialogFragment.OnValueDialogPositiveButtonClickListener, NestThermostatDialogFragmentV2.OnTemperatureSettingfinishListener,
		ShowColorPicker.OnColorPickListener, RegistrationTimeDialogFragment.OnRegistrationTimeChoosenListener {

	private static final int ADD_MENU = 0;
	private static final int REMOVE_MENU = 1;
	private static final int REFRESH_MENU = 2;
	private static final int ADD_ZW = 10;
	private static final int ADD_RS = 11;
	private static final int ADD_HUE = 12;
	private static final int ADD_FOSCAM = 13;
	private static final int ADD_DLINK = 14;
	private static final int ADD_DROPCAM = 15;
	private static final int ADD_NETATMO = 16;
	private static final int ADD_IR = 17;
	private static final int REMOVE_ZW = 20;
	private static final int REMOVE_RS = 21;

	private static final String RENAME_TAG = "RENAME_TAG";
	private static final String NEW_DEV_TAG = "NEW_DEV_TAG";
	private static final String CREATE_TAG = "CREATE_TAG";
	private static final String MODIFY_TAG = "MODIFY_TAG";

	/** Registration of a camera: one image per frame, every REC_INTERVAL ms, until stopped. */
	private static final int REC_FRAME = 1;
	private static final int REC_INTERVAL = 1000;
	private static final int REC_NO_DURATION = -1;

	private AbsListView mListView;
	private TextView emptyView;
	private DeviceListAdapterV2 mAdapter;
	private ArrayList<LYT_EntitySuperObj> mDeviceList = new ArrayList<LYT_EntitySuperObj>();
	/** the device of the open dialog */
	private LYT_EntitySuperObj mSelectedDev;
	private ArrayList<LYT_FoscamObj> mFoundFoscams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = ApplicationContext.CurrentImpiantiObj.getImpiantiName();
		setTitle(name == null ? "" : name);
		setSubtitle(R.string.devices);

		setContentView(R.layout.lyt_list);
		boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		mListView = (AbsListView) findViewById(portrait ? android.R.id.list : R.id.gridView);
		mListView.setPadding(0, ApplicationContext.obtainActionBarHeight(), 0, 0);
		mListView.setOnItemLongClickListener(this);
		emptyView = (TextView) findViewById(android.R.id.empty);
		mAdapter = new DeviceListAdapterV2(this, mDeviceList, this);
		mListView.setAdapter(mAdapter);
		mSelectedDev = (LYT_EntitySuperObj) getLastCustomNonConfigurationInstance();
	}

	/** The device of an open dialog stays selected when the screen is built again, as when it turns. */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return mSelectedDev;
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDevices();
	}

	private void loadDevices() {
		new LoadDeviceItemsAsyncTask(this, this, "").start(LYT_ENTITY_TYPE.ALL_DEVICE, true);
	}

	@Override
	public void OnDeviceItemsLoadFinish(ArrayList<LYT_EntitySuperObj> deviceItemsList, LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {
		mDeviceList = deviceItemsList;
		mAdapter.setDataSource(mDeviceList);
		emptyView.setVisibility(mDeviceList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void OnDeviceItemsLoadCanceled(LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {
	}

	/**
	 * A command to the hub, sent on a background thread; the list is reloaded afterwards, so it
	 * shows the states the hub has now.
	 */
	private abstract class HubCommand extends AsyncTask<Void, Void, Boolean> {
		protected abstract boolean send(LytProtocolMobile hub);

		@Override
		protected Boolean doInBackground(Void... params) {
			return send(ApplicationContext.pManagerMobile);
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (!ok)
				showToast(R.string.error);
			loadDevices();
		}
	}

	private void sendCapability(final LYT_EntitySuperObj dev, final LYT_CapabilityObj cap) {
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				LytCapabilityCommand.ECapabilityCommandType type = LytCapabilityCommand.ECapabilityCommandType.getType(dev.getProtocolType());
				if (type == LytCapabilityCommand.ECapabilityCommandType.EXTERNAL_DEVICE)
					type.setModuleInfo(cap.getModuleInfo());
				return hub.capabilityCoomand(type, dev.getID(), cap);
			}
		}.execute();
	}

	/** Stores the device's changed settings (its description) on the hub. */
	private static boolean saveDevice(LytProtocolMobile hub, LYT_EntitySuperObj dev) {
		if (dev instanceof LYT_ZWDeviceObj)
			return hub.setZWDeviceObj((LYT_ZWDeviceObj) dev);
		if (dev instanceof LYT_ZBDeviceObj)
			return hub.setZBDeviceObj((LYT_ZBDeviceObj) dev);
		if (dev instanceof LYT_RSDeviceObj)
			return hub.setRSDeviceObj((LYT_RSDeviceObj) dev);
		if (dev instanceof LYT_OnBoardDeviceObj)
			return hub.setOnBoardDeviceObj((LYT_OnBoardDeviceObj) dev);
		if (dev instanceof LYT_OnBoardCamObj)
			return hub.setOnBoardCamObj((LYT_OnBoardCamObj) dev);
		if (dev instanceof LYT_FoscamObj)
			return hub.setFoscamObj((LYT_FoscamObj) dev);
		if (dev instanceof LYT_DLinkObj)
			return hub.setDlinkObj((LYT_DLinkObj) dev);
		if (dev instanceof LYT_DropcamObj)
			return hub.setDropcamObj((LYT_DropcamObj) dev);
		if (dev instanceof LYT_RemoteControlObj)
			return hub.saveRemoteControl((LYT_RemoteControlObj) dev);
		return false;
	}

	private static int getState(LYT_EntitySuperObj dev) {
		if (dev instanceof LYT_ZWDeviceObj)
			return ((LYT_ZWDeviceObj) dev).getState();
		if (dev instanceof LYT_ZBDeviceObj)
			return ((LYT_ZBDeviceObj) dev).getState();
		return 0;
	}

	/** The first output capability of the given kind, or null. */
	private static LYT_CapabilityObj getOutputCapability(LYT_EntitySuperObj dev, LYT_CapabilityObj.ECapabilityName kind) {
		LYT_CapabilityObj[] caps = dev.getCapabilities().getOutputCapabilities();
		if (caps != null)
			for (LYT_CapabilityObj cap : caps)
				if (cap.getCapabilityType() == kind)
					return cap;
		return null;
	}

	/** The device's value now for its SET_VALUE capability: a thermostat's set temperature, else its dimmer level. */
	private static float currentValue(LYT_EntitySuperObj dev, LYT_CapabilityObj cap) {
		if (dev instanceof LYT_ZWDeviceObj)
			return cap.geteValueName() == LYT_CapabilityObj.EValueName.TEMPERATURE ? ((LYT_ZWDeviceObj) dev).getTemperature()
					: ((LYT_ZWDeviceObj) dev).getDimmerVal();
		return (dev instanceof LYT_ZBDeviceObj) ? ((LYT_ZBDeviceObj) dev).getDimmerVal() : 0;
	}

	/** A SET_VALUE capability like the device's one, holding the given value. */
	private static LYT_CapabilityObj valueCapability(LYT_CapabilityObj orig, double value) throws JSONException {
		LYT_CapabilityObj cap = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SET_VALUE);
		cap.seteValueName(orig.geteValueName());
		cap.seteValueUnit(orig.geteValueUnit());
		cap.seteValueType(orig.geteValueType());
		cap.setValueRange(orig.getValueRange());
		cap.setStep(orig.getStep());
		JSONArray values = new JSONArray();
		values.put(value);
		cap.setCapabilityValues(values);
		return cap;
	}

	private void startLive(LYT_EntitySuperObj cam, int liveType) {
		Intent intent = new Intent(this, LytLiveActivityV2.class);
		intent.putExtra(LytLiveActivityV2.CAM_ID, cam.getID());
		intent.putExtra(LytLiveActivityV2.LIVE_TYPE, liveType);
		intent.putExtra(LytLiveActivityV2.CAM_NAME, cam.getDescription());
		startActivity(intent);
	}

	@Override
	public void OnDevActionClick(int position) {
		final LYT_EntitySuperObj dev = mDeviceList.get(position);
		LYT_ENTITY_TYPE type = dev.getLYTDeviceType();
		mSelectedDev = dev;

		if (dev instanceof LYT_FoscamObj) {
			startLive(dev, LytLiveActivityV2.LIVE_TYPE_FOSCAM);
		} else if (dev instanceof LYT_OnBoardCamObj) {
			startLive(dev, LytLiveActivityV2.LIVE_TYPE_ONBOARD);
		} else if (dev instanceof LYT_DLinkObj) {
			startLive(dev, LytLiveActivityV2.LIVE_TYPE_D_LINK);
		} else if (dev instanceof LYT_DropcamObj) {
			startLive(dev, LytLiveActivityV2.LIVE_TYPE_DROPCAM);
		} else if ((dev instanceof LYT_ZBDeviceObj && ((LYT_ZBDeviceObj) dev).getRemoteProg() != null)
				|| (dev instanceof LYT_OnBoardDeviceObj && ((LYT_OnBoardDeviceObj) dev).getRemoteProg() != null)) {
			// keys and remotes: their keys start scenarios
			Intent intent = new Intent(this, RemoteControlSetup.class);
			intent.putExtra(RemoteControlSetup.DEVICE, type.type_code);
			intent.putExtra(RemoteControlSetup.OBJ, dev.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString());
			startActivity(intent);
		} else if (dev instanceof LYT_RemoteControlObj) {
			onClickStartActivity((LYT_RemoteControlObj) dev);
		} else if (dev instanceof LYT_ExternalModuleDevice) {
			LYT_ExternalModuleDevice ext = (LYT_ExternalModuleDevice) dev;
			if (NetatmoManager.getModuleName().equals(ext.getModuleInfo()))
				NetatmoThermostatDialogFragmentV3.newInstance(getString(R.string.modes), "", dev, this)
						.show(getSupportFragmentManager(), NetatmoThermostatDialogFragmentV3.FragmentTAG);
			else if (NestController.getModuleName().equals(ext.getModuleInfo()))
				NestThermostatDialogFragmentV2.newInstance(getString(R.string.modes), "",
						ext.getCapabilities().getCapabilitiesOutputatpos(0), this)
						.show(getSupportFragmentManager(), NestThermostatDialogFragmentV2.FragmentTAG);
		} else if (type == LYT_ENTITY_TYPE.MICRO_MOTOR_CONTROLLER) {
			RollerShutterDialogFragment dia = RollerShutterDialogFragment.newInstance();
			dia.setParameters(dev.getDescription(), this, "");
			dia.show(getSupportFragmentManager(), RollerShutterDialogFragment.FragmentTAG);
		} else if (type.hasOnOffStatus() && (dev instanceof LYT_ZWDeviceObj || dev instanceof LYT_ZBDeviceObj)) {
			final boolean on = (getState(dev) == 0);
			new HubCommand() {
				@Override
				protected boolean send(LytProtocolMobile hub) {
					return on ? hub.switchOn(dev) : hub.switchOff(dev);
				}
			}.execute();
		} else {
			LYT_CapabilityObj cap = getOutputCapability(dev, LYT_CapabilityObj.ECapabilityName.SET_VALUE);
			if (cap != null) {
				double[] range = cap.getValueRange();
				float[] valueRange = { (float) range[0], (float) range[1], (float) cap.getStep() };
				String unit = (cap.geteValueUnit() != null) ? cap.geteValueUnit().name : "";
				float current = Math.min(Math.max(currentValue(dev, cap), valueRange[0]), valueRange[1]);
				ValueDialogFragment.newInstance(dev.getDescription(), current, valueRange, cap.getStep() >= 1, unit, this, "")
						.show(getSupportFragmentManager(), ValueDialogFragment.FragmentTAG);
			}
		}
	}

	@Override
	public void onValueDialogPositiveButtonClick(float value, String unit, String mDialogTag) {
		try {
			sendCapability(mSelectedDev, valueCapability(getOutputCapability(mSelectedDev, LYT_CapabilityObj.ECapabilityName.SET_VALUE), value));
		} catch (JSONException e) {
			showToast(R.string.error);
		}
	}

	@Override
	public void onRollerShutterAction(int position, int command) {
		// 0 su, 1 stop, 2 giu'
		LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE[] actions = { LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.UP, LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.STOP,
				LYT_ZWDeviceObj.LYT_ZW_ACTION_TYPE.DOWN };
		mSelectedDev = mDeviceList.get(position);
		try {
			LYT_CapabilityObj cap = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
			cap.setSimpleDescription(actions[command], actions[command].stateString);
			OnRollerShutterCmd(cap);
		} catch (JSONException e) {
			showToast(R.string.error);
		}
	}

	@Override
	public void OnRollerShutterCmd(LYT_CapabilityObj Capability) {
		sendCapability(mSelectedDev, Capability);
	}

	private void dimmerStep(int position, int sign) {
		LYT_EntitySuperObj dev = mDeviceList.get(position);
		LYT_CapabilityObj orig = getOutputCapability(dev, LYT_CapabilityObj.ECapabilityName.SET_VALUE);
		if (orig == null)
			return;
		int current = (dev instanceof LYT_ZBDeviceObj) ? ((LYT_ZBDeviceObj) dev).getDimmerVal() : ((dev instanceof LYT_ZWDeviceObj)
				? ((LYT_ZWDeviceObj) dev).getDimmerVal() : 0);
		double step = (orig.getStep() > 0) ? orig.getStep() : 10;
		double value = Math.max(0, current + sign * step);
		double[] range = orig.getValueRange();
		if (range != null && range.length == 2)
			value = Math.min(Math.max(value, range[0]), range[1]);
		try {
			sendCapability(dev, valueCapability(orig, value));
		} catch (JSONException e) {
			showToast(R.string.error);
		}
	}

	@Override
	public void onDimmerUpAction(int position) {
		dimmerStep(position, 1);
	}

	@Override
	public void onDimmerDownAction(int position) {
		dimmerStep(position, -1);
	}

	@Override
	public void onCameraRegistrationSelection(int position, String action, boolean longMenu) {
		mSelectedDev = mDeviceList.get(position);
		if (DeviceListAdapterV2.START_REGISTRATION.equals(action) && longMenu) {
			// pressione lunga: si sceglie quanto dura la registrazione
			RegistrationTimeDialogFragment.newInstance(mSelectedDev.getDescription(), "", this).show(getFragmentManager(), "");
		} else {
			registration(mSelectedDev, DeviceListAdapterV2.START_REGISTRATION.equals(action), REC_NO_DURATION);
		}
	}

	@Override
	public void OnRegistrationTimeChoosen(int time, String dialogTag) {
		registration(mSelectedDev, true, time * 1000);
	}

	private void registration(final LYT_EntitySuperObj cam, final boolean start, final int duration) {
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				if (start)
					return hub.startRegistration(cam.getLYTDeviceType(), cam.getID(), REC_FRAME, REC_INTERVAL, duration);
				return hub.stopRegistration(cam.getLYTDeviceType(), cam.getID());
			}
		}.execute();
	}

	@Override
	public void onClickexpand(int position) {
		LYT_RemoteControlObj rc = (LYT_RemoteControlObj) mDeviceList.get(position);
		rc.setVisible(true);
		rc.setAnimate(true);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClickCollapse(int position) {
		LYT_RemoteControlObj rc = (LYT_RemoteControlObj) mDeviceList.get(position);
		rc.setVisible(false);
		rc.setAnimate(true);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSwitchBackground(int position, int state) {
		((LYT_RemoteControlObj) mDeviceList.get(position)).setBackground(state);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAnimationfalse(LYT_RemoteControlObj object) {
		object.setAnimate(false);
	}

	@Override
	public void onClickSendIr(String command, int position) {
		LYT_RemoteControlObj rc = (LYT_RemoteControlObj) mDeviceList.get(position);
		final LYT_InfraRedObj irobj;
		if (rc.getDeviceType() == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION)
			// the row's on/off button is the air conditioner's power key
			irobj = new LYT_InfraRedObj(rc.getDeviceType(), rc.getBrand(), rc.getCodeset(), "onoff".equals(command)
					? LytCommandSendIR.ESendIrAirCodes.CODE_AIR_POWER : LytCommandSendIR.ESendIrAirCodes.getSendIrAirCodesFromString(command));
		else
			irobj = new LYT_InfraRedObj(rc.getDeviceType(), rc.getBrand(), rc.getCodeset(),
					LytCommandSendIR.ESendIrTvCodes.getSendIrTvCodesFromString(command));
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return ApplicationContext.pManagerMobile.sendIr(irobj);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (!ok)
					showToast(R.string.error);
			}
		}.execute();
	}

	@Override
	public void onClickStartActivity(LYT_RemoteControlObj object) {
		Intent intent = new Intent(this, IrRemoteControlActivity.class);
		intent.putExtra("rc", object.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString());
		startActivity(intent);
	}

	@Override
	public void colorPick(int position) {
		mSelectedDev = mDeviceList.get(position);
		int[] color = (mSelectedDev instanceof LYT_ZBDeviceObj) ? ((LYT_ZBDeviceObj) mSelectedDev).getColor()
				: ((LYT_ZWDeviceObj) mSelectedDev).getColor();
		ShowColorPicker.getInstance().startColorGridPicker(getSupportFragmentManager(), mSelectedDev.getDescription(), color, this, "");
	}

	@Override
	public void OnColorPick(String color, int[] RGB, String oldColor, String tag) {
		final LYT_EntitySuperObj dev = mSelectedDev;
		// the device's own colour capability, with the action the hub looks for
		LYT_CapabilityObj colour = null;
		for (LYT_CapabilityObj c : dev.getCapabilities().getOutputCapabilities())
			if (c.getCapabilityType() == LYT_CapabilityObj.ECapabilityName.SET_COLOR_RGB)
				colour = new LYT_CapabilityObj(c);
		final LYT_CapabilityObj cap = colour;
		cap.setCapabilityValues(RGBCapability.getRGBJsonArray(RGB[0], RGB[1], RGB[2]));
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				return hub.setRGBColor(dev, cap);
			}
		}.execute();
	}

	@Override
	public void OnTemperatureSettingfinish(LYT_CapabilityObj capability, String dialogTag) {
		sendCapability(mSelectedDev, capability);
	}

	/* *** edit menu of a device (long press) *** */

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!ApplicationContext.Currently_logged_in_user.isAdmin())
			return false;
		LYT_EntitySuperObj dev = mDeviceList.get(position);
		ArrayList<DEV_EDIT_MENU_ITEM> items = new ArrayList<DEV_EDIT_MENU_ITEM>();
		items.add(DEV_EDIT_MENU_ITEM.RENAME);
		if (dev instanceof LYT_FoscamObj || dev instanceof LYT_DLinkObj || dev instanceof LYT_DropcamObj || dev instanceof LYT_OnBoardCamObj)
			items.add(DEV_EDIT_MENU_ITEM.MODIFY);
		items.add(DEV_EDIT_MENU_ITEM.DELETE);
		DeviceEditMenuListDialogFragment.newInstance(dev, this, items).show(getSupportFragmentManager(),
				DeviceEditMenuListDialogFragment.FragmentTAG);
		return true;
	}

	@Override
	public void OnDevEditMenuDialogItemClick(int position, DEV_EDIT_MENU_ITEM item, final LYT_EntitySuperObj theDev) {
		mSelectedDev = theDev;
		switch (item) {
		case RENAME:
			DescriptionDialogFragment.newInstance(getString(R.string.rename), theDev.getDescription(), 0, RENAME_TAG)
					.show(getSupportFragmentManager(), DescriptionDialogFragment.FragmentTAG);
			break;
		case MODIFY:
			if (theDev instanceof LYT_FoscamObj) {
				FoscamEditDialogFragment.newInstance((LYT_FoscamObj) theDev, this, MODIFY_TAG, false).show(getSupportFragmentManager(),
						FoscamEditDialogFragment.FragmentTAG);
			} else if (theDev instanceof LYT_DLinkObj) {
				DLinkAddFragmentDialog.create = false;
				DLinkAddFragmentDialog.newInstance((LYT_DLinkObj) theDev, this, MODIFY_TAG, false).show(getSupportFragmentManager(),
						DLinkAddFragmentDialog.FRAGMENT_TAG);
			} else if (theDev instanceof LYT_DropcamObj) {
				DropcamAddFragmentDialog.create = false;
				DropcamAddFragmentDialog.newInstance((LYT_DropcamObj) theDev, this, MODIFY_TAG, false).show(getSupportFragmentManager(),
						DropcamAddFragmentDialog.FRAGMENT_TAG);
			} else if (theDev instanceof LYT_OnBoardCamObj) {
				AlytCamEditDialogFragment.newInstance((LYT_OnBoardCamObj) theDev, this, MODIFY_TAG).show(getSupportFragmentManager(),
						AlytCamEditDialogFragment.FragmentTAG);
			}
			break;
		case DELETE:
			// Z-Wave and radio devices leave the hub through its exclusion mode
			if (theDev instanceof LYT_ZWDeviceObj)
				ZwLearingModeDialogFragment.newInstance(getString(R.string.remove_device), ZwLearingModeDialogFragment.REMOVE_MODE, "")
						.show(getSupportFragmentManager(), ZwLearingModeDialogFragment.FragmentTAG);
			else if (theDev instanceof LYT_RSDeviceObj)
				RsLearningModeDialogFragment.newInstance(getString(R.string.remove_device), RsLearningModeDialogFragment.REMOVE_MODE, "", false)
						.show(getSupportFragmentManager(), RsLearningModeDialogFragment.FragmentTAG);
			else
				new HubCommand() {
					@Override
					protected boolean send(LytProtocolMobile hub) {
						return hub.deleteEntity(theDev);
					}
				}.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDescriptionDialogPositiveButtonClick(String DescriptionString, String Tag) {
		renameAndSave(mSelectedDev, DescriptionString);
	}

	@Override
	public void onNewAddDevDescriptionDialogPositiveButtonClick(String DescriptionStr, String DialogTAG) {
		renameAndSave(mSelectedDev, DescriptionStr);
	}

	private void renameAndSave(final LYT_EntitySuperObj dev, String description) {
		dev.setDescription(description);
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				return saveDevice(hub, dev);
			}
		}.execute();
	}

	/* *** learning of new devices (options menu) *** */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (ApplicationContext.Currently_logged_in_user.isAdmin()) {
			SubMenu add = menu.addSubMenu(0, ADD_MENU, 0, R.string.add_device).setIcon(R.drawable.ic_add);
			add.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			add.add(0, ADD_ZW, 0, R.string.zwave);
			add.add(0, ADD_RS, 0, R.string.rs_device);
			if (ApplicationContext.hueAddSupport())
				add.add(0, ADD_HUE, 0, R.string.add_hue);
			add.add(0, ADD_FOSCAM, 0, R.string.ip_camera);
			add.add(0, ADD_DLINK, 0, R.string.dlink);
			add.add(0, ADD_DROPCAM, 0, R.string.dropcam);
			add.add(0, ADD_NETATMO, 0, R.string.netatmo);
			add.add(0, ADD_IR, 0, R.string.ir_remote_control);
			SubMenu remove = menu.addSubMenu(0, REMOVE_MENU, 0, R.string.remove_device);
			remove.add(0, REMOVE_ZW, 0, R.string.zwave);
			remove.add(0, REMOVE_RS, 0, R.string.rs_device);
		}
		menu.add(0, REFRESH_MENU, 0, R.string.refresh).setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = (item.getTitle() != null) ? item.getTitle().toString() : "";
		switch (item.getItemId()) {
		case REFRESH_MENU:
			loadDevices();
			break;
		case ADD_ZW:
			ZwLearingModeDialogFragment.newInstance(title, ZwLearingModeDialogFragment.ADD_MODE, "").show(getSupportFragmentManager(),
					ZwLearingModeDialogFragment.FragmentTAG);
			break;
		case REMOVE_ZW:
			ZwLearingModeDialogFragment.newInstance(title, ZwLearingModeDialogFragment.REMOVE_MODE, "").show(getSupportFragmentManager(),
					ZwLearingModeDialogFragment.FragmentTAG);
			break;
		case ADD_RS:
			RsLearningModeDialogFragment.newInstance(title, RsLearningModeDialogFragment.ADD_MODE, "", false).show(getSupportFragmentManager(), RsLearningModeDialogFragment.FragmentTAG);
			break;
		case REMOVE_RS:
			RsLearningModeDialogFragment.newInstance(title, RsLearningModeDialogFragment.REMOVE_MODE, "", false).show(getSupportFragmentManager(), RsLearningModeDialogFragment.FragmentTAG);
			break;
		case ADD_HUE:
			HueRemoveDialogFragment.newInstance(title, "").show(getSupportFragmentManager(), HueRemoveDialogFragment.FragmentTAG);
			break;
		case ADD_FOSCAM:
			FoscamScerchingDialogFragment.newInstance(title).show(getSupportFragmentManager(), FoscamScerchingDialogFragment.FragmentTAG);
			break;
		case ADD_DLINK:
			DLinkAddFragmentDialog.create = true;
			DLinkAddFragmentDialog.newInstance(null, this, CREATE_TAG, false).show(getSupportFragmentManager(), DLinkAddFragmentDialog.FRAGMENT_TAG);
			break;
		case ADD_DROPCAM:
			DropcamAddFragmentDialog.create = true;
			DropcamAddFragmentDialog.newInstance(null, this, CREATE_TAG, false).show(getSupportFragmentManager(),
					DropcamAddFragmentDialog.FRAGMENT_TAG);
			break;
		case ADD_NETATMO:
			// the list of the Netatmo devices is read from the hub when the dialog is made
			new AsyncTask<Void, Void, NetatmoAddFragment>() {
				@Override
				protected NetatmoAddFragment doInBackground(Void... params) {
					return NetatmoAddFragment.newInstance(DevicesListActivityV2.this, CREATE_TAG, false);
				}

				@Override
				protected void onPostExecute(NetatmoAddFragment dia) {
					dia.show(getSupportFragmentManager(), NetatmoAddFragment.FRAGMENT_TAG);
				}
			}.execute();
			break;
		case ADD_IR:
			RemoteControlConfigFragment.newInstance(title, "").show(getSupportFragmentManager(), RemoteControlConfigFragment.FragmentTAG);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onDismissingFragment() {
		loadDevices();
	}

	@Override
	public void ZwLearningDialogOnDismiss(LYT_ZWDeviceObj conDeviceObj, int Mode) {
		newDevice(conDeviceObj, Mode == ZwLearingModeDialogFragment.ADD_MODE);
	}

	@Override
	public void RsLearningDialogOnDismiss(LYT_RSDeviceObj deviceObj, int mode) {
		newDevice(deviceObj, mode == RsLearningModeDialogFragment.ADD_MODE);
	}

	@Override
	public void HueRemoveDialogOnDismiss(LYT_ZBDeviceObj deviceObj) {
		newDevice(deviceObj, true);
	}

	/** A device just learnt gets its name. */
	private void newDevice(LYT_EntitySuperObj dev, boolean added) {
		if (dev != null && added) {
			mSelectedDev = dev;
			NewAddedDevDescriptionDialogFragment.newInstance(null, dev, NEW_DEV_TAG).show(getSupportFragmentManager(),
					NewAddedDevDescriptionDialogFragment.FragmentTAG);
		} else {
			loadDevices();
		}
	}

	@Override
	public void onFoscamLearningDialogOnDismiss(ArrayList<LYT_FoscamObj> targetDeviceObjList) {
		if (targetDeviceObjList == null || targetDeviceObjList.isEmpty()) {
			showToast(R.string.no_available_devices);
			return;
		}
		// the cameras found are stored with the user name and password given for them
		mFoundFoscams = targetDeviceObjList;
		FoscamUsrPwdDialogFragment.newInstance(getString(R.string.ip_camera), "", 0, "", 0, "").show(getSupportFragmentManager(),
				FoscamUsrPwdDialogFragment.FragmentTAG);
	}

	@Override
	public void onFoscomUsrPassDialogPositiveBtnClick(final String username, final String password, boolean savePassword, String dialogTag) {
		final ArrayList<LYT_FoscamObj> found = mFoundFoscams;
		for (LYT_FoscamObj cam : found) {
			cam.setmUserName(username);
			cam.setmPassWord(password);
		}
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				if (!hub.SaveFocamList(found))
					return false;
				// the hub stores the cameras as it found them: the user and password go with an edit
				boolean ok = true;
				for (Object o : hub.getList(LytCommandGetList.EGetListCategory.CATEGORY_DEVICE, LytCommandGetList.EGetListFilter.FILTER_ALL)
						.getDeviceArrayList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_FOSCAM)) {
					LYT_FoscamObj stored = (LYT_FoscamObj) o;
					for (LYT_FoscamObj cam : found)
						if (cam.getFoscamID().equals(stored.getFoscamID())) {
							stored.setmUserName(username);
							stored.setmPassWord(password);
							ok &= hub.setFoscamObj(stored);
						}
				}
				return ok;
			}
		}.execute();
	}

	@Override
	public void OnFoscamObjModify(final LYT_FoscamObj theFoscam, boolean doConnection, String diaTag) {
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				return hub.setFoscamObj(theFoscam);
			}
		}.execute();
	}

	@Override
	public void OnDlinkModify(final LYT_DLinkObj Dlink, String dialogTag) {
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				return hub.setDlinkObj(Dlink);
			}
		}.execute();
	}

	@Override
	public void OnDlinkCreate(final LYT_DLinkObj Dlink, String dialogTag) {
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				return hub.addDlinkObj(Dlink);
			}
		}.execute();
	}

	@Override
	public void OnDropcamCreate(final LYT_DropcamObj dropcamObj, String dialogTag) {
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				return hub.addDropcamObj(dropcamObj);
			}
		}.execute();
	}

	@Override
	public void OnDropcamModify(final LYT_DropcamObj dropcamObj, String dialogTag) {
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				return hub.setDropcamObj(dropcamObj);
			}
		}.execute();
	}

	@Override
	public void OnBoardCamObjModify(final LYT_OnBoardCamObj aOnBoardCamObj, String diaTag) {
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				return hub.setOnBoardCamObj(aOnBoardCamObj);
			}
		}.execute();
	}

	@Override
	public void OnNetatmoObjectCreate(final ArrayList<LYT_NetatmoObj> netatmoList, String dialogTag) {
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				boolean ok = true;
				for (LYT_NetatmoObj netatmo : netatmoList)
					ok &= hub.addNetatmoObj(netatmo);
				return ok;
			}
		}.execute();
	}

	@Override
	public void OnNetatmoObjectModify(final LYT_NetatmoObj netatmo, String dialogTag) {
		new HubCommand() {
			@Override
			protected boolean send(LytProtocolMobile hub) {
				return hub.setNetatmoObj(netatmo);
			}
		}.execute();
	}

	@Override
	public void onRemoteControlConfigFragmentOnDismiss(boolean isRemoteControlSaved) {
		if (isRemoteControlSaved)
			loadDevices();
	}
}
