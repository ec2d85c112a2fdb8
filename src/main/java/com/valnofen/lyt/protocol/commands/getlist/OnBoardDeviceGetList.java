/*
 * Builds the device-list reply for the on-board devices stored by the on-board device database
 * controller, filtered by input/output role in the same way as BleDeviceList. Each call starts a
 * new container, so entries from earlier calls are not carried into later replies. Capacitive keys
 * that pass the filter are always added as remote devices. Microphones are added only while the
 * global microphone flag is on, and every other type is dropped.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.capacitivekeys.database.OnBoardDevicedbController;
import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.objects.entities.LYT_OnBoardDeviceObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocol.interfaces.DeviceList;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;

public class OnBoardDeviceGetList implements DeviceList {


    /**
     * Null until the first getDeviceList call.
     */
    private DeviceContainer myDeviceContainer;
    private LytProtocol.EProtocolVersion version;

    public OnBoardDeviceGetList(LytProtocol.EProtocolVersion version) {
        this.version = version;
    }

    @Override
    public DeviceContainer getDeviceList(LytCommandGetList.EGetListFilter eFilter) {
        // Created here rather than at construction. The helper writes into this field, so it must
        // be set before the loop runs.
        myDeviceContainer = new DeviceContainer();
        ArrayList<LYT_OnBoardDeviceObj> dev = OnBoardDevicedbController.getInstance().getAllOBDInDb();
        for (LYT_OnBoardDeviceObj lyt_OBDObjj : dev) {
            // FILTER_INPUT accepts input or input-output types, FILTER_OUTPUT accepts output or
            // input-output types, and FILTER_ALL accepts all of them. For example, an input-only
            // type appears for FILTER_INPUT and FILTER_ALL but not for FILTER_OUTPUT.
            if (eFilter.compareTo(LytCommandGetList.EGetListFilter.FILTER_INPUT) == 0) {
                if (lyt_OBDObjj.getLYTDeviceType().rule_filter == ConstantValueLYT.LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT || lyt_OBDObjj.getLYTDeviceType().rule_filter == ConstantValueLYT.LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT) {
                    putTheDeviceInNyContainer(lyt_OBDObjj);
                }
            } else if (eFilter.compareTo(LytCommandGetList.EGetListFilter.FILTER_OUTPUT) == 0) {
                if (lyt_OBDObjj.getLYTDeviceType().rule_filter == ConstantValueLYT.LYT_ENTITY_TYPE.RuleFilter.FILTER_OUTPUT || lyt_OBDObjj.getLYTDeviceType().rule_filter == ConstantValueLYT.LYT_ENTITY_TYPE.RuleFilter.FILTER_INPUT_OUTPUT) {
                    putTheDeviceInNyContainer(lyt_OBDObjj);
                }
            } else if (eFilter.compareTo(LytCommandGetList.EGetListFilter.FILTER_ALL) == 0) {
                putTheDeviceInNyContainer(lyt_OBDObjj);
            }
        }
        return myDeviceContainer;
    }

    private void putTheDeviceInNyContainer(LYT_OnBoardDeviceObj lyt_OBDObjj) {
        // The type code alone decides the branch. A device that passed the filter but matches
        // neither capacitive keys nor microphone adds nothing.
        int OBDType = lyt_OBDObjj.getLYTDeviceType().type_code;
        if (OBDType == ConstantValueLYT.LYT_ENTITY_TYPE.CAPACITIVE_KEYS.type_code) {
            myDeviceContainer.putRemoteDevice(lyt_OBDObjj.ToJsonObj(version));
        } else if (OBDType == ConstantValueLYT.LYT_ENTITY_TYPE.MICROPHONE.type_code) {
            // The flag is read on every call, so changing it affects the next reply without
            // creating a new instance of this class.
            if (LytGlobalValues.microphone_enable) {
                myDeviceContainer.putRemoteDevice(lyt_OBDObjj.ToJsonObj(version));
            }
        }
    }
}
