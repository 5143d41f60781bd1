/*
 * Mobile Vision processor that turns each frame's detections into the display values of its
 * Barcode items and hands them to the BarcodeReaderEvent singleton. Frames with no detections
 * publish nothing, while a frame whose items are all non-Barcode publishes an empty list.
 */
package pt.cynono.barcodereader;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeReaderDetector<T> implements Detector.Processor<T> {
    @Override
    public void release() { }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
    	SparseArray<T> barcodes = detections.getDetectedItems();
    	List<String> results = new ArrayList<String>();
        if (barcodes.size() != 0) {
            for (int i = 0; i < barcodes.size(); ++i) {
            	if (barcodes.valueAt(i) instanceof Barcode) {
	                Barcode barcode = (Barcode)barcodes.valueAt(i);
	                results.add(barcode.displayValue);
            	}
            }
            BarcodeReaderEvent.getInstance().notify(results);
        }
    }
}
