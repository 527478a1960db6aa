// Stand-in for the support library's NotificationCompat (served only as an AAR): the framework's builder and styles.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    public static class Builder extends Notification.Builder {
        public Builder(Context context, String channelId) {
            super(context, channelId);
        }
    }

    public static class InboxStyle extends Notification.InboxStyle {
    }

    public static class BigPictureStyle extends Notification.BigPictureStyle {
    }
}
