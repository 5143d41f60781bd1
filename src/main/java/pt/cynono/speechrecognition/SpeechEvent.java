/*
 * Process-wide relay that carries recognizer events from SpeechActivity to any subscribed
 * listeners. getInstance creates one shared instance on first use; each on* method calls the
 * method of the same name on every listener, in subscription order.
 */
package pt.cynono.speechrecognition;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SpeechEvent {

	private static final String LOG_TAG = SpeechEvent.class.getSimpleName();
	private static SpeechEvent instance = null;
	private List<SpeechEventListener> listeners;

	public SpeechEvent() {
		listeners = new ArrayList<>();
	}

	/**
	 * A listener already subscribed is not added again, so it receives every event once.
	 */
	public void subscribe(SpeechEventListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
		Log.d(LOG_TAG, "subscribed events");
	}

	public void unsubscribe(SpeechEventListener listener) {
		listeners.remove(listener);
	}

	public void onPartials(ArrayList<String> transcripts, float[] confidences) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onPartials(transcripts, confidences);
		}
	}

	public void onRMSChange(float rms) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onRMSChange(rms);
		}
	}

	public void onSpeechStart() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onSpeechStart();
		}
	}

	/**
	 * Created lazily on the first call; SpeechActivity and the plugin both go through this
	 * accessor, so they reach the same listener list.
	 */
	public static SpeechEvent getInstance() {
		if (instance == null)
			instance = new SpeechEvent();

		return instance;
	}

	public interface SpeechEventListener {
		void onPartials(ArrayList<String> transcripts, float[] confidences);
		void onRMSChange(float rms);
		void onSpeechStart();
	}

}
