/*
 * Builds a notification on one fixed channel, with icons looked up by drawable name at runtime and
 * a tap action that opens the app's launch activity. Each call to createNotification first makes
 * sure the channel exists (Android O and later), then fills a compat builder and sets sound as its
 * only default.
 */
package com.prinera.nativelocation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    /**
     * The channel ID and its user-visible name share one value, and the builder below refers to
     * the channel by this ID.
     */
    public static final String CHANNEL_ID = "NativeLocationAliveService";
    public static final String CHANNEL_NAME = "NativeLocationAliveService";

    public static class NotificationFactory {

        private Context context;


        public NotificationFactory(Context context) {
            this.context = context;
        }

        public Notification createNotification(String title, String content, String smallIconName, String largeIconName) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26; on older versions the channel ID given to the
            // builder is ignored. Creating a channel that already exists does not reset settings
            // the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and then the notification has no tap action.
            Intent notificationIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            if (notificationIntent != null) {
                PendingIntent intent = PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(intent);
            }
            // 资源类型
            String defType = "drawable";
            // getIdentifier looks up the name among this package's drawables and returns 0 when
            // there is no match; for example "ic_stat" gives the value of R.drawable.ic_stat.
            int smallIcon = context.getResources().getIdentifier(smallIconName, defType, context.getPackageName());
            builder.setSmallIcon(smallIcon);
            // The large icon is optional: passing null leaves it out.
            if (largeIconName != null) {
                int largeIcon = context.getResources().getIdentifier(largeIconName, defType, context.getPackageName());
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
            }


            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setWhen(System.currentTimeMillis());

            Notification notification = builder.build();

            // Assigning defaults replaces every default flag, so only the default sound is
            // requested.
            notification.defaults = Notification.DEFAULT_SOUND;
            return notification;
        }
    }

}
