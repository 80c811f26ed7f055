package com.prinera.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Queues speech on Android's TextToSpeech: each text is said after what is being said.
 */
public class TTSController {
    private final TextToSpeech textToSpeech;

    public TTSController(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });
    }

    public void addSpeech(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, text);
    }

    public void stopSpeaking() {
        textToSpeech.stop();
    }

    public void destroy() {
        textToSpeech.shutdown();
    }
}
