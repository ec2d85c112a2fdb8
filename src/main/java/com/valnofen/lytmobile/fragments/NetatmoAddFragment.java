/*
 * Builds a dialog with one checkbox for each external-module device whose isVisible is false, and
 * on save reports a visibility flag for the devices. newInstance loads the device list into a
 * static field and creates the static description-to-checked map. onCreateDialog clears that map,
 * adds one checkbox per hidden device with a new description, and chooses the message from how
 * many checkboxes it added. Save builds one LYT_NetatmoObj per device from its ID and its checked
 * state, looked up by description, and passes the list to the listener.
 */
package com.valnofen.lytmobile.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.integratorobj.LYT_ExternalModuleDevice;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_NetatmoObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;
import com.valnofen.lytmobile.utilities.LYT_MobileUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class NetatmoAddFragment extends DialogFragment{
	public static final String FRAGMENT_TAG = NetatmoAddFragment.class.getSimpleName();
	public static final String ARGUMENTS_TAG = "ArgumentsTag";
	private static String mDialogTag;
	/**
	 * Every entry is cast to LYT_ExternalModuleDevice wherever it is read.
	 */
	static ArrayList<LYT_EntitySuperObj> DeviceObjList ;
	/**
	 * Keyed by device description, so devices sharing a description share one checkbox and one
	 * flag.
	 */
	private static HashMap<String, Boolean> visibility;
	private static LYT_NetatmoObj netatmo;
	protected Button saveButton;
	public static boolean create = false;
	private static OnNetatmoClickListener mListener;
	ArrayList<LYT_NetatmoObj> netatmoList = new ArrayList<LYT_NetatmoObj>();
	private static boolean lancia;	

	public static  NetatmoAddFragment newInstance( OnNetatmoClickListener listener, String dialogTag, boolean toLaunch){
		NetatmoAddFragment netatmofrag = new NetatmoAddFragment();
		mDialogTag = dialogTag;
		mListener = listener;
		lancia = toLaunch;
		// The device list is fetched when newInstance runs, not when the dialog is built.
		DeviceObjList = LYT_MobileUtilities.getDeviceAllItems(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_OUTPUT_DEV, true, LytCommandGetList.EGetListFilter.FILTER_ALL);
		visibility = new HashMap<String, Boolean>();
		return netatmofrag;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mListener == null && activity instanceof OnNetatmoClickListener)
			mListener = (OnNetatmoClickListener) activity;
	}

	@Override
	public void onDetach() {
		// The listener is released only when it is the host activity, so a listener passed to
		// newInstance survives detach.
		if (mListener == getActivity())
			mListener = null;
		super.onDetach();
	}

	/**
	 * OnNetatmoObjectCreate is called from the save button with one entry per device.
	 */
	public interface OnNetatmoClickListener {
		public void OnNetatmoObjectCreate(ArrayList<LYT_NetatmoObj> netatmoList, String dialogTag);
		public void OnNetatmoObjectModify(LYT_NetatmoObj netatmo, String dialogTag);
	}

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Context cx = getActivity();
		LayoutInflater inflater = LayoutInflater.from(cx);
		final View view = inflater.inflate(R.layout.lyt_netatmo_list_item, null);
		FlavorDialogBuilder builder = new FlavorDialogBuilder(getActivity());
		builder.setTitle(getString(R.string.add)+" "+getString(R.string.netatmo))
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor);
		TextView msg = (TextView) view.findViewById(R.id.msg);
		builder.setCustomView(view);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Null listener here; the real handler is set in onShow so that the dialog closes only
		// through its own dismiss call.
		builder.setPositiveButton(getString(R.string.save), null);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout featuresTable = (LinearLayout) view.findViewById(R.id.netatmo_devices);
		// Accedo della lista di tutti i possibili dispositivi abilitabili per netatmo 
		visibility.clear();
		// Counts the checkboxes actually added; it stays 0 when the list is null or every device
		// is already visible.
		int visibleDevices=0; //contatore utilizzato per sapere quanti dispositivi sono disponibili e non ancora aggiunti in lista
		if(DeviceObjList!=null){
		for(int i=0;i<DeviceObjList.size();i++){
			LYT_ExternalModuleDevice object=(LYT_ExternalModuleDevice) DeviceObjList.get(i);
			if(!object.isVisible()){
				CheckBox b = new CheckBox(cx);
				String t=object.getDescription();
				b.setText(t);
				// A description already in the map is skipped, so it does not get a second
				// checkbox.
				if(visibility.get(b.getText())==null){
					visibility.put((String) b.getText(), false);
					featuresTable.addView(b);
					b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked)visibility.put((String) buttonView.getText(), true);
							else visibility.put((String) buttonView.getText(), false);
						}
					});
					visibleDevices++;
				}
			}
		}
		}
		// The five error strings are joined with no separator between them.
		if(visibleDevices==0){
			msg.setText(getString(R.string.netatmo_error_1)+getString(R.string.netatmo_error_2)+getString(R.string.netatmo_error_3)+getString(R.string.netatmo_error_4)+getString(R.string.netatmo_error_5));
		}
		else {
			msg.setText(getString(R.string.available_devices)+":");
		}
		dialog.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog){
				saveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				saveButton.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onClick(View v){
						// With no checkboxes the map is empty, so save only dismisses and the
						// listener is never called.
						if(!visibility.isEmpty()){
							for(int i=0;i<DeviceObjList.size();i++){ //scorro le mappe e prendo tutti i dispositivi disponibili per la netatmo
								LYT_ExternalModuleDevice object=(LYT_ExternalModuleDevice) DeviceObjList.get(i);
								// Devices that were already visible never entered the map, so they
								// are reported as false alongside unchecked ones.
								if(visibility.get(object.getDescription())!=null){ //se il dispositivo e' nella mappa uso lo stato selezionato
									netatmo= new LYT_NetatmoObj(object.getID(), visibility.get(object.getDescription()));
								}
								else {
									netatmo= new LYT_NetatmoObj(object.getID(),false);
								}
								netatmoList.add(netatmo);
							} 
							if(mListener != null){
								mListener.OnNetatmoObjectCreate(netatmoList, mDialogTag);
							}
						}
						// The dialog closes after every save tap, whether or not the listener was
						// called.
						dialog.dismiss();
					}
				});
			}
		});
		return dialog;
	}
}
