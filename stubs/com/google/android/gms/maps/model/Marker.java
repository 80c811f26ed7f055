// Stand-in for Google's map (it loads the map from the Google Play services app, which this host lacks): a marker on the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final String mTitle;
    private BitmapDescriptor mIcon;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.position;
        mTitle = options.title;
        mIcon = options.icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void hideInfoWindow() {
    }

    public void remove() {
        mMap.getMarkers().remove(this);
    }
}
