/*
 * Exposes line-collection actions to JavaScript as GCollectController and forwards each one to the
 * GMapView whose id is the React tag. Calls that touch markers run on the UI thread:
 * addCollectedMarker as a queued UIManager block, and remove, clear and stop as work posted to the
 * activity. Location and collection-mode calls run on the bridge thread. Positions arrive as maps
 * with lat and lng and become Google Maps LatLng values. Results go back through callbacks. A
 * missing current activity makes every method return without calling back.
 */
package com.prinera.map;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GCollectModule extends ReactContextBaseJavaModule {

    Context context;
    List<MarkerOptions> markerOptionses = new ArrayList<>();
    public GCollectModule(ReactApplicationContext reactContext){
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "GCollectController";
    }

    @ReactMethod
    public void addCollectedMarker(final int reactTag,final ReadableMap position) {
        if (getCurrentActivity() == null) return;
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        // The block runs on the UI thread after pending view updates, so the view is looked up
        // there rather than now.
        uiManager.addUIBlock(new UIBlock() {
            public void execute (NativeViewHierarchyManager nvhm) {
                GMapView view = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
                view.addCollectedMarker(new LatLng(position.getDouble("lat"), position.getDouble("lng")));
            } });
    }

    @ReactMethod
    public void removeCollectedMarker(final int reactTag,final ReadableMap position) {
        if (getCurrentActivity() == null) return;
        // The view is looked up now on the bridge thread and used later on the UI thread.
        final GMapView view = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        getReactApplicationContext().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.removeCollectedMarker(new LatLng(position.getDouble("lat"), position.getDouble("lng")));
            }
        });
    }

    @ReactMethod
    public void getCurrentLocation(final int reactTag,final Callback callback) {
        if (getCurrentActivity() == null) return;
        final GMapView view = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        // The callback is handed to the view, which decides when and with what it is invoked.
        view.getCurrentLocation(callback);
    }

    @ReactMethod
    public void clearAllCollectedMarkers(final int reactTag) {
        if (getCurrentActivity() == null) return;
        getReactApplicationContext().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GMapView view = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
                // Nothing is cleared when no point has been collected yet.
                if(view.collectOverlay !=null){
                    view.collectOverlay.removeAllMarkers();
                    view.collectOverlay.removeAllPolyLines();
                }
            }
        });
    }

    @ReactMethod
    public void startCollectingInLine(final int reactTag,final int interval) {
        if (getCurrentActivity() == null) return;
        final GMapView view = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        view.startCollectingInLine(interval);
    }

    @ReactMethod
    public void pauseOrResumeCollectingInLine(final int reactTag,final boolean isPause) {
        if (getCurrentActivity() == null) return;
        final GMapView view = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        view.pauseOrResumeCollectingInLine(isPause);
    }

    @ReactMethod
    public void stopCollectingInLine(final int reactTag,final Callback callback) {
        if (getCurrentActivity() == null) return;
        getReactApplicationContext().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GMapView view = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
                // The view receives the callback, so the collected list comes from it.
                view.stopCollectingInLine(callback);
            }
        });
    }

    @ReactMethod
    public void getAllCollectedSite(final int reactTag,final Callback callback){
        if (getCurrentActivity() == null) return;
        GMapView view = getReactApplicationContext().getCurrentActivity().findViewById(reactTag);
        // Runs synchronously on the module thread. Before anything is collected there is no
        // overlay, and the list is empty.
        callback.invoke(view.collectOverlay == null ? Arguments.createArray() : view.collectOverlay.getAllCollectedSite());
    }
}
