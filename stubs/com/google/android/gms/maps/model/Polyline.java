// Stand-in for Google's map (it loads the map from the Google Play services app, which this host lacks): a line on the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    private final GoogleMap mMap;
    private final List<LatLng> mPoints;

    public Polyline(GoogleMap map, PolylineOptions options) {
        mMap = map;
        mPoints = options.points;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void remove() {
        mMap.getPolylines().remove(this);
    }
}
