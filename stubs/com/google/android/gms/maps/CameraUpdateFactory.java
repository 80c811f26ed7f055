// Stand-in for Google's map (it loads the map from the Google Play services app, which this host lacks): makes camera moves; bounds centre the camera on their middle.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return current -> position;
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return current -> new CameraPosition(target, current.zoom, current.tilt, current.bearing);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        return newLatLng(bounds.getCenter());
    }
}
