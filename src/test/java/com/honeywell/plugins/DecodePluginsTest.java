package com.honeywell.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.honeywell.barcode.DCLProperties;
import com.honeywell.barcode.HSMDecodeComponent;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.barcode.Symbology;
import com.honeywell.barcode.WindowMode;
import com.honeywell.camera.CameraManager;
import com.honeywell.plugins.ar.AugmentedRealityPlugin;
import com.honeywell.plugins.decode.DecodeResultListener;
import com.honeywell.plugins.decode.PanoramicDecodePlugin;
import com.honeywell.plugins.decode.PanoramicDecodeResultListener;
import com.honeywell.plugins.decode.WindowingPlugin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.shelf.ai.assistente.CordovaAppTest;
import pt.shelf.ai.assistente.Device;

/** The decoder's plugins, running over an HSMDecodeComponent's camera preview. */
public class DecodePluginsTest extends CordovaAppTest {

    private static final int W = 640, H = 480;
    private static final int VIEW_W = 480, VIEW_H = 640;

    private HSMDecoder decoder;
    private HSMDecodeComponent component;
    private final List<String> decoded = new ArrayList<>();
    private final DecodeResultListener listener = results -> {
        for (HSMDecodeResult r : results) {
            decoded.add(r.getBarcodeData());
        }
    };

    @Before
    public void startPreview() {
        Device.addCameras();
        decoder = HSMDecoder.getInstance(activity);
        decoder.enableSymbology(new int[] { Symbology.QR, Symbology.CODE128 });
        component = new HSMDecodeComponent(activity);
    }

    /** Starts the preview and lays the views out, as the screen would. */
    private void showPreview() {
        Device.createSurfaces(component);
        component.measure(View.MeasureSpec.makeMeasureSpec(VIEW_W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(VIEW_H, View.MeasureSpec.EXACTLY));
        component.layout(0, 0, VIEW_W, VIEW_H);
    }

    private Device.Picture threeCodes() throws Exception {
        return new Device.Picture(W, H)
                .draw(BarcodeFormat.QR_CODE, "one", 10, 140, 200, 200)
                .draw(BarcodeFormat.QR_CODE, "two", 220, 140, 200, 200)
                .draw(BarcodeFormat.QR_CODE, "three", 430, 140, 200, 200);
    }

    private void showFrame(Device.Picture picture) {
        shadowOf(CameraManager.getInstance(activity).getCamera()).invokePreviewCallback(picture.nv21());
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int count(Bitmap bitmap, Rect area, int color) {
        int n = 0;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /** the windowing plugin sends its window to the decoder in percent, and only that window is decoded. */
    @Test
    public void windowingPlugin() throws Exception {
        WindowingPlugin plugin = new WindowingPlugin(activity);
        plugin.setWindowMode(WindowMode.CENTERING);
        plugin.addResultListener(listener);
        decoder.registerPlugin(plugin);
        showPreview();
        // a window over the top half of the portrait view: the left half of the rotated camera image
        plugin.setWindow(new Rect(0, 0, VIEW_W, VIEW_H / 2));
        assertEquals(WindowMode.CENTERING, decoder.getWindowMode());
        assertEquals(0, decoder.getDecoderProperty(DCLProperties.DEC_WINDOW_LEFT));
        assertEquals(50, decoder.getDecoderProperty(DCLProperties.DEC_WINDOW_RIGHT));
        assertEquals(0, decoder.getDecoderProperty(DCLProperties.DEC_WINDOW_TOP));
        assertEquals(100, decoder.getDecoderProperty(DCLProperties.DEC_WINDOW_BOTTOM));

        showFrame(new Device.Picture(W, H)
                .draw(BarcodeFormat.QR_CODE, "left", 20, 140, 200, 200)
                .draw(BarcodeFormat.QR_CODE, "right", 420, 140, 200, 200));
        assertEquals(List.of("left"), decoded);

        decoder.unRegisterPlugin(plugin);
        assertEquals(WindowMode.OFF, decoder.getWindowMode());
    }

    /** the default plugin and the camera follow the aimer, text, sound and flash options. */
    @Test
    public void overlaySoundAndFlash() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Camera camera = CameraManager.getInstance(activity).getCamera();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);

        decoder.enableSound(true);
        decoder.enableFlashOnDecode(true);
        assertTrue(decoder.isFlashOnDecodeEnabled());
        decoder.setAimerColor(0, 255, 0);
        decoder.setOverlayText("Aponte");
        decoder.setOverlayTextColor(Color.GREEN);
        decoder.addResultListener(listener);
        showPreview();
        assertTrue(decoder.isFlashToggled());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        View plugin = ((PluginUILayer) component.getChildAt(1)).getChildAt(0);
        Bitmap overlay = draw(plugin);
        assertEquals(Color.BLUE, overlay.getPixel(VIEW_W / 2, VIEW_H / 2));
        Rect textArea = new Rect(0, VIEW_H - 80, VIEW_W, VIEW_H);
        assertTrue(count(overlay, textArea, Color.GREEN) > 0);

        decoder.enableAimer(false);
        decoder.setOverlayText("");
        overlay = draw(plugin);
        assertEquals(0, overlay.getPixel(VIEW_W / 2, VIEW_H / 2));
        assertEquals(0, count(overlay, textArea, Color.GREEN));

        // auto contrast: white text over a dark bottom strip, black text over a bright one
        decoder.setOverlayText("Aponte");
        decoder.enableAutoContrastText(true);
        Device.Picture dark = new Device.Picture(W, H);
        Arrays.fill(dark.grey, W * (H - 100), W * H, (byte) 12);
        showFrame(dark);
        assertTrue(count(draw(plugin), textArea, Color.WHITE) > 0);
        showFrame(new Device.Picture(W, H));
        assertEquals(0, count(draw(plugin), textArea, Color.WHITE));

        showFrame(threeCodes());
        assertEquals(3, decoded.size());
        assertTrue(players.get(0).isPlaying());

        decoder.removeResultListener(listener);
        assertFalse(decoder.isFlashToggled());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    /** the panoramic plugin reports N unique barcodes and their images, once. */
    @Test
    public void panoramicDecode() throws Exception {
        PanoramicDecodePlugin plugin = new PanoramicDecodePlugin(activity, 2);
        List<HSMDecodeResult[]> reports = new ArrayList<>();
        List<Bitmap[]> images = new ArrayList<>();
        plugin.addResultListener((PanoramicDecodeResultListener) (results, bitmaps) -> {
            reports.add(results);
            images.add(bitmaps);
        });
        decoder.registerPlugin(plugin);
        showPreview();

        showFrame(new Device.Picture(W, H).draw(BarcodeFormat.QR_CODE, "one", 10, 140, 200, 200));
        draw(plugin);
        assertTrue(reports.isEmpty());
        showFrame(threeCodes());
        draw(plugin);
        draw(plugin);

        assertEquals(1, reports.size());
        HSMDecodeResult[] results = reports.get(0);
        assertEquals(2, results.length);
        assertEquals("one", results[0].getBarcodeData());
        assertFalse(results[1].getBarcodeData().equals("one"));
        assertEquals(2, images.get(0).length);
        assertTrue(images.get(0)[1].getWidth() > 50);
    }

    /** the barcode chosen by touch, or by saying its number, reaches the result listener. */
    @Test
    public void augmentedRealitySelection() throws Exception {
        Device.addSpeechRecognizer(activity);

        AugmentedRealityPlugin plugin = new AugmentedRealityPlugin(activity, true);
        plugin.addResultListener(listener);
        decoder.registerPlugin(plugin);
        showPreview();
        Device.Picture picture = threeCodes();
        showFrame(picture);
        draw(plugin);

        // frames are numbered in the order the barcodes were found; the first number heard is chosen
        HSMDecodeResult[] found = decoder.decodeImage(picture.grey, W, H);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("hello", "2", "3")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertEquals(List.of(found[1].getBarcodeData()), decoded);
        ShadowTextToSpeech mouth = Shadow.extract(field(AugmentedRealityPlugin.class, "mouth").get(plugin));
        assertEquals("2", mouth.getLastSpokenText());

        int rotation = SwiftPluginHelper.getScreenRotation(activity);
        Point touch = SwiftPluginHelper.getBarcodeCentroidAsScreenCoords(found[2].getBarcodeBounds(), VIEW_W, VIEW_H, rotation);
        // the view lies 150 pixels below the top of the screen, as under a status bar
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touch.x, touch.y + 150, 0);
        down.offsetLocation(0, -150);
        plugin.dispatchTouchEvent(down);
        assertEquals(List.of(found[1].getBarcodeData(), found[2].getBarcodeData()), decoded);
    }
}
