/*
 * Runs a dialog wizard for setting up a remote control. The user picks a device type, then a
 * brand, then steps through that brand's code sets and tests each one with an infrared command.
 * The type spinner's listener rebuilds the brand list and installs the brand spinner's listener,
 * which loads the code sets and wires the test and arrow buttons. These nested listeners share the
 * fields type, brand, currentposition and codeSetList, so every test and save uses the latest
 * selection. Confirming a test saves the remote control, reports true to the hosting activity and
 * closes the dialog.
 */
package com.valnofen.lytmobile.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnofen.alytuilib.R;
import com.valnofen.lyt.infraRed.IrDataStorange;
import com.valnofen.lyt.objects.entities.LYT_InfraRedObj;
import com.valnofen.lyt.objects.entities.LYT_RemoteControlObj;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrAirCodes;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrBrand;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrCodeSet;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrDecoderCodes;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrDeviceType;
import com.valnofen.lyt.protocol.commands.irsend.LytCommandSendIR.ESendIrTvCodes;
import com.valnofen.lytmobile.connection.ApplicationContext;
import com.valnofen.lytmobile.connection.FlavorsGlobalValues;
import com.valnofen.lytmobile.utilities.FlavorDialogBuilder;

import java.util.ArrayList;

public class RemoteControlConfigFragment extends DialogFragment {

	/**
	 * Set by newInstance to the instance last created through the factory.
	 */
	private static RemoteControlConfigFragment mFragment;
	public static final String FragmentTAG =  RemoteControlConfigFragment.class.getSimpleName();
	/**
	 * These are static, so every instance reads the values from the most recent newInstance call;
	 * onCreateDialog uses mDialogTitle as the dialog title.
	 */
	private static String mDialogTag = "";
	private static String mDialogTitle = "";
	/**
	 * Set in onAttach from the hosting activity, and told when a remote control has been saved.
	 */
	private onRemoteControlConfigFragmentDismissListener mListener;
	public static final String ArgumentsTag		= "ArgumentsTag"; 
	
	/**
	 * Brand names backing the brand spinner, with an empty placeholder at index 0, so a spinner
	 * position is also an index into this list.
	 */
	private ArrayList<String> itemsList= null;
	/**
	 * Code sets for the chosen brand and type; its size bounds currentposition and decides whether
	 * the arrows appear.
	 */
	private ArrayList<String> codeSetList= null;
	private FlavorDialogBuilder builder;
	private Spinner brandspin,typespin;
	private ImageView left,right,setcode;
	private LinearLayout setcodelinear;
	private ArrayAdapter<String> brandAdapter,typeAdapter;
	/**
	 * type is 0, 1 or 3 for type-spinner positions 1, 2 and 3, and selects the device type used
	 * when testing and saving; currentposition is the code set being tried, passed to
	 * getSendIrCodeSetFromInt.
	 */
	private int type,currentposition;
	private String brand;
	private TextView text;
	
	// Container Activity must implement this interface
	public interface onRemoteControlConfigFragmentDismissListener {
		/**
		 * Called with true only after saveRemoteControl succeeds, just before the dialog dismisses
		 * itself.
		 */
		public void onRemoteControlConfigFragmentOnDismiss(boolean isRemoteControlSaved);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mListener = (onRemoteControlConfigFragmentDismissListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement Listener");
		}
	}
	
	
	/**
	 * Title and tag go into static fields rather than fragment arguments, so a later call also
	 * changes what an existing instance shows when it next builds its dialog.
	 */
	public static RemoteControlConfigFragment newInstance (String dialogTitle,String dialogTag){
		RemoteControlConfigFragment mRemoteControlConfigFragment = new RemoteControlConfigFragment();
		mDialogTag = dialogTag;
		mDialogTitle = dialogTitle;
		mFragment = mRemoteControlConfigFragment;
		return mRemoteControlConfigFragment;
	}
	
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		itemsList = new ArrayList<String>();
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View wholeView = inflater.inflate(R.layout.lyt_remote_tv_config, null);	
		
		brandspin= (Spinner) wholeView.findViewById(R.id.brandspin);
		typespin= (Spinner) wholeView.findViewById(R.id.typespin);
		text= (TextView) wholeView.findViewById(R.id.wizardtext);
		left= (ImageView) wholeView.findViewById(R.id.left);
		right= (ImageView) wholeView.findViewById(R.id.right);
		setcode= (ImageView) wholeView.findViewById(R.id.setcode);
		setcodelinear= (LinearLayout) wholeView.findViewById(R.id.setcodelinear);
		// The code-set area stays hidden until a real brand is selected.
		setcodelinear.setVisibility(View.GONE);
		
		int layout = R.layout.simple_spinner_item;
		typeAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), layout);
		// The empty first entry means no type is chosen at first; selecting it clears the brand
		// list.
		typeAdapter.add("");
		typeAdapter.add(getString(R.string.tv));
		typeAdapter.add(getString(R.string.air_conditioner));
		typeAdapter.add(getString(R.string.decoder));
		typespin.setAdapter(typeAdapter);
		brandAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), layout);
		
		typespin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Position 0 clears the brand list and hides the wizard; the steps below then
				// attach the now empty adapter.
				if(pos==0){
					itemsList.clear();
					brandAdapter.clear();
					setcodelinear.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
				}

				// Each type keeps the brands whose number matches: TV keeps 0 and 1, air
				// conditioner keeps 0 and 2, decoder keeps only 3, each list headed by an empty
				// entry.
				if(pos==1){
					type=0;
					itemsList.clear();
					brandAdapter.clear();
					itemsList.add("");
					for(ESendIrBrand b : ESendIrBrand.values()){
						if(b.getNumber()==0||b.getNumber()==1)
							itemsList.add(b.getString());
					}
				}
				if(pos==2){
					type=1;
					itemsList.clear();
					brandAdapter.clear();
					itemsList.add("");
					for(ESendIrBrand b : ESendIrBrand.values()){
						if(b.getNumber()==0||b.getNumber()==2)
							itemsList.add(b.getString());
					}
				}
				if(pos==3){
					type=3;
					itemsList.clear();
					brandAdapter.clear();
					itemsList.add("");
					for(ESendIrBrand b : ESendIrBrand.values()){
						if(b.getNumber()==3)
							itemsList.add(b.getString());
					}
				}

				// The adapter is refilled and reattached on every type change, and a new brand
				// listener replaces the previous one.
				brandAdapter.addAll(itemsList);
				brandspin.setAdapter(brandAdapter);
				brandAdapter.notifyDataSetChanged();

				brandspin.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						codeSetList = new ArrayList<String>();
						// pos indexes itemsList directly because the adapter was filled from this
						// list in the same order.
						brand= itemsList.get(pos);

						// The empty placeholder has length 0 and hides the wizard; a real brand
						// restarts at code set 0 with both arrows hidden.
						if(brand.length()>1){
							text.setText(R.string.remote_config_explanation);
							text.setVisibility(View.VISIBLE);

							setcodelinear.setVisibility(View.VISIBLE);
							// Code sets available for this brand and device type, as returned by
							// IrDataStorange.
							codeSetList=IrDataStorange.getAvaiableCodeSet(ESendIrBrand.getSendIrBrandFromString(brand),type);
							currentposition= 0;
							setcode.setImageResource(R.drawable.setcode1);
							left.setVisibility(View.GONE);
							right.setVisibility(View.GONE);
							setcode.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Yes saves the remote control with the code set selected at
									// the moment of the tap; No only closes this question.
									AlertDialog.Builder message = new AlertDialog.Builder(getActivity());

									message.setMessage(R.string.your_device_is_on);
									message.setNegativeButton(R.string.no, null);
									message.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// When saveRemoteControl returns false, nothing is
											// reported and the wizard stays open for another try.
											if(type==0){
												LYT_RemoteControlObj rcobj= new LYT_RemoteControlObj(-1,ESendIrDeviceType.DEVICE_TYPE_TV, ESendIrBrand.getSendIrBrandFromString(brand), ESendIrCodeSet.getSendIrCodeSetFromInt(currentposition));
												boolean ret = ApplicationContext.pManagerMobile.saveRemoteControl(rcobj);
												if(ret) {
													mListener.onRemoteControlConfigFragmentOnDismiss(true);
													RemoteControlConfigFragment.this.dismiss();
												}
											}
											if(type==1){
												LYT_RemoteControlObj rcobj= new LYT_RemoteControlObj(-1,ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION, ESendIrBrand.getSendIrBrandFromString(brand), ESendIrCodeSet.getSendIrCodeSetFromInt(currentposition));
												
												boolean ret = ApplicationContext.pManagerMobile.saveRemoteControl(rcobj);
												if(ret) {
													mListener.onRemoteControlConfigFragmentOnDismiss(true);
													RemoteControlConfigFragment.this.dismiss();
												}
											}
											if(type==3){
												LYT_RemoteControlObj rcobj= new LYT_RemoteControlObj(-1,ESendIrDeviceType.DEVICE_TYPE_DECODER, ESendIrBrand.getSendIrBrandFromString(brand), ESendIrCodeSet.getSendIrCodeSetFromInt(currentposition));
												
												boolean ret = ApplicationContext.pManagerMobile.saveRemoteControl(rcobj);
												if(ret) {
													mListener.onRemoteControlConfigFragmentOnDismiss(true);
													RemoteControlConfigFragment.this.dismiss();
												}
											}


										}
									});

									// The test command is sent before the question appears: the
									// power code for TV and air conditioner and the home code for
									// the decoder, so the user can see whether the device reacted.
									if(type==0){
										LYT_InfraRedObj obj= new LYT_InfraRedObj(ESendIrDeviceType.DEVICE_TYPE_TV,ESendIrBrand.getSendIrBrandFromString(brand),ESendIrCodeSet.getSendIrCodeSetFromInt(currentposition),ESendIrTvCodes.CODE_TV_ONOFF);
										ApplicationContext.pManagerMobile.sendIr(obj);
									}
									else if(type==1){
										LYT_InfraRedObj obj= new LYT_InfraRedObj(ESendIrDeviceType.DEVICE_TYPE_AIR_CONDITION,ESendIrBrand.getSendIrBrandFromString(brand),ESendIrCodeSet.getSendIrCodeSetFromInt(currentposition),ESendIrAirCodes.CODE_AIR_POWER);
										ApplicationContext.pManagerMobile.sendIr(obj);

									}
									else if(type==3){
										LYT_InfraRedObj obj= new LYT_InfraRedObj(ESendIrDeviceType.DEVICE_TYPE_DECODER,ESendIrBrand.getSendIrBrandFromString(brand),ESendIrCodeSet.getSendIrCodeSetFromInt(currentposition),ESendIrDecoderCodes.CODE_DECODER_HOME);
										ApplicationContext.pManagerMobile.sendIr(obj);
									}
									message.show();
								}
							});
							// Arrows appear only with more than one code set; for example, with 3
							// sets, right moves 0 to 1 to 2 and hides at 2, and left moves back
							// and hides at 0.
							if(codeSetList.size()>1){
								right.setVisibility(View.VISIBLE);
								right.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if(currentposition<codeSetList.size()-1){
											currentposition=currentposition+1;
											left.setVisibility(View.VISIBLE);
											// Only positions 0 to 3 have their own image; at a
											// higher position the previous image stays.
											switch(currentposition){
											case 0:
												setcode.setImageResource(R.drawable.setcode1);
												break;
											case 1:
												setcode.setImageResource(R.drawable.setcode2);
												break;
											case 2:
												setcode.setImageResource(R.drawable.setcode3);
												break;
											case 3:
												setcode.setImageResource(R.drawable.setcode4);
												break;
											}
											if(currentposition ==codeSetList.size()-1)
												right.setVisibility(View.GONE);
										}

									}
								});

								left.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if(currentposition>0){
											currentposition=currentposition-1;
											right.setVisibility(View.VISIBLE);
											switch(currentposition){
											case 0:
												setcode.setImageResource(R.drawable.setcode1);
												break;
											case 1:
												setcode.setImageResource(R.drawable.setcode2);
												break;
											case 2:
												setcode.setImageResource(R.drawable.setcode3);
												break;
											case 3:
												setcode.setImageResource(R.drawable.setcode4);
												break;
											}
											if(currentposition ==0)
												left.setVisibility(View.GONE);
										}

									}
								});

							}
						}
						else{
							// Choosing the placeholder again hides the wizard but keeps the old
							// code set and position until a real brand is picked.
							setcodelinear.setVisibility(View.GONE);
							text.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		builder= new FlavorDialogBuilder(getActivity());
		builder.setTitle(mDialogTitle)
		.setTitleColor(FlavorsGlobalValues.DialogColor)
		.setDividerColor(FlavorsGlobalValues.DialogColor)
		.setCustomView(wholeView)	
		.setNegativeButton(R.string.cancel, null);

		AlertDialog dialog = builder.create();
		// Touching outside does not close the wizard, so it ends only through Cancel or a
		// successful save.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
