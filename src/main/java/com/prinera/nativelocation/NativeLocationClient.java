/*
 * Produces location fixes in-process from the GPS and network providers and hands them, converted
 * to GCJ-02, to a NativeLocationListener on the main thread. startLocaiton tears down any earlier
 * session, then builds the LocationManager, the periodic best-fix sender and the satellite
 * callback, and registers listeners; stopLocation removes all of them. Incoming fixes go through
 * handleLocation, which either sends at once when isUsingFused is true or keeps the best fix of
 * the current window in betterLocation, which the sender's Runnable passes to sendLocation and
 * clears on each tick. Options must be set before starting, since startLocaiton reads
 * locationOptions directly. In once mode the first sent fix, or the timeout, ends the session.
 */
package com.prinera.nativelocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.Date;

public class NativeLocationClient {

    public Context context;
    private LocationManager locationManager;
    /**
     * Best fix seen since the sender's last tick; the tick and removeBetterLocationScheduledSender
     * both reset it to null.
     */
    private Location betterLocation;
    private LocationOptions locationOptions;
    public NativeLocationListener nativeLocationListener;
    /**
     * This handler and the Runnable below exist only while the sender is scheduled; a non-null
     * handler is what keeps addBetterLocationScheduledSender from starting a second loop.
     */
    private Handler betterLocationHandler;
    private Runnable betterLocationRunnable;
    GnssStatus.Callback gnssCallback;
    /**
     * Latest GNSS satellite count, copied into each sent NativeLocation. It starts at 0 and
     * stopLocation does not reset it.
     */
    private int satellitesCount = 0;
    /**
     * Pending once-mode timeout; the handler and its Runnable are both null whenever no timeout is
     * scheduled.
     */
    Handler onceLocationTimeoutHandler = null;
    Runnable onceLocationTimeoutRunnable = null;
    /**
     * Last NativeLocation sent in this session. While it is null the sender uses its short
     * first-fix delay; stopLocation resets it.
     */
    private NativeLocation lastLocation = null;

    public NativeLocationClient(Context context) {
        this.context = context;

    }

    public void setNativeLocationListener(NativeLocationListener nativeLocationListener) {
        this.nativeLocationListener = nativeLocationListener;
    }

    public void setNativeLocationOptions(LocationOptions locationOptions) {
        this.locationOptions = locationOptions;
    }

    /**
     * Reports error -3 when neither location permission is granted. stopLocation runs first and
     * clears locationManager, so the setup block below runs again on every call. The sender and
     * satellite callback are therefore replaced, not stacked.
     */
    public void startLocaiton() {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            sendError(-3, "no location permission");
            return;
        }

        // stop previous
        stopLocation();

        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // When neither provider is enabled, error -1 is reported and no update is requested.
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                sendError(-1, "location not enabled");
                return;
            }

            if (!isUsingFused()) {
                addBetterLocationScheduledSender();
            }
            // The satellite callback registers on locationManager, so this must stay after
            // getSystemService above.
            addSatellitesDetector();
        }

        // request location
        if (!isUsingFused()) {
            // The single updates ask both providers for a quick first fix. The repeating requests
            // then follow the interval in milliseconds and the distance filter in metres. GPS
            // needs fine permission.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationOptions.getInterval(), locationOptions.getDistanceFilter(), locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationOptions.getInterval(), locationOptions.getDistanceFilter(), locationListener);

            // ensure previous time out handler removed
            if (onceLocationTimeoutHandler != null) {
                onceLocationTimeoutHandler.removeCallbacks(onceLocationTimeoutRunnable);
                onceLocationTimeoutHandler = null;
                onceLocationTimeoutRunnable = null;
            }

            // in once location case, set timeout
            if (locationOptions.isOnceLocation()) {
                // new Handler() binds to the calling thread's Looper, so this must run on a Looper
                // thread. The delay reuses the update interval: with an interval of 5000 ms,
                // unless sendLocation cancels it first, error -2 is reported after 5 s and
                // location stops.
                onceLocationTimeoutHandler = new Handler();
                onceLocationTimeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        sendError(-2, "timeout");
                        stopLocation();
                        onceLocationTimeoutHandler = null;
                        onceLocationTimeoutRunnable = null;
                    }
                };
                onceLocationTimeoutHandler.postDelayed(onceLocationTimeoutRunnable, locationOptions.getInterval());
            }

        }
    }

    public void stopLocation() {
        if (locationManager != null) {
            // Every single and repeating request shares locationListener, so one call drops them
            // all.
            locationManager.removeUpdates(locationListener);
            if (!isUsingFused()) {
                removeBetterLocationScheduledSender();
            }
            // remove gps listener if api >= 24
            removeSatellitesDetector();
            // A null manager marks the session as stopped; startLocaiton relies on it to rebuild
            // the sender and satellite callback.
            locationManager = null;
        }
        lastLocation = null;
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            // Mock-provider fixes are dropped before they can compete for betterLocation.
            if (location.isFromMockProvider()) {
                return;
            }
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

    public void sendLocation(Location location) {
        // The conversion writes into the given Location itself; the sender clears betterLocation
        // right after this call, so the same object is not converted twice.
        double[] latlon = CoordinateConverter.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
        location.setLatitude(latlon[0]);
        location.setLongitude(latlon[1]);
        NativeLocation nativeLocation = new NativeLocation(location);
        nativeLocation.setSatellites(satellitesCount);
        if (nativeLocationListener != null) {
            // The callback is posted to the main Looper, so the listener runs on the main thread
            // whichever thread calls this; the extra thread only makes the post.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            nativeLocationListener.onNativeLocationChanged(nativeLocation);
                        }
                    });
                }
            }).start();
        }

        // Once set, this switches the sender from its short first-fix delay to the full interval.
        lastLocation = nativeLocation;

        // cleanup resources if once time location
        if (locationOptions.onceLocation) {
            stopLocation();

            if (onceLocationTimeoutHandler != null) {
                onceLocationTimeoutHandler.removeCallbacks(onceLocationTimeoutRunnable);
                onceLocationTimeoutHandler = null;
                onceLocationTimeoutRunnable = null;
            }
        }
    }

    /**
     * Error codes used in this class: -1 when no provider is enabled, -2 when the once-mode
     * timeout fires, -3 without location permission.
     */
    public void sendError(int code, String message) {
        if (nativeLocationListener != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            nativeLocationListener.onNativeLocationError(code, message);
                        }
                    });
                }
            }).start();
        }
    }

    public void handleLocation(Location location) {
        // Network fixes are restamped with the current wall-clock time, so isBetterLocation
        // compares them by arrival time rather than by their own fix time.
        if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            location.setTime(new Date().getTime());
        }
        // When isUsingFused is false, a fix is not sent here; it only competes for betterLocation
        // until the sender's next tick.
        if (isUsingFused()) {
            sendLocation(location);
        } else if (isBetterLocation(location, betterLocation)) {
            betterLocation = location;
        }
    }

    private boolean isUsingFused() {
        if (locationOptions.isDisableFused() || this.locationManager == null) {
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
     * The Runnable is run once right away, so the first tick happens during this call and later
     * ticks follow through postDelayed.
     */
    public void addBetterLocationScheduledSender() {
        if (betterLocationHandler == null) {

            betterLocationHandler = new Handler();

            betterLocationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (betterLocation != null)
                        sendLocation(betterLocation);
                    betterLocation = null;
                    Log.d("NativeLocation", "I am here");


                    // sendLocation in once mode calls stopLocation, which nulls the handler during
                    // this very tick; the check then keeps the loop from rescheduling itself.
                    if (betterLocationHandler != null) {
                        // Example: with an interval of 10000 ms and no fix sent yet outside once
                        // mode, the next tick comes after min(2000, 10000) = 2000 ms; after the
                        // first send it comes every 10000 ms. In once mode the delay is always the
                        // interval.
                        betterLocationHandler.postDelayed(this,
                                lastLocation == null && !locationOptions.isOnceLocation() ? Math.min(2000, locationOptions.getInterval()) : locationOptions.getInterval()

                        );
                    }
                }
            };

            betterLocationRunnable.run();
        }
    }

    /**
     * betterLocation is cleared too, so a fix from an ended session cannot be sent by a later
     * sender.
     */
    public void removeBetterLocationScheduledSender() {
        if (betterLocationHandler != null) {
            betterLocationHandler.removeCallbacks(betterLocationRunnable);
            betterLocationHandler = null;
            betterLocationRunnable = null;
            betterLocation = null;
        }
    }

    public void addSatellitesDetector() {
        // GNSS status needs fine permission; without it no callback is registered and the count
        // keeps its current value.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    // getSatelliteCount counts every satellite in the status report, not only
                    // those used in the fix.
                    satellitesCount = status.getSatelliteCount();

                }
            };
            locationManager.registerGnssStatusCallback(gnssCallback);
        }
    }

    public void removeSatellitesDetector() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
            gnssCallback = null;
        }
    }

    /**
     * Accuracy is the estimated error radius in metres, so the smaller value wins. A less accurate
     * fix never replaces the current one, however new. On a tie the newer fix wins, and at equal
     * time a GPS fix beats a non-GPS one.
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();

        // The cast truncates toward zero: 10.4 m against 10.9 m gives (int)(-0.5) = 0, a tie
        // decided by time; 8.0 m against 12.7 m gives -4, so the new fix wins.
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

}
