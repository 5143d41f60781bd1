package pt.shelf.ai.assistente;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.camera.CameraManager;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.SwiftPluginHelper;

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
import org.robolectric.android.controller.ActivityController;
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

    protected ActivityController<MainActivity> app;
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
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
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
        field(SwiftPluginHelper.class, "mediaPlayer").set(null, null);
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

    /** The one message sent to JS since the last call; it answers that callback. */
    protected JsMessage onlyMessage(String callbackId) {
        List<JsMessage> sent = messages();
        assertEquals(1, sent.size());
        assertEquals(callbackId, sent.get(0).callbackId);
        return sent.get(0);
    }

    /** Answers the app's last permission request as the system's permission screen does. */
    protected void answerPermissionRequest(int result) {
        Intent request = null;
        for (Intent i : startedIntents()) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                request = i;
            }
        }
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result }));
    }

    /** Opens a screen over the app as a device does: the app pauses, the screen starts, the app stops. */
    protected <T extends Activity> ActivityController<T> openScreen(Class<T> screen, Intent intent) {
        app.pause();
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        app.stop();
        return opened;
    }

    /** Closes that screen: it pauses, the app restarts and resumes, then the screen stops and goes. */
    protected void closeScreen(ActivityController<?> screen) {
        screen.pause();
        app.restart().resume();
        screen.stop().destroy();
    }

    /** The intents that the app has started since the last call, oldest first. */
    protected List<Intent> startedIntents() {
        List<Intent> started = new ArrayList<>();
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            started.add(i);
        }
        return started;
    }

    /** Whether the app has started that screen since the last call. */
    protected boolean startedScreen(Class<?> screen) {
        boolean started = false;
        for (Intent i : startedIntents()) {
            started |= i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
        }
        return started;
    }

    public static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
