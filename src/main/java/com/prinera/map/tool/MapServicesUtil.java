/*
 * Copies a map LatLng's latitude and longitude into a NaviLatLng for AMap's navigation calls.
 */
package com.prinera.map.tool;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

public class MapServicesUtil {
  public static NaviLatLng convertoNaviLatLng(LatLng latLng) {
    return new NaviLatLng(latLng.latitude, latLng.longitude);
  }
}
