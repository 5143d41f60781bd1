/*
 * Runs a multi-barcode scan that collects distinct barcodes, keyed by symbology and data, until a
 * target count is reached. onDecode maps each result's corners from image to view coordinates and
 * stores them as ARFrames, keeping the first occurrence of each barcode and its image. onDraw
 * outlines and numbers those frames, lists the collected data, and is where completion is
 * detected. NotifyListeners then hands arrays of results and images to listeners and calls
 * onStart, which clears all state for a new collection. onStart must run before any decode or
 * draw, because the lists are created there.
 */
package com.honeywell.plugins.decode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.honeywell.barcode.BarcodeBounds;
import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.DecodeBasePlugin;
import com.honeywell.plugins.PluginResultListener;
import com.honeywell.plugins.SwiftPluginHelper;
import com.honeywell.plugins.ar.ARFrame;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The {@code PanoramicDecodePlugin} highlights every barcode in view and collects unique barcode
 * results until the required number of results has been reached, then reports them together with
 * the images of the barcodes.
 */
public class PanoramicDecodePlugin extends DecodeBasePlugin {

    /**
     * Target number of distinct results; the constructor's value of 1 is immediately replaced by
     * resultRequirement.
     */
    private int requiredScanCount;
    /**
     * View size, refreshed by onSizeChanged and every onDraw, used to map barcode corners from
     * image to view coordinates.
     */
    private int viewWidth;
    private int viewHeight;

    private Context appContext;
    private Paint paintFrame;
    private Paint paintSelected;
    private Paint paintTextWhite;
    private Paint paintText;

    /**
     * Frames from the most recent successful decode only; replaced as a whole and cleared after
     * repeated failures.
     */
    private List<ARFrame> arFrames;
    private List<HSMDecodeResult> uniqueResults;
    private List<Bitmap> barcodeImages;
    /**
     * Set once the target is reached, so onDraw notifies listeners only once per collection.
     */
    private boolean done;
    /**
     * Maps data concatenated with symbology to a display number stored as a string; cleared by
     * onStart.
     */
    private Hashtable<String, String> frameNumHashTable;
    private HSMDecoder decoder;

    /**
     * Failure counter; it is not reset on a successful decode, only when frames are cleared or the
     * plugin starts.
     */
    private int iFailures;

    public PanoramicDecodePlugin(Context context, int resultRequirement) {
        super(context);
        requiredScanCount = 1;
        appContext = context;
        paintFrame = new Paint();
        paintFrame.setStyle(Paint.Style.FILL_AND_STROKE);
        paintFrame.setColor(Color.GREEN);
        paintFrame.setStrokeWidth(4L);
        paintFrame.setMaskFilter(new BlurMaskFilter(6L, BlurMaskFilter.Blur.SOLID));

        paintTextWhite = new Paint();
        paintTextWhite.setStyle(Paint.Style.FILL_AND_STROKE);
        paintTextWhite.setColor(Color.WHITE);
        paintTextWhite.setTextSize(45);

        paintText = new Paint();
        paintText.setStyle(Paint.Style.FILL_AND_STROKE);
        paintText.setColor(Color.GREEN);
        paintText.setStrokeWidth(4);
        paintText.setTextSize(60);

        paintSelected = new Paint();
        paintSelected.setStyle(Paint.Style.FILL_AND_STROKE);
        paintSelected.setColor(Color.GREEN);
        paintSelected.setStrokeWidth(1);
        paintSelected.setAlpha(100);

        this.decoder = HSMDecoder.getInstance(context);

        setDecodeResultRequirement(resultRequirement);

    }


    /**
     * Sets the number of unique barcode results required for this plugin onResult.
     *
     * @see PanoramicDecodePlugin#getDecodeResultRequirement()
     */
    public void setDecodeResultRequirement(int resultRequirement) {
        this.requiredScanCount = resultRequirement;
    }

    /**
     * Gets the number of barcode results required for this plugin to call onResult.
     *
     * @see PanoramicDecodePlugin#setDecodeResultRequirement(int)
     */
    public int getDecodeResultRequirement() {
        return this.requiredScanCount;
    }

    /**
     * Returns a list of the last images containing the barcodes used during the last Panoramic Decode operation.
     * <p/>
     * This list will be automatically reset as part of the start() routine. The best way to access these values
     * is with the asynchronous onResult method for the associated {@link PanoramicDecodeResultListener}.
     */
    public List<Bitmap> getLastBarcodeImages() {
        return this.barcodeImages;
    }

    @Override
    protected void onStart() {
        super.onStart();

        frameNumHashTable = new Hashtable<String, String>();
        arFrames = new ArrayList<ARFrame>();
        uniqueResults = new ArrayList<HSMDecodeResult>();
        barcodeImages = new ArrayList<Bitmap>();
        done = false;
        iFailures = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onDecode(HSMDecodeResult[] results) {

        try {

            super.onDecode(results);

            // Once the target is met, later decodes are ignored, so the frames stay frozen until
            // onDraw reports and onStart resets.
            if (this.uniqueResults.size() < this.requiredScanCount) {
                List<ARFrame> arFramesTemp = new ArrayList<ARFrame>();
                for (HSMDecodeResult res : results) {
                    BarcodeBounds bounds = res.getBarcodeBounds();
                    int imgWidth = bounds.getOriginalImageWidth();
                    int imgHeight = bounds.getOriginalImageHeight();
                    int screenRotation = SwiftPluginHelper.getScreenRotation(this.appContext);
                    Point tl = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopLeft(), this.viewWidth, this.viewHeight, imgWidth, imgHeight, screenRotation);
                    Point tr = SwiftPluginHelper.imgCoordToViewCoord(bounds.getTopRight(), this.viewWidth, this.viewHeight, imgWidth, imgHeight, screenRotation);
                    Point bl = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomLeft(), this.viewWidth, this.viewHeight, imgWidth, imgHeight, screenRotation);
                    Point br = SwiftPluginHelper.imgCoordToViewCoord(bounds.getBottomRight(), this.viewWidth, this.viewHeight, imgWidth, imgHeight, screenRotation);
                    // The same barcode keeps its number across decodes, so its label does not
                    // change between frames.
                    int frameNumber = AssignFrameNumber(res);
                    arFramesTemp.add(new ARFrame(res, tl, tr, bl, br, frameNumber));

                    String currentData = res.getBarcodeData();
                    String currentSymbology = res.getSymbology();
                    Boolean foundMatch = false;
                    // Linear scan over collected results; a match needs equal symbology and equal
                    // data, so identical data in two symbologies counts twice.
                    for (HSMDecodeResult r : this.uniqueResults) {
                        if (r.getSymbology().equals(currentSymbology) && r.getBarcodeData().equals(currentData)) {
                            foundMatch = true;
                            break;
                        }
                    }

                    // Size is checked again because one batch can hold more new barcodes than are
                    // still needed; with a target of 2 and three new barcodes in one batch, only
                    // the first two are kept.
                    if (!foundMatch && this.uniqueResults.size() < this.requiredScanCount) {
                        // beep!
                        beepIfSoundEnabled();
                        this.uniqueResults.add(res);

                        // grab the image of the barcode.
                        this.barcodeImages.add(decoder.getLastBarcodeImage(res.getBarcodeBounds()));
                    }
                }
                // Frames include every barcode decoded in this batch, including duplicates and
                // ones beyond the target, not only collected ones.
                this.arFrames = arFramesTemp;
            }

        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    @Override
    protected void onDecodeFailed() {

        super.onDecodeFailed();
        // The pre-increment makes the sixth failure since the last reset clear the frames,
        // removing stale outlines.
        if (++iFailures > 5) {
            this.arFrames = new ArrayList<ARFrame>();
            iFailures = 0;
        }
    }

    @Override
    protected void onImage(byte[] image, int width, int height) {
        super.onImage(image, width, height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        adjustGUIScalars(width, height);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas uiLayer) {
        super.onDraw(uiLayer);

        try {
            adjustGUIScalars(this.getWidth(), this.getHeight());

            // The aimer and overlay text are hidden whenever at least one frame is drawn.
            this.hideAimer(arFrames.size() != 0);
            this.hideOverlayText(arFrames.size() != 0);

            // put the rectangle on the screen

            for (ARFrame frame : arFrames) {
                // The quad is filled with the translucent paint first, then its four edges are
                // stroked on top with the blurred green paint.
                Path path = new Path();
                path.moveTo(frame.tl.x, frame.tl.y);
                path.lineTo(frame.tr.x, frame.tr.y);
                path.lineTo(frame.br.x, frame.br.y);
                path.lineTo(frame.bl.x, frame.bl.y);
                path.lineTo(frame.tl.x, frame.tl.y);
                uiLayer.drawPath(path, paintSelected);
                uiLayer.drawLine(frame.tl.x, frame.tl.y, frame.tr.x, frame.tr.y, paintFrame);
                uiLayer.drawLine(frame.tr.x, frame.tr.y, frame.br.x, frame.br.y, paintFrame);
                uiLayer.drawLine(frame.br.x, frame.br.y, frame.bl.x, frame.bl.y, paintFrame);
                uiLayer.drawLine(frame.bl.x, frame.bl.y, frame.tl.x, frame.tl.y, paintFrame);

                Point pcl = frame.GetCentroid();
                String numText = frame.number + "/" + requiredScanCount;
                float textLength = paintText.measureText(numText);

                // Text is centred horizontally on the frame's centroid by shifting left half its
                // measured width.
                uiLayer.drawText(numText, pcl.x - (textLength / 2), pcl.y, paintText);
            }

            // Collected data is listed top-left, starting at 45 pixels with 55-pixel spacing, so
            // the third entry sits at 155.
            int y = 45;
            for (int i = 0; i < this.uniqueResults.size(); i++) {
                HSMDecodeResult res = this.uniqueResults.get(i);
                uiLayer.drawText((i + 1) + ": " + res.getBarcodeData(), 10, y, this.paintTextWhite);
                y += 55;
            }

            // Completion is detected during drawing rather than in onDecode, so listeners are
            // called on the drawing pass after the last result arrives.
            if (!done && (this.uniqueResults.size() == this.requiredScanCount)) {
                done = true;
                NotifyListeners();

            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
        // Called on every pass, including after an exception, which keeps the view redrawing
        // continuously.
        invalidate();
    }

    private void adjustGUIScalars(int width, int height) {

        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Numbers are handed out in order of first sight: the first distinct barcode gets 1, the next
     * new one 2, and a repeat of the first gets 1 again.
     */
    private int AssignFrameNumber(HSMDecodeResult data) {

        String key = data.getBarcodeData() + data.getSymbology();
        String value = frameNumHashTable.get(key);
        int newNumber;
        if (value != null) {
            newNumber = Integer.parseInt(value);
        } else {
            // The table only grows until onStart, so its size plus one is always an unused number.
            newNumber = frameNumHashTable.size() + 1;
            frameNumHashTable.put(key, Integer.toString(newNumber));
        }

        return newNumber;
    }

    private void NotifyListeners() {
        // Copies into fresh arrays, so listeners keep their data after onStart replaces the lists.
        HSMDecodeResult[] results = new HSMDecodeResult[this.uniqueResults.size()];
        for (int i = 0; i < this.uniqueResults.size(); i++) {
            results[i] = this.uniqueResults.get(i);
        }

        Bitmap[] images = new Bitmap[this.barcodeImages.size()];
        for (int i = 0; i < this.barcodeImages.size(); i++) {
            images[i] = this.barcodeImages.get(i);
        }

        // Each registered listener is cast to PanoramicDecodeResultListener, so listeners of
        // another type throw, and the exception is logged by onDraw's handler.
        for (PluginResultListener prl : this.getResultListeners()) {
            ((PanoramicDecodeResultListener) prl).onPanoramicDecodeResult(results, images);
        }
        signalResultFound(20);
        // Restarting clears results, images, frames and numbering and resets done, beginning a new
        // collection.
        onStart();
    }
}
