/*
 * Lets JS, as "GPatrolController", drive patrol mode on a GMapView found by its view tag in the
 * current activity. addPatrolMarkers and the overlay calls are posted to the UI thread, while
 * startPatrol and stopPatrol run on the calling thread. Patrol methods other than addPatrolMarkers
 * expect the view's patrol overlay to exist already.
 */
package com.prinera.map;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

public class GPatrolModule extends ReactContextBaseJavaModule {

    Context context ;
    public GPatrolModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }
    @Override
    public String getName() {
        return "GPatrolController";
    }

    @ReactMethod
    public void addPatrolMarkers(final int tag,final ReadableArray positions,final Callback callback){
        try {
            final GMapView mapView  = getReactApplicationContext().getCurrentActivity().findViewById(tag);
            if (mapView != null) {
                // Map and marker objects are touched on the main thread, so the work is posted
                // there and the callback fires later from the runnable.
                getReactApplicationContext().getCurrentActivity().runOnUiThread
                (new Runnable() {
                @Override
                public void run() {
                    try {
                        mapView.addPatrolMarkers(positions, callback);
                        } catch (Exception e) {
                              callback.invoke(true);
                        }
                    }
                });
           } else {
                callback.invoke(true);
           }
        } catch (Exception e) {
            callback.invoke(true);
        }
    }

    @ReactMethod
    public void setSelectedMarker(final int tag,final int index){
        // Returns without calling anything back when there is no current activity.
        if (getCurrentActivity() == null) return;
        final GMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(tag);
        getReactApplicationContext().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the overlay that addPatrolMarkers created on this view.
                mapView.patrolOverlay.markerSelected(index);
            }
        });
    }

    @ReactMethod
    public void startPatrol(int tag, int errorRange, Callback callback){
        if (getCurrentActivity() == null) return;
        GMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(tag);
        // Runs on the module's calling thread rather than being posted, and the callback is
        // invoked right after the client starts.
        mapView.startPatrol(errorRange);
        callback.invoke();
    }

    @ReactMethod
    public void stopPatrol(int tag, Callback callback){
        if (getCurrentActivity() == null) return;
        GMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(tag);
        mapView.stopPatrol();
        callback.invoke();
    }

    @ReactMethod
    public void markSiteAsDone(final int tag,final int id){
        if (getCurrentActivity() == null) return;
        final GMapView mapView = getReactApplicationContext().getCurrentActivity().findViewById(tag);
        getReactApplicationContext().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The id is passed through to the overlay unchanged.
                mapView.patrolOverlay.markSiteAsDone(id);
            }
        });
    }

}
