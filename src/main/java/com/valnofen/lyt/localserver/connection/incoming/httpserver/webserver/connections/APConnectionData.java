/*
 * Holds the access point settings (SSID, channel, encryption type and password) and converts them
 * to and from JSON for the storage inherited from ConnectionData. The base constructor loads saved
 * JSON through fromJson, or falls back to createDefault. applyNewAPConfig validates string inputs,
 * replaces all four fields together and saves them.
 */
package com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections;

import com.valnofen.lyt.flavors.LytGlobalValues;
import com.valnofen.lyt.serverdata.database.ServerDatadbController;
import com.valnofen.lyt.utilities.IpUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class APConnectionData extends ConnectionData{

    private static final String FILENAME = "APConnectionData";

    /**
     * These fields have no initializers because the base constructor fills them through fromJson
     * or createDefault, and an initializer would run afterwards and overwrite them.
     */
    String ssid;
    String password;
    int channel;
    EEncryptType eType;

    public String getSsid() {
        return new String(ssid);
    }

    public String getPassword() {
        return new String(password);
    }

    public EEncryptType getEncryptType() {
        return eType;
    }

    APConnectionData(){}

    @Override
    JSONObject toJson(boolean toProtocol) {
        JSONObject rVal = new JSONObject();
        try {
            rVal.put(TAG_SSID, ssid);
            rVal.put(TAG_CHANNEL, channel);
            rVal.put(TAG_ENCRYPTION_TYPE, eType.sprotocol);
            rVal.put(TAG_PASSWORD, password);
        } catch (JSONException e) {}
        return rVal;
    }

    @Override
    boolean fromJson(JSONObject jdata) {
        // Each value is validated into a local and assigned only after every check passes, so bad
        // input returns false and leaves the current settings intact; for example, a CHANNEL of 15
        // throws in validateChannel.
        boolean bRet=false;
        try {
            if(jdata!=null) {
                String ssid = (String)validateNotNull(jdata.getString(TAG_SSID));
                int channel = validateChannel(jdata.getInt(TAG_CHANNEL));
                EEncryptType eType = (EEncryptType)validateNotNull(EEncryptType.fromString(jdata.getString(TAG_ENCRYPTION_TYPE)));
                String password;
                switch(eType) {
                    // With no encryption the stored password is empty and any PASSWORD key is
                    // ignored.
                    case NONE: password = new String();break;
                    case WEP: password = validateWifiPassword(jdata.getString(TAG_PASSWORD));break;
                    case WPA: password = validateWifiPassword(jdata.getString(TAG_PASSWORD));break;
                    default:password = new String();break;
                }
                this.ssid = ssid;
                this.channel = channel;
                this.eType = eType;
                this.password = password;
                bRet = true;
            }
        } catch (JSONException e) {
        } catch (Exception e) {}
        return bRet;
    }

    @Override
    void createDefault() {
        ssid = ServerDatadbController.getInstance().GetLYT_Name();
        channel = 1;
        eType = EEncryptType.WPA;
        // The password is the Wi-Fi MAC address lowercased with the colons removed, so
        // AA:BB:CC:DD:EE:FF gives aabbccddeeff; otherwise it is a fixed eight-character value that
        // just meets the WPA length check.
        if(LytGlobalValues.webserver_enabled)
            password=IpUtils.getWifiMACAddress().toLowerCase(Locale.ENGLISH).replace(":","");
        else password = "12345678";
    }

    @Override
    String getSharedPropertiesFileName() {
        return FILENAME;
    }

    public boolean applyNewAPConfig(String newSsid,String newChannel, String encryption, String newPassword) {
        boolean bRet=false;
        try{
            String ssid = (String)validateNotNull(newSsid);
            // A non-numeric channel makes parseInt throw, and the catch turns that into a false
            // result.
            int channel = validateChannel(Integer.parseInt(newChannel));
            EEncryptType eType = (EEncryptType)validateNotNull(EEncryptType.fromString(encryption));
            String password = new String();
            switch(eType) {
                case NONE: password = new String();break;
                // WEP is refused here, so choosing it always returns false and nothing is saved.
                case WEP: throw new Exception();
                case WPA: password = validateWifiPassword(newPassword);break;
                default:password = new String();break;
            }
            this.ssid = ssid;
            this.channel = channel;
            this.eType = eType;
            this.password = password;
            save();
            bRet=true;
        }catch(Exception e){}
        return bRet;
    }
}
