/*
 * Runs as a started, unbound foreground service whose work is to post an ongoing notification when
 * started and remove it when destroyed. Each start command makes sure the notification channel
 * exists on Android O and later, builds a notification that opens MainActivity, and moves the
 * service to the foreground under a fresh id.
 */
package com.prinera;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

public class AliveService extends Service {

    /**
     * The channel created in onStartCommand and the notification builder both use this id; if they
     * differ, the notification has no channel to post to on Android O and later.
     */
    public static final String CHANNEL_ID = "com.prinera.AliveService";
    public static final String CHANNEL_NAME = "com.prinera";


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; each later start repeats the call with the same
        // id, and the platform keeps the existing channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID);
        // The action and category match the launcher intent, so tapping the notification opens
        // MainActivity the same way the home-screen icon does.
        Intent mainActivity = new Intent(AliveService.this, MainActivity.class);
        mainActivity.setAction(Intent.ACTION_MAIN);
        mainActivity.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher icon is looked up by name at run time; if no mipmap named ic_launcher
        // exists, the id is 0.
        int icon = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
        notification.setSmallIcon(icon);
        notification.setContentIntent(PendingIntent.getActivity(this, 0, mainActivity, PendingIntent.FLAG_IMMUTABLE));
        notification.setContentTitle(getString(R.string.app_name));
        notification.setContentText(getString(R.string.collectingGPS));
        notification.setWhen(System.currentTimeMillis());

        Notification nfn = notification.build();
        nfn.defaults = Notification.DEFAULT_SOUND;
        // The id is the current time cut to 32 bits, so each start command posts under a new id;
        // stopForeground(true) in onDestroy removes the current one.
        startForeground((int) System.currentTimeMillis(), nfn);

        // The base Service decides the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

}
