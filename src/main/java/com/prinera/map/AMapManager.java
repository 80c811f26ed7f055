/*
 * Makes AMapView available to JavaScript as a native component named AMapView and links its props
 * to view methods. React Native creates each instance through createViewInstance, calls the
 * @ReactProp setters when props change, and calls onDropViewInstance when the view is removed,
 * which destroys the map.
 */
package com.prinera.map;

import com.amap.api.maps.MapView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nonnull;

public class AMapManager extends SimpleViewManager<MapView> {

    @Override
    public String getName() {
        return "AMapView";
    }

    @Override
    protected MapView createViewInstance(ThemedReactContext reactContext) {
        // The return type is MapView for the base class, but each instance is an AMapView, which
        // is why the prop setters can take AMapView.
        return new AMapView(reactContext);
    }

    /**
     * The default is true, so the map locates the user unless the prop is set to false.
     */
    @ReactProp(name = "locateUser", defaultBoolean = true)
    public void locateUser(AMapView mapView, boolean locate) {
        mapView.locateUser(locate);
    }

    @ReactProp(name = "zoom")
    public void setZoom(AMapView mapView, int zoom) {
        mapView.setZoom(zoom);
    }

    @ReactProp(name = "markers")
    public void addMarkers(AMapView mapView, ReadableArray markers) {
        mapView.addMarkers(markers);
    }

    @ReactProp(name = "polyline")
    public void drawLine(AMapView mapView, ReadableArray polyline) {
        mapView.drawLine(polyline);
    }

    @ReactProp(name = "loadOverseasTile", defaultBoolean = false)
    public void loadOverseasTile(AMapView mapView, boolean overseasTile) {
        // Only true has an effect: setting the prop back to false leaves the overseas tiles as
        // they were.
        if (overseasTile) {
            mapView.setOverseasTile(mapView.getMap());
        }
    }

    @Override
    public void onDropViewInstance(@Nonnull MapView view) {
        super.onDropViewInstance(view);
        if (view != null) {
            // Releases the map's resources when React Native drops the view.
            view.onDestroy();
        }
    }

}
