package com.honeywell.barcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

import com.honeywell.camera.CameraManager;
import com.honeywell.camera.FullResolutionDecode;
import com.honeywell.camera.HSMCameraPreview;
import com.honeywell.misc.APIVersion;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.SwiftPlugin;
import com.honeywell.plugins.decode.DecodeResultListener;
import com.honeywell.plugins.decode.DefaultDecodePlugin;

import java.util.HashMap;

/**
 * HSMDecoder is a singleton class that offers barcode decoding capability
 */
public class HSMDecoder 
{
	/** CameraManager object */
	private CameraManager cameraMgr = null;

	/** DecodeManager object */
	private DecodeManager decodeMgr = null;

	/** Timer to prevent decode errors from rapid activities */
	private Long scanLockoutTimer = (long) 0;
	
	/** A reference to the context */
	private Context context;

	/** An Intent that can be started to launch a preview Activity with decoding */
	private Intent previewIntent = null;
	
	/** A reverence to the default 'standard' plugin */
	private DefaultDecodePlugin decodePlugin = null;
	
	/** An instance of HSMDecoder */
	private static HSMDecoder instance = null;
	
	/**
	 * Disposes of HSMDecoder
	 */
	private void dispose()
	{
		HSMLog.trace();
		try
		{
			// The plugin is disposed before the plugins are stopped and the managers are
			// destroyed. An exception skips the remaining steps, but disposeInstance still clears
			// the reference.
			if (decodePlugin != null)
			{
				decodePlugin.dispose();
				decodePlugin = null;
			}
			
			PluginManager.stopPlugins();
			PluginManager.removeAllPlugins();
			DecodeManager.destroyInstance();
			CameraManager.destroyInstance();			
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Constructor for HSMDecoder
	 * 
	 * @param context
	 *            The current application's context
	 */
	private HSMDecoder(Context context)
	{
		HSMLog.trace();
		try
		{
			this.context = context;
			// This Intent is built once and reused by every scan, so flags added to it persist for
			// the singleton's lifetime.
			this.previewIntent = new Intent(context, HSMCameraPreview.class);
			this.cameraMgr = CameraManager.getInstance(context);
			this.decodeMgr = DecodeManager.getInstance(context);
			
			// Without a decode manager, decodePlugin stays null. Methods that use decodePlugin
			// without a check then throw, and the exception is only logged.
			if (this.decodeMgr == null)	
			{
				Toast.makeText(context, "This app is no longer valid, please contact a representative.", Toast.LENGTH_LONG).show();
			}
			else if (this.decodePlugin == null)
			{
				this.decodePlugin = new DefaultDecodePlugin(context);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Implements Singleton to get handle of the class for all interface functions.
	 * 
	 * @param context
	 *            The current application's context
	 * 
	 * @return Instance of HSMDecoder
	 */
	public static HSMDecoder getInstance(Context context)
	{
		// The context is used only when the instance is first created. Later arguments are ignored
		// until disposeInstance clears the instance.
		if (instance == null)
		{
			instance = new HSMDecoder(context);
		}
		
		return instance;
	}
	
	/**
	 * Returns the API version
	 * 
	 * @return The API version string
	 */
	public static String getAPIVersion()
	{
		return APIVersion.getVersion();
	}
	
	/**
	 * Disposes of the singleton instance
	 */
	public static void disposeInstance()
	{
		try
		{
			if (instance != null)
			{
				instance.dispose();
				// Because the reference is cleared, the next getInstance builds new managers and a
				// new default plugin.
				instance = null;
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Enables scanning for a given camera
	 * 
	 * @param camera
	 *            The camera to be active during decodes
	 */
	public void setActiveCamera(ActiveCamera camera)
	{
		try
		{
			HSMLog.trace();
			this.cameraMgr.switchToFrontFacingCamera((camera == ActiveCamera.FRONT_FACING));
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	
	/**
	 * Enables/Disables decoding completely
	 * 
	 * @param enable
	 *            Decoding will be enabled if true is passed in
	 */
	public void enableDecoding(boolean enable)
	{
		try
		{
			HSMLog.trace();
			if (this.decodeMgr != null)
			{
				this.decodeMgr.enableDecoding(enable);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Will tell you if decoding is enabled for the current platform and licensing
	 * 
	 * @return true if decoding is enabled, otherwise false
	 */
	public boolean isDecodingEnabled()
	{
		boolean result = false;
		
		try
		{
			HSMLog.trace();
			if (this.decodeMgr != null)
			{
				result = this.decodeMgr.isDecodingEnabled();
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return result;
	}
	/**
	 * Allows you to add a DecodeResultListener to begin receiving RESULT callback events
	 * <br>Will implicitly register the default decoding plugin if necessary
	 * @param resultListener
	 *            An implementation of DecodeResultListener
	 */
	public void addResultListener(DecodeResultListener resultListener)
	{
		try
		{
			HSMLog.trace();
			// The plugin is registered when the first listener arrives, before that listener is
			// added, so it sits in PluginManager whenever it has listeners. registerPlugin catches
			// its own exceptions, so the listener is added even if registration failed.
			if (decodePlugin.getResultListeners().size() == 0)
			{
				registerPlugin(decodePlugin);
			}
			
			decodePlugin.addResultListener(resultListener);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Allows you to remove a DecodeResultListener from receiving RESULT callback events
	 * <br> Will also implicitly unregister the default decoding plugin
	 * @param resultListener
	 *            An implementation of DecodeResultListener
	 */
	public void removeResultListener(DecodeResultListener resultListener)
	{
		try
		{
			HSMLog.trace();
			decodePlugin.removeResultListener(resultListener);
			// The count is checked after removal, so removing the last listener unregisters the
			// plugin. A later addResultListener registers it again.
			if (decodePlugin.getResultListeners().size() == 0)
			{				
				unRegisterPlugin(decodePlugin);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * This is used to register additional plugins
	 * 
	 * @param plugin
	 *            An implementation of SwiftPlugin that you would like to add to the PluginManager
	 */
	public void registerPlugin(SwiftPlugin plugin)
	{
		try
		{
			HSMLog.trace();
			PluginManager.addPlugin(plugin);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * This is used to un-register plugins that were previously registered
	 * 
	 * @param plugin
	 *            An implementation of SwiftPlugin that you would like to remove
	 */
	public void unRegisterPlugin(SwiftPlugin plugin)
	{
		try
		{
			HSMLog.trace();
			PluginManager.removePlugin(plugin);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	
	/**
	 * Allows you to open the camera and keep it open
	 * 
	 * @param enable
	 *            If this is set to true the camera will be opened automatically and remain open, This prevents the
	 *            camera from opening when a decode is performed and closing after decode is complete.
	 */
	public void keepCameraInitialized(boolean enable)
	{
		try
		{
			HSMLog.trace();
			// The flag is stored before opening or closing. Enabling while the camera is already
			// open changes only the flag, and disabling always calls closeCamera.
			this.cameraMgr.keepCameraInitialized = enable;
			if (enable && !this.cameraMgr.isCameraOpen())
			{
				this.cameraMgr.openCamera();
			}
			else if (!enable)
			{
				this.cameraMgr.closeCamera();
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Saves the last decoded image as a RAW image file
	 * 
	 * @param rawfileName
	 *            A string containing the file name (Don't forget the extension) of where you would like to save the last image
	 * 
	 * @return true if successful / false if not
	 */
	public boolean saveLastImageAsRaw(String rawfileName)
	{
		boolean result = false;
		
		try
		{
			HSMLog.trace();
			if (this.cameraMgr != null)
			{
				byte[] lastImage = this.cameraMgr.getLastImage();
				// With no captured image yet, nothing is written and the method returns false.
				if (lastImage != null)
					result = ImageUtils.SaveRawImage(rawfileName, lastImage);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return result;
	}
	
	/**
	 * Saves the last decoded image as a PNG image file
	 * 
	 * @param pngfileName
	 *            A string containing the file name (Don't forget the extension) of where you would like to save the last image
	 * 
	 * @return true if successful / false if not
	 * 
	 */
	public boolean saveLastImageAsPng(String pngfileName)
	{
		boolean result = false;
		
		try
		{
			HSMLog.trace();
			if (this.cameraMgr != null)
			{
				byte[] lastImage = this.cameraMgr.getLastImage();
				if (lastImage != null)
				{
					int lastImageWidth = this.cameraMgr.getLastImageWidth();
					int lastImageHeight = this.cameraMgr.getLastImageHeight();	
					result = ImageUtils.SaveImageAsPNG(pngfileName, lastImage, lastImageWidth, lastImageHeight);
				}
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return result;
	}
	
	/***
	 * Saves the last decoded image as a JPG image file
	 * 
	 * @param jpgfileName
	 *            A string containing the file name (Don't forget the extension) of where you would like to save the last image
	 * 
	 * @param jpgQuality
	 *            An integer representing the quality setting of the JPEG algorithm, 1 is lowest, 100 is highest
	 * 
	 * @return true if successful / false if not
	 * 
	 */
	public boolean saveLastImageAsJpg(String jpgfileName, int jpgQuality)
	{
		boolean result = false;
		
		try
		{
			HSMLog.trace();
			// This re-reads the current CameraManager instance into cameraMgr instead of relying
			// on the stored field. saveLastImageAsRaw and saveLastImageAsPng use the stored field
			// as is.
			this.cameraMgr = CameraManager.getInstance(this.context);
			if (this.cameraMgr != null)
			{
				byte[] lastImage = this.cameraMgr.getLastImage();
				if (lastImage != null)
				{
					int lastImageWidth = this.cameraMgr.getLastImageWidth();
					int lastImageHeight = this.cameraMgr.getLastImageHeight();
					result = ImageUtils.SaveImageAsJPG(jpgfileName, lastImage, lastImageWidth, lastImageHeight, jpgQuality);
				}
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return result;
	}
	
	/**
	 * Gets the last decoded image and converts it to a Bitmap
	 * 
	 * @return Bitmap if successful, null otherwise
	 */
	public Bitmap getLastImage()
	{
		Bitmap bitmap = null;
		
		try
		{
			HSMLog.trace();
			// This re-reads the current CameraManager instance, as saveLastImageAsJpg does.
			this.cameraMgr = CameraManager.getInstance(this.context);
			if (this.cameraMgr != null)
			{
				byte[] lastImage = this.cameraMgr.getLastImage();
				if (lastImage != null)
				{
					int lastImageWidth = this.cameraMgr.getLastImageWidth();
					int lastImageHeight = this.cameraMgr.getLastImageHeight();	
					bitmap = ImageUtils.CreateGreyscaleBitmap(lastImage, lastImageWidth, lastImageHeight);
				}
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return bitmap;
	}
	
	/**
	 * Given a barcodeBounds object this will return a bitmap of the barcode encapsulated by the bounds object
	 * 
	 * @param barcodeBounds
	 *            The BarcodeBounds object containing the bounds of the barcode
	 * 
	 * @return A Bitmap containing only the barcode specified by barcodeBounds
	 */
	public Bitmap getLastBarcodeImage(BarcodeBounds barcodeBounds)
	{
		Bitmap bitmap = null;
		
		try
		{
			HSMLog.trace();
			// This re-reads the current CameraManager instance, as saveLastImageAsJpg does.
			this.cameraMgr = CameraManager.getInstance(this.context);
			if (this.cameraMgr != null)
			{
				byte[] lastImage = this.cameraMgr.getLastImage();
				if (lastImage != null)
				{
					int lastImageWidth = this.cameraMgr.getLastImageWidth();
					int lastImageHeight = this.cameraMgr.getLastImageHeight();
					
					//Crops and compress the image
					byte[] croppedImg = ImageUtils.CreateCroppedGreyscaleJpg(lastImage, lastImageWidth,
																				 lastImageHeight, barcodeBounds, 100);
										
					// The crop was encoded as a JPEG at quality 100 and is decoded back into a
					// Bitmap here. If the crop comes back null, reading its length throws and null
					// is returned.
					bitmap = BitmapFactory.decodeByteArray(croppedImg, 0, croppedImg.length);
				}
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return bitmap;
	}
	
	/**
	 * Retrieve the decoder version numbers
	 * 
	 * @return A String containing the decoder version numbers
	 */
	public String getDecoderVersion()
	{
		String version = "";
		
		try
		{
			HSMLog.trace();
			if (this.decodeMgr == null)
			{
				return version;
			}
			
			String jni = this.decodeMgr.ReportDecoderVersion(0);
			String cl = this.decodeMgr.ReportDecoderVersion(1);
			String full = this.decodeMgr.ReportDecoderVersion(2);
			String lm = "LM Version: " + this.decodeMgr.GetLMRevision();
			
			// The three reports and the LM revision are joined with no separator. The method
			// returns an empty string when there is no decode manager.
			version = jni + cl + full + lm;
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}	
		
		return version;
	}
	
	/**
	 * Start the preview activity that scans barcodes
	 */
	public void scanBarcode()
	{
		try
		{
			HSMLog.trace();
			if (this.decodeMgr != null)
			{
				// This lockout is shared by scanBarcode, scanBarcodeScanWedge and
				// scanBarcodeFullResolution, so a request within 350 ms of the last accepted one
				// from any of them is dropped and only logged. For example, if a scan is accepted
				// at 10000 ms, a call at 10200 ms is dropped, and a call at 10400 ms starts and
				// moves the timer to 10400. The timer starts at 0, so the first call passes.
				if (System.currentTimeMillis() - this.scanLockoutTimer > 350)
				{
					this.scanLockoutTimer = System.currentTimeMillis();
					context.startActivity(this.previewIntent);
				}
				else
				{
					Log.d("HSMDecoder", "ScanLockoutOccurred!");
				}
			}
			else
			{
				// This is reached only when the constructor obtained no decode manager, the same
				// state that shows the constructor's message.
				Toast.makeText(this.context, "Your trial period has ended, this software is no longer valid!", Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Start the preview activity that scans barcodes as a new task
	 */
	public void scanBarcodeScanWedge()
	{
		try
		{
			HSMLog.trace();
			if (this.decodeMgr != null)
			{
				if (System.currentTimeMillis() - this.scanLockoutTimer > 350)
				{
					this.scanLockoutTimer = System.currentTimeMillis();
					// The flag goes on a copy, so later scanBarcode calls keep the shared
					// previewIntent without FLAG_ACTIVITY_NEW_TASK.
					context.startActivity(new Intent(this.previewIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else
				{
					Log.d("HSMDecoder", "ScanLockoutOccurred!");
				}
			}
			else
			{
				Toast.makeText(this.context, "Your trial period has ended, this software is no longer valid!", Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	
	/**
	 * Start the FullResolutionDecode activity that decodes the entire preview image
	 */
	public void scanBarcodeFullResolution()
	{
		try
		{
			HSMLog.trace();
			if (this.decodeMgr != null)
			{
				if (System.currentTimeMillis() - this.scanLockoutTimer > 350)
				{
					this.scanLockoutTimer = System.currentTimeMillis();
					FullResolutionDecode.scanBarcode(context);
				}
				else
				{
					Log.d("HSMDecoder", "ScanLockoutOccurred!");
				}
			}
			else
			{
				Toast.makeText(this.context, "Your trial period has ended, this software is no longer valid!", Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Enables one or more symbologies
	 * 
	 * @param symbologies
	 *            SymnbologyFlags indicating which symbologies to enable
	 * 
	 * @return true if successful / false if not
	 */
	public boolean enableSymbology(int[] symbologies)
	{
		boolean result = true;
		
		try
		{
			HSMLog.trace();
			HashMap<String, String> params = new HashMap<String, String>();
			
			for (int symbologyId : symbologies)
			{
				params.put("SymbologyId", String.valueOf(symbologyId));
			}
			
			for (int i = 0; i < symbologies.length; i++)
			{
				// IDs 1 to 30 all write one shared property, with the ID itself as the value. That
				// property is written once per ID in array order, so {3, 7} writes 3 and then 7.
				if (symbologies[i] >= DCLProperties.POSTAL_INDEX_MIN && symbologies[i] <= DCLProperties.POSTAL_INDEX_MAX) //1D symbologies
				{
					int res = this.decodeMgr.SetProperty(DCLProperties.POSTAL_ENABLED, symbologies[i]);
					// A single reply other than 1 makes the overall result false, but the loop
					// still applies the remaining IDs. An empty array sets nothing and returns
					// true.
					result &= res == 1;
				}
				else
				{					
					// Any other ID is used as the property key itself. The value written depends
					// on the ID, and IDs not listed here get 1.
					int val = 0;
					
					switch(symbologies[i])
					{
						case Symbology.AZTEC:
						case Symbology.DATAMATRIX:
							val = 3;
							break;
						case Symbology.MAXICODE:
							val = 127;
							break;
						case Symbology.QR:
							val = 15;
							break;
						default:
							val = 1;
							break;
					}
					
					int res = this.decodeMgr.SetProperty(symbologies[i], val);
					result &= res == 1;
				}
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
			// A null array or a missing decode manager ends up here and reports false, even if
			// some properties were already written.
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Enables one symbology
	 * 
	 * @param symbology
	 *            A SymnbologyFlags indicating which symbology to enable
	 * 
	 * @return true if successful / false if not
	 */
	public boolean enableSymbology(int symbology)
	{
		boolean result = false;
		
		try
		{
			int[] symbs = { symbology };
			result = enableSymbology(symbs);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return result;
	}
	
	
	/**
	 * Disables one or more symbologies
	 * 
	 * @param symbologies
	 *           SymnbologyFlags indicating which symbologies to disable
	 */
	public void disableSymbology(int[] symbologies)
	{
		try
		{
			HSMLog.trace();
			HashMap<String, String> params = new HashMap<String, String>();
			
			for (int symbologyId : symbologies)
			{
				params.put("Id", String.valueOf(symbologyId));
			}
			
			for (int i = 0; i < symbologies.length; i++)
			{
				// Any ID from 1 to 30 writes 0 to the one property shared by that range, whichever
				// ID is passed. Return values are ignored, so this method reports no failure.
				if (symbologies[i] >= DCLProperties.POSTAL_INDEX_MIN && symbologies[i] <= DCLProperties.POSTAL_INDEX_MAX) //1D symbologies
				{
					decodeMgr.SetProperty(DCLProperties.POSTAL_ENABLED, 0);
				}
				else
				{					
					decodeMgr.SetProperty(symbologies[i], 0);
				}
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	
	/**
	 * Disables one symbology
	 * 
	 * @param symbology
	 *           A SymnbologyFlags indicating which symbology to disable
	 */
	public void disableSymbology(int symbology)
	{
		try
		{
			int[] symbs = { symbology };
			disableSymbology(symbs);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Checks if a symbology is enabled
	 * 
	 * @param symbology
	 *            A SymnbologyFlags indicating the symbology to query
	 */
	public boolean isSymbologyEnabled(int symbology)
	{		
		boolean enabled = false;
		
		try
		{
			HSMLog.trace();
			// This reads the property directly, so a missing decode manager throws and the method
			// reports false. Any nonzero value counts as enabled.
			if (this.decodeMgr.GetProperty(symbology) != 0)
				enabled = true;
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return enabled;
	}
	
	/**
	 * Set user OCR template
	 * 
	 * @param userTemplate
	 *            A byte array containing the user OCR template
	 */
	public void setOCRUserTemplate(byte[] userTemplate)
	{
		try
		{
			HSMLog.trace();
			this.decodeMgr.SetStringProperty(DCLProperties.DEC_OCR_TEMPLATE, userTemplate);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Activate one of the User OCR template slots
	 * 
	 * @param activeTemplate
	 *            An integer corresponding to the user OCR template slot
	 */
	public void setOCRActiveTemplate(int activeTemplate)
	{
		try
		{
			HSMLog.trace();
			this.decodeMgr.SetProperty(DCLProperties.DEC_OCR_ACTIVE_TEMPLATES, activeTemplate);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Enable\Disable the sound when a decode occurs
	 * 
	 * @param enable
	 *            If true is passed in on a successful decode the default sound will occur
	 */
	public void enableSound(boolean enable)
	{
		try
		{
			HSMLog.trace();
			this.decodePlugin.enableSound(enable);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Enable\Disable the camera's aimer
	 * 
	 * @param enable
	 *            If this is set to true the camera's aimer will be active during image capture
	 */
	public void enableAimer(boolean enable)
	{
		try
		{
			HSMLog.trace();
			this.decodePlugin.enableAimer(enable);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Enable\Disable the camera's flash when a decode occurs
	 * 
	 * @param enable
	 *            If this is set to true the camera's flash will be toggled on decode then toggled back off
	 */
	public void enableFlashOnDecode(boolean enable)
	{
		try
		{
			HSMLog.trace();
			if (this.decodePlugin != null)
			{
				this.decodePlugin.enableFlash(enable);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Enable\Disable the auto contrast enhancement plugin
	 * 
	 * @param enable
	 *           If true is passed in, text auto contrast enhancement will be enabled
	 */
	public void enableAutoContrastText(boolean enable)
	{
		try
		{
			HSMLog.trace();
			this.decodePlugin.enableAutoContrastText(enable);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Returns whether or not flash is enabled
	 * 
	 * @return true if flash is currently enabled for on-decode and false if not
	 */
	public boolean isFlashOnDecodeEnabled()
	{
		boolean flashEnabled = false;
		
		try
		{
			HSMLog.trace();
			flashEnabled = this.decodePlugin.isFlashEnabled();
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return flashEnabled;
	}
	
	/**
	 * Toggles the camera's flash
	 * 
	 * @param enable
	 *       if true is passed in the camera's flash is turned on. If false is passed in the camera's flash is turned off
	 */
	public void toggleFlash(boolean enable)
	{
		try
		{
			HSMLog.trace();
			if (this.cameraMgr != null)
			{
				this.cameraMgr.enableFlash(enable);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Checks if the camera's flash is toggled on
	 * 
	 * @return A boolean indicating the toggle status ( true = camera's flash currently toggled on )
	 */
	public boolean isFlashToggled()
	{
		boolean result = false;
		
		try
		{
			HSMLog.trace();
			if (this.cameraMgr != null)
			{
				result = this.cameraMgr.isFlashEnabled();
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return result;
	}
	
	
	/**
	 * Set\Change the Aimer's color
	 * 
	 * @param color
	 *            An integer value from the Color object
	 */
	public void setAimerColor(int color)
	{
		try
		{
			HSMLog.trace();
			this.decodePlugin.setAimerColor(color);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Set\Change the Aimer's color
	 * 
	 * @param red
	 *            An integer value between 0-255 for the red color
	 * @param blue
	 *            An integer value between 0-255 for the blue color
	 * @param green
	 *            An integer value between 0-255 for the green color
	 */
	public void setAimerColor(int red, int blue, int green)
	{
		try
		{
			// The parameters are declared red, blue, green, but Color.rgb takes red, green, blue,
			// so the arguments are reordered here.
			setAimerColor(Color.rgb(red, green, blue));
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Change the text in the DecodeOverlay
	 * 
	 * @param text
	 *      A string containing the text to be displayed in the DecodeOverlay
	 */
	public void setOverlayText(String text)
	{
		try
		{
			HSMLog.trace();
			this.decodePlugin.setText(text);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Set\Change the TextView's color
	 * 
	 * @param color
	 *            An integer value from the Color object
	 */
	public void setOverlayTextColor(int color)
	{
		try
		{
			HSMLog.trace();
			this.decodePlugin.setTextColor(color);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Set\Change the TextView's color
	 * 
	 * @param red
	 *            An integer value between 0-255 for the red color
	 * @param blue
	 *            An integer value between 0-255 for the blue color
	 * @param green
	 *            An integer value between 0-255 for the green color
	 */
	public void setOverlayTextColor(int red, int blue, int green)
	{
		try
		{
			// The arguments are reordered into Color.rgb's red, green, blue order, as in
			// setAimerColor.
			setOverlayTextColor(Color.rgb(red, green, blue));
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Sets the Decode Window Mode. Either to off, centering or windowing
	 * 
	 * @param windowMode
	 *            The wondow mode that you would like to set
	 */
	public void setWindowMode(WindowMode windowMode)
	{
		try
		{
			HSMLog.trace();
			// A null windowMode throws at the switch. The exception is logged and no property is
			// set.
			switch (windowMode)
			{
				case OFF:
					setDecoderProperty(DCLProperties.DEC_WINDOW_MODE, DCLProperties.WINDOWING_OFF);
					break;
				case CENTERING:
					setDecoderProperty(DCLProperties.DEC_WINDOW_MODE, DCLProperties.WINDOWING_ON);
					break;
				case WINDOWING:
					setDecoderProperty(DCLProperties.DEC_WINDOW_MODE, DCLProperties.WINDOWING_ON_INSIDE_ONLY);
					break;
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Gets the Decode Window Mode. Either off, centering or windowing
	 * 
	 * @return The current mode of the decode window
	 */
	public WindowMode getWindowMode()
	{
		WindowMode mode = WindowMode.OFF;
		
		try
		{
			HSMLog.trace();
			// Any value other than 0, 2 or 3, including the -1 failure value, is reported as OFF.
			switch ((getDecoderProperty(DCLProperties.DEC_WINDOW_MODE)))
			{
				case DCLProperties.WINDOWING_OFF:
					mode = WindowMode.OFF;
					break;
				case DCLProperties.WINDOWING_ON:
					mode = WindowMode.CENTERING;
					break;
				case DCLProperties.WINDOWING_ON_INSIDE_ONLY:
					mode = WindowMode.WINDOWING;
					break;
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return mode;
	}
	
	/**
	 * Sets the boundaries of the decode window.
	 * 
	 * @param left
	 *            The offset from left
	 * @param right
	 *            The offset from right
	 * @param top
	 *            The offset from top
	 * @param bottom
	 *            The offset from bottom
	 */
	public void setWindow(int left, int right, int top, int bottom)
	{
		try
		{
			HSMLog.trace();
			// These are four independent writes. setDecoderProperty catches its own exceptions, so
			// a failed write neither stops the others nor is reported.
			setDecoderProperty(DCLProperties.DEC_WINDOW_LEFT, left);
			setDecoderProperty(DCLProperties.DEC_WINDOW_RIGHT, right);
			setDecoderProperty(DCLProperties.DEC_WINDOW_TOP, top);
			setDecoderProperty(DCLProperties.DEC_WINDOW_BOTTOM, bottom);
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
	
	/**
	 * Gets the boundaries of the decode window
	 * 
	 * 
	 * @return Bounds of the decode window: Left, Right, Top, Bottom
	 */
	public int[] getWindow()
	{
		int[] window = null;
		
		try
		{
			HSMLog.trace();
			// The entries are in left, right, top, bottom order, matching setWindow's parameters.
			// Each entry is -1 when there is no decode manager.
			window = new int[] { getDecoderProperty(DCLProperties.DEC_WINDOW_LEFT), getDecoderProperty(DCLProperties.DEC_WINDOW_RIGHT), getDecoderProperty(DCLProperties.DEC_WINDOW_TOP), getDecoderProperty(DCLProperties.DEC_WINDOW_BOTTOM) };
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return window;
	}
	
	/**
	 * Gets a low level decoder property
	 * 
	 * @param param
	 *            The parameter to retrieve from the decoder
	 * 
	 * @return An integeger value containing the parameter value, -1 will indicate failure
	 */
	public int getDecoderProperty(int param)
	{
		// -1 is returned both when there is no decode manager and when the call throws.
		int value = -1;		
		try
		{
			HSMLog.trace();
			if (this.decodeMgr != null)
			{
				value = this.decodeMgr.GetProperty(param);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return value;
	}
	
	/**
	 * Sets a low level decoder property
	 * 
	 * @param param
	 *            The parameter to set
	 * @param data
	 *            The data to associate with the parameter
	 * 
	 * @return An integer indicating the result
	 */
	public int setDecoderProperty(int param, int data)
	{
		// -1 is returned both when there is no decode manager and when the call throws.
		int result = -1;		
		try
		{
			HSMLog.trace();
			if (this.decodeMgr != null)
			{
				result = this.decodeMgr.SetProperty(param, data);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return result;
	}
	
	/**
	 * Releases the connection to the camera, should be called only when a camera connection may need to be closed. ie: onPause event
	 * 
	 * @return A boolean indicating the success of the operation
	 */
	public boolean releaseCameraConnection()
	{
		HSMLog.trace();
		boolean result = false;
		
		try
		{			
			// Only the CameraManager singleton is destroyed here. The cameraMgr field keeps its
			// old reference until initCameraConnection, or a method that re-reads the instance,
			// reassigns it.
			CameraManager.destroyInstance();	
			result = true;
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return result;
	}
	
	/**
	 * Obtains the camera manager and opens the camera
	 * 
	 * @return A boolean indicating the success of the operation
	 */
	public boolean initCameraConnection()
	{
		HSMLog.trace();
		
		boolean result = false;
		
		try
		{			
			this.cameraMgr = CameraManager.getInstance(this.context);
			this.cameraMgr.openCamera();	
			result = true;
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return result;
	}
	
	/**
	 * Obtains a reference to the camera object
	 * 
	 * @return Camera
	 */
	public Camera getCamera()
	{
		Camera camera = null;
		
		HSMLog.trace();
		
		try
		{
			if (this.cameraMgr != null)
			{
				// openCamera is called on every call, before the Camera handle is fetched.
				this.cameraMgr.openCamera();
				camera = this.cameraMgr.getCamera();
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return camera;
	}
	
	/**
	 * Decodes a byte[] of image data of specified height, width
	 * 
	 * @param imgData
	 *            A byte[] of image data
	 * @param imgWidth
	 *            The width of the image
	 * @param imgHeight
	 *            The height of the image
	 * 
	 * @return An array of HSMDecodeResult[]
	 */
	public HSMDecodeResult[] decodeImage(byte[] imgData, int imgWidth, int imgHeight)
	{		
		HSMDecodeResult[] results = null;
		
		HSMLog.trace();
		
		try
		{
			if (this.decodeMgr != null)
			{
				// The result is null when there is no decode manager or when the decode throws.
				results = this.decodeMgr.decode(imgData, imgWidth, imgHeight);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return results;
	}
	
	/**
	 * Gets the number of image decodes to be performed for each autofocus initiated 
	 * 
	 * @return An integer specifying the number of decode attempts to be made for each autofocus cycle
	 */
	public int getDecodesPerAFCycle()
	{
		int attempts = -1;

		HSMLog.trace();

		try
		{
			if (this.cameraMgr != null)
			{
				// The result stays -1 when there is no camera manager or the call throws.
				attempts = this.cameraMgr.getDecoderAttemptsPerAFCycle();
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
		
		return attempts;
	}
	
	/**
	 * Specifies the number of image decodes to be performed for each autofocus initiated 
	 * 
	 * @param attempts - The number of decodes to be performed for each autofocus cycle
	 */
	public void setDecodesPerAFCycle(int attempts)
	{
		HSMLog.trace();

		try
		{
			if (this.cameraMgr != null)
			{
				this.cameraMgr.setDecoderAttemptsPerAFCycle(attempts);
			}
		}
		catch (Exception e)
		{
			HSMLog.e(e);
		}
	}
}
