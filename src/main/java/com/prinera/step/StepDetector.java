package com.prinera.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Counts a step for each peak in the magnitude of the acceleration that rises far enough above the
 * valley before it and comes no sooner than MIN_STEP_MILLIS after the last step. Weaker peaks, and
 * jolts in quicker succession, count nothing.
 */
public class StepDetector implements SensorEventListener {
    // Steps counted since the last reset
    public static int numberOfSteps = 0;
    // Steps in the current walking rhythm; a pause longer than MAX_STEP_MILLIS starts a new one
    public static int count = 1;

    // m/s², from the valley before a peak to the peak
    private static final float MIN_PEAK_RISE = 2f;
    // at most four steps a second
    private static final long MIN_STEP_MILLIS = 250;
    private static final long MAX_STEP_MILLIS = 2000;

    private float lastMagnitude = 0;
    private float valley = 0;
    private boolean rising = false;
    private long lastStepMillis = -MAX_STEP_MILLIS - 1;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        long millis = event.timestamp / 1000000;
        if (lastMagnitude == 0) {
            // the first reading is neither a peak nor a valley
            lastMagnitude = magnitude;
            return;
        }
        if (magnitude > lastMagnitude) {
            if (!rising) {
                valley = lastMagnitude;
                rising = true;
            }
        } else if (magnitude < lastMagnitude && rising) {
            // lastMagnitude was a peak
            rising = false;
            long sinceLastStep = millis - lastStepMillis;
            if (lastMagnitude - valley >= MIN_PEAK_RISE && sinceLastStep >= MIN_STEP_MILLIS) {
                count = sinceLastStep > MAX_STEP_MILLIS ? 1 : count + 1;
                numberOfSteps++;
                lastStepMillis = millis;
            }
        }
        lastMagnitude = magnitude;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
