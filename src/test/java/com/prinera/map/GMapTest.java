/*
 * Runs the AMap scenarios against the Google Maps view and its collect and patrol modules, with
 * fixes from Robolectric's LocationManager. Views are hosted under TAG so module calls reach them,
 * and the calls list is read by index, so each callback adds to it in order. Unlike the AMap side,
 * an unanswered location request ends in a timeout, and the map object's markers, polylines and
 * camera are checked directly.
 */
package com.prinera.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GMapTest extends MapTestBase {
    private final List<Object[]> calls = new ArrayList<>();

    private GMapView view() {
        GMapView view = host(new GMapManager().createViewInstance(startMapHost()));
        // Runs the work already queued on the main looper, which the checks on view.map below rely
        // on.
        idle(0);
        return view;
    }

    @Test
    public void mapGetsReadyWithMyLocationAndSendsClicks() {
        GMapView view = view();
        assertTrue(view.map.isMyLocationEnabled());
        // A tap reaches the view's own onMapClick and is sent as onMapClicked with the same point.
        view.onMapClick(new LatLng(22.3, 114.1));
        ReadableMap click = (ReadableMap) events("onMapClicked").get(0);
        assertEquals(22.3, click.getDouble("lat"), 1e-9);
        assertEquals(114.1, click.getDouble("lng"), 1e-9);
    }

    @Test
    public void currentLocationCallsBackOnceOrWithTheError() {
        host(new GMapManager().createViewInstance(startMapHost()));
        GCollectModule collect = module(GCollectModule.class);
        collect.getCurrentLocation(TAG, calls::add);
        fix(51.50, -0.12);
        idle(2000);
        await(() -> !calls.isEmpty());
        // The first fix answers the request with its own coordinates.
        assertEquals("{lat=51.5, lng=-0.12}", calls.get(0)[0].toString());

        // With no further fix, after 2000 ms of idling the second request gets false, -2 and
        // "timeout".
        collect.getCurrentLocation(TAG, calls::add);
        idle(2000);
        await(() -> calls.size() > 1);
        assertEquals(List.of(false, -2, "timeout"), List.of(calls.get(1)));
    }

    @Test
    public void collectingInLineKeepsTheSitesInOrder() {
        GMapView view = view();
        GCollectModule collect = module(GCollectModule.class);
        collect.getAllCollectedSite(TAG, calls::add);
        assertEquals("[]", calls.remove(0)[0].toString());
        collect.startCollectingInLine(TAG, 1000);
        // As on the AMap side, the repeated point is dropped, so two sites remain, and stopping
        // leaves one polyline drawn for the line.
        for (double[] point : new double[][]{{51.50, -0.12}, {51.50, -0.12}, {51.51, -0.13}}) {
            fix(point[0], point[1]);
            idle(1000);
            await(() -> false);
        }
        collect.pauseOrResumeCollectingInLine(TAG, true);
        fix(51.52, -0.14);
        idle(1000);
        await(() -> false);
        collect.stopCollectingInLine(TAG, calls::add);
        assertEquals("[{lat=51.5, lng=-0.12}, {lat=51.51, lng=-0.13}]", calls.get(0)[0].toString());
        assertEquals(1, view.map.getPolylines().size());

        collect.addCollectedMarker(TAG, map("lat", 51.6, "lng", -0.2));
        // Lets the queued work for the added site run before the removals.
        idle(0);
        collect.removeCollectedMarker(TAG, map("lat", 51.7, "lng", -0.2));
        assertTrue(events("onMarkerRemoved").isEmpty());
        // Only the point matching a collected site emits onMarkerRemoved, once.
        collect.removeCollectedMarker(TAG, map("lat", 51.5, "lng", -0.12));
        assertEquals(1, events("onMarkerRemoved").size());
        collect.getAllCollectedSite(TAG, calls::add);
        assertEquals("[{lat=51.51, lng=-0.13}, {lat=51.6, lng=-0.2}]", calls.get(1)[0].toString());
        collect.clearAllCollectedMarkers(TAG);
        // Clearing removes every marker and polyline from the map.
        assertTrue(view.map.getMarkers().isEmpty());
        assertTrue(view.map.getPolylines().isEmpty());

        collect.startCollectingInLine(TAG, 1000);
        // Collecting is restarted and the host activity then destroyed, so the later fix adds no
        // marker.
        controller.pause().stop().destroy();
        fix(51.53, -0.15);
        idle(1000);
        await(() -> false);
        assertTrue(view.map.getMarkers().isEmpty());
    }

    @Test
    public void patrolReportsArrivalWithinTheSitesRange() {
        GMapView view = view();
        GPatrolModule patrol = module(GPatrolModule.class);
        ReadableArray sites = array(map("latitude", 51.5000, "longitude", -0.1200, "error", 10),
                map("latitude", 51.5010, "longitude", -0.1220, "error", 30));
        // android.R.id.content is not the hosted view's id, so the callback's first argument is
        // true.
        patrol.addPatrolMarkers(android.R.id.content, sites, calls::add);
        assertEquals(true, calls.get(0)[0]);
        // An empty list gets a callback with no arguments; it is removed so index 1 goes to the
        // real addition below.
        patrol.addPatrolMarkers(TAG, array(), calls::add);
        assertEquals(0, calls.remove(1).length);
        patrol.addPatrolMarkers(TAG, sites, calls::add);
        assertEquals(0, calls.get(1).length);

        patrol.startPatrol(TAG, 15, calls::add);
        // 51.5005 is about 56 m north of site 0, beyond its range of 10; 51.50005 below is about
        // 5.6 m, within it.
        fix(51.5005, -0.1200);
        idle(2000);
        await(() -> false);
        assertTrue(events("onArriveTargetSite").isEmpty());
        fix(51.50005, -0.1200);
        idle(2000);
        await(() -> !events("onArriveTargetSite").isEmpty());
        assertEquals(List.of(0), events("onArriveTargetSite"));
        patrol.stopPatrol(TAG, calls::add);
        module(GCollectModule.class).getCurrentLocation(TAG, calls::add);
        fix(51.5100, -0.1300);
        idle(2000);
        await(() -> calls.size() > 4);
        // Index 4 follows the entries from the valid addition, the failed one, and starting and
        // stopping the patrol.
        assertEquals(51.51, ((ReadableMap) calls.get(4)[0]).getDouble("lat"), 1e-9);

        patrol.setSelectedMarker(TAG, 1);
        // Selecting site 1 centres the camera exactly on it.
        assertEquals(new LatLng(51.5010, -0.1220), view.map.getCameraPosition().target);
        BitmapDescriptor waiting = view.map.getMarkers().get(0).getIcon();
        patrol.markSiteAsDone(TAG, 0);
        // Marking site 0 done gives its marker a different icon object.
        assertNotSame(waiting, view.map.getMarkers().get(0).getIcon());
        view.patrolOverlay.onMarkerClick(view.map.getMarkers().get(1));
        assertEquals(List.of(1), events("onMarkerClicked"));
    }
}
