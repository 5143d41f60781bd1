/*
 * Cordova plugin that connects script calls to the Honeywell decoder. "init" subscribes this
 * plugin to the HWBarcodeReaderEvent broker, activates the license with the key given in the first
 * argument, configures the shared HSMDecoder and returns the activation result. "start" keeps the
 * callback open, checks the camera permission and opens DecodeComponentActivity. Batches delivered
 * to onResults are filtered so each value is reported once per start, then sent as "result"
 * messages. onReaderStop releases the camera and closes the callback with a "stop" message, so
 * "init" has to run before scanning for any of this to reach the plugin.
 */
package pt.dalsadex.barcodereader;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.Symbology;
import com.honeywell.license.ActivationManager;
import com.honeywell.license.ActivationResult;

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

import pt.dalsadex.barcodereader.honeywell.DecodeComponentActivity;

public class HWBarcodeReader extends CordovaPlugin implements HWBarcodeReaderEvent.ReaderEventListener {

    private static final String LOG_TAG = HWBarcodeReader.class.getSimpleName();

    public static final String ACTION_START = "start";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_SHOW = "show";
    public static final String ACTION_INIT = "init";
    /**
     * Request code sent with the camera permission request.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Callback of the latest "start"; result and stop messages go to it, so a new "start"
     * redirects later events.
     */
    private CallbackContext callbackContext;

    /**
     * Barcode values already reported since the last startCamera, with when each was first seen;
     * limitBarcodes only consults the keys.
     */
    private HashMap<String,Date> barcodeReadings;

    /**
     * When true, onResults drops values already in barcodeReadings.
     */
    private Boolean limitBarcodeReadings = true;
    private HSMDecoder hsmDecoder;
    private Toast warningToast = null;
    private ToneGenerator toneGenerator;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // Created here as well as in startCamera, so limitBarcodes finds a map even if results
        // arrive before any "start".
        barcodeReadings = new HashMap<>();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        //inicia leitura de codigos
        if (ACTION_START.equals(action)) {
            // Stored before the camera opens because results and the stop message arrive later
            // through the listener methods.
            this.callbackContext = callbackContext;
            checkPermissions();

            // NO_RESULT with keep callback set leaves the script's callback open, so onResults and
            // onReaderStop can answer on it later.
            PluginResult res = new PluginResult(PluginResult.Status.NO_RESULT);
            res.setKeepCallback(true);
            callbackContext.sendPluginResult(res);

            return true;
        } else if (ACTION_STOP.equals(action)) {
            return true;
        } else if(ACTION_SHOW.equals(action)){
            // Cancelling the previous toast makes a new message replace it at once instead of
            // waiting behind it.
            if(this.warningToast != null){
                this.warningToast.cancel();
            }
            this.warningToast = Toast.makeText(cordova.getActivity(), (String) args.get(0), Toast.LENGTH_LONG);
            this.warningToast.show();

            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            // Closes the script's callback without data once the toast is shown.
            result.setKeepCallback(false);
            callbackContext.sendPluginResult(result);
            return true;
        } else if(ACTION_INIT.equals(action)) {
            // subscribe skips a listener already subscribed, so repeated "init"s get every batch
            // once.
            HWBarcodeReaderEvent.getInstance().subscribe(this);

            //ativa honeywell
            String apiKey = "insert-your-api-key-here";
            try {
                // With no argument the default key stays; if reading the argument throws, the
                // failure is logged and the default is used.
                if (args.length() > 0) {
                    apiKey = args.getString(0);
                }
            } catch(Exception e){
                Log.d(LOG_TAG, "Error getting api key from arguments. Assuming default: " + apiKey);
            }
            // The activation result is put into the response as it is, and initHoneyWell runs
            // whatever its outcome.
            ActivationResult result = ActivationManager.activate(cordova.getActivity(), apiKey);

            initHoneyWell();

            // Stays NO_RESULT if building the JSON fails, and is still sent with the callback
            // closed.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            try {
                JSONObject response = new JSONObject();
                response.put("type", "init");
                response.put("response", result);

                pluginResult = new PluginResult(PluginResult.Status.OK, response);
            } catch (Exception e) {
                Log.d(LOG_TAG, "Error while initializing barcode scanner");
            }

            pluginResult.setKeepCallback(false);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        } else {
            // Returning false makes Cordova report the action as invalid.
            return false;
        }
    }

    @Override
    public void onReaderStart() {
    }

    @Override
    public void onResults(List<String> results) {
        JSONObject response = new JSONObject();

        // For example, with "A" already read, the batch ["A","B","B"] becomes ["B"]: each new
        // value is recorded as it is added, so repeats inside one batch are dropped too.
        if (limitBarcodeReadings) {
            results = limitBarcodes(results);
        }

        // A batch left empty by filtering sends nothing and does not beep.
        if (results.size() > 0) {
            try  {
                // The beep has its own try so an audio failure does not stop the results being
                // sent.
                try {
                    // One generator serves every batch. Volume runs from 0 to 100, and the beep
                    // lasts 100 ms.
                    if (toneGenerator == null)
                        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Error beeping on barcode: " + ex.getMessage());
                }

                Log.d(LOG_TAG, "Found " + results.size() + " barcodes");
                response.put("type", "result");
                JSONArray resultsToSend = new JSONArray();
                for (int i = 0; i < results.size(); i++) {
                    resultsToSend.put(results.get(i));
                }
                response.put("results", resultsToSend);
            } catch(JSONException ex){
                Log.e(LOG_TAG, "Error converting result to JSON");
            }

            // Sent even if building the JSON failed partway, in which case the response holds only
            // the fields put before the failure.
            try{
                PluginResult pr = new PluginResult(PluginResult.Status.OK, response);
                // Keeping the callback lets every later batch reach the same script callback.
                pr.setKeepCallback(true);
                callbackContext.sendPluginResult(pr);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Error sending results: " + ex.getMessage());
            }

        }
    }

    @Override
    public void onReaderStop() {

        //avisar stop
        try {
            // If "init" never ran, hsmDecoder is null, the exception is caught and no stop message
            // is sent.
            this.hsmDecoder.releaseCameraConnection();

            JSONObject response = new JSONObject();
            response.put("type", "stop");

            PluginResult pr = new PluginResult(PluginResult.Status.OK, response);
            // Closes the callback opened by "start"; results after this need a new "start".
            pr.setKeepCallback(false);
            callbackContext.sendPluginResult(pr);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error sending results: " + ex.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermissions() {
        // Runtime permission checks exist only from API 23; older versions grant the camera at
        // install, so the camera starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int rc = cordova.getActivity().checkSelfPermission(
                    Manifest.permission.CAMERA);
            if (rc == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                requestCameraPermission();
            }
        } else {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // An empty grantResults counts as a denial; on denial this only logs, and the callback
        // from "start" stays open without a message.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            Log.e(LOG_TAG, "Permission not granted: results len = " + grantResults.length +
                    " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        Log.w(LOG_TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // Cordova passes the user's answer to this plugin's onRequestPermissionResult.
        cordova.requestPermissions(this, RC_HANDLE_CAMERA_PERM, permissions);
    }

    private void startCamera() {
        // A fresh map resets duplicate filtering, so every value can be reported again once in the
        // new session.
        barcodeReadings = new HashMap<String,Date>();
        Intent intent = new Intent(cordova.getActivity().getBaseContext(), DecodeComponentActivity.class);
        cordova.getActivity().startActivity(intent);
    }


    /**
     * Keeps the order of the incoming list and records each kept value in barcodeReadings.
     */
    private List<String> limitBarcodes(List<String> results){
        List<String> barcodes = new ArrayList<String>();
        for(int i = 0; i < results.size(); i++){
            String barcode = results.get(i);

            boolean ignore = false;
            if (barcodeReadings.containsKey(barcode)) {
                Log.d(LOG_TAG, "Barcode : " + barcode + " already read");
                ignore = true;
            }

            if (!ignore) {
                barcodes.add(barcode);
                barcodeReadings.put(barcode, new Date());
            }
        }

        return barcodes;
    }

    /**
     * Configures the decoder returned by HSMDecoder.getInstance, which onReaderStop releases and
     * onDestroy disposes; it enables UPC-A, Code 128, Code 39, QR and EAN-13.
     */
    public void initHoneyWell() {
 //init
 this.hsmDecoder = HSMDecoder.getInstance(cordova.getActivity());

 //Activado os tipos de codigos de barras
 hsmDecoder.enableSymbology(Symbology.UPCA);
 hsmDecoder.enableSymbology(Symbology.CODE128);
 hsmDecoder.enableSymbology(Symbology.CODE39);
 hsmDecoder.enableSymbology(Symbology.QR);
 hsmDecoder.enableSymbology(Symbology.EAN13);

 //disabled keep connection
 hsmDecoder.keepCameraInitialized(false);
 // Flash and the decoder's own sound are off; onResults beeps instead, and only when a batch still
 // holds new values after filtering.
 hsmDecoder.enableFlashOnDecode(false);
 hsmDecoder.enableSound(false);
 hsmDecoder.enableAimer(true);
 hsmDecoder.setAimerColor(Color.RED);
 // Empty overlay text with a red aimer over the camera view.
 hsmDecoder.setOverlayText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the shared decoder instance, so a later "init" gets a fresh one. A reloaded
        // page gets a new plugin instance, so this one stops receiving events.
        HSMDecoder.disposeInstance();
        HWBarcodeReaderEvent.getInstance().unsubscribe(this);
    }
}
