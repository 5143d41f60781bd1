package pt.dalsadex.barcodereader;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared broker between the scanner and its listeners. Listeners are notified in subscription
 * order until they unsubscribe.
 */
public class HWBarcodeReaderEvent {
    private List<ReaderEventListener> listeners = new ArrayList<ReaderEventListener>();
    private static HWBarcodeReaderEvent instance = null;

    // singleton, use getInstance()
    private HWBarcodeReaderEvent() {
    }

    public void subscribe(ReaderEventListener listener) {
        // A listener already subscribed is not added again, so it receives every event once.
        if (!listeners.contains(listener))
            listeners.add(listener);
        Log.d("HWBarcodeReaderEvent", "subscribed events");
    }

    public void unsubscribe(ReaderEventListener listener) {
        listeners.remove(listener);
    }

    public void notify(List<String> results) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResults(results);
        }
    }

    public void onStop() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onReaderStop();
        }
    }

    public void onStart() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onReaderStart();
        }
    }

    public static HWBarcodeReaderEvent getInstance() {
        // Created on first use, and the same instance is returned to every caller afterwards.
        if (instance == null) {
            instance = new HWBarcodeReaderEvent();
        }

        return instance;
    }

    public interface ReaderEventListener {
        void onResults(List<String> results);

        void onReaderStop();

        void onReaderStart();
    }
}
