package com.valnofen.lytmobile.utilities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList.EGetListFilter;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.ConstantValueLYT.LYT_ENTITY_TYPE;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.connection.ApplicationContext;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads the entity items of a device type, from the gate or from ApplicationContext,
 * and passes them to the listener
 */
public class LoadDeviceItemsAsyncTask{
	
	//mListener to pass data when load is finished
	private OnDeviceItemsLoadListener mListener = null;
	/**
	 * Only the most recent task is kept, and onPostExecute checks this field's cancel state rather
	 * than its own, so a second start() replaces what an earlier task's result is judged by.
	 */
	private LoadDeviceItemsTask mLoadDeviceItemsTask;
	//activity providing the progress dialog
	private LYTBasicActivityWithoutSlidingMenu mContainerActivity;
	//LYT_ENTITY_TYPE for which AllDeviceItemsList is loaded
	private ConstantValueLYT.LYT_ENTITY_TYPE mDeviceType;
	//additional info from caller passed to mListener when load finished
	private String mExtraInfo = "";
	
	private ArrayList<LYT_EntitySuperObj> AllDeviceItemsList;
	
	//Filter for choosing devices from gate
	private LytCommandGetList.EGetListFilter mEFilter;
	/**
	 * 
	 * @param activity - {@link LoadDeviceItemsAsyncTask#mContainerActivity}
 	 * @param onDeviceItemsLoadListener - {@link LoadDeviceItemsAsyncTask#mListener}
	 * @param extraInfo
	 */
	public LoadDeviceItemsAsyncTask(LYTBasicActivityWithoutSlidingMenu activity, OnDeviceItemsLoadListener onDeviceItemsLoadListener, String extraInfo) {
		this.mContainerActivity = activity;
		// mListener belongs to this instance, so a new instance does not replace the listener
		// of another instance whose load is still running.
		this.mListener = onDeviceItemsLoadListener;
		this.mExtraInfo = extraInfo;
	}
	
	public interface OnDeviceItemsLoadListener{
		/**
		 * 	This method is called when Load is finished
		 * @param allDeviceItemsList
		 * @param deviceType
		 * @param extraInfo
		 */
		public void OnDeviceItemsLoadFinish(ArrayList<LYT_EntitySuperObj> allDeviceItemsList, LYT_ENTITY_TYPE deviceType, String extraInfo);
		/**
		 * This method is called when Load is cancelled
		 * @param deviceType
		 * @param extraInfo
		 */
		public void OnDeviceItemsLoadCanceled(LYT_ENTITY_TYPE deviceType, String extraInfo);
	}
	
	public void start(LYT_ENTITY_TYPE deviceType, boolean forceLoad, LytCommandGetList.EGetListFilter eFilter){
		mDeviceType = deviceType;
		mEFilter = eFilter;
		//force = true	- load data from gate
		if(forceLoad){
			mLoadDeviceItemsTask = new LoadDeviceItemsTask();
			mLoadDeviceItemsTask.execute();
			//force = false && ifDeviceItemsInit - items was previous loaded
		}else if(ApplicationContext.ifDeviceItemsInit(mDeviceType)){
			//get data from ApplicationContext here
			AllDeviceItemsList = LYT_MobileUtilities.getDeviceAllItems(mDeviceType, false, eFilter);

			// The cached list goes through the same visibility filter as a gate load, so both
			// paths deliver the same kind of list.
			AllDeviceItemsList = checkVisibility(AllDeviceItemsList);
			// On this path the listener is called synchronously inside start(), before start()
			// returns.
			if(mListener != null)
				mListener.OnDeviceItemsLoadFinish(AllDeviceItemsList, mDeviceType, mExtraInfo);
		}else{
			//load data from gate if nothing was set before
			mLoadDeviceItemsTask = new LoadDeviceItemsTask();
			mLoadDeviceItemsTask.execute();
		}
	}
	public void start(LYT_ENTITY_TYPE deviceType, boolean forceLoad){
		start(deviceType,forceLoad, EGetListFilter.FILTER_ALL); 
	}
	/**
	 * load all data according to filter from gate
	 *
	 */
	private class LoadDeviceItemsTask	extends AsyncTask<Void, Void, Void>{

		private AlertDialog progDialog;
		
		
		@Override
		protected void onPreExecute() {
			//show progress dialog
			progDialog = mContainerActivity.getProgressDialog();
			progDialog.setCancelable(true);
			progDialog.setMessage(mContainerActivity.getString(R.string.loading_data));
			progDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(mListener!=null)
						mListener.OnDeviceItemsLoadCanceled(mDeviceType, mExtraInfo);
					// cancel(true) may interrupt the background thread, but it does not by itself
					// stop onPostExecute from running if the work has already finished.
					LoadDeviceItemsTask.this.cancel(true);
				}
			});
			progDialog.show();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			//load data according to filter from gate
			AllDeviceItemsList = LYT_MobileUtilities.getDeviceAllItems(mDeviceType, true, mEFilter);
			//Check if the interaction is visible to show or not the external module
			AllDeviceItemsList = checkVisibility(AllDeviceItemsList);
				
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This blocks a late back-press cancel from firing the cancel callback while the
			// result is being delivered.
			progDialog.setCancelable(false);
			if(!mLoadDeviceItemsTask.isCancelled() && mListener != null){
				// A null list is reported only with a toast, and the listener gets neither the
				// finish callback nor the cancel callback.
				if(AllDeviceItemsList == null){
					Toast.makeText(mContainerActivity, R.string.error, Toast.LENGTH_SHORT).show();
				}else{
					mListener.OnDeviceItemsLoadFinish(AllDeviceItemsList, mDeviceType, mExtraInfo);
				}
			}
			if(progDialog.isShowing()){
				progDialog.dismiss();
			}
		}
		@Override
		protected void onCancelled() {
			// do nothing
		}
	}
	/**
	 * Returns a new list in the input order. Entities that are not external modules are always
	 * kept. External modules are kept only when visible and when no entity already kept has an
	 * equal description, so the first one wins. The list passed in must not be null.
	 */
	public ArrayList<LYT_EntitySuperObj> checkVisibility(
			ArrayList<LYT_EntitySuperObj> list) {
		ArrayList<LYT_EntitySuperObj> new_list = new ArrayList<LYT_EntitySuperObj>();
		Iterator<LYT_EntitySuperObj> iterator = list.iterator();
		while(iterator.hasNext()){
			LYT_EntitySuperObj m = iterator.next();
			if(m instanceof LYT_ExternalModuleDevice){
				LYT_ExternalModuleDevice device = (LYT_ExternalModuleDevice) m;
				// The duplicate check compares against every entity kept so far, not only external
				// modules.
				if(device.isVisible() && !checklist(new_list,(LYT_ExternalModuleDevice)m))
					new_list.add(m);
			}else{
				new_list.add(m);
			}
		}
		return new_list;
	}
	/**
	 * This is a linear scan, so checkVisibility is quadratic in the list size. getDescription() on
	 * a kept entity must not return null.
	 */
	public boolean checklist(ArrayList<LYT_EntitySuperObj> new_list,
			LYT_ExternalModuleDevice m) {
		for(int i=0; i<new_list.size(); i++){
			if(new_list.get(i).getDescription().equals(m.getDescription()))
				return true;
		}
		return false;
	}
}
