// Stand-in for React Native's bridge (react-android is not served): the application-wide React context, which creates every
// package's native modules and view managers. JavaScript finds a module by its name, so a name may be used once.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public void initialize(List<ReactPackage> packages, Activity activity) {
        mCurrentActivity = activity;
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UIManagerModule(this));
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(this));
            mViewManagers.addAll(reactPackage.createViewManagers(this));
        }
        List<String> names = new ArrayList<>();
        for (NativeModule module : modules) {
            if (names.contains(module.getName())) {
                throw new IllegalStateException("Native module " + module.getName() + " is registered twice");
            }
            names.add(module.getName());
            mNativeModules.put(module.getClass(), module);
        }
    }
}
