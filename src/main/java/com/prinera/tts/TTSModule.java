/*
 * Exposes speech to JavaScript as "CNTTS" through two separate engines. speak uses a BaiduTTS
 * created on demand, while addSpeech, stop and destroy go to the TTSController built in the
 * constructor. stopSpeaking and destorySpeaking do not touch the BaiduTTS instance.
 */
package com.prinera.tts;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;

public class TTSModule extends ReactContextBaseJavaModule {
    Context context;
    TTSController ttsController;
    BaiduTTS baiduTTS;
    public TTSModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        ttsController = new TTSController(reactContext);
    }

    @ReactMethod
    public void init(){
        try {
            // Every call builds a new engine that replaces the previous one. If an IOException
            // occurs, the field keeps its previous value, which is null on the first call.
            baiduTTS = new BaiduTTS(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void speak(String str) {
        // Creates the engine on demand, so speak also works when JavaScript never called init.
        if(baiduTTS == null){
            init();
        }
        // Says nothing when the engine could not be made.
        if(baiduTTS != null){
            baiduTTS.speak(str);
        }
    }

    @ReactMethod
    public void addSpeech(String str) {
        ttsController.addSpeech(str);
    }

    @ReactMethod
    public void stopSpeaking() {
        ttsController.stopSpeaking();
    }

    @ReactMethod
    public void destorySpeaking() {
        // JavaScript calls this method by its spelling as written here.
        ttsController.destroy();
    }

    @Override
    public String getName() {
        return "CNTTS";
    }
}
