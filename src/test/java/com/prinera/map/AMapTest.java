/*
 * Drives the AMap view, its manager and the collect and patrol modules through a view hosted in
 * MainActivity. Location fixes are fed in through Robolectric, and the tests read back what
 * reaches callbacks and emitted events. Every module call passes TAG, the id the shared base gives
 * each hosted view, so the modules act on the view made in that test. The calls list records each
 * callback's arguments in arrival order, and assertions read it by index, so how many callbacks
 * each step makes is itself checked.
 */
package com.prinera.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNaviView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.prinera.map.navi.NaviActivity;
import com.prinera.map.overlay.APatrolOverylay;
import com.prinera.nativelocation.CoordinateConverter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class AMapTest extends MapTestBase {
    private final List<Object[]> calls = new ArrayList<>();

    /**
     * Builds a view through the manager and hosts it, which also starts the app and grants
     * location; tests call it first even when they only use the modules.
     */
    private AMapView view() {
        return (AMapView) host(new AMapManager().createViewInstance(startMapHost()));
    }

    /**
     * Two patrol sites about 157 m apart (0.001° of latitude and 0.002° of longitude at 60° north,
     * each about 111 m), whose error values, 10 and 30, the patrol test treats as arrival ranges.
     */
    private ReadableArray sites() {
        return array(map("latitude", 60.1700, "longitude", 24.9400, "error", 10),
                map("latitude", 60.1710, "longitude", 24.9420, "error", 30));
    }

    @Test
    public void propsReachTheMapAndClicksAreSent() {
        AMapManager manager = new AMapManager();
        ThemedReactContext host = startMapHost();
        AMapView view = (AMapView) host(manager.createViewInstance(host));
        // A second, unhosted view from the same manager shows that locateUser changes only the
        // view it is given.
        AMapView other = (AMapView) manager.createViewInstance(host);
        // AMap moves its camera on its render thread, which does not run on this host.
        manager.setZoom(view, 15);
        manager.addMarkers(view, array(map("lat", 39.90, "lng", 116.40), map("lat", 39.91, "lng", 116.41)));
        // Both points become markers in the site overlay.
        assertEquals(2, view.siteMarkerOverylay.getAllMarkers().size());
        manager.drawLine(view, array(map("lat", 39.90, "lng", 116.40), map("lat", 39.91, "lng", 116.41)));
        manager.locateUser(view, true);
        assertTrue(view.getMap().isMyLocationEnabled());
        assertFalse(other.getMap().isMyLocationEnabled());
        manager.loadOverseasTile(view, true);

        // Calling the listener directly stands in for a tap; the event carries the tapped point
        // unchanged.
        view.mapClickListener.onMapClick(new LatLng(39.95, 116.45));
        ReadableMap click = (ReadableMap) events("onMapClicked").get(0);
        assertEquals(39.95, click.getDouble("lat"), 1e-9);
        assertEquals(116.45, click.getDouble("lng"), 1e-9);
    }

    @Test
    public void currentLocationCallsBackOnceWithTheConvertedFix() {
        view();
        ACollectModule collect = module(ACollectModule.class);
        // The callback must fire with the first fix converted from WGS-84 to GCJ-02.
        collect.getCurrentLocation(TAG, calls::add);
        fix(39.9, 116.4);
        idle(2000);
        await(() -> !calls.isEmpty());
        double[] converted = CoordinateConverter.gps84_To_Gcj02(39.9, 116.4);
        assertEquals(converted[0], ((ReadableMap) calls.get(0)[0]).getDouble("lat"), 1e-9);
        assertEquals(converted[1], ((ReadableMap) calls.get(0)[0]).getDouble("lng"), 1e-9);
        // A later fix, given a longer wait, must not reach the callback again, so the size stays
        // 1.
        fix(39.91, 116.41);
        idle(4000);
        await(() -> false);
        assertEquals(1, calls.size());
    }

    @Test
    public void currentLocationWithLocationOffCallsBackTheError() {
        view();
        // With location switched off in the shadow LocationManager, the callback gets false and -1
        // instead of a fix.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        module(ACollectModule.class).getCurrentLocation(TAG, calls::add);
        await(() -> !calls.isEmpty());
        assertEquals(false, calls.get(0)[0]);
        assertEquals(-1, calls.get(0)[1]);
    }

    @Test
    public void collectingInLineTurnsFixesIntoSitesInOrder() {
        AMapView view = view();
        ACollectModule collect = module(ACollectModule.class);
        collect.getAllCollectedSite(TAG, calls::add);
        // An empty collection reports "[]"; removing that entry frees index 0 for the stopped line
        // below.
        assertEquals("[]", calls.remove(0)[0].toString());
        collect.startCollectingInLine(TAG, 1000);
        // The repeated second point is dropped, so three fixes at one-second steps give two sites.
        for (double[] point : new double[][]{{60.10, 24.90}, {60.10, 24.90}, {60.11, 24.91}}) {
            fix(point[0], point[1]);
            idle(1000);
            await(() -> false);
        }
        // While paused, the fix at 60.12 is not collected, as the two-site result shows.
        collect.pauseOrResumeCollectingInLine(TAG, true);
        fix(60.12, 24.92);
        idle(1000);
        await(() -> false);
        collect.stopCollectingInLine(TAG, calls::add);
        assertEquals("[{lat=60.1, lng=24.9}, {lat=60.11, lng=24.91}]", calls.get(0)[0].toString());

        collect.addCollectedMarker(TAG, map("lat", 60.2, "lng", 25.0));
        // A point matching no collected site emits no onMarkerRemoved; the matching one below
        // emits exactly one.
        collect.removeCollectedMarker(TAG, map("lat", 60.3, "lng", 25.0));
        assertTrue(events("onMarkerRemoved").isEmpty());
        collect.removeCollectedMarker(TAG, map("lat", 60.1, "lng", 24.9));
        assertEquals(1, events("onMarkerRemoved").size());
        collect.getAllCollectedSite(TAG, calls::add);
        // Removal keeps the order of the rest: the remaining line site, then the manually added
        // one.
        assertEquals("[{lat=60.11, lng=24.91}, {lat=60.2, lng=25.0}]", calls.get(1)[0].toString());
        collect.clearAllCollectedMarkers(TAG);
        collect.getAllCollectedSite(TAG, calls::add);
        assertEquals("[]", calls.get(2)[0].toString());
    }

    @Test
    public void patrolReportsArrivalWithinTheSitesRange() {
        AMapView view = view();
        APatrolModule patrol = module(APatrolModule.class);
        // A site missing its longitude and error gets a callback whose first argument is true,
        // while the valid list below gets one with no arguments.
        patrol.addPatrolMarkers(TAG, array(map("latitude", 60.17)), calls::add);
        assertEquals(true, calls.get(0)[0]);
        patrol.addPatrolMarkers(TAG, sites(), calls::add);
        assertEquals(0, calls.get(1).length);

        patrol.startPatrol(TAG, 15, calls::add);
        // 0.0005° north of site 0 is about 56 m, outside its range of 10, so no arrival; 0.00005°
        // below is about 5.6 m, inside it. Site 1 is over 100 m away for both.
        fix(60.1705, 24.9400);
        idle(2000);
        await(() -> false);
        assertTrue(events("onArriveTargetSite").isEmpty());
        fix(60.17005, 24.9400);
        idle(2000);
        await(() -> !events("onArriveTargetSite").isEmpty());
        assertEquals(List.of(0), events("onArriveTargetSite"));
        patrol.stopPatrol(TAG, calls::add);
        module(ACollectModule.class).getCurrentLocation(TAG, calls::add);
        fix(60.1600, 24.9300);
        idle(2000);
        // Index 4 follows one entry each from the two additions and from starting and stopping the
        // patrol; the location reads 60.16 because it lies outside China, where no offset applies.
        await(() -> calls.size() > 4);
        assertEquals(60.16, ((ReadableMap) calls.get(4)[0]).getDouble("lat"), 1e-9);

        patrol.setSelectedMarker(TAG, 1);
        Marker first = view.siteMarkerOverylay.getAllMarkers().get(0);
        Object waiting = first.getIcons().get(0);
        // Marking site 0 done swaps its first icon; setSelectedMarker above only needs to succeed.
        patrol.markSiteAsDone(TAG, 0);
        assertNotEquals(waiting, first.getIcons().get(0));
        // A marker click is reported by the marker's index in the overlay.
        view.siteMarkerOverylay.onMarkerClick(view.siteMarkerOverylay.getAllMarkers().get(1));
        assertEquals(List.of(1), events("onMarkerClicked"));
    }

    @Test
    public void routesAreAskedFromTheLastFixAndNavigationOpens() {
        view();
        APatrolModule patrol = module(APatrolModule.class);
        patrol.addPatrolMarkers(TAG, sites(), calls::add);
        // The route fields are static and outlive a test, so startPoint is cleared first; with no
        // fix yet, calculateRoute leaves it null.
        APatrolOverylay.startPoint = null;
        patrol.calculateRoute(TAG, sites().getMap(1), 0);
        assertNull(APatrolOverylay.startPoint);

        patrol.startPatrol(TAG, 15, calls::add);
        fix(60.1600, 24.9300);
        idle(2000);
        await(() -> false);
        // Each mode from 0 to 2 is stored as trafficMode, with the route running from the last fix
        // to site 1.
        for (int mode = 0; mode < 3; mode++) {
            patrol.calculateRoute(TAG, sites().getMap(1), mode);
            assertEquals(mode, APatrolOverylay.trafficMode);
            assertEquals(60.1600, APatrolOverylay.startPoint.getLatitude(), 1e-9);
            assertEquals(60.1710, APatrolOverylay.endPoint.getLatitude(), 1e-9);
        }
        patrol.removeCalculatedRoute(TAG);

        patrol.startNavi(TAG, sites().getMap(0), 1);
        assertEquals(60.1700, APatrolOverylay.endPoint.getLatitude(), 1e-9);
        // startNavi targets site 0 and launches NaviActivity; taking that intent here leaves the
        // next one to be the launch made by startNavi2.
        assertEquals(NaviActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        patrol.startNavi2();
        // The activity set up from that intent shows an AMapNaviView as its first content child.
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        assertTrue(((ViewGroup) navi.findViewById(android.R.id.content)).getChildAt(0) instanceof AMapNaviView);

        // With privacy consent withdrawn, adding markers and routing run without assertion, and
        // once the host activity is destroyed startNavi launches no activity.
        AMapLocationClient.updatePrivacyAgree(app(), false);
        patrol.addPatrolMarkers(TAG, sites(), calls::add);
        patrol.calculateRoute(TAG, sites().getMap(1), 0);
        controller.pause().stop().destroy();
        patrol.startNavi(TAG, sites().getMap(0), 1);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
