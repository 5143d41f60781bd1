/*
 * Runs HSMDecoder end to end under Robolectric with the PictureCamera shadow. Drawn Code 128
 * images are fed in as NV21 preview frames or as a JPEG picture, and every decode lands in the
 * decoded list through one DecodeResultListener. The tests cover the HSMCameraPreview screen and
 * its repeat-scan timing, full-resolution capture with zoom, and the embedded HSMDecodeComponent.
 * That component's views are rebuilt when listeners change, until it is disposed.
 */
package com.honeywell.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.LayoutInflater;

import com.google.zxing.BarcodeFormat;
import com.honeywell.camera.CameraManager;
import com.honeywell.camera.CameraPreviewLayer;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.PluginUILayer;
import com.honeywell.plugins.decode.DecodeResultListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pt.shelf.ai.assistente.CordovaAppTest;
import pt.shelf.ai.assistente.Device;
import pt.shelf.ai.assistente.R;

/** Scanning with the camera: the preview screen, full-resolution pictures, the embedded view. */
@Config(shadows = PictureCamera.class)
public class ScanningTest extends CordovaAppTest {

    private static final int W = 640, H = 480;

    private HSMDecoder decoder;
    private final List<String> decoded = new ArrayList<>();
    /**
     * Collects barcode data in arrival order, so a test can compare the whole sequence, including
     * codes that must not appear.
     */
    private final DecodeResultListener listener = results -> {
        for (HSMDecodeResult r : results) {
            decoded.add(r.getBarcodeData());
        }
    };

    @Before
    public void startDecoder() {
        Device.addCameras();
        // the device has been up for a while
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        decoder = HSMDecoder.getInstance(activity);
        // Only Code 128 is enabled, which matches every barcode these tests draw for the camera.
        decoder.enableSymbology(Symbology.CODE128);
    }

    private void showFrame(String code) throws Exception {
        // The barcode spans x from 40 to 600 and y from 190 to 290, centred in the 640 × 480
        // frame.
        Device.Picture picture = new Device.Picture(W, H).draw(BarcodeFormat.CODE_128, code, 40, 190, 560, 100);
        shadowOf(CameraManager.getInstance(activity).getCamera()).invokePreviewCallback(picture.nv21());
    }

    /** the preview screen decodes the frames and closes on the result; a quick second scan is dropped. */
    @Test
    public void scanThroughThePreviewScreen() throws Exception {
        decoder.addResultListener(listener);
        decoder.scanBarcode();
        // scanBarcode starts an activity rather than decoding, so the test builds HSMCameraPreview
        // itself from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HSMCameraPreview.class.getName(), intent.getComponent().getClassName());
        ActivityController<HSMCameraPreview> preview = Robolectric.buildActivity(HSMCameraPreview.class, intent).setup();
        Device.createSurfaces(preview.get().getWindow().getDecorView());

        showFrame("ITEM-1");
        assertEquals(List.of("ITEM-1"), decoded);
        // One result is enough to close the screen.
        assertTrue(preview.get().isFinishing());

        // 200 ms after the scan, neither scanBarcode nor scanBarcodeScanWedge starts anything. At
        // 600 ms in total, a scan wedge start goes through, so repeats are dropped for somewhere
        // between 200 and 600 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        decoder.scanBarcode();
        decoder.scanBarcodeScanWedge();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        decoder.scanBarcodeScanWedge();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HSMCameraPreview.class.getName(), intent.getComponent().getClassName());
        // The scan wedge start adds FLAG_ACTIVITY_NEW_TASK to its intent.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** the camera's full-resolution picture is decoded and the plugins get the result. */
    @Test
    public void fullResolutionScan() throws Exception {
        decoder.addResultListener(listener);
        PluginManager.startPlugins();
        // a camera that zooms up to index 10, and a barcode printed on a green label
        Camera camera = CameraManager.getInstance(activity).getCamera();
        camera.getParameters().set("zoom-supported", "true");
        camera.getParameters().set("max-zoom", "10");
        // The shadow passes these JPEG bytes to the JPEG callback of takePicture. The 1600 × 1200
        // picture, not a preview frame, is what gets decoded.
        PictureCamera.picture = new Device.Picture(1600, 1200)
                .draw(BarcodeFormat.CODE_128, "FULL-RES-42", 300, 500, 1000, 200).jpeg(Color.GREEN);

        decoder.scanBarcodeFullResolution();

        assertEquals(List.of("FULL-RES-42"), decoded);
        // After the capture, the zoom sits at the maximum index and the preview is running again.
        assertEquals(10, camera.getParameters().getZoom());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    /** an HSMDecodeComponent in a layout decodes while scanning; plugin changes rebuild its views. */
    @Test
    public void embeddedDecodeView() throws Exception {
        HSMDecodeComponent component = (HSMDecodeComponent) LayoutInflater.from(activity)
                .inflate(R.layout.decode_component, null);
        // The first preview layer is kept so the test can show that adding a listener replaces it.
        CameraPreviewLayer firstPreview = (CameraPreviewLayer) component.getChildAt(0);

        decoder.addResultListener(listener);
        assertNotSame(firstPreview, component.getChildAt(0));
        PluginUILayer plugins = (PluginUILayer) component.getChildAt(1);
        // Adding a listener puts one plugin view in the UI layer; removing it later leaves none.
        assertEquals(1, plugins.getChildCount());

        Device.createSurfaces(component);
        showFrame("SHELF-7");
        assertEquals(List.of("SHELF-7"), decoded);

        // Disabling scanning stops the preview, so the next frame is not decoded; enabling it
        // again resumes decoding.
        component.enableScanning(false);
        assertFalse(shadowOf(CameraManager.getInstance(activity).getCamera()).isPreviewing());
        showFrame("SHELF-8");
        assertEquals(List.of("SHELF-7"), decoded);

        component.enableScanning(true);
        showFrame("SHELF-9");
        assertEquals(List.of("SHELF-7", "SHELF-9"), decoded);

        CameraPreviewLayer preview = (CameraPreviewLayer) component.getChildAt(0);
        decoder.removeResultListener(listener);
        // Removing the listener also replaces the preview layer and empties the plugin layer.
        assertNotSame(preview, component.getChildAt(0));
        assertEquals(0, ((PluginUILayer) component.getChildAt(1)).getChildCount());

        // once disposed, the view follows plugin changes no more
        preview = (CameraPreviewLayer) component.getChildAt(0);
        component.dispose();
        decoder.addResultListener(listener);
        assertSame(preview, component.getChildAt(0));
    }
}
