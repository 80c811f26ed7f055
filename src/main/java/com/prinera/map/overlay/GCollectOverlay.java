/*
 * Keeps collected points on a Google Map and reports changes to React Native. Markers added at
 * given positions are held in one list. Removing a marker finds it by exact position, takes it off
 * the map and emits onMarkerRemoved. Green geodesic two-point polylines are tracked together with
 * their options so they can be cleared together. A marker click emits onMarkerClicked with the
 * marker's coordinates and leaves the map's default click handling in place. Events go out by
 * casting the stored Context to ReactContext.
 */
package com.prinera.map.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prinera.map.tool.Tools;

import java.util.ArrayList;

public class GCollectOverlay implements GoogleMap.OnMarkerClickListener {
    ArrayList<Marker> markerList = new ArrayList<>();
    ArrayList<Polyline> polylineList = new ArrayList<>();
    ArrayList<PolylineOptions> polylineOptionsesList = new ArrayList<>();
    Context context;
    GoogleMap googleMap;
    Marker targetMarker = null;

    public GCollectOverlay(Context context, GoogleMap googleMap){
        this.context = context;
        this.googleMap = googleMap;
        // Clicks on any marker of this map are routed to onMarkerClick.
        this.googleMap.setOnMarkerClickListener(this);
    }

    public void addMarker(LatLng latLng){
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        // No options list is kept for markers, so removal compares the markers' own positions.
        this.markerList.add(this.googleMap.addMarker(markerOptions));
    }
    public void removeMarker(MarkerOptions markerOptions){
        Marker targetMarker = null;
        for (Marker marker: this.markerList) {
            // LatLng.equals matches exact coordinates only, and the loop stops at the first match,
            // so a duplicate point keeps its other markers.
            if (marker.getPosition().equals(markerOptions.getPosition())){
                targetMarker = marker;
                Log.d("React-Native", "Find the target to remove from overlay.");
                break;
            }
        }
        // Nothing is removed and no event is sent when no marker matches.
        if (targetMarker != null){
            targetMarker.remove();
            this.markerList.remove(targetMarker);
            Tools.sendEvent((ReactContext) this.context,"onMarkerRemoved", null);
        }

    }
    public void removeAllMarkers(){
        // On an empty list nothing is touched.
        if (this.markerList.size() > 0){
            for (Marker marker : this.markerList) {
                marker.remove();
            }
            this.markerList.clear();
        }
    }
    public void addPolyLine(LatLng start, LatLng end){
        // Each call adds a separate two-point segment rather than extending an earlier line.
        PolylineOptions polylineOptions = new PolylineOptions().add(start, end).color(Color.GREEN).geodesic(true);
        this.polylineOptionsesList.add(polylineOptions);
        this.polylineList.add(this.googleMap.addPolyline(polylineOptions));

    }
    public void removeAllPolyLines(){
        if (this.polylineList.size() > 0){
            for (Polyline polyline : this.polylineList) {
                polyline.remove();
            }
            this.polylineList.clear();
            this.polylineOptionsesList.clear();
        }

    }
    /**
     * Returns one {lat, lng} map per marker, in the order the markers were added; an empty overlay
     * gives an empty array.
     */
    public WritableArray getAllCollectedSite(){
        WritableArray array = Arguments.createArray();
        for (Marker marker : this.markerList) {
            WritableMap map = Arguments.createMap();
            map.putDouble("lat", marker.getPosition().latitude);
            map.putDouble("lng", marker.getPosition().longitude);
            array.pushMap(map);
        }
        return array;
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng latLng = marker.getPosition();
        WritableMap map = Arguments.createMap();
        map.putDouble("lat",latLng.latitude);
        map.putDouble("lng",latLng.longitude);

        Tools.sendEvent((ReactContext) this.context,"onMarkerClicked", map);
        // Returning false lets the map run its default click handling after the event, which
        // includes centring on the marker and opening its info window.
        return false;
    }
}
