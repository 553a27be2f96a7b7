package com.ebay.app.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;

/**
 * Voice search: whether the device can turn speech into text, and starting it; the words come
 * back to the activity with request code VOICE_SEARCH_REQUEST_CODE.
 */
public final class SpeechUtils {

    public static final int VOICE_SEARCH_REQUEST_CODE = 1840;

    private SpeechUtils() {
    }

    public static boolean isVoiceSearchAvailable() {
        return !AppInstance.getInstance().getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    public static void startVoiceSearch(Activity activity) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            activity.startActivityForResult(intent, VOICE_SEARCH_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // no speech recognizer after all
        }
    }
}
