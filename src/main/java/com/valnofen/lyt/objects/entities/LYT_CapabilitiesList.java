/*
 * Keeps an ordered list of capability objects and sorts them, on each query, by the exact string
 * each returns from getIO(): "Input", "Output" or "Protocol". Nothing is cached, so every filtered
 * view, size or JSON array walks the whole list again and reflects its current contents.
 * ToJsonObject gathers the three JSON arrays under the keys declared at the end of the class. The
 * index lookups count positions among capabilities of one kind only, and an entry whose getIO()
 * returns any other string appears in no filtered view.
 */
package com.valnofen.lyt.objects.entities;

import com.valnofen.lyt.utilities.LanguageUtilities;
import com.valnofen.lyt.utilities.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LYT_CapabilitiesList {
	/**
	 * Insertion order is kept and drives every positional lookup and the order of every JSON
	 * array.
	 */
	private LinkedList<LYT_CapabilityObj> myCapabilities;
	
	public LYT_CapabilitiesList (){
		myCapabilities = new LinkedList<LYT_CapabilityObj>();
	}
	
	/**
	 * The LinkedList constructor copies the argument's elements, so later changes to the given
	 * list do not affect this object.
	 */
	public LYT_CapabilitiesList (List<LYT_CapabilityObj> capabilities){
		myCapabilities = new LinkedList<LYT_CapabilityObj>(capabilities);
	}
	
	public LYT_CapabilitiesList (LYT_CapabilityObj[] capabilities){
		myCapabilities = new LinkedList<LYT_CapabilityObj>(Arrays.asList(capabilities));
	}
	
	public void addCapability(LYT_CapabilityObj capability){
		myCapabilities.add(capability);
	}
	
	/**
	 * Appends the other list's entries in their order; the capability objects themselves are
	 * shared, not copied.
	 */
	public void addCapabilitiesList(LYT_CapabilitiesList capabilities){
		myCapabilities.addAll(capabilities.getCapabilities());
	}
	
	public int getSize(){
		return myCapabilities.size();	
	}
	
	/**
	 * Builds the full input JSON array just to count it, so the cost grows with the whole list,
	 * not just with the inputs.
	 */
	public int getInputSize(){
		return this.toInputJSONArray().length();	
	}
	
	public int getOutputSize(){
		return this.toOutputJSONArray().length();	
	}
	
	/**
	 * Returns the internal list itself, so changes made through it change this object.
	 */
	public LinkedList<LYT_CapabilityObj> getCapabilities(){
		return myCapabilities;
	}
	
	/**
	 * toArray gives an Object[]; Arrays.copyOf with the array class turns it into a typed array of
	 * the same length and order.
	 */
	public LYT_CapabilityObj[] getCapabilitiesArray(){
		Object[] oarray = myCapabilities.toArray();
		LYT_CapabilityObj[]  cArray = Arrays.copyOf(oarray, oarray.length, LYT_CapabilityObj[].class);
		return cArray;
	}
	
	/**
	 * Negative indexes get a custom message; an index at or past the size still fails, with
	 * IndexOutOfBoundsException from LinkedList.get.
	 */
	public LYT_CapabilityObj getCapability(int index) throws IllegalArgumentException{
		if(index < 0)
			throw new IllegalArgumentException("Index value negative is not allowed!");
		return myCapabilities.get(index);
	}
	
	/**
	 * Removes and returns the first entry, giving null rather than NoSuchElementException when the
	 * list is empty.
	 */
	public LYT_CapabilityObj popCapability(){
		return (myCapabilities.isEmpty())? null : myCapabilities.pop();
	}
	
	/**
	 * Any JSONException turns the whole result into null rather than a partial object, so callers
	 * must check for null.
	 */
	public JSONObject ToJsonObject (){
		JSONObject toReturn = new JSONObject();
		
		try {
			toReturn.put(INPUT_Array, this.toInputJSONArray());
			toReturn.put(OUTPUT_Array, this.toOutputJSONArray());
			toReturn.put(PROTOCOL_Array, this.toProtocolJSONArray());
		} catch (JSONException e) {
			MyLog.e("CapabilitiesList", "Error during setting the Input-Array or the Output-Array!");
			toReturn = null;
		}
		return toReturn;
	}
	
	/**
	 * Keeps entries whose getIO() equals "Input" exactly (case-sensitive), in list order, each
	 * converted with its own ToJsonObject.
	 */
	public JSONArray toInputJSONArray(){
		JSONArray toReturn = new JSONArray();
		Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
		while(iter.hasNext()){
			LYT_CapabilityObj current = iter.next();
			if(current.getIO().equals("Input")){
				toReturn.put(current.ToJsonObject());
			}
		}
		
		return toReturn;
    }
	
	public JSONArray toProtocolJSONArray(){
		JSONArray toReturn = new JSONArray();
		Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
		while(iter.hasNext()){
			LYT_CapabilityObj current = iter.next();
			if(current.getIO().equals("Protocol")){
				toReturn.put(current.ToJsonObject());
			}
		}
		
		return toReturn;
    }
	
	public JSONArray toOutputJSONArray(){
		JSONArray toReturn = new JSONArray();
		Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
		while(iter.hasNext()){
			LYT_CapabilityObj current = iter.next();
			if(current.getIO().equals("Output")){
				toReturn.put(current.ToJsonObject());
			}
		}
		
		return toReturn;
    }
	
	/**
	 * pos counts outputs only: with entries [Protocol, Output A, Input, Output B], pos 1 returns
	 * Output B; a pos outside the number of outputs throws IndexOutOfBoundsException.
	 */
	public LYT_CapabilityObj getCapabilitiesOutputatpos(int pos){
		LinkedList<LYT_CapabilityObj> toReturn = new LinkedList<LYT_CapabilityObj>();
		Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
		while(iter.hasNext()){
			LYT_CapabilityObj current = iter.next();
			if(current.getIO().equals("Output")){
				toReturn.add(current);
			}
		}
		
		return toReturn.get(pos);
    }
	
	public LYT_CapabilityObj getCapabilitiesInputatpos(int pos){
		LinkedList<LYT_CapabilityObj> toReturn = new LinkedList<LYT_CapabilityObj>();
		Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
		while(iter.hasNext()){
			LYT_CapabilityObj current = iter.next();
			if(current.getIO().equals("Input")){
				toReturn.add(current);
			}
		}
		
		return toReturn.get(pos);
    }
	
	/**
	 * Returns null only when the list has no capabilities at all; a list with capabilities but no
	 * inputs gives an empty list, so callers must handle both results.
	 */
	public ArrayList<String> toInputListString(){
		ArrayList<String> l= new ArrayList<String>();
		if(myCapabilities.size()==0){l=null;
		}else{
			Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
			while(iter.hasNext()){
				LYT_CapabilityObj current = iter.next();
				if(current.getIO().equals("Input")){
					l.add(current.getDescription(LanguageUtilities.Languages.DEFAULT));
				}
			}
		}
		return l;
	}
	/**
	 * Same split as toInputListString: null for an empty list, a zero-length array when
	 * capabilities exist but none is an input.
	 */
	public LYT_CapabilityObj[] getInputCapabilities(){
		ArrayList<LYT_CapabilityObj> l= new ArrayList<LYT_CapabilityObj>();
		if(myCapabilities.size()==0){
			return null;
		}
		else{
			Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
			while(iter.hasNext()){
				LYT_CapabilityObj current = iter.next();
				if(current.getIO().equals("Input")){
					l.add(current);
				}
			}
			LYT_CapabilityObj[] retV = new LYT_CapabilityObj[l.size()];
			for(int i=0; i < l.size(); i++){
				retV[i] = l.get(i);
			}
		return retV;
		}
	}
	public String[] toInputArrayString(){
		// Starts with one slot per capability of any kind; unused trailing slots are trimmed off
		// before returning.
		String[] l= new String[myCapabilities.size()];
		int i=0;
		if(myCapabilities.size()==0){l=null;
		}else{
			Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
			while(iter.hasNext()){
				LYT_CapabilityObj current = iter.next();
				if(current.getIO().equals("Input")){
					if(i>1){
						String[] tmp = new String[l.length+1];
						System.arraycopy(l, 0, tmp, 0, l.length);
						l=tmp;
					}
					l[i]=current.getDescription(LanguageUtilities.Languages.DEFAULT);
					
					i++;
				}
			}
		}
		// Null only for an empty list; otherwise the copy keeps exactly the i inputs found, for
		// example 3 capabilities with 2 inputs fill slots 0 and 1 and return length 2.
		return (l==null)? null : Arrays.copyOf(l, i);
	}
	/**
	 * Mirrors toInputListString for "Output" entries, with the same null-versus-empty split.
	 */
	public ArrayList<String> toOutputListString(){
		ArrayList<String> l= new ArrayList<String>();
		if(myCapabilities.size()==0){l=null;
		}else{
			Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
			while(iter.hasNext()){
				LYT_CapabilityObj current = iter.next();
				if(current.getIO().equals("Output")){
					
					l.add(current.getDescription(LanguageUtilities.Languages.DEFAULT));
				}
			}
		}
		return l;
	}
	public LYT_CapabilityObj[] getOutputCapabilities(){
		ArrayList<LYT_CapabilityObj> l= new ArrayList<LYT_CapabilityObj>();
		if(myCapabilities.size()==0){
			return null;
		}
		else{
			Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
			while(iter.hasNext()){
				LYT_CapabilityObj current = iter.next();
				if(current.getIO().equals("Output")){
					l.add(current);
				}
			}
			LYT_CapabilityObj[] retV = new LYT_CapabilityObj[l.size()];
			for(int i=0; i < l.size(); i++){
				retV[i] = l.get(i);
			}
		return retV;
		}
	}
	public String[] toOutputArrayString(){
		// Starts with two slots, so the first two outputs fit without growing; for example three
		// outputs give length 3, and the result is trimmed to the number of outputs.
		String[] l= new String[2];
		int i=0;
		if(myCapabilities.size()==0){l=null;
		}else{
			Iterator<LYT_CapabilityObj> iter = myCapabilities.iterator();
			while(iter.hasNext()){
				LYT_CapabilityObj current = iter.next();
				if(current.getIO().equals("Output")){
					if(i>1){
						String[] tmp = new String[l.length+1];
						System.arraycopy(l, 0, tmp, 0, l.length);
						l=tmp;
					}
					l[i]=current.getDescription(LanguageUtilities.Languages.DEFAULT);
					i++;
				}
			}
		}
		// Null only for an empty list; with capabilities but no outputs, i stays 0 and a
		// zero-length array is returned.
		return (l==null)? null : Arrays.copyOf(l, i);
	}
	
	
	
	
	/**
	 * Keys under which ToJsonObject stores the input, protocol and output arrays.
	 */
	public static final String INPUT_Array = "TAG_INPUT";
	public static final String PROTOCOL_Array = "TAG_PROTOCOL";
	public static final String OUTPUT_Array = "TAG_OUTPUT";
	
	
}
