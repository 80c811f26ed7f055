/*
 * Runs the step counting: onCreate registers a fresh StepDetector on the default accelerometer at
 * game rate, and onDestroy unregisters it. The counts live in StepDetector's static fields, so
 * they are read there and not through this service, which returns null from onBind and so cannot
 * be bound.
 */
package com.prinera.step;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Counts steps while it runs: a StepDetector listens to the accelerometer until the service stops.
 */
public class StepService extends Service {
    private SensorManager sensorManager;
    private StepDetector stepDetector;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepDetector = new StepDetector();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(stepDetector);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
