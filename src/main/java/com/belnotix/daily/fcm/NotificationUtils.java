/*
 * Turns a push payload into a system notification. displayNotification reads the title, message,
 * image URL and action from a NotificationVO and picks the tap target. It then builds an inbox
 * style for plain text, or a big picture style when an image was downloaded. An action of "url"
 * opens the destination in a viewer, "activity" starts a class from activityMap, and anything else
 * uses the caller's resultIntent. playNotificationSound is independent and plays the app's raw
 * notification sound.
 */
package com.belnotix.daily.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.belnotix.daily.CheckInternit;
import com.belnotix.daily.MainActivity;
import com.belnotix.daily.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NotificationUtils
{
    private static final String CHANNEL_ID = "myChannel";
    private static final String PUSH_NOTIFICATION = "pushNotification";
    private static final String URL = "url";
    private static final String ACTIVITY = "activity";

    // notification ID
    private static final int NOTIFICATION_ID = 200;
    private Context mContext;
    /**
     * Maps the actionDestination strings a payload may name to activity classes. Only the two keys
     * put in the constructor are recognised.
     */
    Map<String, Class> activityMap = new HashMap<String, Class>();

    public NotificationUtils(Context mContext)
    {
        this.mContext = mContext;
        activityMap.put("MainActivity", MainActivity.class);
        activityMap.put("no", CheckInternit.class);
    }

    public void displayNotification(NotificationVO notificationVO , Intent resultIntent)
    {

        String message = notificationVO.getMessage();
        String title = notificationVO.getTitle();
        String imageUrl = notificationVO.getIconUrl();
        String action = notificationVO.getAction();
        String actionDestination = notificationVO.getActionDestination();

        Bitmap bitmap = null;
        PendingIntent pendingIntent = null;

        // The image is fetched synchronously on the calling thread, so displayNotification must
        // run off the main thread. A failed download leaves bitmap null, and the text layout is
        // used instead.
        if (imageUrl != null)
        {
            bitmap = getBitmapFromURL(imageUrl);
        }
        // With action "activity" and destination "MainActivity", MainActivity starts. With
        // destination "Other" the key lookup fails and control falls to the resultIntent branch.
        // Any other action, including null, also lands there.
        if (URL.equals(action))
        {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionDestination));
             // Flags 0 keeps any existing PendingIntent that matches this view intent. Request
             // code 0 is shared by all three branches.
             pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        }
        else if (ACTIVITY.equals(action) && activityMap.containsKey(actionDestination))
        {
             Intent intent = new Intent(mContext, activityMap.get(actionDestination));
             // FLAG_CANCEL_CURRENT cancels an existing PendingIntent that matches this intent and
             // creates a new one, so the newest tap target wins.
             pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else
        {
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and
            // removes activities above it instead of stacking a new copy.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
             pendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        Notification notification;
        if (bitmap == null)
        {
            // With no image, the message becomes the single line of an inbox style. setWhen(0)
            // sets the notification timestamp to zero.
            NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();
            inboxStyle.addLine(message);
            notification = mBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .setStyle(inboxStyle)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentText(message)
                    .build();
        }
        else
        {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            // The summary is converted from HTML to plain text here, while setContentText below
            // still receives the raw message.
            bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
            bigPictureStyle.bigPicture(bitmap);
            notification = mBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .setStyle(bigPictureStyle)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentText(message)
                    .build();
        }
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // a fixed id makes each new notification replace the one already shown
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Downloading push notification image before displaying it in
     * the notification tray
     * */
    private Bitmap getBitmapFromURL(String strURL)
    {
        // An IOException, such as a malformed URL or a failed connection, is printed and turned
        // into a null result, which displayNotification treats as no image. decodeStream also
        // yields null for data that is not an image.
        try
        {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds an android.resource URI for the raw resource named notification in this package and
     * plays it as a ringtone. Any exception, including one from a null Ringtone, is caught and
     * only printed.
     */
    public void playNotificationSound()
    {
        try
        {
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
