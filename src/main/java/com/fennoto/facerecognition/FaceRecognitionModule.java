/*
 * Bridges Baidu's face SDK to JavaScript. init licenses the SDK and settles its promise from the
 * SDK's callback. startLiveness opens the liveness screen for a result and keeps its promise in
 * livenessPromise. The constructor registers the module for activity results, so onActivityResult
 * receives the screen's result and turns the static base64ImageMap into the map that JavaScript
 * gets.
 */
package com.fennoto.facerecognition;

import android.app.Activity;
import android.content.Intent;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposed to JS as "FaceRecognition". FaceLivenessExpActivity hands its images over in
 * base64ImageMap and ends with result 1, or with 0 on a time-out.
 */
public class FaceRecognitionModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Filled in by the liveness screen before it finishes, and read only when the result code is
     * 1, so a time-out never touches it.
     */
    public static HashMap<String, String> base64ImageMap;
    private static final int LIVENESS_REQUEST = 1;
    /**
     * Only the latest startLiveness promise is kept, and it is cleared after settling, so a later
     * result with the same request code is ignored.
     */
    private Promise livenessPromise;

    public FaceRecognitionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "FaceRecognition";
    }

    @ReactMethod
    public void init(final Promise promise) {
        FaceSDKManager.getInstance().initialize(getReactApplicationContext(), Config.licenseID, Config.licenseFileName, new IInitCallback() {
            @Override
            public void initSuccess() {
                promise.resolve(null);
            }

            @Override
            public void initFailure(int errCode, String errMsg) {
                // The SDK's numeric error code becomes the rejection code as text, e.g. 5 gives
                // "5".
                promise.reject(String.valueOf(errCode), errMsg);
            }
        });
    }

    @ReactMethod
    public void startLiveness(Promise promise) {
        livenessPromise = promise;
        Activity activity = getCurrentActivity();
        activity.startActivityForResult(new Intent(activity, FaceLivenessExpActivity.class), LIVENESS_REQUEST);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LIVENESS_REQUEST || livenessPromise == null) {
            return;
        }
        // Any other code, including 0 when the screen closes without setting a result, rejects
        // with code "0" and message "timeout".
        if (resultCode == 1) {
            WritableMap images = Arguments.createMap();
            for (Map.Entry<String, String> image : base64ImageMap.entrySet()) {
                images.putString(image.getKey(), image.getValue());
            }
            livenessPromise.resolve(images);
        } else {
            livenessPromise.reject("0", "timeout");
        }
        livenessPromise = null;
    }
}
