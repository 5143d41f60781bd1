package pt.cynono.speechrecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import pt.shelf.ai.assistente.CordovaAppTest;
import pt.shelf.ai.assistente.Device;

public class SpeechRecognitionTest extends CordovaAppTest {

    private static Bundle heard(String... transcripts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(transcripts)));
        bundle.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] { 0.5f, 0.25f });
        return bundle;
    }

    /** Runs the screen that the plugin started for a result, and hands its result back to the app. */
    private ActivityController<SpeechActivity> openSpeechScreen() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SpeechActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<SpeechActivity> screen = Robolectric.buildActivity(SpeechActivity.class, started.intent).setup();
        messages();
        return screen;
    }

    private void returnResult(ActivityController<SpeechActivity> screen) {
        ShadowActivity shadow = shadowOf(screen.get());
        assertTrue(screen.get().isFinishing());
        shadowOf(activity).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** events of the app's own speech screen reach the start callback in their JSON. */
    @Test
    public void speechEventsReachTheCallback() throws Exception {
        Device.addSpeechRecognizer(activity);
        exec("SpeechRecognition", "init", "[\"cynono\"]");
        assertTrue(messages().isEmpty());
        String id = exec("SpeechRecognition", "start", "[\"pt-PT\"]");
        ActivityController<SpeechActivity> screen = openSpeechScreen();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("pt-PT", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnRmsChanged(4.5f);
        recognizer.triggerOnPartialResults(heard("olá"));
        recognizer.triggerOnResults(heard("olá mundo", "olá"));
        returnResult(screen);

        List<JsMessage> sent = messages();
        assertEquals(4, sent.size());
        for (JsMessage m : sent) {
            assertEquals(id, m.callbackId);
            assertTrue(m.keepCallback);
        }
        assertEquals("onstart", sent.get(0).json().getString("type"));
        assertEquals(4.5, sent.get(1).json().getDouble("rms"), 0.001);
        assertEquals("partial", sent.get(2).json().getString("type"));
        JSONObject result = sent.get(3).json();
        assertEquals("result", result.getString("type"));
        assertFalse(result.has("emma"));
        assertEquals("olá", result.getJSONArray("results").getJSONArray(1).getJSONObject(0).getString("transcript"));
        assertEquals(0.25, result.getJSONArray("results").getJSONArray(1).getJSONObject(0).getDouble("confidence"), 0.001);
        assertTrue(result.getJSONArray("results").getJSONArray(0).getJSONObject(0).getBoolean("final"));
    }

    /** An error, even before the recognizer is ready, stops recognition and reports its code and message; later errors are dropped. */
    @Test
    public void anErrorStopsAndIsReported() throws Exception {
        Device.addSpeechRecognizer(activity);
        exec("SpeechRecognition", "init", "[]");
        String id = exec("SpeechRecognition", "start", "[]");
        ActivityController<SpeechActivity> screen = openSpeechScreen();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        returnResult(screen);

        List<JsMessage> sent = messages();
        assertEquals(2, sent.size());
        assertEquals("stop", sent.get(0).json().getString("type"));
        JsMessage error = sent.get(1);
        assertEquals(id, error.callbackId);
        assertFalse(error.success);
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.status);
        assertEquals("error", error.json().getString("type"));
        assertEquals(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS, error.json().getInt("code"));
        assertEquals("Insufficient permissions", error.json().getString("message"));
    }

    /** With "google" the system recognizer runs; stop and abort leave it alone. */
    @Test
    public void theSystemRecognizer() throws Exception {
        Device.addSpeechRecognizer(activity);
        exec("SpeechRecognition", "init", "[\"google\"]");
        String id = exec("SpeechRecognition", "start", "[\"en-GB\", \"Fale agora\"]");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        assertEquals("Fale agora", started.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        exec("SpeechRecognition", "stop", "[]");
        exec("SpeechRecognition", "abort", "[]");
        assertTrue(messages().isEmpty());

        Intent answer = new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("hello")));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
        JSONObject first = onlyMessage(id).json().getJSONArray("results").getJSONArray(0).getJSONObject(0);
        assertEquals("hello", first.getString("transcript"));
        assertFalse(first.has("confidence"));

        // a cancelled system recognizer only reports the stop
        id = exec("SpeechRecognition", "start", "[]");
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("stop", onlyMessage(id).json().getString("type"));
    }

    /** Without a recognizer on the device, init and start answer that speech recognition is not enabled. */
    @Test
    public void withoutARecognizer() {
        String init = exec("SpeechRecognition", "init", "[]");
        String start = exec("SpeechRecognition", "start", "[]");
        List<JsMessage> sent = messages();
        assertEquals(2, sent.size());
        assertEquals(init, sent.get(0).callbackId);
        assertEquals(start, sent.get(1).callbackId);
        for (JsMessage m : sent) {
            assertEquals(PluginResult.Status.ERROR.ordinal(), m.status);
            assertEquals("s" + SpeechRecognition.NOT_PRESENT_MESSAGE, m.payload);
        }
    }
}
