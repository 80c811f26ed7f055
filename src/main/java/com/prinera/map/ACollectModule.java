/*
 * Lets JavaScript, through the name ACollectController, run point and line collection on an
 * AMapView. Each method looks up the view and then either works on its collectOverlay directly, to
 * clear it or read the collected sites, or hands the request to the view's own methods. Those
 * methods add and remove markers, report the current location, and start, pause and stop line
 * collection.
 */
package com.prinera.map;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * Each method finds the AMapView by the view tag sent from JavaScript, looking in the current
 * activity, and does nothing while there is no activity. A tag for any other view type fails the
 * cast.
 */
public class ACollectModule extends ReactContextBaseJavaModule {
    /**
     * Holds the React context given at construction; the methods below use
     * getReactApplicationContext instead.
     */
    Context context;

    public ACollectModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "ACollectController";
    }

    @ReactMethod
    public void clearAllCollectedMarkers(int aMapId) {
        // With no activity the call returns without any error reaching JavaScript.
        if (getCurrentActivity() == null) return;
        AMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(aMapId);
        // A map with no collect overlay has nothing to clear.
        if (mapView.collectOverlay != null) {
            mapView.collectOverlay.removeAllMarkers();
            mapView.collectOverlay.removeAllPolyLines();
        }
    }

    @ReactMethod
    public void getAllCollectedSite(int aMapId, Callback callback) {
        if (getCurrentActivity() == null) return;
        AMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(aMapId);
        // With no overlay the callback still runs, with an empty array; with no activity, the
        // early return above means the callback is never called.
        callback.invoke(mapView.collectOverlay == null ? Arguments.createArray() : mapView.collectOverlay.getAllCollectedSite());
    }

    @ReactMethod
    public void getCurrentLocation(int aMapId, Callback callback) {
        if (getCurrentActivity() == null) return;
        AMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(aMapId);
        // The view calls the callback itself; when there is no activity, it is never called.
        mapView.getCurrentLocation(callback);
    }

    @ReactMethod
    public void addCollectedMarker(int aMapId, ReadableMap latLng) {
        if (getCurrentActivity() == null) return;
        AMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(aMapId);
        // The map must hold numeric lat and lng keys, so {lat: 31.2, lng: 121.5} becomes
        // LatLng(31.2, 121.5); a missing key throws.
        mapView.addCollectedMarker(new LatLng(latLng.getDouble("lat"), latLng.getDouble("lng")));
    }

    @ReactMethod
    public void removeCollectedMarker(int aMapId, ReadableMap latLng) {
        if (getCurrentActivity() == null) return;
        AMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(aMapId);
        // Coordinates are read exactly as in addCollectedMarker; the view decides which marker
        // they match.
        mapView.removeCollectedMarker(new LatLng(latLng.getDouble("lat"), latLng.getDouble("lng")));
    }

    @ReactMethod
    public void startCollectingInLine(int aMapId, int interval) {
        if (getCurrentActivity() == null) return;
        AMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(aMapId);
        // The interval is passed on unchanged; the view sets its unit and its valid range.
        mapView.startCollectingInLine(interval);
    }

    @ReactMethod
    public void pauseOrResumeCollectingInLine(int aMapId, boolean stop) {
        if (getCurrentActivity() == null) return;
        AMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(aMapId);
        // The flag is passed on as given; the view decides what true and false do.
        mapView.pauseOrResumeCollectingInLine(stop);
    }

    @ReactMethod
    public void stopCollectingInLine(int aMapId, Callback callback) {
        if (getCurrentActivity() == null) return;
        AMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(aMapId);
        // The callback is handed to the view, which answers through it when collection stops.
        mapView.stopCollectingInLine(callback);
    }
}
