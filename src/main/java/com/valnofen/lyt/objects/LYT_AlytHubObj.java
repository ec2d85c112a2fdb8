/*
 * Describes the hub itself as an entity and turns it into a fixed JSON form. The nested enum lists
 * the actions the hub offers. ToJsonObj builds one "Output" capability from SEND_NOTIFICATION,
 * stores it in the inherited capabilities list and embeds that list in the result under
 * TAG_CAPABILITY_LIST.
 */
package com.valnofen.lyt.objects;

import com.example.lycresourcelibaray.R;
import com.valnofen.lyt.objects.entities.LYT_CapabilitiesList;
import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONException;
import org.json.JSONObject;

public class LYT_AlytHubObj extends LYT_EntitySuperObj {


    public enum LYT_ALYT_HUB_ACTION_TYPE {
        NONE(-1, R.string.none, "none"),
        SEND_NOTIFICATION(0, R.string.send_notification, "Send Notification");

        public final int action_code;
        public final int string_id;
        public final String stateString;

        LYT_ALYT_HUB_ACTION_TYPE(int actionID, int stringID,String name) {
            this.action_code = actionID;
            this.string_id = stringID;
            this.stateString = name;
        }

        /**
         * Scans the constants by numeric code and returns null, not NONE, when no constant has
         * that code, e.g. 5.
         */
        public static LYT_ALYT_HUB_ACTION_TYPE getLYTdeviceActionType(int ActionCode) {
            LYT_ALYT_HUB_ACTION_TYPE action = null;
            for (LYT_ALYT_HUB_ACTION_TYPE a : LYT_ALYT_HUB_ACTION_TYPE.values()) {
                if (a.action_code == ActionCode) {
                    action = a;
                    break;
                }
            }
            return action;
        }

        /**
         * Matches the exact, case-sensitive display string, so "send notification" or null falls
         * back to NONE.
         */
        public static LYT_ALYT_HUB_ACTION_TYPE getEnumAction(String s) {
            LYT_ALYT_HUB_ACTION_TYPE default_value = NONE;

            for (LYT_ALYT_HUB_ACTION_TYPE state_value : LYT_ALYT_HUB_ACTION_TYPE.values()) {
                if (state_value.stateString.equals(s)) {
                    default_value = state_value;
                    break;
                }
            }
            return default_value;
        }
    }

    public LYT_AlytHubObj(ConstantValueLYT.LYT_ENTITY_TYPE entity_type) {
        super(entity_type);
    }

    /**
     * Ignores the protocol version and writes the same type code, id, description, protocol type
     * and reachable flag every time.
     */
    @Override
    public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {

        // If a put fails, the JSONException is swallowed and the object is returned with only the
        // keys added before the failure.
        JSONObject jsonObject=new JSONObject();

        try {

            jsonObject.put("TAG_DEV_TYPE", ConstantValueLYT.LYT_ENTITY_TYPE.ALYT_HUB.type_code);
            jsonObject.put("TAG_DATA",new JSONObject());
            jsonObject.put("TAG_DESCRIPTION", "Alyt Hub");
            jsonObject.put("TAG_ID", 1);
            jsonObject.put("TAG_PROT_TYPE", 1);
            jsonObject.put("TAG_REACHABLE", 1);
            LYT_CapabilityObj capability;
            capability = new LYT_CapabilityObj("Output", LYT_CapabilityObj.ECapabilityName.SIMPLE);
            capability.setSimpleDescription(LYT_ALYT_HUB_ACTION_TYPE.SEND_NOTIFICATION, LYT_ALYT_HUB_ACTION_TYPE.SEND_NOTIFICATION.stateString);
            // Replaces the inherited capability list on every call, so calling twice still leaves
            // a single capability rather than two.
            capabilities = new LYT_CapabilitiesList();
            capabilities.addCapability(capability);

            jsonObject.put("TAG_CAPABILITY_LIST", capabilities.ToJsonObject());

        } catch (JSONException e) {
        }

        return jsonObject;
    }
}
