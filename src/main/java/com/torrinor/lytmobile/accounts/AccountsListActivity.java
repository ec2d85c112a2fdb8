/*
 * Shows the accounts screen as a list in portrait or a grid in landscape, and runs account
 * commands against the central unit. InitDataTask reads the firmware version off the main thread
 * and, if its first digit is 2 or more, puts a single Netatmo row at index 0 of accounts, then
 * binds the adapter. Tapping that row opens the login dialog or asks to log out. The login
 * dialog's callbacks and the logout confirmation store the target in selectedDev and start SendCmd
 * through DoSendCmdTaskUtility, one command at a time. When SendCmd finishes it refreshes the
 * adapter and reruns InitData, which rebuilds the row from the manager's current state.
 */
package com.torrinor.lytmobile.accounts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LYTBasicActivityWithSlidingMenu;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.NetatmoAccount;
import com.valnofen.lytmobile.adapters.LytAccountsListAdapter;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.fragments.NetatmoLoginFragment;
import com.valnofen.lytmobile.fragments.NetatmoLoginFragment.OnNetatmoLoginClickListener;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountsListActivity extends LYTBasicActivityWithSlidingMenu
	implements AdapterView.OnItemClickListener, OnNetatmoLoginClickListener {
	
	/**
	 * Command codes passed to SendCmd and chosen between by its switch; DEL_CMD also turns off the
	 * status toast when the list reloads afterwards.
	 */
	private static final int DEL_CMD = 3;
	private static final int SET_PROG_CMD = 2;
	private static final int ADD_NETATMO_CMD = 13;
	
	private Context thisActivityCtx;

	private TextView EmptyText;
	private AlertDialog progDialog;
	private ListView Listview = null;
	private LytAccountsListAdapter mAdapter;
	
	private GridView gridView = null;
	/**
	 * Rows for the adapter, each a map with "first_row" and "second_row" keys; the Netatmo row
	 * always sits at index 0.
	 */
	private ArrayList<HashMap<String, String>> accounts = new ArrayList<HashMap<String,String>>();
	
	/**
	 * Shared with SendCmd: selectedDev must be set before the task starts, and doInBackground
	 * reads it on a worker thread.
	 */
	private LYT_EntitySuperObj selectedDev;
	private SendCmd mSendCmd = null;
	private boolean sendCmdResult = false;
	private int currrentCMD = -1;
    /**
     * When set, it is handed the Netatmo object after every data load in onPostExecute.
     */
    OnNetatmoLoginClickListener mListener;
	
	InitDataTask initDataTask;
	
	private NetatmoAccount netatmo;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_list);
		thisActivityCtx = this;
		setTitle(LYTApplicationContext.CurrentImpiantiObj.getImpiantiName());
        setSubtitle(R.string.apps);
		EmptyText = (TextView) findViewById(android.R.id.empty);

		// Only the view matching the current orientation is looked up, so one of Listview and
		// gridView stays null and every later use checks orientation again.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			Listview = (ListView) findViewById(android.R.id.list);
			Listview.setOnItemClickListener(this);
			Listview.setEmptyView(EmptyText);
		} 
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			gridView = (GridView) findViewById(R.id.gridView);
			gridView.setOnItemClickListener(this);
			gridView.setEmptyView(EmptyText);
		}
			
		// Top padding equal to the action bar height keeps the first row from sitting under the
		// bar; only the list gets it.
		int actionBarSize = ApplicationContext.obtainActionBarHeight();
		if (Listview != null)
			Listview.setPadding(0, actionBarSize, 0, 0);
		
		// The first load passes false, so no login-status toast appears on opening.
		InitData(false);
	}
	
	private void InitData(boolean toast)
	{
		// A new task is built for each load because an AsyncTask instance can be executed only
		// once.
		initDataTask = new InitDataTask();
		initDataTask.execute(toast);	
	}

	/*______________________________________________________________________*/
	private class InitDataTask extends AsyncTask<Boolean, Void, Boolean>
	{
		String ver = null;
		
		@Override
		protected Boolean doInBackground(Boolean... toast) {
			ver = ApplicationContext.pManagerMobile.getFirmware_version();
			// The toast flag is passed through unchanged so onPostExecute knows whether to report
			// the login status.
			return toast[0];
		}

		@Override
		protected void onPostExecute(Boolean toast) {
			
			/**SE LA VERSIONE FIRMWARE E' >=2 CREO L'ELEMENTO "NETATMO" DENTRO LA LISTA*/
			if ( ver != null && Character.getNumericValue(ver.charAt(0)) >= 2 )
			{
				netatmo = ApplicationContext.pManagerMobile.getNetatmoAccountObj(0);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("first_row", getString(R.string.netatmo));
				
				if ( netatmo != null && netatmo.isLogged() ) 
				/**SE SONO LOGGATO...*/
				{
					if (toast) showToast(getString(R.string.user_correctly_logged));
					map.put("second_row",getString(R.string.user_logged_as)+netatmo.getdUsername());
				} 
				else 
				/**SE NON SONO LOGGATO...*/
				{
					if (toast) showToast(getString(R.string.user_error_not_logged));
					map.put("second_row",getString(R.string.user_not_logged));
				}
				
				
				if (mListener != null ) mListener.OnNetatmoCreate(netatmo, NetatmoLoginFragment.FRAGMENT_TAG);	
				
				// Replacing index 0 instead of appending keeps one Netatmo row after repeated
				// reloads.
				if ( accounts.isEmpty() ) accounts.add(0, map);
				else { accounts.remove(0); accounts.add(0, map); }
			}
			
			mAdapter = new LytAccountsListAdapter(thisActivityCtx, accounts);
			
			/*FILL THE LISTVIEW OR GRIDVIEW INTO LAYOUT*/
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
			{
				Listview.setAdapter(mAdapter);
			} 
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
			{
				gridView.setAdapter(mAdapter);
			}
			
		}
		
	}
	/*_______________________________________________________________________*/
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The only item ever added is Netatmo; netatmo may still be null, and then the login
		// dialog opens to add an account.
		String itemStr = accounts.get(position).get("first_row");
		// The row is recognised by its displayed label, the same string written to "first_row"
		// during the load.
		if ( itemStr.equals( getString(R.string.netatmo) ) )
		{
			if ( netatmo == null || !netatmo.isLogged() )
			{
				NetatmoLoginFragment.create = true;
				NetatmoLoginFragment netatmologin = NetatmoLoginFragment.newInstance(netatmo, this, NetatmoLoginFragment.FRAGMENT_TAG, false);
				netatmologin.show(getSupportFragmentManager(), NetatmoLoginFragment.FRAGMENT_TAG);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.are_you_sure)
				.setTitle("Netatmo Logout");
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
							int id)
					{
						// The account is marked logged out locally before the delete runs, so the
						// reload after it shows the not-logged text.
						netatmo.setLogged(false);
						selectedDev = netatmo;
						DoSendCmdTaskUtility(DEL_CMD);
						try
						{
							// Sleeps one second on the main thread after starting the command.
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							
							public void onClick(DialogInterface dialog,
									int id)
							{
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}
	

	/*Inner Class to SEND CMD to central Unit -> modify, add or delete the Netatmo Account*/
	private class SendCmd extends AsyncTask<Integer, String, Void>
	{

		@Override
		protected void onPreExecute()
		{
			// The cancel listener stops the task and closes the activity; the dialog starts
			// non-cancelable, and only a successful delete or add makes it cancelable.
			progDialog = getProgressDialog();
			progDialog.setCancelable(false);
			progDialog.setMessage(getString(R.string.loading_data));
			progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					SendCmd.this.cancel(true);
					finish();
				}
			});
			progDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... cmds)
		{
			// Kept in a field so onPostExecute can decide whether the reload shows a toast.
			currrentCMD = cmds[0];

			switch (currrentCMD)
			{
			
				case SET_PROG_CMD:
					progDialog.setCancelable(false);
					if(selectedDev instanceof NetatmoAccount)
					{
						// The modify command acts only when the selected entity is a
						// NetatmoAccount; otherwise nothing is sent.
						if (LYTApplicationContext.pManagerMobile.setNetatmoAccountObj((NetatmoAccount) selectedDev))
						{
							sendCmdResult = true;
						}
						else 
						{
							sendCmdResult = false;
						}
					}
					break;
					
				case DEL_CMD:
					progDialog.setCancelable(false);
					if (LYTApplicationContext.pManagerMobile.deleteEntity(selectedDev)) 
					{
						progDialog.setCancelable(true);
						sendCmdResult = true;
					} 
					else
					{
						sendCmdResult = false;
					}
					break;
					
				case ADD_NETATMO_CMD:
					progDialog.setCancelable(false);
					// With no selected account, the add is skipped and no request reaches the
					// manager.
					if (selectedDev == null) 
						break;

					if (LYTApplicationContext.pManagerMobile.addNetatmoAccountObj((NetatmoAccount)selectedDev))
					{
						progDialog.setCancelable(true);
						sendCmdResult = true;
					} 
					else 
					{
						sendCmdResult = false;
					}
					break;
			

				default:
					break;
			}
			
			return null;
		}
		
		@Override
	    protected void onCancelled() {
			
		}

		@Override
		protected void onPostExecute(Void unused)
		{
			// If the activity is closing, for example after the progress dialog is cancelled, no
			// UI is touched.
			if (isFinishing() == false)
			{
				if (sendCmdResult)
				{
					// The adapter is still null if the first InitData has not finished, so it is
					// built and bound here.
					if (mAdapter == null)
					{
						mAdapter = new LytAccountsListAdapter(thisActivityCtx, accounts);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						{
							Listview.setAdapter(mAdapter);
						} 
						else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						{
							gridView.setAdapter(mAdapter);
						}
					} 
					else
					{
						mAdapter.notifyDataSetChanged();
					}
				} 
				else
				{
					showToast(R.string.error);
				}
				
				if (progDialog.isShowing())
					progDialog.dismiss();
				// The list reloads from the manager after every command; for example DEL_CMD gives
				// InitData(false), while modify or add gives true and shows a toast.
				InitData(currrentCMD != DEL_CMD);
			}

		}

	}

	private void DoSendCmdTaskUtility(int cmd)
	{
		// Only one SendCmd runs at a time; a request made while one is running just shows the busy
		// toast.
		if (LYT_MobileUtilities.isAsyncTaskRunning(mSendCmd) == false)
		{
			mSendCmd = new SendCmd();
			
			// From Honeycomb on, the thread pool lets the command run alongside other AsyncTasks,
			// which would otherwise run one after another.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				mSendCmd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd);
			} 
			else
			{
				mSendCmd.execute(cmd);
			}
			
		} 
		else
		{
			showToast(getString(R.string.busy));
		}

	}
	
	/**
	 * Login dialog callback for editing an existing account: it sends the changed object with
	 * SET_PROG_CMD, then pauses the calling thread for one second.
	 */
	@Override
	public void OnNetatmoModify(NetatmoAccount netatmo, String dialogTag) {
		selectedDev = netatmo;
		DoSendCmdTaskUtility(SET_PROG_CMD);
		try
		{
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Login dialog callback for a new account: it sends the object with ADD_NETATMO_CMD, followed
	 * by the same one-second pause.
	 */
	@Override
	public void OnNetatmoCreate(NetatmoAccount netatmo, String dialogTag) {
		selectedDev = netatmo;
		DoSendCmdTaskUtility(ADD_NETATMO_CMD);
		try
		{
			Thread.sleep(1000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

}
