/*
 * Handles a new Firebase instance token. It reads the current token, logs it, subscribes this
 * install to the global topic and passes the token on to sendRegistrationToServer.
 */
package com.belnotix.daily.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService
{
    private static final String TAG = "MyFirebaseIdService";
    private static final String TOPIC_GLOBAL = "adam";

    @Override
    public void onTokenRefresh()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        // Messages sent to the "adam" topic reach this install once the subscription takes effect.
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_GLOBAL);
        sendRegistrationToServer(refreshedToken);

    }

    private void sendRegistrationToServer(String token)
    {

    }
}
