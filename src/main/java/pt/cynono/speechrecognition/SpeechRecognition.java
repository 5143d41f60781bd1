/*
 * Bridges the JavaScript actions "init", "start", "stop" and "abort" to Android speech
 * recognition. "init" checks that recognition is available, asks for microphone permission on
 * Android M and later, selects the recognizer path and subscribes to SpeechEvent. "start" stores
 * the callback and launches the chosen activity for a result under one request code. Live events
 * (onstart, partial, rms) arrive through the SpeechEvent listener methods, while the final outcome
 * arrives in onActivityResult. A result is sent as a "result" object; a cancellation is sent as
 * "stop", followed by an error object when one is present.
 */
package pt.cynono.speechrecognition;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that recognizes speech through either the system recognizer activity (GOOGLE) or
 * SpeechActivity (CYNONO). Every event goes to the callback of the latest "start", with
 * keepCallback set so the JS side keeps receiving.
 */
public class SpeechRecognition extends CordovaPlugin implements SpeechEvent.SpeechEventListener{

	/**
	 * Replaced on every "start"; each later event, from either the listener methods or
	 * onActivityResult, is sent to this callback.
	 */
	private CallbackContext speechCallbackContext;
	public final static String ACTION_SPEECH_RECOGNIZE_START = "start";
	public final static String ACTION_SPEECH_RECOGNIZE_STOP = "stop";
	public final static String ACTION_SPEECH_RECOGNIZE_ABORT = "abort";
	public final static String ACTION_INIT = "init";
	public static final String NOT_PRESENT_MESSAGE = "Speech recognition is not enabled";
	/**
	 * Used by both start paths, by onActivityResult to recognize the reply and by "stop" to close
	 * SpeechActivity.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    private static final int MICROPHONE_PERMISSION = 2;

	private static final String LOG_TAG = SpeechRecognition.class.getSimpleName();
	/**
	 * Set only by init, so "start" fails until an init has found recognition available.
	 */
	private boolean isSpeechAvailable = false;
	private String language;
	private SpeechOption speech;

	private enum SpeechOption { GOOGLE, CYNONO };

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		PluginResult pr;

		if (ACTION_INIT.equals(action)) {
			// An unavailable recognizer sends an error, but the option is still chosen, the plugin
			// still subscribes and execute still returns true.
			if (!init()) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, NOT_PRESENT_MESSAGE));
			}

			// Defaults to "cynono" when the argument is missing. Any other value leaves speech
			// unchanged, which is null before the first init, and then start only sends NO_RESULT.
			String voiceOption = args.optString(0, "cynono");

			if ("cynono".equals(voiceOption))
				speech = SpeechOption.CYNONO;
			else if ("google".equals(voiceOption))
				speech = SpeechOption.GOOGLE;
			// subscribe skips a listener already subscribed, so repeated inits send every event once.
			SpeechEvent.getInstance().subscribe(this);
		} else if (ACTION_SPEECH_RECOGNIZE_START.equals(action)) {
			if (!isSpeechAvailable) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, NOT_PRESENT_MESSAGE));
			} else {
				speechCallbackContext = callbackContext;
				// Defaults to "en" and "Listening..."; the message is used only as the GOOGLE
				// prompt, since SpeechActivity shows no prompt text.
				language = args.optString(0, "en");
				String messageToDisplay = args.optString(1, "Listening...");
				if (speech == SpeechOption.GOOGLE) {
					startGoogleSpeech(messageToDisplay);
				} else if (speech == SpeechOption.CYNONO) {
					startCynonoSpeech();
				}

				// NO_RESULT with keepCallback leaves the JavaScript callback open, so the events
				// that follow can reuse it.
				pr = new PluginResult(PluginResult.Status.NO_RESULT);
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			}
		} else if (ACTION_SPEECH_RECOGNIZE_STOP.equals(action)) {
			// Only the CYNONO path is closed; the system recognizer started for GOOGLE is left
			// running.
			if (speech == SpeechOption.CYNONO) {
				Log.d(LOG_TAG, "Stopping Cynono SpeechRecognition");
				cordova.getActivity().finishActivity(VOICE_RECOGNITION_REQUEST_CODE);
			}
		} else if (ACTION_SPEECH_RECOGNIZE_ABORT.equals(action)) {

			// Accepted without further action

		} else {
			// Returning false tells Cordova that the action is unknown.
			return false;
		}

		return true;
	}

	private boolean init() {
		// The permission request below is asynchronous, so the value returned reflects only
		// recognizer availability, not whether microphone access was granted.
		isSpeechAvailable = SpeechRecognizer.isRecognitionAvailable(cordova.getActivity().getBaseContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermission();
		}
		return isSpeechAvailable;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermission() {
		Context ctx = cordova.getActivity();

		// Check that we have microphone permission
		if (ctx.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			String permissions[] = new String[]{Manifest.permission.RECORD_AUDIO};
			hasPermisssion();
			cordova.requestPermissions(this, MICROPHONE_PERMISSION, permissions);
		}
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions,
										  int[] grantResults) throws JSONException
	{
		// A grant is only logged; a denial is not reported to JavaScript.
		if (requestCode == MICROPHONE_PERMISSION) {
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(LOG_TAG, "Permission granted for microphone");
				}
			}
		}
	}

	private void startGoogleSpeech(String messageToDisplay) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, messageToDisplay);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

		cordova.startActivityForResult(this, intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	private void startCynonoSpeech() {
		// The "language" extra is read back in SpeechActivity.onCreate and passed to the
		// recognizer.
		Intent speechRecognitionActivity = new Intent(cordova.getActivity().getApplicationContext(), SpeechActivity.class);
		speechRecognitionActivity.putExtra("language", language);
		cordova.startActivityForResult(this, speechRecognitionActivity, VOICE_RECOGNITION_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			// Both paths return matches under EXTRA_RESULTS and scores under
			// EXTRA_CONFIDENCE_SCORES, so one branch handles both.
			if (resultCode == cordova.getActivity().RESULT_OK) {
				ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				float confidence[] = intent.getFloatArrayExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES);
				onResults(matches, confidence);
			} else if (resultCode == cordova.getActivity().RESULT_CANCELED) {
				// The stop event is sent first. Error details follow only for CYNONO, since
				// only SpeechActivity puts them in the intent.
				speechStopped(); // Report that Speech Recognition has stopped because of an error
				if (speech == SpeechOption.CYNONO && intent != null) {
					Bundle intentErrorData = intent.getExtras();
					if (intentErrorData != null) {
						int errorCode = intentErrorData.getInt(SpeechActivity.ERROR_CODE);
						String errorMessage = intentErrorData.getString(SpeechActivity.ERROR_MESSAGE);
						onError(errorCode, errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Sent with ERROR status but keepCallback, so the callback stays usable for another "start".
	 */
	private void onError(int code, String message) {
		JSONObject json = new JSONObject();
		PluginResult pr = null;

		try {
			json.put("type", "error");
			json.put("code", code);
			json.put("message", message);

			pr = new PluginResult(PluginResult.Status.ERROR, json);
			pr.setKeepCallback(true);
			speechCallbackContext.sendPluginResult(pr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void onResults(ArrayList<String> transcripts, float confidences[]) {
		JSONObject json = new JSONObject();
		JSONArray resultArray = new JSONArray();
		PluginResult pr = null;

		try {
			// Each transcript is wrapped in its own one-element array. For example,
			// ["hello","hullo"] with [0.9,0.4] gives
			// [[{transcript:"hello",final:true,confidence:0.9}],[{transcript:"hullo",final:true,confidence:0.4}]];
			// confidence is omitted when the array is null.
			for (int i = 0; i < transcripts.size(); i++) {
				JSONArray subArray = new JSONArray();
				JSONObject result = new JSONObject();
				result.put("transcript", transcripts.get(i));
				result.put("final", true);
				if (confidences != null) {
					result.put("confidence", confidences[i]);
				}
				subArray.put(result);
				resultArray.put(subArray);
			}

			json.put("type", "result");
			// In org.json, putting a null value removes the key, so "emma" and "interpretation"
			// are absent from the object that is sent.
			json.put("emma", null);
			json.put("interpretation", null);
			json.put("results", resultArray);

		} catch (JSONException e) {
			// json exception
		}

		try {
			// Runs even after a JSONException, in which case the partly built object is sent.
			pr = new PluginResult(PluginResult.Status.OK, json);
			pr.setKeepCallback(true);
			speechCallbackContext.sendPluginResult(pr);
		} catch (Exception e) {
			Log.e(LOG_TAG,"Error sending results: "+e.getMessage());
		}

	}

	@Override
	public void onPartials(ArrayList<String> transcripts, float confidences[]) {
		JSONObject json = new JSONObject();
		JSONArray resultArray = new JSONArray();
		PluginResult pr = null;

		try {
			for (int i = 0; i < transcripts.size(); i++) {
				JSONArray subArray = new JSONArray();
				JSONObject result = new JSONObject();
				result.put("transcript", transcripts.get(i));
				result.put("final", true);
				if (confidences != null) {
					result.put("confidence", confidences[i]);
				}
				subArray.put(result);
				resultArray.put(subArray);
			}

			json.put("type", "partial");
			json.put("emma", null);
			json.put("interpretation", null);
			json.put("results", resultArray);

		} catch (JSONException e) {
			// json exception
		}

		try {
			pr = new PluginResult(PluginResult.Status.OK, json);
			pr.setKeepCallback(true);
			speechCallbackContext.sendPluginResult(pr);
		} catch (Exception e) {
			Log.e(LOG_TAG,"Error sending results: "+e.getMessage());
		}
	}

	@Override
	public void onRMSChange(float rms) {
		JSONObject json = new JSONObject();
		PluginResult pr = null;

		try {
			json.put("type", "rms");
			json.put("emma", null);
			json.put("interpretation", null);
			json.put("rms", rms);

			pr = new PluginResult(PluginResult.Status.OK, json);
			pr.setKeepCallback(true);
			speechCallbackContext.sendPluginResult(pr);
		} catch (Exception e) {
			Log.e(LOG_TAG,"Error sending results: "+e.getMessage());
		}

	}

	@Override
	public void onSpeechStart() {
		JSONObject json = new JSONObject();
		PluginResult pr = null;

		try {
			json.put("type", "onstart");

			pr = new PluginResult(PluginResult.Status.OK, json);
			pr.setKeepCallback(true);
			speechCallbackContext.sendPluginResult(pr);
		} catch (Exception e) {
			Log.e(LOG_TAG,"Error sending on start event: "+e.getMessage());
		}
	}

	/*
	 * Used when speech recognizer stops with an error.
	 * When there is an error, no results are reported.
	 * With this method, we notify the caller that the speech recognizer is stopped and it is possible to try again
	 */
	private void speechStopped() {
		JSONObject json = new JSONObject();

		try {
			json.put("type", "stop");
		} catch (JSONException e) {}

		// Sent with OK status rather than ERROR, so JavaScript can tell a stop apart from the
		// error object that may follow.
		PluginResult pr = new PluginResult(PluginResult.Status.OK, json);
		pr.setKeepCallback(true);
		speechCallbackContext.sendPluginResult(pr);
	}

	@Override
	public void onDestroy() {
		// A reloaded page gets a new plugin instance, so this one stops receiving events.
		SpeechEvent.getInstance().unsubscribe(this);
	}

}
