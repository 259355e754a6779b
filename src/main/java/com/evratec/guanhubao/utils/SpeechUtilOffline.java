package com.evratec.guanhubao.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks text aloud with the device's own (offline) text-to-speech engine, in Chinese.
 * Text asked for before the engine is ready is spoken as soon as it is.
 */
public class SpeechUtilOffline implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    private boolean ready;
    private String pending;

    public SpeechUtilOffline(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), this);
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        tts.setLanguage(Locale.CHINA);
        // Set before replaying pending, or play would store the text again instead of speaking it.
        ready = true;
        if (pending != null) {
            play(pending);
            pending = null;
        }
    }

    public void play(String text) {
        if (!ready) {
            // Only the latest text waits; if init fails it is never spoken.
            pending = text;
            return;
        }
        // QUEUE_FLUSH cuts off whatever is being spoken.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speech");
    }

    public void stop() {
        pending = null;
        tts.stop();
    }
}
