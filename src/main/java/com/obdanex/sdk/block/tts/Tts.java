/*
 * Singleton wrapper around Android TextToSpeech that speaks one text per boot call. boot stores
 * the locale and text and creates an engine. The engine's asynchronous onInit sets the language,
 * registers this instance as progress listener and speaks. When the utterance finishes or fails,
 * or the engine or locale cannot be used, ttsShutdown stops and releases the engine and calls
 * ttsHandler with an empty map and a null error. All state lives in the one shared instance, so a
 * second boot stops and replaces the first engine.
 */
package com.obdanex.sdk.block.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.obdanex.sdk.ersdk.Completion1;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class Tts extends UtteranceProgressListener implements TextToSpeech.OnInitListener {

    /**
     * Created eagerly; the private constructor keeps callers on getInstance.
     */
    private static final Tts INSTANCE = new Tts();

    private Tts() {

    }

    public static Tts getInstance() {
        return INSTANCE;
    }

    Locale speechLocale = Locale.ENGLISH;
    /**
     * Set by ttsInit and read by onInit; true only after the engine accepted the locale.
     */
    Boolean ttsAvailability = false;
    public TextToSpeech tts = null;
    String textSpeak;
    /**
     * Called with an empty map and a null error each time ttsShutdown runs, whether speech
     * finished or failed.
     */
    public Completion1<Map<String, Object>> ttsHandler = null;

    /**
     * Returns the previous availability unchanged when no engine exists; otherwise a negative
     * isLanguageAvailable code (missing data or unsupported) marks the locale unusable, and any
     * non-negative code (language, country or variant available) applies it.
     */
    private Boolean ttsInit(final Locale locale) {
        Timber.d("[TTS] ttsInit is fired");
        if (tts != null) {
            if (tts.isLanguageAvailable(locale) >= 0) {
                tts.setLanguage(locale);
                ttsAvailability = true;
                Timber.d("[TTS] Initializes locale");
            } else {
                ttsAvailability = false;
                Timber.d("[TTS] Unavailable locale");
            }
        }
        Timber.d("[TTS] TtsInit ended");
        return ttsAvailability;
    }

    private void ttsSpeak(final String textSpeak) {
        Timber.d("[TTS] TtsSpeak is fired");
        // QUEUE_FLUSH drops anything still queued or playing; only onInit calls this, after the
        // engine reported success.
        tts.speak(textSpeak, TextToSpeech.QUEUE_FLUSH, null, "speak-$tag");
        Timber.d("[TTS] TtsSpeak ended");
    }

    /**
     * The tts field keeps pointing at the released engine; the handler is notified even when no
     * engine existed.
     */
    private void ttsShutdown() {
        Timber.d("[TTS] TtsShutdown is fired");
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        Timber.d("[TTS] TtsShutdown ended");

        if (ttsHandler != null) {
            HashMap<String, Object> state = new HashMap<>();
            ttsHandler.accept(state, null);
        }
    }

    /**
     * Any earlier engine is stopped and shut down first, without calling ttsHandler; the new
     * engine reports back through onInit, which then speaks textSpeak in speechLoc.
     */
    public void boot(final Context context, final Locale speechLoc, final String textSpeak) {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        speechLocale = speechLoc;
        this.textSpeak = textSpeak;
        tts = new TextToSpeech(context, this);
        Timber.d("TTS instance created");
    }

    @Override
    public void onAudioAvailable(final String utteranceId, final byte[] audio) {
        Timber.d("[TTS] Voice has been available.");
    }

    @Override
    public void onBeginSynthesis(final String utteranceId, final int sampleRateInHz, final int audioFormat,
                                 final int channelCount) {
        Timber.d("[TTS]Start synthesizing voice.");
    }

    @Override
    public void onDone(final String utteranceId) {
        Timber.d("[TTS] TextToSpeech has ended.");
        // Finishing the utterance ends the session: the engine is released and ttsHandler is
        // notified.
        ttsShutdown();
    }

    @Override
    public void onError(final String utteranceId) {
        Timber.d("[TTS] Error has occurred while running TextToSpeech.");
        ttsShutdown();
    }

    @Override
    public void onError(final String utteranceId, final int errorCode) {
        Timber.d("[TTS]Error has occurred while running TextToSpeech.");
        ttsShutdown();
    }

    @Override
    public void onInit(final int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(speechLocale);
            // Registered before speaking so that onDone and onError, which release the engine,
            // reach this instance.
            tts.setOnUtteranceProgressListener(this);
            Timber.d("[TTS] EventListener turns ON");
            ttsAvailability = ttsInit(speechLocale);
            if (ttsAvailability) {
                // Nothing is spoken when the locale is unavailable; the engine is released and
                // ttsHandler is called instead.
                ttsSpeak(textSpeak);
            } else {
                ttsShutdown();
            }
        } else {
            Timber.e("[TTS] Failed");
            // A failed engine start still notifies ttsHandler through ttsShutdown.
            ttsShutdown();
        }
    }

    @Override
    public void onStart(final String utteranceId) {
        Timber.d("[TTS]Start TextToSpeech.");
    }

    @Override
    public void onStop(final String utteranceId, final boolean interrupted) {
        Timber.d("[TTS]Stop TextToSpeech.");
    }
}
