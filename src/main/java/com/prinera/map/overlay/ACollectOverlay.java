/*
 * Keeps a set of collected points on an AMap map and mirrors changes to the React Native side.
 * Each added position becomes a marker, recorded together with the options that built it, and each
 * segment between two points is drawn as a green geodesic polyline, also recorded with its
 * options. Removing a marker finds it by position, takes it off the map and out of both lists,
 * then emits onMarkerRemoved. A click on a marker plays a scale animation and emits
 * onMarkerClicked with the marker's coordinates. Every event is sent by casting the stored Context
 * to ReactContext.
 */
package com.prinera.map.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.prinera.map.tool.Tools;

import java.util.ArrayList;

public class ACollectOverlay implements AMap.OnMarkerClickListener {
    /**
     * Filled in step with markerOptionsesList by addMarker, so both lists hold the same points in
     * the same order.
     */
    ArrayList<Marker> markerList = new ArrayList<>();
    ArrayList<MarkerOptions> markerOptionsesList = new ArrayList<>();
    ArrayList<Polyline> polylineList = new ArrayList<>();
    ArrayList<PolylineOptions> polylineOptionsesList = new ArrayList<>();
    Context context;
    AMap aMap;
    Marker targetMarker = null;

    public ACollectOverlay(Context context, AMap aMap){
        this.context = context;
        this.aMap = aMap;
        // Registering in the constructor routes clicks on any marker of this map to onMarkerClick.
        this.aMap.setOnMarkerClickListener(this);
    }

    public void addMarker(LatLng latLng){
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        this.markerOptionsesList.add(markerOptions);
        this.markerList.add(this.aMap.addMarker(markerOptions));
    }
    public void removeMarker(MarkerOptions markerOptions){
        Marker targetMarker = null;
        for (Marker marker: this.markerList) {
            // Positions are compared with LatLng.equals, so only the first marker at exactly these
            // coordinates is removed; a second marker at the same point stays.
            if (marker.getOptions().getPosition().equals(markerOptions.getPosition())){
                targetMarker = marker;
                Log.d("React-Native", "Find the target to remove from overlay.");
                break;
            }
        }
        // Nothing is removed and no event is sent when no marker matches.
        if (targetMarker != null){
            targetMarker.remove();
            // The options are removed by the object the marker reports, and the marker is taken
            // out of markerList, so getAllCollectedSite no longer returns this point.
            this.markerOptionsesList.remove(targetMarker.getOptions());
            this.markerList.remove(targetMarker);
            Tools.sendEvent((ReactContext) this.context,"onMarkerRemoved", null);
        }

    }
    public void removeAllMarkers(){
        // On an empty overlay both lists are left untouched.
        if (this.markerList.size() > 0){
            for (Marker marker : this.markerList) {
                marker.remove();
            }
            this.markerList.clear();
            this.markerOptionsesList.clear();
        }
    }
    public void addPolyLine(LatLng start, LatLng end){
        // Each call draws one separate two-point segment, so three calls make three lines rather
        // than one joined path.
        PolylineOptions polylineOptions = new PolylineOptions().add(start, end).color(Color.GREEN).geodesic(true);
        this.polylineOptionsesList.add(polylineOptions);
        this.polylineList.add(this.aMap.addPolyline(polylineOptions));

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
     * Returns one {lat, lng} map per marker, in the order the markers were added. For example, two
     * points give an array of two maps.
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

        // Scales the marker from zero to full size on both axes, which replays its appearance over
        // 1000 ms.
        Animation scaleAnimation = new ScaleAnimation(0,1,0,1);
        scaleAnimation.setDuration(1000);
        marker.setAnimation(scaleAnimation);
        marker.startAnimation();
        Tools.sendEvent((ReactContext) this.context,"onMarkerClicked", map);
        // Returning true reports the click as handled by this listener.
        return true;
    }
}
