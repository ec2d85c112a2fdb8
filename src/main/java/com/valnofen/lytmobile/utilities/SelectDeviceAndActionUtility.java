/*
 * Drives a chain of dialogs in which the user picks an entity type, then one of its items, then
 * one or more actions on it, and hands the result to a listener. start shows the type dialog. A
 * type other than NONE triggers an asynchronous item load, whose result is filtered and shown as
 * an item list, and an item then opens the capability dialog. Capabilities that need a value open
 * a second dialog (color picker, measure, registration time, or a Nest or Netatmo thermostat
 * screen), whose callback fills currentSelectedDevAction; plain capabilities are appended
 * directly. Every completed action bumps ActionCounter and is appended to selectionResult, then
 * either asks whether to add more or delivers the result.
 */
package com.valnofen.lytmobile.utilities;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.lanrotix.codelab.demo.NestController;
import com.lanrotix.lib.API.Lyt_ThermostatObj;
import com.valnofen.alytuilib.R;
import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.capabilities.MeasureElement;
import com.valnofen.lyt.capabilities.RGBCapability;
import com.valnofen.lyt.objects.entities.LYT_CapabilitiesList;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.objects.entities.LYT_ZWDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lytmobile.activities.LYTBasicActivityWithoutSlidingMenu;
import com.valnofen.lytmobile.activities.NetatmoThermostatDialogActivity;
import com.valnofen.lytmobile.fragments.MeasureDialogFragment;
import com.valnofen.lytmobile.fragments.NestThermostatDialogFragmentV2;
import com.valnofen.lytmobile.fragments.RegistrationTimeDialogFragment;
import com.valnofen.lytmobile.fragments.ScenarioItemEditDialogFragment;
import com.valnofen.lytmobile.fragments.SelectCapabilityDialogFragment;
import com.valnofen.lytmobile.fragments.SelectEntityItemDialogFragment;
import com.valnofen.lytmobile.fragments.SelectEntityTypeDialogFragment;
import com.valnofen.lytmobile.fragments.SimpleMsgAlertDialogFragment;
import com.valnofen.lytmobile.obj.LYT_MobileDeviceActionComboObj;

import it.takeoff.netatmo.com.netatmo_api_android.api.model.ThermostatModule;
import it.takeoff.netatmo.devices.NetatmoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** This class manages the sequence of dialogs to choose a device and an action on it.
 * 
 * It uses a sequence of dialog or dialog fragment in order to permit the
	* choice of a device and an action to do on it.
	* Via constructor is possible to add also some filter to the choice 
	* Once the choice sequence is terminated we can retrieve the final 
	* result via callback Interface SelectDeviceAndActionOnResultListener
	* 
	* 
	*/
public class SelectDeviceAndActionUtility implements  SelectEntityTypeDialogFragment.OnEntityTypeSelectListener, SelectEntityItemDialogFragment.OnEntityItemSelectListener, SelectCapabilityDialogFragment.OnCapabilitySelectListener, 
ShowColorPicker.OnColorPickListener, SimpleMsgAlertDialogFragment.OnSimpleMsgAlertDialogPositiveButtonClickListener, SimpleMsgAlertDialogFragment.OnSimpleMsgAlertDialogNegativeButtonClickListener,
SimpleMsgAlertDialogFragment.OnSimpleMsgAlertDialogCancelListener, LoadDeviceItemsAsyncTask.OnDeviceItemsLoadListener, NestThermostatDialogFragmentV2.OnTemperatureSettingfinishListener,
MeasureDialogFragment.OnMeasureChoosenListener, RegistrationTimeDialogFragment.OnRegistrationTimeChoosenListener{
	
	/**
	 * Request code used when the Netatmo thermostat activity is started for result.
	 */
	private static final int NETATMO_REQUEST = 1;
	/**
	 * Filter handed to the item loader when the items of the chosen type are fetched.
	 */
	private LytCommandGetList.EGetListFilter mDevFilter;
	/**
	 * Filter for the capability dialog, and for rebuilding the capability list when the user asks
	 * for more actions.
	 */
	private LytCommandGetList.EGetListFilter mActionFilter;
	private ArrayList<ConstantValueLYT.LYT_ENTITY_TYPE> mDeviceTypeList;
	private boolean mDeviceTypeListshowNone;
	/**
	 * Items removed from the loaded list before it is shown; matching uses
	 * LYT_MobileUtilities.ReferenceToSameEntity.
	 */
	private ArrayList<LYT_EntitySuperObj> mExcludedDeviceItemList;
	/**
	 * Per-step prompts for the "add more" question, indexed by ActionCounter minus one.
	 */
	private ArrayList<String> mContinueSelectActionMesage;
	private boolean mDeviceItemListshowNone;
	private LYTBasicActivityWithoutSlidingMenu mActivity;
	private ConstantValueLYT.LYT_ENTITY_TYPE currentSelectedDeviceType;
	/**
	 * Action being completed by a value dialog; OnCapabilitySelect must set it before the color,
	 * measure or registration callbacks run, since they fill and append this object.
	 */
	private LYT_CapabilityObj currentSelectedDevAction;
	private SelectDeviceAndActionOnResultListener mListener;
	private int selectedCapabilityPosition;
	
	
	/**
	 * Accumulates the chosen device and every appended action, and is what the listener receives.
	 */
	private LYT_MobileDeviceActionComboObj selectionResult;
	/**
	 * Device whose capabilities are listed again when the user asks for more actions.
	 */
	private LYT_EntitySuperObj tmpLYTDeviceSuperObj;
	private FragmentManager mFragmentManager;
	/**
	 * Passed as the tag of most dialogs and returned to the listener with the result.
	 */
	private String mExtraInfo = "";
	/**
	 * Number of actions appended so far; compared with mMaxActionNum after each append to decide
	 * whether to stop.
	 */
	private int ActionCounter = 0;
	/**
	 * Action limit; a value the counter never reaches, such as -1 or 0, means the user is asked
	 * after every action.
	 */
	private int mMaxActionNum = -1;
	/**
	 * When false, actions already in selectionResult are left out of the list offered for the next
	 * action.
	 */
	private boolean mDuplicateAction = false;
	/**
	 * This is remembered across calls and is only set while it is unset or no action has been counted yet. Later
	 * thermostat picks choose between Nest and Netatmo by the module of this first value, not by
	 * the newly selected action.
	 */
	private LYT_CapabilityObj cap;

	/**
	 * Stores the filters and limits; none of these fields is reassigned later, so the flow's
	 * behaviour is fixed once built. The device starts as an empty LYT_ZWDeviceObj so that a
	 * result delivered before any item is chosen (type NONE) still carries a device object of that
	 * type.
	 */
	public SelectDeviceAndActionUtility(
			LYTBasicActivityWithoutSlidingMenu activity, 
			ArrayList<ConstantValueLYT.LYT_ENTITY_TYPE> DeviceTypeList ,boolean deviceTypeListshowNone,
			LytCommandGetList.EGetListFilter devFilter,  ArrayList<LYT_EntitySuperObj> excludedDeviceItemList,boolean deviceItemListshowNone,
			LytCommandGetList.EGetListFilter actionFilter, SelectDeviceAndActionOnResultListener listener, int maxActionNum, boolean duplicateAction, ArrayList<String> continueSelectActionMesage, String extraInfo)
	{
		ActionCounter = 0;
		mActivity = activity;
		mExtraInfo = extraInfo;
		mDevFilter = devFilter;
		mActionFilter = actionFilter;
		mDeviceTypeList = DeviceTypeList;
		mDeviceTypeListshowNone = deviceTypeListshowNone;
		mExcludedDeviceItemList = excludedDeviceItemList;
		mDeviceItemListshowNone = deviceItemListshowNone;
		mListener = listener;
		selectionResult = new LYT_MobileDeviceActionComboObj();
		tmpLYTDeviceSuperObj = new LYT_ZWDeviceObj();//Just in order to create right type of Object
		selectionResult.setDeviceObj(tmpLYTDeviceSuperObj);
		mFragmentManager =	mActivity.getSupportFragmentManager();
		mMaxActionNum = maxActionNum;
		mDuplicateAction = duplicateAction;
		mContinueSelectActionMesage = continueSelectActionMesage;
	}

	/**
	 * Shorthand for a single-action flow: the limit is 1, duplicates are off and the default
	 * prompt is used, so the first action appended at once makes ActionCounter equal 1 and
	 * delivers the result.
	 */
	public SelectDeviceAndActionUtility(
			LYTBasicActivityWithoutSlidingMenu activity, 
			ArrayList<ConstantValueLYT.LYT_ENTITY_TYPE> DeviceTypeList ,boolean deviceTypeListshowNone,
			LytCommandGetList.EGetListFilter devFilter,  ArrayList<LYT_EntitySuperObj> excludedDeviceItemList,boolean deviceItemListshowNone,
			LytCommandGetList.EGetListFilter actionFilter,SelectDeviceAndActionOnResultListener listener, String extraInfo)
	{
		this(activity, DeviceTypeList, deviceTypeListshowNone, devFilter, excludedDeviceItemList, deviceItemListshowNone, actionFilter, listener, 1, false, null, extraInfo);	
	}
	
	
	
	/**
	 * Entry point; the rest of the flow runs from the dialog callbacks. When no type list was
	 * given, the reduced mobile type list from LYT_MobileUtilities is offered.
	 */
	public void start() {
		
		ArrayList<ConstantValueLYT.LYT_ENTITY_TYPE> tmpDeviceTypeList;
		if(mDeviceTypeList!=null)
		{
			tmpDeviceTypeList =  mDeviceTypeList;
		}
		else
		{
			tmpDeviceTypeList =  LYT_MobileUtilities.getLYTMobileReducedDeviceTypeList();
		}
		SelectEntityTypeDialogFragment SelDevTypeDia = SelectEntityTypeDialogFragment.newInstance(mActivity.getString(R.string.type), tmpDeviceTypeList, mDeviceTypeListshowNone, this, mExtraInfo);
		SelDevTypeDia.show(mFragmentManager, mExtraInfo);		
	}
	

	/**
	 * Choosing NONE ends the flow at once with the placeholder device and no actions; any other
	 * type starts loading its items, which returns through OnDeviceItemsLoadFinish or
	 * OnDeviceItemsLoadCanceled.
	 */
	@Override
	public void OnEntityTypeSelect(ConstantValueLYT.LYT_ENTITY_TYPE SelectedDevType,String dialogTag) {
		currentSelectedDeviceType = SelectedDevType;
		if(SelectedDevType == ConstantValueLYT.LYT_ENTITY_TYPE.NONE)
		{
			deliverResult();
		}
		else
		{
			LoadDeviceItemsAsyncTask task= new LoadDeviceItemsAsyncTask(mActivity,this, "");
			task.start(currentSelectedDeviceType, false, mDevFilter);
		}
	}


	/**
	 * Records the chosen item as both the result's device and the source for later capability
	 * lists, then ends the flow if the item's type is NONE or opens the capability dialog for it.
	 */
	@Override
	public void OnEntityItemSelect(LYT_EntitySuperObj SelectedDevItem,String dialogTag) {
		currentSelectedDeviceType = SelectedDevItem.getLYTDeviceType();
		selectionResult.setDeviceObj(SelectedDevItem);
		tmpLYTDeviceSuperObj = SelectedDevItem;
		if(SelectedDevItem.getLYTDeviceType() != ConstantValueLYT.LYT_ENTITY_TYPE.NONE && tmpLYTDeviceSuperObj.getCapabilities() != null)
			tmpLYTDeviceSuperObj.getCapabilities().getCapabilitiesOutputatpos(selectedCapabilityPosition);
		
		if(SelectedDevItem.getLYTDeviceType() == ConstantValueLYT.LYT_ENTITY_TYPE.NONE){
			//Selection finished.
			deliverResult();
		}
		else{
			SelectCapabilityDialogFragment SelDevActionDia = SelectCapabilityDialogFragment.newInstance(SelectedDevItem.getDescription(), SelectedDevItem, mActionFilter, false, this, mExtraInfo);
			SelDevActionDia.show(mFragmentManager, mExtraInfo);
		}
		
		
	}


	/**
	 * Routes the chosen capability by type: RGB color, thermostat capability list, SET_VALUE and
	 * REGISTER each open a further dialog whose callback appends the action, while any other type
	 * is appended here and counted immediately.
	 */
	@Override
	public void OnCapabilitySelect(
			LYT_EntitySuperObj DevObj, 
			LYT_CapabilityObj SelectedDevAction,String dialogTag) {
		
		
		
		currentSelectedDevAction = new LYT_CapabilityObj(SelectedDevAction);
		if(SelectedDevAction.getCapabilityType() ==  LYT_CapabilityObj.ECapabilityName.SET_COLOR_RGB){
			ShowColorPicker colorPicker = ShowColorPicker.getInstance();
			// The picker starts from black; OnColorPick stores the picked components.
			colorPicker.startColorGridPicker(mFragmentManager, selectionResult.getDevDescription(), "#000000", this, mExtraInfo);
		}
		else
			//Here we manage the special case of thermostats (Nest, Netatmo)
			if(SelectedDevAction.getCapabilityType() ==  LYT_CapabilityObj.ECapabilityName.CAPABILITY_LIST) {
			

			FragmentManager fm = mActivity.getSupportFragmentManager();
			// Only on the first action, or when no thermostat template exists yet, is the module
			// read from the newly selected action; the template stored in cap is then reused on
			// later passes. If the module matches neither Nest nor Netatmo, nothing is shown and
			// cap stays null.
			if(ActionCounter == 0 || cap == null) {
				cap = null;
				if(currentSelectedDevAction.getModuleInfo().equals(NestController.getModuleName())){	
					cap = Lyt_ThermostatObj.createCapListCapability( );
					NestThermostatDialogFragmentV2 NestThermostatDialogFragmentDia = NestThermostatDialogFragmentV2.newInstance(mActivity.getString(R.string.modes), "", currentSelectedDevAction, this);
					NestThermostatDialogFragmentDia.show(fm, "");
				} else		
					if(currentSelectedDevAction.getModuleInfo().equals(NetatmoManager.getModuleName())){
						cap = ThermostatModule.createCapListCapability();
						Intent i = new Intent(mActivity, 
								NetatmoThermostatDialogActivity.class);
						// The device is sent to the Netatmo activity as JSON text in the most
						// recent protocol version.
						i.putExtra("device", 
								DevObj.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString());
						i.putExtra("extra_info", mExtraInfo);
						mActivity.startActivityForResult(i, NETATMO_REQUEST);
					}

			} else {
				
				// Later passes show the Nest dialog with the stored template rather than with the
				// action just selected.
				if(cap.getModuleInfo().equals(NestController.getModuleName())){
					NestThermostatDialogFragmentV2 NestThermostatDialogFragmentDia = NestThermostatDialogFragmentV2.newInstance(mActivity.getString(R.string.modes), "", cap, this);
					NestThermostatDialogFragmentDia.show(fm, "");			
					
				} else {
					if(cap.getModuleInfo().equals(NetatmoManager.getModuleName())){		
						Intent i = new Intent(mActivity, 
								NetatmoThermostatDialogActivity.class);
						i.putExtra("device", 
								DevObj.ToJsonObj(LytProtocol.EProtocolVersion.getRecentVersion()).toString());
						mActivity.startActivityForResult(i, NETATMO_REQUEST);
					}
				}

			}
		
		
		
			

			
		} else {
			
			// Builds a measure description from the capability's label, unit, value type, range
			// and step, with an empty JSON string, for the numeric input dialog.
			if(SelectedDevAction.getCapabilityType() ==  LYT_CapabilityObj.ECapabilityName.SET_VALUE) {
				
				String label = SelectedDevAction.getDescription();
			    String unit = SelectedDevAction.geteValueUnit().name;
			    String type = SelectedDevAction.geteValueType().name();
			    double[] range = SelectedDevAction.getValueRange();
			    double step = SelectedDevAction.getStep();
			    String _json = "";
			    
			    MeasureElement measureElement  = new MeasureElement(label, unit, type, range, step, _json);
			    FragmentManager fm = mActivity.getSupportFragmentManager();
			    MeasureDialogFragment measureDialogFragment = MeasureDialogFragment.newInstance(DevObj.getDescription(), ScenarioItemEditDialogFragment.SCE_EDIT_MENU_ITEM.CHANGE_DEATT_ACTION.mMenuTag, measureElement, this);
			    measureDialogFragment.show(fm, "");
				
			} else {

				if(SelectedDevAction.getCapabilityType() ==  LYT_CapabilityObj.ECapabilityName.REGISTER) {
					
				    // Registration needs an SD card; without one only a toast is shown and no
				    // action is counted, so the flow waits for no further callback. This dialog
				    // uses the platform fragment manager instead of the support one.
				    if(LYT_MobileUtilities.isSdCardPresent)    {
					    android.app.FragmentManager fm = mActivity.getFragmentManager();
					    RegistrationTimeDialogFragment registrationTimeDialogFragment = RegistrationTimeDialogFragment.newInstance(DevObj.getDescription(), dialogTag, this);
					    registrationTimeDialogFragment.show(fm, "");
				}  else   
					Toast.makeText(
							LytApplication.getAppContext(), 
							mActivity.getString(R.string.sdcard_not_present_error), 
							Toast.LENGTH_SHORT).show();


			    } else {
				    // Plain capabilities need no value, so the selected object itself is appended.
				    ActionCounter++;
					selectionResult.appendAction(SelectedDevAction);
					if(ActionCounter!=mMaxActionNum)
					{
						AskContinueToAddMoreAction();
					}
					else
					{
						deliverResult();
					}
	
					}
					
			
			}
			
		
		}
	}
	
	/**
	 * The Nest dialog supplies the finished capability, which is appended as given and counted
	 * like any other action.
	 */
	@Override
	public void OnTemperatureSettingfinish(LYT_CapabilityObj mCapability, String dialogTag){
		ActionCounter++;
		selectionResult.appendAction(mCapability);
		if(ActionCounter!=mMaxActionNum)
		{
			AskContinueToAddMoreAction();
		}
		else
		{
			deliverResult();
		}
		
	}
	

	/**
	 * Without a listener the result is simply dropped.
	 */
	private void deliverResult() {
		if(mListener!=null)
		{
			mListener.OnSelectionResult(selectionResult,mExtraInfo);
		}
	}

	/**
	 * Chooses the prompt by how many actions exist: after the first action the entry at index 0 is
	 * used. With a two-entry list, the third prompt (ActionCounter 3, index 2) falls back to the
	 * default text.
	 */
	private void AskContinueToAddMoreAction() {
		String msg = "More actions?";
		if(mContinueSelectActionMesage!=null)
		{
			if((ActionCounter-1)<mContinueSelectActionMesage.size())
			{
				msg = mContinueSelectActionMesage.get(ActionCounter-1);
			}
		}
		SimpleMsgAlertDialogFragment DelDia = SimpleMsgAlertDialogFragment.newInstance(
				selectionResult.getDevDescription(), msg, null, null, this, this, this, mExtraInfo);
		DelDia.show(mFragmentManager, mExtraInfo);
		
	}

	/**
	 * Rebuilds the capability list of the current device by mActionFilter, leaving out actions
	 * already chosen when duplicates are off; this passes the prepared list, not the filter, to
	 * the capability dialog. If the device has no capability list, an empty list is shown.
	 */
	@Override
	public void onSimpleMsgAlertDialogPositiveButtonClick(String dialogTag) {
		//User decide to select more actions
		if(ActionCounter!=mMaxActionNum)
		{
			ArrayList<LYT_CapabilityObj> shownActionList = new ArrayList<LYT_CapabilityObj>();
			LYT_CapabilityObj[] allCapabilityObjs = null;
			LYT_CapabilitiesList capList = tmpLYTDeviceSuperObj.getCapabilities();
			if(capList!=null){
				switch(mActionFilter)
				{
				case FILTER_INPUT:
					allCapabilityObjs = capList.getInputCapabilities();
					break;
				case FILTER_OUTPUT:
					allCapabilityObjs = capList.getOutputCapabilities();
					break;
				default:
					allCapabilityObjs = capList.getCapabilitiesArray();
					break;
				}
				if(!mDuplicateAction){
					ArrayList<LYT_CapabilityObj> selectedActions = selectionResult.getActionList();
					for(int i=0; i<allCapabilityObjs.length; i++)
					{
						boolean addTolist = true;
						for(int j=0; j<selectedActions.size();j++)
						{
							// Identity of an action here depends on LYT_CapabilityObj.equals.
							if(allCapabilityObjs[i].equals(selectedActions.get(j)))
							{
								addTolist = false;
								break;
							}
						}
						if(addTolist)
						{
							shownActionList.add(allCapabilityObjs[i]);
						}
					}
				}
				else
				{
					for(int i=0; i<allCapabilityObjs.length; i++)
					{
						shownActionList.add(allCapabilityObjs[i]);
					}
				}
			}
			SelectCapabilityDialogFragment SelDevActionDia = SelectCapabilityDialogFragment.newInstance(
					selectionResult.getDevDescription(), tmpLYTDeviceSuperObj, shownActionList, 
					false, this, mExtraInfo);
			SelDevActionDia.show(mFragmentManager, mExtraInfo);
		}
		
	}

	/**
	 * Ends the flow with the actions gathered so far.
	 */
	@Override
	public void onSimpleMsgAlertDialogNegativeButtonClick(String dialogTag) {
		//User select end of the dialogs
		deliverResult();
	}
	
	/**
	 * Dismissing with BACK neither delivers a result nor reopens anything, so the flow stops
	 * silently.
	 */
	@Override
	public void OnSimpleMsgAlertDialogCancel(String dialogTag) {
		//User press BACK-->CANCELLED
		//Do nothing!
		
	}

	/**
	 * Removes excluded entries from the loaded list in place, at most one match per excluded
	 * entry; the break stops the search right after a removal, so the shifted indexes are never
	 * used. The remainder is copied and shown titled with the current type's name.
	 */
	private void ProcessDeviceItems(ArrayList<LYT_EntitySuperObj> deviceAllItemsList){
    	ArrayList<LYT_EntitySuperObj> tmpDeviceItemList = new ArrayList<LYT_EntitySuperObj>();
    	
    	if(mExcludedDeviceItemList!=null)
    	{
	    	for(int i=0; i<mExcludedDeviceItemList.size();i++)
	    	{
	    		LYT_EntitySuperObj tmpObj = mExcludedDeviceItemList.get(i);
	    		for(int j=0; j<deviceAllItemsList.size(); j++)
	    		{
	    			if(LYT_MobileUtilities.ReferenceToSameEntity(tmpObj, deviceAllItemsList.get(j)))
	    			{
	    				deviceAllItemsList.remove(j);
	    				break;
	    			}
	    		}
	    	}
    	}
    	tmpDeviceItemList.addAll(deviceAllItemsList);
    	
		SelectEntityItemDialogFragment SelDevItemDia = SelectEntityItemDialogFragment.newInstance(mActivity.getString(currentSelectedDeviceType.string_id), tmpDeviceItemList, mDeviceItemListshowNone, this, mExtraInfo);		
		SelDevItemDia.show(mFragmentManager, mExtraInfo);
    	
    	
    }


	/**
	 * An empty or null load only shows a "no data" toast and opens no dialog, so the flow ends
	 * without a result.
	 */
	@Override
	public void OnDeviceItemsLoadFinish(ArrayList<LYT_EntitySuperObj> deviceItemsList,
			ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {
		if(deviceItemsList == null || deviceItemsList.size()==0){
			Toast.makeText(mActivity, R.string.no_data, Toast.LENGTH_SHORT).show();
		}
		else{
			
			ProcessDeviceItems(deviceItemsList);
			
		}
		
		
	}


	/**
	 * Cancelling the load closes the whole hosting activity, not just the flow.
	 */
	@Override
	public void OnDeviceItemsLoadCanceled(
			ConstantValueLYT.LYT_ENTITY_TYPE whichTypeDevice, String ExtraInfo) {
		// User press back try to cancel the dialog --- dont do the rest of the action
		mActivity.finish();
	}

	
	/**
	 * Receives the device and its actions once the user ends the flow or the limit is reached,
	 * together with the extraInfo given to the constructor.
	 */
	public interface SelectDeviceAndActionOnResultListener{
		public void OnSelectionResult(LYT_MobileDeviceActionComboObj result, String extraInfo);
	}

	/**
	 * Stores the three picked components as the RGB value of the pending action before appending
	 * it.
	 */
	@Override
	public void OnColorPick(String NewColor, int[] newColorRGB,
			String oldColor, String extraInfo) {
		ActionCounter++;
		currentSelectedDevAction.setCapabilityValues(RGBCapability.getRGBJsonArray(newColorRGB[0], newColorRGB[1], newColorRGB[2]));
		selectionResult.appendAction(currentSelectedDevAction);
		if(ActionCounter!=mMaxActionNum)
		{
			AskContinueToAddMoreAction();
		}
		else
		{
			deliverResult();
		}
		
	}

	/**
	 * Wraps the chosen number in a one-element array, for example 21.5 becomes [21.5], as the
	 * value of the pending action.
	 */
	@Override
	public void OnMeasureChoosen(double measure, String dialogTag) {
		ActionCounter++;
		JSONArray jvalue = new JSONArray();
		try {
			jvalue.put(measure);
		} catch (JSONException e) {
		}
		currentSelectedDevAction.setCapabilityValues(jvalue);
		selectionResult.appendAction(currentSelectedDevAction);
		if(ActionCounter!=mMaxActionNum)
		{
			AskContinueToAddMoreAction();
		}
		else
		{
			deliverResult();
		}
		
	}

	/**
	 * Stores the time as a single string with ":200" appended, for example 30 becomes "30:200".
	 */
	@Override
	public void OnRegistrationTimeChoosen(int chosenTime, String dialogTag) {
		ActionCounter++;
		JSONArray values = new JSONArray();
		String s = chosenTime + ":";
		s += "200";
		values.put(new String(s) );
		currentSelectedDevAction.setCapabilityValues(values);
		selectionResult.appendAction(currentSelectedDevAction);
		if(ActionCounter!=mMaxActionNum)
		{
			AskContinueToAddMoreAction();
		}
		else
		{
			deliverResult();
		}	
	}

}
