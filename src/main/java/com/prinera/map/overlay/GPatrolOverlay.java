/*
 * Shows patrol sites on a Google map and reports marker taps, map taps and arrivals at a site to
 * React Native as events. The constructor turns each entry of the positions array into marker
 * options that hold its coordinates, a waiting icon and the site's "error" radius stored as the
 * title. addSiteMarkers then places those markers and fills markerList, and its indexes are the
 * site indexes used by every event and by the index-based methods. Fixes from either AMap or the
 * native provider are compared with each marker's position, and each site within its radius fires
 * onArriveTargetSite. The context must be a ReactContext, because every event casts it to one.
 */
package com.prinera.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prinera.map.tool.Tools;
import com.prinera.nativelocation.NativeLocation;
import com.prinera.nativelocation.NativeLocationListener;

import java.util.ArrayList;
import java.util.List;

public class GPatrolOverlay implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
  AMapLocationListener, NativeLocationListener {
  /**
   * Placed markers, kept in the same order as markerOptionses and positions so that a list index
   * is a site index; empty until addSiteMarkers runs.
   */
  ArrayList<Marker> markerList = new ArrayList<>();
  /**
   * Filled once in the constructor, with one entry per site.
   */
  ArrayList<MarkerOptions> markerOptionses = new ArrayList<MarkerOptions>();
  Context context;
  ReadableArray positions;
  GoogleMap googleMap;
  /**
   * Last position from either location callback; null until the first fix arrives.
   */
  LatLng currentLatLng = null;

  Marker targetMarker;

  public static int trafficMode = 0;
  int errorRange = 15;
  /**
   * Used only to measure the distance between a marker and the current fix.
   */
  CoordinateConverter converter = null;

  /**
   * Each call adds a new map marker for every stored option and appends it, so calling it twice
   * leaves two markers per site in markerList.
   */
  public void addSiteMarkers() {
    // 增加站点显示
    for (MarkerOptions markerOption : markerOptionses) {
      Marker marker = googleMap.addMarker(markerOption);
      markerList.add(marker);
    }
    for(Marker marker:markerList){
      marker.hideInfoWindow();
    }
    zoomToShowMarkers(markerList);
  }

  public void zoomToShowMarkers(List<Marker> markers) {
    // With no positions there is nothing to fit, and the builder would have no points.
    if (markers.isEmpty()) return;
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    for (Marker m : markers) {
      builder.include(m.getPosition());
    }
    LatLngBounds latlngBounds = builder.build();
    // The padding of 80 pixels keeps markers at the edge of the bounds away from the screen
    // border.
    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latlngBounds, 80);
    googleMap.animateCamera(update);
  }

  /**
   * An index of -1 means no selection; any other value must be a valid markerList index, which
   * requires addSiteMarkers to have run first.
   */
  public void markerSelected(int markerIndex) {
    if (markerIndex > -1) {
      Marker marker = markerList.get(markerIndex);
      // Centres on the site at zoom 17 with zero tilt and zero bearing.
      CameraUpdate update = CameraUpdateFactory.newCameraPosition(
        new CameraPosition(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), 17.f, 0.f, 0.f)
      );
      googleMap.animateCamera(update);
    }
  }

  /**
   * Swaps the site's waiting icon for the done image; the index must be valid in markerList.
   */
  public void markSiteAsDone(int markerIndex) {
    Marker marker = markerList.get(markerIndex);
    BitmapDescriptor bitmapDescriptor =
      BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gps_done.png", 200, 200));
    marker.setIcon(bitmapDescriptor);
  }

  public void setErrorRange(int errorRange) {
    this.errorRange = errorRange;
  }


  /**
   * Registering this overlay as the marker and map click listener replaces any listeners set on
   * this map before. Each site entry must hold numeric latitude and longitude values and an
   * integer error value.
   */
  public GPatrolOverlay(Context context, GoogleMap googleMap, ReadableArray positions) {
    this.context = context;
    this.googleMap = googleMap;
    googleMap.setOnMarkerClickListener(this);
    googleMap.setOnMapClickListener(this);
    this.positions = positions;
    for (int i = 0; i < positions.size(); i++) {
      ReadableMap site = positions.getMap(i);
      markerOptionses.add(new MarkerOptions()
        .position(new LatLng(site.getDouble("latitude"), site.getDouble("longitude")))
        .title("" + site.getInt("error"))
        .icon(BitmapDescriptorFactory
          .fromBitmap(resizeMapIcons("gps_wait.png", 200, 200))));
    }
    converter = new CoordinateConverter(this.context);
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    // Markers this overlay did not place return -1 and send no event.
    if (markerList.indexOf(marker) > -1) {
      Tools.sendEvent(((ReactContext) context), "onMarkerClicked", markerList.indexOf(marker));
    }

    // Returning false leaves the map's default marker-click handling in place.
    return false;
  }

  @Override
  public void onMapClick(LatLng latLng) {
    Tools.sendEvent(((ReactContext) context), "onMapClicked", null);
  }


  @Override
  public void onLocationChanged(AMapLocation aMapLocation) {
    // A fix with an error code carries no position.
    if (aMapLocation.getErrorCode() != 0) return;
    currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

    // For each site, the straight-line distance to the fix is compared with the radius in the
    // title; a site titled "20" and 12.5 away gives 12.5 <= 20 and sends its index, and this
    // repeats on every fix while the device stays inside.
    for (int i = 0; i < markerList.size(); i++) {
      LatLng latLng = markerList.get(i).getPosition();
      float dis = converter.calculateLineDistance(
        new DPoint(latLng.latitude, latLng.longitude),
        new DPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
      if (dis <= Integer.parseInt(markerList.get(i).getTitle())) {
        Tools.sendEvent(((ReactContext) context), "onArriveTargetSite", i);
      }
    }


  }

  /*
   * 修改自定义marker图片大小
   */
  public Bitmap resizeMapIcons(String iconName, int width, int height) {
    Bitmap bitmap = Tools.getImageFromAssets(this.context, iconName);
    return Bitmap.createScaledBitmap(bitmap, width, height, false);
  }

  /**
   * Runs the same arrival check as onLocationChanged, but with no error-code test, so every native
   * fix is used.
   */
  @Override
  public void onNativeLocationChanged(NativeLocation location) {
    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

    for (int i = 0; i < markerList.size(); i++) {
      LatLng latLng = markerList.get(i).getPosition();
      float dis = converter.calculateLineDistance(
        new DPoint(latLng.latitude, latLng.longitude),
        new DPoint(location.getLatitude(), location.getLongitude()));
      if (dis <= Integer.parseInt(markerList.get(i).getTitle())) {
        Tools.sendEvent(((ReactContext) context), "onArriveTargetSite", i);
      }
    }
  }

  /**
   * Errors are ignored, so currentLatLng keeps its last value.
   */
  @Override
  public void onNativeLocationError(int errorCode, String errorInfo) {
  }
}
