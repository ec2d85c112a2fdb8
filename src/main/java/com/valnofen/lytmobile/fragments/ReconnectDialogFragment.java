/*
 * Shows a reconnect prompt for one LYTMobileImpiantiObj with a looping shake animation and the
 * object's name, and turns on shake detection meanwhile. onCreateDialog registers the
 * ShakeDetector with the sensor manager, and onDismiss stops the animation and unregisters it, so
 * detection runs from dialog creation until dismissal. Pressing reconnect hands the object and tag
 * to the listener and closes the dialog only when the device is online. Offline, it shows a toast
 * and stays open.
 */
package com.valnofen.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.utilities.LYT_Utilities;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.obj.LYTMobileImpiantiObj;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.ShakeDetector;

public class ReconnectDialogFragment extends DialogFragment {

	public static final String FragmentTAG = ReconnectDialogFragment.class.getSimpleName();
	public static final String ArgumentsTag = "ArgumentsTag";

	private LYTMobileImpiantiObj theLYTMobileImpiantiObj = null;
	private OnReconnectClickListener mListener = null;

	private SensorManager mSensorMgr = null;
	private Sensor mShakeSensor = null;
	private ShakeDetector mShakeDetector = null;
	private String mDiaTag;
	private AnimationDrawable shakeReconAnimation;

	/**
	 * Must be called before the dialog is created: onCreateDialog and onDismiss use the object,
	 * sensor manager and detector without null checks. These are plain fields, so they are not
	 * restored if the fragment is recreated; onCreate then closes it.
	 */
	public void setParameters(LYTMobileImpiantiObj obj, OnReconnectClickListener listener, SensorManager SensorMgr,
			Sensor ShakeSensor, ShakeDetector ShakeDetector,String dialogTag) {
		theLYTMobileImpiantiObj = obj;
		mDiaTag = dialogTag;
		mListener = listener;
		mSensorMgr = SensorMgr;
		mShakeSensor = ShakeSensor;
		mShakeDetector = ShakeDetector;
	}

	public interface OnReconnectClickListener {
		void OnReconnectClick(LYTMobileImpiantiObj obj,String dialogTag);
	}

	public static ReconnectDialogFragment newInstance() {
		return new ReconnectDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system, after a rotation for one: setParameters has not run on this
		// instance, so the dialog closes instead of being built.
		if (theLYTMobileImpiantiObj == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Undoes what onCreateDialog started: the animation posted there and the sensor
		// registration.
		shakeReconAnimation.stop();
		mSensorMgr.unregisterListener(mShakeDetector);
		super.onDismiss(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built once here so every offline tap reuses the same toast.
		final Toast toast = Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		View reConnView = inflater.inflate(R.layout.shake_reconnect_dialog, null);

		ImageView imageView = (ImageView) reConnView.findViewById(R.id.shake_ani_view);

		shakeReconAnimation = (AnimationDrawable) imageView.getDrawable();
		// Starting is posted to the view's queue so it runs once the view is attached. The
		// isRunning check skips start if the animation already runs.
		imageView.post(new Runnable() {
			public void run() {
				if (!shakeReconAnimation.isRunning())
					shakeReconAnimation.start();
			}
		});

		TextView infoText = (TextView) reConnView.findViewById(R.id.textInfo);

		infoText.setText(theLYTMobileImpiantiObj.getImpiantiName());

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());

		builder.setCustomView(reConnView);
		builder.setTitleColor(FlavorsGlobalValues.DialogColor).setDividerColor(FlavorsGlobalValues.DialogColor)
				.setIcon(R.drawable.alert_icon).setTitle(R.string.reconnect)
				.setPositiveButton(R.string.reconnect, null).setNegativeButton(R.string.cancel, null);

		AlertDialog dialog = builder.create();
		// A tap outside closes the dialog too, and that path still ends in onDismiss and its
		// cleanup.
		dialog.setCanceledOnTouchOutside(true);

		// The positive button gets its handler here because getButton returns it only once the
		// dialog is shown. This handler decides on its own whether to close, so an offline tap
		// leaves the dialog open.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// reconnect only when the device is online, otherwise
						// tell the user that there is no network
						if (LYT_Utilities.isDeviceOnline(getActivity())) {
							// The dialog closes whether or not a listener was given; the listener
							// is optional.
							dialog.dismiss();
							if (mListener != null)
								mListener.OnReconnectClick(theLYTMobileImpiantiObj,mDiaTag);

						} else {
							toast.show();
						}
					}
				});

			}
		});

		// Uses the fastest sampling rate. It is registered again on every dialog build and is
		// paired with the unregister in onDismiss.
		mSensorMgr.registerListener(mShakeDetector, mShakeSensor, SensorManager.SENSOR_DELAY_FASTEST);

		return dialog;
	}

}
