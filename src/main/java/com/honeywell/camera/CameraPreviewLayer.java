package com.honeywell.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;

import java.nio.ByteBuffer;

/**
 * A SurfaceView that shows the camera preview and passes each preview frame to the decoder. As a
 * PictureCallback it also decodes full-resolution still pictures and then restarts the preview.
 */
public class CameraPreviewLayer extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {	

	/**
	 * Gates frame decoding, buffer re-queuing and autofocus. Set true in initializeCamera before
	 * the preview starts, and cleared here only when the camera is closed.
	 */
	private Boolean 	bIsCameraOpen		= false;
	/**
	 * Counts decode attempts since the last reset and is compared against
	 * getDecoderAttemptsPerAFCycle() in focusIfRequired.
	 */
	private int 		iDecAttempt 		= 1;
	
	private CameraManager camMgr 			= null;
	private DecodeManager decodeMgr			= null;
	
	private Context context					= null;
	
	private SurfaceHolder surfHolder 		= null;
	
	
	
	public CameraPreviewLayer(Context context) {
		
		super(context);
			
		this.context = context;
		
		instantiateSurface();
		
	}
	
	
/* --------------------------------------------------------
 * Override of base class functions.
 * -------------------------------------------------------- */
	
	/*
	 **************** FUNCTION (OVERRIDE) ***************
	 * 
	 * SurfaceHolder callback: (see Android docs for details).
	 * We are using the callback architecture to make sure all
	 * subsequent code is called when surface is fully created.                   
	 * 
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Kept so createSurface can attach the preview to the holder that now exists.
		surfHolder = holder;
		createSurface();
		
	}
	
	/*
	 **************** FUNCTION (OVERRIDE) ***************
	 * 
	 * SurfaceHolder callback: (see Android docs for details).
	 * Adjusts the camera display orientation to the current rotation.
	 * 
	 */
	@Override
	public void surfaceChanged(SurfaceHolder previewSurface, int format, int w, int h) {
		
		HSMLog.trace();
		
		WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    // Passing the current display rotation keeps the preview image upright relative to the
	    // screen.
	    camMgr.adjustCameraDisplayOrientation(window.getDefaultDisplay().getRotation());
	
	}
	
	/*
	 **************** FUNCTION (OVERRIDE) ***************
	 * 
	 * SurfaceHolder callback: (see Android docs for details).
	 * Tears down the surface and releases the camera if required.
	 * 
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
			
		destroySurface();	
	}
	
	
/* --------------------------------------------------------
 * Public.
 * -------------------------------------------------------- */
	
	/*
	 **************** FUNCTION ***************
	 * 
	 * Starts the scanning engine.
	 * 
	 * @return nothing.
	 * 
	 */
	public void startScanning() {		
		
		/**
		 * instantiate the UI components.
		 */
		instantiateSurface();
		
		/**
		 * Surface is instantiated: create surface.
		 */
		createSurface();		
	}
	
	
	/*
	 **************** FUNCTION ***************
	 * 
	 * Stops the scanning engine.
	 * 
	 * @return nothing.
	 * 
	 */
	public void stopScanning () {
		
		/**
		 * Destroy the surface.
		 */
		destroySurface();
	}	

/* --------------------------------------------------------
 * Private.
 * -------------------------------------------------------- */ 
	
	/*
	 **************** FUNCTION ***************
	 * 
	 * Instantiate the UI elements for imaging.
	 * 
	 * @return nothing.
	 * 
	 */
	private void instantiateSurface () {
		
		HSMLog.trace();
		
		try {				
			/**
			 * Instantiate camera manager.
			 */
			camMgr = CameraManager.getInstance(context);
			
			/**
			 * Instantiate decoder.
			 */	
			decodeMgr = DecodeManager.getInstance(context);
	
			/**
			 * If application is not holding on to the camera, then we can open it here.
			 */
			if (!camMgr.keepCameraInitialized) {				
				// The camera is opened here only when the application is not keeping it
				// initialized. Otherwise the application owns opening and closing it.
				camMgr.openCamera();			
			}				
			
			/**
			 * Open the camera surface.
			 */
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			// Push buffers are required for camera preview surfaces on older Android versions;
			// newer versions ignore this call.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
		}
		catch (Exception e) {
			HSMLog.e(e);
		}		
	}

	/*
	 **************** FUNCTION ***************
	 * 
	 * Set up capture/preview surface.
	 * 
	 * @return nothing.
	 * 
	 */
	private void createSurface() {
		
		HSMLog.trace();
		
		try {			
			
			// Plugins and the frame callback are set up only when the preview actually started.
			if( initializeCamera(surfHolder)) {
			
			PluginManager.startPlugins();
			
			
			/**
			 * ****************************************
			 * Call to enable manual processing of
			 * camera frames.
			 * ****************************************
			 */
			camMgr.getCamera().addCallbackBuffer(camMgr.previewBuffer);
			// With this callback, frames are delivered only into queued buffers. Only one buffer
			// is queued, so every frame must re-queue it or frame delivery stops.
			camMgr.getCamera().setPreviewCallbackWithBuffer(previewCallback);
			
		  }
		
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	/*
	 **************** FUNCTION ***************
	 * 
	 * Called during suspension of camera.
	 * 
	 * @return nothing.
	 *  
	*/
	private void destroySurface() {
		HSMLog.trace();

		try {
						// Plugins are stopped before the camera is shut down.
						PluginManager.stopPlugins();
						
						if (camMgr.isCameraOpen()) {
			
							/**
							 * Camera is ON, so we have to turn it OFF
							 */
							camMgr.killAutofocus();
			
							// Preview is not stopped on C771 devices.
							if (!Build.MODEL.equals("C771")){
								// On the C771 model the preview is left running.
								camMgr.getCamera().stopPreview();
							}
			
							if (!camMgr.keepCameraInitialized) {
			
							/**
							 * If the application requested to initialize and instantiate the Hardware once, then
							 * don't do either of that here, but rather let the App do that at its own leisure.
							 */
			
							/**
							 * Force camera to unlock/disassociate/close/release.
							 */
								this.bIsCameraOpen = false;
								// The flag is cleared before closing, so late preview frames are
								// neither decoded nor re-queued.
								camMgr.closeCamera();
							}
			
						}
			
		  }
		catch (Exception e) {
				HSMLog.e(e);
		  }

    }
	
	
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) @Override
	public void onPictureTaken(byte[] data, Camera camera) {
		
		/*
		 * Full resolution picture: extract one byte per pixel from the
		 * bitmap and decode it, then resume the preview.
		 */
			
        	Bitmap 		bm 		= BitmapFactory.decodeByteArray(data, 0, data.length);
			// This loop assumes 4 bytes per pixel, so the buffer holds 4*width*height bytes. A
			// bitmap with fewer bytes per pixel would overrun it.
			ByteBuffer 	buffer 	= ByteBuffer.allocate(bm.getByteCount());
			bm.copyPixelsToBuffer(buffer);
			byte[] 		byteArrayFull = buffer.array();

			int imgSize = bm.getWidth() * bm.getHeight();
		
			byte[] y = new byte[imgSize];
			int pos = 0;
			
			// Takes the third byte of each 4-byte pixel as the gray value: pixel 0 reads byte 2,
			// pixel 1 reads byte 6.
			for (int idx=2; pos<y.length; idx=idx+4, pos++) {
				
				y[pos] = byteArrayFull[idx];
			
			}
			
			decode(y, bm.getWidth(), bm.getHeight());
            // Taking a picture stops the preview, so it is restarted to resume frame callbacks.
            camera.startPreview();

	}	
	
	
	/*
	 **************** FUNCTION ***************
	 * 
	 * Function used to invoke camera preview and initialization.
	 * 
	 * @param holder - surface holder for the preview.
	 * @return true if the preview was started.
	 * 
	 */
	
	private Boolean initializeCamera (SurfaceHolder holder) {
		
		HSMLog.trace();	
		
		try {
	        
			// Set before the preview starts so the first frames already pass the check in
			// onPreviewFrame.
			bIsCameraOpen = true;
			camMgr.getCamera().setErrorCallback(errorCallback);
			/**
			 * Open camera preview. This connects the camera to the surfaceview
			 * that makes sure that it is visible on screen
			 * 
			 */
			camMgr.getCamera().setPreviewDisplay(holder);
			
			camMgr.setFullFrameCallback(this);
			
			/**
			 * Start camera preview.
			 */
			camMgr.getCamera().startPreview();
			return true;
		}
		catch (Exception e) {
			HSMLog.e(e);
			return false;
		}
		
	}	
	
	
	/*
	 **************** FUNCTION ***************
	 * 
	 * Called by the decoder.
	 * 
	 * @param bDecodeResultAvailable - whether the last decode found a result.
	 * @return nothing.
	 * 
	 */
	private void focusIfRequired (boolean bDecodeResultAvailable) {
		
		HSMLog.trace();
		
		try {
			
			/**
			 * If it has to be focused.
			 */
			if (bIsCameraOpen && camMgr.isAutoFocusSupported) {
				
				/**
				 * Reset the attempt counter when decoding is disabled
				 * or a result was found.
				 */
				if (!decodeMgr.isDecodingEnabled() || bDecodeResultAvailable) {
					// While decoding is disabled the counter is reset on every call, so it stays
					// at 1 and no autofocus is triggered when the cycle length is above 1.
					iDecAttempt = 0;
				}
				
				iDecAttempt++;
				
				/**
				 * Trigger an autofocus after enough failed attempts.
				 */
				if (iDecAttempt >= camMgr.getDecoderAttemptsPerAFCycle() && !bDecodeResultAvailable) {
						
					/**
					 * Reset counter.
					 */
					iDecAttempt = 0;
					
					// No completion callback is passed, so nothing waits for focus to finish.
					camMgr.getCamera().autoFocus(null);
	
				}	
					
			}
		}
		catch (Exception e) {			
			HSMLog.e(e);
			
		}
	}

	/**
	 * **************** FUNCTION ***************
	 * 
	 *  Called from preview callback.
	 *  
	 * @param image
	 * @param imageWidth
	 * @param imageHeight
	 */
	private synchronized void decode (byte[] image, int imageWidth, int imageHeight)  {
	
		// Synchronized, so decoding from preview frames and from still pictures never overlaps on
		// this instance.
		HSMLog.trace();
		
		try {
		
			// The image is stored before decoding, so it is available even when decoding throws.
			camMgr.setLastImage(image, imageWidth, imageHeight);
			
			/**
			 * Decode for ALL frames.
			 */		
			HSMDecodeResult[] results = decodeMgr.decode(image, imageWidth, imageHeight);
			
			if (results.length > 0) {
				PluginManager.onDecode(results);
				focusIfRequired(true);
			}
			else {				
				PluginManager.onDecodeFailed();
				focusIfRequired(false);			
			}
		
		}
		catch (Exception e) {
	
			HSMLog.e(e);
			
		}
	
	}
   
	/**
	 * Raw callback.
	 */
	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        
        public void onPreviewFrame(byte[] image, Camera camera) {
        	
        	try {
            	
        		HSMLog.trace();
        		
        		// Decode only if bIsCameraOpen is true
				if (bIsCameraOpen && image!=null) {
					
					Camera.Size cSize = camMgr.getCamera().getParameters().getPreviewSize();
		        	int width  = cSize.width;
		            int height = cSize.height;
		        	int imageSize = width*height;
		            
		        	// Only the first width*height bytes are decoded as a gray image; for example,
		        	// 640x480 copies 307200 bytes. A frame must be strictly longer than that.
		        	if (image.length > imageSize) {
		
		        		byte[] y = new byte[imageSize];
		        		System.arraycopy(image, 0, y, 0, y.length);
		        		
		        		decode(y, width, height); 	
		        		
		        		/** 
		        		 * Notify the PluginManager.
		        		 */
		        		PluginManager.onImage(image, width, height); 	
		        		
		        	}
		        	else {
		        		
		        		String strMsg = "Preview Size Is Not Valid!\r\nThe set preview size is " + 
												 width + "x" + height + "\r\nThe image returned is " + image.length 
												 + "bytes but should be at least " + width*height;
		        		
		        		Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
		        		// Returning here skips re-queuing the buffer below, so with the single
		        		// buffer no further frames arrive.
		        		return;
		        		
		        	}
				}    	
				
				if (bIsCameraOpen)
				{
					/*
					 * Set the buffer.
					 */				
					camMgr.getCamera().addCallbackBuffer(camMgr.previewBuffer);
				}
        	}
            catch (Exception e) {
            	HSMLog.e(e);
             }
        }   
     };  
     
     
     Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
    	
    	 public void onError (int error, Camera camera) {
    		
    		HSMLog.e("ERROR: " + error);
    		
    		// Only a dead camera service triggers a reopen; all other errors are only logged.
    		if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
    			
    			camMgr.reopenCamera();
    		
    		}
    		
		}
     };
}
