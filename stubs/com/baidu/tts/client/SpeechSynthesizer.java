// Stand-in for Baidu's speech synthesizer for Android (not served by any registry): it speaks through Android's
// TextToSpeech.
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class SpeechSynthesizer {
    private static SpeechSynthesizer sInstance;
    private TextToSpeech mTextToSpeech;

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mTextToSpeech = new TextToSpeech(context, status -> {
        });
    }

    public int speak(String text) {
        return mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }
}
