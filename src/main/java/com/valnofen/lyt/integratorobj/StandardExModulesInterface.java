package com.valnofen.lyt.integratorobj;

import com.valnofen.lyt.objects.entities.LYT_CapabilityObj;
import com.valnofen.lyt.protocol.commands.getlist.LytCommandGetList;

import org.json.JSONObject;

/**
 * Contract for an external module that stores named configurations and acts on its capabilities.
 */
public interface StandardExModulesInterface
{
    /**
     * 指定された名前の設定をJSONで設定します。
     */
    boolean setProg(String name, JSONObject prog);
    /**
     * 指定された名前の設定を取得します。
     */
    StandardExModulesInterface getProg(String name);

    /**
     * Applies the capability to the device devID; returns whether the action succeeded.
     */
    boolean doAction(LYT_CapabilityObj cap, int devID);
    /**
     * Returns the module's devices that match the filter.
     */
    public ExModuleDeviceContainer getModuleDeviceList(LytCommandGetList.EGetListFilter filter);
    /**
     * 機能の状態を確認します。
     */
    boolean verifyState(LYT_CapabilityObj cap, int devID);
}
