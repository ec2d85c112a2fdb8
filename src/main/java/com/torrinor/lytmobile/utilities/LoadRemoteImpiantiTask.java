/*
 * Signs in to the remote server with a username and password on a background thread, fetches the
 * account's owned and accessible LYT entries, and turns each one into a LYTMobileImpiantiObj. It
 * then hands the list to the mobile database and reports success or failure to a listener. start
 * stores the credentials and launches the inner AsyncTask. That task shows a cancelable progress
 * dialog, does the network and JSON work in doInBackground, and calls back on the UI thread in
 * onPostExecute. Cancelling the dialog clears the listener and cancels the task, so no callback is
 * made.
 */
package com.torrinor.lytmobile.utilities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.torrinor.lytmobile.R;
import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocolserver.LytProtocolServerMobile;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.database.LYT_DatabaseMobile;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadRemoteImpiantiTask {

	private Context mCtx;
	private String username;
	private String Pwd;
	/**
	 * Set to null when the user cancels the progress dialog; onPostExecute checks it before
	 * calling back.
	 */
	private OnRemoteImpiantiLoadFinishListener mListener;
	/**
	 * The current task instance; the inner task's callbacks check this field, not themselves, for
	 * cancellation.
	 */
	private LoadTask mLoadTask;

	// --------------------------------------------------------------------------------------------

	public interface OnRemoteImpiantiLoadFinishListener {
		/**
		 * Called on the UI thread with the built list and the credentials that were passed to
		 * start.
		 */
		public void OnRemoteImpiantiLoadSuccess( 
					ArrayList<LYTMobileImpiantiObj> remoteImpianti,
					String username, String pwd);
		/**
		 * errorMsg is either the LytException message or, for JSON errors or an empty server
		 * reply, the generic error string.
		 */
		public void OnRemoteImpiantiLoadFail(String username, String pwd,
				String errorMsg );
	}

	// --------------------------------------------------------------------------------------------

	public LoadRemoteImpiantiTask( Context ctx, OnRemoteImpiantiLoadFinishListener listener )
	{
		this.mCtx		= ctx;
		this.mListener	= listener;
	}

	// --------------------------------------------------------------------------------------------

	@SuppressLint({"InlinedApi","NewApi"})
	public void start(String username, String Pwd) {
		// The credentials are kept on the outer object because the inner task reads them in every
		// phase, including the callbacks.
		this.username	= username;
		this.Pwd		= Pwd;
		mLoadTask		= new LoadTask();
		// From Honeycomb on, the thread pool executor lets this load run alongside other
		// AsyncTasks instead of queuing behind them on the serial default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			mLoadTask.execute();
	}

	// --------------------------------------------------------------------------------------------

	private LYTMobileImpiantiObj buildLYTMobileImpiantiObj(
			  String description, String extraInfo)
	{
		// Only the name, the owning username and extraInfo, which receives the entry's
		// PUBLIC_CODE, vary between entries; the address, port, MAC and remaining fields are fixed
		// values.
		return new LYTMobileImpiantiObj(
				description,
				"192.168.1.1",
				LYTMobileImpiantiObj.DUMMY_PORT,
				"",
				username,
				LYTMobileImpiantiObj.LYTMobileImpiantiTypeEnum.LYT_REMOTE.typeID,
				"1",
				extraInfo,
				"00:00:00:00:00:00");
	}

	// --------------------------------------------------------------------------------------------

	public class LoadTask extends AsyncTask<Void, String, Void> {

		private ProgressDialog progDialog;
		/**
		 * Stays false unless a non-null reply arrives and its owned list is read; a later JSON or
		 * protocol error resets it.
		 */
		private boolean ServerResult    	= false;
		/**
		 * Initialised when the task is constructed in start and overwritten only by LytException
		 * messages, so JSON failures report this generic text.
		 */
		private String  errorMsg			= mCtx.getString(R.string.error);
		private ArrayList<LYTMobileImpiantiObj> remoteImpiantiList			= 
							   new ArrayList<LYTMobileImpiantiObj>();

		// --------------------------------------------------------------------------------------------
		
		@Override
		protected void onPreExecute() {

			progDialog 			= new ProgressDialog( mCtx );
			progDialog.setCancelable(true);
			progDialog.setMessage(mCtx.getString(R.string.sending_command));
			progDialog.setTitle(username);
			// A null Message still makes the dialog create the negative button; its real click
			// behaviour is attached in the show listener.
			progDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					mCtx.getString(R.string.cancel),
					(Message) null);
			// Because the listener is cleared here, onPostExecute would skip both callbacks even
			// if it ran.
			progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mListener = null;
					mLoadTask.cancel(true);
					Log.i("ttt", "LoadRemoteImpiantiTask is cancled");
				}
			});
			progDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			    @Override public void onShow(DialogInterface dialog) {
			        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE)
			                .setOnClickListener(new View.OnClickListener() {
			                    @Override public void onClick(View view) {
			                        // Routing the click through onBackPressed means it cancels
			                        // only while the dialog is still cancelable; after
			                        // doInBackground turns that off, the button does nothing.
			                        progDialog.onBackPressed();
			                    }
			                });
			    }
			});
			progDialog.show();
		}

		// --------------------------------------------------------------------------------------------
		
		@Override
		protected Void doInBackground(Void... params) {

			try {
				// If construction throws, the load stops here and the listener gets the fail
				// callback with the exception message.
				ApplicationContext.pManagerServerMobile = 
						new LytProtocolServerMobile(username, 
								Pwd, null);
			} catch (LytException e) {
				errorMsg            = e.getMessage();
				ServerResult        = false;
				return null;
			}

			try {
				// A null reply falls through with ServerResult still false, which gives the fail
				// callback with the generic message.
				JSONObject json	= 
						ApplicationContext.pManagerServerMobile.getImpiantList();

				if (!mLoadTask.isCancelled() && json != null) {

					// From here on, back or the cancel button no longer stop the load, so the list
					// is fully parsed and stored.
					progDialog.setCancelable(false);
					ServerResult			= true;
					// getJSONArray throws JSONException if the key is missing, which lands in the
					// catch with ServerResult reset to false; entries already added stay in the
					// list but are not reported.
					JSONArray jsonArr		= json.getJSONArray("OWNED_LYT_LIST");

					// collect owned LYT objects
					for(int i = 0; i < jsonArr.length(); i++)
					{
						
						String  des         	= jsonArr.getJSONObject(i).getString("ALYTNAME");
						String  reg_code    	= jsonArr.getJSONObject(i).getString("PUBLIC_CODE");
						boolean validation    	= jsonArr.getJSONObject(i).getBoolean("LINKED");
						LYTMobileImpiantiObj temp = buildLYTMobileImpiantiObj(des, reg_code);
						temp.setImpiantiValidation(validation);
						remoteImpiantiList.add(temp);
					}

					// Accessible entries are parsed the same way as owned ones and appended after
					// them, so the list holds owned entries first.
					jsonArr		= json.getJSONArray("ACCESS_LYT_LIST");

					for(int i = 0; i < jsonArr.length(); i++)
					{
						String  des        	 = jsonArr.getJSONObject(i).getString("ALYTNAME");
						String  reg_code     = jsonArr.getJSONObject(i).getString("PUBLIC_CODE");
						boolean validation   = jsonArr.getJSONObject(i).getBoolean("LINKED");
						LYTMobileImpiantiObj temp = buildLYTMobileImpiantiObj(des, reg_code);
						temp.setImpiantiValidation(validation);
						remoteImpiantiList.add(temp);
					}
					// A second cancellation check guards the database write.
					if(!mLoadTask.isCancelled())
					{
						// The database receives the same list that is later passed to the success
						// callback.
						LYT_DatabaseMobile.getInstance(mCtx).ProcessRemoteImpianti(remoteImpiantiList, username);
					}
					
				}
			} catch (JSONException e) {
				ServerResult		= false;
			} catch (LytException e) {
				errorMsg            = e.getMessage();
				ServerResult        = false;
			}
			return null;
		}

		// --------------------------------------------------------------------------------------------

		@Override
		protected void onPostExecute(Void result) {

			// Either a cleared listener or a cancelled task suppresses both callbacks; the dialog
			// is still dismissed below.
			if (mListener != null && !mLoadTask.isCancelled()) {
				if (ServerResult)
					mListener.OnRemoteImpiantiLoadSuccess(remoteImpiantiList,
							username, Pwd );
				else
					mListener.OnRemoteImpiantiLoadFail(username, Pwd, errorMsg);
			}
			if( progDialog.isShowing() )
				progDialog.dismiss();
		}

		// --------------------------------------------------------------------------------------------

		@Override
		protected void onCancelled() {
			
		}
	}
}
