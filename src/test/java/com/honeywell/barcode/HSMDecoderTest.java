package com.honeywell.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.honeywell.camera.CameraManager;
import com.honeywell.misc.APIVersion;
import com.honeywell.test.TestImages;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import pt.shelf.ai.assistente.CordovaAppTest;
import pt.shelf.ai.assistente.Device;

/** What the decoder does, through HSMDecoder, on images that the tests make. */
public class HSMDecoderTest extends CordovaAppTest {

    private static final int W = 640, H = 480;

    private HSMDecoder decoder;

    @Before
    public void startDecoder() {
        Device.addCameras();
        decoder = HSMDecoder.getInstance(activity);
    }

    private static String[] data(HSMDecodeResult[] results) {
        String[] data = new String[results.length];
        for (int i = 0; i < results.length; i++) {
            data[i] = results[i].getBarcodeData();
        }
        return data;
    }

    /** the data, symbology and bounds of the barcode in a given image, and in the sample asset. */
    @Test
    public void decodeAGivenImage() throws Exception {
        decoder.enableSymbology(Symbology.QR);
        Device.Picture picture = new Device.Picture(W, H).draw(BarcodeFormat.QR_CODE, "https://shelf.example/p/17", 300, 150, 200, 200);

        HSMDecodeResult[] results = decoder.decodeImage(picture.grey, W, H);
        assertEquals(1, results.length);
        HSMDecodeResult result = results[0];
        assertEquals("https://shelf.example/p/17", result.getBarcodeData());
        assertEquals(26, result.getBarcodeDataLength().intValue());
        assertEquals("QR", result.getSymbology());
        assertEquals(Symbology.QR, result.getSymbologyId().intValue());
        assertEquals('Q', result.getAIMCodeLetter());
        BarcodeBounds bounds = result.getBarcodeBounds();
        assertEquals(W, bounds.getOriginalImageWidth());
        Point tl = bounds.getTopLeft(), br = bounds.getBottomRight();
        assertTrue(tl.x >= 300 && tl.y >= 150 && br.x <= 500 && br.y <= 350 && br.x > tl.x && br.y > tl.y);

        decoder.enableSymbology(Symbology.EAN13);
        HSMDecodeResult[] sample = TestImages.imageTest(activity, "ean13.png");
        assertArrayEquals(new String[] { "5601234567892" }, data(sample));
        assertEquals("EAN13", sample[0].getSymbology());
        assertNull(TestImages.imageTest(activity, "missing.png"));
    }

    /** a disabled symbology is not decoded, an enabled one is; properties are kept. */
    @Test
    public void symbologiesAndDecoderProperties() throws Exception {
        byte[] image = new Device.Picture(W, H)
                .draw(BarcodeFormat.CODE_39, "CODE39", 20, 20, 600, 100)
                .draw(BarcodeFormat.QR_CODE, "qr", 20, 200, 200, 200).grey;
        assertEquals(0, decoder.decodeImage(image, W, H).length);

        assertTrue(decoder.enableSymbology(new int[] { Symbology.CODE39, Symbology.QR }));
        assertTrue(decoder.isSymbologyEnabled(Symbology.CODE39));
        assertEquals(2, decoder.decodeImage(image, W, H).length);

        decoder.disableSymbology(Symbology.CODE39);
        assertFalse(decoder.isSymbologyEnabled(Symbology.CODE39));
        assertArrayEquals(new String[] { "qr" }, data(decoder.decodeImage(image, W, H)));

        // the postal groups share one property, which holds the last group enabled
        decoder.enableSymbology(new int[] { Symbology.POSTAL_GROUP_3, Symbology.POSTAL_GROUP_7 });
        assertEquals(7, decoder.getDecoderProperty(DCLProperties.POSTAL_ENABLED));
        decoder.disableSymbology(Symbology.POSTAL_GROUP_3);
        assertEquals(0, decoder.getDecoderProperty(DCLProperties.POSTAL_ENABLED));

        // symbologies with options take their own value
        decoder.enableSymbology(Symbology.MAXICODE);
        assertEquals(127, decoder.getDecoderProperty(Symbology.MAXICODE));

        decoder.setOCRActiveTemplate(2);
        assertEquals(2, decoder.getDecoderProperty(DCLProperties.DEC_OCR_ACTIVE_TEMPLATES));
        decoder.setOCRUserTemplate(new byte[] { 1, 3, 8, 0 });
        assertEquals("\u0001\u0003\u0008", DecodeManager.getInstance(activity).GetStringProperty(DCLProperties.DEC_OCR_TEMPLATE));
        assertEquals(1, decoder.setDecoderProperty(DCLProperties.DEC_SECURITY_LEVEL, 3));
        assertEquals(3, decoder.getDecoderProperty(DCLProperties.DEC_SECURITY_LEVEL));
    }

    /** The decoder reports at most the maximum number of results it was set up with. */
    @Test
    public void decodesUpToTheMaximumNumberOfResults() throws Exception {
        decoder.enableSymbology(Symbology.QR);
        Device.Picture picture = new Device.Picture(1280, 960);
        for (int i = 0; i < 12; i++) {
            picture.draw(BarcodeFormat.QR_CODE, "item " + i, 50 + 300 * (i % 4), 50 + 300 * (i / 4), 150, 150);
        }
        assertEquals(10, decoder.decodeImage(picture.grey, 1280, 960).length);
    }

    /** centering keeps the barcodes that overlap the window, windowing decodes inside it only. */
    @Test
    public void decodeWindow() throws Exception {
        decoder.enableSymbology(Symbology.QR);
        byte[] image = new Device.Picture(W, H)
                .draw(BarcodeFormat.QR_CODE, "left", 20, 140, 200, 200)
                .draw(BarcodeFormat.QR_CODE, "right", 420, 140, 200, 200).grey;

        decoder.setWindow(0, 50, 0, 100);
        assertArrayEquals(new int[] { 0, 50, 0, 100 }, decoder.getWindow());
        decoder.setWindowMode(WindowMode.CENTERING);
        assertEquals(WindowMode.CENTERING, decoder.getWindowMode());
        assertArrayEquals(new String[] { "left" }, data(decoder.decodeImage(image, W, H)));

        decoder.setWindow(50, 100, 0, 100);
        decoder.setWindowMode(WindowMode.WINDOWING);
        HSMDecodeResult[] inside = decoder.decodeImage(image, W, H);
        assertArrayEquals(new String[] { "right" }, data(inside));
        // bounds are relative to the window, which starts at x = 320
        assertTrue(inside[0].getBarcodeBounds().getTopLeft().x < 200);

        decoder.setWindowMode(WindowMode.OFF);
        assertEquals(2, decoder.decodeImage(image, W, H).length);
    }

    /** the last image is saved as raw, PNG and JPEG files, and given as bitmaps. */
    @Test
    public void theLastImage() throws Exception {
        assertFalse(decoder.saveLastImageAsRaw("none.raw"));
        decoder.enableSymbology(Symbology.CODE128);
        Device.Picture picture = new Device.Picture(W, H).draw(BarcodeFormat.CODE_128, "LAST-IMAGE", 100, 200, 400, 80);
        CameraManager.getInstance(activity).setLastImage(picture.grey, W, H);
        HSMDecodeResult result = decoder.decodeImage(picture.grey, W, H)[0];

        File dir = Environment.getExternalStorageDirectory();
        assertTrue(decoder.saveLastImageAsRaw("last.raw"));
        assertArrayEquals(picture.grey, Files.readAllBytes(new File(dir, "last.raw").toPath()));
        assertTrue(decoder.saveLastImageAsPng("last.png"));
        Bitmap png = decodeFile(new File(dir, "last.png"));
        assertEquals(W, png.getWidth());
        assertEquals(0xFFFFFFFF, png.getPixel(5, 5));
        File jpg = new File(dir, "sub/last.jpg");
        assertTrue(jpg.getParentFile().mkdirs());
        assertTrue(decoder.saveLastImageAsJpg(jpg.getPath(), 80));
        assertEquals(H, decodeFile(jpg).getHeight());
        assertFalse(decoder.saveLastImageAsPng("no/such/dir/last.png"));

        Bitmap last = decoder.getLastImage();
        assertEquals(W, last.getWidth());
        assertEquals(H, last.getHeight());
        Bitmap barcode = decoder.getLastBarcodeImage(result.getBarcodeBounds());
        BarcodeBounds b = result.getBarcodeBounds();
        assertEquals(b.getTopRight().x - b.getTopLeft().x + 1, barcode.getWidth());
        assertEquals(b.getBottomLeft().y - b.getTopLeft().y + 1, barcode.getHeight());
        assertTrue(barcode.getHeight() > 40);
    }

    private static Bitmap decodeFile(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** the API version and the decoder's versions. */
    @Test
    public void versions() {
        assertEquals("5.0.1.1405", HSMDecoder.getAPIVersion());
        assertEquals(APIVersion.getVersion(), HSMDecoder.getAPIVersion());
        String version = decoder.getDecoderVersion();
        assertTrue(version, version.startsWith("JNI: "));
        assertTrue(version, version.contains("LM Version: "));
    }

    /** the camera opens, switches and closes as asked; with decoding off nothing is decoded. */
    @Test
    public void cameraControl() throws Exception {
        CameraManager cameras = CameraManager.getInstance(activity);
        assertTrue(cameras.isCameraOpen());
        decoder.setActiveCamera(ActiveCamera.FRONT_FACING);
        assertEquals(1, cameras.getOpenCameraIndex());
        assertTrue(cameras.usingFrontCamera());
        decoder.setActiveCamera(ActiveCamera.REAR_FACING);
        assertFalse(cameras.usingFrontCamera());

        decoder.keepCameraInitialized(false);
        assertFalse(cameras.isCameraOpen());
        decoder.keepCameraInitialized(true);
        assertTrue(cameras.isCameraOpen());
        assertNotNull(decoder.getCamera());

        assertTrue(decoder.releaseCameraConnection());
        assertTrue(shadowOf(cameras.getCamera()).isReleased());
        assertTrue(decoder.initCameraConnection());
        assertTrue(CameraManager.getInstance(activity).isCameraOpen());

        int perCycle = decoder.getDecodesPerAFCycle();
        decoder.setDecodesPerAFCycle(3);
        assertEquals(3, decoder.getDecodesPerAFCycle());
        decoder.setDecodesPerAFCycle(-1);
        assertEquals(3, decoder.getDecodesPerAFCycle());
        decoder.setDecodesPerAFCycle(perCycle);

        decoder.enableSymbology(Symbology.QR);
        byte[] image = new Device.Picture(W, H).draw(BarcodeFormat.QR_CODE, "on", 100, 100, 200, 200).grey;
        decoder.enableDecoding(false);
        assertFalse(decoder.isDecodingEnabled());
        assertEquals(0, decoder.decodeImage(image, W, H).length);
        decoder.enableDecoding(true);
        assertEquals(1, decoder.decodeImage(image, W, H).length);
    }

    /** A camera that another app holds is not taken as open, so a later call opens it. */
    @Test
    @Config(shadows = PictureCamera.class)
    public void aBusyCameraIsOpenedOnceItIsFree() {
        CameraManager cameras = CameraManager.getInstance(activity);
        decoder.keepCameraInitialized(false);
        PictureCamera.busy = true;
        decoder.keepCameraInitialized(true);
        PictureCamera.busy = false;
        assertFalse(cameras.isCameraOpen());

        decoder.keepCameraInitialized(true);
        assertTrue(cameras.isCameraOpen());
        assertFalse(shadowOf(cameras.getCamera()).isReleased());
    }

    /** Each camera is set up from what it supports: the rear one's frame rate range, the front one's preview size. */
    @Test
    public void eachCameraGetsSettingsItSupports() {
        decoder.releaseCameraConnection();
        Camera.open(0).getParameters().set("preview-fps-range-values", "(15000,30000)");
        Camera.open(1).getParameters().set("preview-size-values", "320x240");
        decoder.initCameraConnection();
        int[] fps = new int[2];
        CameraManager.getInstance(activity).getCamera().getParameters().getPreviewFpsRange(fps);
        assertArrayEquals(new int[] { 15000, 30000 }, fps);

        decoder.setActiveCamera(ActiveCamera.FRONT_FACING);
        assertEquals(320, CameraManager.getInstance(activity).getCamera().getParameters().getPreviewSize().width);
    }
}
