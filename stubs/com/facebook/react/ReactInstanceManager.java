// Stand-in for React Native's host (react-android is not served): creates the React context from the packages.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /**
     * Builds on the calling thread; React Native builds its context on a background thread.
     */
    void createReactContext(Activity activity) {
        mCurrentReactContext = new ReactApplicationContext(mApplication);
        mCurrentReactContext.initialize(mPackages, activity);
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }
}
