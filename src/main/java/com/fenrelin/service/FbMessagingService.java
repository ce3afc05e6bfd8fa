/*
 * Turns incoming Firebase Cloud Messaging pushes into a local notification that opens
 * SplashActivity. A push with a data payload must carry a JSON string under "message". Its status
 * code decides whether the shared session key "trip_id" is set or cleared, and then the text
 * inside that JSON is shown. A push with an empty data map shows its notification body instead.
 * Exceptions are printed and swallowed, so a malformed push produces no notification.
 */
package com.fenrelin.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenrelin.R;
import com.fenrelin.splash.SplashActivity;
import com.fenrelin.utils.Logger;
import com.fenrelin.utils.sessionManager.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FbMessagingService extends FirebaseMessagingService {
    private static final String TAG = "PushMessage";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.d(TAG, "Remote message data: " + remoteMessage.getData());
        Logger.d(TAG, "First value :" + remoteMessage);
        Logger.d(TAG, "Values" + remoteMessage.getData());
        Logger.d(TAG, "Result" + remoteMessage.getData().get("message"));
        Logger.d(TAG, "From: " + remoteMessage.getFrom());
        try {
            // Data takes priority: when the map has any entries, a notification body on the same
            // push is not shown.
            if (remoteMessage.getData() != null) {
                if (remoteMessage.getData().size() > 0) {
                    try {
                        // The data value is itself JSON, for example
                        // {"status":1,"trip_id":"42","message":"Driver assigned"}. A missing or
                        // unparsable value throws, and the catch below absorbs it, so nothing is
                        // shown.
                        sendNotification(new JSONObject(remoteMessage.getData().get("message")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With an empty data map the push must carry a notification part. Without one,
                    // getNotification() returns null, and the outer catch absorbs the exception
                    // this causes.
                    if (remoteMessage.getNotification().getBody() != null) {
                        Logger.i("FCM", "RECEIVED MESSAGE: " + remoteMessage.getNotification().getBody());
                        sendNotification(remoteMessage.getNotification().getBody(),SplashActivity.class);
                    }
                }
            } else {
                if (remoteMessage.getNotification().getBody() != null) {
                    Logger.i("FCM", "RECEIVED MESSAGE: " + remoteMessage.getNotification().getBody());
                    sendNotification(remoteMessage.getNotification().getBody(),SplashActivity.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Codes 1, 5, 16 and 20 store the payload's trip_id, 15 and 17 store an empty string, and any
     * other code leaves the session as it was. A missing status, or a missing trip_id for a
     * storing code, throws before the session changes. When only "message" is missing, the session
     * is still updated but no notification is posted.
     */
    private void sendNotification(JSONObject jsonObject) {
        try {
            SessionManager sessionManager = new SessionManager(this);
            switch (jsonObject.getInt("status")) {
                case 1:
                    sessionManager.setSessionValue("trip_id", jsonObject.getString("trip_id"));
                    break;
                case 15:
                    // An empty string, not a removed key, means no current trip;
                    // TripInStatusServices writes the same value.
                    sessionManager.setSessionValue("trip_id", "");
                    break;
                case 5:
                    sessionManager.setSessionValue("trip_id", jsonObject.getString("trip_id"));
                    break;
                case 16:
                    sessionManager.setSessionValue("trip_id", jsonObject.getString("trip_id"));
                    break;
                case 17:
                    sessionManager.setSessionValue("trip_id", "");
                    break;
                case 20:
                    sessionManager.setSessionValue("trip_id", jsonObject.getString("trip_id"));
                    break;
            }
            sendNotification(jsonObject.getString("message"), SplashActivity.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 0 and notification id 0 are fixed, so each new push replaces the previous
     * notification and its tap intent. FLAG_ONE_SHOT lets that tap intent fire only once.
     */
    private void sendNotification(String messageBody, Class<?> classToShow) {
        Intent intent = new Intent(this, classToShow);
        // If SplashActivity is already in the task, the activities above it are closed rather than
        // a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentTitle(getString(R.string.app_nam))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Oreo on, a notification posted to a channel that does not exist is not shown.
        // Creating a channel that already exists is allowed, so this can run on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Channel human readable title";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The tone is also played directly here, apart from the builder's sound. getRingtone can
        // return null, and the catch covers the resulting NullPointerException.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            RingtoneManager.getRingtone(getApplicationContext(), notification).play();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
