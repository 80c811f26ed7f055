/*
 * Supplies the map tests' shared setup: a hosted view under a fixed id and a way to inject GPS or
 * network fixes.
 */
package com.prinera.map;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.prinera.AppTestBase;

/**
 * Hosts a map view the way React Native does: made by its view manager with a ThemedReactContext,
 * its id set to its tag, inside MainActivity. Location fixes come from Robolectric's LocationManager.
 */
public abstract class MapTestBase extends AppTestBase {
    /**
     * Each test hosts one map view under this id and passes it to module calls as the view's tag.
     */
    protected static final int TAG = 101;

    /**
     * Starts the app and grants location first, then wraps the React context with the started
     * activity.
     */
    protected ThemedReactContext startMapHost() {
        startApp(null);
        grantLocation();
        return new ThemedReactContext((ReactApplicationContext) reactContext(), activity);
    }

    protected <T extends View> T host(T view) {
        view.setId(TAG);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Makes a GPS fix with 5 m accuracy, stamped with the current time.
     */
    protected static void fix(double latitude, double longitude) {
        fix(LocationManager.GPS_PROVIDER, latitude, longitude, 5, System.currentTimeMillis());
    }

    protected static void fix(String provider, double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // The caller sets the wall-clock time, so stale fixes can be made; the elapsed-realtime
        // stamp is always the current clock.
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }
}
