package com.honeywell.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.honeywell.misc.HSMLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Provides APIs to interface with camera supported devices
 * 
 * CameraManager camMan = CameraManager.getInstance(context);
 */
public class CameraManager {
	
	
	private static CameraManager instance = null;
	/**
	 * Static, so the value is shared and outlives destroyInstance.
	 */
	private static int DECODES_PER_AF = 8; // By default auto focus after every
											// 8
											// unsuccessful decode attemps.
	private Camera camera;
	private Context appContext;
	private Boolean useFrontFacingCamera = false;// Try using the front camera
													// if it is available.
	private Boolean isCameraOpen = false;
	private Boolean isFlashEnabled = false;
	private byte[] baLastImage = null;
	private int lastImageWidth;
	private int lastImageHeight;
	private int openCameraIndex = -1;
	private int rearFacingCameraIndex = -1;
	private int frontFacingCameraIndex = -1;
	private Size currentPreviewSize = null;

	/**
	 * Determines whether to keep the camera initialized across multiple decode
	 * attempts.
	 * This boolean enables the camera to stay initialized, avoiding reopening
	 * it repeatedly.
	 * By default, it is set to true.
	 */
	public boolean keepCameraInitialized = true;

	/**
	 * Checks if auto-focus is supported.
	 * This variable is set to true if the camera supports auto-focus.
	 */
	public boolean isAutoFocusSupported = false;

	private PictureCallback fullPictureCallback = null;
	private Parameters savedCameraSettings;
	private boolean isCameraDefaulted = false;
	/**
	 * Sized for one NV21 frame at 1920x1080, the largest preview size getOptimalPreviewSize
	 * allows: 1920 * 1080 * 1.5 bytes = 3110400.
	 */
	public byte[] previewBuffer = new byte[3110400];

	/**
	 * Initializes a new instance of the CameraManager, initializes the camera,
	 * and sets the default parameters.
	 * 
	 * @param context
	 *            The application context for accessing system-level services.
	 */

	private CameraManager(Context context) {
		HSMLog.trace();
		appContext = context;
		openCamera();
	}

	/**
	 * Provides access to the unique instance of the CameraManager class.
	 * 
	 * @param context
	 *            The application context for accessing system-level services.
	 * @return A reference to the CameraManager instance.
	 */
	public static CameraManager getInstance(Context context) {
		// The context is used only when the instance is first created; later calls ignore it.
		if (instance == null) {
			instance = new CameraManager(context);
		}
		return instance;
	}

	/**
	 * Destroys the CameraManager instance.
	 */
	public static void destroyInstance() {
		HSMLog.trace();
		if (instance != null) {
			instance.closeCamera();
			// The next getInstance builds a fresh instance, which applies defaults again.
			instance = null;
		}
	}

	/**
	 * Checks if the camera is currently opened.
	 * 
	 * @return true if the camera is open; otherwise, false.
	 */
	public Boolean isCameraOpen() {
		return isCameraOpen;
	}

	/**
	 * Retrieves the index of the current camera.
	 * 
	 * @return The camera index.
	 */
	public int getOpenCameraIndex() {
		return openCameraIndex;
	}

	/**
	 * Retrieves the camera object of the current camera.
	 * 
	 * @return The camera object.
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * Sets the number of decode attempts for each focus cycle.
	 * 
	 * @param value
	 *            The number of decode attempts.
	 */
	public void setDecoderAttemptsPerAFCycle(int value) {
		// Negative values are ignored; 0 is accepted.
		if (value >= 0)
			DECODES_PER_AF = value;
	}

	/**
	 * Retrieves the number of decode attempts per focus cycle.
	 * 
	 * @return The number of decode attempts.
	 */
	public int getDecoderAttemptsPerAFCycle() {
		return DECODES_PER_AF;
	}

	/**
	 * Opens the front or rear camera if not already opened, extracts all available
	 * camera information, and sets default parameters on the first open or
	 * reapplies the saved parameters otherwise.
	 */
	public void openCamera() {
		HSMLog.trace();
		try {
			if (!isCameraOpen) {
				exploreCameraOptions();

				// When both cameras exist, the current useFrontFacingCamera choice is kept.
				if (frontFacingCameraIndex >= 0 && rearFacingCameraIndex == -1) {
					// We only have a front facing camera
					useFrontFacingCamera = true;
				} else if (frontFacingCameraIndex == -1
						&& rearFacingCameraIndex >= 0) {
					// We only have a rear facing camera
					useFrontFacingCamera = false;
				} else if (frontFacingCameraIndex == -1
						&& rearFacingCameraIndex == -1) {
					// No camera found, so isCameraOpen stays false.
					return;
				}

				Boolean openedFrontCam = false;
				if (useFrontFacingCamera) {
					openedFrontCam = openFrontFacingCameraIfAvailable();
				}
				if (!openedFrontCam) {
					int numTries = 0;
					// Cleared first, so that a released camera from an earlier open does not count
					// as opened when every attempt fails.
					camera = null;
					// Retry opening the default camera up to 10 times, one second apart
					while (numTries++ < 10) {
						try {
							camera = Camera.open();
						} catch (Exception e) {
							HSMLog.d("HSMLog", "Camera Open Fails = "
									+ (numTries));
							// An interrupt here ends in the outer catch, leaving isCameraOpen
							// false.
							Thread.sleep(1000);
							continue;
						}
						break;
					}
					// getDisplayOrientation reads this index.
					openCameraIndex = rearFacingCameraIndex;
				}
				// Still null when every attempt failed, e.g. while another app holds the camera.
				// isCameraOpen then stays false, so a later call tries again.
				if (camera == null)
					return;
				isCameraOpen = true;

				// Defaults are applied only on the first open. Later opens restore the parameters
				// saved by closeCamera, so changes such as flash or focus mode survive a reopen.
				if (!isCameraDefaulted) {
					setDefaultSettings();
					isCameraDefaulted = true;
				} else {
					applySavedCameraParameters();
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Releases the camera if it is not already released.
	 */
	public void closeCamera() {
		HSMLog.trace();
		try {
			// Parameters must be read before release, since the camera object cannot be queried
			// afterwards.
			saveCameraParameters();

			if (camera != null) {
				camera.release();
				// Cleared only when a camera object exists.
				isCameraOpen = false;
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	/**
	 * Closes the camera and opens it again.
	 * @see #closeCamera
	 */
	public void reopenCamera() {
		HSMLog.trace();
		closeCamera();
		openCamera();
	}

	/**
	 * Returns the current preview size; when the camera is not open, the last
	 * preview size set by the default settings is returned.
	 * @return The current preview size.
	 */
	public Size getCurrentPreviewSize() {
		HSMLog.trace();

		// Read live from the camera while it is open.
		if (camera != null && isCameraOpen)
			return camera.getParameters().getPreviewSize();
		else if (currentPreviewSize != null)
			return currentPreviewSize;
		return null;
	}

	/**
	 * Switches the camera between front and rear facing.
	 * @param switchToFrontFacing
	 *            true to switch to the front-facing camera; false for the rear-facing camera.
	 */
	@SuppressWarnings("deprecation")
	public void switchToFrontFacingCamera(Boolean switchToFrontFacing) {
		HSMLog.trace();

		// Reopens only when the requested facing differs from the current one.
		// The saved parameters belong to the other camera, so the new one gets its own defaults.
		if (switchToFrontFacing && !useFrontFacingCamera) {
			useFrontFacingCamera = true;
			isCameraDefaulted = false;
			reopenCamera();
		} else if (!switchToFrontFacing && useFrontFacingCamera) {
			useFrontFacingCamera = false;
			isCameraDefaulted = false;
			reopenCamera();
		}
	}

	/**
	 * Returns whether the code is using the front camera.
	 * @return true if using the front camera; false if using the rear camera.
	 */
	public Boolean usingFrontCamera() {
		return useFrontFacingCamera;
	}

	/**
	 * Provides an optimal preview size for the current
	 * application context: among the supported sizes between VGA and HD
	 * whose aspect ratio is close to the display's, the one closest to
	 * one megapixel; otherwise the first supported size.
	 * 
	 * @return Size The optimal preview size.
	 */
	@SuppressWarnings("deprecation")
	public Size getOptimalPreviewSize() {
		HSMLog.trace();

		// Needs an open camera. These calls sit outside the try, so their exceptions reach the
		// caller.
		Parameters params = camera.getParameters();
		List<Size> prSizes = params.getSupportedPreviewSizes();
		// Returned unchanged when no size matches or the display lookup throws.
		Size opSize = prSizes.get(0);

		try {
			WindowManager winMan = (WindowManager) appContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display disp = winMan.getDefaultDisplay();
			Point ResTarget = new Point(Math.max(disp.getWidth(),
					disp.getHeight()), Math.min(disp.getWidth(),
					disp.getHeight()));
			// Width over height of the display in landscape. For example, a 1920x1080 display
			// gives 1.78, so 4:3 sizes (1.33, a difference of 0.44) fall outside the 0.4
			// tolerance.
			float dispRatio = (float) ResTarget.x / (float) ResTarget.y;

			float arTolarance = 0.4f;
			int minMPDelta = Integer.MAX_VALUE;

			int megaPixel = 1000000;
			int resTolarance = 78400;
			int MAX_RES = 2073600; // HD Resolution 1920 x 1080
			int MIN_RES = 307200; // VGA Resolution 640 x 480

			for (Size s : prSizes) {
				float resRatio = (float) s.width / (float) s.height;
				// mpDelta is positive for any size under one megapixel. With the resTolarance
				// check below, only sizes up to 921600 pixels qualify. For example, 1280x720 gives
				// exactly 78400 and passes, while anything larger is rejected.
				int mpDelta = megaPixel - (s.width * s.height);
				if ((Math.abs(dispRatio - resRatio) <= arTolarance)
						&& mpDelta >= resTolarance && (s.width * s.height) <= MAX_RES
						&& (s.width * s.height) >= MIN_RES) {
					// Among qualifying sizes, the one closest to one megapixel wins, which is the
					// largest candidate.
					if (Math.abs(mpDelta) < minMPDelta) {
						minMPDelta = Math.abs(mpDelta);
						opSize = s;
					}
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}

		return opSize;
	}

	/**
	 * Checks if the flash is enabled.
	 * @return true if the flash is enabled; otherwise, false.
	 */
	public boolean isFlashEnabled() {
		HSMLog.trace();

		return isFlashEnabled;
	}

	/**
	 * Toggles the camera flash, using torch mode when supported.
	 * @param enabled
	 *            true to turn on the flash; otherwise, false.
	 */
	public void enableFlash(boolean enabled) {
		HSMLog.trace();

		try {
			Parameters params = camera.getParameters();
			if (enabled) {
				List<String> oSupportedFlash = params
						.getSupportedFlashModes();
				// When no flash modes are reported, enabling changes nothing and isFlashEnabled
				// keeps its previous value.
				if (oSupportedFlash != null) {
					if (oSupportedFlash.contains(Parameters.FLASH_MODE_TORCH)) {
						params.setFlashMode(Parameters.FLASH_MODE_TORCH);
						isFlashEnabled = true;
					}
					else if (oSupportedFlash.contains(Parameters.FLASH_MODE_ON)) {
						params.setFlashMode(Parameters.FLASH_MODE_ON);
						isFlashEnabled = true;
					} 
					else {
						isFlashEnabled = false;
					}

				}
			} else {
				// Disabling always requests FLASH_MODE_OFF, regardless of the supported modes.
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				isFlashEnabled = false;
			}
			camera.setParameters(params);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Retrieves the width of the last saved image.
	 * 
	 * @return The width of the saved image.
	 */
	public int getLastImageWidth() {
		return lastImageWidth;
	}

	/**
	 * Retrieves the height of the last saved image.
	 * 
	 * @return The height of the saved image.
	 */
	public int getLastImageHeight() {
		return lastImageHeight;
	}

	/**
	 * Retrieves an array of bytes representing the last captured image.
	 * 
	 * @return The byte array of the saved image.
	 */
	public byte[] getLastImage() {
		return baLastImage;
	}

	/**
	 * Saves the current image, along with its dimensions (width and height).
	 * 
	 * @param buffer
	 *            The byte array representing the current image buffer.
	 * @param width
	 *            The width of the current image.
	 * @param height
	 *            The height of the current image.
	 */
	public void setLastImage(byte[] buffer, int width, int height) {
		// Keeps the caller's array itself, so later writes to it change what getLastImage returns.
		baLastImage = buffer;
		lastImageWidth = width;
		lastImageHeight = height;
	}

	/**
	 * Adjusts the camera display orientation to the given screen rotation.
	 * 
	 * @param currentScreenRotation
	 *            The current screen rotation.
	 */
	public void adjustCameraDisplayOrientation(int currentScreenRotation) {
		HSMLog.trace();

		try {
			int rotation = 0;
			switch (currentScreenRotation) {
			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
			}

			// Fallback used below SDK 9. For example, screen rotation 90 gives 0 and rotation 0
			// gives 90.
			int camerarotation = (90 - rotation + 360) % 360;

			// SDK version 9 only features...
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				camerarotation = getDisplayOrientation(openCameraIndex,
						rotation);
			}

			camera.setDisplayOrientation(camerarotation);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Sets the full frame image callback to be used when requesting a
	 * fullImage call.
	 * 
	 * @param callback
	 *            A callback called when a full-size image becomes available.
	 */
	public void setFullFrameCallback(PictureCallback callback) {
		HSMLog.trace();

		fullPictureCallback = callback;
	}

	/**
	 * Take the full picture and call the callback when finished.
	 * 
	 * @remarks The full frame callback receives the image.
	 */
	public void takeFullSizePicture() {
		HSMLog.trace();

		try {
			// Only the JPEG callback is passed. With no callback set, the picture is taken but not
			// delivered.
			camera.takePicture(null, null, fullPictureCallback);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Disable/Reset the camera auto focus completely.
	 */
	public void killAutofocus() {

		try {
			camera.cancelAutoFocus();
			Parameters params = camera.getParameters();
			String currentFocusMode = params.getFocusMode();
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes.contains("infinity")) {
				params.setFocusMode("infinity");
			} else if (focusModes.contains("continuous-video")) {
				params.setFocusMode("continuous-video");
			} else if (focusModes.contains("continuous-picture")) {
				params.setFocusMode("continuous-picture");
			}
			// Setting a non-auto mode and then restoring the previous one resets the focus state.
			// Both setParameters calls are needed, in this order.
			camera.setParameters(params);
			params.setFocusMode(currentFocusMode);
			camera.setParameters(params);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Saves the camera's current parameters.
	 */
	private void saveCameraParameters() {
		try {
			if (camera != null)
				savedCameraSettings = camera.getParameters();
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Applies previously saved camera parameters.
	 */
	private void applySavedCameraParameters() {
		try {
			if (savedCameraSettings != null)
				camera.setParameters(savedCameraSettings);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Applies default parameters such as preview size, frame rate, focus mode
	 * and picture size.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setDefaultSettings() {
		HSMLog.trace();

		try {
			Parameters params = camera.getParameters();

			if (android.os.Build.MODEL.toLowerCase(Locale.ENGLISH).contains(
					"glass")) {
				HSMLog.d("Google Glass Detected!");
				// Use the first supported preview size at a fixed 30FPS
				Size highesRes = params.getSupportedPreviewSizes().get(0);
				params.setPreviewSize(highesRes.width, highesRes.height);
				currentPreviewSize = highesRes;
				// Frame rate range is in thousandths of a frame per second, so 30000 means a fixed
				// 30 fps.
				params.setPreviewFpsRange(30000, 30000);

			} else {
				Size optRes = getOptimalPreviewSize();
				params.setPreviewSize(optRes.width, optRes.height);
				currentPreviewSize = optRes;

				// Set the highest available camera frame rate
				setHighestFrameRate(params);

				// Use ISO 800 if the device supports it.
				String isoVals = params.get("iso-values");
				// Vendor-specific keys. Devices that do not report iso-values are left unchanged.
				if (isoVals != null) {
					String[] vals = isoVals.split(",");
					if (vals != null && vals.length > 0) {
						for (String iso : vals) {
							if (iso.equals("800")
									|| iso.toUpperCase().equals("ISO800")) {
								params.set("iso", iso);
								break;
							}
						}
					}
				}
			}

			// Applied before choosing the focus mode, on the same params object.
			setFocusArea(params);

			// Focus mode
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null) {
				// Macro is preferred over auto. isAutoFocusSupported is only ever set to true,
				// never cleared.
				if (focusModes.contains(Parameters.FOCUS_MODE_MACRO)) {
					params.setFocusMode(Parameters.FOCUS_MODE_MACRO);
					isAutoFocusSupported = true;
				} else if (focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
					params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
					isAutoFocusSupported = true;
				}
			}

			// Preview format:
			List<Integer> previewFormats = params
					.getSupportedPreviewFormats();
			if (previewFormats != null) {
				if (previewFormats.contains(ImageFormat.NV21))
					params.setPreviewFormat(ImageFormat.NV21);
			}

			// Reset the zoom if the device supports zooming
			if (params.isZoomSupported())
				params.setZoom(0);

			// Full picture size
			List<Size> supportedFullImageSizes = params
					.getSupportedPictureSizes();
			if (supportedFullImageSizes != null
					&& supportedFullImageSizes.size() > 0) {
				// The first size returned is the largest
				Size largestSize = params.getSupportedPictureSizes().get(0);
				params.setPictureSize(largestSize.width, largestSize.height);
			}

			// Quality/Compression
			params.setJpegQuality(100);

			// Save and apply the defaults:
			savedCameraSettings = params;
			camera.setParameters(params);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Finds the highest supported frame rate for the camera and sets the
	 * preview to this value.
	 * 
	 * @param p
	 *            The camera parameters to modify.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setHighestFrameRate(Parameters p) {
		try {
			// SDK version 9 only features...
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				List<int[]> fpsRanges = p.getSupportedPreviewFpsRange();
				if (fpsRanges != null) {
					int fpsMin = 0;
					int fpsMax = 0;
					for (int[] r : fpsRanges) {
						if (r.length == 2) {
							// Ranges are in fps * 1000. The supported range with the highest maximum
							// is kept whole, since only listed ranges are accepted: [15000, 30000]
							// runs the preview at 15 to 30 fps. With an empty list both bounds
							// become 0.
							int fpsTmp = Math.max(r[0], r[1]);
							if (fpsTmp > fpsMax) {
								fpsMin = Math.min(r[0], r[1]);
								fpsMax = fpsTmp;
							}
						}
					}
					p.setPreviewFpsRange(fpsMin, fpsMax);
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Applies a focus area centered in the frame, if the camera supports
	 * focus areas.
	 */

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setFocusArea(Parameters p) {
		try {
			// SDK version 14 only features...
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				int maxFocusPoints = p.getMaxNumFocusAreas();
				if (maxFocusPoints > 0) {
					List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
					// Focus coordinates span -1000..1000 across the frame, so this is the middle
					// third in each direction. A weight of 1000 is the maximum.
					Rect area = new Rect(-333, -333, 333, 333);
					focusArea.add(new Camera.Area(area, 1000));
					p.setFocusAreas(focusArea);

				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getDisplayOrientation(int cameraId, int rotation) {

		// Stays -1 below SDK 9 or when the camera info lookup throws.
		int result = -1;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				return result;
			}

			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation + rotation) % 360;
				// For example, a front camera with orientation 270 and rotation 90 gives
				// (270+90)%360 = 0, then (360-0)%360 = 0.
				result = (360 - result) % 360; // compensate the mirror
			} else { // back-facing
				// For example, a back camera with orientation 90 and rotation 0 gives 90.
				result = (info.orientation - rotation + 360) % 360;
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return result;
	}

	/**
	 * Locates and opens the front facing camera if one is available.
	 * 
	 * @return true if a front facing camera was opened; otherwise, false.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Boolean openFrontFacingCameraIfAvailable() {
		Boolean bSuccess = false;

		try {
			// SDK version 9 only features...
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// The first front-facing camera found is opened.
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					CameraInfo info = new CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
						camera = Camera.open(i);
						bSuccess = true;
						openCameraIndex = i;
						break;
					}
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}

		return bSuccess;
	}

	/**
	 * Determines the rear & front camera indices if available.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void exploreCameraOptions() {

		try {
			// SDK version 9 only feature...
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// If several cameras share a facing, the highest index is kept.
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					CameraInfo info = new CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
						frontFacingCameraIndex = i;
					} else if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
						rearFacingCameraIndex = i;
					}
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
}
