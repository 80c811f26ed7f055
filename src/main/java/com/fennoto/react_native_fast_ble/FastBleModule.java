/*
 * Exposes Bluetooth Low Energy control to React Native JavaScript as FastBleManager, wrapping the
 * FastBle BleManager singleton. start must run first: it initialises the manager with the
 * Application and keeps it in a field that scan uses and stopScan clears. scan resolves when
 * scanning begins and reports each device as a BleManagerDiscoverPeripheral event via sendEvent.
 * After stopScan, start is needed again before scanning.
 */
package com.fennoto.react_native_fast_ble;

import android.app.Application;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.List;

public class FastBleModule extends ReactContextBaseJavaModule {
    /**
     * Application given by whoever creates the module; start passes it to BleManager init.
     */
    Application app=null;
    /**
     * Set by start and cleared by stopScan; null until start runs.
     */
    BleManager bleManager=null;
    public FastBleModule(ReactApplicationContext reactContext, Application app) {
        super(reactContext);
        this.app=app;
    }

    @Override
    public String getName() {
        return "FastBleManager";
    }
    @ReactMethod
    public void doSth(){

    }
    @ReactMethod
    public void start(ReadableMap options, Promise promise){
        try {
            // init runs on every call to start, and the singleton is then kept in the field.
            BleManager.getInstance().init(app);
            bleManager=BleManager.getInstance();
            if(bleManager.isSupportBle()){
                if(!bleManager.isBlueEnable()){
                    bleManager.enableBluetooth();
                    // enableBluetooth does not wait for the adapter, so the check is repeated
                    // after a fixed 3500 ms delay on a Handler for the current thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If stopScan cleared the manager before the delay ends, Bluetooth
                            // counts as not started.
                            if(bleManager!=null && bleManager.isBlueEnable()){
                                promise.resolve(null);
                            }else{
                                promise.reject("-1","Ble not started");
                            }
                        }
                    },3500);
                }else{
                    promise.resolve(null);
                }
            }else{
                promise.reject("-1","Ble Adapter not found");
            }

        }catch (Exception e){
            promise.reject("-1",e.getLocalizedMessage());
        }
    }
    @ReactMethod
    public void scan(ReadableArray services,int seconds,boolean allowDuplicates,final Promise promise){
        try {
            // The library takes the timeout in milliseconds, so seconds = 10 becomes 10000.
            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setScanTimeOut(seconds*1000)              // 扫描超时时间
                    .build();
            // If start has not run, bleManager is null here; the exception is caught below and
            // rejects the promise.
            bleManager.initScanRule(scanRuleConfig);
            bleManager.scan(new BleScanCallback() {
                int num=0;
                @Override
                public void onScanStarted(boolean success) {
                    // Resolves when scanning begins, and rejects when it could not; devices arrive
                    // later as events.
                    if(success){
                        promise.resolve(null);
                    }else{
                        promise.reject("-1","Scan not started");
                    }
                }

                @Override
                public void onScanning(BleDevice result) {
                    // Each device becomes a map holding its MAC address as id, its name and its
                    // signal strength as rssi.
                    WritableMap scannedDevice = Arguments.createMap();
                    scannedDevice.putString("id",result.getMac());
                    scannedDevice.putString("name",result.getName());
                    scannedDevice.putInt("rssi",result.getRssi());
                    sendEvent("BleManagerDiscoverPeripheral",scannedDevice);
                }

                @Override
                public void onScanFinished(List<BleDevice> results) {

                }
            });
        }catch (Exception e){
            promise.reject("-1",e.getLocalizedMessage());
        }

    }
    @ReactMethod
    public void stopScan(final Promise promise){
        try {
            // When the manager is null or Bluetooth is off, nothing is cancelled and the promise
            // still resolves.
            if(bleManager!=null && bleManager.isBlueEnable()){
                bleManager.cancelScan();
                bleManager.destroy();
                bleManager=null;
            }
            promise.resolve(null);
        }catch (Exception e){
            return;
        }
    }
    /**
     * Emits through RCTNativeAppEventEmitter from the React application context; params may be
     * null.
     */
    public void sendEvent(String eventName, @Nullable WritableMap params) {
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class)
                .emit(eventName, params);
    }
}
