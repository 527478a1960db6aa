/*
 * Starts the app's push services under Robolectric and checks what they leave behind. A token
 * refresh must subscribe to the "adam" topic. A push must post a notification whose tap intent
 * follows its "action" and "action_destination" extras, and it must play a sound. push() starts
 * the messaging service with the push fields as intent extras, checks the first recorded
 * notification's title, and returns the intent held in that notification's content PendingIntent.
 */
package com.belnotix.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.belnotix.daily.fcm.MyFirebaseInstanceIdService;
import com.belnotix.daily.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PushTest extends AppTestBase {

    static Intent push(String action, String destination) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent data = new Intent().putExtra("title", "News").putExtra("message", "Double points today")
                .putExtra("action", action).putExtra("action_destination", destination);
        // The push payload goes in as extras on the start intent, and startCommand hands that
        // intent to the service's onStartCommand.
        Robolectric.buildService(MyFirebaseMessagingService.class, data).create().startCommand(0, 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent unwraps the PendingIntent, so callers can check where a tap would lead
        // without firing it.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test
    public void aTokenRefreshSubscribesToTheTopic() {
        Robolectric.buildService(MyFirebaseInstanceIdService.class, new Intent()).create().startCommand(0, 1);
        // topics is the set that FirebaseMessaging.subscribeToTopic adds to, so this proves the
        // refresh path subscribed.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("adam"));
    }

    @Test
    public void aPushShowsANotificationThatOpensItsDestinationAndPlaysTheSound() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source is given a 100 ms duration and no preparation delay; without media
        // info, ShadowMediaPlayer will not accept a data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Each created player's shadow is collected, so the list size below counts the sounds the
        // pushes started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        assertEquals("http://localhost:8080/news", push("url", "http://localhost:8080/news").getDataString());
        assertEquals(MainActivity.class.getName(), push("activity", "MainActivity").getComponent().getClassName());
        // An activity destination other than "MainActivity", here "no", leads to CheckInternit
        // instead.
        assertEquals(CheckInternit.class.getName(), push("activity", "no").getComponent().getClassName());
        // A push with no action and no destination still opens MainActivity.
        assertEquals(MainActivity.class.getName(), push(null, null).getComponent().getClassName());
        // Four pushes were sent above, so there are four players: one sound per push.
        assertEquals(4, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.belnotix.daily/raw/notification")), players.get(0).getDataSource());
    }
}
