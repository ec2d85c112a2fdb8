/*
 * Produces the contact-user list, which always holds exactly one entry: a hub object built from
 * the ALYT_HUB entity type and serialised for the protocol version given at construction. Nothing
 * is read from a database here.
 */
package com.valnofen.lyt.protocol.commands.getlist;

import com.valnofen.lyt.objects.LYT_AlytHubObj;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.utilities.ConstantValueLYT;
import com.valnofen.lyt.utilities.DeviceContainer;

import java.util.ArrayList;
import java.util.List;

public class ContactUserGetList {

    private DeviceContainer container = new DeviceContainer();
    private LytProtocol.EProtocolVersion version;

    public ContactUserGetList(LytProtocol.EProtocolVersion version) {
        this.version = version;
    }

    private void putListInContainer(List<LYT_AlytHubObj> list) {
        for (LYT_AlytHubObj contactuser : list) {
            // Each entry is filed under the contact-user device type.
            container.putDeviceInList(LytCommandGetList.EGetListDeviceType.TYPE_DEV_CONTACT_USER, contactuser.ToJsonObj(version));
        }
    }

    public DeviceContainer getContactUserList() {
        List<LYT_AlytHubObj> lista = new ArrayList<LYT_AlytHubObj>();
        // Built fresh on each call from the ALYT_HUB entity type constant rather than loaded from
        // storage.
        lista.add(new LYT_AlytHubObj(ConstantValueLYT.LYT_ENTITY_TYPE.ALYT_HUB));
        putListInContainer(lista);
        return container;
    }
}
