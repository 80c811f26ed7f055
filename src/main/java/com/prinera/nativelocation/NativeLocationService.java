/*
 * Runs location tracking as an Android service and emits each chosen fix to JavaScript as an
 * onLocationUpdated event. onStartCommand rebuilds LocationOptions from the Intent extras;
 * initLocation sets up the LocationManager, the periodic best-fix sender, the satellite callback
 * and an optional foreground notification once, while startLocation re-registers GPS and network
 * updates on every start. Fixes flow from locationListener into handleLocation, which keeps the
 * best one in betterLocation until the sender's next tick calls sendLocation. onDestroy tears
 * everything down through destroyLocation.
 */
package com.prinera.nativelocation;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NativeLocationService extends Service {

    /**
     * Set by NativeLocationModule.start; while it is null, sendEvent only logs and nothing reaches
     * JavaScript.
     */
    public static Context reactContext;

    private final String TAG = "Native Location";
    /**
     * startForeground needs a non-zero notification id; this one is reused for the whole service.
     */
    private final int FOREGROUND_ID = 1109;
    private LocationManager locationManager;
    private Location betterLocation;
    private LocationOptions locationOptions;
    private Handler betterLocationHandler;
    private Runnable betterLocationRunnable;
    GnssStatus.Callback gnssCallback;
    private int satellitesCount = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyLocation();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null Intent, as the system passes on a sticky restart, keeps any earlier
        // locationOptions and only runs startLocation; with none, nothing starts.
        if (intent != null) {
            // Defaults apply when an extra is missing: interval 2000 ms, distance filter 0 m.
            // NativeLocationModule puts no backgroundLocation extra, so that flag is false here.
            locationOptions = new LocationOptions(
                    intent.getIntExtra("interval", 2000),
                    intent.getIntExtra("distanceFilter", 0),
                    intent.getBooleanExtra("startForegroundService", false),
                    intent.getStringExtra("notificationTitle"),
                    intent.getStringExtra("notificationText"),
                    intent.getStringExtra("notificationSmallIcon"),
                    intent.getStringExtra("notificationLargeIcon"),
                    intent.getBooleanExtra("disableFused", false),
                    intent.getBooleanExtra("backgroundLocation", false)
            );

            // initLocation returns at once when a manager exists, so the alarm's repeated starts
            // add no second sender, callback or notification.
            initLocation(locationOptions);
        }

        if (locationOptions != null) {
            startLocation(locationOptions);
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public void handleLocation(Location location) {
        // Network fixes are restamped with the current time, so isBetterLocation compares them by
        // arrival time.
        if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            location.setTime(new Date().getTime());
        }

        if (isUsingFused()) {
            sendLocation(location);
        } else if (isBetterLocation(location, betterLocation)) {
            betterLocation = location;
        }
    }

    /**
     * Coordinates go out converted to GCJ-02 by LocationFormatter, as NativeLocationClient
     * converts its own.
     */
    public void sendLocation(Location location) {
        WritableMap params = LocationFormatter.format(location);
        // The satellite count is the latest from gnssCallback, 0 until the first status report.
        params.putInt("satellites", satellitesCount);

        sendEvent((ReactContext) reactContext, "onLocationUpdated", params);
    }

    public void initLocation(LocationOptions options) {
        if (locationManager != null) return;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // if not using fused provider, need detector better location myself
        if (!isUsingFused()) {
            addBetterLocationScheduledSender();
        }

        addSatellitesDetector();

        // The notification is shown only on the first start of this instance, because the guard
        // above skips this block afterwards.
        if (options.isStartForegroundService()) {
            startForegroundService(options.getNotificationTitle(), options.getNotificationText(), options.getNotificationSmallIcon(), options.getNotificationLargeIcon());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void startLocation(LocationOptions options) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Removing first means a start with new interval or distance settings does not leave the
        // old requests registered; unlike NativeLocationClient, this stop keeps the manager,
        // sender and callback.
        this.stopLocation();

        // if not using fused provider, listen gps and network provider myself; gps needs fine permission
        if (!isUsingFused()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, options.getInterval(), options.getDistanceFilter(), locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, options.getInterval(), options.getDistanceFilter(), locationListener);
        }
    }

    public void stopLocation() {
        // remove gps/network provider
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);

        }

    }

    /**
     * removeSatellitesDetector needs the manager, so locationManager is nulled only at the end.
     */
    public void destroyLocation() {
        this.stopLocation();

        if (!isUsingFused()) {
            this.removeBetterLocationScheduledSender();
        }

        this.removeSatellitesDetector();

        if (locationOptions != null && locationOptions.isStartForegroundService()) {
            stopForegroundService();
        }

        locationManager = null;
    }


    public void addBetterLocationScheduledSender() {
        if (betterLocationHandler == null) {

            betterLocationHandler = new Handler();

            betterLocationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (betterLocation != null)
                        sendLocation(betterLocation);
                    betterLocation = null;
                    // The interval is read from locationOptions on every tick, so an interval from
                    // a later start applies from the next tick; there is no short first-fix delay
                    // here.
                    betterLocationHandler.postDelayed(this, locationOptions.getInterval());
                }
            };

            // The Runnable is run once right away, so the first tick happens during this call.
            betterLocationRunnable.run();
        }
    }

    public void removeBetterLocationScheduledSender() {
        if (betterLocationHandler != null) {
            betterLocationHandler.removeCallbacks(betterLocationRunnable);
            betterLocationHandler = null;
            betterLocationRunnable = null;
            // betterLocation is cleared so a fix from before teardown is not sent by a later
            // sender.
            betterLocation = null;
        }
    }

    public void addSatellitesDetector() {
        // GNSS status needs fine permission; without it the count stays at its current value.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    satellitesCount = status.getSatelliteCount();
                }
            };
            locationManager.registerGnssStatusCallback(gnssCallback);
        }
    }

    public void removeSatellitesDetector() {
        // The manager check lets destroyLocation run when initLocation never did.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && locationManager != null) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
            gnssCallback = null;
        }
    }

    public void startForegroundService(String notificationTitle, String notificationText, String notificationSmallIcon, String notificationLargeIcon) {
        // The notification is built from the four strings passed in from the start options.
        startForeground(FOREGROUND_ID, new NotificationHelper.NotificationFactory(this).createNotification(notificationTitle, notificationText, notificationSmallIcon, notificationLargeIcon));
    }

    public void stopForegroundService() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            handleLocation(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(@NonNull String s) {
        }

        @Override
        public void onProviderDisabled(@NonNull String s) {
        }
    };

    private boolean isUsingFused() {
        if (this.locationOptions != null && this.locationOptions.isDisableFused()) {
            return false;
        }
        if (this.locationManager == null) {
            return false;
        }
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider != null) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Same rule as in NativeLocationClient: smaller accuracy radius wins, the int cast truncates
     * so 10.4 m against 10.9 m is a tie, a tie goes to the newer fix, and equal times go to GPS
     * over other providers.
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();

        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());

        // accuracy, the smaller, the better
        if (accuracyDelta < 0) {
            return true;
        }
        if (accuracyDelta == 0) {
            // newer is better
            if (timeDelta > 0) {
                return true;
            } else if (timeDelta == 0) {
                // gps is better
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER) && !currentBestLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    return true;
                }
            }

        }

        return false;
    }


    public String locationInfo(Location location) {
        // Formats in the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        return "time: " + simpleDateFormat.format(location.getTime()) + ", coor: " + location.getLatitude() + "/" + location.getLongitude() + ", provider: " + location.getProvider() + ", accuracy: " + location.getAccuracy();
    }

    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // Any exception from the emit is caught and logged, so it does not propagate into the
        // sender's tick.
        try {
            if (reactContext == null) {
                Log.d("NativeLocationService", "react Context is null");
                return;
            }
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } catch (Exception ex) {
            Log.d("NativeLocationService", ex.getMessage());
        }
    }


}
