/*
 * Shows a dialog of version strings: hub firmware, app version, ROM version, and a bracketed set
 * of three component versions. All values except the app version are read from
 * ApplicationContext.pManagerMobile each time the dialog is created. The dialog has only a cancel
 * button, and touching outside it also closes it.
 */
package com.valnofen.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

public class FirmwareVersionFragment extends DialogFragment {
	public static LytBatteryDialogFragment.OnCancelBatteryLytFinishListener bListener;
	private AlertDialog dialog;
	private TextView hubVersion;
	private TextView mobileVersion;
	private TextView mRomVersion;
	private TextView mApkVersion;

	/**
	 * The title argument is ignored; the dialog always uses the fixed firmware-version title.
	 */
	public static FirmwareVersionFragment newInstance(String dialogTitle) {
		return new FirmwareVersionFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View totalview = inflater.inflate(
				R.layout.lyt_firmware_version_activity, null);
		String watchDogVersion = ApplicationContext.pManagerMobile.getWatchDog_version();
		String launcherMainActivityVersion = ApplicationContext.pManagerMobile.getLauncherMainActivity_version();
		String eth0Version = ApplicationContext.pManagerMobile.getEth0_version();
		// An empty version is shown as "-1" so the bracketed triple always has three entries. The
		// getters must not return null, because equals is called on their results.
		if(watchDogVersion.equals("")) watchDogVersion = "-1";
		if(launcherMainActivityVersion.equals("")) launcherMainActivityVersion = "-1";
		if(eth0Version.equals("")) eth0Version = "-1";
		hubVersion = (TextView) totalview.findViewById(R.id.hubText);
		mobileVersion = (TextView) totalview.findViewById(R.id.mobileText);
		mRomVersion = (TextView) totalview.findViewById(R.id.hubRomText);
		mApkVersion = (TextView) totalview.findViewById(R.id.apkVersionsText);

		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(getActivity().getString(R.string.firmware_version))
				.setCustomView(totalview)
				.setTitleColor(FlavorsGlobalValues.DialogColor)
				.setDividerColor(FlavorsGlobalValues.DialogColor)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Uses the dialog field, which is assigned just below and before
								// any click can occur.
								dialog.dismiss();
							}
						});
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		hubVersion.setText(getActivity().getString(R.string.hub_version)
				+ ":    " + ApplicationContext.pManagerMobile.getFirmware_version());
		mobileVersion.setText(getActivity().getString(R.string.mobile_version)
				+ ":    " + LYT_MobileUtilities.getAppVersionName(getActivity()));
		mRomVersion.setText(getActivity().getString(R.string.rom_version)
				+ ":    " + ApplicationContext.pManagerMobile.getRom_version());
		// The order is watchdog, launcher main activity, then eth0, for example "(3, -1, 7)" when
		// the launcher version is empty.
		mApkVersion.setText("(" + watchDogVersion + ", " + launcherMainActivityVersion + ", " + eth0Version + ")");
		return dialog;
	}
}
