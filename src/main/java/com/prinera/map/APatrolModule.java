/*
 * Exposes patrol actions to JavaScript as the APatrolController module. Each method finds the
 * AMapView whose id is the React tag in the current activity, then forwards the call to the view
 * or to its siteMarkerOverylay. addPatrolMarkers and markSiteAsDone post their work to the UI
 * thread; the other methods run directly on the calling bridge thread. Failures in
 * addPatrolMarkers reach JavaScript as a callback with true, while the view signals success with
 * no arguments.
 */
package com.prinera.map;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.prinera.map.navi.NaviActivity;

public class APatrolModule extends ReactContextBaseJavaModule{

    Context context;
    /**
     * The context kept here is the application-level React context, not an activity.
     */
    public APatrolModule(ReactApplicationContext reactContext){
        super(reactContext);
        context = reactContext;
    }


    @Override
    public String getName() {
        return "APatrolController";
    }


    /**
     * Runs on the native modules thread. Without a current activity nothing happens; a missing
     * view or site overlay throws.
     */
    @ReactMethod
    public void startNavi(int reactTag,ReadableMap targetSite,int cameraIndex) {
        if (getCurrentActivity() == null) return;
        // findViewById finds the view because React Native uses the React tag as the native view
        // id; a view of another type fails the cast.
        AMapView aMapView = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        aMapView.siteMarkerOverylay.startNavi(targetSite,cameraIndex);
    }

    @ReactMethod
    public void startNavi2() {
        // The application context is not an activity, so the new-task flag is needed to start
        // NaviActivity from it.
        context.startActivity(new Intent(context, NaviActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @ReactMethod
    public void addPatrolMarkers(final int reactTag,final ReadableArray patrolSites,final Callback callback) {
        // Any exception, including a missing current activity, becomes callback(true); success is
        // signalled by the view itself.
        try {
            final AMapView aMapView = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
            if(aMapView!=null){
                getReactApplicationContext().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            aMapView.addPatrolMarkers(patrolSites,callback);
                        }catch (Exception e){
                            // An error while adding markers also reports true; the view calls back
                            // without arguments only after the markers are added.
                            callback.invoke(true);
                        }
                    }
                });
            }else{
                callback.invoke(true);
            }
        }catch (Exception e){
            callback.invoke(true);
        }
    }

    @ReactMethod
    public void setSelectedMarker(int reactTag,int selectedIndex) {
        // Throws if no site overlay has been made by addPatrolMarkers.
        if (getCurrentActivity() == null) return;
        AMapView aMapView = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        aMapView.siteMarkerOverylay.markerSelected(selectedIndex);
    }

    @ReactMethod
    public void startPatrol(int reactTag,int errorRange,Callback callback) {
        if (getCurrentActivity() == null) return;
        AMapView aMapView = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        aMapView.startPatrol(errorRange);
        // Called back with no arguments once location updates have started and the overlay has
        // taken the listener.
        callback.invoke();
    }

    @ReactMethod
    public void stopPatrol(int reactTag,Callback callback) {
        if (getCurrentActivity() == null) return;
        AMapView aMapView = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        aMapView.stopPatrol();
        callback.invoke();
    }

    @ReactMethod
    public void markSiteAsDone(final int reactTag,final int id) {
        // Every failure is swallowed, so JavaScript gets no signal either way.
        try {
            final AMapView aMapView = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
            if(aMapView!=null){
                getReactApplicationContext().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            aMapView.siteMarkerOverylay.markSiteAsDone(id);
                        }catch (Exception ignored){
                        }
                    }
                });
            }
        }catch (Exception ignored){
        }
    }

    @ReactMethod
    public void calculateRoute(int reactTag,ReadableMap readableMap,int index) {
        if (getCurrentActivity() == null) return;
        AMapView aMapView = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        aMapView.siteMarkerOverylay.calculateRoute(readableMap,index);
    }

    @ReactMethod
    public void removeCalculatedRoute(int reactTag) {
        if (getCurrentActivity() == null) return;
        AMapView aMapView = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        aMapView.siteMarkerOverylay.removeCalculatedRoute();
    }
}
