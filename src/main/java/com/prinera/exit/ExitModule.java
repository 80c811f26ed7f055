/*
 * Lets JavaScript end the app by finishing the current activity, if there is one, and then killing
 * the app's own process.
 */
package com.prinera.exit;

import android.app.Activity;
import android.os.Process;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Exposed to JS as "ExitController".
 */
public class ExitModule extends ReactContextBaseJavaModule {

    public ExitModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ExitController";
    }

    @ReactMethod
    public void exitApp() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
        // This runs even with no current activity, so the process ends either way; finishing first
        // marks the activity as finishing.
        Process.killProcess(Process.myPid());
    }
}
