package pt.shelf.ai.assistente;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.camera.CameraManager;
import com.honeywell.plugins.PluginManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pt.cynono.barcodereader.BarcodeReaderEvent;
import pt.cynono.speechrecognition.SpeechEvent;
import pt.dalsadex.barcodereader.HWBarcodeReaderEvent;

/**
 * Starts the app (MainActivity) under Robolectric, calls its plugins through Cordova's
 * PluginManager as the JS bridge does, and reads what they send back to JS.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CordovaAppTest {

    protected MainActivity activity;
    protected CordovaWebView webView;
    private NativeToJsMessageQueue queue;
    private int callbackIds;

    /** One message to JS: "S01 id payload" is a kept-or-not success or failure with a status. */
    public static class JsMessage {
        public final boolean success;
        public final boolean keepCallback;
        public final int status;
        public final String callbackId;
        public final String payload;

        JsMessage(String encoded) {
            success = encoded.charAt(0) == 'S';
            keepCallback = encoded.charAt(1) == '1';
            int space = encoded.indexOf(' ');
            status = Integer.parseInt(encoded.substring(2, space));
            int next = encoded.indexOf(' ', space + 1);
            callbackId = encoded.substring(space + 1, next);
            payload = encoded.substring(next + 1);
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(payload);
        }
    }

    @Before
    public void startApp() throws Exception {
        resetSingletons();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (CordovaWebView) field(CordovaActivity.class, "appView").get(activity);
        queue = (NativeToJsMessageQueue) field(CordovaWebViewImpl.class, "nativeToJsMessageQueue").get(webView);
        queue.setBridgeMode(0);
    }

    @After
    public void resetSingletons() throws Exception {
        HSMDecoder.disposeInstance();
        DecodeManager.destroyInstance();
        CameraManager.destroyInstance();
        ((List<?>) field(PluginManager.class, "monitorEventListeners").get(null)).clear();
        field(BarcodeReaderEvent.class, "instance").set(null, null);
        field(HWBarcodeReaderEvent.class, "instance").set(null, null);
        field(SpeechEvent.class, "instance").set(null, null);
        ShadowCamera.clearCameraInfo();
    }

    /** Runs a plugin action as the JS bridge does and returns the callback id. */
    protected String exec(String service, String action, String jsonArgs) {
        String callbackId = service + (++callbackIds);
        webView.getPluginManager().exec(service, action, callbackId, jsonArgs);
        return callbackId;
    }

    /** The messages sent to JS since the last call. */
    protected List<JsMessage> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        List<JsMessage> messages = new ArrayList<>();
        for (String packed = queue.popAndEncode(false); packed != null; packed = queue.popAndEncode(false)) {
            int at = 0;
            while (at < packed.length()) {
                int space = packed.indexOf(' ', at);
                int length = Integer.parseInt(packed.substring(at, space));
                messages.add(new JsMessage(packed.substring(space + 1, space + 1 + length)));
                at = space + 1 + length;
            }
        }
        return messages;
    }

    public static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
