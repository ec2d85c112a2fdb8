/*
 * Shows an on-screen infrared remote for one device and sends a code to the manager each time a
 * key is pressed. The device arrives as JSON in the launching intent under "rc", and its device
 * type picks the layout. TV gets a two-panel layout whose keys are found by the tag "rc" and carry
 * their code in the content description. Air conditioning gets a fixed set of named buttons, each
 * bound to one air code. Both paths end in onClickSendIr, which turns the code string into the
 * enum for the device type and builds the infrared object from the parsed remote.
 */
package com.torrinor.lytmobile.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.connection.LYTApplicationContext;
import com.valnofen.lyt.objects.entities.LYT_InfraRedObj;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.connection.ApplicationContext;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class IrRemoteControlActivity extends LYTBasicActivityWithoutSlidingMenu {

	/**
	 * Parsed remote built in onCreate; every later method reads its type, brand, codeset or
	 * background, so it has to be set before any setup or key press.
	 */
	private LYT_RemoteControlObj tmpRCObj;
	private Intent startInt;
	private Context mCtx;

	//button references
	private Button power;
	private Button fan;
	private Button tempup;
	private Button tempdown;
	private Button cool;
	private Button swing;
	private Button pws;
	private Button sleep;
	private Button pwl;
	//end

	private LinearLayout collapse;
	private LinearLayout root;
	private LinearLayout expandbleItem;
	private LinearLayout switchRc;
	private LinearLayout switchRc2;
	private LinearLayout expandbleItem2;
	private LinearLayout expandbutton;
	private ImageView expandimage;
	private TextView devName;
	private ImageView devIcon;
	/**
	 * Every view under root tagged "rc", in the order returned by getViewsByTag; all of them share
	 * one click listener.
	 */
	private ArrayList<View> bottons;
	private RelativeLayout background;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(LYTApplicationContext.CurrentImpiantiObj.getImpiantiName());
		this.setSubtitle(R.string.devices);

		startInt = getIntent();
		mCtx = this;

		// If parsing fails, only an error is logged and tmpRCObj is left unassigned by this block.
		try {
			tmpRCObj = new LYT_RemoteControlObj(new JSONObject(startInt.getStringExtra("rc")));
		} catch (JSONException e) {
			Log.e("IrRemoteControlActivity", "Impossible to get RC obj from intent");
		}

		// Device types other than TV and air conditioning set no layout and run no setup here.
		if(tmpRCObj.getDeviceType() == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_TV){
			setContentView(R.layout.lyt_device_linear_with_expandble);
			initData();
		}
		else if(tmpRCObj.getDeviceType() == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION){
			setContentView(R.layout.remoteconditioner);
			initDataair();
		}

	}

	private void initDataair() {

		// Top padding equal to the action bar height keeps the content below the bar.
		int actionBarSize = ApplicationContext.obtainActionBarHeight();
		background = (RelativeLayout) findViewById(R.id.back);
		background.setPadding(0, actionBarSize, 0, 0);

		power = (Button) findViewById(R.id.onoff);
		fan = (Button) findViewById(R.id.fan);
		tempup = (Button) findViewById(R.id.tempup);
		tempdown = (Button) findViewById(R.id.tempdown);
		cool = (Button) findViewById(R.id.cool);
		swing = (Button) findViewById(R.id.swing);

		pws = (Button) findViewById(R.id.pws);
		sleep = (Button) findViewById(R.id.sleep);
		pwl = (Button) findViewById(R.id.pwl);

		power.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSendIr(LytCommandSendIR.ESendIrAirCodes.CODE_AIR_POWER.getString());
			}
		});
		fan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSendIr(LytCommandSendIR.ESendIrAirCodes.CODE_AIR_FAN.getString());
			}
		});
		tempup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSendIr(LytCommandSendIR.ESendIrAirCodes.CODE_AIR_TEMPPLUS.getString());
			}
		});
		tempdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSendIr(LytCommandSendIR.ESendIrAirCodes.CODE_AIR_TEMPMINUS.getString());
			}
		});

		pwl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSendIr(LytCommandSendIR.ESendIrAirCodes.CODE_AIR_POWER_LONG.getString());
			}
		});
		pws.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSendIr(LytCommandSendIR.ESendIrAirCodes.CODE_AIR_POWER_SUSTAIN.getString());
			}
		});
		sleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSendIr(LytCommandSendIR.ESendIrAirCodes.CODE_AIR_SLEEP.getString());
			}
		});
		swing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSendIr(LytCommandSendIR.ESendIrAirCodes.CODE_AIR_SWING.getString());
			}
		});
		cool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSendIr(LytCommandSendIR.ESendIrAirCodes.CODE_AIR_COOL.getString());
			}
		});
	}

	private void initData() {

		int actionBarSize = ApplicationContext.obtainActionBarHeight();

		root = (LinearLayout) findViewById(R.id.irrc);
		expandbleItem = (LinearLayout) findViewById(R.id.expandbleview);
		expandbleItem2 = (LinearLayout) findViewById(R.id.expandbleview2);
		bottons = new ArrayList<View>();
		// The list created on the line above is replaced by the search result.
		bottons = getViewsByTag(root, "rc");
		collapse = (LinearLayout) findViewById(R.id.collapse);
		switchRc = (LinearLayout) findViewById(R.id.switchback);
		switchRc2 = (LinearLayout) findViewById(R.id.switchback2);
		expandbutton = (LinearLayout) findViewById(R.id.expand);
		expandimage = (ImageView) findViewById(R.id.battery_level);
		devName = (TextView) findViewById(R.id.device_name);
		devIcon = (ImageView) findViewById(R.id.device_icon);
		devName.setText(tmpRCObj.getDescription());
		// background is assigned only in initDataair, so on the TV path the padding goes on root,
		// the top view of this layout.
		root.setPadding(0, actionBarSize, 0, 0);
		devIcon.setImageResource(R.drawable.remote_control);

		View.OnClickListener mylistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each TV key holds its code as its content description; a key without one sends
				// nothing.
				String code = (String) v.getContentDescription();
				if(code != null)
					onClickSendIr(code);

			}
		};


		for(View v : bottons){
			v.setOnClickListener(mylistener);

		}

		// Background 1 shows the first panel and wires its switch to 2, and background 2 shows the
		// second panel and wires its switch to 1. Any other value leaves both panels as the layout
		// set them and wires no switch.
		if(tmpRCObj.getBackground() == 1){
			expandbleItem.setVisibility(View.VISIBLE);
			expandbleItem2.setVisibility(View.GONE);
			expandimage.setImageResource(R.drawable.remote_control_arrowup);
			switchRc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSwitchBackground(2);

				}
			});
		}
		else if(tmpRCObj.getBackground() == 2){
			expandbleItem2.setVisibility(View.VISIBLE);
			expandbleItem.setVisibility(View.GONE);
			expandimage.setImageResource(R.drawable.remote_control_arrowup);
			switchRc2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSwitchBackground(1);
				}
			});
		}

		collapse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onClickCollapse();

			}
		});
	}

	/**
	 * Opens the device list on top of this screen; this screen is not finished here.
	 */
	protected void onClickCollapse() {
		Intent intent = new Intent();
		intent.setClass(this, DevicesListActivityV2.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {

		// Setup is repeated here, so on first start the layout is inflated and listeners are bound
		// twice, once in onCreate and once now, and again each time the screen returns.
		super.onResume();

		if(tmpRCObj.getDeviceType() == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_TV){
			setContentView(R.layout.lyt_device_linear_with_expandble);
			initData();
		}
		else if(tmpRCObj.getDeviceType() == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION){
			setContentView(R.layout.remoteconditioner);
			initDataair();
		}
	}



	/**
	 * Stores the new background on the remote, then shows the matching panel. Example: with
	 * background 1, tapping switchRc calls this with 2, so panel 2 appears and switchRc2 is bound
	 * to call it with 1, giving a toggle between the two panels.
	 */
	protected void onSwitchBackground(int i) {

		tmpRCObj.setBackground(i);

		if(tmpRCObj.getBackground() == 1){
			expandbleItem.setVisibility(View.VISIBLE);
			expandbleItem2.setVisibility(View.GONE);
			expandimage.setImageResource(R.drawable.remote_control_arrowup);
			switchRc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSwitchBackground(2);

				}
			});
		}
		else if(tmpRCObj.getBackground() == 2){
			expandbleItem2.setVisibility(View.VISIBLE);
			expandbleItem.setVisibility(View.GONE);
			expandimage.setImageResource(R.drawable.remote_control_arrowup);
			switchRc2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSwitchBackground(1);
				}
			});
		}


	}

	/**
	 * Builds an infrared object from the remote's type, brand and codeset plus the code converted
	 * by the enum lookup for that type, then hands it to the manager.
	 */
	protected void onClickSendIr(String code) {

		LYT_InfraRedObj irobj = null;


		if(tmpRCObj.getDeviceType() == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_TV){

			irobj= new LYT_InfraRedObj(
					tmpRCObj.getDeviceType(),
					tmpRCObj.getBrand(),
					tmpRCObj.getCodeset(),
					LytCommandSendIR.ESendIrTvCodes.getSendIrTvCodesFromString(code));

		}
		else if(tmpRCObj.getDeviceType() == LytCommandSendIR.ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION){

			irobj= new LYT_InfraRedObj(
					tmpRCObj.getDeviceType(),
					tmpRCObj.getBrand(),
					tmpRCObj.getCodeset(),
					LytCommandSendIR.ESendIrAirCodes.getSendIrAirCodesFromString(code));


		}


		// For a device type that is neither TV nor air conditioning, irobj is still null when it
		// reaches sendIr.
		LYTApplicationContext.pManagerMobile.sendIr(irobj);



	}

	/**
	 * Depth-first search of the view tree for views whose tag equals the given string. Example: a
	 * tagged layout holding a tagged button returns [button, layout], because a group's
	 * descendants are added before the group itself is checked.
	 */
	private static ArrayList<View> getViewsByTag(ViewGroup root, String tag)
	{
		ArrayList<View> views = new ArrayList<View>();
		final int childCount = root.getChildCount();

		for (int i = 0; i < childCount; i++)
		{
			final View child = root.getChildAt(i);

			if (child instanceof ViewGroup)
			{
				views.addAll(getViewsByTag((ViewGroup) child, tag));
			}

			// equals is called on the tag object, so a tag of another type that does not equal the
			// string is skipped.
			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag))
			{
				views.add(child);
			}
		}
		return views;
	}

}
