/*
 * Runs one speech recognition session in its own activity and hands the outcome back to whoever
 * started it. onCreate reads an optional "language" extra and posts the recognizer setup to the
 * main looper. The inner listener forwards ready, RMS and partial events to the shared SpeechEvent
 * instance. On results it calls onFinish, and on the first error it calls onSpeechError; both put
 * their data in a result intent and call finish, which releases the recognizer. isListening is
 * shared by onCreate and the listener so that repeated errors are reported once.
 */
package pt.cynono.speechrecognition;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;

import pt.shelf.ai.assistente.R;

public class SpeechActivity extends Activity {

	private static final String LOG_TAG = SpeechActivity.class.getSimpleName();

	/**
	 * Keys under which onSpeechError stores the error in the result intent; SpeechRecognition
	 * reads them back through these same constants.
	 */
	public static final String ERROR_CODE = "ErrorCode";
	public static final String ERROR_MESSAGE = "ErrorMessage";

	/**
	 * Assigned only inside the runnable posted from startListening, so it stays null until that
	 * runnable has run on the main thread.
	 */
	private SpeechRecognizer recognizer;
	private Intent intent;
	private boolean isListening;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Show the layout while letting touches pass through the window
			Log.d(LOG_TAG, "Using layout and ignoring clicks. SDK: " + Build.VERSION.SDK_INT);
			setContentView(R.layout.speech_layout);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}

		// onError reports only while this is true, so only the first error, including one that
		// comes before onReadyForSpeech, closes the activity.
		isListening=true;

		Bundle extras = getIntent().getExtras();
		// Without extras the empty string is sent as EXTRA_LANGUAGE; with extras but no "language"
		// key, Bundle.getString gives null instead.
		String language = "";

		if (extras != null) {
			language = extras.getString("language");
		}

		startListening(language);
	}

	private void startListening(String language) {
		intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Enables onPartialResults callbacks, which are relayed through SpeechEvent while the user
		// is still speaking.
		intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

		// SpeechRecognizer must be created and driven from the main application thread, so
		// creation and startListening are posted to the main looper rather than run inline.
		Handler loopHandler = new Handler(Looper.getMainLooper());

		loopHandler.post(new Runnable() {
			@Override
			public void run() {
				recognizer = SpeechRecognizer.createSpeechRecognizer(getBaseContext());
				recognizer.setRecognitionListener(new SpeechRecognitionListener());
				recognizer.startListening(intent);
			}
		});
	}

	/**
	 * The result is set on the parent activity when this one is embedded in one, so the caller of
	 * the parent receives it; otherwise it is set on this activity.
	 */
	public void onFinish(ArrayList<String> matches, float[] confidence) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(RecognizerIntent.EXTRA_RESULTS, matches);
		resultIntent.putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES, confidence);
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, resultIntent);
		} else {
			getParent().setResult(Activity.RESULT_OK, resultIntent);
		}
		finish();
	}

	/**
	 * Reports failure as RESULT_CANCELED, with the recognizer error code and its text under
	 * ERROR_CODE and ERROR_MESSAGE.
	 */
	public void onSpeechError(int code, String message) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(ERROR_CODE, code);
		resultIntent.putExtra(ERROR_MESSAGE, message);

		if (getParent() == null) {
			setResult(Activity.RESULT_CANCELED, resultIntent);
		} else {
			getParent().setResult(Activity.RESULT_CANCELED, resultIntent);
		}
		finish();
	}

	@Override
	public void finish() {
		// Ends the session and releases the recognizer before the activity closes, so both
		// onFinish and onSpeechError leave no recognizer behind.
		recognizer.cancel();
		recognizer.stopListening();
		recognizer.destroy();
		super.finish();

	}

	/**
	 * Releases the recognizer when the activity closes without finish, as through finishActivity.
	 */
	@Override
	protected void onDestroy() {
		if (recognizer != null)
			recognizer.destroy();
		super.onDestroy();
	}

	private class SpeechRecognitionListener implements RecognitionListener {

		public void onBeginningOfSpeech() {
			Log.d(LOG_TAG, "begin speech");
		}

		public void onBufferReceived(byte[] b) {
			Log.d(LOG_TAG, "buffer received");
		}

		public void onEndOfSpeech() {
			Log.d(LOG_TAG, "end speech");
		}

		public void onError(int error) {
			Log.d(LOG_TAG, "error speech");
			//Prevent multiple error messages when 1 or more timeout errors are thrown
			if (isListening) {
				// Codes not listed below keep this empty message, but onSpeechError is still
				// called with the raw code.
				String errorMessage = "";
				switch (error) {
					case SpeechRecognizer.ERROR_AUDIO:
						errorMessage = "Audio recording error";
						break;
					case SpeechRecognizer.ERROR_CLIENT:
						errorMessage = "Other client side errors";
						break;
					case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
						errorMessage = "Insufficient permissions";
						break;
					case SpeechRecognizer.ERROR_NETWORK:
						errorMessage = "Other network related errors";
						break;
					case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
						errorMessage = "Network operation timed out";
						break;
					case SpeechRecognizer.ERROR_NO_MATCH:
						errorMessage = "No recognition result matched";
						break;
					case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
						errorMessage = "RecognitionService busy";
						break;
					case SpeechRecognizer.ERROR_SERVER:
						errorMessage = "Server sends error status";
						break;
					case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
						errorMessage = "No speech input";
						break;
					default:
						break;
				}
				onSpeechError(error, errorMessage);
			}
			// Cleared after the first report, so later errors in the same session are ignored
			// until onReadyForSpeech sets it true again.
			isListening=false;
		}

		public void onEvent(int eventType, Bundle params) {
			Log.d(LOG_TAG, "event speech");
		}

		public void onPartialResults(Bundle partialResults) {
			Log.d(LOG_TAG, "partial results: " + partialResults);
			// getStringArrayList and getFloatArray return null when the key is absent; the values
			// are passed on unchanged.
			ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			float confidence[] = partialResults.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
			SpeechEvent.getInstance().onPartials(matches, confidence);
		}

		public void onReadyForSpeech(Bundle params) {
			SpeechEvent.getInstance().onSpeechStart();
			isListening=true;
		}

		public void onResults(Bundle results) {
			Log.d(LOG_TAG, "onResults "+results);
			ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			float confidence[] = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
			// onFinish closes the activity, so only the first result set of a session is returned
			// to the caller.
			onFinish(matches, confidence);
			isListening=false;
		}

		public void onRmsChanged(float rmsdB) {
			SpeechEvent.getInstance().onRMSChange(rmsdB);
		}

	}

}
