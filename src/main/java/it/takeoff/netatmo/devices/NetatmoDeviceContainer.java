/*
 * Turns the device objects a DeviceContainer holds for one device type into a JSON array for the
 * integrator base class, wrapping each as an entry with the keys CLASS and JSONOBJ. The combined
 * list then passes through checkVisibility, which keeps only the first entry for each TAG_ID,
 * using checklist to search what has been kept so far.
 */
package it.takeoff.netatmo.devices;

import com.valnofen.lyt.integratorobj.ExModuleDeviceContainer;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetatmoDeviceContainer extends ExModuleDeviceContainer {

    private static final long serialVersionUID = 7963995738276576397L;
    private static final String CLASS_TAG = "CLASS";
    private static final String JSON_OBJ_TAG = "JSONOBJ";
    private static final String NETATMO_DEVICE = "netatmo";

    protected NetatmoDeviceContainer(DeviceContainer dc) {
        super(dc);
    }

    @Override
    protected JSONArray deviceList(
            LytCommandGetList.EGetListDeviceType devType,
            JSONArray jsonDevList,
            String deviceType) {
        // Appends to the given array when there is one; entries already in it also go through the
        // TAG_ID filter below.
        if(jsonDevList==null) {
            jsonDevList = new JSONArray();
        }

        DeviceContainer dc = getDc();

        if(dc!=null) {
            ArrayList<Object> deviceObjects = dc.getDeviceArrayList(devType);
            if(deviceObjects!=null) {
                for(int i=0; i<deviceObjects.size(); i++) {
                    try {
                        // Each stored object is cast to JSONObject, and a JSONException while
                        // building any entry makes the whole result null.
                        JSONObject device = (JSONObject) deviceObjects.get(i);
                        JSONObject entry = new JSONObject();
                        entry.put(CLASS_TAG, deviceType);
                        entry.put(JSON_OBJ_TAG, device);
                        jsonDevList.put(entry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        jsonDevList = checkVisibility(jsonDevList);
        return jsonDevList;
    }

    @Override
    protected String getDeviceTypeString() {
        // Names this container's device type as netatmo.
        return new String(NETATMO_DEVICE);
    }

    /**
     * Keeps the first entry per TAG_ID in input order and drops entries whose JSONOBJ or TAG_ID is
     * missing. Example: TAG_IDs 5, 7, 5 give entries 5 and 7. Each item scans the kept list, so
     * cost grows with the square of the count.
     */
    public JSONArray checkVisibility(JSONArray list){
        JSONArray newList = new JSONArray();
        for (int k=0; k<list.length(); k++){
            try {
                JSONObject item = (JSONObject) list.get(k);
                int id = item.getJSONObject("JSONOBJ").getInt("TAG_ID");
                if (!checklist(newList, id))
                    newList.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newList;
    }

    /**
     * Linear search for tagId among the JSONOBJ TAG_ID values of list; entries that lack them are
     * skipped.
     */
    public boolean checklist(JSONArray list, int tagId){
        for (int i=0; i<list.length(); i++){
            try {
                JSONObject item = (JSONObject) list.get(i);
                int id =  item.getJSONObject("JSONOBJ").getInt("TAG_ID");
                if (id==tagId)
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
