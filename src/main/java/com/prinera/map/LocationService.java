/*
 * Runs continuous AMap location in the background and sends each accepted fix to JS as an
 * "onLocationUpdated" event through the static reactContext. Every start intent, whether from
 * startService or the repeating alarm, restarts location with the intent's interval in seconds. A
 * fix is sent only when it has no error and lies more than 2 metres from the last fix sent.
 * Returning START_STICKY asks the system to recreate the service if it is killed.
 */
package com.prinera.map;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.prinera.map.tool.Tools;

public class LocationService extends Service {


    private AMapLocationClient mLocationClient;
    private  AMapLocationClientOption mLocationOption;

    /**
     * Set by GPSModule.startLocating and cast to ReactContext when an event is sent.
     */
    public static Context reactContext;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updates before the client is destroyed.
        stopLocation();
        if (mLocationClient != null) mLocationClient.onDestroy();
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // After a sticky restart the intent may be null, and then location is not started.
        if (intent != null) {
            // Defaults to 10 seconds when the extra is missing.
            int interval = intent.getIntExtra("interval",10);
            startLocation(interval);
        }

        return START_STICKY;
    }

    void startLocation(int interval) {
        // Stopping first also clears lastPosition, so after each restart, such as each alarm, the
        // next good fix is sent whatever its distance.
        stopLocation();

        // The client is created once and reused across restarts; if creation fails, location is
        // not started.
        if (mLocationClient == null) {
            try{
                mLocationClient = new AMapLocationClient(this.getApplicationContext());
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
        }
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setOnceLocation(false);
        mLocationOption.setLocationCacheEnable(false);
        // Seconds to milliseconds: the default 10 becomes 10000.
        mLocationOption.setInterval(interval * 1000);
        mLocationOption.setNeedAddress(false);
        mLocationOption.setMockEnable(false);

        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(locationListener);
        mLocationClient.startLocation();
    }

    void stopLocation() {
        if(mLocationClient != null){
            mLocationClient.stopLocation();
        }
        lastPosition = null;
    }

    DPoint lastPosition = null;

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            emitLocation(amapLocation);
        }
        private void emitLocation(AMapLocation amapLocation) {
            DPoint point = new DPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
            // Example: a fix 1.5 m from the last sent point is dropped and lastPosition stays put,
            // so slow drift is measured against the last sent point until it passes 2 m.
            if (amapLocation.getErrorCode() == 0
                && (lastPosition == null || CoordinateConverter.calculateLineDistance(lastPosition, point) > 2)) {
                lastPosition = point;

                WritableMap localMap = Arguments.createMap();
                localMap.putDouble("latitude", amapLocation.getLatitude());
                localMap.putDouble("longitude", amapLocation.getLongitude());
                localMap.putDouble("speed",amapLocation.getSpeed());
                localMap.putDouble("accuracy",amapLocation.getAccuracy());
                // These values are sent as doubles, so integer codes reach JS as numbers such as
                // 1.0.
                localMap.putDouble("locationType",amapLocation.getLocationType());
                localMap.putDouble("gpsAccuracyStatus",amapLocation.getGpsAccuracyStatus());
                localMap.putDouble("bearing",amapLocation.getBearing());
                localMap.putDouble("satellites",amapLocation.getSatellites());
                Tools.sendEvent((ReactContext) reactContext, "onLocationUpdated", localMap);
            }
        }
    };

}
