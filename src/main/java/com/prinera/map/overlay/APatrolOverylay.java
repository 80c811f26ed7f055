/*
 * Runs a patrol of fixed sites on an AMap map. Sites come either from a React Native array, where
 * each entry's error value is stored as the marker title, or from a ready-made options list, and
 * addSiteMarkers places them on the map. Location updates from the AMap client or from
 * NativeLocation store the current position. Each update emits onArriveTargetSite for every site
 * whose straight-line distance is no more than that site's title number. A marker click reports
 * the site's index, and markerSelected frames and animates that site. calculateRoute asks the
 * shared AMapNavi for a walk, drive or ride route, which onCalculateRouteSuccess draws and
 * reports. startNavi stores the destination and mode in static fields and opens NaviActivity.
 */
package com.prinera.map.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.prinera.map.navi.NaviActivity;
import com.prinera.map.tool.MapServicesUtil;
import com.prinera.map.tool.Tools;
import com.prinera.nativelocation.NativeLocation;
import com.prinera.nativelocation.NativeLocationListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class APatrolOverylay implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMapNaviListener, AMapLocationListener, NativeLocationListener {
    Context context;
    AMap aMap;
    /**
     * The array from React Native; it is read only by the first constructor.
     */
    ReadableArray positions;
    ArrayList<Marker> markerList = new ArrayList<>();
    ArrayList<MarkerOptions> markerOptionses = new ArrayList<>();
    AMapNavi aMapNavi;
    RouteOverLay routeOverLay = null;
    /**
     * These fields are static, so the latest calculateRoute or startNavi call on any instance
     * overwrites them for every reader.
     */
    public static NaviLatLng startPoint, endPoint;
    /**
     * calculateRoute maps 0 to walking, 1 to driving and 2 to riding.
     */
    public static int trafficMode;
    Marker targetMarker;
    /**
     * Stays null until the first location update, and while it is null calculateRoute plans
     * nothing.
     */
    LatLng currentLatLng = null;
    CoordinateConverter converter = null;
    /**
     * Defaults to 15 and can be changed with setErrorRange; arrival checks compare against each
     * marker's title, not this field.
     */
    int errorRange = 15;

    /**
     * Builds the options only; nothing appears on the map until addSiteMarkers is called. Each
     * entry must hold the keys latitude, longitude and error, and each icon is gps_wait.png scaled
     * to 200x200.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public APatrolOverylay(Context context, AMap aMap, ReadableArray positions) {
        this.context = context;
        this.aMap = aMap;
        this.aMap.setOnMarkerClickListener(this);


        this.aMap.setOnMapClickListener(this);
        this.positions = positions;
        for (int i = 0; i < this.positions.size(); i++) {
            ReadableMap map = this.positions.getMap(i);
            // The marker title carries the site's allowed error range, checked on location updates
            this.markerOptionses.add(
                    new MarkerOptions()
                            .position(new LatLng(map.getDouble("latitude"), map.getDouble("longitude")))
                            .title(map.getInt("error") + "")
                            .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gps_wait.png",200,200)))
            );
        }
    }
    /**
     * Keeps a reference to the caller's list rather than a copy, and registers only the
     * marker-click listener, not the map-click listener.
     */
    public APatrolOverylay(Context context, AMap aMap, ArrayList<MarkerOptions> markerOptionses){
        this.context = context;
        this.aMap = aMap;
        this.markerOptionses = markerOptionses;
        this.aMap.setOnMarkerClickListener(this);
        converter = new CoordinateConverter(this.context);

    }
    public void addSiteMarkers(){
        // Replaces markerList with the markers that were actually added, in option order. The true
        // flag asks the map to move the camera so the added markers are in view.
        this.markerList = this.aMap.addMarkers(this.markerOptionses ,true);
        if (this.markerList != null){
            for (Marker marker : this.markerList) {
                // Turns info windows off on each site, so the numeric title never shows as a
                // popup.
                marker.setInfoWindowEnable(false);
            }
        }
    }

    public ArrayList<Marker> getAllMarkers(){
        return this.markerList;
    }
    public void markSiteAsDone(int index){
        // The index follows the option order, so it must be below markerList.size() or get throws
        // IndexOutOfBoundsException.
        this.markerList.get(index).setIcon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("gps_done.png",200,200)));
    }
    public void clearSiteMarkers(){
        // Empties the tracking list, after which clicks and location updates no longer match any
        // site.
        this.markerList.clear();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Tools.sendEvent((ReactContext) this.context,"onMapClicked",null);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // indexOf is -1 for a marker that is not a site, so no event is sent for it; either way
        // the click is reported as handled.
        if (this.markerList.indexOf(marker) > -1){
            Tools.sendEvent((ReactContext) this.context, "onMarkerClicked", this.markerList.indexOf(marker));
        }

        return true;
    }
    public void markerSelected(int index){
        if (index > -1){
            Marker marker = this.markerList.get(index);
            // Picks a zoom level that spans both the current position and the site, then centres
            // the camera on the site with no tilt or bearing and a 1 ms animation. It needs a
            // location update to have set currentLatLng first.
            float zoomLevel = this.aMap.getZoomToSpanLevel(this.currentLatLng, marker.getPosition());
            CameraPosition cameraPosition = new CameraPosition(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), zoomLevel,0,0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            this.aMap.animateCamera(cameraUpdate,1,null);
            Animation scaleAnimation = new ScaleAnimation(0,1,0,1);
            scaleAnimation.setDuration(1000);
            marker.setAnimation(scaleAnimation);
            marker.startAnimation();
        }
    }
    public void setErrorRange(int errorRange){
        this.errorRange = errorRange;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix with an error code carries no position.
        if (aMapLocation.getErrorCode() != 0) return;
        this.currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        for (int i = 0; i < this.markerList.size(); i++) {
            Marker marker = this.markerList.get(i);
            LatLng latLng = marker.getPosition();
            // The title is parsed as an int, so a title of "20" with a distance of 12.5 emits the
            // event with index i. The event repeats on every update while the position stays in
            // range, and several sites can fire on the same update.
            if (CoordinateConverter.calculateLineDistance(new DPoint(latLng.latitude, latLng.longitude), new DPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude())) <= Integer.parseInt(this.markerList.get(i).getTitle())){
                Tools.sendEvent((ReactContext) this.context,"onArriveTargetSite", i);
            }
        }
    }
    public void calculateRoute(ReadableMap para,int tMode) {
        try {
            // getInstance can throw AMapException, which ends the call. Removing this listener
            // before adding it keeps repeated calls from registering it twice.
            this.aMapNavi = AMapNavi.getInstance(this.context);
            this.aMapNavi.removeAMapNaviListener(this);
            this.aMapNavi.addAMapNaviListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        this.trafficMode = tMode;
        // The travel view is turned off only for mode 1, driving.
        this.aMapNavi.setIsNaviTravelView(this.trafficMode != 1);
        if (this.currentLatLng != null) {
            this.startPoint = MapServicesUtil.convertoNaviLatLng(this.currentLatLng);
            this.endPoint = MapServicesUtil.convertoNaviLatLng(new LatLng(para.getDouble("latitude"),para.getDouble("longitude")));
            // Any tMode other than 0, 1 or 2 plans no route, and no event follows.
            switch (tMode) {
                case 0:
                    this.aMapNavi.calculateWalkRoute(this.startPoint, this.endPoint);
                    break;
                case 1:

                    List<NaviLatLng> sList = new ArrayList<>();
                    sList.add(this.startPoint);
                    List<NaviLatLng> eList = new ArrayList<>();
                    eList.add(this.endPoint);
                    ArrayList<NaviLatLng> nList = new ArrayList<>();
                    try {
                        // Uses a single start and end, no waypoints, and the default strategy.
                        this.aMapNavi.calculateDriveRoute(sList, eList, nList, PathPlanningStrategy.DRIVING_DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    this.aMapNavi.calculateRideRoute(this.startPoint, this.endPoint);
                    break;
            }
        }
    }
    /**
     * Does nothing when no route has been drawn; otherwise it clears the field so a later route
     * starts fresh.
     */
    public void removeCalculatedRoute(){
        if (this.routeOverLay != null) {
            this.routeOverLay.removeFromMap();
            this.routeOverLay = null;
        }
    }
    /**
     * Leaves startPoint unchanged, so it keeps the value from the last calculateRoute.
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Context that is
     * not an Activity.
     */
    public void startNavi(ReadableMap para,int tMode){
        this.trafficMode = tMode;
        this.endPoint = MapServicesUtil.convertoNaviLatLng(new LatLng(para.getDouble("latitude"),para.getDouble("longitude")));
        this.context.startActivity(new Intent(this.context, NaviActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    /**
     * This callback and the AMapNaviListener callbacks below it have empty bodies, except
     * onCalculateRouteSuccess(int[]).
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    /**
     * Any earlier route overlay is removed first, so only one route is ever shown. The
     * routeFoundEvent payload holds the path's total time and total length, as reported by
     * getAllTime and getAllLength.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        if(this.routeOverLay != null) {
            this.routeOverLay.removeFromMap();
        }

        this.routeOverLay = new RouteOverLay(this.aMap, this.aMapNavi.getNaviPath(), this.context);
        this.routeOverLay.addToMap();
        WritableMap map = Arguments.createMap();
        map.putInt("time",this.aMapNavi.getNaviPath().getAllTime());
        map.putInt("length",this.aMapNavi.getNaviPath().getAllLength());
        Tools.sendEvent((ReactContext) this.context,"routeFoundEvent",map);
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    /**
     * This result-object form of the callback is empty; drawing depends on the int[] form above.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }
    /**
     * Reads icon/<fileName> from the app assets and returns null if the file cannot be opened.
     */
    private Bitmap getImageFromAssets(String fileName){
        AssetManager assetManager = this.context.getResources().getAssets();
        InputStream inputStream;
        Bitmap image = null;
        try {
            inputStream = assetManager.open( "icon/" + fileName);
            image = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
    /**
     * Loads through Tools.getImageFromAssets and scales to exactly width by height. Filtering is
     * off, so a small source icon stretched to 200x200 keeps hard pixel edges.
     */
    public Bitmap resizeMapIcons(String iconName,int width, int height){
        Bitmap imageBitmap = Tools.getImageFromAssets(this.context, iconName);
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

    /**
     * Errors are ignored, so currentLatLng keeps its last value.
     */
    @Override
    public void onNativeLocationError(int i, String s) {

    }

    @Override
    public void onNativeLocationChanged(NativeLocation currentNativeLocation) {
        // Applies the same arrival rule as onLocationChanged, but with no error-code check before
        // using the position.
        this.currentLatLng = new LatLng(currentNativeLocation.getLatitude(), currentNativeLocation.getLongitude());
        for (int i = 0; i < this.markerList.size(); i++) {
            LatLng latLng = this.markerList.get(i).getPosition();
            if (CoordinateConverter.calculateLineDistance(new DPoint(latLng.latitude, latLng.longitude), new DPoint(currentNativeLocation.getLatitude(), currentNativeLocation.getLongitude())) <= Integer.parseInt(this.markerList.get(i).getTitle())){
                Tools.sendEvent((ReactContext) this.context,"onArriveTargetSite", i);
            }
        }
    }
}
