/*
 * Wraps a list of DateObj special days and converts it to and from a JSON array, with one JSON
 * object per day produced and parsed by DateObj.
 */
package com.valnofen.lyt.objects.entities;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class SpecialDaysObj {

    public static String TAG_SD="TAG_SPECIAL_DAYS";

    private LinkedList<DateObj> specialDays;

    public LinkedList<DateObj> getSpecialDays() {
        return specialDays;
    }

    public void setSpecialDays(LinkedList<DateObj> specialDays) {
        this.specialDays = specialDays;
    }


    /**
     * Days are written in list order. If the list was set to null, this call throws.
     */
    public JSONArray toJsonArray() {
        JSONArray specialdaylist=new JSONArray();
        for(DateObj d:specialDays
        ){
            specialdaylist.put(d.ToJsonObj());
        }

        return specialdaylist;
    }

    /**
     * Entries that are not JSON objects make the whole constructor fail with a generic
     * JSONException, and no partial list is kept.
     */
    public SpecialDaysObj(JSONArray specialdaylist) throws JSONException {
        LinkedList<DateObj> sd=new LinkedList<>();

        for(int i=0;i<specialdaylist.length();i++) {
            try {
                sd.add(new DateObj(specialdaylist.getJSONObject(i)));
            }catch(JSONException e){
                throw new JSONException("Errore nel getJsonobject");
            }
        }
        specialDays=sd;
    }

    public SpecialDaysObj(LinkedList<DateObj> days) {
        setSpecialDays(days);
    }
}
