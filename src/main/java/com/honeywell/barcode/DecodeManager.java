package com.honeywell.barcode;

import android.content.Context;
import android.hardware.Camera;

import com.honeywell.camera.CameraManager;
import com.honeywell.misc.DeviceInfo;
import com.honeywell.misc.HSMLog;

/**
 * Single process-wide wrapper around the native decoder. Every native call acts on whatever
 * decoder state the native side currently holds.
 */
public class DecodeManager {	
	private static final String JNI_LIB = "jniload";
	private static DecodeManager instance = null;
	
	private Context context;	
	private boolean decoderEnabled = true;

	private DecodeManager(Context ctx) {
		try {
			this.context = ctx;
			// The library must load before any native method is called. An UnsatisfiedLinkError is
			// an Error, not an Exception, so the catch below does not handle it.
			System.loadLibrary(JNI_LIB);
			if (LoadBaseDecoder(ctx) != 0) {
				// The decoder is created only if the base load returned nonzero. Defaults are
				// applied only if creation also returned nonzero. A failure here is only logged,
				// so the instance can exist without a decoder.
				Camera.Size cameraPreviewSize = CameraManager.getInstance(context)
						.getCurrentPreviewSize();
				if (CreateDecoder(cameraPreviewSize.width,
						cameraPreviewSize.height) != 0) {
					setDecoderDefaults();
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * ctx is used only on the first call. Later calls return the existing instance and ignore
	 * their argument.
	 */
	public static DecodeManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new DecodeManager(ctx);
		}
		return instance;
	}

	public static void destroyInstance() {
		try {
			if (instance != null) {
				// Destroy comes before release, the same order used in the activate methods.
				// Clearing instance makes the next getInstance reload the library and the base
				// decoder.
				instance.DestroyDecoder();
				instance.ReleaseDecoder();
				instance = null;
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
	
	/**
	 * Only the constructor and the deactivate methods call this. The activate methods recreate the
	 * decoder without it.
	 */
	private void setDecoderDefaults()
	{
		//Defaults we always want...
		SetMaxResults(10);
		SetProperty(DCLProperties.DEC_ADD_SEARCH_TIME_ADDENDA, 0);		
		SetProperty(DCLProperties.DEC_MSI_MIN_LENGTH, 6);
		
		//OCR template to use
		byte[] ocrTemplate = { 1, 3, 8, 15, 2, 20, 0 };
		// The byte array ends in 0, like the arrays built by nullTerminate.
		SetStringProperty(DCLProperties.DEC_OCR_TEMPLATE, ocrTemplate);

		SetProperty(DCLProperties.DEC_OCR_ACTIVE_TEMPLATES, 1);

	}

	/**
	 * Checked only by decode. While false, decode returns an empty array without calling into
	 * native code.
	 */
	public void enableDecoding(boolean enable) {
		this.decoderEnabled = enable;
	}

	public boolean isDecodingEnabled() {
		return this.decoderEnabled;
	}

	/**
	 * Calls into the decoder libraries through JNI to decode barcodes
	 * 
	 * @param ba
	 *            A byte[] containing preview data.
	 * @param previewWidth
	 *            An integer with the preview window frame width.
	 * @param previewHeight
	 *            An integer with the preview window frame height.
	 * @return An array of HSMDecodeResult objects with data related to the
	 *         result of the decoder processing.
	 */
	public HSMDecodeResult[] decode(byte[] ba, int previewWidth,
			int previewHeight) {
		HSMLog.trace();
		// Callers always get an array, never null. It stays empty when decoding is off or anything
		// throws.
		HSMDecodeResult[] hsmResultsArray = new HSMDecodeResult[0];
		try {
			if (isDecodingEnabled()) {
				// The per-index getters below are read straight after this call, for indexes 0 to
				// count minus 1. A negative count throws NegativeArraySizeException, which is
				// caught, and an empty array is returned.
				int resultsCount = DecodeImage(ba, previewWidth, previewHeight);
				
				hsmResultsArray = new HSMDecodeResult[resultsCount];
				for (int i = 0; i < resultsCount; i++) {
					byte[] barcodeDataByteArray = GetResultByteData(i);
					int barcodeDataLength = GetLength(i);
					String symbologyString = GetSymbologyString(i);
					Double decodeTime = GetDecodeTime(i);
					// Corner data from native is combined with the preview size passed in, not the
					// size the decoder was created with.
					BarcodeBounds bnds = new BarcodeBounds(GetBounds(i),
							previewWidth, previewHeight);
					long[] symbologyInfo = GetSymIds(i);
					
					hsmResultsArray[i] = new HSMDecodeResult(barcodeDataByteArray,
							barcodeDataLength, 
							symbologyString,
							decodeTime, bnds, symbologyInfo);
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
		return hsmResultsArray;
	}

	/**
	 * Calls into the decoder libraries through JNI to activate this
	 * installation's rightsId
	 * 
	 * @param rightsId
	 *            The rightsId to be activated.
	 * @return 1 = success, 0 = failure with the remote activation server.
	 */
	public int activate(String rightsId) {
		// The current decoder is torn down first, so the load starts from nothing. Success
		// requires CreateDecoder to return exactly 1. Any exception, including a null rightsId,
		// yields 0.
		HSMLog.trace();
		int activateResult = 0;
		try {
			//So the decoder is completely reloaded
			DestroyDecoder();
			ReleaseDecoder();
			
			// getBytes uses the platform default charset. The native side receives those bytes
			// plus a trailing 0.
			byte[] nullTerminatedRightsId = nullTerminate(rightsId.getBytes());
			activateResult = LoadDecoderRemote(context, nullTerminatedRightsId, DeviceInfo.getDeviceInfo(context));
			Camera.Size cameraPreviewSize = CameraManager.getInstance(context).getCurrentPreviewSize();
			if (CreateDecoder(cameraPreviewSize.width, cameraPreviewSize.height) != 1) {
				//Decoder could not be created as activated, report failure
				activateResult = 0;
			}
		} catch (Exception e) {
			HSMLog.e(e);
			activateResult = 0;
		}
		return activateResult;
	}

	/**
	 * Calls into the decoder libraries through JNI to active the current system
	 * via a local copy of an activation file
	 * @param rightsId
	 *            The rightsId to be activated.
	 * @param activationData
	 *            The contents of the activation file
	 * @return 1 = success, 0 = failure.
	 */
	public int activateWithLocalFile(String rightsId, byte[] activationData) {
		HSMLog.trace();
		int activateResult = 0;
		try {
			//So the decoder is completely reloaded
			DestroyDecoder();
			ReleaseDecoder();
			
			byte[] nullTerminatedRightsId = nullTerminate(rightsId.getBytes());
			activateResult = LoadDecoderOnPremise(context, nullTerminatedRightsId, activationData);
			Camera.Size cameraPreviewSize = CameraManager.getInstance(context)
					.getCurrentPreviewSize();
			if (CreateDecoder(cameraPreviewSize.width,
					cameraPreviewSize.height) != 1) {
				//Decoder could not be created as activated, report failure
				activateResult = 0;
			}
		} catch (Exception e) {
			HSMLog.e(e);
			activateResult = 0;
		}
		return activateResult;
	}

	/**
	 * Calls into the decoder libraries through JNI to active the current system
	 * against a local server
	 * @param rightsId
	 *            The rightsId to be activated.
	 * @param serverURL
	 *            The URL of the activation server providing the local activation
	 *            service
	 * @param clientIdentifcationData
	 *            Private encoded data identifying a particular client,
	 *            sent to the activation server.
	 * @return 1 = success, 0 = failure.
	 */
	public int activateWithLocalServer(String rightsId, String serverURL, byte[] clientIdentifcationData) {
		HSMLog.trace();
		int activateResult = 0;
		try {
			//So the decoder is completely reloaded
			DestroyDecoder();
			ReleaseDecoder();
			
			byte[] nullTerminatedRightsId = nullTerminate(rightsId.getBytes());
			byte[] nullTerminatedUrl = nullTerminate(serverURL.getBytes());
			
			activateResult = LoadDecoderLocalServer(context, nullTerminatedRightsId, nullTerminatedUrl, clientIdentifcationData, DeviceInfo.getDeviceInfo(context));
			Camera.Size cameraPreviewSize = CameraManager.getInstance(context).getCurrentPreviewSize();
			if (CreateDecoder(cameraPreviewSize.width, cameraPreviewSize.height) != 1) {
				//Decoder could not be created as activated, report failure
				activateResult = 0;
			}
		} catch (Exception e) {
			HSMLog.e(e);
			activateResult = 0;
		}
		return activateResult;
	}
	
	/**
	 * Calls into the decoder libraries through JNI to deactivate the current system
	 * 
	 * @param rightsId
	 *            The rightsId to be deactivated.
	 * @return 1 = success, 0 = failure.
	 */
	public int deactivate(String rightsId) {
		// Unlike activation, nothing is torn down first. The decoder is recreated with defaults
		// only when the native result is exactly 1. A failed recreate does not change the returned
		// value.
		HSMLog.trace();
		int deactivateResult = 0;
		try {
			byte[] nullTerminatedRightsId = nullTerminate(rightsId.getBytes());
			deactivateResult = Deactivate(context, nullTerminatedRightsId);
			if (deactivateResult == 1) {
				Camera.Size cameraPreviewSize = CameraManager.getInstance(context)
						.getCurrentPreviewSize();
				if (CreateDecoder(cameraPreviewSize.width,
						cameraPreviewSize.height) != 0) {
					setDecoderDefaults();
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
			deactivateResult = 0;
		}
		return deactivateResult;
	}

	/**
	 * Calls into the decoder libraries through JNI to deactivate the current system with a local server
	 * @param rightsId
	 *            The rightsId to be deactivated.
	 * @param serverURL
	 *            The URL of the activation server providing the local activation
	 *            service
	 * @param clientIdentifcationData
	 *            Private encoded data identifying a particular client,
	 *            sent to the activation server.
	 * @return 1 = success, 0 = failure.
	 */
	public int deactivateLocal(String rightsId, String serverURL, byte[] clientIdentifcationData) {
		HSMLog.trace();
		int deactivateResult = 0;
		try {
			byte[] nullTerminatedRightsId = nullTerminate(rightsId.getBytes());
			byte[] nullTerminatedUrl = nullTerminate(serverURL.getBytes());
			deactivateResult = DeactivateLocal(context, nullTerminatedRightsId, nullTerminatedUrl, clientIdentifcationData);
			if (deactivateResult == 1) {
				Camera.Size cameraPreviewSize = CameraManager.getInstance(context).getCurrentPreviewSize();
				if (CreateDecoder(cameraPreviewSize.width,
						cameraPreviewSize.height) != 0) {
					setDecoderDefaults();
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
			deactivateResult = 0;
		}
		return deactivateResult;
	}
	
	
	/**
	 * Copies the bytes and appends a 0. For example, {65, 66} becomes {65, 66, 0} and an empty
	 * array becomes {0}. A null array throws.
	 */
	private byte[] nullTerminate(byte[] aBytes)
	{
		byte[] result = new byte[aBytes.length + 1];
		System.arraycopy(aBytes, 0, result, 0, aBytes.length);
		result[aBytes.length] = 0;
		return result;
	}
	//Native signature methods
	private native int DecodeImage(byte[] imgBuf, int XDim, int YDim);
	private native int CreateDecoder(int XDim, int YDim);	
	private native int LoadBaseDecoder(Context ctx);
	private native int LoadDecoderRemote(Context ctx, byte[] szRightsId, byte[] ba);
	private native int LoadDecoderOnPremise(Context ctx, byte[] szRightsId, byte[] activationFileData);
	private native int LoadDecoderLocalServer(Context ctx, byte[] szRightsId, byte[] szServerURL, byte[] clientDeviceData, byte[] metaData);
	private native int Deactivate(Context ctx, byte[] szRightsId );
	private native int DeactivateLocal(Context ctx, byte[] szRightsId, byte[] szServerURL, byte[] clientDeviceData );
	private native void DestroyDecoder();
	private native int ReleaseDecoder();	
	
	public native int SetProperty(int type, int value);
	public native int SetStringProperty(int type, byte[] value);
	public native int GetProperty(int type);
	public native String GetStringProperty(int type);

	public native String ReportDecoderVersion(int type);
	public native String GetResultString(int index);
	public native byte[] GetResultByteData(int index);
	public native int GetLength(int index);
	public native int[] GetBounds(int index);
	public native long[] GetSymIds(int index);
	
	public native double GetDecodeTime(int index);
	public native String GetSymbologyString(int index);
	public native String GetLMRevision();
	public native String GetLastLMErrorString();
	public native void SetMaxResults(int num);

}
