/*
 * Registers the app's native modules and map view managers with React Native. Every module
 * receives the same React context. JavaScript reaches each module by the name its getName returns,
 * so two modules that return the same name would clash.
 */
package com.prinera;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fennoto.facerecognition.FaceRecognitionModule;
import com.fennoto.react_native_fast_ble.FastBleModule;
import com.prinera.exit.ExitModule;
import com.prinera.file.FileModule;
import com.prinera.map.ACollectModule;
import com.prinera.map.AMapManager;
import com.prinera.map.APatrolModule;
import com.prinera.map.GCollectModule;
import com.prinera.map.GMapManager;
import com.prinera.map.GPSModule;
import com.prinera.map.GPatrolModule;
import com.prinera.nativelocation.NativeLocationModule;
import com.prinera.step.StepModule;
import com.prinera.time.TimeModule;
import com.prinera.tts.TTSModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new APatrolModule(reactContext));
        modules.add(new ACollectModule(reactContext));
        modules.add(new TTSModule(reactContext));
        modules.add(new GPSModule(reactContext));
        modules.add(new GCollectModule(reactContext));
        modules.add(new GPatrolModule(reactContext));
        modules.add(new StepModule(reactContext));
        modules.add(new TimeModule(reactContext));
        modules.add(new FileModule(reactContext));
        modules.add(new ExitModule(reactContext));
        modules.add(new NativeLocationModule(reactContext));
        // FastBleModule also needs the Application, which it gets by casting the context's
        // application context.
        modules.add(new FastBleModule(reactContext, (Application) reactContext.getApplicationContext()));
        modules.add(new FaceRecognitionModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Both map view managers are exposed as native UI components; AMapManager registers under
        // the name AMapView.
        return Arrays.<ViewManager>asList(
                new AMapManager(), new GMapManager()
        );
    }

}
