// A small replacement for iFlytek's SpeechSynthesizer: speaks through android.speech.tts.TextToSpeech, taking the
// iFlytek parameters (speed and pitch 0-100 with 50 normal, voice_name) and reporting begin, pause, resume,
// progress and completion to the SynthesizerListener on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Speaks text through the platform TextToSpeech in pieces no longer than the engine accepts, each
 * sent as a numbered utterance. Engine callbacks are posted to the main thread and dropped unless
 * their id matches the current number; stop and pause raise that number, so late events of the old
 * utterance are dropped. Resuming speaks again from the start of the last reported range, while
 * iFlytek resumes its playback where it paused.
 */
public class SpeechSynthesizer {
    private static final int ERROR_NO_SPEAKER = 20999;
    private static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
    private static final int ERROR_ENGINE_INIT_FAIL = 21003;
    private static final int ERROR_ENGINE_CALL_FAIL = 21004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private TextToSpeech tts;
    private SynthesizerListener listener;
    private String text;
    // The part of text being spoken: one utterance, as long as the engine takes at most.
    private int chunkStart;
    private int chunkEnd;
    // Where the sentence being spoken starts: a paused text resumes there.
    private int spokenFrom;
    private boolean begun;
    private boolean paused;
    // Numbers the utterances, so that events of a stopped one are dropped.
    private int utterance;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        return new SpeechSynthesizer(context, initListener);
    }

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), status -> {
            int code = 0;
            if (status != TextToSpeech.SUCCESS) {
                code = tts.getEngines().isEmpty() ? ERROR_COMPONENT_NOT_INSTALLED : ERROR_ENGINE_INIT_FAIL;
            }
            final int result = code;
            if (initListener != null) {
                handler.post(() -> initListener.onInit(result));
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                handler.post(() -> onUtteranceStart(utteranceId));
            }

            @Override
            public void onRangeStart(final String utteranceId, final int start, final int end, int frame) {
                handler.post(() -> {
                    if (isCurrent(utteranceId)) {
                        reportProgress(chunkStart + start, chunkStart + end);
                    }
                });
            }

            @Override
            public void onDone(final String utteranceId) {
                handler.post(() -> onUtteranceDone(utteranceId));
            }

            @Override
            public void onError(final String utteranceId) {
                handler.post(() -> {
                    if (isCurrent(utteranceId)) {
                        finish(new SpeechError(ERROR_ENGINE_CALL_FAIL, "text-to-speech failed"));
                    }
                });
            }
        });
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** "local_speakers" lists the engine's offline voices as "name:name;..." (20999 when there is none). */
    public String getParameter(String key) {
        if (!"local_speakers".equals(key)) {
            return parameters.get(key);
        }
        StringBuilder speakers = new StringBuilder();
        Set<Voice> voices = tts.getVoices();
        if (voices != null) {
            for (Voice voice : voices) {
                if (!voice.isNetworkConnectionRequired()) {
                    speakers.append(speakers.length() > 0 ? ";" : "").append(voice.getName()).append(':').append(voice.getName());
                }
            }
        }
        return speakers.length() > 0 ? speakers.toString() : String.valueOf(ERROR_NO_SPEAKER);
    }

    /** Starts speaking text, ending whatever was spoken before; 0 when started, else an error code. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        this.text = text;
        this.listener = listener;
        applyParameters();
        return speakFrom(0) ? 0 : ERROR_ENGINE_CALL_FAIL;
    }

    public void pauseSpeaking() {
        if (text != null && !paused) {
            paused = true;
            utterance++;
            tts.stop();
            handler.post(listener::onSpeakPaused);
        }
    }

    public void resumeSpeaking() {
        if (text != null && paused) {
            paused = false;
            handler.post(listener::onSpeakResumed);
            if (!speakFrom(spokenFrom)) {
                finish(new SpeechError(ERROR_ENGINE_CALL_FAIL, "text-to-speech failed"));
            }
        }
    }

    public void stopSpeaking() {
        utterance++;
        text = null;
        paused = false;
        begun = false;
        spokenFrom = 0;
        tts.stop();
    }

    public boolean destroy() {
        stopSpeaking();
        tts.shutdown();
        return true;
    }

    private void applyParameters() {
        tts.setSpeechRate(scale(parameters.get("speed")));
        tts.setPitch(scale(parameters.get("pitch")));
        String voiceName = parameters.get("voice_name");
        Set<Voice> voices = tts.getVoices();
        if (voiceName != null && voices != null) {
            for (Voice voice : voices) {
                if (voice.getName().equals(voiceName)) {
                    tts.setVoice(voice);
                }
            }
        }
    }

    /** An iFlytek 0-100 value (50 normal) as a TextToSpeech factor (1 normal), e.g. 75 gives 1.5. */
    private static float scale(String value) {
        try {
            return Math.max(0.1f, Integer.parseInt(value) / 50f);
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    private boolean speakFrom(int start) {
        chunkStart = start;
        chunkEnd = Math.min(text.length(), start + TextToSpeech.getMaxSpeechInputLength());
        spokenFrom = start;
        String id = String.valueOf(++utterance);
        return tts.speak(text.substring(chunkStart, chunkEnd), TextToSpeech.QUEUE_FLUSH, null, id) == TextToSpeech.SUCCESS;
    }

    private boolean isCurrent(String utteranceId) {
        return text != null && !paused && String.valueOf(utterance).equals(utteranceId);
    }

    private void onUtteranceStart(String utteranceId) {
        if (!isCurrent(utteranceId)) {
            return;
        }
        if (!begun) {
            begun = true;
            listener.onSpeakBegin();
        }
        reportProgress(chunkStart, chunkEnd);
    }

    private void onUtteranceDone(String utteranceId) {
        if (!isCurrent(utteranceId)) {
            return;
        }
        if (chunkEnd < text.length()) {
            if (!speakFrom(chunkEnd)) {
                finish(new SpeechError(ERROR_ENGINE_CALL_FAIL, "text-to-speech failed"));
            }
        } else {
            reportProgress(text.length(), text.length());
            finish(null);
        }
    }

    private void reportProgress(int beginPos, int endPos) {
        spokenFrom = beginPos;
        int percent = text.isEmpty() ? 100 : beginPos * 100 / text.length();
        // onBufferProgress is never called here, while the iFlytek synthesizer reports its
        // buffering progress to it.
        listener.onSpeakProgress(percent, beginPos, endPos);
    }

    private void finish(SpeechError error) {
        SynthesizerListener current = listener;
        text = null;
        begun = false;
        current.onCompleted(error);
    }
}
