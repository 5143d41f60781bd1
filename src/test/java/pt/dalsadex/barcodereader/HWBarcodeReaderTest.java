/*
 * Tests the HWBarcodeReader plugin by calling it through Cordova as the JS bridge does, then
 * reading the messages it sends back to JS. The frame helper draws CODE_128 barcodes on a white
 * greyscale picture and pushes its NV21 bytes into the camera's preview callback. The scanner
 * tests follow a fixed order: add cameras, grant the camera permission, init, start, open the
 * scanner screen from the intent that start launched, create its surfaces, and only then feed
 * frames.
 */
package pt.dalsadex.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.zxing.BarcodeFormat;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.Symbology;
import com.honeywell.camera.CameraManager;
import com.honeywell.license.ActivationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pt.dalsadex.barcodereader.honeywell.DecodeComponentActivity;
import pt.shelf.ai.assistente.CordovaAppTest;
import pt.shelf.ai.assistente.Device;

public class HWBarcodeReaderTest extends CordovaAppTest {

    /**
     * Preview size. Codes are stacked at y = 20 + 150 * i and are 100 rows tall, so at most three
     * fit. A third code spans rows 320 to 420; a fourth would start at row 470 and run past the
     * 480 rows.
     */
    private static final int W = 640, H = 480;

    private void frame(String... codes) throws Exception {
        Device.Picture picture = new Device.Picture(W, H);
        for (int i = 0; i < codes.length; i++) {
            picture.draw(BarcodeFormat.CODE_128, codes[i], 20, 20 + 150 * i, 600, 100);
        }
        // The frame reaches whatever preview callback the scanner has set on the camera that
        // CameraManager holds for this activity.
        shadowOf(CameraManager.getInstance(activity).getCamera()).invokePreviewCallback(picture.nv21());
    }

    /** the licence stand-in refuses the key, the answer says so, and the symbologies are on. */
    @Test
    public void initActivatesAndEnablesTheSymbologies() throws Exception {
        Device.addCameras();
        // Arguments are a JSON array string, and the key is its first element.
        String id = exec("HWBarcodeReader", "init", "[\"my-api-key\"]");

        JsMessage sent = onlyMessage(id);
        // A false keepCallback means init answers once and closes its callback.
        assertFalse(sent.keepCallback);
        JSONObject answer = sent.json();
        assertEquals("init", answer.getString("type"));
        assertEquals("FAILED_UNKNOWN", answer.getString("response"));
        assertFalse(ActivationManager.isActivated());
        assertFalse(ActivationManager.getLastErrorString(activity).isEmpty());

        HSMDecoder decoder = HSMDecoder.getInstance(activity);
        // Each of these five symbologies must be on.
        for (int symbology : new int[] { Symbology.UPCA, Symbology.CODE128, Symbology.CODE39, Symbology.QR, Symbology.EAN13 }) {
            assertTrue(decoder.isSymbologyEnabled(symbology));
        }
        // PDF417 stays off, so init enables a chosen set, not every symbology.
        assertFalse(decoder.isSymbologyEnabled(Symbology.PDF417));
    }

    /** start opens the scanner; each new barcode reaches the callback once; closing sends stop. */
    @Test
    public void startScanAndStop() throws Exception {
        Device.addCameras();
        // With the permission already granted, start opens the scanner directly instead of asking
        // for it, unlike the last test.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        exec("HWBarcodeReader", "init", "[]");
        // Drains init's answer so the checks below see only what start sends.
        messages();
        String id = exec("HWBarcodeReader", "start", "[]");
        // Start sends nothing yet; its callback waits for results.
        assertTrue(messages().isEmpty());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DecodeComponentActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DecodeComponentActivity> scanner = openScreen(DecodeComponentActivity.class, intent);
        // Frames are fed only after the scanner's surface views have reported creation.
        Device.createSurfaces(scanner.get().getWindow().getDecorView());

        frame("SHELF-001");
        frame("SHELF-001");
        // The repeated SHELF-001 is not sent again, so these three frames give two messages. The
        // third frame sends only the new SHELF-002, in a one-element results array.
        frame("SHELF-001", "SHELF-002");
        List<JsMessage> sent = messages();
        assertEquals(2, sent.size());
        for (JsMessage m : sent) {
            assertEquals(id, m.callbackId);
            assertTrue(m.keepCallback);
            assertEquals("result", m.json().getString("type"));
        }
        assertEquals("[\"SHELF-001\"]", sent.get(0).json().getJSONArray("results").toString());
        assertEquals("[\"SHELF-002\"]", sent.get(1).json().getJSONArray("results").toString());

        closeScreen(scanner);
        // Closing the scanner answers start's own callback with a final stop message.
        JsMessage stop = onlyMessage(id);
        assertFalse(stop.keepCallback);
        assertEquals("stop", stop.json().getString("type"));
    }

    /** Left for another app and then come back to, the scanner decodes again. */
    @Test
    public void theScannerDecodesAgainWhenTheUserComesBack() throws Exception {
        Device.addCameras();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        exec("HWBarcodeReader", "init", "[]");
        exec("HWBarcodeReader", "start", "[]");
        ActivityController<DecodeComponentActivity> scanner = openScreen(DecodeComponentActivity.class, shadowOf(activity).getNextStartedActivity());
        List<List<String>> relayed = new ArrayList<>();
        // Listens on the event singleton directly, which the base class resets after each test,
        // instead of reading JS messages.
        HWBarcodeReaderEvent.getInstance().subscribe(new HWBarcodeReaderEvent.ReaderEventListener() {
            public void onResults(List<String> results) {
                relayed.add(results);
            }

            public void onReaderStop() {
            }

            public void onReaderStart() {
            }
        });

        // Runs the scanner through the full pause, stop, restart and resume cycle that leaving for
        // another app and coming back causes.
        scanner.pause().stop().restart().resume();
        // The surfaces must be created again before the scanner can take new frames.
        Device.createSurfaces(scanner.get().getWindow().getDecorView());
        frame("SHELF-003");
        assertEquals(List.of(List.of("SHELF-003")), relayed);
    }

    /** show makes a toast and ends its callback; stop answers nothing. */
    @Test
    public void showAndStop() {
        String id = exec("HWBarcodeReader", "show", "[\"Aponte para o código\"]");
        assertEquals("Aponte para o código", ShadowToast.getTextOfLatestToast());
        // Show closes its callback after the toast.
        assertFalse(onlyMessage(id).keepCallback);

        exec("HWBarcodeReader", "stop", "[]");
        // Stop with no running scan sends no answer.
        assertTrue(messages().isEmpty());
    }

    /** Without the camera permission, start asks for it and opens the scanner once it is granted. */
    @Test
    public void startAsksForTheCameraPermission() {
        exec("HWBarcodeReader", "start", "[]");
        // No permission was granted here, so start requests CAMERA as the first requested
        // permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        // startedScreen consumes the started intents, so the check after the second start sees
        // only intents that came after this one.
        assertFalse(startedScreen(DecodeComponentActivity.class));

        // After a denial, start asks again; this time the grant opens the scanner.
        exec("HWBarcodeReader", "start", "[]");
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(startedScreen(DecodeComponentActivity.class));
    }
}
