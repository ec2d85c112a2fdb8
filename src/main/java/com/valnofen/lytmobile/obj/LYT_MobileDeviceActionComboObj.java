/*
 * Pairs one device entity with an ordered list of capability actions for it. The device getters
 * dereference the device directly, so they need setDeviceObj first; reset clears both parts.
 */
package com.valnofen.lytmobile.obj;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import java.util.ArrayList;

public class LYT_MobileDeviceActionComboObj 
{
	private ArrayList<LYT_CapabilityObj> mActionList = new ArrayList<LYT_CapabilityObj>();
	private LYT_EntitySuperObj mDevObj = null;
	

	public LYT_EntitySuperObj getDeviceObj() {
		return mDevObj;
	}

	public void setDeviceObj(LYT_EntitySuperObj obj) 
	{
		mDevObj = obj;
	}
	
	public ConstantValueLYT.LYT_ENTITY_TYPE getDeviceType()
	{
		return mDevObj.getLYTDeviceType();
	}
	
	public String getDevDescription()
	{
		return mDevObj.getDescription();
	}
	
	public int getDevID()
	{
		return mDevObj.getID();
	}
	
	public void clearActions()
	{
		mActionList.clear();
	}
	
	/**
	 * Returns the list itself, not a copy, so changes made by the caller alter this object's
	 * actions.
	 */
	public ArrayList<LYT_CapabilityObj> getActionList()
	{
		return mActionList;
	}
	
	public boolean isConfigured()
	{
		return (mDevObj != null) && (mActionList.size() > 0);
	}
	
	public int getActionCount()
	{
		return mActionList.size();
	}
	
	public boolean doAction()
	{
        boolean execute_action = false;
		return execute_action;
	}
	
	public void reset()
	{
		mDevObj = null;
		mActionList.clear();
	}
	
	public LYT_CapabilityObj getFristDeviceActionObj()
	{
		LYT_CapabilityObj action_obj = null;
		
		if(mActionList.size() > 0)
		{
			action_obj =  mActionList.get(0);
		}
		
		return action_obj;
	}
	
	public void appendAction(LYT_CapabilityObj action)
	{
		mActionList.add(action);
	}
	
	public void appendOrReplaceAction(LYT_CapabilityObj action,boolean newActionAtEnd)
	{
		// The scan runs over the whole list without stopping, so if several entries equal the
		// action, the index of the last one is kept.
		int oldActionPosition = -1;
		for(int i = 0;i < mActionList.size();i++)
		{
			if(mActionList.get(i).equals(action))
			{
				oldActionPosition = i;
			}
		}
		
		if(oldActionPosition == -1)
		{
			mActionList.add(action);
		}
		else
		{
			// With [A, B, C] and an action B' equal to B: true gives [A, C, B'], moving it to the
			// end; false gives [A, B', C], keeping its place.
			if(newActionAtEnd)
			{
				mActionList.remove(oldActionPosition);
				mActionList.add(action);
			}
			else
			{
				mActionList.set(oldActionPosition, action);
			}
		}
	}
}
