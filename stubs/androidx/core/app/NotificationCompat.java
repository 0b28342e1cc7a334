// Stands in for androidx.core.app.NotificationCompat (androidx.core:core): the Builder calls the app makes,
// handed on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationCompat {
    public static final int PRIORITY_HIGH = 1;
    public static final String CATEGORY_REMINDER = Notification.CATEGORY_REMINDER;

    private NotificationCompat() {}

    @SuppressWarnings("deprecation")
    public static class Builder {
        private final Notification.Builder b;
        /**
         * This needs API 26, where Notification.Builder gained the channel constructor; the
         * androidx builder also runs on older releases and drops the channel there.
         */
        public Builder(Context context, String channelId) { b = new Notification.Builder(context, channelId); }
        public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
        public Builder setColor(int argb) { b.setColor(argb); return this; }
        public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
        public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }
        public Builder setOnlyAlertOnce(boolean once) { b.setOnlyAlertOnce(once); return this; }
        public Builder setPriority(int priority) { b.setPriority(priority); return this; }
        public Builder setCategory(String category) { b.setCategory(category); return this; }
        public Builder addAction(int icon, CharSequence title, PendingIntent intent) { b.addAction(icon, title, intent); return this; }
        public Notification build() { return b.build(); }
    }
}
