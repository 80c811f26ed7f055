/*
 * Smoke test of a full launch with another app's extras. The splash dialog shows at once and is
 * gone 3000 ms later. The test then prints each native module, view manager and JavaScript call,
 * checks the module names for duplicates, and checks that the expected modules are present.
 */
package com.prinera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the app under Robolectric as Android does, with the extras of a launch from
 * another app, and prints the registered native modules, view managers and the events that
 * JavaScript receives.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        startApp(launchExtras());
        // The splash screen dialog is up as soon as the activity has been set up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        List<String> names = new ArrayList<>();
        for (NativeModule module : reactContext().getNativeModules()) {
            names.add(module.getName());
            System.out.println("native module: " + module.getName());
        }
        for (ViewManager viewManager : reactContext().getViewManagers()) {
            System.out.println("view manager: " + viewManager.getName());
        }
        // Each recorded call is [event name, payload].
        for (Object[] call : reactContext().getJSCalls()) {
            System.out.println("JavaScript received: " + call[0] + " " + call[1]);
        }
        // Equal counts mean that no two modules share a name.
        assertEquals(names.size(), names.stream().distinct().count());
        // containsAll allows further modules beyond this list.
        assertTrue(names.containsAll(List.of("APatrolController", "ACollectController", "CNTTS", "GPSController",
                "GCollectController", "GPatrolController", "StepController", "TimeController", "FileController",
                "ExitController", "NativeLocation", "FastBleManager", "FaceRecognition",
                "ReactNativeExceptionHandler", "SplashScreen")));
    }
}
