package com.honeywell.plugins.ar;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.honeywell.misc.HSMLog;

/**
 * This class provides an API to translate spoken commands into text
 */
class Ears {

    //declare non-standard class vars
    private Intent intent;
    private SpeechRecognizer recognizer;
    private AudioManager audioManager;
    /**
     * While this is true, both onResults and onError restart recognition. stopListening clears it,
     * which ends the loop after the current session.
     */
    private boolean keepListening = true;                   //flag indicates the plugin should continue listening
    private boolean enableListenBeep = true;                //this flag indicates that the listening sound should play
    private boolean muted = false;                          //this flag indicates that this object has muted the system stream

    /**
     * This receives the recognized results and the start and end of speech. Until
     * setOnEarsEventListener is called it is null.
     */
    private EarsEventListener listener;

    /**
     * Constructor Ears
     *
     * @param context  is the calling context
     */
    public Ears(Context context) {

        //set up voice recognition
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        //use the free form language model
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        //provide the calling package
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());

        //set the maximum number of results
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

        //create and initialize the speech recognizer
        recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
        // Field initialisers run before the constructor body, so recognitionListener is already
        // built here.
        recognizer.setRecognitionListener(recognitionListener);

        //get the audio manager service
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Sets the listener notified of speech events
     */
    public void setOnEarsEventListener(EarsEventListener l) {
        listener = l;
    }

    /**
     * A method to determine if speech recognition is supported
     *
     * @param c is the host application's Context
     * @return true if a network is active and speech recognition is supported on the given platform
     */
    public static boolean IsAvailable(Context c) {
        //get the connectivity manager
        ConnectivityManager connManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        //return true if the connection and speech recognition are available
        return connManager.getActiveNetworkInfo() != null &&
                android.speech.SpeechRecognizer.isRecognitionAvailable(c);
    }

    /**
     * This is an instance listener for the voice recognizer
     */
    private RecognitionListener recognitionListener = new RecognitionListener() {
        //when results are available, pass them along to the listener
        @Override
        public void onResults(Bundle data) {
            //try to publish the result
            try {
                //call the Listeners
                if (listener != null)
                    //pass the data
                    listener.onSpeachRecognition(data.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));

                //if recognition hasn't been stopped, start back up right away
                if (keepListening)
                    startListening(); //start listening again
            }
            catch (Exception ex){
                HSMLog.e(ex);
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        // Restarting on errors as well keeps recognition running after a timeout or a no-match,
        // not only after results.
        @Override
        public void onError(int error) {
            //start listening again
            if (keepListening)
                startListening();
        }

        @Override
        public void onBeginningOfSpeech() {
            if (listener != null)
                listener.onBeginningOfSpeech();
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            //end of speech listener
            if (listener != null)
                listener.onEndOfSpeech();
        }

    };

    /**
     * Activate voice recognition.
     */
    public void startListening() {

        try {
            //keep listening until stopped
            keepListening = true;

            //listen for commands
            recognizer.startListening(intent);

            //mute the system stream unless the listen beep is enabled. Mute requests add up, so a
            //restart does not mute again: the one unmute in stopListening must undo it
            if (!muted) {
                muted = !enableListenBeep;
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, muted);
            }
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    /**
     * Release control of the audio manager and stop listening
     */
    public void stopListening() {

        //cancel the current listening
        keepListening = false;

        //let the listen beep play if it was muted
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        muted = false;
    }

    /**
     * The setting only takes effect at the next startListening, which is where the mute is
     * applied.
     */
    public void enableListenBeep(boolean enable) {
        enableListenBeep = enable;
    }

    /**
     * Must call when done with voice recognition
     */
    public void dispose() {
        // After this the recognizer is destroyed, so this object must not be started again.
        try {
            if (recognizer != null) {
                recognizer.stopListening();
                recognizer.destroy();
            }
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }
}
