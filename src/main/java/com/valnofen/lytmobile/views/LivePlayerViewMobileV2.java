/*
 * Shows a live camera stream by decoding Base64 image strings fed from outside and drawing them
 * onto a SurfaceView from a background thread, with a control bar that hides itself automatically.
 * FeedImage adds strings to a bounded queue. startPlayLive sets the live flag and starts a
 * DrawImageThread that polls the queue, decodes each frame, and paints it either scaled to the
 * view height or centered at its original size. After a start, a surface creation or a fit toggle,
 * the first two frames repaint the whole canvas black; later frames lock only the image rectangle.
 * Touch interception, a Handler message and a fade-out animation work together to show the control
 * bar on touch and fade it three seconds after release while live.
 */
package com.valnofen.lytmobile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class LivePlayerViewMobileV2 extends RelativeLayout implements SurfaceHolder.Callback{
	
	public static interface OnLiveViewStartStopBtnClickListener {
		public void OnLiveViewStartStopBtnClick(boolean IsLiveOn);
	}
	
	private ProgressBar LoadingProg;
	private RelativeLayout ControlBar;
	private SurfaceHolder LiveSurfaceViewHolder;
	private SurfaceView LiveSurfaceView;
	private TextView InfoText;
	private TextView CamTitleView; //cam name super imposed on cam view
	private Button StartStopBtn;
	private CheckBox FitScrnChk;
	private CheckBox ShowTitleChk;
	
	private OnLiveViewStartStopBtnClickListener mListener;
	
	/**
	 * Only stored and returned by setCamID and getCamID; -100 is what getCamID returns before
	 * setCamID is called.
	 */
	private int camID = -100; //cam ID
	private boolean LiveIsOn = false;
	private Bitmap currentBitmap;
	/**
	 * The draw thread exits once this no longer points to it, so starting a new thread retires an
	 * older one still blocked in its poll.
	 */
	private volatile DrawImageThread drawThread;
	private Paint paint;

	private Animation ToolBarFadeOutAnimation;
	private boolean ToolBarFadeOutAnimationIsCanceled = false;
	private boolean ToolBarFadeOutAnimationIsRunning = false;
	private final static int HIDE_CONTROL_BAR = 1;
	/**
	 * Holds at most ten encoded frames; FeedImage uses offer, so frames arriving while the queue
	 * is full are dropped instead of blocking the feeder.
	 */
	private BlockingQueue<String> ImageStringQueue = new ArrayBlockingQueue<String>(10);
	private int LiveSurfaceViewWidth = 0;
	private int LiveSurfaceViewHeight = 0;
	/**
	 * Counts full-canvas black repaints since the last reset; below 2 the draw thread clears the
	 * whole surface before each frame.
	 */
	private int drawBlackCnt = 0;
	
	public LivePlayerViewMobileV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.lyt_live_view_mobile_v2, this, true);
		
		LoadingProg = (ProgressBar)findViewById(R.id.loadingProg);
		ControlBar = (RelativeLayout)findViewById(R.id.control_panel_tool_bar);
		InfoText = (TextView)findViewById(R.id.infoTextView);
		LiveSurfaceView = (SurfaceView)findViewById(R.id.live_image);
		LiveSurfaceViewHolder = LiveSurfaceView.getHolder();
		LiveSurfaceViewHolder.addCallback(this);
		CamTitleView = (TextView)findViewById(R.id.cam_title);
		
		StartStopBtn = (Button) findViewById(R.id.startStopLiveBut);
		StartStopBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reports the state before the click; the view does not start or stop playback
				// itself, so the listener must call startPlayLive or stopPlayLive.
				if (mListener != null)
					mListener.OnLiveViewStartStopBtnClick(LiveIsOn);
			}
		});
		
		ShowTitleChk = (CheckBox) findViewById(R.id.chk_showTitle);
		ShowTitleChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				setShowCamTitle(arg1);
			}
		});
		
		FitScrnChk = (CheckBox) findViewById(R.id.chk_fitScreen);
		FitScrnChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The new checked state is not passed on; ToggleImageFitlayout reads
				// FitScrnChk.isChecked through getDrawBitmapRect.
				ToggleImageFitlayout();
			}
		});
		
		ToolBarFadeOutAnimation = new AlphaAnimation(1, 0);  				// Change alpha from fully visible - 1 to invisible- 0
		ToolBarFadeOutAnimation.setInterpolator(new AccelerateInterpolator()); 				// and accelerate
		ToolBarFadeOutAnimation.setDuration(300); 
		ToolBarFadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				
				// A touch during the fade sets the cancel flag, so the bar stays visible; a fade
				// that finishes normally leaves it invisible. Both flags are then cleared for the
				// next cycle.
				if (ToolBarFadeOutAnimationIsCanceled)
				{
					ControlBar.setVisibility(View.VISIBLE);						
				}
				else
				{
					ControlBar.setVisibility(View.INVISIBLE);	
				}
				
				ToolBarFadeOutAnimationIsCanceled = false;
				ToolBarFadeOutAnimationIsRunning = false;
				cancelHideControlBarTask();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationStart(Animation arg0) {
				
				cancelHideControlBarTask();
				ToolBarFadeOutAnimationIsRunning = true;
			}
		});
	}
	
	public LivePlayerViewMobileV2(Context context)
	{
		this(context, null);
	}
	
	public void setControlBarInfo(String info)
	{
		InfoText.setText(info);
	}
	
	public String getControlBarInfo()
	{
		return InfoText.getText().toString();
	}
	
	public boolean startPlayLive()
	{
		boolean retVal = true;
		
		// Returns false without starting a second thread while already live.
		if (LiveIsOn)
			retVal = false;
		else
		{
			setLiveOnFlag(true);
			drawBlackCnt = 0;
			
			//start draw image thread
			drawThread = new DrawImageThread();
			drawThread.start();
		}
		
		return retVal;
	}
	
	public void stopPlayLive()
	{
		// Does not stop the thread directly; the thread sees LiveIsOn false at its next loop
		// check, which can be up to two seconds later while it waits in poll.
		setLiveOnFlag(false);
		ImageStringQueue.clear();
	}
	
	public void clearCanvas()
	{
		Canvas canvas = null;
		try
		{
			canvas = LiveSurfaceViewHolder.lockCanvas();
			if (canvas != null)
			{
				canvas.drawColor(Color.BLACK);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if (canvas != null)
				LiveSurfaceViewHolder.unlockCanvasAndPost(canvas);
		}	
	}
	
	public void destroy()
	{
		// Sets the field directly rather than calling setLiveOnFlag, so the button drawable and
		// info text are not switched to the stopped state here.
		LiveIsOn = false;
		
		cancelHideControlBarTask();
		ImageStringQueue.clear();
		
		if (currentBitmap != null)
		{
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}
	
	public boolean FeedImage(String imageStringData)
	{
		// Returns immediately with false when the queue already holds ten frames.
		return ImageStringQueue.offer(imageStringData);
	}
	
	public void showFitScrnChk(boolean flag)
	{
		if (flag)
			FitScrnChk.setVisibility(View.VISIBLE);
		else
			FitScrnChk.setVisibility(View.GONE);
	}
	
	public void setOnLiveViewStartStopBtnClickListener(OnLiveViewStartStopBtnClickListener l) 
	{
		mListener = l;
	}
	
	public boolean isLiveOn()
	{
		return LiveIsOn;
	}
	
	private void setLiveOnFlag(boolean liveIsOn) 
	{
		LiveIsOn = liveIsOn;
		
		if (LiveIsOn)
		{
			// Any loading spinner is hidden as soon as playback starts.
			LoadingProg.setVisibility(View.GONE);	
			StartStopBtn.setBackgroundResource(R.drawable.live_pause_btn_drawable);
			InfoText.setText(getContext().getString(R.string.live_streaming));
		}
		else
		{
			StartStopBtn.setBackgroundResource(R.drawable.live_start_btn_drawable);
			InfoText.setText(getContext().getString(R.string.live_stopped));
		}	
	}

	public void showLoadingDialog(boolean show)
	{
		if (show)
			LoadingProg.setVisibility(View.VISIBLE);
		else
			LoadingProg.setVisibility(View.GONE);
	}
	
	public Bitmap getCurrentImage()
	{
		return currentBitmap;	
	}
	
	public boolean isToolBarShown()
	{
		return ControlBar.isShown();
	}
	
	//will draw black background first
	public void ToggleImageFitlayout()
	{
		if (currentBitmap != null)
		{
			Canvas canvas = null;
			try
			{
				canvas = LiveSurfaceViewHolder.lockCanvas();
				if (canvas != null)
				{
					//reset drawBlackCnt
					drawBlackCnt = 0;
					
					//will draw black background first
					canvas.drawColor(Color.BLACK);
					drawCurrentBitmap(canvas, null);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally 
			{
				if (canvas != null)
					LiveSurfaceViewHolder.unlockCanvasAndPost(canvas);
			}	
		}						
	}
	
	public void setCamID(int numCam)
	{
		camID = numCam;
	}
	
	public int getCamID() {return camID;}
	
	public void ToggleTitleVisibility()
	{
		if (CamTitleView.isShown())
			CamTitleView.setVisibility(View.INVISIBLE);
		else
			CamTitleView.setVisibility(View.VISIBLE);
	}
	
	private void setShowCamTitle(boolean showFlag)
	{
		if (showFlag)
			CamTitleView.setVisibility(View.VISIBLE);
		else
			CamTitleView.setVisibility(View.INVISIBLE);
	}
	
	public void setCamTitleText(String titleText)
	{
		CamTitleView.setText(titleText);
	}
	
	public void setCamTitleTextSize(float size)
	{
		CamTitleView.setTextSize(size);
	}
	
	public void setCamTitleColor(int color)
	{
		CamTitleView.setTextColor(color);
	}
	
	public CharSequence getCamTitle()
	{
		return CamTitleView.getText();
	}
	
	public void cancelHideControlBarTask()
	{
		mControlPanelVisibilityHandler.removeMessages(HIDE_CONTROL_BAR);
	}
	
	public void resetHideControlBarTask()
	{
		mControlPanelVisibilityHandler.removeMessages(HIDE_CONTROL_BAR);
		// Replaces any pending hide with one that fires after 3000 ms and starts the fade-out.
		mControlPanelVisibilityHandler.sendEmptyMessageDelayed(HIDE_CONTROL_BAR, 3000);
	}
	
	public void ShowToolBar(boolean IsAutoHide)
	{		
		// 0 is the value of View.VISIBLE.
		ControlBar.setVisibility(0);
		
		if (IsAutoHide)
			resetHideControlBarTask();
		else
			cancelHideControlBarTask();
	}
	
	public void HideToolBar()
	{
		mControlPanelVisibilityHandler.removeMessages(HIDE_CONTROL_BAR);
		ControlBar.setVisibility(View.INVISIBLE);
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: 
			cancelHideControlBarTask();
			
			// Cancelling a running fade calls onAnimationEnd, which sees the cancel flag and keeps
			// the bar visible instead of hiding it.
			if (ToolBarFadeOutAnimationIsRunning)
			{
				ToolBarFadeOutAnimationIsCanceled = true;
				ToolBarFadeOutAnimation.cancel();
			}				
			else
			{
				ControlBar.setVisibility(View.VISIBLE);
			}					
			
			break;
		case MotionEvent.ACTION_UP:
			// The auto-hide restarts only while live, so while stopped the bar stays visible after
			// a touch.
			if (ControlBar.isShown() && LiveIsOn)
			{
				resetHideControlBarTask();
			}
			break;
		}

		// Returns the parent's result, so touches still reach the child buttons and check boxes.
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * A Handler built with no Looper argument binds to the thread that creates the view, so the
	 * fade animation starts on that thread.
	 */
	private Handler mControlPanelVisibilityHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HIDE_CONTROL_BAR: // The control bar
				ControlBar.startAnimation(ToolBarFadeOutAnimation);						
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Uses this layout's width and height rather than the width and height passed in, so the
		// layout must match the surface for the drawing rectangles to line up.
		LiveSurfaceViewWidth = getWidth();
		LiveSurfaceViewHeight = getHeight();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LiveSurfaceViewWidth = getWidth();
		LiveSurfaceViewHeight = getHeight();
		drawBlackCnt = 0;

		// Enables filtering for smoother scaling; the paint is created only here, so it is null
		// until the surface exists.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		destroy();
	}	
	
	public void InitLivePlayer(int imageWidth, int imageHeight)
	{
		// Images at least as tall as the view are always scaled by getDrawBitmapRect, so the fit
		// option would have no effect. For example, with a view 600 high, a 720-high image hides
		// the check box and a 480-high image shows it.
		if (imageHeight >= LiveSurfaceViewHeight)
		{
			showFitScrnChk(false);
		}
		else
		{
			showFitScrnChk(true);
		}
	}
	
	
	private class DrawImageThread extends Thread
	{
		@Override
		public void run() {

			while (true)
			{
				// Ends when playback stops or when a newer thread has replaced this one.
				if (!LiveIsOn || drawThread != this)
				{
					Log.i("ttt", "DrawImageThread done");
					return;
				}
				else
				{
					Log.i("ttt", "DrawImageThread is running");
				}
				
				Bitmap newImageBitmap = null;
				try {
					// Waits at most 2000 ms for a frame; a timeout or undecodable data leaves
					// newImageBitmap null, and the loop logs it and checks its exit conditions
					// again.
					byte[] imageBytes = Base64.decode(ImageStringQueue.poll(2000, TimeUnit.MILLISECONDS), Base64.DEFAULT);
					newImageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Checked again because a restart during the poll may have replaced this thread.
				if (newImageBitmap != null && drawThread == this)
				{
					Canvas canvas = null;

					try
					{
						// For the first two frames the whole canvas is locked and painted black so
						// that nothing remains around the image; after that, only the image
						// rectangle is locked and redrawn.
						if (drawBlackCnt < 2)
						{
							canvas = LiveSurfaceViewHolder.lockCanvas();
							if (canvas != null)
							{
								currentBitmap = newImageBitmap;

								canvas.drawColor(Color.BLACK);

								drawBlackCnt++;
								Log.i("ttt", "drawBlack: " + drawBlackCnt);

								drawCurrentBitmap(canvas, null);	
							}								
						}
						else
						{
							Rect newBitmapRect = getDrawBitmapRect(newImageBitmap);

							// Locking only the image rectangle relies on the area around it having
							// already been cleared by the earlier black repaints.
							canvas = LiveSurfaceViewHolder.lockCanvas(newBitmapRect);
							if (canvas != null)
							{
								currentBitmap = newImageBitmap;
								drawCurrentBitmap(canvas, newBitmapRect);
							}	
						}

					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally 
					{
						if (canvas != null)
							LiveSurfaceViewHolder.unlockCanvasAndPost(canvas);
					}	

				}
				else
					Log.i("ttt", "imageBytes == null");
			}
		}	
	}
	
	private void drawCurrentBitmap(Canvas canvas, Rect dst)
	{
		Rect dstTmp = dst;
		
		// With no destination given, the rectangle is computed from the current bitmap and the fit
		// setting.
		if (dstTmp == null)
			dstTmp = getDrawBitmapRect(currentBitmap);

		canvas.drawBitmap(currentBitmap, null, dstTmp, paint);
	}
	
	private Rect getDrawBitmapRect(Bitmap bm)
	{
		Rect dst;

		// Fit mode always scales; otherwise the image is scaled only when it is taller than the
		// view and is drawn centered at its own size in all other cases.
		if (FitScrnChk.isChecked())
			dst = createRectFitScreen(bm);
		else
		{
			if (bm.getHeight() > LiveSurfaceViewHeight)
				dst = createRectFitScreen(bm);
			else
				dst = createRectOriginalBitmapSize(bm);
		}

		return dst;
	}
	
	private Rect createRectFitScreen(Bitmap bm)
	{
		//calculate scale
		float scale = ((float)LiveSurfaceViewHeight) / ((float)bm.getHeight()); 

		int left = (int)((LiveSurfaceViewWidth - bm.getWidth() * scale) / 2);
		if (left < 0) left = 0;

		Rect dst = new Rect(left, 0, LiveSurfaceViewWidth - left, LiveSurfaceViewHeight);

		return dst;
	}
	
	private Rect createRectOriginalBitmapSize(Bitmap bm)
	{
		//original image height size is smaller than surface view
		int Top = (LiveSurfaceViewHeight - bm.getHeight()) / 2;
		if (Top < 0) Top = 0;

		int Left = (LiveSurfaceViewWidth - bm.getWidth()) / 2;
		if (Left < 0) Left = 0;

		int Right;
		if ((Left + bm.getWidth()) > LiveSurfaceViewWidth)
			Right = LiveSurfaceViewWidth;
		else
			Right = Left + bm.getWidth();

		int Bottom;
		if ((Top + bm.getHeight()) > LiveSurfaceViewHeight)
			Bottom = LiveSurfaceViewHeight;
		else
			Bottom = Top + bm.getHeight();

		Rect dst = new Rect(Left, Top, Right, Bottom);

		return dst;
	}
}
