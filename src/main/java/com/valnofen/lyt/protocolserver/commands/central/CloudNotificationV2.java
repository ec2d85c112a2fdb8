/*
 * Builds a form-encoded HTTP POST that sends one rule's notification to the server. The
 * constructor stores the rule name, a timestamp string and the notification. getPostObj appends a
 * fixed path to the base link it is given and sends those three values as form fields.
 */
package com.valnofen.lyt.protocolserver.commands.central;

import com.valnofen.lyt.notifications.v3.NotificationObjv3;
import com.valnofen.lyt.protocol.LytProtocol;
import com.valnofen.lyt.protocolserver.commands.ServerCommand;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class CloudNotificationV2 extends ServerCommand{

    private final String NOTIFICATION_V2_LINK = "/ServerLYT/LYT_Server/LYT_Notifications.php";
    private final String POST_RULE_NAME="POST_RULE_NAME";
    private final String POST_TIMESTAMP="POST_TIMESTAMP";
    private final String POST_NOTIFICATIONS="POST_NOTIFICATIONS";

    String currentDateTimeString;
    int ruleid ;
    String rulename;
    NotificationObjv3 notificationv3;

    public CloudNotificationV2(String currentDateTimeString,int ruleid,String rulename, NotificationObjv3 notificationv3) {
        this.currentDateTimeString=currentDateTimeString;
        this.ruleid=ruleid;
        this.rulename=rulename;
        this.notificationv3=notificationv3;
    }

    @Override
    public HttpPost getPostObj(String link) {
        HttpPost httppost = new HttpPost(link+NOTIFICATION_V2_LINK);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(POST_RULE_NAME,rulename));
        nameValuePairs.add(new BasicNameValuePair(POST_TIMESTAMP, currentDateTimeString));
        // The notification is serialized with the protocol version that LytProtocol reports as
        // most recent, so the JSON layout follows that version.
        nameValuePairs.add(new BasicNameValuePair(POST_NOTIFICATIONS, notificationv3.toJson(LytProtocol.EProtocolVersion.getRecentVersion()).toString()));
        try {
            // If UTF-8 encoding fails, the stack trace is printed and the request is still
            // returned, but without a body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return httppost;
    }
}
