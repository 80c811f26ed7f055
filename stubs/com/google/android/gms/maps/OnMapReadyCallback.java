// Stand-in for Google's map (it loads the map from the Google Play services app, which this host lacks): told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
