// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechSynthesizer (the SDK is not served): speaks through
// Android's own android.speech.tts.TextToSpeech. Text handed over before the engine is ready is spoken once it is.
package com.iflytek.cloud;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechSynthesizer {
    private final TextToSpeech tts;
    private final List<String> pending = new ArrayList<String>();
    private boolean initDone;
    private boolean ready;
    private int utterance;

    private SpeechSynthesizer(Context context, final InitListener listener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                synchronized (SpeechSynthesizer.this) {
                    initDone = true;
                    ready = status == TextToSpeech.SUCCESS;
                    if (ready) {
                        tts.setLanguage(Locale.CHINA);
                        for (String text : pending) {
                            speak(text);
                        }
                    }
                    pending.clear();
                }
                if (listener != null) {
                    listener.onInit(ready ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE);
                }
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /** Queues the text after what is being spoken; the listener (the app passes null) is not called. */
    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        if (!initDone) {
            pending.add(text);
            return ErrorCode.SUCCESS;
        }
        if (!ready) {
            return ErrorCode.ERROR_ENGINE;
        }
        return speak(text) == TextToSpeech.SUCCESS ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE;
    }

    private int speak(String text) {
        return tts.speak(text, TextToSpeech.QUEUE_ADD, null, "utterance" + (utterance++));
    }
}
