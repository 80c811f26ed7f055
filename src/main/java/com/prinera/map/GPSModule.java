/*
 * Exposes to JS, as "GPSController", a one-shot high-accuracy AMap fix returned through a promise,
 * plus continuous tracking carried out by LocationService. locatePosition replaces any earlier
 * one-shot client and promise before starting a new request. startLocating starts LocationService
 * and AliveService and sets a repeating alarm that re-sends the start intent every minute.
 * stopLocating stops both services and cancels that alarm.
 */
package com.prinera.map;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.prinera.AliveService;

public class GPSModule extends ReactContextBaseJavaModule {

    Context context ;
    public GPSModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }
    @Override
    public String getName() {
        return "GPSController";
    }
    //一次定位
    public AMapLocationClient onceLocationClient = null;
    public AMapLocationClientOption onceLocationOption = null;
    /**
     * Holds only the latest request's promise, so a second locatePosition before the first answers
     * replaces it.
     */
    Promise locatePromise;

    public AMapLocationListener onceLocationListener = new AMapLocationListener(){

        @Override
        public void onLocationChanged(AMapLocation amapLocation){
            // Resolves with "latitude" and "longitude" keys, which differ from the "lat" and "lng"
            // keys used by the map view.
            if (amapLocation.getErrorCode() == 0){
                WritableMap localMap = Arguments.createMap();
                localMap.putDouble("latitude", amapLocation.getLatitude());
                localMap.putDouble("longitude", amapLocation.getLongitude());
                locatePromise.resolve(localMap);
            }
            else {
                locatePromise.reject("error");
            }
        }
    };

    @ReactMethod
    public void locatePosition(Promise promise){
        // Destroys the previous client first, so only one one-shot request's client is kept.
        if (onceLocationClient != null) onceLocationClient.onDestroy();
        try{
            onceLocationClient = new AMapLocationClient(context);
        }catch (Exception e){
            e.printStackTrace();
            promise.reject("error");
            return;
        }
        onceLocationClient.setLocationListener(onceLocationListener);

        onceLocationOption = new AMapLocationClientOption();
        onceLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        onceLocationOption.setOnceLocation(true);
        onceLocationOption.setOnceLocationLatest(true);
        onceLocationClient.setLocationOption(onceLocationOption);

        onceLocationOption.setHttpTimeOut(20000);
        onceLocationOption.setNeedAddress(false);
        onceLocationOption.setMockEnable(false);

        // Stored before startLocation, so the listener has a promise when the fix arrives.
        locatePromise = promise;
        onceLocationClient.startLocation();
    }

    // 持续定位
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    @ReactMethod
    public void startLocating(int interval, Promise promise){
         // The interval is in seconds, because LocationService multiplies it by 1000 for the
         // client option.
         Intent intent =new Intent(context, LocationService.class);
         intent.putExtra("interval",interval);
         context.startService(intent);
         context.startService(new Intent(context, AliveService.class));
       // LocationService reads this static context to send its events to JS.
       LocationService.reactContext =  context;
        // Request code 0 with the same intent gives back the same PendingIntent on every call,
        // which is the one stopLocating cancels; its extras take this call's interval.
        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires first at the current time and then every 60000 ms. Each firing re-delivers the
        // intent to onStartCommand, which restarts location with the stored interval.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000*60, pendingIntent);
        promise.resolve(null);
    }
    @ReactMethod
    public void stopLocating(){
        context.stopService(new Intent(context, LocationService.class));
        context.stopService(new Intent(context, AliveService.class));
        // The alarm and intent are null when startLocating was never called on this module, so the
        // cancel is skipped then.
        if (alarmManager != null && pendingIntent != null) {
           alarmManager.cancel(pendingIntent);
        }
    }
}
