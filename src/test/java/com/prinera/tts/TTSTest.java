/*
 * Checks TTSModule against Robolectric's TextToSpeech shadow, reading the last engine instance for
 * what was spoken, queued, stopped or shut down.
 */
package com.prinera.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.prinera.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

public class TTSTest extends AppTestBase {

    @Test
    public void speakSaysTheTextWithOrWithoutInit() {
        startApp(null);
        TTSModule tts = module(TTSModule.class);
        // speak works before init, and keeps working after it, read each time from the newest
        // engine.
        tts.speak("Site one reached");
        assertEquals("Site one reached", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        tts.init();
        tts.speak("Site two reached");
        assertEquals("Site two reached", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void addedSpeechIsQueuedAndCanBeStoppedAndShutDown() {
        startApp(null);
        // An engine already exists after startApp, and the assertions below show it is the one the
        // module uses.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        TTSModule tts = module(TTSModule.class);
        tts.addSpeech("Patrol started");
        tts.addSpeech("Next site north");
        assertEquals(List.of("Patrol started", "Next site north"), engine.getSpokenTextList());
        // addSpeech queues text behind earlier speech rather than replacing it.
        assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());
        tts.stopSpeaking();
        assertTrue(engine.isStopped());
        tts.destorySpeaking();
        assertTrue(engine.isShutdown());
    }
}
