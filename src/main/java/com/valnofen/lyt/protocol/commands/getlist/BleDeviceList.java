/*
 * Builds the device-list reply for the iPlant sensor objects held by the iPlant database
 * controller, filtered by the requested input/output role. getDeviceList copies every stored
 * object into a local list and keeps those whose entity type's rule filter matches the request. It
 * passes each kept object to a helper that serialises it for the protocol version given at
 * construction. Only objects whose type code equals the BT_IPLANT code reach the container, as
 * temperature/humidity entries. The container is created once with the instance, so every call
 * adds to the same container it returns.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.iplant.database.IPlantDbController;
import com.valnofen.lyt.objects.entities.LYT_DomoticaDevObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.interfaces.DeviceList;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;

public class BleDeviceList implements DeviceList {
    /**
     * Filled by putTheDeviceInNyContainer and returned as is by getDeviceList.
     */
    private DeviceContainer myDeviceContainer = new DeviceContainer();
    private LytProtocol.EProtocolVersion version;

    public BleDeviceList(LytProtocol.EProtocolVersion v) {
        this.version = v;
    }

    @Override
    public DeviceContainer getDeviceList(LytCommandGetList.EGetListFilter eFilter) {

        ArrayList<LYT_DomoticaDevObj> bleDevList = new ArrayList<LYT_DomoticaDevObj>();
        for (LYT_DomoticaDevObj temp : IPlantDbController.getInstance().getAllIPlantObj()) {
            bleDevList.add(temp);
        }
        for (LYT_DomoticaDevObj tempdev : bleDevList) {
            // FILTER_INPUT keeps types marked input or input-output, FILTER_OUTPUT keeps output or
            // input-output, and FILTER_ALL keeps every object; any other filter value adds
            // nothing. For example, an input-output type passes both the input and the output
            // filter.
            if (eFilter.compareTo(LytCommandGetList.EGetListFilter.FILTER_INPUT) == 0) {
                if (tempdev.getLYTDeviceType().rule_filter == ConstantValueLYT.LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT || tempdev.getLYTDeviceType().rule_filter == ConstantValueLYT.LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT) {
                    putTheDeviceInNyContainer(tempdev);
                }
            } else if (eFilter.compareTo(LytCommandGetList.EGetListFilter.FILTER_OUTPUT) == 0) {
                if (tempdev.getLYTDeviceType().rule_filter == ConstantValueLYT.LYT_ENTITY_TYPE.RuleFilter.FILTER_OUTPUT || tempdev.getLYTDeviceType().rule_filter == ConstantValueLYT.LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT) {
                    putTheDeviceInNyContainer(tempdev);
                }
            } else if (eFilter.compareTo(LytCommandGetList.EGetListFilter.FILTER_ALL) == 0) {
                putTheDeviceInNyContainer(tempdev);
            }
        }
        return myDeviceContainer;

    }

    private void putTheDeviceInNyContainer(LYT_DomoticaDevObj bleDev) {
        int devType = bleDev.getLYTDeviceType().type_code;

        // A type other than BT_IPLANT is dropped here even when it passed the filter.
        if (devType == ConstantValueLYT.LYT_ENTITY_TYPE.BT_IPLANT.type_code) {
            myDeviceContainer.putTempHumidityDevice(bleDev.ToJsonObj(version));
        }
    }
}
