/*
 * Shows a full-screen live camera feed for the camera and feed type given in the launching intent.
 * A background task fetches frames in a loop, choosing the fetch call by feed type, and passes
 * each frame string to the LivePlayerViewMobileV3. The first frame turns on the view's toolbar and
 * playback. Pausing, the view's start/stop button, or the task ending stops the feed and shows a
 * "live stopped" toast. The view's flash toggle sets a flag that each onboard fetch reads.
 */
package com.valnofen.lytmobile.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;
import com.valnofen.lytmobile.views.LivePlayerViewMobileV3;

import org.json.JSONException;
import org.json.JSONObject;

public class LytLiveActivityV2 extends LYTBasicActivityWithoutSlidingMenu implements LivePlayerViewMobileV3.OnLiveViewStartStopBtnClickListener {

	public static final String CAM_ID= "CAM_ID";
	public static final String LIVE_TYPE= "LIVE_TYPE";
	public static final String CAM_NAME= "CAM_NAME";
	/**
	 * Static and overwritten by every onCreate, so all instances share the last camera name.
	 */
	public static String mCamName="CamName";
	
	/**
	 * These values pick the fetch call in doInBackground; an unknown type fetches nothing.
	 */
	public static final int LIVE_TYPE_FOSCAM=0;
	public static final int LIVE_TYPE_ONBOARD=1;
	public static final int LIVE_TYPE_D_LINK=2;
	public static final int LIVE_TYPE_DROPCAM=3;
	
	
	private Context thisActivityCtx;
	private StartLive mStartLiveTask;
	
	private LivePlayerViewMobileV3 LiveView;
	
	private int mCamID=-1, mLiveType=-1;
	private Bitmap currentBm;
	/**
	 * Read by the background loop on each onboard fetch and changed from the view through
	 * OnFlashchanged.
	 */
	private boolean flashIsOn=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.lyt_live_v2);
		
		mActionBar.hide();
		
		thisActivityCtx= this;
		
		mCamID = getIntent().getIntExtra(LytLiveActivityV2.CAM_ID, -1);	
		mLiveType=getIntent().getIntExtra(LytLiveActivityV2.LIVE_TYPE, -1);
		mCamName= getIntent().getStringExtra(LytLiveActivityV2.CAM_NAME);
		
		ImageView imgView =((ImageView) findViewById(R.id.Flash));
		// A missing LIVE_TYPE extra reads as -1, so the activity closes with an error toast. In
		// that case LiveView is never assigned.
		if(mLiveType==-1){
			finish();
			showToast(R.string.error);	
		}
		else{
			
				// The flash control is kept visible only for onboard feeds.
				if(mLiveType !=LIVE_TYPE_ONBOARD)
					imgView.setVisibility(View.INVISIBLE);
				
			    LiveView = ((LivePlayerViewMobileV3) findViewById(R.id.live_player));
				LiveView.setCamTitleText(mCamName);
				LiveView.setActivity(this);
				LiveView.setOnLiveViewStartStopBtnClickListener(this);
				// Clears the video analysis overlay before the first frame arrives.
				if(LytGlobalValues.video_content_analysis_enable)
					LiveView.setVideoContentAnalysis(0,0);
				mStartLiveTask= new StartLive();
				mStartLiveTask.execute();
			}
		}
	
	@Override
	protected void onPause() {	
		super.onPause();	
		// Cancelling leads to onCancelled, which shows the stopped state and clears
		// mStartLiveTask, ending the loop.
		if (LYT_MobileUtilities.isAsyncTaskRunning(mStartLiveTask)) {
			mStartLiveTask.cancel(true);
		}
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();	
		// Frees the bitmap's pixel memory as soon as the activity is destroyed.
		if(currentBm!=null){
			currentBm.recycle();
			currentBm=null;
		}
	}

	private void LiveStopped() {
		showToast(R.string.live_stopped);
		LiveView.stopPlayLive();
		LiveView.ShowToolBar(false);
    }
	
	private class StartLive extends AsyncTask<Void, String, Void> {
		private boolean firstImageArrived=false;
		
		@Override
		protected void onPreExecute() {
			LiveView.clearCanvas();
			LiveView.showLoadingDialog(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String currentImageString=null;
			while(mStartLiveTask!=null && !mStartLiveTask.isCancelled()){
				if(mLiveType==LIVE_TYPE_FOSCAM){
					currentImageString = ApplicationContext.pManagerMobile.getFoscamImage(mCamID);
				}
				else if(mLiveType==LIVE_TYPE_ONBOARD){
					// The frame used is the TAG_IMG value from the object fetch. If that read
					// throws JSONException, the string from getOnBoardImage is kept.
					currentImageString = ApplicationContext.pManagerMobile.getOnBoardImage(flashIsOn);
					JSONObject obj = ApplicationContext.pManagerMobile.getOnBoardImageObj(flashIsOn);
					try {
						currentImageString= obj.getString("TAG_IMG");
						// With analysis enabled, each onboard frame also updates the view's
						// analysis overlay.
						if(LytGlobalValues.video_content_analysis_enable){
							int vca= obj.getInt("VIDEO_ANALYSIS");
							int vca_type= obj.getInt("ANALYSIS TYPE");							
							LiveView.setVideoContentAnalysis(vca, vca_type);
						}
					} catch (JSONException e) {
						Log.e(LytLiveActivityV2.class.getName(), e.getMessage(), e);
					}
				}
				else if(mLiveType==LIVE_TYPE_D_LINK){
					currentImageString = ApplicationContext.pManagerMobile.getDlinkImage(mCamID);
				}
				else if(mLiveType==LIVE_TYPE_DROPCAM){
					currentImageString = ApplicationContext.pManagerMobile.getDropcamImage(mCamID);
				}
				
				// Checks for cancellation again so no frame is fed after a cancel.
				if(currentImageString!=null && !mStartLiveTask.isCancelled()){	
					LiveView.FeedImage(currentImageString);
					
					// Publishes only once; onProgressUpdate then starts playback on the UI thread.
					if(!firstImageArrived){
						firstImageArrived=true;
						this.publishProgress("");
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			LiveView.ShowToolBar(true);
			LiveView.startPlayLive();
		}
		
		@Override
		protected void onPostExecute(Void result) {	
			// Normal loop end; skipped while the activity is closing.
			if(!isFinishing()){
				LiveStopped();

			}
		}

		@Override
		protected void onCancelled() {	
			// Runs instead of onPostExecute after cancel(true); clearing the field lets a later
			// button press start a new task.
			LiveStopped();
			mStartLiveTask=null;
		}
	}
	

	@Override
	public void OnLiveViewStartStopBtnClick(boolean isLiveOn) {
		// With live on and a task running, this stops the feed. Otherwise it starts a new task if
		// none is running, for example after a pause cancelled the last one.
		if(isLiveOn && LYT_MobileUtilities.isAsyncTaskRunning(mStartLiveTask)){
			LiveView.stopPlayLive();
			mStartLiveTask.cancel(true);
		}
		else if(!LYT_MobileUtilities.isAsyncTaskRunning(mStartLiveTask)){
			mStartLiveTask= new StartLive();		
			mStartLiveTask.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret=false;
		
		// Only the first menu press toggles the toolbar; repeats and other keys get the default
		// handling. Showing the toolbar passes the current live state to the view.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
			if(LiveView.isToolBarShown())
				LiveView.HideToolBar();
			else
				LiveView.ShowToolBar(LiveView.isLiveOn());
		ret= true;    
		}
		else
		ret= super.onKeyDown(keyCode, event);
				
		return ret;
	}

	@Override
	public void OnFlashchanged(boolean flashIsOn) {
		// Takes effect on the next onboard fetch in the background loop.
		this.flashIsOn= flashIsOn;	
	}

}
