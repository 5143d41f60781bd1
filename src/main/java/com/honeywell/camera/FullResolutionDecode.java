/*
 * Captures a full-resolution still picture and decodes barcodes from it instead of from preview
 * frames. scanBarcode stores the context in a static field, raises the zoom and requests a JPEG
 * picture. The JPEG callback turns the bitmap into one grey byte per pixel, saves it, decodes it
 * through DecodeManager, reports the result or failure to PluginManager and restarts the preview.
 * All state is static, so the callbacks use whichever context was passed to scanBarcode most
 * recently.
 */
package com.honeywell.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.widget.Toast;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.ImageUtils;
import com.honeywell.plugins.PluginManager;

import java.nio.ByteBuffer;

public class FullResolutionDecode {

    static byte [] callbackBuffer = new byte[5038848];
    
    static Context context = null;
    
    static Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {
        	
            Toast.makeText(context, "On RAW length = " + ( data == null ? "null" :data.length ), Toast.LENGTH_SHORT).show();
            
            HSMDecodeResult[] results = DecodeManager.getInstance(context).decode(callbackBuffer, 2528, 1856 );
			if (results.length > 0) {
				PluginManager.onDecode(results);
	        }
			else {
				PluginManager.onDecodeFailed();
			}
            
            CameraManager.getInstance(context).getCamera().startPreview();
            
        }
    };
    
    static Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

    	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) @Override
		public void onPictureTaken(byte[] data, Camera camera) {
    		
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0,data.length);

            Toast.makeText(context, "On BMP length = " + bm.getByteCount() + " " + bm.getWidth()  + "," + bm.getHeight(), Toast.LENGTH_LONG).show();
            // The buffer is sized to the bitmap's byte count, so copyPixelsToBuffer fills it
            // exactly, and array() then exposes its heap backing array.
            ByteBuffer buffer = ByteBuffer.allocate(bm.getByteCount()); 
            bm.copyPixelsToBuffer(buffer);
            
            byte[] byteArrayFull = buffer.array();
            
            // One output byte per pixel, while the loop below reads four source bytes per pixel.
            int imgSize = bm.getWidth() * bm.getHeight();
            byte[] byteArray = new byte[imgSize];
            
            // Weighted luminance from the bytes of each 4-byte pixel.
            int pos =0;
            // Rec. 709 luma weights applied to the R, G and B bytes (0, 1 and 2) of each 4-byte
            // RGBA pixel, read unsigned. The weights sum to 1.0, so three bytes of 100 give 100.
            for(int source=0 ;pos < byteArray.length;source=source+4,pos++){
				
            	double d =  0.2126*(byteArrayFull[source] & 0xFF) + 
						0.7152*(byteArrayFull[source+1] & 0xFF) +           
						0.0722*(byteArrayFull[source+2] & 0xFF); 
            	
            	// The narrowing cast drops the fraction and keeps the low 8 bits, so 200.7 becomes
            	// 200, which Java holds as the signed byte -56.
            	byteArray[pos] = (byte) d;
            }
            
            ImageUtils.SaveRawImage("rawBMP.bmp", byteArray);
            
            HSMDecodeResult[] results = DecodeManager.getInstance(context).decode(byteArray, bm.getWidth(), bm.getHeight() );
			if (results.length > 0) {
				PluginManager.onDecode(results);
	        }
			else {
				PluginManager.onDecodeFailed();
			}
			            
            // takePicture stops the preview, so it has to be restarted here or the camera stays
            // frozen after each capture.
            CameraManager.getInstance(context).getCamera().startPreview();
            
		}   
    };

	public static  void scanBarcode(Context ctx) {
	
		context = ctx;
		
		Camera.Parameters params = CameraManager.getInstance(ctx).getCamera().getParameters();
		// Zoom is capped by the camera's limit, so a camera whose maximum zoom is 10 gets 10
		// rather than 15.
		params.setZoom(Math.min(15, params.getMaxZoom()));
		CameraManager.getInstance(ctx).getCamera().setParameters(params);
		  
		CameraManager.getInstance(ctx).getCamera().addCallbackBuffer(callbackBuffer);
		// Only the JPEG callback is supplied, and the shutter and raw callbacks are null.
		CameraManager.getInstance(ctx).getCamera().takePicture(null, null, myPictureCallback_JPG);
	}
	
	
}
