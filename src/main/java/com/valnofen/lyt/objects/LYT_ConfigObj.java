/*
 * Configuration entity with a language field and no JSON form: ToJsonObj returns null whatever
 * protocol version is passed.
 */
package com.valnofen.lyt.objects;

import com.valnofen.lyt.objects.entities.LYT_EntitySuperObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONObject;

public class LYT_ConfigObj extends LYT_EntitySuperObj {
    private String Language;
    public LYT_ConfigObj(ConstantValueLYT.LYT_ENTITY_TYPE entity_type) {
        super(entity_type);
    }

    @Override
    public JSONObject ToJsonObj(LytProtocol.EProtocolVersion ver) {
        return null;
    }

}
