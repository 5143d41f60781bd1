/*
 * A Robolectric camera whose open throws while the static busy flag is set, and whose takePicture
 * hands the static picture bytes to the JPEG callback. Both fields are static, so a test sets them
 * before the call, and they keep their values until changed.
 */
package com.honeywell.barcode;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, taking the picture that the test puts in front of it; it fails to open while busy. */
@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
    public static byte[] picture;
    public static boolean busy;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (busy) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // The shutter and raw callbacks are never called.
        jpeg.onPictureTaken(picture, camera);
    }
}
