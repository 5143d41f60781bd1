/*
 * Process-wide publisher between the barcode detector and the plugins. Listeners subscribe, and
 * notify and onStop call each of them in subscription order with a batch of codes or a stop
 * signal.
 */
package pt.cynono.barcodereader;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BarcodeReaderEvent {

	private static BarcodeReaderEvent instance = null;
	private List<ReaderEventListener> listeners;
	
	private BarcodeReaderEvent() {
		this.listeners = new ArrayList<ReaderEventListener>();
	}

	public static interface ReaderEventListener {
		public void onResults(List<String> results);
		public void onReaderStart();
		public void onReaderStop();
	}

	/**
	 * There is no duplicate check, so subscribing twice delivers each batch twice.
	 */
	public void subscribe(ReaderEventListener listener) {
		this.listeners.add(listener);
		Log.d("BarcodeReaderEvent", "subscribed events");
	}

	public void unsubscribe(ReaderEventListener listener) {
		// Removes one occurrence; a listener that was never subscribed is ignored.
		this.listeners.remove(listener);
	}

	public void notify(List<String> results) {
		for (int i = 0; i < this.listeners.size(); ++i) {
			this.listeners.get(i).onResults(results);
		}
	}

	public void onStop() {
		for (int i = 0; i < this.listeners.size(); ++i) {
			this.listeners.get(i).onReaderStop();
		}
	}

	public static BarcodeReaderEvent getInstance() {
		// Created lazily on first use; every caller afterwards shares this one instance and its
		// listener list.
		if (BarcodeReaderEvent.instance == null) {
			BarcodeReaderEvent.instance = new BarcodeReaderEvent();
   		}
     	return BarcodeReaderEvent.instance;
	}
}
