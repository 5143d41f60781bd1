package com.honeywell.test;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 *
 * Not for consumer use. Used to test if barcodes are in images in the sample assets folder.
 */
public class TestImages {

    /**
     * Reads an image from the assets folder and decodes it.
     * @param c context used to open the asset and to get the decoder
     * @param imageName file name inside the images folder
     * @return HSMDecode result array, or null on error
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static HSMDecodeResult[] imageTest(Context c, String imageName) {
        // Asset paths are relative to the assets root, so the name is looked up under
        // "images/". ACCESS_BUFFER opens the asset for reading in one go. The stream is closed
        // however the decode ends.
        try (InputStream imageIS = c.getAssets().open("images/" + imageName, AssetManager.ACCESS_BUFFER)) {
            Bitmap bitmap = BitmapFactory.decodeStream(imageIS);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            byte[] imageInBytes;
            ByteBuffer bb;
            // copyPixelsToBuffer throws if the buffer is smaller than the bitmap, so it is sized
            // from getByteCount. For a 640x480 image at 4 bytes per pixel, that is 1,228,800
            // bytes.
            int bytes = bitmap.getByteCount();
            bb = ByteBuffer.allocate(bytes);
            bitmap.copyPixelsToBuffer(bb);
            imageInBytes =  bb.array();
            // One byte per pixel. For 640x480 that is 307,200 bytes.
            byte[] nv21 = new byte[width * height];
            // one byte per pixel: first channel of each 4-byte pixel
            for (int i = 0, u = 0; i < imageInBytes.length; i += 4, ++u) {
                nv21[u + 0] = imageInBytes[i + 0];
            }

            return DecodeManager.getInstance(c).decode(nv21, width, height);
        } catch (Exception ex){
            HSMLog.e(ex);
        }
        return null;
    }
}
