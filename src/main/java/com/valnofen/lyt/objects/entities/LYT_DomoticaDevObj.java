/*
 * Models home-automation devices as entities that carry a reachability flag and integer protocol
 * codes, plus a nested remote-control program. RemoteProg keeps a fixed-size array of keys, and
 * each key wraps one KeyAction. An empty key holds a KeyActionNull, never null. An action
 * serializes to an object with a TYPE tag and a TYPE_SPECIFIC object, and a program serializes to
 * an array in key order. fromJson reverses this and falls back to a null action for any key it
 * cannot parse.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LYT_DomoticaDevObj extends LYT_EntitySuperObj{
	
	
	/**
	 * Plain int codes; the base getProtocolType returns -1, which none of these values use.
	 */
	public static final int PROTOCOL_TYPE_ZW = 1;
	public static final int PROTOCOL_TYPE_ZB = 2;
	public static final int PROTOCOL_TYPE_EXTERNAL = 3;
	public static final int PROTOCOL_TYPE_OBD = 4;
	public static final int PROTOCOL_TYPE_BLE = 5;
	public static final int PROTOCOL_TYPE_RS = 10;
	
	
	/**
	 * Stays false unless the four-argument constructor or setReachable sets it.
	 */
	private boolean reachable=false;

	
	public LYT_DomoticaDevObj(ConstantValueLYT.LYT_ENTITY_TYPE type) {
		
		super(type);
		
	}
	
	/**
	 * ID and description go through the base setters, and setDescription also sets objectChanged
	 * to true.
	 */
	public LYT_DomoticaDevObj(ConstantValueLYT.LYT_ENTITY_TYPE type,int nodeID, String  description, boolean reachable) {
		
		super(type);
		setID(nodeID);
		setDescription(description);
		this.reachable=reachable;
	}
	

	
	/**
	 * @return the reachable
	 */
	public boolean isReachable() {
		return reachable;
	}
	/**
	 * @param reachable the reachable to set
	 */
	public void setReachable(boolean reachable) {
		this.reachable = reachable;
	}
	
	
	//****************************************** remote programming implementation *************************
	public static class RemoteProg{
		
		RemoteKey [] keys;
		
		
		public RemoteProg (int nkeys)
		{
			// A non-positive count is raised to one, so new RemoteProg(0) reports getKeyNumber()
			// == 1.
			if (nkeys<=0) nkeys=1;
			keys=new RemoteKey [nkeys];
			for (int i=0;i<nkeys;i++)
			{
				// Filling every slot means getAction and toJson never meet a null entry.
				keys[i]=new RemoteKey ();
			}
		}
		
		
		/** get the number of handled keys **/
		public int getKeyNumber ()
		{
			return keys.length;
		}
		
		/** remove the action from the list **/
		public boolean removeAction (int nkey)
		{
			boolean bRet=false;
			
			// An index at or past the length returns false and leaves every key unchanged.
			if (nkey<keys.length)
			{
				// Clearing a key puts in a fresh null-action key rather than null.
				keys[nkey]=new RemoteKey ();
				bRet=true;
			}
			
			return bRet;
		}
		
		/** set a Scenario action **/
		public boolean setScenarioAction (int nkey, int scenarioId, KeyActionScenario.KASInnerAction action)
		{
			boolean bRet=false;
			
			if (nkey<keys.length)
			{
				// Replaces whatever action the key held before.
				keys[nkey]=new RemoteKey (new KeyActionScenario (scenarioId,action));
				bRet=true;
			}
			
			return bRet;
		}
		
		
		public KeyAction getAction (int nkey)
		{
			// An index past the end yields a new KeyActionNull instead of null.
			KeyAction rVal=new KeyActionNull ();
			
			if (nkey<keys.length) rVal=keys[nkey].action;

			return rVal;
		}
		
		
		public JSONArray toJson ()
		{
			JSONArray rVal= new JSONArray ();
			
			// Array position equals key number, which fromJson relies on to restore each key to
			// its slot.
			for (int i=0;i<keys.length;i++)
			{
				rVal.put(keys[i].toJson());
			}
			
			return rVal;
		}
		
		public static RemoteProg fromJson (JSONArray jprog)
		{
			RemoteProg rVal=null;
			
			if (jprog!=null)
			{					
				int nkeys=jprog.length();
				// The array length sets the key count, so an empty array still gives one key
				// holding a null action.
				rVal=new RemoteProg (nkeys);

				for (int i=0;i<nkeys;i++)
				{
					try
					{
						// An element that is not an object leaves that slot with its default null
						// action, and the remaining slots still parse.
						rVal.keys[i]=RemoteKey.fromJson(jprog.getJSONObject(i));
					}
					catch (JSONException e) {}
				}
					
			}
			
			return rVal;
		}
		
		
		
		
		/** class RemoteKey
		 * 
		 * represent a key action
		 * 
		 * **/
		private static class RemoteKey
		{
			KeyAction action;

			
			RemoteKey ()
			{
				action=new KeyActionNull ();
			}
			
			RemoteKey (KeyAction kact)
			{
				// Null is replaced, so action is never null.
				action=(kact==null?new KeyActionNull () : kact);
			}

			JSONObject toJson ()
			{
				return action.toJson();
			}
			
			
			static RemoteKey fromJson (JSONObject jprog)
			{
				RemoteKey rVal=new RemoteKey ();
				
				// KeyAction.fromJson never returns null, because every path assigns a concrete
				// action.
				rVal.action=KeyAction.fromJson(jprog);
				
				return rVal;
			}			
		}
		
		/** class KeyAction **/
		public static abstract class KeyAction
		{
			/**
			 * Only subclass constructors set this field, so every concrete action has a type.
			 */
			KAType type;

			private static final String TAG_TYPE="TYPE";
			protected static final String TYPE_SPECIFIC="TYPE_SPECIFIC";

			
			public KAType getType ()
			{
				return type;
			}
			
			JSONObject toJson ()
			{
				JSONObject rVal=new JSONObject ();
				
				try {
					// A null action therefore serializes to {"TYPE":"NONE","TYPE_SPECIFIC":{}}.
					rVal.put(TAG_TYPE, type.tag);
					rVal.put(TYPE_SPECIFIC, new  JSONObject ());
				} catch (JSONException e) {
				}
				
				return rVal;
			}

			
			public static KeyAction fromJson (JSONObject jprog)
			{
				KeyAction rVal=new KeyActionNull ();
				
				if (jprog!=null)
				{
					try {
						// A missing TYPE throws and is caught below. An unknown tag makes fromTag
						// return null, so rVal stays a null action.
						KAType type=KAType.fromTag(jprog.getString(TAG_TYPE));
						
						if (type!=null)
						{
							switch (type)
							{
								case KA_SCENARIO:
									{
										// Both SCENARIO_ID and SCENARIO_ACTION must be inside
										// TYPE_SPECIFIC; if either is missing, the exception is
										// caught at the end.
										int sid=jprog.getJSONObject(TYPE_SPECIFIC).getInt(KeyActionScenario.TAG_SCENARIO_ID);
										KeyActionScenario.KASInnerAction act=KeyActionScenario.KASInnerAction.fromTag (
												jprog.getJSONObject(TYPE_SPECIFIC).getString(KeyActionScenario.TAG_SCENARIO_ACTION));
										
										// An unknown action tag gives a null action rather than a
										// scenario with no inner action.
										if (act!=null)
										{
											rVal=new KeyActionScenario (sid, act);
										}
										else
										{
											rVal=new KeyActionNull ();
										}
									}
									break;
								case KA_NONE:
								default:
									break;
							}
						}	
						
					} catch (Exception e){
						rVal=new KeyActionNull ();
					}
										
					
				}
				
				return rVal;
			}
			
			public static enum KAType
			{
				KA_NONE ("NONE"),
				KA_SCENARIO ("SCENARIO");
			
				
				String tag;
		
				KAType (String tag)
				{
					this.tag=tag;
				}
				
				/**
				 * Exact, case-sensitive linear match; a null or unknown tag returns null.
				 */
				static KAType fromTag (String tag)
				{
					KAType rVal=null;
					
					if (tag!=null)
					{
						for (KAType temp : KAType.values())
						{
							if (temp.tag.equals(tag))
							{
								rVal=temp;
								break;
							}
						}
					}
					
					return rVal;
				}
			}
			
		}
		
		/** class KeyActionNull **/
		public static class KeyActionNull extends KeyAction
		{
			KeyActionNull ()
			{
				type=KAType.KA_NONE;
				
			}

			JSONObject toJson ()
			{
				// Adds no fields, so TYPE_SPECIFIC stays an empty object.
				JSONObject rVal=super.toJson();
				return rVal;
			}
			
			
		}

		/** class KeyActionScenario **/
		public static class KeyActionScenario extends KeyAction
		{
			int scenarioId;
			KASInnerAction inneraction;
			
			private static final String TAG_SCENARIO_ID="SCENARIO_ID";
			private static final String TAG_SCENARIO_ACTION="SCENARIO_ACTION";
			
			
			public int getScenarioId ()
			{
				return scenarioId;
			}
			
			public KASInnerAction getScenarioAction ()
			{
				return inneraction;
			}
			

			
			KeyActionScenario (int scenarioId, KASInnerAction inneraction)
			{
				type=KAType.KA_SCENARIO;
				this.scenarioId=scenarioId;
				this.inneraction=inneraction;
			}
			

			JSONObject toJson ()
			{
				// The typespec put below replaces the empty TYPE_SPECIFIC written by super. For
				// example, scenario 7 with TOGGLE gives
				// {"TYPE":"SCENARIO","TYPE_SPECIFIC":{"SCENARIO_ID":7,"SCENARIO_ACTION":"TOGGLE"}}.
				JSONObject rVal=super.toJson();
				JSONObject typespec=new JSONObject ();

				try {
					typespec.put(TAG_SCENARIO_ID, scenarioId);
					typespec.put(TAG_SCENARIO_ACTION, inneraction.tag);
					rVal.put(TYPE_SPECIFIC,typespec);
				} catch (JSONException e) {}
				
				return rVal;
			}
			
			public static enum KASInnerAction
			{
				ACTIVATE ("ACTIVATE"),
				DEACTIVATE ("DEACTIVATE"),
				TOGGLE ("TOGGLE");
				
				
				String tag;
				
				KASInnerAction (String tag)
				{
					this.tag=tag;
				}

				
				/**
				 * Same exact-match lookup as KAType.fromTag, returning null for a null or unknown
				 * tag.
				 */
				static KASInnerAction fromTag (String tag)
				{
					KASInnerAction rVal=null;
					
					if (tag!=null)
					{
						for (KASInnerAction temp : KASInnerAction.values())
						{
							if (temp.tag.equals(tag))
							{
								rVal=temp;
								break;
							}
						}
					}
					return rVal;
				}
			}

		}

		

	}

}
