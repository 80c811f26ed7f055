/*
 * Builds the React Native host with the app's native packages and, at process start, records
 * AMap's privacy consent before any location client is created.
 */
package com.prinera;

import android.app.Application;

import com.amap.api.location.AMapLocationClient;
import com.cboy.rn.splashscreen.SplashScreenReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.masteratul.exceptionhandler.ReactNativeExceptionHandlerPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, no development server or dev menu is used, only the
            // bundled JavaScript.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MainPackage supplies the app's own modules and the other two add the native
            // exception handler and the splash screen; module names must stay unique across all
            // three.
            return Arrays.<ReactPackage>asList(
                    new MainPackage(),
                    new ReactNativeExceptionHandlerPackage(),
                    new SplashScreenReactPackage()
            );
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // AMap's location SDK, like its map in AMapView, starts only once its privacy terms are
        // recorded as shown and agreed.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
