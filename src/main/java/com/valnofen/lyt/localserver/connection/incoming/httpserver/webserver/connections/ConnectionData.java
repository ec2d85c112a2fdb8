/*
 * Base for connection settings kept as one JSON string in a private SharedPreferences file for
 * each subclass. The constructor reads that string and passes it to the subclass's fromJson, and
 * calls createDefault when nothing valid is stored. applyConfig and save write changes back. The
 * validate helpers return their input unchanged or throw, so subclasses can chain them and catch a
 * single failure.
 */
package com.valnofen.lyt.localserver.connection.incoming.httpserver.webserver.connections;

import android.content.SharedPreferences;

import com.valnofen.lyt.LytApplication;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.utils.IpV4Validator;
import com.valnofen.lyt.localserver.connection.incoming.httpserver.utils.MacAddressValidator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConnectionData {
    static final String PROPERTIES_FILE_KEY = "JDATA";

    static final String TAG_SSID="SSID";
    static final String TAG_CHANNEL="CHANNEL";
    static final String TAG_ENCRYPTION_TYPE="ENCRYPTION";
    static final String TAG_PASSWORD="PASSWORD";
    static final String TAG_IP_ADDRESS="IP";
    static final String TAG_MASK="SUBNET";
    static final String TAG_WIFI_LIST="WIFI_LIST";
    static final String TAG_GATEWAY="GATEWAY";
    static final String TAG_DNS1="DNS1";
    static final String TAG_DNS2="DNS2";
    static final String TAG_DYNAMIC="DYNAMIC_IP";
    static final String TAG_MTU="MTU";
    static final String TAG_SERVICE_NAME="SERVICE";
    static final String TAG_MAC_ADDRESS="MAC";
    static final String TAG_USERNAME="USERNAME";
    static final String TAG_MINIMUM_IDLE_TIME="TIME";
    static final String TAG_PPPoE_CONNECTION_MODE="CONNECTION_MODE";
    static final String TAG_PPPoE_STATUS = "STATUS";

    /**
     * Serializes the current state with toJson(false) under the JDATA key; commit writes
     * synchronously, and a null file name skips saving altogether.
     */
    void save() {
        String filename = getSharedPropertiesFileName();
        if(filename!=null) {
            SharedPreferences settings = LytApplication.getAppContext().getSharedPreferences(filename,android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PROPERTIES_FILE_KEY,toJson(false).toString());
            editor.commit();
        }
    }

    // Restores the saved configuration, falling back to defaults
    ConnectionData(){
        // This runs before the subclass's constructor body and field initializers, so
        // getSharedPropertiesFileName, fromJson and createDefault may rely only on constants and
        // on the fields they set themselves.
        String filename = getSharedPropertiesFileName();
        if(filename!=null) {
            boolean recovered = false;
            SharedPreferences settings = LytApplication.getAppContext().getSharedPreferences(filename,android.content.Context.MODE_PRIVATE);
            String sdata = settings.getString(PROPERTIES_FILE_KEY,null);
            if(sdata!=null) {
                JSONObject jdata = null;
                try {
                    jdata = new JSONObject(sdata);
                } catch (JSONException e) {}
                if(jdata!=null)
                    recovered = fromJson(jdata);
            }
            // A missing key, unparsable JSON and data that fromJson rejects all lead here alike.
            if(recovered==false) {
                createDefault();
            }
        }
    }

    String validateIPv4(String ip) throws Exception {
        boolean valid = false;
        if(ip!=null)
            valid = IpV4Validator.getInstance().validate(ip);
        if(valid==false)
            throw new Exception("Invalid IPv4 ip");
        return ip;
    }

    String  validateMACAddress(String mac)  throws Exception {
        boolean valid = false;
        if(mac!=null)
            valid = MacAddressValidator.getInstance().validate(mac);
        if(valid==false)
            throw new Exception("Invalid Mac address");
        return mac;
    }

    /**
     * The return type is Object, so callers cast the result back to the type they passed in.
     */
    Object validateNotNull(Object o) throws Exception {
        if(o==null)
            throw new Exception("null object");
        return o;
    }

    int validateChannel(int channel) throws Exception {
        // Accepts 1 to 14, the 2.4 GHz Wi-Fi channel numbers.
        if(channel<1 || channel>14)
            throw new Exception("Invalid channel");
        return channel;
    }

    String validateWifiPasswordWep(String pwd) throws Exception {
        boolean valid = false;
        if(pwd!=null)
            if(pwd.length()==5 || pwd.length()==10 || pwd.length()==13 || pwd.length()==26)
                valid=true;
        if(valid==false)
            throw new Exception("Invalid WEP password");
        return pwd;
    }

    String validateWifiPassword(String pwd) throws Exception {
        boolean valid = false;
        if(pwd!=null)
            if(pwd.length()>=8)
                valid=true;
        if(valid==false)
            throw new Exception("Invalid WPA password");
        return pwd;
    }

    abstract JSONObject toJson(boolean toProtocol);
    abstract boolean fromJson(JSONObject jdata);
    abstract void createDefault();
    abstract String getSharedPropertiesFileName();

    public enum EEncryptType {
        NONE("None"),
        WEP("WEP"),
        WPA("WPA-PSK");
        final String sprotocol;
        EEncryptType(String protocol) {
            sprotocol = new String(protocol);
        }
        /**
         * Matches the protocol string exactly and with case, not the constant name: "WPA-PSK"
         * gives WPA, while "WPA" or null gives null.
         */
        static EEncryptType fromString(String s) {
            EEncryptType rVal = null;
            if(s!=null) {
                for(EEncryptType temp : EEncryptType.values()) {
                    if(s.equals(temp.sprotocol)) {
                        rVal = temp;
                        break;
                    }
                }
            }
            return rVal;
        }
    }

    /**
     * Parses the string and applies it through fromJson, saving only when that reports success;
     * null or unparsable input returns false without touching the stored data.
     */
    public boolean applyConfig(String value) {
        boolean bRet=false;
        if(value!=null) {
            try {
                JSONObject jdata = new JSONObject(value);
                bRet = fromJson(jdata);
            } catch (JSONException e) {}
        }
        if(bRet==true)
            save();
        return bRet;
    }

}
