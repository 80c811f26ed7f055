/*
 * Lets JavaScript, as "TimeController", register and unregister a single TimeChangeReceiver for
 * ACTION_TIME_CHANGED broadcasts. A null receiver field means nothing is registered, so a repeated
 * register call is ignored and unregistering without a prior register does nothing.
 */
package com.prinera.time;

import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class TimeModule extends ReactContextBaseJavaModule {
    ReactContext reactContext;
    TimeChangeReceiver timeChangeReceiver = null;
    IntentFilter intentFilter;

    public TimeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void registerTimeChangeReceiver() {
        if (null == timeChangeReceiver) {
            // Each registration creates a fresh receiver, so clock drift is measured from the time
            // of registration.
            timeChangeReceiver = new TimeChangeReceiver(reactContext);
            intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            reactContext.registerReceiver(timeChangeReceiver, intentFilter);
        }
    }

    @ReactMethod
    public void unregisterTimeChangeReceiver() {
        if (null != timeChangeReceiver) {
            reactContext.unregisterReceiver(timeChangeReceiver);
            // Clearing the field lets the next register call start over. The null check avoids
            // unregistering the same receiver twice, which Android rejects with
            // IllegalArgumentException.
            timeChangeReceiver = null;
        }
    }

    @Override
    public String getName() {
        return "TimeController";
    }
}
