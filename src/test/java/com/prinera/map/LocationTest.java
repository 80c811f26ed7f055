/*
 * Tests NativeLocationModule with its foreground NativeLocationService, which sends one fix per
 * interval and answers one-off requests. Also tests GPSModule, which answers one-shot AMap fixes
 * and runs tracking in LocationService beside AliveService, and the WGS-84 to GCJ-02 converter.
 * Fixes come from Robolectric's LocationManager or, for AMap listeners, as AMapLocation objects
 * passed straight to a listener. Promises write into two-slot arrays, resolved value first and
 * rejection second, so an empty slot shows what did not happen.
 */
package com.prinera.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.prinera.AliveService;
import com.prinera.nativelocation.CoordinateConverter;
import com.prinera.nativelocation.NativeLocationModule;
import com.prinera.nativelocation.NativeLocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocationTest extends MapTestBase {
    private final Object[] result = new Object[2];

    private static ShadowAlarmManager alarms() {
        // The shadow records scheduled alarms, so tests can check the repeating alarm each start
        // schedules and each stop cancels.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The tests treat error code 0 as a good fix and 12 as a failure.
     */
    private static AMapLocation aMapFix(int errorCode, double latitude, double longitude) {
        AMapLocation location = new AMapLocation(LocationManager.GPS_PROVIDER);
        location.setErrorCode(errorCode);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private WritableMap currentLocationOptions(int timeout) {
        // acceptableCacheAge 30000 lets a fix up to 30 s old answer at once; one test feeds a fix
        // 60 s old to force a wait.
        return map("timeout", timeout, "disableFused", false, "highAccuracy", true, "acceptableCacheAge", 30000);
    }

    @Test
    public void nativeLocationServiceSendsTheBestFixOfEachInterval() {
        startApp(null);
        grantLocation();
        NativeLocationModule nativeLocation = module(NativeLocationModule.class);
        nativeLocation.start(map("interval", 1000, "distanceFilter", 0, "startForegroundService", true,
                "notificationTitle", "Patrol", "notificationText", "Tracking", "notificationSmallIcon", "ic_launcher",
                "notificationLargeIcon", "ic_launcher", "disableFused", false), promise(result));
        // The alarm repeats every 60 000 ms even though the requested update interval is 1000.
        assertEquals(60 * 1000, alarms().peekNextScheduledAlarm().interval);
        Intent started = shadowOf(app()).getNextStartedService();
        // The service is built from the intent the module started, and its foreground notification
        // carries the given title.
        NativeLocationService service = Robolectric.buildService(NativeLocationService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Patrol", notification.extras.getString(Notification.EXTRA_TITLE));

        // Three fixes land in one interval: network at 20 m, GPS at 5 m and network at 30 m. Only
        // the 5 m GPS fix is sent, converted to GCJ-02 since it lies in China, with locationType
        // 1, gpsAccuracy 2 and no satellites.
        fix(LocationManager.NETWORK_PROVIDER, 39.9042, 116.4074, 20, System.currentTimeMillis());
        fix(LocationManager.GPS_PROVIDER, 39.9043, 116.4075, 5, System.currentTimeMillis());
        fix(LocationManager.NETWORK_PROVIDER, 39.9044, 116.4076, 30, System.currentTimeMillis());
        idle(1000);
        ReadableMap sent = (ReadableMap) events("onLocationUpdated").get(0);
        double[] converted = CoordinateConverter.gps84_To_Gcj02(39.9043, 116.4075);
        assertEquals(converted[0], sent.getDouble("latitude"), 1e-9);
        assertEquals(converted[1], sent.getDouble("longitude"), 1e-9);
        assertEquals(1, sent.getDouble("locationType"), 0);
        assertEquals(2, sent.getInt("gpsAccuracy"));
        assertEquals(0, sent.getInt("satellites"));

        // An interval holding only a network fix is sent with locationType 5.
        fix(LocationManager.NETWORK_PROVIDER, 39.9044, 116.4076, 30, System.currentTimeMillis());
        idle(1000);
        assertEquals(5, ((ReadableMap) events("onLocationUpdated").get(1)).getDouble("locationType"), 0);

        // Stopping stops the service and cancels every alarm.
        nativeLocation.stop();
        assertEquals(NativeLocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void currentLocationTakesAFreshCacheOrTheNextFix() {
        startApp(null);
        grantLocation();
        NativeLocationModule nativeLocation = module(NativeLocationModule.class);
        Object[] none = new Object[2];
        // With no fix at all, the request is rejected with "timeout" once its 5000 ms pass.
        nativeLocation.getCurrentLocation(currentLocationOptions(5000), promise(none));
        idle(5000);
        assertEquals("timeout", ((ReadableMap) none[1]).getString("message"));

        fix(LocationManager.GPS_PROVIDER, 51.50, -0.12, 5, System.currentTimeMillis());
        // A fix stamped now is within the 30 s cache age, so the promise resolves without idling;
        // 51.50 lies outside China and comes back unchanged.
        nativeLocation.getCurrentLocation(currentLocationOptions(5000), promise(result));
        assertEquals(51.50, ((ReadableMap) result[0]).getDouble("latitude"), 1e-9);

        Object[] next = new Object[2];
        // A fix 60 000 ms old is beyond the cache age, so the request waits; the next fix resolves
        // it, and the later timeout does not reject.
        fix(LocationManager.GPS_PROVIDER, 51.50, -0.12, 5, System.currentTimeMillis() - 60000);
        nativeLocation.getCurrentLocation(currentLocationOptions(5000), promise(next));
        assertNull(next[0]);
        fix(LocationManager.GPS_PROVIDER, 51.51, -0.13, 5, System.currentTimeMillis());
        idle(0);
        assertEquals(51.51, ((ReadableMap) next[0]).getDouble("latitude"), 1e-9);
        idle(5000);
        assertNull(next[1]);
    }

    @Test
    public void currentLocationWithoutPermissionIsRefused() {
        startApp(null);
        // With fine and coarse location both denied, the request is rejected and never resolved.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        module(NativeLocationModule.class).getCurrentLocation(currentLocationOptions(1000), promise(result));
        idle(2000);
        assertNull(result[0]);
        assertEquals("no location permission", ((ReadableMap) result[1]).getString("message"));
    }

    @Test
    public void locatePositionAnswersTheOneShotFix() {
        startApp(null);
        GPSModule gps = module(GPSModule.class);
        gps.locatePosition(promise(result));
        // The one-shot listener is called directly; error code 0 resolves with the coordinates as
        // given.
        gps.onceLocationListener.onLocationChanged(aMapFix(0, 31.23, 121.47));
        assertEquals(31.23, ((ReadableMap) result[0]).getDouble("latitude"), 1e-9);
        assertEquals(121.47, ((ReadableMap) result[0]).getDouble("longitude"), 1e-9);

        Object[] failed = new Object[2];
        gps.locatePosition(promise(failed));
        // Error code 12 rejects with "error".
        gps.onceLocationListener.onLocationChanged(aMapFix(12, 0, 0));
        assertEquals("error", ((ReadableMap) failed[1]).getString("message"));

        // Once privacy consent is withdrawn, locatePosition rejects straight away, without any
        // fix.
        AMapLocationClient.updatePrivacyAgree(app(), false);
        Object[] refused = new Object[2];
        gps.locatePosition(promise(refused));
        assertEquals("error", ((ReadableMap) refused[1]).getString("message"));
    }

    @Test
    public void trackingSendsMovesOfMoreThanTwoMetres() {
        startApp(null);
        GPSModule gps = module(GPSModule.class);
        gps.startLocating(5, promise(result));
        // Starting neither resolves nor rejects yet, but schedules an alarm and starts two
        // services, the tracking one first and AliveService second.
        assertTrue(result[0] == null && result[1] == null && alarms().peekNextScheduledAlarm() != null);
        Intent tracking = shadowOf(app()).getNextStartedService();
        assertEquals(5, tracking.getIntExtra("interval", 0));
        AliveService alive = Robolectric.buildService(AliveService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
        // AliveService's foreground notification shows the collectingGPS string.
        assertEquals(app().getString(com.prinera.R.string.collectingGPS),
                shadowOf(alive).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // A second start with 20 replaces the alarm's intent, which now carries interval 20.
        gps.startLocating(20, promise(result));
        assertEquals(20, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("interval", 0));

        LocationService service = Robolectric.buildService(LocationService.class, tracking).create().startCommand(0, 1).get();
        // The first fix is sent; 31.23001 is about 1.1 m from it and is not, while 31.23005, about
        // 5.6 m away, is.
        service.locationListener.onLocationChanged(aMapFix(0, 31.23000, 121.47));
        service.locationListener.onLocationChanged(aMapFix(0, 31.23001, 121.47));
        assertEquals(1, events("onLocationUpdated").size());
        service.locationListener.onLocationChanged(aMapFix(0, 31.23005, 121.47));
        assertEquals(2, events("onLocationUpdated").size());

        // Stopping stops LocationService before AliveService and clears the alarms.
        gps.stopLocating();
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(AliveService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // With consent withdrawn, the tracking service still goes from create to destroy; the test
        // passes if nothing throws.
        AMapLocationClient.updatePrivacyAgree(app(), false);
        Robolectric.buildService(LocationService.class, tracking).create().startCommand(0, 1).destroy();
    }

    @Test
    public void wgs84FixesInChinaMoveToGcj02AndOthersStay() {
        // The Beijing point shifts by about 0.0014° in latitude and 0.0062° in longitude, while
        // London's is returned exactly.
        double[] beijing = CoordinateConverter.gps84_To_Gcj02(39.9042, 116.4074);
        assertEquals(39.90560, beijing[0], 1e-4);
        assertEquals(116.41364, beijing[1], 1e-4);
        double[] london = CoordinateConverter.gps84_To_Gcj02(51.50, -0.12);
        assertEquals(51.50, london[0], 0);
        assertEquals(-0.12, london[1], 0);
    }
}
