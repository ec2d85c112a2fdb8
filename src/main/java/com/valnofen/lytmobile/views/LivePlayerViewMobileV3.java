package com.valnofen.lytmobile.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lytmobile.live.LytLiveActivityV2;

import it.torrinor.hardware.AlytHardware;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class LivePlayerViewMobileV3 extends RelativeLayout implements
		SurfaceHolder.Callback {

	private static final int HIDE_CONTROL_BAR = 1;

	private Bitmap currentBitmap;

	private int camID = -100;

	private volatile DrawImageThread drawThread;

	private boolean LiveIsOn = false;

	private boolean FlashIsOn = true;

	private boolean ToolBarFadeOutAnimationIsCanceled = false;

	private boolean ToolBarFadeOutAnimationIsRunning = false;

	private BlockingQueue<String> ImageStringQueue = new ArrayBlockingQueue<String>(
			10);

	private int LiveSurfaceViewWidth = 0;

	private int LiveSurfaceViewHeight = 0;

	private int drawBlackCnt = 0;

	private ProgressBar LoadingProg;

	private RelativeLayout ControlBar;

	private TextView InfoText;

	private SurfaceView LiveSurfaceView;

	private SurfaceHolder LiveSurfaceViewHolder;

	private TextView CamTitleView;

	private Button StartStopBtn;

	private ImageView FlashButton;

	private CheckBox ShowTitleChk;

	private CheckBox FitScrnChk;

	private Animation ToolBarFadeOutAnimation;

	private OnLiveViewStartStopBtnClickListener mListener;

	private Paint paint;

	private ImageView VCABell;

	private Activity mActivty;

	private Handler mControlPanelVisibilityHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_CONTROL_BAR:
				ControlBar.startAnimation(ToolBarFadeOutAnimation);
				break;
			}

		}

	};

	public LivePlayerViewMobileV3(Context context) {
		this(context, null);
	}

	public LivePlayerViewMobileV3(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context)
				.inflate(R.layout.lyt_live_view_mobile_v3, this, true);
		LoadingProg = (ProgressBar) findViewById(R.id.loadingProg);
		ControlBar = (RelativeLayout) findViewById(R.id.control_panel_tool_bar);
		InfoText = (TextView) findViewById(R.id.infoTextView);
		LiveSurfaceView = (SurfaceView) findViewById(R.id.live_image);
		LiveSurfaceViewHolder = LiveSurfaceView.getHolder();
		LiveSurfaceViewHolder.addCallback(this);

		CamTitleView = (TextView) findViewById(R.id.cam_title);

		StartStopBtn = (Button) findViewById(R.id.startStopLiveBut);
		StartStopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Passes the state before the click; the listener decides whether to start or
					// stop.
					mListener.OnLiveViewStartStopBtnClick(LiveIsOn);

				}

			}
		});

		FlashButton = (ImageView) findViewById(R.id.Flash);

		VCABell = (ImageView) findViewById(R.id.vca_bell);

		if (!LytGlobalValues.video_content_analysis_enable) {
			VCABell.setVisibility(GONE);
		}

		
		FlashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					FlashIsOn = !FlashIsOn;
					if (FlashIsOn) {
						FlashButton.setImageResource(R.drawable.bulb_on);
					} else {
						FlashButton.setImageResource(R.drawable.bulb_off);
					}

					// The flash state flips, and its icon updates, only when a listener is set, so
					// the button does nothing without one.
					mListener.OnFlashchanged(LivePlayerViewMobileV3.this.FlashIsOn);
				}
			}
		});

		ShowTitleChk = (CheckBox) findViewById(R.id.chk_showTitle);
		ShowTitleChk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setShowCamTitle(isChecked);
					}
				});

		FitScrnChk = (CheckBox) findViewById(R.id.chk_fitScreen);
		FitScrnChk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ToggleImageFitlayout();
					}
				});

		ToolBarFadeOutAnimation = new AlphaAnimation(1, 0);
		ToolBarFadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		ToolBarFadeOutAnimation.setDuration(300);
		ToolBarFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Drops any other pending hide message so the fade is not started twice.
				cancelHideControlBarTask();
				ToolBarFadeOutAnimationIsRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// cancel() on a running fade also reaches onAnimationEnd; the flag set on
				// touch-down makes the bar stay visible instead of being hidden.
				if (ToolBarFadeOutAnimationIsCanceled) {
					ToolBarFadeOutAnimationIsCanceled = false;
					ControlBar.setVisibility(View.VISIBLE);
				} else {
					ControlBar.setVisibility(View.INVISIBLE);
				}

				ToolBarFadeOutAnimationIsRunning = false;
				cancelHideControlBarTask();
			}
		});

	}

	/**
	 * Sets the information text of the control bar
	 * 
	 * @param info
	 *            The string that describes the current state of the live player
	 */
	public void setControlBarInfo(String info) {
		InfoText.setText(info);
	}

	/**
	 * Gets the information text of the control bar
	 * 
	 * @return String information text
	 */
	public String getControlBarInfo() {
		return InfoText.getText().toString();
	}

	/**
	 * Starts the image drawing thread
	 */
	public boolean startPlayLive() {

		boolean success = true;

		// A second start while live is refused, so only one DrawImageThread draws to the surface
		// at a time.
		if (this.LiveIsOn) {
			success = false;

		} else {

			this.setLiveOnFlag(true);
			this.drawBlackCnt = 0;

			// The thread polls ImageStringQueue and locks the surface holder; it stops once
			// LiveIsOn turns false.
			this.drawThread = new DrawImageThread();
			this.drawThread.start();

		}

		return success;
	}

	/**
	 * Stops the image drawing thread
	 */
	public void stopPlayLive() {
		this.setLiveOnFlag(false);
		// Clearing after lowering the flag drops frames that arrived before the stop, so a later
		// start does not show stale images first.
		this.ImageStringQueue.clear();
	}

	/**
	 * Clears the live surface view to black color
	 */
	public void clearCanvas() {
		Canvas c = null;

		try {
			c = this.LiveSurfaceViewHolder.lockCanvas();
			if (c != null) {
				c.drawColor(Color.BLACK);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				this.LiveSurfaceViewHolder.unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * Destroys the view
	 */
	public void destroy() {
		// Stops the live
		this.LiveIsOn = false;

		// Removes the delayed actions (to hide the controlbar after 3 seconds)
		cancelHideControlBarTask();

		// Clears the pending images and the current image
		this.ImageStringQueue.clear();
		if (this.currentBitmap != null) {
			// Recycled here on the UI thread, while the draw thread may still hold this bitmap in
			// drawCurrentBitmap until its loop sees LiveIsOn false.
			this.currentBitmap.recycle();
			this.currentBitmap = null;
		}
	}

	/**
	 * Feeds new images to the drawImageThread
	 * 
	 * @param imageStringData
	 *            Base64 encoded image
	 * @return true if the image was queued
	 */
	public boolean FeedImage(String imageStringData) {
		// offer never blocks: when the 10-slot queue is full the frame is dropped and false is
		// returned, so a slow drawing thread cannot stall the feeder.
		return this.ImageStringQueue.offer(imageStringData);
	}

	/**
	 * Sets the visibility of Fit screen checkbox
	 * 
	 * @param flag
	 *            Boolean value to show or hide the view
	 */
	public void showFitScrnChk(boolean flag) {

		if (flag) {
			this.FitScrnChk.setVisibility(View.VISIBLE);

		} else {
			this.FitScrnChk.setVisibility(View.GONE);
		}

	}

	public void setOnLiveViewStartStopBtnClickListener(OnLiveViewStartStopBtnClickListener l) {
		this.mListener = l;
	}

	/**
	 * To check if the live is on
	 */
	public boolean isLiveOn() {
		return LiveIsOn;
	}

	/**
	 * Sets the LiveIsOn flag and other necessary changes
	 * 
	 * @param liveIsOn
	 *            Boolean value
	 */
	private void setLiveOnFlag(boolean liveIsOn) {
		this.LiveIsOn = liveIsOn;

		if (liveIsOn) {

			this.LoadingProg.setVisibility(View.GONE);

			// Sets the start live button to pause live
			this.StartStopBtn
					.setBackgroundResource(R.drawable.live_pause_btn_drawable);

			this.InfoText.setText(this.getContext().getString(
					R.string.live_streaming));

		} else {

			// Sets the pause live button to start live
			this.StartStopBtn
					.setBackgroundResource(R.drawable.live_start_btn_drawable);

			this.InfoText.setText(this.getContext()
					.getString(R.string.live_stopped));
		}

	}

	/**
	 * Shows or hides the loadig progress
	 * 
	 * @param show
	 */
	public void showLoadingDialog(boolean show) {
		if (show) {
			this.LoadingProg.setVisibility(View.VISIBLE);
		} else {
			this.LoadingProg.setVisibility(View.GONE);
		}
	}

	public Bitmap getCurrentImage() {
		return currentBitmap;
	}

	/**
	 * Checks if the control bar panel is visible or not
	 */
	public boolean isToolBarShown() {
		return ControlBar.isShown();
	}

	/**
	 * Toggles the image layout of the view, to fit the screen, or show in
	 * original size. It is called when the fit screen checkbox changes
	 */
	public void ToggleImageFitlayout() {

		Canvas canvas = null;

		if (currentBitmap != null) {
			try {
				canvas = LiveSurfaceViewHolder.lockCanvas();

				if (canvas != null) {
					// Resetting the count makes the next two live frames repaint the full surface
					// black for the new layout.
					drawBlackCnt = 0;
					canvas.drawColor(Color.BLACK);
					drawCurrentBitmap(canvas, null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					LiveSurfaceViewHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Sets ID of the related camera
	 * 
	 * @param numCam
	 */
	public void setCamID(int numCam) {
		camID = numCam;
	}

	/**
	 * Gets the ID of the related camera
	 */
	public int getCamID() {
		return camID;
	}

	/**
	 * Changes the visibility of title textview to hide or show The state is
	 * decided regarding to the current visibility of title textview
	 */
	public void ToggleTitleVisibility() {
		if (CamTitleView.isShown()) {
			CamTitleView.setVisibility(View.INVISIBLE);
		} else {
			CamTitleView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the visibility of title textview to be hide or show
	 */
	private void setShowCamTitle(boolean showFlag) {
		if (showFlag) {
			CamTitleView.setVisibility(View.VISIBLE);
		} else {
			CamTitleView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the title text
	 * 
	 * @param titleText
	 *            The new title
	 */
	public void setCamTitleText(String titleText) {
		CamTitleView.setText(titleText);
	}

	public void setCamTitleTextSize(float size) {
		CamTitleView.setTextSize(size);
	}

	/**
	 * Sets the color of text in title textview
	 * 
	 * @param color
	 */
	public void setCamTitleColor(int color) {
		CamTitleView.setTextColor(color);
	}

	/**
	 * Gets the title of the camera
	 * 
	 * @return The title
	 */
	public CharSequence getCamTitle() {
		return CamTitleView.getText();
	}

	/**
	 * Cancels the delayed actions to hide the controlbar
	 */
	public void cancelHideControlBarTask() {
		mControlPanelVisibilityHandler.removeMessages(HIDE_CONTROL_BAR);

	}

	/**
	 * Cancels the previous delayed action, then send a new delayed action to
	 * hide the controlbar After 3 seconds of inactivity the controlbar will be
	 * started to fade out
	 */
	public void resetHideControlBarTask() {
		mControlPanelVisibilityHandler.removeMessages(HIDE_CONTROL_BAR);
		mControlPanelVisibilityHandler.sendEmptyMessageDelayed(
				HIDE_CONTROL_BAR, 3000);
	}

	public void ShowToolBar(boolean IsAutoHide) {

		ControlBar.setVisibility(View.VISIBLE);

		if (IsAutoHide) {
			resetHideControlBarTask();
		} else {
			cancelHideControlBarTask();
		}

	}

	public void HideToolBar() {
		cancelHideControlBarTask();
		ControlBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			cancelHideControlBarTask();

			// A touch during the fade cancels it and keeps the bar; otherwise the bar is simply
			// shown.
			if (ToolBarFadeOutAnimationIsRunning) {
				ToolBarFadeOutAnimationIsCanceled = true;
				ToolBarFadeOutAnimation.cancel();
			} else {
				ControlBar.setVisibility(View.VISIBLE);
			}

			break;

		case MotionEvent.ACTION_UP:
			// The auto-hide timer restarts only while live, so with live stopped the bar stays
			// until hidden explicitly.
			if (isToolBarShown() && this.LiveIsOn) {
				resetHideControlBarTask();
			}
			break;
		default:
			break;
		}
		// Touches are only observed here and are still passed on to the children, so the buttons
		// keep working.
		return super.onInterceptTouchEvent(ev);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The layout's size is used, not the surface's width and height parameters; the two match
		// only when the surface fills this view.
		LiveSurfaceViewWidth = getWidth();
		LiveSurfaceViewHeight = getHeight();

	}

	public void surfaceCreated(SurfaceHolder holder) {
		LiveSurfaceViewWidth = getWidth();
		LiveSurfaceViewHeight = getHeight();
		drawBlackCnt = 0;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface loss stops the draw loop and recycles the last frame, so the next start must be
		// requested again.
		destroy();
	}

	public void InitLivePlayer(int imageWidth, int imageHeight) {
		// imageWidth: original width of the live, imageHeight: original height
		// of the live

		if (imageHeight >= LiveSurfaceViewHeight) {
			showFitScrnChk(false);
		} else {
			showFitScrnChk(true);
		}

	}

	private class DrawImageThread extends Thread {

		private int CAMERA_ROTATION = 180;
		
		@Override
		public void run() {

			while (LiveIsOn && drawThread == this) {

				Log.i("ttt", "DrawImageThread is running");
		
				Bitmap newImageBitmap = null;
				try {
					// poll returns null after 2000 ms with no frame; decoding null throws, the
					// catch logs it and the loop re-checks LiveIsOn, so stopPlayLive ends the
					// thread within about two seconds even when no frames arrive.
					byte[] imageBytes = Base64.decode(ImageStringQueue.poll(2000, TimeUnit.MILLISECONDS),Base64.DEFAULT);
					
					//Rotate live if the hub is 4G
					if (AlytHardware.hwVersion == AlytHardware.EHardwareVersion.HUB_4G) {
						Matrix matrix = new Matrix();
						matrix.postRotate(CAMERA_ROTATION);
						// Rotating by 180 degrees and then flipping vertically gives a net
						// horizontal mirror of the decoded frame.
						matrix.preScale(1.0f, -1.0f);
						Bitmap b = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						// With filter true the rotated copy is smoothed; the decoded source b is
						// left for the garbage collector.
						newImageBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
					} else {
						newImageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (newImageBitmap != null && drawThread == this) {
					Canvas canvas = null;
					try {

						// The first two frames after a start or a layout toggle repaint the whole
						// surface black, since a SurfaceView keeps separate buffers and each needs
						// clearing once; later frames lock only the image rect so the black
						// margins stay as drawn.
						if (drawBlackCnt < 2) {

							canvas = LiveSurfaceViewHolder.lockCanvas();
							if (canvas != null) {
								// currentBitmap is set only after a canvas is obtained, so
								// getCurrentImage and the fit toggle always see the last frame
								// that was actually drawn.
								currentBitmap = newImageBitmap;
								canvas.drawColor(Color.BLACK);
								drawBlackCnt++;
								Log.i("ttt", "drawBlack: " + drawBlackCnt);
								drawCurrentBitmap(canvas, null);
							}

						} else {
							Rect newBitmapRect = getDrawBitmapRect(newImageBitmap);
							// Only this rect is locked, so pixels outside it keep whatever the
							// buffer last held; this is why the first two frames clear the full
							// surface.
							canvas = LiveSurfaceViewHolder.lockCanvas(newBitmapRect);
							if (canvas != null) {
								currentBitmap = newImageBitmap;
								drawCurrentBitmap(canvas, newBitmapRect);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (canvas != null) {
							LiveSurfaceViewHolder.unlockCanvasAndPost(canvas);
						}
					}
				}else{
					Log.i("ttt", "imageBytes == null");
				}

			}

			Log.i("ttt", "DrawImageThread done");
		}

	}

	private void drawCurrentBitmap(Canvas canvas, Rect dst) {

		Rect dstTmp = dst;
		if (dstTmp == null) {
			dstTmp = getDrawBitmapRect(currentBitmap);
		}

		canvas.drawBitmap(currentBitmap, null, dstTmp, paint);

	}

	private Rect getDrawBitmapRect(Bitmap bm) {

		Rect dst = null;

		if (FitScrnChk.isChecked()) {
			// "fit screen" is checked

			dst = createRectFitScreen(bm);

		} else {
			// "fit screen" is NOT checked

			if (bm.getHeight() > LiveSurfaceViewHeight) {
				dst = createRectFitScreen(bm);
			} else {
				dst = createRectOriginalBitmapSize(bm);
			}
		}

		return dst;
	}

	/**
	 * Returns a rect that resizes the bitmap to fill the entire screen
	 * height
	 */
	private Rect createRectFitScreen(Bitmap bm) {

		Rect dst;

		// Scales to the view height and centres horizontally. Example: view 1080x600, frame
		// 640x480 gives scale 1.25, width 800, left 140, rect 140..940 by 0..600.
		float scale = (float) LiveSurfaceViewHeight / bm.getHeight();
		int left = (int) ((LiveSurfaceViewWidth - (bm.getWidth() * scale)) / 2);
		// For frames wider than the view after scaling, left is clamped to 0 and the image is
		// squeezed into the full width instead of being cropped.
		if (left < 0) {
			left = 0;
		}
		dst = new Rect(left, 0, (LiveSurfaceViewWidth - left),
				LiveSurfaceViewHeight);

		return dst;
	}

	/**
	 * Returns a rect that puts bitmap in the center with its original size
	 */
	private Rect createRectOriginalBitmapSize(Bitmap bm) {

		Rect dst;

		// Centres the frame at native size; negative offsets are clamped to 0 and the far edges to
		// the view size. Example: view 1080x600, frame 320x240 gives rect 380,180 to 700,420.
		int Top = (LiveSurfaceViewHeight - bm.getHeight()) / 2;
		if (Top < 0) {
			Top = 0;
		}

		int Left = (LiveSurfaceViewWidth - bm.getWidth()) / 2;
		if (Left < 0) {
			Left = 0;
		}

		int Right;
		if (bm.getWidth() + Left > LiveSurfaceViewWidth) {
			Right = LiveSurfaceViewWidth;
		} else {
			Right = Left + bm.getWidth();
		}

		int Bottom;
		if (bm.getHeight() + Top > LiveSurfaceViewHeight) {
			Bottom = LiveSurfaceViewHeight;
		} else {
			Bottom = Top + bm.getHeight();
		}

		dst = new Rect(Left, Top, Right, Bottom);

		return dst;
	}

	public interface OnLiveViewStartStopBtnClickListener {
		void OnLiveViewStartStopBtnClick(boolean livestatus);
		void OnFlashchanged(boolean flashStatus);
	}
	
	public void setVideoContentAnalysis(final int vca, final int vca_type) {
		
		// setActivity must have been called first, or this throws on a null activity.
		mActivty.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (LytGlobalValues.video_content_analysis_enable) {
					// vca 2 shows the red alert title for event types 1 to 3; any other type keeps
					// the old text but still turns it red. vca 1 shows the yellow bell with the
					// normal title.
					if (vca == 2 && VCABell != null) {
						
						setCamTitleColor(Color.RED);
						
						if (vca_type == 1) {
							setCamTitleText(getContext().getString(R.string.motion_detected));	
						} else if ( vca_type == 2) {
							setCamTitleText(getContext().getString(R.string.object_abandoned));
						} else if ( vca_type == 3) {
							setCamTitleText(getContext().getString(R.string.object_removed));
						}
						VCABell.setVisibility(VISIBLE);
						VCABell.setImageResource(R.drawable.alyt_alarm);
					} else if (vca == 1 && VCABell != null) {
						VCABell.setVisibility(VISIBLE);
						VCABell.setImageResource(R.drawable.alyt_alarm_y);
						setCamTitleText(LytLiveActivityV2.mCamName);
						setCamTitleColor(Color.WHITE);
					} else {
						VCABell.setVisibility(GONE);
						setCamTitleText(LytLiveActivityV2.mCamName);
						setCamTitleColor(Color.WHITE);
					}
				} else {
					VCABell.setVisibility(GONE);
				}
			}
			
		});
		
	}

	public void setActivity(Activity activity) {
		this.mActivty = activity;
		// On this hub the activity is locked to portrait.
		if (AlytHardware.hwVersion == AlytHardware.EHardwareVersion.HUB_4G)
			this.mActivty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	}


}
