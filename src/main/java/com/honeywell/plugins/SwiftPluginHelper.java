package com.honeywell.plugins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.GlobalState;
import com.honeywell.camera.CameraManager;
import com.honeywell.misc.HSMLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helper class for processing functions for plugins
 */
@SuppressWarnings("deprecation")
public class SwiftPluginHelper 
{
	/**
	 * One player and one default aimer paint are shared by all callers and created on first use.
	 */
	private static MediaPlayer mediaPlayer;
	private static Paint paintAimer;
	
	/**
	 * Computes the centroid of a barcode (center point based on 4 corners average)
	 * @param bounds The BarcodeBounds of the barcode to compute from
	 * @return The X and Y centroid points
	 */
    public static Point getBarcodeCentroid(BarcodeBounds bounds) {
    	Point p1 = bounds.getBottomLeft();
		Point p2 = bounds.getBottomRight();
		Point p3 = bounds.getTopLeft();
		Point p4 = bounds.getTopRight();
		
		Point centroid = new Point();
		// Integer division truncates. For example, x values 0, 10, 0 and 11 sum to 21 and give 5.
		centroid.x = (p1.x + p2.x + p3.x + p4.x) / 4;
		centroid.y = (p1.y + p2.y + p3.y + p4.y) / 4;
		
		return centroid;
    }
    
    /**
     * Retrieves a online bitmap
     * @param src The URL of the image
     * @return A bitmap image if the URL is valid, else null on error
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
    	// The request runs on the calling thread. On the Android main thread this throws
    	// NetworkOnMainThreadException, which the IOException handler does not catch. The result
    	// is also null when the stream is not a decodable image.
    	try {
    		URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
        	HSMLog.e(e);
        }
    	
        return bitmap;
    }
    
    /** Loads up an image file from the applications Raw files
     * @param appContext The application context, provides info for the resource id of the file to load
     * @param imageName The name of the file to load, excluding extension 
     * @return The bitmap of the image file or null on failure
     */
    public static Bitmap loadImageFromResourceRaw(Context appContext, String imageName) {
    	return loadImageFromResourceFrom(appContext, "raw", imageName);
    }
    
    /** Loads up an image file from the applications Drawable files
     * @param appContext The application context, provides info for the resource id of the file to load
     * @param imageName The name of the file to load, excluding extension 
     * @return The bitmap of the image file or null on failure
     */
    public static Bitmap loadImageFromResourceDrawable(Context appContext, String imageName) {
    	return loadImageFromResourceFrom(appContext, "drawable", imageName);
    }
    
    /** Loads up an image file from the applications resources files
     * @param appContext The application context, provides info for the resource id of the file to load
     * @param location The path where the file is located in the resource (eg. drawable, raw etc)
     * @param imageName The name of the file to load, excluding extension 
     * @return The bitmap of the image file or null on failure
     */
    private static Bitmap loadImageFromResourceFrom(Context appContext, String location, String imageName) {
    	Bitmap bitmap = null;
    	
    	try {
    		Uri imageUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/" + location + "/" + imageName);
    		// Only a missing resource is caught. The result is also null when the data cannot be
    		// decoded.
    		bitmap = BitmapFactory.decodeStream(appContext.getContentResolver().openInputStream(imageUri), null, null);
    	} catch (FileNotFoundException e) {
    		HSMLog.e(e);
    	}
    	return bitmap;
    }
    
    /** 
     * Plays the honeywell beep sound file
     */
    public static void beep(Context appContext) {
    	try {
	    	if (mediaPlayer == null) {
	    		// MediaPlayer.create returns null on failure. The NullPointerException that
	    		// follows is logged, and the next call tries again because the field stays null.
	    		mediaPlayer = MediaPlayer.create(appContext, GlobalState.getResId(appContext, "raw", "hsm_beep"));
	    		mediaPlayer.setLooping(false);
	    	}
	    	
	    	if (mediaPlayer.isPlaying()) {
	    		// Rewinding a playing sound makes rapid beeps restart from the beginning.
	    		mediaPlayer.pause();
	    		mediaPlayer.seekTo(0);
	    	}
    	
	    	mediaPlayer.start();
    	} catch (Exception ex) { HSMLog.e(ex); }
    }
	
	/**
	 * Draws the Honeywell standard aimer onto the specific canvas
	 * @param uiLayer The canvas to draw the aimer onto
	 * @param centerX The center X coordinate of the aimer 
	 * @param centerY The center Y coordinate of the aimer
	 * @param aimerSize The size of the aimer in pixels
	 */
	public static void drawAimer(Canvas uiLayer, int centerX, int centerY, int aimerSize)  {
		if (paintAimer == null) {
			paintAimer = new Paint();
			paintAimer.setStyle(Paint.Style.FILL_AND_STROKE);
			paintAimer.setColor(Color.RED);
			paintAimer.setStrokeWidth(5f);
			paintAimer.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.SOLID));
		}
		
		drawAimer(uiLayer, centerX, centerY, aimerSize, paintAimer);
	}
	
	/**
	 * Draws the Honeywell standard aimer onto the specific canvas
	 * @param uiLayer The canvas to draw the aimer onto
	 * @param centerX The center X coordinate of the aimer 
	 * @param centerY The center Y coordinate of the aimer
	 * @param aimerSize The size of the aimer in pixels
	 * @param paint The paintbrush for the aimer
	 */
	public static void drawAimer(Canvas uiLayer, int centerX, int centerY, int aimerSize, Paint paint)  {
		// Each arm extends aimerSize from the centre, so the cross spans 2*aimerSize each way.
		uiLayer.drawLine(centerX - aimerSize, centerY, centerX + aimerSize, centerY, paint);
		uiLayer.drawLine(centerX, centerY - aimerSize, centerX, centerY + aimerSize, paint);
	}
	
	
	/**
	 * Gets the display rotation relative to the open camera's orientation
	 * @param appContext The app context for the plugin
	 * @return The rotation in degrees, such as 0, 90, 180, 270 etc
	 */
    @SuppressLint("NewApi") 
	public static int getScreenRotation(Context appContext) {
		WindowManager winManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		int screenRotation = winManager.getDefaultDisplay().getRotation();
		int degrees = 0;
		// An unexpected rotation value leaves degrees at 0.
		switch (screenRotation) {
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			int openCameraIndex = CameraManager.getInstance(appContext).getOpenCameraIndex();
	        Camera.CameraInfo info = new Camera.CameraInfo();
	        Camera.getCameraInfo(openCameraIndex, info);
	        
	        int result;
	        // Front camera example: sensor orientation 270 and display rotation 0 give 270, then
	        // 90 after mirroring.
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	            result = (info.orientation + degrees) % 360;
	            result = (360 - result) % 360;  // compensate the mirror
	        } else {  // back-facing
	            // Back camera example: sensor 90 and display 90 give 0. Adding 360 keeps the
	            // modulo operand non-negative.
	            result = (info.orientation - degrees + 360) % 360;
	        }
	        
	        return result;
		} else {
			// Without camera info, this returns the value for a back-facing sensor at 90 degrees.
			return (90 - degrees + 360) % 360;
		}
	}
	
	/**
	 * Translates screen coordinates to image coordinates
	 * @param screenCoord The acual screen coordinate
	 * @param screenWidth The width of the screen
	 * @param screenHeight The height of the screen
	 * @param imageWidth The width of the image
	 * @param imageHeight The height of the image
	 * @param screenRotationDegrees The screen rotation (can be found via the getScreenRotation method)
	 * @return The equivalent screen coordinate in terms of the original image
	 */
	public static Point convertScreenToImage(Point screenCoord, int screenWidth, int screenHeight, int imageWidth, int imageHeight, int screenRotationDegrees) {
		Point imageCoordScaled = new Point();
		
		// Any angle other than 0, 90, 180 or 270 returns (0, 0). A zero screen size gives infinite
		// or NaN ratios, which the int cast turns into Integer.MAX_VALUE or 0.
		if (screenRotationDegrees == 0) {
			imageCoordScaled.x = (int) ((float) screenCoord.x / (float) screenWidth * imageWidth);
			imageCoordScaled.y = (int) ((float) screenCoord.y / (float) screenHeight * imageHeight);
		} else if (screenRotationDegrees == 90) { //video preview must be rotated, hence height 
			// Example at 90 degrees: on a 1080x1920 screen with a 1920x1080 image, point (270,
			// 480) maps to (480, 810).
			imageCoordScaled.x = (int) ((float) screenCoord.y / (float) screenHeight * imageWidth);
			imageCoordScaled.y = (int) ((float) (screenWidth - screenCoord.x) / (float) screenWidth * imageHeight);
		} else if (screenRotationDegrees == 180) {
			imageCoordScaled.x = (int) ((float) (screenWidth - screenCoord.x) / (float) screenWidth * imageWidth);
			imageCoordScaled.y = (int) ((float) (screenHeight - screenCoord.y) / (float) screenHeight * imageHeight);
		} else if (screenRotationDegrees == 270) {
			imageCoordScaled.x = (int) ((float) (screenHeight - screenCoord.y) / (float) screenHeight * imageWidth);
			imageCoordScaled.y = (int) ((float) (screenCoord.x) / (float) screenWidth * imageHeight);
		}
		
		return imageCoordScaled;
	}
	
	/**
	 * Converts a barcode centroid to screen coords instead of barocde bounds relative to original image coordinates
	 * @param bounds The bounds of the barcode found on the camera frame
	 * @param viewWidth The width of the view to draw onto
	 * @param viewHeight The height of the view to draw onto
	 * @param screenRotationDegrees The screen rotation (can be found via the getScreenRotation method)
	 * @return Screen coordinates relative to the applied view
	 */
	public static Point getBarcodeCentroidAsScreenCoords(BarcodeBounds bounds, int viewWidth, int viewHeight, int screenRotationDegrees) {
		Point imgCoord = getBarcodeCentroid(bounds);
		// The image size comes from the bounds, so callers need not pass the frame size.
		return imgCoordToViewCoord(imgCoord, viewWidth, viewHeight, bounds.getOriginalImageWidth(), bounds.getOriginalImageHeight(), screenRotationDegrees);
	}
	
	/**
	 * Translates image coordinates to view coordinates
	 * @param imgCoord The image coordinates to translate
	 * @param viewWidth The width of the canvas that the coords will be drawn onto
	 * @param viewHeight The height of the canvas that the coords will be drawn onto
	 * @param imgWidth The original width of the image
	 * @param imgHeight The origina height of the image
	 * @param screenRotationDegrees The degrees of the current display
	 * @return The display coordinates relative to the supplied view
	 */
	public static Point imgCoordToViewCoord(Point imgCoord, int viewWidth, int viewHeight, int imgWidth, int imgHeight, int screenRotationDegrees) {
		Point screenCoord = new Point();
		// Inverse of convertScreenToImage. Other angles return (0, 0).
		if (screenRotationDegrees == 0) {
			screenCoord.x = (int) ((float) imgCoord.x / (float) imgWidth * viewWidth);
			screenCoord.y = (int) ((float) imgCoord.y / (float) imgHeight * viewHeight);
		} else if (screenRotationDegrees == 90) { //video preview must be rotated 90degrees - hence view width/height
			// Example at 90 degrees: image point (480, 810) on a 1920x1080 image and a 1080x1920
			// view maps back to (270, 480).
			screenCoord.x = (int) ((float) (imgHeight - imgCoord.y) / (float) imgHeight * viewWidth);
			screenCoord.y = (int) ((float) imgCoord.x / (float) imgWidth * viewHeight);
		} else if (screenRotationDegrees == 180) {
			screenCoord.x = (int) ((float) (imgWidth - imgCoord.x) / (float) imgWidth * viewWidth);
			screenCoord.y = (int) ((float) (imgHeight - imgCoord.y) / (float) imgHeight * viewHeight);
		} else if (screenRotationDegrees == 270) {
			screenCoord.x = (int) ((float) imgCoord.y / (float) imgHeight * viewWidth);
			screenCoord.y = (int) ((float) (imgWidth - imgCoord.x) / (float) imgWidth * viewHeight);
		}
		
		return screenCoord;
	}
}
