/*
 * App-level tests driven through AppTestBase. They cover forwarding another app's launch extras to
 * JavaScript, the native crash screen and its restart, exitApp, detecting clock changes of more
 * than five minutes, and file checks. Each test starts MainActivity fresh and inspects the events
 * JavaScript received or the activities that were started.
 */
package com.prinera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.masteratul.exceptionhandler.ReactNativeExceptionHandlerModule;
import com.prinera.crash.CrashActivity;
import com.prinera.exit.ExitModule;
import com.prinera.file.FileModule;
import com.prinera.time.TimeModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

public class AppTest extends AppTestBase {

    @Test
    public void launchFromAnotherAppSendsServerAndUserOneSecondLater() {
        startApp(launchExtras());
        // The launch event is delayed: nothing arrives after 999 ms, and the event with server,
        // username and password arrives at 1000 ms.
        idle(999);
        assertTrue(events("onWePatrolInvoked").isEmpty());
        idle(1);
        ReadableMap launch = (ReadableMap) events("onWePatrolInvoked").get(0);
        assertEquals("https://patrol.example", launch.getString("server"));
        assertEquals("inspector", launch.getString("username"));
        assertEquals("secret", launch.getString("password"));
    }

    @Test
    public void launchWithoutServerSendsNothing() {
        Bundle extras = new Bundle();
        extras.putString("username", "inspector");
        startApp(extras);
        // Without a server extra, no event of any kind reaches JavaScript, even after 5000 ms.
        idle(5000);
        assertTrue(reactContext().getJSCalls().isEmpty());
    }

    @Test
    public void uncaughtExceptionOpensCrashScreenWithStackTrace() {
        startApp(null);
        // The original handler is saved and put back in finally, so the handler the module
        // installs does not outlive this test.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Object[] trace = new Object[1];
        try {
            module(ReactNativeExceptionHandlerModule.class).setHandlerforNativeException(false, false, args -> trace[0] = args[0]);
            // The installed handler is called directly instead of throwing, so the test thread
            // survives.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("patrol broke"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertTrue(((String) trace[0]).contains("patrol broke"));
        Intent crash = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        // The handler opens CrashActivity and finishes the current activity.
        assertTrue(activity.isFinishing());

        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        // The screen shows exactly the trace the JavaScript callback received, passed on in its
        // intent.
        assertEquals(trace[0], ((TextView) screen.findViewById(R.id.crash_stack_trace)).getText().toString());
        screen.findViewById(R.id.crash_restart).performClick();
        // Restart resolves the launcher intent, which is MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitAppClosesTheActivity() {
        startApp(null);
        module(ExitModule.class).exitApp();
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void timeChangeOfMoreThanFiveMinutesIsReported() {
        startApp(null);
        TimeModule time = module(TimeModule.class);
        time.registerTimeChangeReceiver();
        // The wall clock stands still while the device's clock runs on: the time was set back.
        idle(4 * 60 * 1000);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(0);
        // Four minutes of drift is within the five-minute limit, so no event is sent.
        assertTrue(events("onTimeChanged").isEmpty());

        idle(2 * 60 * 1000);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(0);
        // Two more minutes make six in all, beyond five, so one event is sent; this shows the
        // first, unreported broadcast did not reset the reference.
        assertEquals(1, events("onTimeChanged").size());

        time.unregisterTimeChangeReceiver();
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(0);
        // Once unregistered, the receiver no longer reports, so the count stays at 1.
        assertEquals(1, events("onTimeChanged").size());
    }

    @Test
    public void checkFileGivesStatusAndSize() throws Exception {
        startApp(null);
        File file = File.createTempFile("patrol", ".jpg");
        // Writes 1234 zero bytes, so the expected size is 1234.
        Files.write(file.toPath(), new byte[1234]);
        Object[] result = new Object[2];
        module(FileModule.class).checkFile("file://" + file.getPath(), promise(result));
        assertTrue(((ReadableMap) result[0]).getBoolean("status"));
        assertEquals(1234, ((ReadableMap) result[0]).getInt("size"));

        module(FileModule.class).checkFile("file://" + file.getPath() + ".missing", promise(result));
        assertFalse(((ReadableMap) result[0]).getBoolean("status"));
        // A missing file resolves rather than rejects, with status false and size 0; result is
        // reused, so result[0] holds this latest value.
        assertEquals(0, ((ReadableMap) result[0]).getInt("size"));
    }
}
