/*
 * Cordova plugin that drives a camera barcode scanner and streams what it reads back to
 * JavaScript. start records the callback and options, makes sure the camera permission is granted
 * and then opens the capture activity. Decoded codes come back not as an activity result but
 * through the BarcodeReaderEvent singleton, which calls onResults and onReaderStop on this
 * instance. onResults can drop repeats within a time window, beeps, and sends {type: "result",
 * results: [...]} on the kept callback. A reader stop sends {type: "stop"} and releases the
 * callback, while show just displays a long toast.
 */
package pt.cynono.barcodereader;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeReader extends CordovaPlugin implements BarcodeReaderEvent.ReaderEventListener {

	private static final String LOG_TAG = BarcodeReader.class.getSimpleName();

	public static final String ACTION_START = "start";
	public static final String ACTION_STOP = "stop";
	public static final String ACTION_SHOW = "show";

	private static final int RC_HANDLE_CAMERA_PERM = 2;

	/**
	 * Set by start and reused for every later result and stop event; it is null until start has
	 * been called.
	 */
	private CallbackContext callbackContext;
	private ToneGenerator toneGenerator;
	private Boolean playSound = true;
	/**
	 * Options from start, kept across calls; timeFrame is in milliseconds.
	 */
	private Boolean limitBarcodeReadings = true;
	private int timeFrame = 750;
	private int cameraMaxTries = 3;
	private int cameraRestartTime = 10000;
	/**
	 * Maps each reported code to the time it was last passed on; cleared on every start.
	 */
	private HashMap<String, Date> barcodeReadings;
	private Toast warningToast = null;

    @Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Subscribes once per plugin instance. The singleton keeps this reference until onDestroy.
		BarcodeReaderEvent.getInstance().subscribe(this);
		this.barcodeReadings = new HashMap<String, Date>();
	}

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (BarcodeReader.ACTION_START.equals(action)) {
        	this.callbackContext = callbackContext;
        	// A fresh map means codes from an earlier session are not held back.
        	this.barcodeReadings = new HashMap<String, Date>();
        	this.checkPermissions();
        	try {
	        	// Arguments are read in the order playSound, limit flag, time frame. If a later
	        	// one is missing or of the wrong type, the values already assigned stay and the
	        	// rest keep what they held before.
	        	if (args.length() > 0) {
		        	this.playSound = args.getBoolean(0);
		        	this.limitBarcodeReadings = args.getBoolean(1);
		        	this.timeFrame = args.getInt(2);
	        	}
        	} catch (Exception e) {
        		Log.e(BarcodeReader.LOG_TAG, "Error getting arguments from plugin. Assuming defaults");
        	}
        	PluginResult res = new PluginResult(PluginResult.Status.NO_RESULT);
    		res.setKeepCallback(true);
    		callbackContext.sendPluginResult(res);
            return true;
        }
        else if (BarcodeReader.ACTION_STOP.equals(action)) {
            return true;
        }
        else if (BarcodeReader.ACTION_SHOW.equals(action)) {
			// Only one warning toast is visible at a time; the previous one is dismissed first.
			if (this.warningToast != null) {
				this.warningToast.cancel();
			}
        	this.warningToast = Toast.makeText(this.cordova.getActivity(), (String)args.get(0), Toast.LENGTH_LONG);
        	this.warningToast.show();
        	// NO_RESULT without keeping the callback ends this call with no value.
        	PluginResult res = new PluginResult(PluginResult.Status.NO_RESULT);
    		res.setKeepCallback(false);
    		callbackContext.sendPluginResult(res);
            return true;
        }
        return false;
    }

	@Override
	public void onResults(List<String> results){
		JSONObject event = new JSONObject();
		// With limiting on, only codes not seen within the time frame pass through. A batch that
		// filters down to empty sends nothing.
		if (this.limitBarcodeReadings) {
			results = this.limitBarcodes(results);
		}
		if (results.size() > 0) {
			try {
				Log.d(BarcodeReader.LOG_TAG, "Found "+results.size()+" barcodes");
				// Play a beep
				try {
					if (this.playSound) {
						// One ToneGenerator serves every batch: volume 100, a 100 ms beep on
						// the music stream. A failed beep does not stop the results from being
						// sent.
						if (this.toneGenerator == null)
							this.toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
						this.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
					}
				} catch(Exception e) {
					Log.e(BarcodeReader.LOG_TAG, "Error beeping on barcode: "+e.getMessage());
				}
				event.put("type", "result");
				JSONArray resultsToSend = new JSONArray();
				for (int i = 0; i < results.size(); ++i) {
					resultsToSend.put(results.get(i));
				}
				event.put("results", resultsToSend);
			} catch(JSONException e) {
				// If building the event fails, whatever was put into it so far is still sent
				// below.
				Log.e(BarcodeReader.LOG_TAG, "Error converting result to JSON");
			}
			try {
				PluginResult pr = new PluginResult(PluginResult.Status.OK, event);
				// Kept open so that every later batch reaches the same JavaScript callback. If
				// start never ran, the null callback makes this throw and the batch is only
				// logged.
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			} catch(Exception e) {
				Log.e(BarcodeReader.LOG_TAG, "Error sending results: "+e.getMessage());
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
    public void checkPermissions () {
    	// Before API 23 the camera permission is granted at install, so the scanner opens at once.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        int rc = this.cordova.getActivity().checkSelfPermission(android.Manifest.permission.CAMERA);
	        if (rc == PackageManager.PERMISSION_GRANTED) {
	            this.startCamera();
	        } else {
	            this.requestCameraPermission();
	        }
    	} else {
    		this.startCamera();
    	}
    }

    @Override
    public void onReaderStop() {
    	try {
			JSONObject event = new JSONObject();
			event.put("type", "stop");
    		PluginResult pr = new PluginResult(PluginResult.Status.OK, event);
    		// The stop event is the last answer on this callback.
    		pr.setKeepCallback(false);
    		callbackContext.sendPluginResult(pr);
		} catch(Exception e) {
			Log.e(BarcodeReader.LOG_TAG, "Error sending results: "+e.getMessage());
		}
    }

    @Override
    public void onReaderStart() {}

    private void startCamera() {
		// Posted to the main looper so that the activity is started on the UI thread, whichever
		// thread called.
		final Intent intent = new Intent(this.cordova.getActivity().getBaseContext(), BarcodeCaptureActivity.class);
		Handler loopHandler = new Handler(Looper.getMainLooper());
		loopHandler.post(new Runnable() {
	        @Override
	        public void run() {
				BarcodeReader.this.cordova.getActivity().startActivity(intent);
	        }
	    });
    }

    /**
     * A code read again within timeFrame milliseconds of its last report is dropped. The map is
     * updated while iterating, so duplicates within one batch are dropped too. For example,
     * ["A","B","A"] with an empty map returns ["A","B"].
     */
    private List<String> limitBarcodes(List<String> results) {
    	List<String> barcodes = new ArrayList<String>();
		for (int i = 0; i < results.size(); ++i) {
			String barcode = results.get(i);
			boolean ignore = false;

			// The window counts from the last time a code was passed on, not the last time it was
			// seen. With 750 ms, a code read at 1000, 1500 and 2000 is sent at 1000, dropped at
			// 1500 and sent again at 2000.
			if (this.barcodeReadings.containsKey(barcode)
					&& new Date().getTime() - this.barcodeReadings.get(barcode).getTime() < this.timeFrame) {
				Log.d(BarcodeReader.LOG_TAG, "Barcode : "+ barcode +" already read");
				ignore = true;
			}
			if (!ignore) {
				//add barcode
				barcodes.add(barcode);
				//save last time read
				this.barcodeReadings.put(barcode, new Date());
			}
		}
		return barcodes;
	}

	@Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Only one permission is requested, so only the first grant result is checked. On denial
        // nothing is sent to JavaScript and the start call stays pending.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.startCamera();
        } else {
            Log.e(BarcodeReader.LOG_TAG, "Permission not granted: results len = " + grantResults.length +
                    " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        Log.w(BarcodeReader.LOG_TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{android.Manifest.permission.CAMERA};
        this.cordova.requestPermissions(this, RC_HANDLE_CAMERA_PERM, permissions);
    }

    @Override
    public void onDestroy() {
    	// A reloaded page gets a new plugin instance, so this one stops receiving events.
    	BarcodeReaderEvent.getInstance().unsubscribe(this);
    }
}
