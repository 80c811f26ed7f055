/*
 * Checks StepModule's step counting by registering a shadow accelerometer, creating StepService
 * from the intent the module launches, and feeding it synthetic readings. Each batch of readings
 * continues the shared nanos clock, so timestamps keep rising across batches. getSteps returns the
 * count so far and resets it, which the tests rely on between batches.
 */
package com.prinera.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.prinera.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class StepTest extends AppTestBase {
    private final Object[] result = new Object[2];
    /**
     * Timestamp in nanoseconds of the next reading; it is never reset within a test.
     */
    private long nanos = 0;

    private static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    private StepModule startWithAccelerometer() {
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startApp(null);
        StepModule steps = module(StepModule.class);
        // The count is reset so every test starts from zero.
        steps.resetCount();
        return steps;
    }

    /** Ten seconds of accelerometer readings at 50 Hz whose magnitude swings by amplitude, stepsPerSecond times a second. */
    private void readings(double amplitude, double stepsPerSecond) {
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 500 readings 20 ms apart make ten seconds at 50 Hz.
        for (int i = 0; i < 500; i++, nanos += 20_000_000L) {
            // Gravity plus a sine: amplitude 3 at 2 per second gives 20 swings in ten seconds,
            // which the walk test expects as 20 steps.
            float z = (float) (9.81 + amplitude * Math.sin(2 * Math.PI * stepsPerSecond * nanos / 1e9));
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(nanos).setValues(new float[]{0.1f, 0.2f, z}).build());
        }
    }

    @Test
    public void checkAvailableTellsWhetherThereIsAnAccelerometer() {
        startApp(null);
        // Without a registered accelerometer the check resolves false; after one is added, true.
        module(StepModule.class).checkAvailable(promise(result));
        assertEquals(false, result[0]);
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        module(StepModule.class).checkAvailable(promise(result));
        assertEquals(true, result[0]);
    }

    @Test
    public void aWalkIsCountedAndReadingResetsTheCount() {
        StepModule steps = startWithAccelerometer();
        steps.startCounting();
        // The service is created from the intent startCounting launched, so it receives the
        // readings.
        Robolectric.buildService(StepService.class, shadowOf(app()).getNextStartedService()).create();
        readings(3, 2);
        steps.getSteps(promise(result));
        assertEquals(20, result[0]);
        // A second read straight after the first gives 0, since reading resets the count.
        steps.getSteps(promise(result));
        assertEquals(0, result[0]);
        readings(3, 2);
        // getSteps1 reports through a callback and sees a fresh 20 for the second walk.
        steps.getSteps1(args -> result[0] = args[0]);
        assertEquals(20, result[0]);
    }

    @Test
    public void stillPhoneQuickJoltsAndAStoppedCounterCountNothing() {
        StepModule steps = startWithAccelerometer();
        steps.startCounting();
        ServiceController<StepService> service = Robolectric.buildService(StepService.class, shadowOf(app()).getNextStartedService()).create();
        // Swings of 0.3 count as no steps.
        readings(0.3, 2);
        steps.getSteps(promise(result));
        assertEquals(0, result[0]);
        // 80 jolts in ten seconds count at most four steps a second
        readings(3, 8);
        steps.getSteps(promise(result));
        assertTrue((int) result[0] <= 40);
        // After stopping and destroying the service, a full walk of readings adds nothing.
        steps.stopCounting();
        assertEquals(StepService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        readings(3, 2);
        steps.getSteps(promise(result));
        assertEquals(0, result[0]);
    }
}
