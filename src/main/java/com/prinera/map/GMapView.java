/*
 * Hosts a Google map inside a React Native screen and sends location fixes from a
 * NativeLocationClient to one of three consumers. In one-shot mode a fix goes to a JS callback, in
 * line-collecting mode each new distinct point becomes a marker joined to the previous one by a
 * polyline, and in patrol mode the patrol overlay replaces this view's listener. The mode flags
 * are shared between the start methods and the listeners, and each start method sets them and
 * re-registers a listener before starting the client. Map clicks are sent to JS as "onMapClicked"
 * events, and host lifecycle calls are forwarded to the underlying MapView.
 */
package com.prinera.map;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prinera.map.overlay.GCollectOverlay;
import com.prinera.map.overlay.GPatrolOverlay;
import com.prinera.map.tool.Tools;
import com.prinera.nativelocation.LocationOptions;
import com.prinera.nativelocation.NativeLocation;
import com.prinera.nativelocation.NativeLocationClient;
import com.prinera.nativelocation.NativeLocationListener;

/**
 * Acts as its own map-ready callback, host lifecycle listener and map click listener, so one
 * object owns the map, the location client and the overlays.
 */
public class GMapView extends MapView implements OnMapReadyCallback, LifecycleEventListener, 
        GoogleMap.OnMapClickListener {
    public GMapView(Context context) {
        super(context);
        ctx = context;
        // A MapView only draws once its lifecycle calls are forwarded. No fragment drives this
        // view, so it is created and resumed here, before getMapAsync, and then follows the host.
        super.onCreate(null);
        super.onResume();
        ((ReactContext) ctx).addLifecycleEventListener(this);
        // The location client does not need the map, so it is ready before the map is.
        initLocationParam();
        super.getMapAsync(this);
    }
    /**
     * Must be a ReactContext, because the constructor and onMapClick cast it to one.
     */
    Context ctx ;
    // MAP
    GoogleMap map;
    //GROUP OVERLAY
    GCollectOverlay collectOverlay;
    /**
     * Created only by addPatrolMarkers, so startPatrol and the patrol module's overlay calls need
     * that to have run first.
     */
    GPatrolOverlay patrolOverlay;

    /**
     * Set by getCurrentLocation and invoked by both listeners while isOnceLocation is true.
     */
    Callback onceLoactionCallback = null;
    /**
     * Static, so every instance shares them; they stay 0.0 until the first fix and are then
     * overwritten by each fix the listeners accept.
     */
    static public Double curLat = 0.0,curLng=0.0;
    /**
     * Checked before the collecting flags, so in one-shot mode no fix is ever collected.
     */
    boolean isOnceLocation = false;
    boolean isInLineCollecting = false;

    /**
     * When true, fixes are still received and still update curLat and curLng, but nothing is
     * drawn.
     */
    boolean isPausingLineCollecting =false;

    /**
     * Last collected point, or null when the next point starts a fresh line with no polyline
     * before it.
     */
    LatLng lastPosistion = null;

    /**
     * Lets the camera jump to the user only on the first my-location fix; addPatrolMarkers also
     * sets it so the patrol view is not moved away.
     */
    boolean hasLocateUser = false;

    @Override
    public void onMapReady (GoogleMap googleMap){
        map = googleMap;
        // Turns on the my-location layer, which is what feeds the OnMyLocationChangeListener set
        // below.
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMyLocationChangeListener( new GoogleMap.OnMyLocationChangeListener() {
            public void onMyLocationChange(Location location) {
                if (!hasLocateUser){
                    hasLocateUser = true;
                    // Zoom 16 with tilt 0 and bearing 0, centred on the first fix.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 16, 0, 0));
                    googleMap.animateCamera(cameraUpdate);
                }
            }
        });
        map.setOnMapClickListener(this);  
    }

    //ONCE LOCATION AND IN LINE LOCATION
    private NativeLocationClient nativeLocationClient = null;
    private LocationOptions nativeLocationOptions = null;

    /**
     * Runs from the constructor, so the client exists even before the map is ready. The options
     * object is kept and later start calls change its interval and one-shot flag before handing it
     * back to the client.
     */
    public void initLocationParam() {
        nativeLocationClient = new NativeLocationClient(ctx);
        //设置监听
        nativeLocationClient.setNativeLocationListener(nativeLocationListener);
        nativeLocationOptions = new LocationOptions(2000,0,false,
                "","","",
                "",true,false);

    }
    
    /**
     * Same routing as nativeLocationListener, but it drops fixes with a nonzero error code or a
     * zero latitude or longitude and logs the code and info instead.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            if (amapLocation.getErrorCode() == 0 && amapLocation.getLongitude() != 0 && amapLocation.getLatitude() != 0) {
                if (isOnceLocation) {
                    WritableMap localMap = Arguments.createMap();
                    localMap.putDouble("lat", amapLocation.getLatitude());
                    localMap.putDouble("lng", amapLocation.getLongitude());

                    onceLoactionCallback.invoke(localMap);
                } else if (isInLineCollecting && ! isPausingLineCollecting) {
                    //  addLineMarker CollectOverlay
                    LatLng point = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

                    // LatLng.equals compares coordinates, so a repeated identical fix adds
                    // nothing; equals(null) is false, so the first point passes.
                    if (!point.equals(lastPosistion)) {
                        addCollectedMarker(point);
                        // The first point after a start or stop has no predecessor and gets only a
                        // marker.
                        if(lastPosistion != null)
                            collectOverlay.addPolyLine(lastPosistion,point);
                        lastPosistion = point;
                    }
                }
                curLat = amapLocation.getLatitude();
                curLng = amapLocation.getLongitude();
            } else {
                //定位失败的处理
                Log.e("AmapError", "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());
            }
        }
    };

    /**
     * This listener does no error filtering of its own, because failures arrive through
     * onNativeLocationError.
     */
    public NativeLocationListener nativeLocationListener = new NativeLocationListener() {
        @Override
        public void onNativeLocationChanged(NativeLocation nativeLocation) {
            if (isOnceLocation) {
                WritableMap localMap = Arguments.createMap();
                localMap.putDouble("lat", nativeLocation.getLatitude());
                localMap.putDouble("lng", nativeLocation.getLongitude());

                onceLoactionCallback.invoke(localMap);
            } else if (isInLineCollecting && ! isPausingLineCollecting) {
                //  addLineMarker CollectOverlay
                LatLng point = new LatLng(nativeLocation.getLatitude(), nativeLocation.getLongitude());

                // Example: fixes A, A, B give a marker at A, nothing for the second A, then a
                // marker at B and a line from A to B.
                if (!point.equals(lastPosistion)) {
                    addCollectedMarker(point);
                    if(lastPosistion != null)
                        collectOverlay.addPolyLine(lastPosistion,point);
                    lastPosistion = point;
                }
            }
            curLat = nativeLocation.getLatitude();
            curLng = nativeLocation.getLongitude();
        }

        //定位失败调用
        @Override
        public void onNativeLocationError(int errorCode, String errorInfo) {
            if (isOnceLocation) {
                // Failure passes three arguments starting with false, while success passes one
                // map, so JS tells them apart by the first argument.
                onceLoactionCallback.invoke(false, errorCode, errorInfo);
            }
        }

    };


    //AddCollectedSite
    public void addCollectedMarker(LatLng point) {
        // Created on the first collected point and then reused, so every marker lands in the same
        // overlay.
        if (collectOverlay == null)
            collectOverlay = new GCollectOverlay(ctx, map);
        collectOverlay.addMarker(point);
        // Moves the camera to each new point, so the view follows the collected line.
        map.animateCamera(CameraUpdateFactory.newLatLng(point));
    }

    /**
     * Expects collectOverlay to exist, which happens after at least one marker has been collected.
     */
    public void removeCollectedMarker(LatLng point) {
        collectOverlay.removeMarker(new MarkerOptions().position(point));
    }

    /**
     * Switching to one-shot mode also re-registers nativeLocationListener, which takes fixes back
     * from a patrol overlay.
     */
    public void getCurrentLocation(Callback successCallback) {
        isOnceLocation = true;
        isInLineCollecting = false;
        nativeLocationOptions.setInterval(2000);
        nativeLocationOptions.setOnceLocation(true);
        nativeLocationClient.setNativeLocationOptions(nativeLocationOptions);
        // Stored before the client starts, so the first fix finds the callback.
        onceLoactionCallback = successCallback;
        nativeLocationClient.setNativeLocationListener(nativeLocationListener);
        nativeLocationClient.startLocaiton();
    }

    /**
     * The interval goes straight into the options, in whatever unit LocationOptions uses.
     */
    public void startCollectingInLine(int interval) {
        isOnceLocation = false;
        isInLineCollecting = true;
        nativeLocationOptions.setOnceLocation(false);
        nativeLocationOptions.setInterval(interval);
        nativeLocationClient.setNativeLocationOptions(nativeLocationOptions);
        nativeLocationClient.setNativeLocationListener(nativeLocationListener);
        nativeLocationClient.startLocaiton();
    }

    public void pauseOrResumeCollectingInLine(boolean isPause) {
        // lastPosistion is kept while paused, so the first point after resuming is joined to the
        // last point from before the pause.
        isPausingLineCollecting = isPause;
    }

    /**
     * collectOverlay is not cleared here, so a later collection adds to the same overlay and the
     * same list of sites. Clearing lastPosistion keeps the next collection from joining onto this
     * one.
     */
    public void stopCollectingInLine(Callback callback) {
        isInLineCollecting = false;
        isPausingLineCollecting = false;
        lastPosistion = null;
        nativeLocationClient.stopLocation();
        //将collectOverlay 的jsonarray传出去
        if (collectOverlay != null)
           callback.invoke(collectOverlay.getAllCollectedSite());
        else
           callback.invoke(Arguments.createArray());
    }

    // DO PATROL
    public void addPatrolMarkers(ReadableArray locations, Callback successCallback) {
        try {
            // Each call builds a new overlay and drops the reference to any earlier one.
            patrolOverlay = new GPatrolOverlay(ctx, map, locations);
            patrolOverlay.addSiteMarkers();
            hasLocateUser = true;
            successCallback.invoke();
        } catch (Exception ex) {
            // The module's failure answer.
            successCallback.invoke(true);
        }
    }

    /**
     * Leaves the interval as the last start call set it, and keeps whatever mode flags were
     * already set.
     */
    public void startPatrol(int errorRange) {
        nativeLocationOptions.setOnceLocation(false);
        nativeLocationClient.setNativeLocationOptions(nativeLocationOptions);
        nativeLocationClient.startLocaiton();
        patrolOverlay.setErrorRange(errorRange);
        // From here on, fixes go to the patrol overlay until getCurrentLocation or
        // startCollectingInLine takes them back. The client starts before this swap.
        nativeLocationClient.setNativeLocationListener(patrolOverlay);
    }

    public void stopPatrol() {
        // The patrol overlay stays the registered listener until another start method replaces it.
        nativeLocationClient.stopLocation();
    }

    @Override
    public void onHostResume() {
        onResume();
    }

    @Override
    public void onHostPause() {
        onPause();
    }

    @Override
    public void onHostDestroy() {
        // Stopping the client here prevents fixes from arriving after the map has been destroyed.
        onDestroy();
        nativeLocationClient.stopLocation();
    }

    @Override
    public void onMapClick(LatLng point) {
        // Uses the same "lat" and "lng" keys as the one-shot location result.
        WritableMap localMap = Arguments.createMap();
        localMap.putDouble("lat",point.latitude);
        localMap.putDouble("lng",point.longitude);
        Tools.sendEvent((ReactContext)ctx,"onMapClicked",localMap);
    }

}
