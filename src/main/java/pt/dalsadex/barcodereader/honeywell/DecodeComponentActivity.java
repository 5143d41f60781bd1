/*
 * Full-screen scanning activity built on the Honeywell decode component. While the activity is
 * started, it is registered as the decoder's result listener and tells HWBarcodeReaderEvent that
 * it started. On stop it unregisters and reports the stop. Each decode callback becomes a list of
 * barcode strings passed to HWBarcodeReaderEvent.
 */
package pt.dalsadex.barcodereader.honeywell;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.honeywell.barcode.HSMDecodeComponent;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.plugins.decode.DecodeResultListener;

import java.util.ArrayList;
import java.util.List;

import pt.shelf.ai.assistente.R;
import pt.dalsadex.barcodereader.HWBarcodeReaderEvent;

public class DecodeComponentActivity extends Activity implements DecodeResultListener {

	private HSMDecodeComponent decodeComponent;
	private HSMDecoder hsmDecoder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.decode_component);

		decodeComponent = findViewById(com.honeywell.R.id.hsm_decodeComponent);
		// The decoder is fetched once here. onStart and onStop only add and remove this listener
		// on it, so results arrive only while the activity is started.
		hsmDecoder = HSMDecoder.getInstance(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		hsmDecoder.addResultListener(this);
		HWBarcodeReaderEvent.getInstance().onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		hsmDecoder.removeResultListener(this);
		HWBarcodeReaderEvent.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposed only here: the view must keep following the plugin changes of a restart.
		decodeComponent.dispose();
	}

	@Override
	public void onHSMDecodeResult(HSMDecodeResult[] barcodeData) {
		List<String> barcodes = new ArrayList<String>();
		for (int i = 0; i < barcodeData.length; ++i) {
			barcodes.add(barcodeData[i].getBarcodeData());
		}
		HWBarcodeReaderEvent.getInstance().notify(barcodes);
	}
	
}
