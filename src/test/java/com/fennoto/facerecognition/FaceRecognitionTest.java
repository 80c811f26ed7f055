/*
 * Tests the liveness flow end to end. startLiveness opens the liveness screen, the test builds
 * that screen from the started intent and ends it through onLivenessCompletion, and then the
 * screen's result is fed back to MainActivity so that the module's onActivityResult settles the
 * promise.
 */
package com.fennoto.facerecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.facebook.react.bridge.ReadableMap;
import com.prinera.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

public class FaceRecognitionTest extends AppTestBase {
    /**
     * Holds only the current test's outcome, since JUnit creates a fresh instance for each test.
     */
    private final Object[] result = new Object[2];

    /** Starts liveness from JavaScript and lets the SDK end it with the given status and images. */
    private void liveness(FaceStatusEnum status, HashMap<String, String> images) {
        startApp(null);
        module(FaceRecognitionModule.class).startLiveness(promise(result));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FaceLivenessExpActivity.class.getName(), started.intent.getComponent().getClassName());
        FaceLivenessExpActivity screen = Robolectric.buildActivity(FaceLivenessExpActivity.class, started.intent).setup().get();
        screen.onLivenessCompletion(status, status.name(), images);
        assertTrue(screen.isFinishing());
        // receiveResult calls MainActivity's onActivityResult with the screen's result code and
        // intent, and from there the result reaches the module's listener.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void initialisingIsRefusedWithoutALicence() {
        startApp(null);
        module(FaceRecognitionModule.class).init(promise(result));
        // With no licence present, init rejects and the SDK's message names the licence ID.
        assertTrue(((ReadableMap) result[1]).getString("message").contains(Config.licenseID));
    }

    @Test
    public void livenessHandsTheImagesToJavaScript() {
        HashMap<String, String> images = new HashMap<>();
        images.put("bestImage0", "aGVsbG8=");
        liveness(FaceStatusEnum.OK, images);
        assertEquals("aGVsbG8=", ((ReadableMap) result[0]).getString("bestImage0"));
    }

    @Test
    public void livenessTimeOutIsRejected() {
        // Null images are enough here, because the rejection path never reads base64ImageMap.
        liveness(FaceStatusEnum.Error_LivenessTimeout, null);
        assertEquals("timeout", ((ReadableMap) result[1]).getString("message"));
    }
}
