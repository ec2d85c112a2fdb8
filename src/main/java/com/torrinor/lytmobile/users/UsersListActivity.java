package com.torrinor.lytmobile.users;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.torrinor.lytmobile.fragments.AddGuestDialogFragment;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_UserObj;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocolserver.commands.mobile.MobileGuest;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lytmobile.adapters.UserListAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.fragments.ChangePassDialogFragment;
import com.valnofen.lytmobile.fragments.ChangePassTypeDialogFragment;
import com.valnofen.lytmobile.utilities.LoadDeviceItemsAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The guests of the hub, as the cloud lists them. The admin adds a guest by its account name,
 * removes the selected ones, and changes the hub's passwords.
 */
public class UsersListActivity extends LYTBasicActivityWithSlidingMenu implements AdapterView.OnItemClickListener,
		LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener, AddGuestDialogFragment.OnActionButtonClick,
		ChangePassDialogFragment.OnChangePwdFinishListener {

	private static final int ADD_MENU = 0;
	private static final int MODIFY_MENU = 1;
	private static final int PASSWORD_MENU = 2;
	private static final int ACTION_MODE_DELETE_MENU = 0;

	private AbsListView listView;
	private UserListAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> users_display = new ArrayList<HashMap<String, Object>>();
	private ActionMode mActionMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_list);
		setTitle(ApplicationContext.CurrentImpiantiObj.getImpiantiName());
		setSubtitle(R.string.users);

		boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		listView = (AbsListView) findViewById(portrait ? android.R.id.list : R.id.gridView);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setPadding(0, ApplicationContext.obtainActionBarHeight(), 0, 0);
		mAdapter = new UserListAdapter(this, users_display);
		listView.setAdapter(mAdapter);

		loadUsers();
	}

	private void loadUsers() {
		new LoadDeviceItemsAsyncTask(this, this, "").start(ConstantValueLYT.LYT_ENTITY_TYPE.USER, true);
	}

	@Override
	public void OnDeviceItemsLoadFinish(ArrayList<LYT_EntitySuperObj> deviceItemsList, ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice,
			String ExtraInfo) {
		users_display.clear();
		for (LYT_EntitySuperObj user : deviceItemsList) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put(UserListAdapter.USER_OBJ, user);
			m.put(UserListAdapter.DESCRIPTION, ((LYT_UserObj) user).getUsername());
			m.put(UserListAdapter.ITEM_SELECTED, "0");
			users_display.add(m);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnDeviceItemsLoadCanceled(ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (ApplicationContext.Currently_logged_in_user.isAdmin()) {
			menu.add(0, MODIFY_MENU, 0, R.string.modify).setIcon(R.drawable.ic_modify).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, ADD_MENU, 0, R.string.add_guest).setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, PASSWORD_MENU, 0, R.string.change_password).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ADD_MENU:
			AddGuestDialogFragment.newInstance(this).show(getSupportFragmentManager(), AddGuestDialogFragment.FragmentTag);
			return true;
		case MODIFY_MENU:
			if (!users_display.isEmpty()) {
				mActionMode = startActionMode(mActionModeCallback);
				mActionMode.setTitle(R.string.modify);
			}
			return true;
		case PASSWORD_MENU:
			ChangePassTypeDialogFragment.newInstance(getString(R.string.change_password), "")
					.show(getSupportFragmentManager(), ChangePassTypeDialogFragment.FragmentTAG);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * In the modify mode a tap selects or deselects the guest.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mActionMode != null) {
			HashMap<String, Object> row = users_display.get(position);
			row.put(UserListAdapter.ITEM_SELECTED, "1".equals(row.get(UserListAdapter.ITEM_SELECTED)) ? "0" : "1");
			mAdapter.notifyDataSetChanged();
		}
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(0, ACTION_MODE_DELETE_MENU, ACTION_MODE_DELETE_MENU, R.string.delete).setIcon(R.drawable.lyt_menu_delete)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			final ArrayList<String> toDelete = new ArrayList<String>();
			for (HashMap<String, Object> row : users_display)
				if ("1".equals(row.get(UserListAdapter.ITEM_SELECTED)))
					toDelete.add(row.get(UserListAdapter.DESCRIPTION).toString());
			if (toDelete.isEmpty())
				return true;
			new AlertDialog.Builder(UsersListActivity.this).setMessage(getString(R.string.delete) + " " + toDelete + "?")
					.setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mode.finish();
							new GuestTask(false).execute(toDelete.toArray(new String[toDelete.size()]));
						}
					}).show();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			for (HashMap<String, Object> row : users_display)
				row.put(UserListAdapter.ITEM_SELECTED, "0");
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * The guest found by AddGuestDialogFragment.
	 */
	@Override
	public void onPositiveButtonClick(String username) {
		new GuestTask(true).execute(username);
	}

	@Override
	public void OnChangePwdFinish(boolean result, String dialogTag) {
		showToast(result ? R.string.success : R.string.error);
	}

	/**
	 * Adds or removes guests of this hub on the cloud, then reloads the list.
	 */
	private class GuestTask extends AsyncTask<String, Void, Boolean> {

		private final boolean add;
		private AlertDialog progDialog;

		GuestTask(boolean add) {
			this.add = add;
		}

		@Override
		protected void onPreExecute() {
			progDialog = getProgressDialog();
			progDialog.setMessage(getString(R.string.sending_command));
		}

		@Override
		protected Boolean doInBackground(String... usernames) {
			boolean ok = true;
			for (String username : usernames) {
				try {
					MobileGuest.EGuestResult result = add
							? LYTApplicationContext.pManagerServerMobile.addGuest(ApplicationContext.sHubCodeId, username)
							: LYTApplicationContext.pManagerServerMobile.deleteGuest(ApplicationContext.sHubCodeId, username);
					ok &= (result == MobileGuest.EGuestResult.OK);
				} catch (LytException e) {
					ok = false;
				}
			}
			return ok;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			progDialog.dismiss();
			showToast(ok ? R.string.success : R.string.error);
			loadUsers();
		}
	}
}
