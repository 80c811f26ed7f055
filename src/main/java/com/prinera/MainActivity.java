/*
 * Hosts the React Native app and shows a splash screen that a delayed task hides three seconds
 * after creation. When the launch intent carries a server extra, it sends server, username and
 * password to JavaScript as an onWePatrolInvoked event one second later. When the activity is
 * destroyed, it stops LocationService.
 */
package com.prinera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cboy.rn.splashscreen.SplashScreen;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.masteratul.exceptionhandler.ReactNativeExceptionHandlerModule;
import com.prinera.crash.CrashActivity;
import com.prinera.map.LocationService;
import com.prinera.map.tool.Tools;

public class MainActivity extends ReactActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash is shown before super.onCreate so it covers the React view while that view
        // loads.
        SplashScreen.show(this);
        super.onCreate(savedInstanceState);
        // Unhandled JavaScript errors caught by the exception handler module open CrashActivity
        // instead of that module's default screen.
        ReactNativeExceptionHandlerModule.replaceErrorScreenActivityClass(CrashActivity.class);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashScreen.hide(MainActivity.this);
            }
        }, 3000);
        Bundle bundle = getIntent().getExtras();
        Log.d("RRR", "11111");
        if (bundle != null) {
            final String server = bundle.getString("server");
            // Without a server extra nothing is sent to JavaScript; username and password may
            // still be null and are passed on as they are.
            if (server == null) {
                return;
            }
            String username = bundle.getString("username");
            String password = bundle.getString("password");
            Log.d("RRR", server + "," + username);
            Log.d("RRR", bundle.keySet().toString());

            final WritableMap map = Arguments.createMap();
            map.putString("server", server);
            map.putString("username", username);
            map.putString("password", password);
            // The one-second delay gives the React context time to be created;
            // getCurrentReactContext returns null until then, and sendEvent receives whatever
            // value it has when the task runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Tools.sendEvent(getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), "onWePatrolInvoked", map);
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LocationService is stopped along with the activity, so location work does not go on
        // after the UI is gone.
        stopService(new Intent(this, LocationService.class));
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "prineRa";
    }

}
