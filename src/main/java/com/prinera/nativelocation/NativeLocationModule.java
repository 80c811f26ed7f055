/*
 * Exposes location to JavaScript as the React Native module named NativeLocation. start packs the
 * options into an Intent, starts NativeLocationService with it, and sets a repeating alarm that
 * delivers the same Intent every minute; stop stops the service and cancels that alarm.
 * alarmManager and pendingIntent carry the alarm from start to stop. getCurrentLocation settles
 * one promise from a cached fix when it is recent enough and from single GPS and network updates,
 * with a timer that rejects with code "0" after the timeout.
 */
package com.prinera.nativelocation;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Date;

public class NativeLocationModule extends ReactContextBaseJavaModule {
    Context context;
    /**
     * Both are set only by start; until then stop just stops the service.
     */
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;


    public NativeLocationModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getName() {
        return "NativeLocation";
    }

    @ReactMethod
    public void start(ReadableMap options, Promise promise) {
        Intent intent = new Intent(context, NativeLocationService.class);
        intent.putExtra("interval", options.getInt("interval"));
        intent.putExtra("distanceFilter", options.getInt("distanceFilter"));
        intent.putExtra("startForegroundService", options.getBoolean("startForegroundService"));
        intent.putExtra("notificationTitle", options.getString("notificationTitle"));
        intent.putExtra("notificationText", options.getString("notificationText"));
        intent.putExtra("notificationSmallIcon", options.getString("notificationSmallIcon"));
        intent.putExtra("notificationLargeIcon", options.getString("notificationLargeIcon"));
        intent.putExtra("disableFused", options.getBoolean("disableFused"));

        // The service emits onLocationUpdated events through this static context, so it must be
        // set before the service starts.
        NativeLocationService.reactContext = this.context;
        this.context.startService(intent);


        // Request code 0 with FLAG_UPDATE_CURRENT makes each start reuse one PendingIntent and
        // replace its extras, so repeated starts keep a single alarm target with the newest
        // options.
        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Every 60 000 ms the alarm delivers the Intent again; onStartCommand then re-reads the
        // options and re-registers the provider listeners.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, pendingIntent);

        promise.resolve(null);
    }

    @ReactMethod
    public void stop() {
        this.context.stopService(new Intent(this.context, NativeLocationService.class));

        // Cancelling needs the same PendingIntent that start created.
        if (alarmManager != null && pendingIntent != null) alarmManager.cancel(pendingIntent);
    }

    @ReactMethod
    public void getCurrentLocation(ReadableMap options, final Promise promise) {
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            promise.reject("1", "no location permission");
            return;
        }


        // timeout is in milliseconds and feeds the postDelayed timer below.
        final int timeout = options.getInt("timeout");
        final boolean disableFused = options.getBoolean("disableFused");
        final boolean highAccuracy = options.getBoolean("highAccuracy");
        long acceptedCacheMillis = (long) options.getDouble("acceptableCacheAge");
        // Example: with acceptableCacheAge 60000 at time T, deadTime is T - 60000; a cached fix
        // taken at T - 30000 passes, one at T - 90000 does not.
        final long deadTime = System.currentTimeMillis() - acceptedCacheMillis;

        final LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        Location lastKnownLocation;
        // The GPS cache is checked before the network cache; neither check returns, so fresh
        // updates are still requested after a cached answer.
        lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnownLocation != null && lastKnownLocation.getTime() >= deadTime) {
            promise.resolve(LocationFormatter.format(lastKnownLocation));
        }
        lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (lastKnownLocation != null && lastKnownLocation.getTime() >= deadTime) {
            promise.resolve(LocationFormatter.format(lastKnownLocation));
        }


        Criteria criteria = new Criteria();

        final LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // Network fixes are restamped with the current time, as in NativeLocationService.
                if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    location.setTime(new Date().getTime());
                }
                promise.resolve(LocationFormatter.format(location));
                // The one listener serves both providers, so removing it after the first fix also
                // drops the other provider's pending single update.
                locationManager.removeUpdates(this);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {

            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {

            }
        };



        // new Handler() binds to the calling thread's Looper; the Runnable rejects with code "0"
        // and removes the listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                promise.reject("0", "timeout");
                locationManager.removeUpdates(locationListener);
            }
        }, timeout);

        if (highAccuracy) {
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
        } else {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        }

        String provider = locationManager.getBestProvider(criteria, true);

        // The GPS provider needs fine permission; with coarse only, the network answers.
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
    }


}
