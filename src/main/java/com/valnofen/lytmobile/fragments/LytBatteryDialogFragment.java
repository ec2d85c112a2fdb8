package com.valnofen.lytmobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.protocol.commands.getprog.BatteryStatus;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

/**
 * Dialog showing a LYT battery's charge state and level, with a button that re-reads the status in
 * the background and crossfades between a spinner and the content.
 */
public class LytBatteryDialogFragment extends DialogFragment{

	
	/**
	 * These fields are static, so every instance shares them and the last newInstance call wins;
	 * they are not restored from arguments after the process is recreated.
	 */
	private static boolean IS_CHARGE;
	private static boolean AC_CHARGE;
	private static boolean USB_CHARGE;
	private static int battery_level;
	
	private static BatteryStatus LytBatteryStatus;

	public static final String FragmentTAG = LytBatteryDialogFragment.class.getSimpleName();
	public static final String ArgumentsTAG = "ArgumentsTag";

	
	private static String bdialogTitle = "";		//valore per il titolo della dialogbox
	private TextView chargeStatus;					 //testo con lo stato di carica della Lyt
	private TextView batteryLevel;					 //testo con il livello di carica della Lyt
	private ImageView batterycharge;
	private ImageView usbcharge;
	private Button batterybutton;
	private Context context;
	private ProgressBar progressbar;

	
	private View mLoadingView;
	private View mContentView;
	private int mShortAnimationDuration;
	
	private AlertDialog dialog;					//istanza della class AlertDialog

	public static OnCancelBatteryLytFinishListener bListener;
	
	/**
	 * Stores its inputs in static fields, not in the fragment's arguments, so LytBattStatus must
	 * be non-null and stays shared by all instances.
	 */
	public static LytBatteryDialogFragment newInstance(String dialogTitle, BatteryStatus LytBattStatus){
		LytBatteryDialogFragment fragmentinstance = new LytBatteryDialogFragment();
		bdialogTitle = dialogTitle;
		IS_CHARGE = LytBattStatus.isCharging();
		AC_CHARGE = LytBattStatus.isAcCharge();
		USB_CHARGE = LytBattStatus.isUsbCharge();
		battery_level = LytBattStatus.getLevel();
		LytBatteryStatus = LytBattStatus;
		return fragmentinstance;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system after the process ended: the static state that
		// newInstance set is gone, so the dialog closes instead of being built.
		if (LytBatteryStatus == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		LayoutInflater  inflater= LayoutInflater.from(getActivity());   		//inflater deputato a unire il layout del crossfade nel AlertDialog
	 	final View totalview = inflater.inflate(R.layout.lyt_battery_activity_crossfade, null);
		//associate ad ogni variabile le rispettive TextView ed ImageView del layout
		 chargeStatus = (TextView)totalview.findViewById(R.id.chargingText);
		 batteryLevel = (TextView)totalview.findViewById(R.id.batteryLevel);
		 batterycharge= (ImageView)totalview.findViewById(R.id.batteryimage);
		 usbcharge= (ImageView)totalview.findViewById(R.id.usbimage);
		 progressbar= (ProgressBar)totalview.findViewById(R.id.batterybar);
		 batterybutton = (Button)totalview.findViewById(R.id.batterybutton);
		 
		 
		 //View contenenti il loader e il contenuto vero e proprio
		 //ho il controllo sulla visibilita di questi a seconda delle action che capitano
		 mLoadingView= totalview.findViewById(R.id.loading_spinner);
		 mContentView= totalview.findViewById(R.id.content);
		 
		 //Recuperiamo la durata del crossfade 
	    mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		
		//generiamo il builder A.D dove passiamo in coda il titolo della dialogbox,
		//il totalview con il layout della dialogbox, e il Cancel che ci permette di interagire il clicklistener
		final FlavorDialogBuilder builder = new FlavorDialogBuilder (getActivity());
		builder.setTitle(bdialogTitle)
				.setTitleColor(FlavorsGlobalValues.DialogColor)
				.setDividerColor(FlavorsGlobalValues.DialogColor)
				.setCustomView(totalview)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The dialog field is assigned after the builder is set up; that is fine
						// here because this runs only on click, after create().
						dialog.dismiss();												//chiude la dialog
						// bListener is set in onAttach, so this assumes the fragment is still
						// attached; it reports the level captured in newInstance, not a refreshed
						// one.
						bListener.OnCancelBatteryLytFinish(battery_level, bdialogTitle);		//notifica il Cancel all'activity a cui il fragment e' attaccato
					}
					}
					);
		dialog=builder.create();												//istanziamo il builder
		 dialog.setCanceledOnTouchOutside(true);
		// Must run after the views above are looked up, or the setText and setVisibility calls
		// would hit null fields.
		refreshBatteryStatus(LytBatteryStatus);
		batterybutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				RefreshBatteryTask refreshBattery = new RefreshBatteryTask();
			
				// Each click starts a new task; repeated clicks can run several at once, and the
				// last to finish decides what is shown.
				refreshBattery.execute();
				
			}
		});
		
		return dialog;							
	}
	
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		//ci assicuriamo che la nostra Activity implementi il listener col check
		//altrimenti genero una CCE
		 context= activity;
			try{
				bListener = (OnCancelBatteryLytFinishListener) activity;
			}
			catch(ClassCastException e){
				throw new ClassCastException(activity.toString()+"must implement Listener");
			}
	}
	

	/**
	 * AC charging shows only the battery icon; any other charging shows only the USB icon; not
	 * charging hides both.
	 */
	private void refreshBatteryStatus(BatteryStatus BatteryLytStatus) {
		
		//Qua si controlla se la lyt e' in carica o meno aggiornando il testo
		//con lo stato di carica della lyt, dopodiche controllo se AC o USB e di conseguenza visualizzo uno o l'altro
		
		
		if(BatteryLytStatus.isCharging()){
			chargeStatus.setText(getString(R.string.status)+": "+getString(R.string.in_charge));
			if(BatteryLytStatus.isAcCharge()){
				batterycharge.setVisibility(ImageView.VISIBLE);
				usbcharge.setVisibility(ImageView.GONE);
			}
			else{	
				usbcharge.setVisibility(ImageView.VISIBLE);
				batterycharge.setVisibility(ImageView.GONE);

			}
		
		
		}else{
			//Quindi se la lyt non sta caricando setto a GONE
			//sia USBCHARGE sia CHARGE
			chargeStatus.setText(getString(R.string.status)+": "+getString(R.string.not_in_charge));
			batterycharge.setVisibility(ImageView.GONE);
			usbcharge.setVisibility(ImageView.GONE);
		}
		//molto semplice, qua recuperando l'intero livello di carica della lyt lo inserisco all interno della textVIew apposita
		batteryLevel.setText(getString(R.string.level_of_charge)+": "+String.valueOf(BatteryLytStatus.getLevel()+"%"));
		
		//settiamo il progresso della progress bar per visualizzare il livello di carica
		
		progressbar.setProgress(BatteryLytStatus.getLevel());
		
		
	}


	/**
	 * true shows the content and hides the spinner; false does the opposite, so exactly one of the
	 * two is visible.
	 */
	private void showContentOrLoadingIndicator(boolean contentLoaded) {
		
		if (contentLoaded) {
			mContentView.setVisibility(View.VISIBLE);
			
			mLoadingView.setVisibility(View.GONE);
			
		} else {
			
			mContentView.setVisibility(View.GONE);
			
			
			mLoadingView.setVisibility(View.VISIBLE);
			
		}
		
	}
	

	/**
	 * The Interface OnCancelBatteryLytFinishListener.
	 * 
	 * 
	 * Notified when the Cancel button of the battery dialog is pressed.
	 */
	public interface OnCancelBatteryLytFinishListener {
		void OnCancelBatteryLytFinish(int batteryLevel, String dialogTitle);
	}
	
	/**
	 * Hides the content while the status is fetched off the UI thread, then redraws and shows it
	 * again.
	 */
	private class RefreshBatteryTask extends AsyncTask<Void, Void, BatteryStatus>{

		@Override
		protected void onPreExecute() {
			showContentOrLoadingIndicator(false);
		}
		@Override		
		protected BatteryStatus doInBackground(Void... params){
	
			BatteryStatus updatedBatteryStatus = null;

			// Runs on a worker thread; null when the hub gave no status.
			updatedBatteryStatus = ApplicationContext.pManagerMobile.getBatteryStatus();
			
			// Also overwrites the shared static status, so later dialogs start from the refreshed
			// value.
			LytBatteryStatus = updatedBatteryStatus;
			
			return LytBatteryStatus;
				
						
		}
		
		@Override
		protected void onPostExecute(BatteryStatus result) {
			// The dialog may have been closed while the status was read.
			if (!isAdded())
				return;
			if (result != null)
				refreshBatteryStatus(result);
			
			showContentOrLoadingIndicator(true);
		}
		
		
	}
}
