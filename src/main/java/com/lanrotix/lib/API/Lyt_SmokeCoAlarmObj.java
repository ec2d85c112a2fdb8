/*
 * Base smoke/CO alarm entity marked as an external-module input. It keeps its builder so
 * toSmokeObj and toCoObj can build separate smoke and CO views that share this alarm's id.
 */
package com.lanrotix.lib.API;

import android.os.Parcel;

import com.valnofen.lyt.utilities.ConstantValueLYT;

import org.json.JSONObject;

public class Lyt_SmokeCoAlarmObj extends SmokeCOAlarm {
    public Lyt_SmokeCoAlarmObj(Builder builder) {
        super(builder);
        setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_DEV);
        this.builder = builder;
    }

    public Lyt_SmokeCoAlarmObj(Parcel in) {
        super(in);
        setLYTDeviceType(ConstantValueLYT.LYT_ENTITY_TYPE.EXTERNAL_MODULE_INPUT_DEV);
    }

    Builder builder;

    /**
     * Returns null here; Lyt_CoObj overrides it to produce the real JSON.
     */
    public JSONObject ToJsonObj() {
        return null;
    }

    public Lyt_SmokeObj toSmokeObj () {
        return new Lyt_SmokeObj(builder,getID());
    }

    public Lyt_CoObj toCoObj() {
        return new Lyt_CoObj(builder,getID());
    }


}
