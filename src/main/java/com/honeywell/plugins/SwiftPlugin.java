package com.honeywell.plugins;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import com.honeywell.barcode.HSMDecodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Top level class of a plugin that is registered with the PluginManager
 */
public abstract class SwiftPlugin extends FrameLayout {
	
	/**
	 * Not synchronized. addResultListener refuses duplicates.
	 */
	private List<PluginResultListener> resultListeners = new ArrayList<PluginResultListener>();
	
	/**
	 * Called when the plugin is started, if you override
	 * this method you must pass the call back to the parent
	 */
	protected void onStart() { }

	/**
	 * Called when the plugin is stopped, if
	 * you override this method you must pass the call back to the parent
	 */
	protected void onStop() { }

	/**
	 * Called when derived should release resources
	 */
	protected void onDestroy() { }

	/**
	 * Called after a barcode has been successfully decoded
	 * 
	 * @param results The decode results, if you
	 *                override this method you must pass the call back to the parent
	 */
	protected void onDecode(HSMDecodeResult[] results) { }

	/**
	 * Called after a barcode has not been decoded. This is to allow for actions
	 * to be performed if there are no timeouts but someone wants to act on the
	 * event of shutter press and no barcode found
	 * <p>
	 * If you override this method you must pass the call back to the parent.
	 */
	protected void onDecodeFailed() { }
	
	/**
	 * Called after an image has been retrieved from the camera
	 * 
	 * @param image The byte[] of the image
	 */
	protected void onImage(byte[] image, int width, int height) { }

	/**
	 * Constructor, enables drawing for the plugin view
	 */
	public SwiftPlugin(Context appContext) {
		super(appContext);
		// FrameLayout skips onDraw by default; this makes subclasses' onDraw run.
		setWillNotDraw(false);
	}

	/**
	 * Add a result listener to the plugin
	 * @param resultListener A listener that gets called when a plugin has returned a result
	 */
	public final void addResultListener(PluginResultListener resultListener) {	
		if (!this.resultListeners.contains(resultListener)) {
			this.resultListeners.add(resultListener);
		}
	}
	
	/**
	 * Removes a reference to a result listener
	 * @param resultListener A listener to remove
	 */
	public final void removeResultListener(PluginResultListener resultListener) {
		this.resultListeners.remove(resultListener);
	}
	
	/**
	 * Gets the reference to all the listeners
	 * @return The list of listeners
	 */
	public final List<PluginResultListener> getResultListeners() {
		// Returns the live list, so changes made by callers affect this plugin.
		return this.resultListeners;
	}
	
	public final void dispose() {
		// PluginManager.removePlugin only calls onStop, so resources are released only through
		// this call.
		this.onDestroy();
	}
	
	/**
	 * Informs the plugin monitor that the plugin is ready to close
	 */
	protected final void finish() {
		// Reports the result at once, on the calling thread.
		PluginManager.onPluginResultFound();
	}
	
	/**
	 * Async signal result
	 */
	private class AsyncFinish extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params)  {
			try {
				// Sleeps on a background thread so the caller is not blocked. If interrupted, the
				// result is never reported.
				Thread.sleep(params[0].intValue()); //delay for milliseconds
				PluginManager.onPluginResultFound();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	/**
	 * Informs the plugin manager that a result has been returned after
	 * a delay
	 * @param msDelay The milliseconds before the result is reported
	 */
	protected final void signalResultFound(int msDelay) {
       // msDelay must not be negative, because Thread.sleep throws IllegalArgumentException for
       // negative values.
       new AsyncFinish().execute(msDelay);
	}
}
