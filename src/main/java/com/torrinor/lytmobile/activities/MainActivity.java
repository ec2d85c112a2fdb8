package com.torrinor.lytmobile.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.adapters.LYTMobileImpiantiEditListAdapter;
import com.torrinor.lytmobile.adapters.LYTMobileImpiantiListAdapter;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.torrinor.lytmobile.devices.DevicesListActivityV2;
import com.torrinor.lytmobile.services.LytMobileService;
import com.torrinor.lytmobile.utilities.LoadRemoteImpiantiTask;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocol.LytHttpConnection;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.authentication.CentralLoginProvider;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.database.LYT_DatabaseMobile;
import com.valnofen.lytmobile.fragments.HubSearchingDialogFragment;
import com.valnofen.lytmobile.fragments.ImpiantiEditDialogFragment;
import com.valnofen.lytmobile.fragments.ImpiantiLoginDialogFragment;
import com.valnofen.lytmobile.fragments.ReconnectDialogFragment;
import com.valnofen.lytmobile.fragments.RemoteImpiantiModPwdDialogFragment;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.FlavorProgressDialog;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;
import com.valnofen.lytmobile.utilities.ShakeDetector;

import java.util.ArrayList;

/**
 * Scelta dell'impianto: gli impianti locali (trovati con la ricerca UDP o inseriti a mano, salvati
 * in LYT_DatabaseMobile) e quelli remoti dell'account cloud. Il login a un impianto imposta
 * pManagerMobile e CurrentImpiantiObj e apre la lista dei dispositivi, la schermata principale del
 * menu.
 */
public class MainActivity extends LYTBasicActivityWithoutSlidingMenu implements AdapterView.OnItemClickListener,
		HubSearchingDialogFragment.onHubLearningDialogOnDismissListener, ImpiantiLoginDialogFragment.OnImpiantiLoginListener,
		ImpiantiEditDialogFragment.OnImpiantiModifyListener, RemoteImpiantiModPwdDialogFragment.ModifyRemoteImpiantiPwdListener,
		ReconnectDialogFragment.OnReconnectClickListener, LoadRemoteImpiantiTask.OnRemoteImpiantiLoadFinishListener,
		LYTMobileImpiantiEditListAdapter.ImpiantideleteClickListener, ShakeDetector.OnShakeListener {

	private static final int SEARCH_MENU = 0;
	private static final int ADD_MENU = 1;
	private static final int MODIFY_MENU = 2;
	private static final int REFRESH_MENU = 3;
	private static final int LOGOUT_MENU = 4;

	private static final String LOGIN_TAG = "LOGIN_TAG";
	private static final String ADD_TAG = "ADD_TAG";
	private static final String MODIFY_TAG = "MODIFY_TAG";
	private static final String WRONG_PWD_TAG = "WRONG_PWD_TAG";
	private static final String RECONNECT_TAG = "RECONNECT_TAG";

	private ListView mListView;
	private TextView emptyView;
	private ArrayList<LYTMobileImpiantiObj> mImpianti = new ArrayList<LYTMobileImpiantiObj>();
	private ArrayList<LYTMobileImpiantiObj> mRemoteImpianti = new ArrayList<LYTMobileImpiantiObj>();
	private LYT_DatabaseMobile mDB;
	private String Username;
	private String Pwd;
	private boolean editMode = false;
	private boolean connectAfterSave = false;
	private LYTMobileImpiantiObj mEditedObj;

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;
	private ReconnectDialogFragment mReconnectDialog;
	private LYTMobileImpiantiObj mReconnectObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_impianti_list);

		Username = LYT_MobileUtilities.readAccount(this).getUserName();
		Pwd = LYT_MobileUtilities.readAccount(this).getPwd();
		setTitle(R.string.alyt_hub);
		setSubtitle(Username);

		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setPadding(0, ApplicationContext.obtainActionBarHeight(), 0, 0);
		emptyView = (TextView) findViewById(android.R.id.empty);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mShakeDetector = new ShakeDetector();
		mShakeDetector.setOnShakeListener(this);

		// le tabelle degli impianti sono per utente
		mDB = LYT_DatabaseMobile.getInstance(this);
		mDB.CreateTables(Username);
		renewImplants(false);

		// al primo avvio gli impianti della rete locale vengono cercati e aggiunti da soli
		if (mImpianti.isEmpty())
			HubSearchingDialogFragment.newInstance(getString(R.string.search), true).show(getSupportFragmentManager(),
					HubSearchingDialogFragment.FragmentTAG);

		new LoadRemoteImpiantiTask(this, this).start(Username, Pwd);
	}

	/**
	 * Rebuilds the list: the local impianti of the database, then the remote ones of the last
	 * cloud load.
	 */
	private void refreshList() {
		ArrayList<LYTMobileImpiantiObj> all = new ArrayList<LYTMobileImpiantiObj>(mDB.getAllLYTMobileLocalImpianti(Username));
		all.addAll(mRemoteImpianti);
		mImpianti = all;

		BaseAdapter adapter;
		if (editMode)
			adapter = new LYTMobileImpiantiEditListAdapter(this, mImpianti, this);
		else
			adapter = new LYTMobileImpiantiListAdapter(this, mImpianti);
		mListView.setAdapter(adapter);
		emptyView.setVisibility(mImpianti.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LYTMobileImpiantiObj obj = mImpianti.get(position);
		boolean remote = (obj.getImpiantiType() == LYTMobileImpiantiTypeEnum.LYT_REMOTE);

		if (editMode) {
			if (remote)
				RemoteImpiantiModPwdDialogFragment.newInstance(obj, this, MODIFY_TAG).show(getSupportFragmentManager(),
						RemoteImpiantiModPwdDialogFragment.FragmentTAG);
			else
				showEditDialog(obj, true, MODIFY_TAG);
		} else if (remote && !obj.getImpiantiValidation()) {
			showToast(R.string.registration_not_valid);
		} else {
			ImpiantiLoginDialogFragment.newInstance(obj, this, LOGIN_TAG).show(getSupportFragmentManager(),
					ImpiantiLoginDialogFragment.FragmentTAG);
		}
	}

	private void showEditDialog(LYTMobileImpiantiObj obj, boolean modify, String tag) {
		ImpiantiEditDialogFragment dia = ImpiantiEditDialogFragment.newInstance(obj, this, tag);
		dia.setModifyMode(modify);
		dia.show(getSupportFragmentManager(), ImpiantiEditDialogFragment.FragmentTAG);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, SEARCH_MENU, 0, R.string.search).setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, ADD_MENU, 0, R.string.add).setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MODIFY_MENU, 0, R.string.modify).setIcon(R.drawable.ic_modify).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, REFRESH_MENU, 0, R.string.refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, LOGOUT_MENU, 0, R.string.logout).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SEARCH_MENU:
			HubSearchingDialogFragment.newInstance(getString(R.string.search), false).show(getSupportFragmentManager(),
					HubSearchingDialogFragment.FragmentTAG);
			return true;
		case ADD_MENU:
			showEditDialog(new LYTMobileImpiantiObj("", "", LYTMobileImpiantiObj.DUMMY_PORT, "", LYTMobileImpiantiObj.DUMMY_USERNAME,
					LYTMobileImpiantiTypeEnum.LYT_LOCAL.typeID, "1", LYTMobileImpiantiObj.DUMMY_EXTRA_INFO,
					LYTMobileImpiantiObj.DUMMY_MAC_ADDR), false, ADD_TAG);
			return true;
		case MODIFY_MENU:
			editMode = !editMode;
			refreshList();
			return true;
		case REFRESH_MENU:
			new LoadRemoteImpiantiTask(this, this).start(Username, Pwd);
			return true;
		case LOGOUT_MENU:
			LoginActivity.setPreference(this, "FALSE", "check");
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** keeps the notification service bound, so that it polls the hub logged in to */
	private static final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LYTApplicationContext.myBinder = (LytMobileService.MyBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LYTApplicationContext.myBinder = null;
		}
	};

	/**
	 * Logs in to the hub: locally on its address, or through the cloud for a remote one. On success
	 * the hub becomes the current one and the device list opens; a wrong password asks for it
	 * again, any other failure offers to reconnect.
	 */
	private void connect(final LYTMobileImpiantiObj obj) {
		new AsyncTask<Void, Void, LytException>() {
			private FlavorProgressDialog progDialog;

			@Override
			protected void onPreExecute() {
				progDialog = getProgressDialog();
				progDialog.setMessage(getString(R.string.connecting));
			}

			@Override
			protected LytException doInBackground(Void... params) {
				ApplicationContext.InitApp();
				ApplicationContext.CurrentImpiantiObj = obj;
				String mode = (obj.getImpiantiType() == LYTMobileImpiantiTypeEnum.LYT_REMOTE) ? "remote" : "local";
				try {
					ApplicationContext.pManagerMobile = LytProtocol.getProtocolMobile(obj.getImpiantiIP(), obj.getImpiantiPort(), mode, null);
				} catch (LytException e) {
					return e;
				} catch (IllegalArgumentException e) {
					return new LytException(e.getMessage());
				}
				ApplicationContext.sHubCodeId = ApplicationContext.pManagerMobile.getHubCodeId();
				ApplicationContext.sCentralVersion = ApplicationContext.pManagerMobile.getFirmware_version();
				ApplicationContext.Currently_logged_in_user.setAdmin(
						ApplicationContext.pManagerMobile.getLoginLevel() == CentralLoginProvider.ELLoginPwdCheck.LEVEL_ADMIN);
				obj.setCentralIdentifier(ApplicationContext.sHubCodeId);
				LYT_MobileUtilities.loadIsSdCardPresent();
				return null;
			}

			@Override
			protected void onPostExecute(LytException e) {
				if (progDialog.isShowing())
					progDialog.dismiss();
				if (e == null) {
					getApplicationContext().bindService(new Intent(MainActivity.this, LytMobileService.class), mServiceConnection,
							Context.BIND_AUTO_CREATE);
					Intent intent = new Intent(MainActivity.this, DevicesListActivityV2.class);
					intent.putExtra("currentSelectedItem", 1);
					startActivity(intent);
				} else if (e.getError() == LytHttpConnection.EErrorType.WRONG_LOGIN) {
					if (obj.getImpiantiType() == LYTMobileImpiantiTypeEnum.LYT_REMOTE)
						RemoteImpiantiModPwdDialogFragment.newInstance(obj, MainActivity.this, WRONG_PWD_TAG)
								.show(getSupportFragmentManager(), RemoteImpiantiModPwdDialogFragment.FragmentTAG);
					else
						ImpiantiEditDialogFragment.newInstance2(obj, MainActivity.this, WRONG_PWD_TAG, getString(R.string.error_wrong_password))
								.show(getSupportFragmentManager(), ImpiantiEditDialogFragment.FragmentTAG);
				} else {
					mReconnectObj = obj;
					mReconnectDialog = ReconnectDialogFragment.newInstance();
					mReconnectDialog.setParameters(obj, MainActivity.this, mSensorManager, mAccelerometer, mShakeDetector, RECONNECT_TAG);
					mReconnectDialog.show(getSupportFragmentManager(), ReconnectDialogFragment.FragmentTAG);
				}
			}
		}.execute();
	}

	@Override
	public void OnImpiantiLogin(LYTMobileImpiantiObj obj, boolean savePwd, String psw, String dialogTag) {
		// the password is stored only when asked, but the login always uses the one typed in
		obj.setImpiantiPassword(savePwd ? psw : "");
		mDB.updateImpianti(obj, Username);
		obj.setImpiantiPassword(psw);
		connect(obj);
	}

	@Override
	public void OnImpiantiModify(LYTMobileImpiantiObj obj, boolean modifyNotAdd, String dialogTag) {
		mEditedObj = obj;
		if (obj.getImpiantiDB_ID() == -1)
			mDB.insertImpianti(obj, Username);
		else
			mDB.updateImpianti(obj, Username);
		refreshList();
		if (connectAfterSave || WRONG_PWD_TAG.equals(dialogTag))
			DoLYTConnectionUtility(modifyNotAdd);
	}

	@Override
	public void DoLYTConnectionUtility(boolean isModify) {
		connect(mEditedObj);
	}

	@Override
	public void setSaveChoice(boolean NewImpiant, int saveChoice) {
		// 0: "save and connect", 1: "save"
		connectAfterSave = (saveChoice == 0);
	}

	@Override
	public void dialogFinish(boolean isConfirm) {
		if (!isConfirm)
			connectAfterSave = false;
	}

	@Override
	public int getSaveChoice() {
		return connectAfterSave ? 0 : 1;
	}

	@Override
	public void OnModifyRemoteImpiantiPwd(LYTMobileImpiantiObj obj, String TagDialog) {
		mDB.updateImpianti(obj, Username);
		refreshList();
		if (WRONG_PWD_TAG.equals(TagDialog))
			connect(obj);
	}

	@Override
	public void OnReconnectClick(LYTMobileImpiantiObj obj, String dialogTag) {
		connect(obj);
	}

	@Override
	public void onShake() {
		DialogFragment dia = mReconnectDialog;
		if (dia != null && dia.getDialog() != null && dia.getDialog().isShowing()) {
			dia.dismiss();
			connect(mReconnectObj);
		}
	}

	@Override
	public void onHubLearningDialogOnDismiss(final ArrayList<LYTMobileImpiantiObj> hubs) {
		// the new hubs found: the one chosen is added with the edit dialog
		String[] names = new String[hubs.size()];
		for (int i = 0; i < hubs.size(); i++)
			names[i] = hubs.get(i).getImpiantiName() + " (" + hubs.get(i).getImpiantiIP() + ")";
		new FlavorDialogBuilder(this).setTitle(getString(R.string.found)).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showEditDialog(hubs.get(which), false, ADD_TAG);
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	public void renewImplants(boolean automatic_add) {
		refreshList();
	}

	@Override
	public void OnRemoteImpiantiLoadSuccess(ArrayList<LYTMobileImpiantiObj> remoteImpianti, String username, String pwd) {
		mRemoteImpianti = remoteImpianti;
		refreshList();
	}

	@Override
	public void OnRemoteImpiantiLoadFail(String username, String pwd, String errorMsg) {
		showToast(errorMsg);
	}

	@Override
	public void onDeleteBtnClick(int position) {
		mDB.deleteLocalImpianti(mImpianti.get(position), Username);
		refreshList();
	}
}
