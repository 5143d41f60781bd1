package pt.shelf.ai.assistente;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.speech.RecognitionService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The device under the app: Robolectric's cameras, with surfaces and images that the tests make.
 */
public final class Device {

    private Device() {
    }

    /** A rear camera (index 0) and a front camera (index 1). */
    public static void addCameras() {
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        rear.orientation = 90;
        ShadowCamera.addCameraInfo(0, rear);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** A speech recognition service on the device. */
    public static void addSpeechRecognizer(Context context) {
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.speech";
        service.serviceInfo.name = "Recognizer";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
    }

    /** Calls surfaceCreated on every surface view under the view, as the surfaces would. */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    /** A greyscale image: white, with barcodes drawn on it. */
    public static class Picture {
        public final int width;
        public final int height;
        public final byte[] grey;

        public Picture(int width, int height) {
            this.width = width;
            this.height = height;
            grey = new byte[width * height];
            Arrays.fill(grey, (byte) 0xFF);
        }

        /** Draws a barcode with its top-left corner at (x, y). */
        public Picture draw(BarcodeFormat format, String text, int x, int y, int w, int h) throws WriterException {
            BitMatrix matrix = new MultiFormatWriter().encode(text, format, w, h);
            for (int row = 0; row < matrix.getHeight(); row++) {
                for (int col = 0; col < matrix.getWidth(); col++) {
                    grey[(y + row) * width + x + col] = matrix.get(col, row) ? 0 : (byte) 0xFF;
                }
            }
            return this;
        }

        /** The image as a camera preview frame: NV21, the luminance plane then the chroma. */
        public byte[] nv21() {
            byte[] frame = Arrays.copyOf(grey, width * height * 3 / 2);
            Arrays.fill(frame, width * height, frame.length, (byte) 128);
            return frame;
        }

        /** The image as a photo in JPEG, its white in the colour of the paper. */
        public byte[] jpeg(int paper) {
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = grey[i] == 0 ? Color.BLACK : paper;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
            return out.toByteArray();
        }
    }
}
