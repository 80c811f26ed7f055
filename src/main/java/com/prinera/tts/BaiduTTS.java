/*
 * Wraps the synthesizer from SpeechSynthesizer.getInstance(), which is given the caller's context
 * at construction; speak passes each text to it unchanged.
 */
package com.prinera.tts;

import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;

import java.io.IOException;

/**
 * Speaks through Baidu's speech synthesizer.
 */
public class BaiduTTS {
    private final SpeechSynthesizer speechSynthesizer;

    public BaiduTTS(Context context) throws IOException {
        speechSynthesizer = SpeechSynthesizer.getInstance();
        speechSynthesizer.setContext(context);
    }

    public void speak(String text) {
        speechSynthesizer.speak(text);
    }
}
