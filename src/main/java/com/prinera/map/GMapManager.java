/*
 * Registers GMapView for React Native under the JavaScript name GMapView, building a new view from
 * the themed context for each use.
 */
package com.prinera.map;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class GMapManager extends SimpleViewManager<GMapView> {

    @Override
    public String getName() {
        return "GMapView";
    }

    @Override
    protected GMapView createViewInstance(ThemedReactContext reactContext) {
        return new GMapView(reactContext);
    }
}
