// Stand-in for React Native's UI manager (react-android is not served): the core module that runs UI blocks on the UI thread.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final NativeViewHierarchyManager mNativeViewHierarchyManager = new NativeViewHierarchyManager();

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public void addUIBlock(final UIBlock block) {
        new Handler(Looper.getMainLooper()).post(() -> block.execute(mNativeViewHierarchyManager));
    }
}
