/*
 * Handles messages delivered through Google Cloud Messaging and turns them into status-bar
 * notifications that open the login screen. onHandleIntent runs on the IntentService worker thread
 * for each intent handed over by GcmBroadcastReceiver, picks a branch by message type, and routes
 * the text to sendNotification. sendNotification keeps a running message count in the default
 * shared preferences through the static setPreference and getPreference helpers. It also chooses a
 * sound from a name stored in a separate preferences file. The wake lock taken by the receiver is
 * released once handling finishes.
 */
package com.torrinor.lytmobile.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torrinor.lytmobile.R;
import com.torrinor.lytmobile.activities.LoginActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {


    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM Demo";
    /**
     * Context used for the preference reads and writes and for building the sound URI; it is the
     * service itself.
     */
    private Context thisServiceCtx = GcmIntentService.this;

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }




    /**
     * Send-error and deleted-message notices are posted with the raw Bundle text. A regular
     * message is shown only when its JSON payload has category "text", and other message types are
     * ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize. *
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: "
                        + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i = 0; i < 5; i++) {
                    // Five iterations with a 5-second sleep each hold the worker thread for
                    // roughly 25 seconds before the notification is posted; an interrupt only cuts
                    // the current sleep short.
                    Log.i(TAG,
                            "Working... " + (i + 1) + "/5 @ "
                                    + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                try {
                    // Expects the "message" extra to be a JSON string holding an "aps" object with
                    // "category" and "alert". A missing key or unparsable text throws
                    // JSONException, which is swallowed, so no notification is posted.
                    JSONObject data = new JSONObject(
                            extras.getString("message"));
                    JSONObject aps = data.getJSONObject("aps");
                    if (aps.getString("category").equals("text")) {
                        String text = aps.getString("alert");
                        sendNotification(text);
                        Log.i(TAG, "Received: " + extras.toString());
                    }
                } catch (JSONException e) {
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Stores the int with commit(), which writes synchronously, so a following getPreference sees
     * the new value.
     */
    public static void setPreference(Context c, Integer value, String key) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns 0 when the key has never been written.
     */
    public static int getPreference(Context c, String key) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(c);
        return prefs.getInt(key,0);
    }

    private void sendNotification(String msg) {
        // Seconds since the epoch are folded into int range, so each notification normally gets
        // its own id. Two notifications posted within the same second share an id, and the later
        // one replaces the earlier. Example: 2,147,483,650 seconds mod 2,147,483,647 gives 3.
        int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        Intent IntentForMessages = new Intent(GcmIntentService.this, LoginActivity.class);
        IntentForMessages.putExtra("message", "true");
        IntentForMessages.putExtra("started_from", "notification");

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose extras are refreshed each time.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                IntentForMessages, PendingIntent.FLAG_UPDATE_CURRENT);

        // Running total across all notifications posted by this service, shown as the notification
        // number; nothing here resets it.
        int numMessages = getPreference(thisServiceCtx, "Messages");
        numMessages = numMessages+1;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.lyt_app_icon);
        mBuilder.setContentTitle(getResources().getString(R.string.notification_title));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg)).setAutoCancel(true).setNumber(numMessages);

        
        // Reads the chosen sound name from the "preferentoooos" preferences file, falling back to
        // "mobile_default" when it is unset.
        String name=thisServiceCtx.getSharedPreferences("preferentoooos", 0).getString("nofifName", "mobile_default");
        
        // Looks up a raw resource of that name in this package; getIdentifier returns 0 when none
        // exists.
        int resid=getResources().getIdentifier(name, "raw", getPackageName());

        Log.d("sound", "name="+name+" resource="+resid);
        
        
        // The system default sound is used for the "mobile_default" name or an unresolved
        // resource. Otherwise the raw resource is played through an android.resource URI.
        if (name.equals("mobile_default") || resid==0)
        	mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        else
        	mBuilder.setSound(ResourceToUri(thisServiceCtx, resid));
        
        setPreference(thisServiceCtx, numMessages, "Messages");

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
    
    private Uri ResourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID)   + '/' +
                context.getResources().getResourceTypeName(resID)      + '/' +
                context.getResources().getResourceEntryName(resID)       );
      }
}
