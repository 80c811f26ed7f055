// Stand-in for React Native's bridge (react-android is not served): the modules' Android context. It keeps the native modules,
// view managers and current activity, hands lifecycle events and activity results on, and its JavaScript side
// records every call it receives (the event name and payload) for the start and the tests to read.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final ReactContext mOwner;
    final Map<Class<?>, NativeModule> mNativeModules = new LinkedHashMap<>();
    final List<ViewManager> mViewManagers = new ArrayList<>();
    private final List<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<Object[]> mJSCalls = new CopyOnWriteArrayList<>();
    Activity mCurrentActivity;

    public ReactContext(Context base) {
        this(base, null);
    }

    protected ReactContext(Context base, ReactContext owner) {
        super(base);
        mOwner = owner == null ? this : owner;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    // Records the call's arguments instead of sending them to JavaScript; React
                    // Native's context hands the call to the running JavaScript code.
                    mOwner.mJSCalls.add(args);
                    return null;
                }));
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        return moduleInterface.cast(mOwner.mNativeModules.get(moduleInterface));
    }

    public Collection<NativeModule> getNativeModules() {
        return mOwner.mNativeModules.values();
    }

    public List<ViewManager> getViewManagers() {
        return mOwner.mViewManagers;
    }

    public List<Object[]> getJSCalls() {
        return mOwner.mJSCalls;
    }

    public Activity getCurrentActivity() {
        return mOwner.mCurrentActivity;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // Only adds the listener; React Native's context also calls onHostResume right away when
        // the host is already resumed.
        mOwner.mLifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mOwner.mLifecycleEventListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mOwner.mActivityEventListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
        mCurrentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
