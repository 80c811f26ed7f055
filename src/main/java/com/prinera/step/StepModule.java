/*
 * Exposes a step counter to JavaScript as "StepController". It checks for an accelerometer, starts
 * and stops StepService, and reads the count kept in StepDetector's static fields. Reading the
 * count also resets it, so each read returns the steps taken since the previous read.
 */
package com.prinera.step;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class StepModule extends ReactContextBaseJavaModule {
    Context context;
    static public int stepCount = 0;
    /**
     * Holds the intent so stopCounting stops the same service. It stays null until startCounting
     * runs, so stopping before any start does nothing.
     */
    Intent stepIntent;
    public StepModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }
    /**
     * 判断手机是否有加速度传感器
     * */
    @ReactMethod
    public void checkAvailable(Promise promise)
    {
        // The promise always resolves, with false when there is no accelerometer; it is never
        // rejected.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null)
        {
            promise.resolve(true);
        }
        else
        {
            promise.resolve(false);
        }
    }
    @ReactMethod
    /** 启动定步器 */
    public void startCounting() {
        stepIntent = new Intent(context,
                StepService.class);
        context.startService(stepIntent);
    }
    @ReactMethod
    /** 停止定步器 */
    public void stopCounting() {
        if (null != stepIntent) {
            context.stopService(stepIntent);
        }
    }
    @ReactMethod
    /** 重置步数 */
    void resetCount()
    {
        // These static fields are shared with the detector, so the reset takes effect without
        // contacting the service.
        StepDetector.count = 1;
        StepDetector.numberOfSteps = 0;
    }

    @ReactMethod
    /** 获取步数 */
    void getSteps(Promise promise)
    {
        // The promise resolves before the reset. For example, after 42 steps one read returns 42
        // and the next returns 0 until more steps are counted.
        promise.resolve(StepDetector.numberOfSteps);
        resetCount();

    }
    @ReactMethod
    /** 获取步数 */
    void getSteps1(Callback callback)
    {
        // Behaves like getSteps but reports through a callback.
        callback.invoke(StepDetector.numberOfSteps);
        resetCount();

    }
    @Override
    public String getName() {
        return "StepController";
    }
}
