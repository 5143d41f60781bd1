/*
 * The camera exists only from surfaceCreated until surfaceDestroyed or onStop, whichever comes
 * first. The detector lives from onCreate to onDestroy, so preview frames always find it built.
 * Stopping releases the camera before the BarcodeReaderEvent singleton is told.
 */
package pt.cynono.barcodereader;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.nio.ByteBuffer;

/**
 * Scanner screen of BarcodeReader. It shows the camera preview and hands each preview frame to a
 * Vision BarcodeDetector, whose BarcodeReaderDetector posts the codes to BarcodeReaderEvent. Back
 * closes it, and its stop is relayed to BarcodeReaderEvent.
 */
public class BarcodeCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String LOG_TAG = BarcodeCaptureActivity.class.getSimpleName();

	private Camera camera;
	private BarcodeDetector detector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);

		detector = new BarcodeDetector.Builder(this).build();
		detector.setProcessor(new BarcodeReaderDetector<Barcode>());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() takes the first rear-facing camera and returns null when there is
			// none. That case, like any open failure, is caught and logged, and the screen is left
			// without a preview.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not start the camera: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The bytes come in NV21, the default preview format, at the current preview size; the
		// Frame needs both to read them.
		Camera.Size size = camera.getParameters().getPreviewSize();
		detector.receiveFrame(new Frame.Builder()
				.setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21).build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// releaseCamera checks for null, so whichever of onStop and surfaceDestroyed runs second
		// does nothing.
		releaseCamera();
		BarcodeReaderEvent.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		detector.release();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared first, so no frame reaches the detector from a camera being
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
