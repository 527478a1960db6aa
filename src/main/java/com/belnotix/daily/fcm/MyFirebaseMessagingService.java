/*
 * Turns each incoming message's data map into a notification. It copies title, message, image,
 * action and action_destination into a NotificationVO and hands it to NotificationUtils with an
 * intent for MainActivity. The notification sound plays only after that.
 */
package com.belnotix.daily.fcm;

import android.content.Intent;
import android.util.Log;

import com.belnotix.daily.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "Data: " + data);

        NotificationVO notificationVO = new NotificationVO();
        // Map.get returns null for an absent key, so any of these setters may receive null.
        notificationVO.setTitle(data.get("title"));
        notificationVO.setMessage(data.get("message"));
        notificationVO.setIconUrl(data.get("image"));
        notificationVO.setAction(data.get("action"));
        notificationVO.setActionDestination(data.get("action_destination"));

        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.displayNotification(notificationVO, resultIntent);
        notificationUtils.playNotificationSound();
    }
}
