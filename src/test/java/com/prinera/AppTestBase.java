/*
 * Test base for the app's tests. startApp launches MainActivity under Robolectric and keeps it in
 * activity and controller. The static helpers reach the running React context through
 * MainApplication's host to fetch modules and recorded JavaScript calls. map, array and promise
 * build the arguments a JavaScript call would pass, and idle and await advance the main looper so
 * that posted work runs.
 */
package com.prinera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does (the manifest's MainApplication, then MainActivity) and plays the
 * JavaScript side: it calls the registered modules and reads the events they send.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set by each startApp call; tests use it to read results and started activities.
     */
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    protected MainActivity startApp(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // With null extras the launch is plain, with no extras at all.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup runs the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** The extras of a launch from another app. */
    protected static Bundle launchExtras() {
        Bundle extras = new Bundle();
        extras.putString("server", "https://patrol.example");
        extras.putString("username", "inspector");
        extras.putString("password", "secret");
        return extras;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantLocation() {
        // Granting both permissions lets modules that check for location access go ahead.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected static ReactContext reactContext() {
        // Goes through MainApplication's React host, so this is the context the app itself runs.
        return ((ReactApplication) app()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    protected static <T extends NativeModule> T module(Class<T> moduleClass) {
        return reactContext().getNativeModule(moduleClass);
    }

    /** The payloads of the events named eventName that JavaScript received. */
    protected static List<Object> events(String eventName) {
        List<Object> payloads = new ArrayList<>();
        // Each recorded call is [event name, payload], and the payloads keep the order they
        // arrived in.
        for (Object[] call : reactContext().getJSCalls()) {
            if (call[0].equals(eventName)) {
                payloads.add(call[1]);
            }
        }
        return payloads;
    }

    protected static WritableMap map(Object... keysAndValues) {
        WritableMap map = Arguments.createMap();
        // Arguments come in key, value pairs; an odd count fails at keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            String key = (String) keysAndValues[i];
            if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else {
                // Other numbers become doubles, e.g. 5L is put as 5.0; a null value fails here
                // with a NullPointerException.
                map.putDouble(key, ((Number) value).doubleValue());
            }
        }
        return map;
    }

    protected static WritableArray array(WritableMap... maps) {
        WritableArray array = Arguments.createArray();
        for (WritableMap map : maps) {
            array.pushMap(map);
        }
        return array;
    }

    /** A JavaScript promise: result[0] holds the resolved value, result[1] the rejection. */
    protected static PromiseImpl promise(Object[] result) {
        // Each settlement writes its first argument, overwriting any earlier value in that slot.
        return new PromiseImpl(args -> result[0] = args[0], args -> result[1] = args[0]);
    }

    protected static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks due by then; idle(0) runs
        // only what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds; work posted from other threads gets time to arrive. */
    protected static void await(BooleanSupplier condition) {
        // Waits at most 200 rounds of a 5 ms sleep, about one second; if the condition still fails
        // it returns quietly, so the caller must assert the condition itself.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked exception.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
