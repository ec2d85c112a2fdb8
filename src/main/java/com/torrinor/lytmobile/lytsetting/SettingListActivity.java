package com.torrinor.lytmobile.lytsetting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.torrinor.lytmobile.activities.MainActivity;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.torrinor.lytmobile.fragments.FirmwareUpdateDialogFragment;
import com.torrinor.lytmobile.fragments.LytRegisterDialogFragment;
import com.torrinor.lytmobile.fragments.LytRegisterInfoDialogFragment;
import com.torrinor.lytmobile.fragments.LytRemoteAccessDialogFragment;
import com.torrinor.lytmobile.fragments.NotificationSoundFragment;
import com.torrinor.lytmobile.fragments.SendCrashReportFragment;
import com.torrinor.lytmobile.fragments.WifiSettingDialogFragment;
import com.torrinor.lytmobile.utilities.RegisterThreadLooper;
import com.valnofen.lyt.objects.entities.LYT_WifiDataObj;
import com.valnofen.lyt.objects.entities.LYT_WifiNetworkObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.getprog.BatteryStatus;
import com.valnofen.lyt.protocol.commands.serverregistration.ServerRegistrationControl;
import com.valnofen.lyt.protocolserver.LytProtocolServerMobile;
import com.valnofen.lyt.utilities.DeviceContainer;
import com.valnofen.lyt.wifi.WifiNetworkScanner;
import com.valnofen.lytmobile.adapters.LytSettingListAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.fragments.AboutDialogFragment;
import com.valnofen.lytmobile.fragments.BatteryWarningFotaFragment;
import com.valnofen.lytmobile.fragments.FirmwareVersionFragment;
import com.valnofen.lytmobile.fragments.PushDialogFragment;
import com.valnofen.lytmobile.fragments.SdcardWarningFragment;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Settings of the app and of the hub, one row each: about, firmware version, firmware update, the
 * hub's Wi-Fi, its registration on the cloud, the cloud account for remote access, push
 * notifications, the notification sound, the crash report and the hub's mobile networks.
 */
public class SettingListActivity extends LYTBasicActivityWithSlidingMenu implements AdapterView.OnItemClickListener,
		WifiSettingDialogFragment.OnWifiSettingfinishListener, LytRegisterDialogFragment.OnRegisterLytFinishListener,
		LytRegisterInfoDialogFragment.OnCancelRegisterLytFinishListener, LytRemoteAccessDialogFragment.OnRmoteAccessClickListener,
		FirmwareUpdateDialogFragment.FirmwareUpdateDialogOnDismissListener {

	private static final int ABOUT = 0;
	private static final int FIRMWARE_VERSION = 1;
	private static final int FIRMWARE_UPDATE = 2;
	private static final int WIFI = 3;
	private static final int REGISTRATION = 4;
	private static final int REMOTE_ACCESS = 5;
	private static final int PUSH = 6;
	private static final int NOTIFICATION_SOUND = 7;
	private static final int CRASH_REPORT = 8;
	private static final int MOBILE_NETWORKS = 9;
	private static final int[] LABELS = { R.string.about, R.string.firmware_version, R.string.update, R.string.wifi_settings,
			R.string.register, R.string.remote_access, R.string.push, R.string.notification_sound, R.string.send_crash_report,
			R.string.mobile_networks };

	private static final String PUSH_ENABLE_STATUS = "PUSH_ENABLE_STATUS";
	private static final String TAG = "settings";

	private AbsListView listView;
	private LytSettingListAdapter mAdapter;
	private ArrayList<HashMap<String, String>> setting_options = new ArrayList<HashMap<String, String>>();
	/** the last scan of the hub, shown by WifiSettingDialogFragment */
	private ArrayList<LYT_WifiNetworkObj> wifiList = new ArrayList<LYT_WifiNetworkObj>();
	private ServerRegistrationControl.ServerStatus registration;
	private RegisterThreadLooper registerThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_list);
		setTitle(ApplicationContext.CurrentImpiantiObj.getImpiantiName());
		setSubtitle(R.string.settings);

		boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		listView = (AbsListView) findViewById(portrait ? android.R.id.list : R.id.gridView);
		listView.setOnItemClickListener(this);
		listView.setPadding(0, ApplicationContext.obtainActionBarHeight(), 0, 0);
		for (int label : LABELS) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put(LytSettingListAdapter.FIRST_ROW, getString(label));
			row.put(LytSettingListAdapter.SECOND_ROW, "");
			setting_options.add(row);
		}
		mAdapter = new LytSettingListAdapter(this, setting_options);
		listView.setAdapter(mAdapter);
		refreshData();
	}

	@Override
	protected void onDestroy() {
		if (registerThread != null)
			registerThread.getHandler().sendEmptyMessage(RegisterThreadLooper.FINISH);
		super.onDestroy();
	}

	private SharedPreferences pushPreferences() {
		return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private void setSecondRow(int row, String value) {
		setting_options.get(row).put(LytSettingListAdapter.SECOND_ROW, value);
	}

	/**
	 * The second line of each row: app and hub versions, registration and account, push and sound.
	 */
	private void refreshData() {
		setSecondRow(ABOUT, LYT_MobileUtilities.getAppVersionName(this));
		setSecondRow(FIRMWARE_VERSION, ApplicationContext.sCentralVersion);
		setSecondRow(REMOTE_ACCESS, LYT_MobileUtilities.readAccount(this).getUserName());
		setSecondRow(PUSH, getString(pushPreferences().getBoolean(PUSH_ENABLE_STATUS, false) ? R.string.on : R.string.off));
		setSecondRow(NOTIFICATION_SOUND, getSharedPreferences("preferentoooos", MODE_PRIVATE).getString("nofifName", "mobile_default"));
		mAdapter.notifyDataSetChanged();
		new AsyncTask<Void, Void, ServerRegistrationControl.ServerStatus>() {
			@Override
			protected ServerRegistrationControl.ServerStatus doInBackground(Void... params) {
				return ApplicationContext.pManagerMobile.getServerRegistrationStatus();
			}

			@Override
			protected void onPostExecute(ServerRegistrationControl.ServerStatus status) {
				registration = status;
				if (status != null) {
					boolean registered = status.registrationStatus == ServerRegistrationControl.ERegistrationStatus.REGISTERED;
					setSecondRow(REGISTRATION, getString(registered ? R.string.registered : R.string.not_registered));
					mAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case ABOUT:
			AboutDialogFragment.newInstance(getString(R.string.alyt_mobile_app_name) + " " + LYT_MobileUtilities.getAppVersionName(this),
					LYT_MobileUtilities.readAccount(this).getUserName()).show(getSupportFragmentManager(), AboutDialogFragment.FragmentTAG);
			break;
		case FIRMWARE_VERSION:
			FirmwareVersionFragment.newInstance(getString(R.string.firmware_version)).show(getSupportFragmentManager(), TAG);
			break;
		case FIRMWARE_UPDATE:
			new CheckUpdateTask().execute();
			break;
		case WIFI:
			scanWifi(null);
			break;
		case REGISTRATION:
			if (registration == null)
				break;
			if (registration.registrationStatus == ServerRegistrationControl.ERegistrationStatus.REGISTERED)
				LytRegisterInfoDialogFragment.newInstance(getString(R.string.register), registration.lytName, TAG)
						.show(getSupportFragmentManager(), LytRegisterInfoDialogFragment.FragmentTAG);
			else
				LytRegisterDialogFragment.newInstance(getString(R.string.register), TAG)
						.show(getSupportFragmentManager(), LytRegisterDialogFragment.FragmentTAG);
			break;
		case REMOTE_ACCESS:
			LytRemoteAccessDialogFragment.newInstance(getString(R.string.remote_access), TAG)
					.show(getSupportFragmentManager(), LytRemoteAccessDialogFragment.FragmentTAG);
			break;
		case PUSH:
			PushDialogFragment pushDialog = PushDialogFragment.getInstance(pushPreferences().getBoolean(PUSH_ENABLE_STATUS, false));
			pushDialog.setOnPushCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setPush(isChecked);
				}
			});
			pushDialog.show(getSupportFragmentManager(), PushDialogFragment.FragmentTAG);
			break;
		case NOTIFICATION_SOUND:
			new NotificationSoundFragment(this, mAdapter).show(getFragmentManager(), TAG);
			break;
		case CRASH_REPORT:
			SendCrashReportFragment.newInstance(getString(R.string.send_crash_report)).show(getSupportFragmentManager(), TAG);
			break;
		case MOBILE_NETWORKS:
			startActivity(new Intent(this, MobileNetworksActivity.class));
			break;
		}
	}

	/**
	 * Stores the choice and registers the phone for push on the cloud, or unregisters it.
	 */
	private void setPush(boolean enabled) {
		pushPreferences().edit().putBoolean(PUSH_ENABLE_STATUS, enabled).commit();
		if (registerThread == null) {
			registerThread = new RegisterThreadLooper(this, null);
			registerThread.start();
		}
		registerThread.getHandler().sendMessage(
				Message.obtain(null, enabled ? RegisterThreadLooper.REGISTER : RegisterThreadLooper.UNREGISTER));
		refreshData();
	}

	/**
	 * A firmware update needs the SD card out of the hub and enough battery.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, Void> {

		private boolean available;
		private boolean sdCard;
		private BatteryStatus battery;

		@Override
		protected Void doInBackground(Void... params) {
			available = ApplicationContext.pManagerMobile.checkFirmwareUpdate();
			sdCard = ApplicationContext.pManagerMobile.isSdCardPresent();
			battery = ApplicationContext.pManagerMobile.getBatteryStatus();
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (!available)
				showToast(R.string.update_not_founded);
			else if (sdCard && !FlavorsGlobalValues.ignore_check_sdcard)
				SdcardWarningFragment.newInstance("").show(getSupportFragmentManager(), TAG);
			else if (battery != null && !battery.isCharging()
					&& battery.getLevel() < getResources().getInteger(R.integer.low_battery_warning_level))
				BatteryWarningFotaFragment.newInstance("").show(getSupportFragmentManager(), TAG);
			else
				FirmwareUpdateDialogFragment.newInstance(getString(R.string.update), TAG)
						.show(getSupportFragmentManager(), FirmwareUpdateDialogFragment.FragmentTAG);
		}
	}

	@Override
	public void DialogOnDismiss(boolean isSuccess) {
		refreshData();
	}

	/**
	 * Has the hub scan the Wi-Fi networks and shows them, or refreshes the list of the open dialog.
	 */
	private void scanWifi(final AlertDialog openDialog) {
		new AsyncTask<Void, Void, ArrayList<LYT_WifiNetworkObj>>() {

			private boolean apMode;

			@Override
			protected ArrayList<LYT_WifiNetworkObj> doInBackground(Void... params) {
				ApplicationContext.pManagerMobile.doNetworkScan();
				WifiNetworkScanner.NetworkScanStatus status = null;
				for (int i = 0; i < 20; i++) {
					status = ApplicationContext.pManagerMobile.getNetworkScanStatus();
					if (status == null || !status.in_progress)
						break;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				apMode = (status != null) && status.ap_mode;
				DeviceContainer networks = ApplicationContext.pManagerMobile.getList(LytCommandGetList.EGetListCategory.CATEGORY_WIFI_NETWORKS,
						LytCommandGetList.EGetListFilter.FILTER_ALL);
				if (networks == null)
					return null;
				ArrayList<LYT_WifiNetworkObj> list = new ArrayList<LYT_WifiNetworkObj>();
				for (Object network : networks.getGlobalArrayList())
					list.add(new LYT_WifiNetworkObj((JSONObject) network));
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<LYT_WifiNetworkObj> list) {
				if (list == null) {
					showToast(R.string.error_connection);
					return;
				}
				wifiList.clear();
				wifiList.addAll(list);
				if (openDialog == null) {
					WifiSettingDialogFragment.newInstance(getString(R.string.wifi_settings), TAG, wifiList, apMode)
							.show(getSupportFragmentManager(), WifiSettingDialogFragment.FragmentTAG);
				} else {
					ListView networksView = (ListView) openDialog.findViewById(android.R.id.list);
					((BaseAdapter) networksView.getAdapter()).notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public void onRefreshWifiList(AlertDialog dialog) {
		scanWifi(dialog);
	}

	/**
	 * While the hub is an access point, scanning drops the phones connected to it.
	 */
	@Override
	public void onRefreshWifiListAPMode(final AlertDialog dialog) {
		new AlertDialog.Builder(this).setMessage(R.string.refresh_wifi_list_in_ap_mode_warning).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						scanWifi(dialog);
					}
				}).show();
	}

	@Override
	public void OnWifiSettingfinish(final LYT_WifiDataObj wifiData, String dialogTag) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return ApplicationContext.pManagerMobile.setwifiprog(wifiData);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				showToast(ok ? R.string.success : R.string.error);
			}
		}.execute();
	}

	@Override
	public void OnRegisterLytFinish(boolean result, String dialogTag) {
		showToast(result ? R.string.registered : R.string.error);
		refreshData();
	}

	@Override
	public void OnCancelRegisterLytFinish(boolean result, String dialogTag) {
		showToast(result ? R.string.not_registered : R.string.error);
		refreshData();
	}

	/**
	 * The cloud account given for remote access is logged in and used from now on.
	 */
	@Override
	public void OnRmoteAccessClick(final String username, final String password, String dialogTag) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					LytProtocolServerMobile server = new LytProtocolServerMobile(username, password, null);
					if (!server.doLogin())
						return false;
					LYTApplicationContext.pManagerServerMobile = server;
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				showToast(ok ? R.string.user_correctly_logged : R.string.login_failure);
				refreshData();
			}
		}.execute();
	}
}
