package pt.cynono.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

import pt.shelf.ai.assistente.CordovaAppTest;
import pt.shelf.ai.assistente.Device;

public class BarcodeReaderTest extends CordovaAppTest {

    private ActivityController<BarcodeCaptureActivity> scanner;

    /** Starts the scanner screen that the plugin asked for, with its camera running. */
    private void openScanner() {
        messages();
        List<Intent> started = startedIntents();
        Intent intent = started.get(started.size() - 1);
        assertEquals(BarcodeCaptureActivity.class.getName(), intent.getComponent().getClassName());
        scanner = openScreen(BarcodeCaptureActivity.class, intent);
        Device.createSurfaces(scanner.get().getWindow().getDecorView());
    }

    private void frame(String... codes) throws Exception {
        Camera camera = (Camera) field(BarcodeCaptureActivity.class, "camera").get(scanner.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        Device.Picture picture = new Device.Picture(size.width, size.height);
        for (int i = 0; i < codes.length; i++) {
            picture.draw(BarcodeFormat.CODE_128, codes[i], 10, 10 + 110 * i, size.width - 20, 90);
        }
        shadowOf(camera).invokePreviewCallback(picture.nv21());
    }

    private List<String> results(List<JsMessage> sent, String callbackId) throws Exception {
        List<String> codes = new ArrayList<>();
        for (JsMessage m : sent) {
            assertEquals(callbackId, m.callbackId);
            assertTrue(m.keepCallback);
            assertEquals("result", m.json().getString("type"));
            codes.add(m.json().getJSONArray("results").toString());
        }
        return codes;
    }

    /** start opens the scanner; each new code reaches the callback once; closing sends stop. */
    @Test
    public void startScanShowAndStop() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String id = exec("BarcodeReader", "start", "[true, true, 750]");
        openScanner();
        assertTrue(messages().isEmpty());

        frame("BOX-1");
        frame("BOX-1");
        frame("BOX-1", "BOX-2");
        assertEquals(List.of("[\"BOX-1\"]", "[\"BOX-2\"]"), results(messages(), id));
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());

        String show = exec("BarcodeReader", "show", "[\"Código lido\"]");
        assertEquals("Código lido", ShadowToast.getTextOfLatestToast());
        assertFalse(onlyMessage(show).keepCallback);
        exec("BarcodeReader", "stop", "[]");
        assertTrue(messages().isEmpty());

        closeScreen(scanner);
        JsMessage stop = onlyMessage(id);
        assertFalse(stop.keepCallback);
        assertEquals("stop", stop.json().getString("type"));
    }

    /** With limiting off every reading is reported, without sound when it is off. */
    @Test
    public void optionsTurnLimitingAndSoundOff() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String id = exec("BarcodeReader", "start", "[false, false, 750]");
        openScanner();
        frame("BOX-1");
        frame("BOX-1");
        assertEquals(List.of("[\"BOX-1\"]", "[\"BOX-1\"]"), results(messages(), id));
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
    }

    /** Arguments read before a missing one keep their value; the rest keep their defaults. */
    @Test
    public void aShortArgumentListKeepsTheDefaults() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String id = exec("BarcodeReader", "start", "[false]");
        openScanner();
        frame("BOX-1", "BOX-1");
        frame("BOX-1");
        assertEquals(List.of("[\"BOX-1\"]"), results(messages(), id));
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

        // a new start reports codes of the earlier session again
        closeScreen(scanner);
        id = exec("BarcodeReader", "start", "[]");
        openScanner();
        frame("BOX-1");
        assertEquals(List.of("[\"BOX-1\"]"), results(messages(), id));
    }

    /** Without the camera permission, start asks for it and opens the scanner once it is granted. */
    @Test
    public void startAsksForTheCameraPermission() {
        exec("BarcodeReader", "start", "[]");
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        assertFalse(startedScreen(BarcodeCaptureActivity.class));

        exec("BarcodeReader", "start", "[]");
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        messages();
        assertTrue(startedScreen(BarcodeCaptureActivity.class));
    }
}
