/*
 * Turns an Android Location into the map sent to JavaScript, passing the coordinates through
 * CoordinateConverter.gps84_To_Gcj02 and tagging the provider and the accuracy class.
 */
package com.prinera.nativelocation;

import android.location.Location;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class LocationFormatter {
  public static WritableMap format(Location location) {
    WritableMap params = Arguments.createMap();
    // pos[0] is stored as latitude and pos[1] as longitude.
    double[] pos = CoordinateConverter.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
    params.putDouble("latitude", pos[0]);
    params.putDouble("longitude", pos[1]);
    params.putDouble("time", location.getTime());
    params.putDouble("speed", location.getSpeed());
    params.putDouble("accuracy", location.getAccuracy());
    // Set to 1 for the "gps" provider and 5 for any other provider.
    params.putDouble("locationType", location.getProvider().equals("gps") ? 1 : 5);
    // A gps fix gets 2 when its accuracy is 10 or less and 1 otherwise, and other providers get 0;
    // for example, gps at 8.5 gives 2, gps at 12 gives 1 and network gives 0.
    params.putInt("gpsAccuracy", location.getProvider().equals("gps") ? (location.getAccuracy() <= 10.f ? 2 : 1) : 0);
    params.putDouble("bearing", location.getBearing());
    // getBearingAccuracyDegrees exists only from API 26, so on older devices this key is left out
    // of the map.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      params.putDouble("bearingAccuracyDegrees", location.getBearingAccuracyDegrees());
    }

    return params;
  }
}
