// Stand-in for React Native's host (react-android is not served): the activity that starts the React context
// and hands its lifecycle and results to the modules.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;

public abstract class ReactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds a new context each time the activity is created; React Native keeps one context
        // across activity recreations.
        getReactNativeHost().getReactInstanceManager().createReactContext(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        context().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        context().onHostPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context().onHostDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        context().onActivityResult(this, requestCode, resultCode, data);
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    protected String getMainComponentName() {
        return null;
    }

    private ReactContext context() {
        return getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }
}
